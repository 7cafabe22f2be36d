package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.EntityIdEncoding;
import com.renlador.imisarc.client.EntityIdType;
import com.renlador.imisarc.client.IAObjectIdEncoding;
import com.renlador.imisarc.client.IAObjectIdType;
import com.renlador.imisarc.client.IAObjectOptions;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Defines parameters for users, events, and entities by which to filter audit results.
 */
public class AuditQuery {

    /**
     * Enumerates methods of specifying audit query parameters in tabular form.
     * <li>LIST: parameters are provided as lists of values.</li>
     * <li>RANGE: parameters are provided as value ranges and conform to the same type (e.g.,
     * alphabetically).</li>
     */
    public enum QueryParamsType {
        /**
         * Constant names match the back-end enum one for one. The converters below map by name, so
         * a constant added here without a matching case makes toBackEndQueryParamsType throw
         * IllegalArgumentException.
         */
        LIST,
        RANGE
    }

    /**
     * Enumerates sources that may provide audit query parameters describing a session.
     * <li>ADDRESSES: client network addresses.</li>
     * <li>USER_NAMES: client user account names.</li>
     * <li>COMPUTER_NAMES: client computer names. </li>
     */
    public enum SessionParamsScope {
        /**
         * Every constant here needs a case in both session scope converters. Otherwise conversion
         * throws IllegalArgumentException.
         */
        ADDRESSES,
        USER_NAMES,
        COMPUTER_NAMES
    }

    /**
     * Enumerates sources that may provide audit query parameters describing audited objects.
     * <li>OBJECT_IDS: repository object identifiers.</li>
     * <li>EVENT_IDS: event identifiers.</li>
     */
    public enum ObjectParamsScope {
        /**
         * Every constant here needs a case in both object scope converters. An unmatched one makes
         * conversion throw IllegalArgumentException.
         */
        OBJECT_IDS,
        EVENT_IDS
    }

    /**
     * Enumerates possible sort orders for audit query results.
     */
    public enum ResultSortOrder {
        /**
         * The converters match constants by name, not by ordinal, so reordering these does not
         * affect conversion. Adding one requires a case in each direction.
         */
        SESSION_TIMESTAMP_OBJECT,
        SESSION_OBJECT_TIMESTAMP,
        TIMESTAMP_SESSION_OBJECT,
        TIMESTAMP_OBJECT_SESSION,
        OBJECT_SESSION_TIMESTAMP,
        OBJECT_TIMESTAMP_SESSION
    }

    /**
     * Enumerates types of objects by which to filter audit query results.
     * <li>CLASSES: repository schema classes.</li>
     * <li>FOLDERS: repository folders.</li>
     * <li>DOCUMENTS: repository documents.</li>
     */
    public enum ResultFilter {
        /**
         * These three values also appear as explicit contains checks in both filter converters. A
         * new constant not added there is silently dropped rather than rejected.
         */
        CLASSES,
        FOLDERS,
        DOCUMENTS
    }

    /**
     * Converts internal audit query parameters type to the type used in this library.
     *
     * @param type Internal audit query parameters type.
     * @return Audit query parameters type as defined in this library.
     */
    private static QueryParamsType fromBackEndQueryParamsType(
            com.renlador.imisarc.client.AuditQuery.QueryParamsType type) {
        // Switching on a null enum throws NullPointerException before any case is tried, so a
        // missing back-end type fails here rather than with the IllegalArgumentException below.
        // The default is reached only for a back-end constant this library does not list.
        switch (type) {
            case LIST:
                return QueryParamsType.LIST;
            case RANGE:
                return QueryParamsType.RANGE;
            default:
                throw new IllegalArgumentException(
                        "Invalid internal audit query parameters type.");
        }
    }

    /**
     * Converts audit query parameters type used in this library to an internal type.
     *
     * @param type Audit query parameters type as defined in this library.
     * @return Internal audit query parameters type.
     */
    private static com.renlador.imisarc.client.AuditQuery.QueryParamsType toBackEndQueryParamsType(
            QueryParamsType type) {
        // A null value throws NullPointerException in this switch, so the setters built on this
        // converter cannot be used to clear a setting.
        switch (type) {
            case LIST:
                return com.renlador.imisarc.client.AuditQuery.QueryParamsType.LIST;
            case RANGE:
                return com.renlador.imisarc.client.AuditQuery.QueryParamsType.RANGE;
            default:
                throw new IllegalArgumentException("Invalid audit query parameters type.");
        }
    }

