/*
 * Presents a back-end entity collection as a read-only list with long indexes, building each
 * element lazily from entity stubs that are fetched one page at a time. get is the hub: it maps an
 * index to the start of its page, serves that page from a small cache kept in most-recently-used
 * order or fetches it, evicting the least recently used page when the cache is full, and then has
 * the subclass turn the stub into an element. Iterators, the array copies, lastIndexOf and
 * sublists all read through get. A state counter is bumped on every category change, which makes
 * iterators created earlier fail. All collection state is guarded by one lock, and after close the
 * accessors that check the closed flag throw IllegalStateException.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityCollection;
import com.renlador.imisarc.client.EntityStub;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.StorageConnector;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntitySortKeyDirection;
import com.renlador.storageconnector.entitymodel.EntityTypeFilter;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.SearchOptions;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.ReadOnlyTreeMap;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Subclasses supply createElement, to build an element from a stub, and getData, to map an element
 * back to its stub. Every operation that would change the list throws
 * UnsupportedOperationException.
 */
abstract class BaseCollection<E> implements IEntityCollection<E>, IAutoCloseable {

    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    /**
     * Cache entry holding the index of the first element in a page, together with the stubs the
     * back end returned for that page.
     */
    private static class Page {
        private long mIndex;
        private List<EntityStub> mData;

        public Page(final long index, @NotNull final List<EntityStub> data) {
            mIndex = index;
            mData = data;
        }

        public long getIndex() {
            return mIndex;
        }

        @NotNull
        public List<EntityStub> getData() {
            return mData;
        }
    }

    /**
     * Read-only view of the range [fromIndex, toIndex) of a parent collection. It is built with
     * the no-arg base constructor, so the base fields stay empty and it is not registered with the
     * connector. Every element access is translated to the parent by adding mOffset.
     */
    class SubList extends BaseCollection<E> {
        private final Object mGuard = new Object();

        private BaseCollection<E> mList;
        /**
         * Position in the parent of this view's index 0; mSize is the number of elements in the
         * view.
         */
        private long mOffset;
        private long mSize;

        /**
         * Bounds are checked against the parent's size at creation only. fromIndex equal to
         * toIndex gives an empty view. For example, (10, 25) gives offset 10 and size 15.
         */
        SubList(@NotNull final BaseCollection<E> list, final long fromIndex, final long toIndex) {
            if (0 > fromIndex) {
                throw new IndexOutOfBoundsException("fromIndex is negative.");
            } else if (toIndex > list.size()) {
                throw new IndexOutOfBoundsException("toIndex is greater than list size");
            } else if (fromIndex > toIndex) {
                throw new IllegalArgumentException("fromIndex is greater than toIndex");
            }
            mList = list;
            mOffset = fromIndex;
            mSize = toIndex - fromIndex;
        }

        /**
         * Element creation and stub lookup go to the parent, so a chain of nested sublists ends at
         * the root collection's implementation.
         */
        @Override
        @NotNull
        protected E createElement(@NotNull final Archive owner, @NotNull final EntityStub data) throws StorageConnectorException {
            return mList.createElement(owner, data);
        }

        @Override
        @NotNull
        protected EntityStub getData(@NotNull final E item) {
            return mList.getData(item);
        }

        @Override
        public long size() {
            return mSize;
        }

        @Override
        public boolean isEmpty() {
            return 0 == mSize;
        }

        @Override
        public long indexOf(Object o) {
            // The parent's index is shifted into view coordinates, and anything outside [0, mSize)
            // becomes -1. With offset 10, a parent index of 13 gives 3, and a parent result of -1
            // gives -11, which is reported as -1.
            final long index = mList.indexOf(o) - mOffset;
            return 0 <= index && index < mSize ? index : -1;
        }

        public E get(long index) {
            if (0 > index || index >= mSize) {
                throw new IndexOutOfBoundsException("index is less than zero or greater or equal than size");
            }
            // With offset 10, view index 3 reads parent index 13.
            return mList.get(index + mOffset);


        }

        @NotNull
        public Iterator<E> iterator() {
            // The inherited listIterator() calls listIterator(0), which dispatches to this class's
            // override, so iteration stays within the view's bounds.
            return listIterator();
        }


