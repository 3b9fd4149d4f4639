/* Stand-in for the host platform's concurrent map. */
package kd.hr.hbp.common.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

public class NullableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
