/* Stand-in for the host platform's query filter: a property path ("attfile.id"), "=", "!=" or
 * "in", and a value, tested by the in-memory store against each row. */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return values.stream().anyMatch(v -> same(actual, v));
        }
        // Any operator but "in" or "!=" tests equality here, unlike the platform's filter, which
        // also handles ">", "<" and "like".
        return "!=".equals(cp) != same(actual, value);
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }
}