        @SuppressWarnings("unchecked")
        @NotNull
        public ListIterator<E> listIterator(long index) {
            if (0 > index || index > mSize) {
                throw new IndexOutOfBoundsException("index is less than zero or greater than size");
            }
            final long startIndex = index;

            return new ListIterator<E>() {
                // The delegate starts at the absolute parent position. Its own end check would let
                // it run to the parent's end, so the view's bounds are enforced in hasNext and
                // hasPrevious.
                private ListIterator<E> delegate = mList.listIterator(startIndex + mOffset);

                @Override
                public boolean hasNext() {
                    // Iteration stops at the view's end even when the parent has more elements.
                    return nextIndex() < mSize;
                }

                @Override
                public E next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return delegate.next();
                }

                @Override
                public boolean hasPrevious() {
                    return 0 <= previousIndex();
                }

                @Override
                public E previous() {
                    if (!hasPrevious()) {
                        throw new NoSuchElementException();
                    }
                    return delegate.previous();
                }

                @Override
                public int nextIndex() {
                    // When the delegate is the root iterator, its long cursor is read directly and
                    // the offset is subtracted before the int range check. For nested views the
                    // delegate is another view's iterator, so its int nextIndex is used instead.
                    final long cursor = (delegate instanceof BaseCollection.ElementListIterator
                            ? ((ElementListIterator) delegate).mCursor : delegate.nextIndex()) - mOffset;

                    if (Integer.MIN_VALUE > cursor) {
                        throw new IndexOutOfBoundsException("cursor is less than Integer.MIN_VALUE.");
                    } else if (Integer.MAX_VALUE < cursor) {
                        throw new IndexOutOfBoundsException("cursor is greater than Integer.MAX_VALUE.");
                    }
                    return (int) cursor;
                }

                @Override
                public int previousIndex() {
                    // Same cursor source as nextIndex, minus one. At the view's start this gives
                    // -1, which makes hasPrevious false.
                    final long cursor = (delegate instanceof BaseCollection.ElementListIterator
                            ? ((ElementListIterator) delegate).mCursor : delegate.nextIndex()) - mOffset;

                    if (Integer.MIN_VALUE > cursor - 1) {
                        throw new IndexOutOfBoundsException("cursor is less than Integer.MIN_VALUE + 1.");
                    } else if (Integer.MAX_VALUE < cursor - 1) {
                        throw new IndexOutOfBoundsException("cursor is greater than Integer.MAX_VALUE + 1.");
                    }
                    return (int) (cursor - 1);
                }

                @Override
                public void remove() {
                    // The view is read-only, so remove, set and add always throw.
                    throw new UnsupportedOperationException();
                }

                @Override
                public void set(E o) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void add(E o) {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @NotNull
        public IEntityCollection<E> subList(final long fromIndex, final long toIndex) {
            // A nested view is validated against this view's size, and its offsets add up through
            // the chain of get calls.
            return new SubList(this, fromIndex, toIndex);
        }

    }

    /**
     * Forward iterator over the enclosing collection that reads through get. It records the
     * collection's state id when created and throws ConcurrentModificationException once the
     * category has changed. mGuard serialises calls on this iterator only; the collection's own
     * lock is taken inside getStateId and get.
     */
    private class ElementIterator implements Iterator<E> {
        final Object mGuard = new Object();
        /**
         * mCursor is the index the next call to next will read. mLastReturned is the index most
         * recently returned by next or previous.
         */
        long mCursor = 0;
        long mLastReturned = -1;
        int mStateId = 0;

        ElementIterator() {
            mStateId = getStateId();
        }

        @Override
        public boolean hasNext() {
            boolean result;

            synchronized (mGuard) {
                if (mStateId != getStateId()) {
                    throw new ConcurrentModificationException();
                }
                // The end is reached when the cursor equals the current size.
                result = mCursor != size();
            }
            return result;
        }

        @Override
        public E next() {
            E next;

            synchronized (mGuard) {
                if (mStateId != getStateId()) {
                    throw new ConcurrentModificationException();
                }
                // The cursor advances only after get succeeds, and an out-of-range index is
                // reported as NoSuchElementException. get can return null for an index past the
                // data of a short page, so next may return null.
                try {
                    next = get(mCursor);
                    mLastReturned = mCursor++;
                } catch (IndexOutOfBoundsException e) {
                    throw new NoSuchElementException();
                }
            }
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class ElementListIterator extends ElementIterator implements ListIterator<E> {

        /**
         * The superclass constructor runs first and records the state id; the cursor is then set
         * to the start position, which may equal the size.
         */
        ElementListIterator(long index) {
            mCursor = index;
        }

        public boolean hasPrevious() {
            boolean result;

            synchronized (mGuard) {
                // Only the cursor is checked here, without the state id.
                result = 0 != mCursor;
            }
            return result;
        }

        public E previous() {
            E previous;

            synchronized (mGuard) {
                if (mStateId != getStateId()) {
                    throw new ConcurrentModificationException();
                }
                // At cursor 0, get(-1) throws and is turned into NoSuchElementException, and the
                // cursor stays unchanged. On success the cursor moves back, so a following next
                // returns the same element.
                try {
                    final long i = mCursor - 1;
                    previous = get(i);
                    mCursor = i;
                    mLastReturned = i;
                } catch (IndexOutOfBoundsException e) {
                    throw new NoSuchElementException();
                }
            }
            return previous;
        }

        public int nextIndex() {
            int i;

            synchronized (mGuard) {
                if (mStateId != getStateId()) {
                    throw new ConcurrentModificationException();
                }
                // ListIterator reports positions as int while the cursor is a long, so a cursor
                // outside the int range throws instead of being truncated.
                if (Integer.MIN_VALUE > mCursor) {
                    throw new IndexOutOfBoundsException("cursor is less than Integer.MIN_VALUE.");
                } else if (Integer.MAX_VALUE < mCursor) {
                    throw new IndexOutOfBoundsException("cursor is greater than Integer.MAX_VALUE.");
                }
                i = (int) mCursor;

            }
            return i;
        }

        public int previousIndex() {
            int i;

            synchronized (mGuard) {
                if (mStateId != getStateId()) {
                    throw new ConcurrentModificationException();
                }
                // The check is on cursor - 1; at cursor 0 this gives -1.
                if (Integer.MIN_VALUE > mCursor - 1) {
                    throw new IndexOutOfBoundsException("cursor is less than Integer.MIN_VALUE + 1.");
                } else if (Integer.MAX_VALUE < mCursor - 1) {
                    throw new IndexOutOfBoundsException("cursor is greater than Integer.MAX_VALUE + 1.");
                }
                i = (int) (mCursor - 1);
            }

            return i;
        }

        public void set(E o) {
            throw new UnsupportedOperationException();
        }

        public void add(E o) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Guards every mutable field below, including the page cache; get and indexOf hold it across
     * their back-end calls.
     */
    private final Object mGuard = new Object();
    private java.lang.Class<E> mType = null;
    private Archive mOwner = null;
    private EntityCollection mData = null;
    /**
     * Incremented on each effective category change; iterators compare it with their recorded
     * value.
     */
    private int mStateId = 0;
    private String mCategory = null;
    /**
     * Element count for the current category, or for the whole collection when no category is set.
     */
    private long mCount = 0;
    private int mPageSize = 0;
    /**
     * Maximum number of pages kept in the cache; mPageSize is the number of stubs requested per
     * page.
     */
    private int mPageCount = 0;
    /**
     * Maps a page's start index to the cached page, so a page can be found by index.
     */
    private TreeMap<Long, Page> mBufferIndex = null;
    /**
     * Holds the same pages as mBufferIndex, most recently used first; the last entry is the one
     * evicted.
     */
    private LinkedList<Page> mBuffer = null;
    private boolean mClosed = false;

    /**
     * Used by SubList, leaving every field at its default: no back end, count 0, no cache.
     */
    protected BaseCollection() {
    }

    BaseCollection(@NotNull final java.lang.Class<E> type, @NotNull final Archive owner,
                   @Nullable final EntityCollection data) throws StorageConnectorException {
        // Page size and cache size come from the owning archive.
        this(type, owner, data, owner.getEntityCollectionPageSize(), owner.getEntityCollectionPageCount());
    }

    BaseCollection(@NotNull final java.lang.Class<E> type, @NotNull final Archive owner,
                   @Nullable final EntityCollection data, final int pageSize, final int pageCount) throws StorageConnectorException {

        // The collection registers itself with the connector singleton before any field is
        // assigned.
        StorageConnector.getInstance().addObjectRef(this);

        mType = type;
        mOwner = owner;
        mData = data;
        mCategory = null;
        // A null back end gives an empty collection whose count is 0.
        mCount = null == mData ? 0 : mData.count();
        mPageSize = pageSize;
        mPageCount = pageCount;
        mBufferIndex = new TreeMap<>();
        mBuffer = new LinkedList<>();
    }

    @Override
    protected void finalize() throws Throwable {
        // If the collection was never closed it is closed now, and any error is ignored so that
        // super.finalize still runs.
        synchronized (mGuard) {
            if (!mClosed) {
                try {
                    close();
                } catch (Throwable t) {
                }
                mClosed = true;
            }
            super.finalize();
        }
    }

    private int getStateId() {
        synchronized (mGuard) {
            return mStateId;
        }
    }

    @NotNull
    static Set<EntityCollection.Filter> toBackEndFilter(@NotNull final Set<EntityTypeFilter> filter) {
        final Set<EntityCollection.Filter> result = EnumSet.noneOf(EntityCollection.Filter.class);

        if (filter.contains(EntityTypeFilter.CLASSES)) {
            result.add(EntityCollection.Filter.CLASSES);
        }
        if (filter.contains(EntityTypeFilter.FOLDERS)) {
            result.add(EntityCollection.Filter.FOLDERS);
        }
        if (filter.contains(EntityTypeFilter.DOCUMENTS)) {
            result.add(EntityCollection.Filter.DOCUMENTS);
        }
        return result;
    }

    static EntityCollection.SortDirection toBackEndSortDirection(EntitySortKeyDirection direction) {
        // An unmatched direction throws IllegalArgumentException, and a null direction makes the
        // switch throw NullPointerException.
        switch (direction) {
            case ASCENDING:
                return EntityCollection.SortDirection.ASCENDING;
            case DESCENDING:
                return EntityCollection.SortDirection.DESCENDING;
        }
        throw new IllegalArgumentException("Invalid entity sort key direction.");
    }

    @Nullable
    static Collection<EntityCollection.SortKey> toBackEndSortKeys(@Nullable final Collection<EntitySortKey> sortKeys) {
        // Null gives null. Otherwise each key is converted in the input's iteration order, keeping
        // its property name.
        Collection<EntityCollection.SortKey> result = null;

        if (null != sortKeys) {
            result = new ArrayList<>(sortKeys.size());

            for (EntitySortKey sortKey : sortKeys) {
                result.add(new EntityCollection.SortKey(sortKey.getPropertyName(), toBackEndSortDirection(sortKey.getDirection())));
            }
        }
        return result;
    }

    @NotNull
    static Set<EntityCollection.Options> toBackEndOptions(@NotNull final Set<SearchOptions> options) {
        // RECURSIVE maps to RECURSIVE and INHERITED_VALUES maps to INCLUDE_INHERITED; other
        // options are left out.
        Set<EntityCollection.Options> result = EnumSet.noneOf(EntityCollection.Options.class);

        if (options.contains(SearchOptions.RECURSIVE)) {
            result.add(EntityCollection.Options.RECURSIVE);
        }
        if (options.contains(SearchOptions.INHERITED_VALUES)) {
            result.add(EntityCollection.Options.INCLUDE_INHERITED);
        }
        return result;
    }

    /**
     * Builds the element for a stub; get calls it under the collection lock for every element it
     * returns.
     */
    @NotNull
    protected abstract E createElement(@NotNull final Archive owner, @NotNull final EntityStub data) throws StorageConnectorException;

    /**
     * Maps an element back to its stub so that indexOf can ask the back end for the element's
     * position.
     */
    @NotNull
    protected abstract EntityStub getData(@NotNull E item);

    @NotNull
    public IReadOnlyList<String> getTemplates() {
        synchronized (mGuard) {
            if (mClosed) {
                throw new IllegalStateException("Entity collection is closed.");
            }
            // A new read-only list is returned; without a back end it is empty.
            return null == mData ? new ReadOnlyArrayList<>() : new ReadOnlyArrayList<>(mData.getTemplates());
        }
    }

    public String getCategory() {
        synchronized (mGuard) {
            return mCategory;
        }
    }

    /**
     * Sets the category to limit the list to.
     *
     * @param value the category name. Pass null to use no category.
     * @throws StorageConnectorException if the category is not one of the collection's categories
     */
    public void setCategory(final String value) throws StorageConnectorException {
        synchronized (mGuard) {
            if (mClosed) {
                throw new IllegalStateException("Entity collection is closed.");
            }
            // Null-safe comparison, so setting the current category again, null included, keeps
            // the cache and leaves iterators valid.
            if (null == mCategory ? null != value : !mCategory.equals(value)) {
                // Null selects the whole collection's count. A named category takes its count from
                // getCategories, and an unknown name throws before any state changes.
                Long count = null == mData ? 0 : mData.count();

                if (null != value) {
                    count = getCategories().get(value);
                    if (null == count) {
                        throw new StorageConnectorException("ERR_ENTITYCOLLECTION_INVCATEGORY", value);
                    }
                }
                mCategory = value;
                mCount = count;
                // The cached pages were fetched for the previous category, so the cache is cleared
                // and the next get fetches again.
                mBufferIndex = new TreeMap<>();
                mBuffer = new LinkedList<>();
                mStateId++;  // invalidates all iterators
            }
        }
    }

    /**
     * Returns the names of categories including the number of objects in the category.
     *
     * @return map that contains the category names and the number of items assigned to the category
     */
    @NotNull
    public IReadOnlyMap<String, Long> getCategories() {
        synchronized (mGuard) {
            if (mClosed) {
                throw new IllegalStateException("Entity collection is closed.");
            }
            // Without a back end an empty map is returned, so with no back end any non-null
            // category passed to setCategory is rejected.
            return null == mData ? new ReadOnlyTreeMap<>() : new ReadOnlyTreeMap<>(mData.getCategories());
        }
    }

    /**
     * Returns the number of accessible items.
     *
     * @return the number of objects accessible
     * @throws StorageConnectorException if the back end request fails
     */
    public long getAccessibleCount() throws StorageConnectorException, IOException {
        synchronized (mGuard) {
            if (mClosed) {
                throw new IllegalStateException("Entity collection is closed.");
            }
            // Back-end client errors are logged and turned into StorageConnectorException;
            // IOExceptions are logged and rethrown unchanged.
            try {
                return null == mData ? 0 : mData.getAccessibleCount();
            } catch (IAClientException e) {
                mLog.error(this, "getAccessibleCount", e);
                throw new StorageConnectorException("ERR_ENTITYCOLLECTION_GETACCESSIBLECOUNT");
            } catch (IOException e) {
                mLog.error(this, "getAccessibleCount", e);
                throw e;
            }
        }
    }

    /**
     * Specifies if the collection was truncated.
     *
     * @return true if collection was truncated otherwise false
     */
    public boolean isTruncated() {
        synchronized (mGuard) {
            if (mClosed) {
                throw new IllegalStateException("Entity collection is closed.");
            }
            // Without a back end the collection is reported as not truncated.
            return null != mData && mData.isTruncated();
        }
    }

    public long size() {
        synchronized (mGuard) {
            // The closed flag is not checked here, so after close this returns the last count.
            return mCount;
        }
    }

    public boolean isEmpty() {
        synchronized (mGuard) {
            return 0 == mCount;
        }
    }

    public boolean contains(Object o) {
        boolean result = false;

        mLog.entering(this.getClass().getName(), "contains", o);
        try {
            // Membership is decided by indexOf, so null is never found and an element of the wrong
            // type throws ClassCastException.
            result = 0 <= this.indexOf(o);
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "contains", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "contains", result);
        }
        return result;
    }

    @NotNull
    public Iterator<E> iterator() {
        Iterator<E> result = null;

        mLog.entering(this.getClass().getName(), "iterator");
        try {
            result = new ElementIterator();
        } finally {
            mLog.exiting(this.getClass().getName(), "iterator", result);
        }
        return result;
    }

    @NotNull
    public Object[] toArray() {
        Object[] result = null;

        mLog.entering(this.getClass().getName(), "toArray");
        try {
            final long longSize = size();

            // Arrays are indexed by int, so a larger collection cannot be copied and the call
            // throws.
            if (Integer.MIN_VALUE > longSize || Integer.MAX_VALUE < longSize) {
                throw new UnsupportedOperationException("Collection to big for an array.");
            }
            final int size = (int) longSize;

            result = new Object[size];

            final Iterator<E> iterator = iterator();
            int i = 0;

            // The iterator throws ConcurrentModificationException if the category changes during
            // the copy.
            while (iterator.hasNext()) {
                result[i] = iterator.next();
                i++;
            }
        } catch (RuntimeException e) {
            mLog.logp(Level.SEVERE, this.getClass().getName(), "toArray", "", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "toArray", result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public <T> T[] toArray(@NotNull T[] a) {
        T[] result = a;

        mLog.entering(this.getClass().getName(), "toArray", a);
        try {
            final long longSize = size();

            if (Integer.MIN_VALUE > longSize || Integer.MAX_VALUE < longSize) {
                throw new UnsupportedOperationException("Collection to big for an array.");
            }
            final int size = (int) longSize;

            // A too-small array is replaced by a new one with the same component type and exactly
            // size slots; otherwise the caller's array is filled.
            if (result.length < size) {
                result = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
            }

            final Iterator<E> iterator = iterator();

            for (int i = 0; i < size; i++) {
                result[i] = (T) iterator.next();
            }

            // Per the Collection contract, the slot after the last element is set to null. With
            // length 10 and size 4, index 4 becomes null.
            if (result.length > size) {
                result[size] = null;
            }
        } catch (RuntimeException e) {
            mLog.logp(Level.SEVERE, this.getClass().getName(), "toArray", "", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "toArray", result);
        }
        return result;
    }

    public boolean containsAll(@NotNull Collection<?> c) {
        boolean result = true;

        mLog.entering(this.getClass().getName(), "containsAll", c);
        try {
            // The result is false if any element is missing; an empty collection gives true.
            if (null == c) {
                throw new NullPointerException("c is a null reference.");
            }
            for (Object element : c) {
                if (!contains(element)) {
                    result = false;
                }
            }
        } finally {
            mLog.exiting(this.getClass().getName(), "containsAll", Boolean.toString(result));
        }
        return result;
    }


    public E get(long index) {
        // get declares no checked exceptions, so back-end and element-creation failures are logged
        // and rethrown wrapped in RuntimeException.
        try {
            synchronized (mGuard) {
                if (mClosed) {
                    throw new IllegalStateException("Entity collection is closed.");
                }
                if (0 > index || index >= size()) {
                    throw new IndexOutOfBoundsException("index is out of range.");
                }
                // Pages start at multiples of mPageSize, which must be positive because the modulo
                // throws for zero. With page size 50, index 123 lies in the page starting at 100.
                final long pageIndex = index - index % mPageSize;
                Page page = mBufferIndex.get(pageIndex);

                if (null != page) {
                    // A cache hit moves the page to the front so that it is evicted last.
                    if (page != mBuffer.getFirst()) {
                        mBuffer.remove(page);
                        mBuffer.addFirst(page);
                    }
                } else {
                    List<EntityStub> pageData;

                    // On a miss with a full cache, the least recently used page is dropped before
                    // the fetch, so a failed fetch leaves one page fewer in the cache.
                    if (mPageCount == mBufferIndex.size()) {
                        final Page lastPage = mBuffer.getLast();

                        mBufferIndex.remove(Long.valueOf(lastPage.getIndex()));
                        mBuffer.removeLast();
                    }
                    try {
                        // The current category, the page's start index and the page size are
                        // passed to the back end.
                        pageData = mData.getPage(mCategory, pageIndex, mPageSize);
                    } catch (IAClientException e) {
                        throw new StorageConnectorException("ERR_ENTITYCOLLECTION_GETPAGE", e);
                    }
                    page = new Page(pageIndex, pageData);
                    mBuffer.addFirst(page);
                    mBufferIndex.put(pageIndex, page);
                }

                // The position within the page, which is 23 for index 123 with page size 50. It
                // fits in an int because it is smaller than mPageSize.
                final int elementIndex = (int) (index - pageIndex);

                // When the back end returned fewer stubs than the position needs, null is returned
                // instead of an element.
                if (page.getData().size() < elementIndex + 1) {
                    return null;
                }
                return createElement(mOwner, page.getData().get(elementIndex));
            }
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "get", e);
            throw new RuntimeException("Error occurred retrieving element by index.", e);
        } catch (IOException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "get", e);
            throw new RuntimeException("Error occurred retrieving element by index.", e);
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "get", e);
            throw e;
        }
    }


    public long indexOf(Object o) {
        long result = -1;

        mLog.entering(this.getClass().getName(), "indexOf", o);
        try {
            synchronized (mGuard) {
                if (mClosed) {
                    throw new IllegalStateException("Entity collection is closed.");
                }
                // Null, or an empty collection, gives -1 without a back-end call; an element of
                // another type throws ClassCastException.
                if (!isEmpty() && null != o) {
                    if (!mType.isAssignableFrom(o.getClass())) {
                        throw new ClassCastException("Type of the specified element is incompatible with this list.");
                    }
                    try {
                        // The cast follows the type check above; the back end looks up the
                        // element's stub.
                        result = mData.indexOf(getData((E) o));
                    } catch (IAClientException e) {
                        throw new StorageConnectorException("ERR_ENTITYCOLLECTION_INDEXOF", e);
                    }
                }
            }
        } catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "indexOf", e);
            throw new RuntimeException("Error occurred retrieving the index of the element.", e);
        } catch (IOException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "indexOf", e);
            throw new RuntimeException("Error occurred retrieving the index of the element.", e);
        } catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, this.getClass().getName(), "indexOf", e);
            throw e;
        } finally {
            mLog.exiting(this.getClass().getName(), "indexOf", result);
        }
        return result;
    }


    public long lastIndexOf(Object o) {
        long result = -1;

        mLog.entering(this.getClass().getName(), "lastIndexOf", o);

        try {
            if (o == null) {
                // Scans from the last index down, calling get each time, so pages load from the
                // end toward the front. A null argument matches the last index for which get
                // returns null.
                for (long i = (size() - 1); i >= 0; i--) {
                    if (null == get(i)) {
                        result = i;
                        break;
                    }
                }
            } else {
                for (long i = (size() - 1); i >= 0; i--) {
                    if (o.equals(get(i))) {
                        result = i;
                        break;
                    }
                }
            }
            return result;

        } finally {
            mLog.exiting(this.getClass().getName(), "lastIndexOf", Long.toString(result));
        }
    }

    @NotNull
    public ListIterator<E> listIterator() {
        ListIterator<E> result = null;

        mLog.entering(this.getClass().getName(), "listIterator");
        try {
            result = listIterator(0);
        } finally {
            mLog.exiting(this.getClass().getName(), "listIterator", result);
        }
        return result;
    }

    @NotNull
    public ListIterator<E> listIterator(long index) {
        ListIterator<E> result = null;

        mLog.entering(this.getClass().getName(), "listIterator", index);
        try {
            // An index equal to the size is allowed and places the iterator after the last
            // element.
            if (0 > index || index > size()) {
                throw new IndexOutOfBoundsException("index is out of range.");
            }
            result = new ElementListIterator(index);
        } finally {
            mLog.exiting(this.getClass().getName(), "listIterator", result);
        }
        return result;
    }

    @NotNull
    public IEntityCollection<E> subList(final long fromIndex, final long toIndex) {
        IEntityCollection<E> result = null;

        mLog.entering(this.getClass().getName(), "subList", new Object[]{fromIndex, toIndex});
        try {
            // Range validation happens in the SubList constructor.
            result = new SubList(this, fromIndex, toIndex);
        } finally {
            mLog.exiting(this.getClass().getName(), "subList", result);
        }
        return result;
    }

    public void close() {
        mLog.entering(this.getClass().getName(), "close");
        try {
            synchronized (mGuard) {
                // Closing twice does nothing. Errors from closing the back end are ignored, so the
                // collection is still marked closed.
                if (!mClosed) {
                    try {
                        if (null != mData) {
                            mData.close();
                        }
                    } catch (Throwable t) {
                    }
                    // Clearing the cache and back end means any later call to get or indexOf fails
                    // its closed check instead of using them.
                    mBufferIndex = null;
                    mBuffer = null;
                    mData = null;
                    mClosed = true;
                }
            }
        } finally {
            mLog.exiting(this.getClass().getName(), "close");
        }
    }
}