    /**
     * Converts internal audit query session parameters scope to the scope used in this library.
     *
     * @param scope Internal audit query session parameters scope.
     * @return Audit query session parameters scope as defined in this library.
     */
    private static SessionParamsScope fromBackEndSessionParamsScope(
            com.renlador.imisarc.client.AuditQuery.SessionParamsScope scope) {
        // A null scope throws NullPointerException, and a back-end scope not listed here throws
        // IllegalArgumentException.
        switch (scope) {
            case ADDRESSES:
                return SessionParamsScope.ADDRESSES;
            case USER_NAMES:
                return SessionParamsScope.USER_NAMES;
            case COMPUTER_NAMES:
                return SessionParamsScope.COMPUTER_NAMES;
            default:
                throw new IllegalArgumentException(
                        "Invalid internal audit query session parameters scope.");
        }
    }

    /**
     * Converts audit query session parameters scope used in this library to an internal scope.
     *
     * @param scope Audit query session parameters scope as defined in this library.
     * @return Internal audit query session parameters scope.
     */
    private static com.renlador.imisarc.client.AuditQuery.SessionParamsScope toBackEndSessionParamsScope(
            SessionParamsScope scope) {
        // A null scope throws NullPointerException here, so setSessionScope(null) never reaches
        // the back end.
        switch (scope) {
            case ADDRESSES:
                return com.renlador.imisarc.client.AuditQuery.SessionParamsScope.ADDRESSES;
            case USER_NAMES:
                return com.renlador.imisarc.client.AuditQuery.SessionParamsScope.USER_NAMES;
            case COMPUTER_NAMES:
                return com.renlador.imisarc.client.AuditQuery.SessionParamsScope.COMPUTER_NAMES;
            default:
                throw new IllegalArgumentException(
                        "Invalid audit query session parameters scope.");
        }
    }

    /**
     * Converts internal audit query object parameters scope to the scope used in this library.
     *
     * @param scope Internal audit query object parameters scope.
     * @return Audit query object parameters scope as defined in this library.
     */
    private static ObjectParamsScope fromBackEndObjectParamsScope(
            com.renlador.imisarc.client.AuditQuery.ObjectParamsScope scope) {
        // A null scope throws NullPointerException, and an object scope this library does not list
        // throws IllegalArgumentException.
        switch (scope) {
            case OBJECT_IDS:
                return ObjectParamsScope.OBJECT_IDS;
            case EVENT_IDS:
                return ObjectParamsScope.EVENT_IDS;
            default:
                throw new IllegalArgumentException(
                        "Invalid internal audit query object parameters scope.");
        }
    }

    /**
     * Converts audit query object parameters scope used in this library to an internal scope.
     *
     * @param scope Audit query object parameters scope as defined in this library.
     * @return Internal audit query object parameters scope.
     */
    private static com.renlador.imisarc.client.AuditQuery.ObjectParamsScope toBackEndObjectParamsScope(
            ObjectParamsScope scope) {
        // A null scope throws NullPointerException before any back-end call is made.
        switch (scope) {
            case OBJECT_IDS:
                return com.renlador.imisarc.client.AuditQuery.ObjectParamsScope.OBJECT_IDS;
            case EVENT_IDS:
                return com.renlador.imisarc.client.AuditQuery.ObjectParamsScope.EVENT_IDS;
            default:
                throw new IllegalArgumentException(
                        "Invalid audit query object parameters scope.");
        }
    }

    /**
     * Converts internal audit query result sort order to the order used in this library.
     *
     * @param sort Internal audit query result sort order.
     * @return Audit query result sort order as defined in this library.
     */
    private static ResultSortOrder fromBackEndResultSortOrder(
            com.renlador.imisarc.client.AuditQuery.ResultSortOrder sort) {
        // An unlisted back-end order throws IllegalArgumentException, and a null one throws
        // NullPointerException.
        switch (sort) {
            case SESSION_TIMESTAMP_OBJECT:
                return ResultSortOrder.SESSION_TIMESTAMP_OBJECT;
            case SESSION_OBJECT_TIMESTAMP:
                return ResultSortOrder.SESSION_OBJECT_TIMESTAMP;
            case TIMESTAMP_SESSION_OBJECT:
                return ResultSortOrder.TIMESTAMP_SESSION_OBJECT;
            case TIMESTAMP_OBJECT_SESSION:
                return ResultSortOrder.TIMESTAMP_OBJECT_SESSION;
            case OBJECT_SESSION_TIMESTAMP:
                return ResultSortOrder.OBJECT_SESSION_TIMESTAMP;
            case OBJECT_TIMESTAMP_SESSION:
                return ResultSortOrder.OBJECT_TIMESTAMP_SESSION;
            default:
                throw new IllegalArgumentException(
                        "Invalid internal audit query result sort order.");
        }
    }

