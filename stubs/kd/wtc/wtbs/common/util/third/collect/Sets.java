/* Stand-in for the attendance base application's repackaged Guava Sets. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public final class Sets {

    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(expectedSize);
    }
}
