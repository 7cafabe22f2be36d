// Stand-in for the archive server client library: AuditQuery, the parameters of IASession.auditLogQuery.
// Empty lists and null bounds do not restrict the result.
package com.renlador.imisarc.client;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class AuditQuery
{
	public enum QueryParamsType
	{
		LIST, RANGE
	}

	public enum SessionParamsScope
	{
		ADDRESSES, USER_NAMES, COMPUTER_NAMES
	}

	public enum ObjectParamsScope
	{
		OBJECT_IDS, EVENT_IDS
	}

	public enum ResultSortOrder
	{
		SESSION_TIMESTAMP_OBJECT, SESSION_OBJECT_TIMESTAMP, TIMESTAMP_SESSION_OBJECT, TIMESTAMP_OBJECT_SESSION,
		OBJECT_SESSION_TIMESTAMP, OBJECT_TIMESTAMP_SESSION
	}

	public enum ResultFilter
	{
		CLASSES, FOLDERS, DOCUMENTS
	}

	private QueryParamsType mSessionQueryType = QueryParamsType.LIST;
	private SessionParamsScope mSessionScope = SessionParamsScope.USER_NAMES;
	private final List<String> mAddresses = new ArrayList<>();
	private String mAddressFrom;
	private String mAddressTo;
	private final List<String> mUserNames = new ArrayList<>();
	private String mUserNameFrom;
	private String mUserNameTo;
	private final List<String> mComputerNames = new ArrayList<>();
	private String mComputerNameFrom;
	private String mComputerNameTo;
	private ObjectParamsScope mObjectScope = ObjectParamsScope.OBJECT_IDS;
	private final List<String> mObjectIds = new ArrayList<>();
	private QueryParamsType mEventIdQueryType = QueryParamsType.LIST;
	private final List<Integer> mEventIds = new ArrayList<>();
	private Integer mEventIdFrom;
	private Integer mEventIdTo;
	private Calendar mDateFrom;
	private Calendar mDateTo;
	private ResultSortOrder mSortOrder = ResultSortOrder.TIMESTAMP_SESSION_OBJECT;
	private Set<ResultFilter> mFilter = EnumSet.noneOf(ResultFilter.class);
	private boolean mRecursive;

	public QueryParamsType getSessionQueryType()
	{
		return mSessionQueryType;
	}

	public void setSessionQueryType(QueryParamsType value)
	{
		mSessionQueryType = value;
	}

	public SessionParamsScope getSessionScope()
	{
		return mSessionScope;
	}

	public void setSessionScope(SessionParamsScope value)
	{
		mSessionScope = value;
	}

	public List<String> getAddresses()
	{
		return mAddresses;
	}

	public String getAddressFrom()
	{
		return mAddressFrom;
	}

	public void setAddressFrom(String value)
	{
		mAddressFrom = value;
	}

	public String getAddressTo()
	{
		return mAddressTo;
	}

	public void setAddressTo(String value)
	{
		mAddressTo = value;
	}

	public List<String> getUserNames()
	{
		return mUserNames;
	}

	public String getUserNameFrom()
	{
		return mUserNameFrom;
	}

	public void setUserNameFrom(String value)
	{
		mUserNameFrom = value;
	}

	public String getUserNameTo()
	{
		return mUserNameTo;
	}

	public void setUserNameTo(String value)
	{
		mUserNameTo = value;
	}

	public List<String> getComputerNames()
	{
		return mComputerNames;
	}

	public String getComputerNameFrom()
	{
		return mComputerNameFrom;
	}

	public void setComputerNameFrom(String value)
	{
		mComputerNameFrom = value;
	}

	public String getComputerNameTo()
	{
		return mComputerNameTo;
	}

	public void setComputerNameTo(String value)
	{
		mComputerNameTo = value;
	}

	public ObjectParamsScope getObjectScope()
	{
		return mObjectScope;
	}

	public void setObjectScope(ObjectParamsScope value)
	{
		mObjectScope = value;
	}

	public List<String> getObjectIds()
	{
		return mObjectIds;
	}

	public QueryParamsType getEventIdQueryType()
	{
		return mEventIdQueryType;
	}

	public void setEventIdQueryType(QueryParamsType value)
	{
		mEventIdQueryType = value;
	}

	public List<Integer> getEventIds()
	{
		return mEventIds;
	}

	public Integer getEventIdFrom()
	{
		return mEventIdFrom;
	}

	public void setEventIdFrom(Integer value)
	{
		mEventIdFrom = value;
	}

	public Integer getEventIdTo()
	{
		return mEventIdTo;
	}

	public void setEventIdTo(Integer value)
	{
		mEventIdTo = value;
	}

	public Calendar getDateFrom()
	{
		return mDateFrom;
	}

	public void setDateFrom(Calendar value)
	{
		mDateFrom = value;
	}

	public Calendar getDateTo()
	{
		return mDateTo;
	}

	public void setDateTo(Calendar value)
	{
		mDateTo = value;
	}

	public ResultSortOrder getSortOrder()
	{
		return mSortOrder;
	}

	public void setSortOrder(ResultSortOrder value)
	{
		mSortOrder = value;
	}

	public Set<ResultFilter> getFilter()
	{
		return mFilter;
	}

	public void setFilter(Set<ResultFilter> value)
	{
		mFilter = null == value ? EnumSet.noneOf(ResultFilter.class) : value;
	}

	public boolean isRecursive()
	{
		return mRecursive;
	}

	public void setRecursive(boolean value)
	{
		mRecursive = value;
	}

	/** false when a range runs backwards or recursion is asked for without object ids. */
	public boolean isValid()
	{
		return null != mSessionQueryType && null != mSessionScope && null != mObjectScope && null != mEventIdQueryType
			&& null != mSortOrder && ordered(mAddressFrom, mAddressTo) && ordered(mUserNameFrom, mUserNameTo)
			&& ordered(mComputerNameFrom, mComputerNameTo) && ordered(mEventIdFrom, mEventIdTo) && ordered(mDateFrom, mDateTo)
			&& !(mRecursive && (ObjectParamsScope.OBJECT_IDS != mObjectScope || mObjectIds.isEmpty()));
	}

	private static <T extends Comparable<? super T>> boolean ordered(T from, T to)
	{
		return null == from || null == to || 0 >= from.compareTo(to);
	}
}