    /**
     * Converts audit query result sort order used in this library to an internal order.
     *
     * @param sort Audit query result sort order as defined in this library.
     * @return Internal audit query result sort order.
     */
    private static com.renlador.imisarc.client.AuditQuery.ResultSortOrder toBackEndResultSortOrder(
            ResultSortOrder sort) {
        // Keep these six cases in step with the enum. setSortOrder(null) throws
        // NullPointerException from this switch.
        switch (sort) {
            case SESSION_TIMESTAMP_OBJECT:
                return com.renlador.imisarc.client.AuditQuery.ResultSortOrder.SESSION_TIMESTAMP_OBJECT;
            case SESSION_OBJECT_TIMESTAMP:
                return com.renlador.imisarc.client.AuditQuery.ResultSortOrder.SESSION_OBJECT_TIMESTAMP;
            case TIMESTAMP_SESSION_OBJECT:
                return com.renlador.imisarc.client.AuditQuery.ResultSortOrder.TIMESTAMP_SESSION_OBJECT;
            case TIMESTAMP_OBJECT_SESSION:
                return com.renlador.imisarc.client.AuditQuery.ResultSortOrder.TIMESTAMP_OBJECT_SESSION;
            case OBJECT_SESSION_TIMESTAMP:
                return com.renlador.imisarc.client.AuditQuery.ResultSortOrder.OBJECT_SESSION_TIMESTAMP;
            case OBJECT_TIMESTAMP_SESSION:
                return com.renlador.imisarc.client.AuditQuery.ResultSortOrder.OBJECT_TIMESTAMP_SESSION;
            default:
                throw new IllegalArgumentException("Invalid audit query result sort order.");
        }
    }

    /**
     * Converts a set of internal result filters to a set of filters used in this library.
     *
     * @param filter Set of internal result filters.
     * @return Set of result filters as defined in this library.
     */
    @NotNull
    private static Set<ResultFilter> fromBackEndResultFilter(
            @NotNull Set<com.renlador.imisarc.client.AuditQuery.ResultFilter> filter) {
        // A fresh EnumSet is built on every call, so the set handed out by getFilter is detached.
        // Adding to it does not change the query; pass it back through setFilter instead. Back-end
        // filters other than the three checked are ignored. An empty input yields an empty set,
        // and a null input throws NullPointerException at the first contains call.
        Set<ResultFilter> result = EnumSet.noneOf(ResultFilter.class);
        if (filter.contains(com.renlador.imisarc.client.AuditQuery.ResultFilter.CLASSES)) {
            result.add(ResultFilter.CLASSES);
        }
        if (filter.contains(com.renlador.imisarc.client.AuditQuery.ResultFilter.FOLDERS)) {
            result.add(ResultFilter.FOLDERS);
        }
        if (filter.contains(com.renlador.imisarc.client.AuditQuery.ResultFilter.DOCUMENTS)) {
            result.add(ResultFilter.DOCUMENTS);
        }
        return result;
    }

    /**
     * Converts a set of result filters used in this library to a set of internal filters.
     *
     * @param filter Set of result filters as defined in this library.
     * @return Set of internal result filters.
     */
    @NotNull
    private static Set<com.renlador.imisarc.client.AuditQuery.ResultFilter> toBackEndResultFilter(
            @NotNull Set<ResultFilter> filter) {
        // A new set is built here, so the caller's set is not retained and later edits to it have
        // no effect on the stored filter. An empty input stores an empty filter.
        Set<com.renlador.imisarc.client.AuditQuery.ResultFilter> result = EnumSet.noneOf(
                com.renlador.imisarc.client.AuditQuery.ResultFilter.class);
        if (filter.contains(ResultFilter.CLASSES)) {
            result.add(com.renlador.imisarc.client.AuditQuery.ResultFilter.CLASSES);
        }
        if (filter.contains(ResultFilter.FOLDERS)) {
            result.add(com.renlador.imisarc.client.AuditQuery.ResultFilter.FOLDERS);
        }
        if (filter.contains(ResultFilter.DOCUMENTS)) {
            result.add(com.renlador.imisarc.client.AuditQuery.ResultFilter.DOCUMENTS);
        }
        return result;
    }

