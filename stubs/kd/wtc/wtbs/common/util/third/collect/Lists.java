/* Stand-in for the attendance base application's repackaged Guava Lists. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int initialArraySize) {
        return com.google.common.collect.Lists.newArrayListWithCapacity(initialArraySize);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int estimatedSize) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(estimatedSize);
    }
}
