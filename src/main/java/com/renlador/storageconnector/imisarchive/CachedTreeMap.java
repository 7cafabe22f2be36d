package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.util.IReadOnlyMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a cached collection of key/value pairs based on tree nature.
 * 
 * @param <K> The type of keys maintained by this map.
 * @param <V> The type of mapped values.
 */
abstract class CachedTreeMap<K, V> implements IReadOnlyMap<K, V> {
    
    /**
     * Initializes a new instance of the CachedTreeMap class.
     * 
     * @param keyType The expected Class object of the key type
     * that may be contained in this map.
     * @param valueType The expected Class object of the value type
     * that may be contained in this map.
     * @param period The refresh period of the map in seconds.
     */
    public CachedTreeMap(
        @NotNull java.lang.Class<K> keyType, @NotNull java.lang.Class<V> valueType, int period) {
        
        mKeyType = keyType;
        mValueType = valueType;
        // The product is computed in int before widening, so period must not exceed 2147483
        // seconds; for example, 60 gives 60000 ms.
        mElementsPeriod = period * 1000;
    }
    
    /** The Class object of the key type that may be contained in this map. */
    private java.lang.Class<K> mKeyType;
    /** The Class object of the value type that may be contained in this map. */
    private java.lang.Class<V> mValueType;
    /** The collection of elements of the map. */
    private Map<K, V> mElements = new HashMap<K, V>();
    /** The map with the read times of the elements of the collection. */
    private Map<K, Long> mElementsRead = new HashMap<K, Long>();
    /** The refresh period of the map in milliseconds. */
    private long mElementsPeriod;
    /** Indicates whether the class has been initialized. */
    private boolean mInitialized = false;
    
    /**
     * Checks if the specified element exists in the map
     * and updates it by reading the respective key object.
     * 
     * @param key The key of the entity of which the value is to be checked.
     */
    private void checkElement(@Nullable K key) {
        if (null == key)
            return;
        // The time is taken before the lock and before the read, so a recorded read time never
        // lies after the actual read.
        long now = Calendar.getInstance().getTimeInMillis();
        synchronized (mGuard) {
            boolean contains = mElements.containsKey(key);
            // An entry is fresh while its age is at most the period. With 60000 ms, a value read
            // at t is reused up to t + 60000 and read again from t + 60001.
            if ((contains) &&
                (mElementsPeriod >= now -
                    mElementsRead.get(key).longValue()))
                return;
            V value;
            try {
                value = readValue(key);
            } catch (Throwable exception) {
                // Any failure of the read, including errors, surfaces as IllegalStateException and
                // leaves the cached entry untouched.
                throw new IllegalStateException(
                    "Error reading cached tree map value.", exception);
            }
            // A null result removes an existing entry; for a key that was never cached it changes
            // nothing.
            if (null != value) {
                mElements.put(key, value);
                mElementsRead.put(key, now);
            } else if (contains) {
                mElements.remove(key);
                mElementsRead.remove(key);
            }
        }
    }
    
    /**
     * Checks and updates the cache map with all elements.
     */
    private void checkElements() {
        synchronized (mGuard) {
            long now = Calendar.getInstance().getTimeInMillis();
            
            // Execute initialization, i.e. read contents from the server
            if (!mInitialized) {
                // If this first load fails, mInitialized stays false, so the next whole-map call
                // tries again.
                try {
                    mElements = readElements();
                } catch (Throwable exception) {
                    throw new IllegalStateException(
                        "Error initializing cached tree map.", exception);
                }
                for (K key : mElements.keySet()) {
                    mElementsRead.put(key, now);
                }
                // The first load marks every entry as read now and returns; staleness is only
                // checked on later calls.
                mInitialized = true;
                return;
            }
            
            // Update the state of the tree map; reload everything
            // when more than 30 elements are out-of-date
            boolean readAll = false;
            long read = 0;
            for (K key : mElements.keySet()) {
                if (mElementsPeriod >= now -
                        mElementsRead.get(key).longValue())
                    continue;
                read++;
                // A full reload happens at the 31st stale entry; up to 30 stale entries are
                // refreshed one at a time.
                if (read > 30) {
                    readAll = true;
                    break;
                }
            }
            if (readAll) {
                // clear takes the same monitor, which is reentrant, and resets mInitialized. If
                // the reload then fails, the map stays empty and uninitialized until a later call
                // retries.
                clear();
                try {
                    mElements = readElements();
                } catch (Throwable exception) {
                    throw new IllegalStateException(
                        "Error initializing cached tree map.", exception);
                }
                for (K key : mElements.keySet()) {
                    mElementsRead.put(key, now);
                }
                mInitialized = true;
            } else {
                // Update the elements that are out-of-date.
                for (K key : new ArrayList<K>(mElements.keySet())) {
                    // This walks over a copy of the keys because checkElement can remove keys,
                    // which would break iteration over the live key set.
                    checkElement(key);
                }
            }
        }
    }
    
    /**
     * Reads the element that corresponds to the given key.
     * 
     * @param key The key for the element to be read.
     * @return Returns the element that corresponds to the given key.
     */
    @Nullable
    protected V readValue(@NotNull K key) throws Throwable {
        // This default reads the whole map to answer one key, so refreshing n stale keys costs n
        // full reads unless a subclass overrides it.
        return readElements().get(key);
    }
    
    /**
     * Reads all elements for the key/value map.
     * @return Returns a map with the elements of the key/value map.
     */
    @NotNull
    protected abstract Map<K, V> readElements() throws Throwable;
    
