/* Stand-in for the host platform's data row: values by property name, dotted paths through
 * references ("attfile.id"), and the typed getters the plug-ins use. A property the type lacks, or a
 * typed read of a value of another type, is an error, as on the host. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements Serializable {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getProperties().values()) {
            if (property.getItemType() != null) {
                values.put(property.getName(), new DynamicObjectCollection(property.getItemType()));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = (DynamicObject) get(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        check(name);
        return values.get(name);
    }

    public void set(String name, Object value) {
        check(name);
        values.put(name, value);
    }

    private void check(String name) {
        if (!containsProperty(name)) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
    }

    public Object getPkValue() {
        return get("id");
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean) value;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