    /**
     * Converts a reference to an {@link AuditQuery} object to the equivalent internal reference.
     *
     * @param parameters Reference to an {@link AuditQuery} object.
     * @return An equivalent internal reference to the original reference.
     */
    static com.renlador.imisarc.client.AuditQuery toBackEnd(@NotNull AuditQuery parameters) {
        // Returns the live back-end object, not a copy. Changes made through it affect this
        // AuditQuery, and later setter calls on the wrapper show up in it.
        return parameters.getData();
    }

    /**
     * Converts a reference to an {@link AuditQuery} object to the equivalent internal reference.
     *
     * @param parameters Reference to an {@link AuditQuery} object.
     * @param idType     Type of entity identifiers.
     * @param idEncoding Entity identifier encoding.
     * @return An equivalent internal reference to the original reference.
     */
    static com.renlador.imisarc.client.AuditQuery toBackEnd(@NotNull AuditQuery parameters,
                                                        EntityIdType idType,
                                                        EntityIdEncoding idEncoding) {
        com.renlador.imisarc.client.AuditQuery result = parameters.getData();
        // Build options object for use with internal client audit query facilities.
        IAObjectOptions options = new IAObjectOptions();
        // Build internal client entity identifier type.
        switch (idType) {
            case ID192:
                options.setIdType(IAObjectIdType.ID192);
                break;
            case ID256:
                options.setIdType(IAObjectIdType.ID256);
                break;
            default:
                throw new IllegalArgumentException("Invalid entity identifier type.");
        }
        // Build internal client entity identifier encoding.
        switch (idEncoding) {
            case BASE16:
                options.setIdEncoding(IAObjectIdEncoding.BASE16);
                break;
            case BASE64:
                options.setIdEncoding(IAObjectIdEncoding.BASE64);
                break;
            case BASE85:
                options.setIdEncoding(IAObjectIdEncoding.BASE85);
                break;
            default:
                throw new IllegalArgumentException("Invalid entity identifier encoding.");
        }
        return result;
    }

    /* Object data */

    /**
     * Internal audit query parameters data object.
     */
    private com.renlador.imisarc.client.AuditQuery mData;

    /**
     * Creates an empty {@link AuditQuery} object.
     */
    public AuditQuery() {
        // Each AuditQuery holds one back-end object, and mData is never reassigned after this.
        // References obtained from getData or toBackEnd therefore stay current.
        mData = new com.renlador.imisarc.client.AuditQuery();
    }

    /**
     * Obtains the internal reference to this {@link AuditQuery} object.
     *
     * @return An internal reference to this {@link AuditQuery} object.
     */
    @NotNull
    com.renlador.imisarc.client.AuditQuery getData() {
        // This is the same object toBackEnd returns; it is shared, not copied, in this class.
        return mData;
    }

    /**
     * Obtains the type of audit query session parameters that are specified in tabular form.
     *
     * @return Type of audit query session parameters.
     */
    public QueryParamsType getSessionQueryType() {
        // The QueryParamsType descriptions govern which session fields apply. With LIST the list
        // getters such as getAddresses hold the values; with RANGE the From and To pairs do.
        // getSessionScope selects which of the three kinds is meant.
        return fromBackEndQueryParamsType(mData.getSessionQueryType());
    }

    /**
     * Specifies the type of audit query session parameters that are specified in tabular form.
     *
     * @param value Type of audit query session parameters.
     */
    public void setSessionQueryType(QueryParamsType value) {
        mData.setSessionQueryType(toBackEndQueryParamsType(value));
    }

    /**
     * Obtains the scope at which audit query session (client context) parameters are specified.
     *
     * @return Scope at which audit query session parameters are specified.
     */
    public SessionParamsScope getSessionScope() {
        return fromBackEndSessionParamsScope(mData.getSessionScope());
    }

    /**
     * Specifies the scope at which audit query session (client context) parameters are specified.
     *
     * @param value Scope at which audit query session parameters are specified.
     */
    public void setSessionScope(SessionParamsScope value) {
        mData.setSessionScope(toBackEndSessionParamsScope(value));
    }

    /**
     * Retrieves (a reference to) the list of query client network addresses.
     *
     * @return A reference to the list of query client network addresses.
     */
    @NotNull
    public List<String> getAddresses() {
        // This list is not wrapped or copied in this class, unlike getFilter. There is no setter,
        // so addresses are changed by editing this list.
        return mData.getAddresses();
    }