    /**
     * Refreshes cached value for the element that corresponds
     * to the given key and updates the collection of elements.
     * 
     * @param key The key for the element to be refreshed.
     */
    void refreshElement(@NotNull K key) {
        synchronized (mGuard) {
            // Removing the entry first makes checkElement read it again regardless of age; a null
            // result leaves the key absent.
            mElements.remove(key);
            mElementsRead.remove(key);
            checkElement(key);
        }
    }
    
    /** Synchronization guard. */
    protected final Object mGuard = new Object();
    
    /**
     * Returns the number of key-value mappings in this map.
     * <p>
     * The returned int will be the number of mappings in the map, or
     * Integer.MAX_VALUE if the number of mappings is greater than that.
     * 
     * @return Returns the number of key-value mappings in this map.
     */
    @Override
    public int size() {
        // Refresh failures propagate from here as IllegalStateException.
        checkElements();
        return mElements.size();
    }
    
    /**
     * Returns true if this map contains no key-value mappings.
     * 
     * @return Returns true if this map contains no key-value mappings.
     */
    @Override
    public boolean isEmpty() {
        return (0 == size());
    }
    
    /**
     * Returns true if this map contains a mapping for the specified key.
     * 
     * @param key The key whose presence in this map is to be tested.
     * @return Returns true if there is a value associated with key;
     * false otherwise.
     */
    @Override
    public boolean containsKey(@NotNull Object key) {
        if (null == key)
            throw new NullPointerException("key is a null reference.");
        // The null and type checks throw, but any failure of the refresh itself is swallowed and
        // the last cached state is answered.
        if (!mKeyType.isInstance(key))
            throw new ClassCastException("key is of an inappropriate type.");
        try {
            
            @SuppressWarnings("unchecked")
            K keyType = (K)key;
            
            checkElement(keyType);
        } catch (Throwable exception) {}
        return mElements.containsKey(key);
    }
    
    /**
     * Returns true if this map maps one or more keys to the specified value.
     * More formally, returns true if and only if this map contains at least
     * one mapping to a value v such that (value==null ?
     * v==null : value.equals(v)). This operation will probably require time
     * linear in the map size for most implementations of the Map interface.
     * 
     * @param value The value to be found.
     * @return Returns true if there is a key mapped to the value;
     * false otherwise.
     */
    @Override
    public boolean containsValue(@Nullable Object value) {
        // A null value is accepted; any other value must be of the value type.
        if ((null != value) && !mValueType.isInstance(value))
            throw new ClassCastException(
                "value is of an inappropriate type.");
        checkElements();
        return mElements.containsValue(value);
    }
    
    /**
     * Returns the value to which the given key maps,
     * or null if the map contains no mapping for key.
     * 
     * @param key The key whose associated value is to be returned.
     * @return the value to which the specified key is mapped,
     * or null if this map contains no mapping for the key.
     */
    @Override
    public V get(@NotNull Object key) {
        if (null == key)
            throw new NullPointerException("key is a null reference.");
        if (!mKeyType.isInstance(key))
            throw new ClassCastException("key is of an inappropriate type.");
        try {
            
            @SuppressWarnings("unchecked")
            K keyType = (K)key;
            
            checkElement(keyType);
        } catch (Throwable exception) {}
        synchronized (mGuard) {
            return mElements.get(key);
        }
    }
    
    /**
     * Returns a Set view of the keys contained in this map.
     * The set is backed by the map, so changes to the map are reflected
     * in the set, and vice-versa. If the map is modified while an iteration
     * over the set is in progress (except through the iterator's own remove
     * operation), the results of the iteration are undefined.
     * The set supports element removal, which removes the corresponding mapping
     * from the map, via the Iterator.remove, Set.remove, removeAll retainAll,
     * and clear operations.
     * It does not support the add or addAll operations.
     * 
     * @return Returns the set of keys that have a value mapped to.
     */
    @Override
    @NotNull
    public Set<K> keySet() {
        checkElements();
        // A full reload replaces mElements, so a view returned earlier no longer reflects the map
        // after that reload; the same holds for values and entrySet.
        return mElements.keySet();
    }
    
    /**
     * Returns a collection view of the values contained in this map.
     * The collection is backed by the map, so changes to the map are reflected
     * in the collection, and vice-versa. If the map is modified while an
     * iteration over the collection is in progress (except through the
     * iterator's own remove operation), the results of the iteration
     * are undefined. The collection supports element removal, which removes
     * the corresponding mapping from the map, via the Iterator.remove,
     * Collection.remove, removeAll, retainAll and clear operations.
     * It does not support the add or addAll operations.
     * 
     * @return Returns the collection of values contained in this map.
     */
    @Override
    @NotNull
    public Collection<V> values() {
        checkElements();
        return mElements.values();
    }
    
    /**
     * Returns a Set view of the mappings contained in this map.
     * The set is backed by the map, so changes to the map are reflected
     * in the set, and vice-versa. If the map is modified while an iteration
     * over the set is in progress (except through the iterator's own remove
     * operation, or through the setValue operation on a map entry returned
     * by the iterator) the results of the iteration are undefined.
     * The set supports element removal, which removes the corresponding mapping
     * from the map, via the Iterator.remove, Set.remove, removeAll, retainAll
     * and clear operations. It does not support the add or addAll operations.
     * 
     * @return Returns the set of mappings contained in this map.
     */
    @Override
    @NotNull
    public Set<Map.Entry<K, V>> entrySet() {
        checkElements();
        return mElements.entrySet();
    }
    
    /**
     * Removes all of the mappings from this map.
     * The map will be empty after this call returns.
     */
    public void clear() {
        synchronized (mGuard) {
            if (null != mElements)
                mElements.clear();
            if (null != mElementsRead)
                mElementsRead.clear();
            // Resetting the flag makes the next whole-map call load everything again, while
            // single-key lookups still read only their own key.
            mInitialized = false;
        }
    }
}
