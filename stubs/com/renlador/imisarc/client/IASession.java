// Stand-in for the archive server client library: IASession, one session with an archive. No network is used:
// open(host, options) binds the session to the in-memory ServerArchive of (host, archive id), authenticate() checks
// the credentials against ServerData.properties, and every operation works on that archive and is audited there.
package com.renlador.imisarc.client;

import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyTreeMap;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IASession
{
	public static final Calendar MAX_DATETIME = utc(9999, Calendar.DECEMBER, 31, 23, 59, 59);
	public static final Calendar MIN_DATETIME = utc(1, Calendar.JANUARY, 1, 0, 0, 0);

	/** Delimiters of the public form of classification codes. */
	static final String CLASS_DELIMITER = ".";
	static final String FOLDER_DELIMITER = "/";
	static final String DOCUMENT_DELIMITER = "-";

	private static final AtomicLong SESSIONS = new AtomicLong();
	private static final Map<String, AuditQuery.ResultFilter> RESULT_FILTERS = Map.of("CLASS", AuditQuery.ResultFilter.CLASSES,
		"FOLDER", AuditQuery.ResultFilter.FOLDERS, "DOCUMENT", AuditQuery.ResultFilter.DOCUMENTS);

	private final List<IConnectingListener> mConnectingListeners = new CopyOnWriteArrayList<>();
	private final List<IAuthenticatingListener> mAuthenticatingListeners = new CopyOnWriteArrayList<>();
	private final List<IAuthenticatedListener> mAuthenticatedListeners = new CopyOnWriteArrayList<>();
	private final AuditLog mAuditLog = new AuditLog();
	private final Logger mLogger = Logger.getAnonymousLogger();
	private IASessionOptions mOptions;
	private ServerArchive mArchive;
	private long mSerial;
	private String mUserName;

	public IASession(Object unused)
	{
		mLogger.setUseParentHandlers(false);
	}

	private static Calendar utc(int year, int month, int day, int hour, int minute, int second)
	{
		Calendar result = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		result.clear();
		result.set(year, month, day, hour, minute, second);
		return result;
	}

	// ---- accessors for the other parts of the stand-in ----

	/** The archive bound by open(); null before. */
	ServerArchive archive()
	{
		return mArchive;
	}

	/** The authenticated (effective) user; null before authenticate(). */
	String userName()
	{
		return mUserName;
	}

	String computerName()
	{
		return null == mOptions.getComputerName() ? "localhost" : mOptions.getComputerName();
	}

	String address()
	{
		return null == mOptions.getLocalAddress() ? "127.0.0.1" : mOptions.getLocalAddress().getHostAddress();
	}

	long serial()
	{
		return mSerial;
	}

	/** The archive of an authenticated session. */
	private ServerArchive server() throws IAClientException
	{
		if (null == mUserName)
		{
			throw new IAClientException("ERR_NOT_AUTHENTICATED");
		}
		return mArchive;
	}

	// ---- listeners ----
	// As with the JDK's listener lists, adding a null listener does nothing.

	public void addConnectingListener(IConnectingListener listener)
	{
		if (null != listener)
		{
			mConnectingListeners.add(listener);
		}
	}

	public void removeConnectingListener(IConnectingListener listener)
	{
		mConnectingListeners.remove(listener);
	}

	public void addAuthenticatingListener(IAuthenticatingListener listener)
	{
		if (null != listener)
		{
			mAuthenticatingListeners.add(listener);
		}
	}

	public void removeAuthenticatingListener(IAuthenticatingListener listener)
	{
		mAuthenticatingListeners.remove(listener);
	}

	public void addAuthenticatedListener(IAuthenticatedListener listener)
	{
		mAuthenticatedListeners.add(listener);
	}

	public void removeAuthenticatedListener(IAuthenticatedListener listener)
	{
		mAuthenticatedListeners.remove(listener);
	}

	// ---- session life cycle ----

	public void open(String host) throws IAClientException
	{
		open(host, new IASessionOptions());
	}

	/**
	 * Binds the session to the archive options.getArchiveId() of the host after the connecting listeners agreed.
	 */
	public void open(String host, IASessionOptions options) throws IAClientException
	{
		if (null != mArchive)
		{
			throw new IAClientException("ERR_SESSION_OPEN");
		}
		if (null == host || host.isBlank())
		{
			throw new IAClientException("ERR_HOST_EMPTY");
		}
		ServerArchive archive = ServerArchive.get(host, options.getArchiveId());
		ConnectingEvent event = new ConnectingEvent(this, ConnectingStage.SESSION_INITIALIZATION, host, options);
		for (IConnectingListener listener : mConnectingListeners)
		{
			listener.connecting(event);
		}
		if (event.cancel())
		{
			throw new IAClientException("ERR_CONNECT_CANCELLED", host);
		}
		mOptions = options;
		mArchive = archive;
		mSerial = SESSIONS.incrementAndGet();
		mLogger.log(Level.FINE, "Session {0} opened archive {1} of {2}.", new Object[] {mSerial, options.getArchiveId(), host});
	}

	/**
	 * Authenticates with the type the options ask for (or, with NONE, with the first type of the disposition that
	 * succeeds); each attempt first lets the authenticating listeners rewrite the credentials.
	 */
	public void authenticate() throws IAClientException
	{
		if (null == mArchive)
		{
			throw new IAClientException("ERR_SESSION_NOT_OPEN");
		}
		List<AuthenticationType> types = AuthenticationType.NONE == mOptions.getAuthenticationType()
			? Arrays.asList(mOptions.getAuthenticationDisposition()) : List.of(mOptions.getAuthenticationType());
		AuthenticationType used = AuthenticationType.NONE;
		String user = null;
		for (AuthenticationType type : types)
		{
			AuthenticatingEvent event = new AuthenticatingEvent(this, type);
			Map<AuthenticationOption, Object> values = event.getOptions();
			put(values, AuthenticationOption.USER_NAME, mOptions.getUserName());
			put(values, AuthenticationOption.PASSWORD, mOptions.getPassword());
			put(values, AuthenticationOption.PRE_SHARED_KEY, mOptions.getAuthenticationData());
			put(values, AuthenticationOption.KERBEROS_KDC, mOptions.getKerberosKDC());
			put(values, AuthenticationOption.KERBEROS_SPN, mOptions.getKerberosSPN());
			put(values, AuthenticationOption.KERBEROS_REALM, mOptions.getKerberosRealm());
			put(values, AuthenticationOption.KERBEROS_TICKET, mOptions.getKerberosTicket());
			put(values, AuthenticationOption.IMPERSONALIZATION_USER_NAME, mOptions.getImpersonalizationUserName());
			for (IAuthenticatingListener listener : mAuthenticatingListeners)
			{
				listener.authenticating(event);
			}
			if (event.cancel())
			{
				throw new IAClientException("ERR_AUTHENTICATION_CANCELLED", mArchive.host);
			}
			user = check(type, values);
			if (null != user)
			{
				used = type;
				String impersonated = text(values.get(AuthenticationOption.IMPERSONALIZATION_USER_NAME));
				if (null != impersonated)
				{
					user = impersonate(user, impersonated);
				}
				break;
			}
		}
		if (!types.isEmpty() && null == user)
		{
			throw new IAClientException("ERR_AUTHENTICATION_FAILED", mArchive.host, types);
		}
		mUserName = user;
		IASessionContext context = new IASessionContext(mArchive.host, mArchive.id, user, used,
			mOptions.getEntityIdType(), mOptions.getEntityIdEncoding());
		if (null != user)
		{
			mArchive.record(this, "Authenticate", user);
		}
		mLogger.log(Level.FINE, "Session {0} authenticated as {1}.", new Object[] {mSerial, context});
		AuthenticatedEvent event = new AuthenticatedEvent(this, context);
		for (IAuthenticatedListener listener : mAuthenticatedListeners)
		{
			listener.authenticated(event);
		}
	}

	private static void put(Map<AuthenticationOption, Object> values, AuthenticationOption option, Object value)
	{
		if (null != value && !(value instanceof byte[] && 0 == ((byte[]) value).length))
		{
			values.put(option, value);
		}
	}

	/** An option value as text (byte[] as UTF-8); null for none or empty. */
	private static String text(Object value)
	{
		String result = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8)
			: value instanceof char[] ? new String((char[]) value) : null == value ? null : value.toString();
		return null == result || result.isEmpty() ? null : result;
	}

	/** The user the credentials prove, or null. */
	private String check(AuthenticationType type, Map<AuthenticationOption, Object> values)
	{
		String user = text(values.get(AuthenticationOption.USER_NAME));
		String password = text(values.get(AuthenticationOption.PASSWORD));
		ServerArchive.Account account = mArchive.account(user);
		switch (type)
		{
			case PRE_SHARED_KEY:
				boolean knownUser = null != account && !account.group && account.flag("enabled", true);
				return knownUser && mArchive.data().getProperty("psk").equals(text(values.get(AuthenticationOption.PRE_SHARED_KEY)))
					? user : null;
			case LOCAL_CREDENTIALS:
			case LDAP_CREDENTIALS:
				return mArchive.checkPassword(user, password) ? user : null;
			case KERBEROS5_SERVICE_TICKET:
				String ticket = text(values.get(AuthenticationOption.KERBEROS_TICKET));
				if (null == ticket)
				{
					// No ticket: the user name and password are the ones the KDC would be asked with.
					return mArchive.checkPassword(user, password) ? user : null;
				}
				for (ServerArchive.Account candidate : mArchive.accounts())
				{
					if (ticket.equals(mArchive.data().getProperty("kerberos.ticket." + candidate.subject))
						&& (null == user || user.equals(candidate.subject)) && candidate.flag("enabled", true))
					{
						return candidate.subject;
					}
				}
				return null;
			default:
				return null;
		}
	}

	/** Administrators may act as another existing user. */
	private String impersonate(String user, String impersonated) throws IAClientException
	{
		ServerArchive.Account account = mArchive.account(impersonated);
		if (!mArchive.groupsOf(user).contains("administrators") || null == account || account.group)
		{
			throw new IAClientException("ERR_IMPERSONATION_REFUSED", user, impersonated);
		}
		return impersonated;
	}

	public void close()
	{
		if (null != mArchive)
		{
			if (null != mUserName)
			{
				mArchive.record(this, "Close", null);
			}
			mLogger.log(Level.FINE, "Session {0} closed.", mSerial);
		}
		mArchive = null;
		mUserName = null;
	}

	// ---- logging ----

	public void logAddHandler(Handler handler)
	{
		mLogger.addHandler(handler);
	}

	public void logAddHandlers(Handler[] handlers)
	{
		for (Handler handler : handlers)
		{
			mLogger.addHandler(handler);
		}
	}

	public void logRemoveHandler(Handler handler)
	{
		mLogger.removeHandler(handler);
	}

	public void logSetLevel(Level level)
	{
		mLogger.setLevel(level);
	}

	// ---- server and session properties ----

	/** The audit message and arguments for the next operation of this session. */
	public AuditLog getAuditLog()
	{
		return mAuditLog;
	}

	public IReadOnlyMap<String, Object> getProperties() throws IAClientException
	{
		if (null == mArchive)
		{
			throw new IAClientException("ERR_SESSION_NOT_OPEN");
		}
		Map<String, Object> result = new TreeMap<>();
		result.put("ServiceVersion", 695L);
		result.put("ServiceName", "In-memory archive server stand-in");
		result.put("Capabilities", EnumSet.allOf(IASessionCapabilities.class));
		result.put("ClassHierarchyDelimiter", CLASS_DELIMITER);
		result.put("FolderHierarchyDelimiter", FOLDER_DELIMITER);
		result.put("DocumentHierarchyDelimiter", DOCUMENT_DELIMITER);
		result.put("TrafficEncrypted", Boolean.FALSE);
		result.put("AuditLogSupported", Boolean.TRUE);
		result.put("AuditLogRequired", Boolean.FALSE);
		if (null != mUserName)
		{
			result.put("AuthenticatedUserAccount", mUserName);
			result.put("RootEffectiveRights", AccessRights.effective(mArchive, null, mUserName, null));
		}
		mArchive.recordQuery(this, "GetProperties", null);
		return new ReadOnlyTreeMap<>(result);
	}

	/** The archives the host serves (no authentication needed). */
	public IReadOnlyMap<Integer, ArchiveDescriptor> getArchives() throws IAClientException
	{
		if (null == mArchive)
		{
			throw new IAClientException("ERR_SESSION_NOT_OPEN");
		}
		mArchive.recordQuery(this, "GetArchives", null);
		return new ReadOnlyTreeMap<>(ServerArchive.archives());
	}

	/** The public form of a classification code ('C=a^C=b^F=c^D=d' -> 'a.b/c-d'). */
	public String getPublicClassificationCode(String classificationCode) throws IAClientException
	{
		try
		{
			String result = getPublicClassificationCode(classificationCode, CLASS_DELIMITER, FOLDER_DELIMITER, DOCUMENT_DELIMITER);
			if (null != mArchive)
			{
				mArchive.recordQuery(this, "GetPublicClassificationCode", null);
			}
			return result;
		}
		catch (IllegalArgumentException e)
		{
			throw new IAClientException("ERR_CLASSIFICATION_CODE", classificationCode);
		}
	}

	public String getPublicClassificationCode(String classificationCode, String classDelimiter, String folderDelimiter,
		String documentDelimiter)
	{
		StringBuilder result = new StringBuilder();
		for (String part : classificationCode.split("\\^"))
		{
			if (2 > part.length() || '=' != part.charAt(1))
			{
				throw new IllegalArgumentException("Invalid classification code: " + classificationCode);
			}
			if (0 < result.length())
			{
				switch (part.charAt(0))
				{
					case 'C': result.append(classDelimiter); break;
					case 'F': result.append(folderDelimiter); break;
					case 'D': result.append(documentDelimiter); break;
					default: throw new IllegalArgumentException("Invalid classification code: " + classificationCode);
				}
			}
			result.append(part, 2, part.length());
		}
		return result.toString();
	}

	// ---- audit trail ----

	/**
	 * The audit records the query selects, as UTF-8 text: one line per record with the tab-separated fields
	 * time (ISO-8601), event id, event, user, computer, address, object id, message, then the message arguments.
	 */
	public InputStream auditLogQuery(AuditQuery query, IAObjectOptions options) throws IAClientException
	{
		ServerArchive archive = server();
		if (!query.isValid())
		{
			throw new IAClientException("ERR_AUDIT_QUERY_INVALID");
		}
		List<ServerArchive.AuditRecord> records = new ArrayList<>();
		for (ServerArchive.AuditRecord record : archive.auditRecords())
		{
			if (selects(archive, query, record))
			{
				records.add(record);
			}
		}
		records.sort(order(query.getSortOrder()));
		DateTimeFormatter format = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
		StringBuilder result = new StringBuilder();
		for (ServerArchive.AuditRecord record : records)
		{
			List<Object> fields = new ArrayList<>(List.of(format.format(record.time.toInstant().atZone(ZoneId.systemDefault())),
				record.eventId, record.event));
			fields.addAll(Arrays.asList(record.user, record.computer, record.address, record.objectId, record.message));
			fields.addAll(record.arguments);
			for (int i = 0; i < fields.size(); i++)
			{
				result.append(0 == i ? "" : "\t").append(null == fields.get(i) ? "" : fields.get(i).toString().replaceAll("[\t\r\n]", " "));
			}
			result.append('\n');
		}
		archive.record(this, "AuditLogQuery", null);
		return new ByteArrayInputStream(result.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean selects(ServerArchive archive, AuditQuery query, ServerArchive.AuditRecord record)
	{
		String session;
		List<String> sessionList;
		String from;
		String to;
		switch (query.getSessionScope())
		{
			case ADDRESSES:
				session = record.address;
				sessionList = query.getAddresses();
				from = query.getAddressFrom();
				to = query.getAddressTo();
				break;
			case COMPUTER_NAMES:
				session = record.computer;
				sessionList = query.getComputerNames();
				from = query.getComputerNameFrom();
				to = query.getComputerNameTo();
				break;
			default:
				session = record.user;
				sessionList = query.getUserNames();
				from = query.getUserNameFrom();
				to = query.getUserNameTo();
		}
		if (!(AuditQuery.QueryParamsType.LIST == query.getSessionQueryType()
			? sessionList.isEmpty() || sessionList.contains(session) : within(session, from, to)))
		{
			return false;
		}
		if (AuditQuery.ObjectParamsScope.EVENT_IDS == query.getObjectScope())
		{
			if (!(AuditQuery.QueryParamsType.LIST == query.getEventIdQueryType()
				? query.getEventIds().isEmpty() || query.getEventIds().contains(record.eventId)
				: within(record.eventId, query.getEventIdFrom(), query.getEventIdTo())))
			{
				return false;
			}
		}
		else if (!query.getObjectIds().isEmpty() && !query.getObjectIds().contains(record.objectId)
			&& !(query.isRecursive() && null != record.objectId
				&& query.getObjectIds().stream().anyMatch(id -> isWithin(archive.entities, record.objectId, id))))
		{
			return false;
		}
		if (!within(record.time, query.getDateFrom(), query.getDateTo()))
		{
			return false;
		}
		return query.getFilter().isEmpty() || query.getFilter().contains(RESULT_FILTERS.get(String.valueOf(record.entityType)));
	}

	/** true when the entity objectId lies below the entity ancestorId. */
	private static boolean isWithin(EntityStore entities, String objectId, String ancestorId)
	{
		synchronized (entities)
		{
			EntityStore.Node node = entities.mNodes.get(objectId);
			for (EntityStore.Node parent = null == node ? null : node.mParent; null != parent; parent = parent.mParent)
			{
				if (parent.mId.equals(ancestorId))
				{
					return true;
				}
			}
			return false;
		}
	}

	private static <T extends Comparable<? super T>> boolean within(T value, T from, T to)
	{
		return null != value ? (null == from || 0 <= value.compareTo(from)) && (null == to || 0 >= value.compareTo(to))
			: null == from && null == to;
	}

	private static Comparator<ServerArchive.AuditRecord> order(AuditQuery.ResultSortOrder sortOrder)
	{
		Map<Character, Comparator<ServerArchive.AuditRecord>> keys = Map.of(
			'S', Comparator.comparingLong(r -> r.session),
			'T', Comparator.comparingLong(r -> r.sequence),
			'O', Comparator.comparing((ServerArchive.AuditRecord r) -> r.objectId, Comparator.nullsFirst(Comparator.naturalOrder())));
		String name = sortOrder.name();
		Function<Integer, Comparator<ServerArchive.AuditRecord>> key = i -> keys.get(name.split("_")[i].charAt(0));
		return key.apply(0).thenComparing(key.apply(1)).thenComparing(key.apply(2));
	}

	// ---- directory ----

	/**
	 * Users and groups by subject: all (subjects null) or the named ones that exist, of the given types (null: all).
	 */
	public IReadOnlyMap<String, DirectoryEntity> directoryGetMembers(Collection<String> subjects, Set<DirectoryEntityType> filter)
		throws IAClientException
	{
		ServerArchive archive = server();
		Map<String, DirectoryEntity> result = new TreeMap<>();
		for (ServerArchive.Account account : archive.accounts())
		{
			if (null == subjects || subjects.contains(account.subject))
			{
				add(result, account, filter);
			}
		}
		archive.record(this, "DirectoryGetMembers", null);
		return new ReadOnlyTreeMap<>(result);
	}

	/** The members of a group by subject, of the given types (null: all). */
	public IReadOnlyMap<String, DirectoryEntity> directoryGetGroupMembers(String groupName, Set<DirectoryEntityType> filter)
		throws IAClientException
	{
		ServerArchive archive = server();
		ServerArchive.Account group = archive.account(groupName);
		if (null == group || !group.group)
		{
			throw new IAClientException("ERR_GROUP_UNKNOWN", groupName);
		}
		Map<String, DirectoryEntity> result = new TreeMap<>();
		for (String member : archive.members(groupName))
		{
			ServerArchive.Account account = archive.account(member);
			if (null != account)
			{
				add(result, account, filter);
			}
		}
		archive.record(this, "DirectoryGetGroupMembers", groupName);
		return new ReadOnlyTreeMap<>(result);
	}

	private void add(Map<String, DirectoryEntity> result, ServerArchive.Account account, Set<DirectoryEntityType> filter)
	{
		synchronized (mArchive)
		{
			DirectoryEntity entity = account.toEntity();
			if (null == filter || filter.contains(entity.getType()))
			{
				result.put(account.subject, entity);
			}
		}
	}

	/** The profile of the session's user. */
	public UserProfile directoryGetUserProfile() throws IAClientException
	{
		ServerArchive archive = server();
		archive.record(this, "DirectoryGetUserProfile", mUserName);
		return new UserProfile(this, archive.account(mUserName));
	}

	// ---- object store ----

	/** A new id in the format of the object options (default ID192, BASE16). */
	static String newId(IAObjectOptions options)
	{
		IAObjectOptions format = null == options ? new IAObjectOptions() : options;
		return ServerArchive.newId(IAObjectIdType.ID256 == format.getIdType() ? 32 : 24, format.getIdEncoding().name());
	}

	/** A new object of the profile; it is stored, and gets its id, on its first commit. */
	public IAObject objectCreate(String profile, String mime, IAObjectOptions options) throws IAClientException
	{
		ServerArchive archive = server();
		if (null == profile || profile.isEmpty())
		{
			throw new IAClientException("ERR_PROFILE_EMPTY");
		}
		archive.record(this, "ObjectCreate", null, "DOCUMENT");
		return new IAObject(this, null, IAObjectAccess.READ_WRITE, profile, mime, options);
	}

	public IAObject objectOpen(String id, IAObjectAccess mode, IAObjectOptions options) throws IAClientException
	{
		ServerArchive archive = server();
		String internalId = internalId(archive, id, options);
		ServerArchive.StoredObject object = archive.object(internalId);
		archive.record(this, "ObjectOpen", internalId, "DOCUMENT");
		return new IAObject(this, internalId, mode, object.profile, object.mime, options);
	}

	public void objectMove(String id, String profile) throws IAClientException
	{
		ServerArchive archive = server();
		if (null == profile || profile.isEmpty())
		{
			throw new IAClientException("ERR_PROFILE_EMPTY");
		}
		synchronized (archive)
		{
			archive.object(id).profile = profile;
		}
		archive.record(this, "ObjectMove", id, "DOCUMENT");
	}

	public void objectRemove(String id, IAObjectOptions options) throws IAClientException
	{
		ServerArchive archive = server();
		String internalId = internalId(archive, id, options);
		archive.removeObject(internalId);
		archive.record(this, "ObjectRemove", internalId, "DOCUMENT");
	}

	public void objectSetExternalId(String id, String externalId) throws IAClientException
	{
		ServerArchive archive = server();
		String owner = archive.resolveExternalId(externalId);
		if (null != owner && !owner.equals(id))
		{
			throw new IAClientException("ERR_EXTERNAL_ID_IN_USE", externalId, owner);
		}
		archive.setExternalId(id, externalId);
		archive.record(this, "ObjectSetExternalId", id, "DOCUMENT");
	}

	/** The internal id of the object (or, failing that, of the entity) with this external id. */
	public String objectResolveExternalId(String externalId, IAObjectOptions options) throws IAClientException
	{
		ServerArchive archive = server();
		String result = archive.resolveExternalId(externalId);
		if (null == result)
		{
			try
			{
				result = archive.entities.find(EntityIdKind.EXTERNAL, externalId, null).mId;
			}
			catch (IAClientException e)
			{
				// neither an object nor an entity has this external id
			}
		}
		if (null == result)
		{
			throw new IAClientException("ERR_EXTERNAL_ID_UNKNOWN", externalId);
		}
		archive.record(this, "ObjectResolveExternalId", result);
		return result;
	}

	/** The internal id an id of the kind the options give stands for. */
	private static String internalId(ServerArchive archive, String id, IAObjectOptions options)
	{
		IAObjectIdKind kind = null == options ? IAObjectIdKind.UNKNOWN : options.getIdKind();
		String external = IAObjectIdKind.INTERNAL == kind ? null : archive.resolveExternalId(id);
		return IAObjectIdKind.EXTERNAL == kind || null != external ? external : id;
	}

	// ---- data model operations (EntityStore) ----
	private final java.util.Map<ReportType, byte[]> mReports = new java.util.EnumMap<>(ReportType.class);

	public IReadOnlyMap<String, Template> getTemplates(String templateId) throws IAClientException
	{
		final EntityStore store = server().entities;
		server().record(this, "GetTemplates", templateId);
		final java.util.Map<String, Template> result = new java.util.TreeMap<>();
		for (Template template : store.mTemplates.values()) { if (null == templateId || templateId.equals(template.getId())) { result.put(template.getId(), template); } }
		return new com.renlador.util.ReadOnlyTreeMap<>(result);
	}

	public Property.StringMaxValue createStringMaxValue() throws IAClientException
	{
		server().recordQuery(this, "CreateStringMaxValue", null);
		return new Property.StringMaxValue();
	}

	public Property.BinaryValue createBinaryValue(String contentType) throws IAClientException
	{
		server().recordQuery(this, "CreateBinaryValue", null);
		return new Property.BinaryValue(contentType);
	}

	public Property.FileValue createFileValue(String contentType) throws IAClientException
	{
		server().recordQuery(this, "CreateFileValue", null);
		return new Property.FileValue(contentType);
	}

	public Entity entityCreate(EntityType type, String templateId, Entity parent) throws IAClientException
	{
		if (null != parent && null == parent.getId()) { throw EntityStore.error("ERR_ENTITY_NOTSAVED"); }
		final Entity result = server().entities.create(this, type, templateId, null == parent ? null : parent.mNode);
		server().record(this, "EntityCreate", null == parent ? null : parent.getId(), type.name());
		return result;
	}

	public Entity entityCreate(EntityType type, String templateId, EntityIdKind parentIdKind, String parentId) throws IAClientException
	{
		final EntityStore store = server().entities;
		final Entity result = store.create(this, type, templateId, store.find(parentIdKind, parentId, null));
		server().record(this, "EntityCreate", parentId, type.name());
		return result;
	}

	public Entity entityOpen(EntityIdKind idKind, String id, Integer sequence, EntityAccess mode, String templateId) throws IAClientException
	{
		final Entity result = server().entities.open(this, idKind, id, sequence, mode, templateId);
		server().record(this, "EntityOpen", result.getId(), result.getType().name());
		return result;
	}

	public com.renlador.util.IReadOnlyList<EntityStub> entityGetInfo(EntityIdKind idKind, Collection<String> ids) throws IAClientException
	{
		return entityGetInfo(idKind, ids, null, java.util.EnumSet.allOf(EntityQueryScope.class));
	}

	public com.renlador.util.IReadOnlyList<EntityStub> entityGetInfo(EntityIdKind idKind, Collection<String> ids, String subject, Set<EntityQueryScope> scope) throws IAClientException
	{
		final java.util.List<EntityStub> result = server().entities.info(this, idKind, ids);
		for (EntityStub stub : result) { stub.mSubject = subject; if (null != scope) { stub.mScope = java.util.EnumSet.noneOf(EntityQueryScope.class); stub.mScope.addAll(scope); } }
		server().record(this, "EntityGetInfo", 1 == ids.size() ? ids.iterator().next() : null);
		return new com.renlador.util.ReadOnlyArrayList<>(result);
	}

	public EntityCollection getSubEntities(EntityIdKind idKind, String id, Set<EntityCollection.Filter> filter, String item, Collection<EntityCollection.SortKey> sortKeys, Collection<String> categorizationPropertyNames) throws IAClientException
	{
		final EntityCollection result = server().entities.children(this, idKind, id, filter, item, sortKeys, categorizationPropertyNames);
		server().record(this, "EntityGetSubEntities", id);
		return result;
	}

	public EntityCollection search(EntityIdKind idKind, String id, Set<EntityCollection.Filter> filter, String item, Collection<EntityCollection.SortKey> sortKeys, Set<EntityCollection.Options> options, String searchExpression, Collection<String> categorizationPropertyNames, Long maxElements) throws IAClientException
	{
		final EntityCollection result = server().entities.search(this, idKind, id, filter, item, sortKeys, options, searchExpression, categorizationPropertyNames, maxElements);
		server().record(this, "EntitySearch", id);
		return result;
	}

	public void entityMove(EntityIdKind idKind, String id, EntityIdKind parentIdKind, String parentId) throws IAClientException
	{
		mReports.put(ReportType.ENTITY_MOVE, server().entities.move(this, idKind, id, parentIdKind, parentId));
	}

	public void entitySetStatus(EntityIdKind idKind, String id, int status) throws IAClientException
	{
		mReports.put(ReportType.ENTITY_STATUS, server().entities.setStatus(this, idKind, id, status));
	}

	public void entitySetSecurityClass(EntityIdKind idKind, String id, int securityClass) throws IAClientException
	{
		mReports.put(ReportType.ENTITY_SECURITY_CLASS, server().entities.setSecurityClass(this, idKind, id, securityClass));
	}

	public void entityRemove(EntityIdKind idKind, String id, String description, Integer sequence) throws IAClientException
	{
		server().entities.remove(this, idKind, id, description, sequence);
	}

	public String entityCheckOut(EntityIdKind idKind, String id, Integer sequence) throws IAClientException
	{
		return server().entities.checkOut(this, idKind, id, sequence);
	}

	public String entityCheckIn(EntityIdKind idKind, String id, Set<EntityCheckInFlags> flags, short position, String comment) throws IAClientException
	{
		return server().entities.checkIn(this, idKind, id, flags, position, comment);
	}

	public InputStream getReport(ReportType type)
	{
		final byte[] report = mReports.get(type);
		return null == report ? null : new java.io.ByteArrayInputStream(report);
	}

	public void objectTransfer(EntityIdKind sourceIdKind, List<String> sourceIds, EntityIdKind targetIdKind, String targetId, String targetContentName, List<String> descriptions) throws IAClientException
	{
		if (null == sourceIds || sourceIds.isEmpty()) { throw EntityStore.error("ERR_TRANSFER_NOSOURCE"); }
		server().entities.transfer(this, sourceIdKind, sourceIds, targetIdKind, targetId, targetContentName, descriptions);
	}
	// ---- end of data model operations ----
}
