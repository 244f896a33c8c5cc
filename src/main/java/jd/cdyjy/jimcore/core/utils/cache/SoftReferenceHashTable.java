/*
 * Caches values behind soft references in a Hashtable, so the garbage collector may reclaim cached
 * values under memory pressure. Entries whose referent has been collected are removed lazily, the
 * next time get finds them.
 */
package jd.cdyjy.jimcore.core.utils.cache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
    /**
     * Hashtable synchronizes each call and rejects null keys with a NullPointerException.
     */
    Hashtable<K, SoftReference<V>> mTable;
    
    public SoftReferenceHashTable() {
        mTable = new Hashtable<K, SoftReference<V>>();
    }

    public V put(K key, V value) {
        SoftReference<V> ret = mTable.put(key, new SoftReference<V>(value));
        // Returns null both when the key had no entry and when its previous value was already
        // collected.
        return ret == null ? null : ret.get();
    }

    public V get(K key) {
        SoftReference<V> v = mTable.get(key);
        V t = null;
        if(v == null) {
        } else {
            t = v.get();
            // A cleared reference means the value was collected, so the stale entry is dropped and
            // null is returned, as for a missing key.
            if(t == null) {
                mTable.remove(key);
            }
        }

        return t;
    }

    public V remove(K key) {
        SoftReference<V> ret = mTable.remove(key);
        return ret == null ? null : ret.get();
    }
}
