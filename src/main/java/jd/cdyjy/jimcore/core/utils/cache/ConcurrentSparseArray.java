/*
 * Wraps an ArrayMap so that reads, writes, removal and clearing from several threads are
 * serialized on this object's monitor. The synchronized methods and the synchronized blocks both
 * lock on this, so every operation, including snapshot and toString, sees a consistent map.
 */
package jd.cdyjy.jimcore.core.utils.cache;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ConcurrentSparseArray<K, V> {
    /**
     * Only ever touched while holding the lock on this; ArrayMap itself has no internal locking.
     */
    private final ArrayMap<K, V> map = new ArrayMap<>();

    public final V get(K key) {
        synchronized (this) {
            return map.get(key);
        }
    }

    public final V put(K key, V value) {
        synchronized (this) {
            return map.put(key, value);
        }
    }

    public boolean containsKey(Object key) {
        synchronized (this) {
            return map.containsKey(key);
        }
    }

    public final V remove(K key) {
        synchronized (this) {
            return map.remove(key);
        }
    }

    public void clear() {
        synchronized (this) {
            map.clear();
        }
    }

    /**
     * 获取当前为止的一份快照
     */
    public final synchronized Map<K, V> snapshot() {
        // The copy is a separate ArrayMap, so later put or remove calls on this object do not
        // change a snapshot that was already returned.
        ArrayMap<K, V> copy = new ArrayMap<>(map);
        return copy;
    }


    @Override
    public final synchronized String toString() {
        // Size is read once under the lock, so the loop index stays in range while the values are
        // appended one per line.
        int size = map.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            buffer.append(map.valueAt(i).toString());
            buffer.append("\n");
        }
        return String.format("ConcurrentSparseArray[size=%d] \n %s", size, buffer.toString());
    }
}