    /**
     * Obtains the lower bound of query client network addresses.
     *
     * @return The lower bound of query client network addresses.
     */
    public String getAddressFrom() {
        // Passed straight through with no comparison against getAddressTo here. Judging whether
        // the pair is valid is left to isValid.
        return mData.getAddressFrom();
    }

    /**
     * Specifies the lower bound of query client network addresses.
     *
     * @param value The lower bound of query client network addresses.
     */
    public void setAddressFrom(String value) {
        mData.setAddressFrom(value);
    }

    /**
     * Obtains the upper bound of query client network addresses.
     *
     * @return The upper bound of query client network addresses.
     */
    public String getAddressTo() {
        return mData.getAddressTo();
    }

    /**
     * Specifies the upper bound of query client network addresses.
     *
     * @param value The upper bound of query client network addresses.
     */
    public void setAddressTo(String value) {
        mData.setAddressTo(value);
    }

    /**
     * Retrieves (a reference to) the list of query client user account names.
     *
     * @return A reference to the list of query client user account names.
     */
    @NotNull
    public List<String> getUserNames() {
        return mData.getUserNames();
    }

    /**
     * Obtains the lower bound of query client user account names.
     *
     * @return The lower bound of query client user account names.
     */
    public String getUserNameFrom() {
        return mData.getUserNameFrom();
    }

    /**
     * Specifies the lower bound of query client user account names.
     *
     * @param value The lower bound of query client user account names.
     */
    public void setUserNameFrom(String value) {
        mData.setUserNameFrom(value);
    }

    /**
     * Obtains the upper bound of query client user account names.
     *
     * @return The upper bound of query client user account names.
     */
    public String getUserNameTo() {
        return mData.getUserNameTo();
    }

    /**
     * Specifies the upper bound of query client user account names.
     *
     * @param value The upper bound of query client user account names.
     */
    public void setUserNameTo(String value) {
        mData.setUserNameTo(value);
    }

    /**
     * Retrieves (a reference to) the list of query client computer names.
     *
     * @return A reference to the list of query client computer names.
     */
    @NotNull
    public List<String> getComputerNames() {
        return mData.getComputerNames();
    }

    /**
     * Obtains the lower bound of query client computer names.
     *
     * @return The lower bound of query client computer names.
     */
    public String getComputerNameFrom() {
        return mData.getComputerNameFrom();
    }

    /**
     * Specifies the lower bound of query client computer names.
     *
     * @param value The lower bound of query client computer names.
     */
    public void setComputerNameFrom(String value) {
        mData.setComputerNameFrom(value);
    }

    /**
     * Obtains the upper bound of query client computer names.
     *
     * @return The upper bound of query client computer names.
     */
    public String getComputerNameTo() {
        return mData.getComputerNameTo();
    }

    /**
     * Specifies the upper bound of query client computer names.
     *
     * @param value The upper bound of query client computer names.
     */
    public void setComputerNameTo(String value) {
        mData.setComputerNameTo(value);
    }

    /**
     * Obtains the scope at which audit query object parameters are specified.
     *
     * @return Scope at which audit query object parameters are specified.
     */
    public ObjectParamsScope getObjectScope() {
        return fromBackEndObjectParamsScope(mData.getObjectScope());
    }

    /**
     * Specifies the scope at which audit query object parameters are specified.
     *
     * @param value Scope at which audit query object parameters are specified.
     */
    public void setObjectScope(ObjectParamsScope value) {
        mData.setObjectScope(toBackEndObjectParamsScope(value));
    }

    /**
     * Retrieves (a reference to) the list of query object identifiers.
     *
     * @return A reference to the list of query object identifiers.
     */
    @NotNull
    public List<String> getObjectIds() {
        // Object identifiers exist only in list form. Unlike session and event parameters, there
        // is no query type or From and To pair for them. There is no setter, so edit the returned
        // list.
        return mData.getObjectIds();
    }

    /**
     * Obtains the type of audit query event parameters that are specified in tabular form.
     *
     * @return Type of audit query event parameters.
     */
    public QueryParamsType getEventIdQueryType() {
        // Selects between getEventIds for LIST and the getEventIdFrom and getEventIdTo pair for
        // RANGE. It is independent of the session query type.
        return fromBackEndQueryParamsType(mData.getEventIdQueryType());
    }

    /**
     * Specifies the type of audit query event parameters that are specified in tabular form.
     *
     * @param value Type of audit query event parameters.
     */
    public void setEventIdQueryType(QueryParamsType value) {
        mData.setEventIdQueryType(toBackEndQueryParamsType(value));
    }

    /**
     * Retrieves (a reference to) the list of query event identifiers.
     *
     * @return A reference to the list of query event identifiers.
     */
    @NotNull
    public List<Integer> getEventIds() {
        return mData.getEventIds();
    }

    /**
     * Obtains the lower bound of query event identifiers.
     *
     * @return The lower bound of query event identifiers.
     */
    public Integer getEventIdFrom() {
        // The bound is a boxed Integer, so a null bound passes through unchanged. No unboxing
        // happens in this class.
        return mData.getEventIdFrom();
    }

    /**
     * Specifies the lower bound of query event identifiers.
     *
     * @param value The lower bound of query event identifiers.
     */
    public void setEventIdFrom(Integer value) {
        mData.setEventIdFrom(value);
    }

    /**
     * Obtains the upper bound of query event identifiers.
     *
     * @return The upper bound of query event identifiers.
     */
    public Integer getEventIdTo() {
        return mData.getEventIdTo();
    }

    /**
     * Specifies the upper bound of query event identifiers.
     *
     * @param value The upper bound of query event identifiers.
     */
    public void setEventIdTo(Integer value) {
        mData.setEventIdTo(value);
    }

    /**
     * Obtains the lower bound of the query date range.
     *
     * @return The lower bound of the query date range; null if unspecified.
     */
    @Nullable
    public Calendar getDateFrom() {
        // The Calendar is returned as the back end holds it, and copying is not done here. Treat
        // it as read-only.
        return mData.getDateFrom();
    }

    /**
     * Specifies the lower bound of the query date range. Use null to unset.
     *
     * @param value The lower bound of the query date range; null if unspecified.
     */
    public void setDateFrom(@Nullable Calendar value) {
        // Dates, unlike the enum-typed setters, accept null because no converter sits between the
        // caller and the back end.
        mData.setDateFrom(value);
    }

    /**
     * Obtains the upper bound of the query date range.
     *
     * @return The upper bound of the query date range; null if unspecified.
     */
    @Nullable
    public Calendar getDateTo() {
        return mData.getDateTo();
    }

    /**
     * Specifies the upper bound of the query date range. Use null to unset.
     *
     * @param value The upper bound of the query date range; null if unspecified.
     */
    public void setDateTo(@Nullable Calendar value) {
        mData.setDateTo(value);
    }

    /**
     * Obtains the sort order of the query results.
     *
     * @return Sort order of the query results.
     */
    public ResultSortOrder getSortOrder() {
        return fromBackEndResultSortOrder(mData.getSortOrder());
    }

    /**
     * Specifies the sort order of the query results.
     *
     * @param value Sort order of the query results.
     */
    public void setSortOrder(ResultSortOrder value) {
        mData.setSortOrder(toBackEndResultSortOrder(value));
    }

    /**
     * Obtains the types of objects by which to filter audit query results.
     *
     * @return Set of object types by which to filter audit query results.
     */
    @NotNull
    public Set<ResultFilter> getFilter() {
        // Returns a new, detached set on every call.
        return fromBackEndResultFilter(mData.getFilter());
    }

    /**
     * Specifies the types of objects by which to filter audit query results.
     *
     * @param value Set of object types by which to filter audit query results.
     */
    public void setFilter(@NotNull Set<ResultFilter> value) {
        // The value must be non-null because the converter calls contains on it. What is stored is
        // a converted copy, not the caller's set.
        mData.setFilter(toBackEndResultFilter(value));
    }

    /**
     * Obtains the recursive search query parameter.
     *
     * @return true if the search is recursive; otherwise false.
     */
    public boolean isRecursive() {
        return mData.isRecursive();
    }

    /**
     * Defines the recursive search query parameter.
     *
     * @param value true if the search is recursive; otherwise false.
     */
    public void setRecursive(boolean value) {
        mData.setRecursive(value);
    }

    /**
     * Checks whether or not this audit query object is valid.
     *
     * @return true when this audit query object is valid; otherwise false.
     */
    public boolean isValid() {
        // All validation is delegated, and this class adds no checks of its own. The setters above
        // therefore accept combinations that isValid may reject.
        return mData.isValid();
    }

}
