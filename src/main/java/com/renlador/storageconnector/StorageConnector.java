package com.renlador.storageconnector;

import com.renlador.IAutoCloseable;
import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuthenticationOption;
import com.renlador.imisarc.client.AuthenticationType;
import com.renlador.imisarc.client.IASessionProtocol;
import com.renlador.storageconnector.entitymodel.ContentPartIdEncoding;
import com.renlador.storageconnector.entitymodel.ContentPartIdType;
import com.renlador.storageconnector.entitymodel.EntityIdEncoding;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntityIdType;
import com.renlador.storageconnector.imisarchive.Archive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * StorageConnector represents API entry point.
 */
public class StorageConnector {
	////////////////////////////////////////////////////////////////
	// constants
	////////////////////////////////////////////////////////////////
	
	/** Minimum port number. */
	static final int MIN_PORT = 0;
	
	/** Maximum port number. */
	static final int MAX_PORT = (1 << 16) - 1;
	
	/** Disable session pool manager thread. */
	static final String ISC_DISABLE_SESSION_POOL_MANAGER_THREAD = "imis.storageconnector.disableSessionPoolManagerThread";
	
	/** Disable session pool manager thread default value. */
	static final boolean DEF_DISABLE_SESSION_POOL_MANAGER_THREAD = true;
	
	/** Session idle timeout in seconds. */
	static final String ISC_SESSION_IDLE_TIMEOUT = "imis.storageconnector.sessionIdleTimeout";
	
	/** Minimum session idle timeout in seconds. */
	static final int MIN_SESSION_IDLE_TIMEOUT = 60;
	
	/** Default session idle timeout in seconds. */
	static final int DEF_SESSION_IDLE_TIMEOUT = 60 * 60;
	
	/** Session wait spin count. */
	static final String ISC_SESSION_WAIT_SPIN_COUNT = "imis.storageconnector.sessionWaitSpinCount";
	
	/** Minimum session wait spin count. */
	static final int MIN_SESSION_WAIT_SPIN_COUNT = 1;
	
	/** Default session wait spin count. */
	static final int DEF_SESSION_WAIT_SPIN_COUNT = 1000;
	
	/** Internal log folder. */
	static final String ISC_INTERNAL_LOG_DIR = "imis.storageconnector.internalLogDir";
	
	/** Internal log file name. */
	static final String ISC_INTERNAL_LOG_FILE_NAME = "imis.storageconnector.internalLogFileName";
	
	/** Default internal log file name. */
	static final String DEF_INTERNAL_LOG_FILE_NAME = "IMiS.StorageConnector.Java.%g.log";
	
	/** Internal log file size limit. */
	static final String ISC_INTERNAL_LOG_SIZE = "imis.storageconnector.internalLogSize";
	
	/** Internal log file size limit. Default value. */
	static final int DEF_INTERNAL_LOG_SIZE = 1000 * 1000; // bytes
	
	/** Internal log file count limit. */
	static final String ISC_INTERNAL_LOG_COUNT = "imis.storageconnector.internalLogCount";
	
	/** Minimum internal log file count limit. */
	static final int MIN_INTERNAL_LOG_COUNT = 1;
	
	/** Internal log file count limit. Default value. */
	static final int DEF_INTERNAL_LOG_COUNT = 10;
	
	/** Defines if storage sessions are persistent. */
	public static final String OPTION_PERSISTENT_SESSIONS = "PersistentSessions";
	
	/** Persistent sessions default value. */
	static final boolean DEF_PERSISTENT_SESSIONS = true;
	
	/** If true, collection of entity ids is filtered later. */
	static final boolean DEF_DEFERRED_COLLECTION_FILTERING = false;
	
	/** Maximum number of connections to a back-end server that can be established for each user entity. */
	public static final String OPTION_MAX_SESSIONS_PER_USER = "MaxSessionsPerUser";
	
	/** Maximum number of connections to a back-end server that can be established for each user entity Default value. */
	static final int DEF_MAX_SESSIONS_PER_USER = 4;
	
	/** Storage nodes when creating storage for clustered archives. */
	public static final String OPTION_NODES = "Nodes";
	
	/** Maximum length of user name option value. */
	public static final int MAX_OPTION_NAME_LENGTH = 1024;
	
	/** Defines user name. */
	public static final String OPTION_USER_NAME = "UserName";
	
	/** Workstation identifier that can be verified by an authentication provider. */
	public static final String OPTION_COMPUTER_NAME = "ComputerName";
	
	/** Application name. */
	public static final String OPTION_APPLICATION_NAME = "ApplicationName";
	
	/** IP address of the local network interface used for archive connections and authentication services. */
	public static final String OPTION_LOCAL_ADDRESS = "LocalAddress";
	
	/** Defines authentication type used for credentials establishment. */
	public static final String OPTION_AUTH_TYPE = "AuthType";
	
	/** Defines shared key used for authentication. */
	public static final String OPTION_AUTH_KEY = "AuthKey";
	
	/** Defines user password. */
	public static final String OPTION_USER_PASSWORD = "UserPassword";
	
	/** Defines authentication crypto key size. */
	public static final String OPTION_AUTH_CRYPTO_KEYSIZE = "AuthCryptoKeySize";
	
	/** Defines authentication crypto algorithm. */
	public static final String OPTION_AUTH_CRYPTO_ALGORITHM = "AuthCryptoAlgorithm";
	
	/** Defines authentication crypto cipher mode. */
	public static final String OPTION_AUTH_CRYPTO_CIPHERMODE = "AuthCryptoCipherMode";
	
	/** Defines authentication crypto block  size. */
	static final String OPTION_AUTH_CRYPTO_BLOCKSIZE = "AuthCryptoBlockSize";
	
	/** Defines type of object identifier. */
	public static final String OPTION_OBJECT_IDTYPE = "ObjectIdType";
	
	/** Defines encoding of object identifier. */
	public static final String OPTION_OBJECT_IDENCODING = "ObjectIdEncoding";
	
	/** Defines kind of object identifier. */
	public static final String OPTION_OBJECT_IDKIND = "ObjectIdKind";
	
	/** Defines type of class, document and folder identifier. */
	public static final String OPTION_ENTITY_IDTYPE = "EntityIdType";
	
	/** Defines encoding of class, document and folder identifier. */
	public static final String OPTION_ENTITY_IDENCODING = "EntityIdEncoding";
	
	/** Defines type of content part identifier. */
	public static final String OPTION_CONTENT_PART_IDTYPE = "ContentPartIdType";
	
	/** Defines encoding of content part identifier. */
	public static final String OPTION_CONTENT_PART_IDENCODING = "ContentPartIdEncoding";
	
	/** Defines the default size of a page of entity identifiers. */
	public static final String OPTION_ENTITYCOLLECTION_PAGESIZE = "EntityCollectionPageSize";
	
	/** Defines default page size. */
	public static final int DEFAULT_PAGE_SIZE= 0x40; // 64
	
	/** Defines the maximum count of pages for which their items are kept in memory. */
	public static final String OPTION_ENTITYCOLLECTION_PAGECOUNT = "EntityCollectionPageCount";
	
	/** Defines default page count. */
	public static final int DEFAULT_PAGE_COUNT = 8;
	
	/** For internal usage only. */
	public static final String OPTION_ARCHIVE_ID = "ArchiveId";
	
	/** Defines hint for discovery procedure. */
	public static final String OPTION_DISCOVERY_HINT = "DiscoveryHint";
	
	/** Defines already discovered archive types. */
	public static final String OPTION_DISCOVERY_ARCHIVETYPES = "DiscoveryArchiveTypes";
	
	/** Defines additional different from provider's disposition authentication types. */
	public static final String OPTION_AUTH_TYPE_DISPOSITION = "AuthTypeDisposition";
	
	/** Defines kerberos kdc. */
	public static final String OPTION_KERBEROS_KDC = "KerberosKDC";
	
	/** Defines kerberos spn. */
	public static final String OPTION_KERBEROS_SPN = "KerberosSPN";
	
	/** Defines kerberos realm. */
	public static final String OPTION_KERBEROS_REALM = "KerberosRealm";
	
	/** Defines kerberos initial ticket. */
	public static final String OPTION_KERBEROS_TICKET = "KerberosTicket";
	
	/** Defines SSL/TLS certificate or certificate selection criteria. */
	public static final String OPTION_LOCAL_CERTIFICATE = "LocalCertificate";
	public static final String OPTION_LOCAL_CERTIFICATE_KEY = "LocalCertificateKey";
	
	/** Defines outbound IP address for IPv4. */
	public static final String OPTION_OUTBOUND_ADDRESS = "OutboundAddress";
	
	/** Defines outbound IP address for IPv6. */
	public static final String OPTION_OUTBOUND_ADDRESS_V6 = "OutboundAddressV6";
	
	/** Defines user that shall be impersonalized. */
	public static final String OPTION_IMPERSONALIZATION_USER_NAME = "ImpersonalizationUserName";
	
	/** Defines maximum input/output payload size. */
	public static final String OPTION_MAX_IO_PAYLOAD_SIZE = "MaxIOPayloadSize";
	
	/** Defines if selected entity collections will be filtered on back-end servers. */
	public static final String OPTION_DEFERRED_COLLECTION_FILTERING = "DeferredCollectionFiltering";
	
	////////////////////////////////////////////////////////////////
	// Storage properties.
	////////////////////////////////////////////////////////////////
	
	/** Returns true if remote audit is required. */
	public static final String PROPERTY_AUDIT_LOG_REQUIRED = "AuditLogRequired";
	
	/** Returns true if remote audit is supported. */
	public static final String PROPERTY_AUDIT_LOG_SUPPORTED = "AuditLogSupported";
	
	/** Provides storage capability features. */
	public static final String PROPERTY_CAPABILITIES = "Capabilities";
	
	/** Provides class hierarchy delimiter character. */
	public static final String PROPERTY_CLASS_HIERARCHY_DELIMITER = "ClassHierarchyDelimiter";
	
	/** Provides document hierarchy delimiter character. */
	public static final String PROPERTY_DOCUMENT_HIERARCHY_DELIMITER = "DocumentHierarchyDelimiter";
	
	/** Provides folder hierarchy delimiter character. */
	public static final String PROPERTY_FOLDER_HIERARCHY_DELIMITER = "FolderHierarchyDelimiter";
	
	/** Provides effective rights on archive root entity. */
	public static final String PROPERTY_ROOT_EFFECTIVE_RIGHTS = "RootEffectiveRights";
	
	/** Provides storage service name. */
	public static final String PROPERTY_SERVICE_NAME = "ServiceName";
	
	/** Provides storage service version. */
	public static final String PROPERTY_SERVICE_VERSION = "ServiceVersion";
	
	/** Returns true if network traffic is encrypted. */
	public static final String PROPERTY_TRAFFIC_ENCRYPTED = "TrafficEncrypted";
	
	/** Provides account information of the currently connected user. */
	public static final String PROPERTY_AUTHENTICATED_USER_ACCOUNT = "AuthenticatedUserAccount";
	
	////////////////////////////////////////////////////////////////
	// inner classes
	////////////////////////////////////////////////////////////////
	
	/** Shutdown hook that releases the connector instance. */
	class Cleaner extends Thread {
		/**
		 * This runs on JVM shutdown and releases the shared instance through the same locked path
		 * as an explicit freeInstance call.
		 */
		public void run() {
			StorageConnector.freeInstance();
		}
	}
	
	////////////////////////////////////////////////////////////////
	// private static attributes
	////////////////////////////////////////////////////////////////
	
	/** Logger. */
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
	
	/** Session pool manager. */
	private static IASessionPoolManager mSessionPoolManager = IASessionPoolManager.getInstance();
	
	/** Connector instance. */
	private static StorageConnector mInstance = new StorageConnector();
	
	/** Lock object for connector instance. */
	private static final Object mInstanceGuard = new Object();
	
	////////////////////////////////////////////////////////////////
	// private attributes
	////////////////////////////////////////////////////////////////
	
	/** Cleaner. */
	private Cleaner mCleaner;
	
	/** Version info. */
	private String mVersion = null;
	
	/** Content type resolver. */
	private ContentTypeResolver mContentTypeResolver;
	
	/** Weak references to objects that are closed on termination. */
	private final ArrayList<WeakReference<Object>> mObjectList;
	
	////////////////////////////////////////////////////////////////
	// constructors/destructors
	////////////////////////////////////////////////////////////////
	
	/**
	 * Creates instance of StorageConnector class.
	 */
	private StorageConnector() {
		try {
			// getPackage can return null, and the version is null when the manifest has no
			// implementation version. Throwable is caught so static initialization never fails
			// here, and mVersion stays null.
			mVersion = StorageConnector.class.getPackage().getImplementationVersion();
		} catch (Throwable ex) {
		}
		mContentTypeResolver = ContentTypeResolver.getInstance();
		mObjectList = new ArrayList<WeakReference<Object>>();
		
		mCleaner = new Cleaner();
		try {
			// addShutdownHook throws IllegalStateException if shutdown has already begun. The
			// exception is swallowed so construction never fails; in that case no hook is
			// registered and cleanup happens only through freeInstance.
			Runtime.getRuntime().addShutdownHook(mCleaner);
		} catch (Throwable ex) {
		}
	}
	
	////////////////////////////////////////////////////////////////
	// public static methods
	////////////////////////////////////////////////////////////////
	
	/**
	 * Returns instance.
	 * @return StorageConnector instance.
	 */
	public static StorageConnector getInstance() {
		synchronized(mInstanceGuard) {
			// Reading under the same lock as freeInstance makes the null written at shutdown
			// visible to other threads.
			return mInstance;
		}
	}
	
	public static void freeInstance() {
		// mInstance is declared before mInstanceGuard, and static fields are set in declaration
		// order, so the guard is still null while the constructor runs. This check keeps the
		// synchronized block from being entered with a null lock, which would throw
		// NullPointerException.
		if (null != mInstanceGuard) {
			synchronized(mInstanceGuard) {
				if (null != mInstance) {
					// term runs while the lock is held, so the hook, the finalizer and explicit
					// callers close everything only once. Nothing assigns mInstance again, so from
					// here on getInstance returns null for the rest of the process.
					mInstance.term();
					mInstance = null;
				}
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// freeInstance does nothing once mInstance is null, so repeating it after the shutdown
			// hook has run is harmless. Exceptions are swallowed so that super.finalize always
			// runs.
			freeInstance();
		} catch (Throwable ex) {
		}
		super.finalize();
	}
	
	void term() {
		try {
			// removeShutdownHook throws IllegalStateException once the VM is shutting down, and
			// that is the case when term runs from the Cleaner hook. The exception is swallowed so
			// the registered objects and the session pool are still closed.
			Runtime.getRuntime().removeShutdownHook(mCleaner);
		} catch (Throwable ex) {
		}
		mCleaner = null;
		
		// This is the same lock addObjectRef uses, so a registration during shutdown cannot modify
		// the list while it is iterated, which would otherwise throw
		// ConcurrentModificationException.
		synchronized (mObjectList) {
			for (WeakReference<Object> object : mObjectList) {
				// get returns null once the referent has been garbage collected, and such entries
				// are skipped. Objects that are not IAutoCloseable are still kept in the list but
				// are never closed.
				Object obj = object.get();
				if ((null != obj) && (obj instanceof IAutoCloseable)) {
					try {
						((IAutoCloseable)obj).close();
					} catch (Throwable ex) {
						// A failing close is only printed, so it does not stop the remaining
						// objects or the pool close below from running.
						ex.printStackTrace();
					}
				}
			}
		}
		// The session pool manager is closed only after every registered object has been given a
		// chance to close.
		mSessionPoolManager.close();
	}
	
	/**
	 * Returns a string representation of options, without secret values.
	 * 
	 * @param options The input options.
	 * @return a string representation of options.
	 */
	@SuppressWarnings("rawtypes")
	public static String optionsToString(@Nullable Map options) {
		// A null map yields null, not an empty string.
		if (null == options) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Object object: options.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) object;
			// A raw map may hold keys that are not Strings; those entries are left out of the
			// output rather than failing.
			if (!(entry.getKey() instanceof String)) {
				continue;
			}
			String key = entry.getKey();
			// Secret keys are matched ignoring case, so "userpassword" is left out as well and its
			// value never reaches the string. Example: {UserName=a, UserPassword=x, ArchiveId=3}
			// gives "UserName=a, ArchiveId=3", in the map's iteration order.
			if (("AuthKey".equalsIgnoreCase(key)) || ("UserPassword".equalsIgnoreCase(key)) || ("KerberosTicket".equalsIgnoreCase(key)) || ("LocalCertificateKey".equalsIgnoreCase(key))) {
				continue;
			} else {
				if (1 < sb.length()) {
					sb.append(", ");
				}
				sb.append(key).append("=").append(entry.getValue());
			}
		}
		return sb.toString();
	}
	
	////////////////////////////////////////////////////////////////
	// protected static methods
	////////////////////////////////////////////////////////////////
	
	/**
	 * Return true if address is IPv6.
	 * 
	 * @param host The address.
	 * @return true if address is IPv6.
	 */
	static boolean isIPv6(String host) {
		char c;
		int count = 0;
		// This counts colons. A host name or "host:port" has at most one, so two or more mean an
		// IPv6 literal. Example: "fe80::1" gives true, while "archive:16807" gives false.
		for (int i = 0; i < host.length(); i++) {
			c = host.charAt(i);
			if (':' == c) {
				count++;
			}
			if (1 < count) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads Persistent sessions and verifies input value.
	 *
	 * @param options The input options.
	 * @return persistent sessions option value.
	 */
	static boolean readOptionPersistentSessions(@NotNull @SuppressWarnings("rawtypes") Map options) {
		boolean result = DEF_PERSISTENT_SESSIONS;
		// containsKey separates an absent key from one mapped to null. An absent key gives the
		// default true, while an explicit null fails the instanceof test and throws.
		if (options.containsKey(OPTION_PERSISTENT_SESSIONS)) {
			Object value = options.get(OPTION_PERSISTENT_SESSIONS);
			if (!(value instanceof Boolean)) {
				throw new IllegalArgumentException("OPTION_PERSISTENT_STORAGE_SESSIONS value is invalid.");
			}
			result= ((Boolean)value).booleanValue();
		}
		return result;
	}
	
	/**
	 * Reads Max sessions per user and verifies input value.
	 *
	 * @param options The input options.
	 * @return max sessions per user option value.
	 */
	static int readOptionMaxSessionsPerUser(@NotNull @SuppressWarnings("rawtypes") Map options) {
		int result = DEF_MAX_SESSIONS_PER_USER;
		if (options.containsKey(OPTION_MAX_SESSIONS_PER_USER)) {
			Object value = options.get(OPTION_MAX_SESSIONS_PER_USER);
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException("OPTION_MAX_SESSIONS_PER_USER value is invalid.");
			} else {
				result = ((Integer)value).intValue();
				// The value must be at least 1, so 0 and negative counts are rejected. When the
				// key is absent, the default is 4.
				if (1 > result) {
					throw new IllegalArgumentException("OPTION_MAX_SESSIONS_PER_USER value is less or equal to 0.");
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads Nodes and verifies input value.
	 *
	 * @param options The input options.
	 * @return nodes
	 */
	@SuppressWarnings("unchecked")
	static List<String> readOptionNodes(@NotNull @SuppressWarnings("rawtypes") Map options) {
		List<String> result = new ArrayList<String>();
		if (options.containsKey(OPTION_NODES)) {
			Object value = options.get(OPTION_NODES);
			if (value instanceof String) {
				// A single string lists nodes separated by semicolons. Example: "a:1;b:2" gives
				// ["a:1", "b:2"]. An absent key gives an empty list, never null.
				String nodes[] = ((String)value).split(";");
				for (String node: nodes) {
					result.add(node);
				}
			} else if (value instanceof Iterable) {
				Iterator<?> iterator = ((Iterable<?>)value).iterator();
				while (iterator.hasNext()) {
					Object entry = iterator.next();
					if (entry instanceof String) {
						result.add((String)entry);
					} else if (entry instanceof InetSocketAddress) {
						// Socket addresses are stored in their toString form, mixed in with plain
						// strings.
						result.add(entry.toString());
					} else {
						throw new IllegalArgumentException("OPTION_NODES value is invalid.");
					}
				}
			} else {
				throw new IllegalArgumentException("OPTION_NODES value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads user name and verifies input value.
	 *
	 * @param options The input options.
	 * @return The name of the user that the back-end server uses for authentication.
	 */
	static String readOptionUserName(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_USER_NAME)) {
			Object value = options.get(OPTION_USER_NAME);
			// An explicit null is allowed here and gives null, the same as an absent key. Any
			// other non-String value throws.
			if ((null != value) && !(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_USER_NAME value is invalid.");
			}
			result = (String)value;
			if (null != result) {
				// The limit counts UTF-16 chars, so 1024 passes and 1025 throws.
				if (MAX_OPTION_NAME_LENGTH < result.length()) {
					throw new IllegalArgumentException(MessageFormat.format("OPTION_USER_NAME is too long. Maximum length is {0}", MAX_OPTION_NAME_LENGTH));
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads computer name and verifies input value.
	 *
	 * @param options The input options.
	 * @return The name of the compter that the back-end server uses for authentication.
	 */
	static String readOptionComputerName(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_COMPUTER_NAME)) {
			Object value = options.get(OPTION_COMPUTER_NAME);
			if ((null != value) && !(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_COMPUTER_NAME value is invalid.");
			}
			result = (String)value;
			if (null != result) {
				if (MAX_OPTION_NAME_LENGTH < result.length()) {
					throw new IllegalArgumentException(MessageFormat.format("OPTION_COMPUTER_NAME is too long. Maximum length is {0}", MAX_OPTION_NAME_LENGTH));
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads application name and verifies input value.
	 *
	 * @param options The input options.
	 * @return The application name that the back-end server uses for authentication.
	 */
	static String readOptionApplicationName(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_APPLICATION_NAME)) {
			Object value = options.get(OPTION_APPLICATION_NAME);
			if ((null != value) && !(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_APPLICATION_NAME value is invalid.");
			}
			result = (String)value;
			if (null != result) {
				if (MAX_OPTION_NAME_LENGTH < result.length()) {
					throw new IllegalArgumentException(MessageFormat.format("OPTION_APPLICATION_NAME is too long. Maximum length is {0}", MAX_OPTION_NAME_LENGTH));
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads local address and verifies input value.
	 *
	 * @param options The input options.
	 * @return The IP address of the local network interface used for archive connections and authentication services.
	 */
	static InetAddress readOptionLocalAddress(@NotNull @SuppressWarnings("rawtypes") Map options) {
		InetAddress result = null;
		if (options.containsKey(OPTION_LOCAL_ADDRESS)) {
			Object value = options.get(OPTION_LOCAL_ADDRESS);
			if (value instanceof String) {
				try {
					// getByName accepts either a literal address or a host name; a host name may
					// trigger a blocking name lookup.
					result = InetAddress.getByName((String)value);
				} catch (UnknownHostException ex) {
					throw new IllegalArgumentException("OPTION_LOCAL_ADDRESS value is invalid.", ex);
				}
			} else if (value instanceof InetAddress) {
				result=(InetAddress)value;
			} else {
				throw new IllegalArgumentException("OPTION_LOCAL_ADDRESS value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads authentication type and verifies input value.
	 *
	 * @param options The input options.
	 * @return The authentication type.
	 */
	static AuthType readOptionAuthType(@NotNull @SuppressWarnings("rawtypes") Map options) {
		// When the key is absent, the default is pre-shared key authentication.
		AuthType result = AuthType.PRE_SHARED_KEY;
		if (options.containsKey(OPTION_AUTH_TYPE)) {
			Object value = options.get(OPTION_AUTH_TYPE);
			if ((value instanceof AuthType)) {
				result = (AuthType)value;
			} else {
				throw new IllegalArgumentException("OPTION_AUTH_TYPE value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads shared key and verifies input value.
	 *
	 * @param options The input options.
	 * @return The shared key.
	 */
	static byte[] readOptionAuthKey(@NotNull @SuppressWarnings("rawtypes") Map options) {
		byte[] result = null;
		if (options.containsKey(OPTION_AUTH_KEY)) {
			Object key = options.get(OPTION_AUTH_KEY);
			if (!(key instanceof String)) {
				if (!(key instanceof byte[])) {
					throw new IllegalArgumentException("OPTION_AUTH_KEY value is invalid.");
				}
				result = (byte[]) key;
			} else {
				try {
					// A String key is encoded as US-ASCII, one byte per character. A byte[] value
					// is returned as given, without a copy.
					result = ((String)key).getBytes("US-ASCII");
				} catch (UnsupportedEncodingException ex) {
					// US-ASCII and UTF-8 are standard charsets that every Java platform supports,
					// so this wrapping is not expected to run.
					throw new RuntimeException(ex);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads user password and verifies input value.
	 *
	 * @param options The input options.
	 * @return The password of the user that the back-end server uses for authentication.
	 */
	static byte[] readOptionUserPassword(@NotNull @SuppressWarnings("rawtypes") Map options) {
		byte[] result = null;
		if (options.containsKey(OPTION_USER_PASSWORD)) {
			Object password = options.get(OPTION_USER_PASSWORD);
			if (!(password instanceof String)) {
				throw new IllegalArgumentException("OPTION_USER_PASSWORD value is invalid.");
			} else {
				try {
					// Only a String is accepted, and null is rejected. It is encoded as UTF-8, and
					// fromBackEndAuthenticationOptions decodes it the same way.
					result = ((String)password).getBytes("UTF-8");
				} catch (UnsupportedEncodingException ex) {
					throw new RuntimeException(ex);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads authentication encryption key size and verifies input value.
	 *
	 * @param options The input options.
	 * @return The authentication encryption key size.
	 */
	static AuthCryptoKeySize readOptionAuthCryptoKeySize(@NotNull @SuppressWarnings("rawtypes") Map options) {
		AuthCryptoKeySize result = AuthCryptoKeySize.KS128;
		if (options.containsKey(OPTION_AUTH_CRYPTO_KEYSIZE)) {
			Object value = options.get(OPTION_AUTH_CRYPTO_KEYSIZE);
			if (!(value instanceof AuthCryptoKeySize)) {
				throw new IllegalArgumentException("OPTION_AUTH_CRYPTO_KEYSIZE value is invalid.");
			} else {
				result = (AuthCryptoKeySize)value;
			}
		}
		return result;
	}
	
	/**
	 * Reads authentication encryption algorithm and verifies input value.
	 *
	 * @param options The input options.
	 * @return The authentication encryption algorithm.
	 */
	static AuthCryptoAlgorithm readOptionAuthCryptoAlgorithm(@NotNull @SuppressWarnings("rawtypes") Map options) {
		AuthCryptoAlgorithm result = AuthCryptoAlgorithm.AES;
		if (options.containsKey(OPTION_AUTH_CRYPTO_ALGORITHM)) {
			Object value = options.get(OPTION_AUTH_CRYPTO_ALGORITHM);
			if (!(value instanceof AuthCryptoAlgorithm)) {
				throw new IllegalArgumentException("OPTION_AUTH_CRYPTO_ALGORITHM value is invalid.");
			} else {
				result = (AuthCryptoAlgorithm)value;
			}
		}
		return result;
	}
	
	/**
	 * Reads authentication cipher mode and verifies input value.
	 *
	 * @param options The input options.
	 * @return The authentication cipher mode.
	 */
	static AuthCryptoCipherMode readOptionAuthCryptoCipherMode(@NotNull @SuppressWarnings("rawtypes") Map options) {
		AuthCryptoCipherMode result = AuthCryptoCipherMode.CBC;
		if (options.containsKey(OPTION_AUTH_CRYPTO_CIPHERMODE)) {
			Object value = options.get(OPTION_AUTH_CRYPTO_CIPHERMODE);
			if (!(value instanceof AuthCryptoCipherMode)) {
				throw new IllegalArgumentException("OPTION_AUTH_CRYPTO_CIPHERMODE value is invalid.");
			} else {
				result = (AuthCryptoCipherMode)value;
			}
		}
		return result;
	}
	
	/**
	 * Reads authentication encryption block size and verifies input value.
	 *
	 * @param options The input options.
	 * @return The authentication encryption block size.
	 */
	static AuthCryptoBlockSize readOptionAuthCryptoBlockSize(@NotNull @SuppressWarnings("rawtypes") Map options) {
		AuthCryptoBlockSize result = AuthCryptoBlockSize.BS128;
		if (options.containsKey(OPTION_AUTH_CRYPTO_BLOCKSIZE)) {
			Object value = options.get(OPTION_AUTH_CRYPTO_BLOCKSIZE);
			if (!(value instanceof AuthCryptoBlockSize)) {
				throw new IllegalArgumentException("OPTION_AUTH_CRYPTO_BLOCKSIZE value is invalid.");
			} else {
				result = (AuthCryptoBlockSize)value;
			}
		}
		return result;
	}
	
	/**
	 * Reads object identifier type and verifies input value.
	 *
	 * @param options The input options.
	 * @return The object identifier type.
	 */
	static ObjectIdType readOptionObjectIdType(@NotNull @SuppressWarnings("rawtypes") Map options) {
		ObjectIdType result = ObjectIdType.ID256;
		if (options.containsKey(OPTION_OBJECT_IDTYPE)) {
			Object value = options.get(OPTION_OBJECT_IDTYPE);
			if (!(value instanceof ObjectIdType)) {
				throw new IllegalArgumentException("OPTION_OBJECT_IDTYPE value is invalid.");
			}
			result = (ObjectIdType)value;
		}
		return result;
	}
	
	/**
	 * Reads object identifier encoding and verifies input value.
	 *
	 * @param options The input options.
	 * @return The object identifier encoding.
	 */
	static ObjectIdEncoding readOptionObjectIdEncoding(@NotNull @SuppressWarnings("rawtypes") Map options) {
		ObjectIdEncoding result = ObjectIdEncoding.BASE16;
		if (options.containsKey(OPTION_OBJECT_IDENCODING)) {
			Object value = options.get(OPTION_OBJECT_IDENCODING);
			if (!(value instanceof ObjectIdEncoding)) {
				throw new IllegalArgumentException("OPTION_OBJECT_IDENCODING value is invalid.");
			}
			result = (ObjectIdEncoding)value;
		}
		return result;
	}
	
	/**
	 * Reads object identifier kind and verifies input value.
	 *
	 * @param options The input options.
	 * @return The object identifier kind.
	 */
	static ObjectIdKind readOptionObjectIdKind(@NotNull @SuppressWarnings("rawtypes") Map options) {
		ObjectIdKind result = ObjectIdKind.INTERNAL;
		if (options.containsKey(OPTION_OBJECT_IDKIND)) {
			Object value = options.get(OPTION_OBJECT_IDKIND);
			if (!(value instanceof ObjectIdKind)) {
				throw new IllegalArgumentException("OPTION_OBJECT_IDKIND value is invalid.");
			}
			result = (ObjectIdKind)value;
		}
		return result;
	}
	
	/**
	 * Reads entity identifier type and verifies input value.
	 *
	 * @param options The input options.
	 * @return The entity identifier type.
	 */
	static EntityIdType readOptionEntityIdType(@NotNull @SuppressWarnings("rawtypes") Map options) {
		EntityIdType result = EntityIdType.ID256;
		if (options.containsKey(OPTION_ENTITY_IDTYPE)) {
			Object value = options.get(OPTION_ENTITY_IDTYPE);
			if (!(value instanceof EntityIdType)) {
				throw new IllegalArgumentException("OPTION_ENTITY_IDTYPE value is invalid.");
			}
			result = (EntityIdType)value;
		}
		return result;
	}
	
	/**
	 * Reads entity identifier encoding and verifies input value.
	 *
	 * @param options The input options.
	 * @return The entity identifier encoding.
	 */
	static EntityIdEncoding readOptionEntityIdEncoding(@NotNull @SuppressWarnings("rawtypes") Map options) {
		EntityIdEncoding result = EntityIdEncoding.BASE16;
		if (options.containsKey(OPTION_ENTITY_IDENCODING)) {
			Object value = options.get(OPTION_ENTITY_IDENCODING);
			if (!(value instanceof EntityIdEncoding)) {
				throw new IllegalArgumentException("OPTION_ENTITY_IDENCODING value is invalid.");
			}
			result = (EntityIdEncoding)value;
		}
		return result;
	}
	
	/**
	 * Reads content part identifier type and verifies input value.
	 *
	 * @param options The input options.
	 * @return The content part identifier type.
	 */
	static ContentPartIdType readOptionContentPartIdType(@NotNull @SuppressWarnings("rawtypes") Map options) {
		ContentPartIdType result = ContentPartIdType.ID256;
		if (options.containsKey(OPTION_CONTENT_PART_IDTYPE)) {
			Object value = options.get(OPTION_CONTENT_PART_IDTYPE);
			if (!(value instanceof ContentPartIdType)) {
				throw new IllegalArgumentException("OPTION_CONTENT_PART_IDTYPE value is invalid.");
			}
			result = (ContentPartIdType)value;
		}
		return result;
	}
	
	/**
	 * Reads content part identifier encoding and verifies input value.
	 *
	 * @param options The input options.
	 * @return The content part identifier encoding.
	 */
	static ContentPartIdEncoding readOptionContentPartIdEncoding(@NotNull @SuppressWarnings("rawtypes") Map options) {
		ContentPartIdEncoding result = ContentPartIdEncoding.BASE16;
		if (options.containsKey(OPTION_CONTENT_PART_IDENCODING)) {
			Object value = options.get(OPTION_CONTENT_PART_IDENCODING);
			if (!(value instanceof ContentPartIdEncoding)) {
				throw new IllegalArgumentException("OPTION_CONTENT_PART_IDENCODING value is invalid.");
			}
			result = (ContentPartIdEncoding)value;
		}
		return result;
	}
	
	/**
	 * Reads entity collection page size and verifies input value.
	 *
	 * @param options The input options.
	 * @return The entity collection page size.
	 */
	public static int readOptionEntityCollectionPageSize(@NotNull @SuppressWarnings("rawtypes") Map options) {
		int result = DEFAULT_PAGE_SIZE; // 64
		if (options.containsKey(OPTION_ENTITYCOLLECTION_PAGESIZE)) {
			Object value = options.get(OPTION_ENTITYCOLLECTION_PAGESIZE);
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException("OPTION_ENTITYCOLLECTION_PAGESIZE value is invalid.");
			}
			result = ((Integer)value).intValue();
		}
		return result;
	}
	
	/**
	 * Reads entity collection page count and verifies input value.
	 *
	 * @param options The input options.
	 * @return The entity collection page count.
	 */
	public static int readOptionEntityCollectionPageCount(@NotNull @SuppressWarnings("rawtypes") Map options) {
		int result = DEFAULT_PAGE_COUNT; // 8
		if (options.containsKey(OPTION_ENTITYCOLLECTION_PAGECOUNT)) {
			Object value = options.get(OPTION_ENTITYCOLLECTION_PAGECOUNT);
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException("OPTION_ENTITYCOLLECTION_PAGECOUNT value is invalid.");
			}
			result = ((Integer)value).intValue();
		}
		return result;
	}
	
	/**
	 * Reads archive id and verifies input value.
	 *
	 * @param options The input options.
	 * @return The archive id.
	 */
	static int readOptionArchiveId(@NotNull @SuppressWarnings("rawtypes") Map options) {
		int result = 0;
		if (options.containsKey(OPTION_ARCHIVE_ID)) {
			Object value = options.get(OPTION_ARCHIVE_ID);
			if (value instanceof Integer) {
				result = ((Integer)value).intValue();
			} else if (value instanceof String) {
				try {
					// Only decimal is accepted. "12" gives 12, while " 12" or "0x0C" throws, and
					// the parse exception is not attached as the cause.
					result = Integer.parseInt((String)value);
				} catch (NumberFormatException ex) {
					throw new IllegalArgumentException("OPTION_ARCHIVE_ID value is invalid.");
				}
			} else {
				throw new IllegalArgumentException("OPTION_ARCHIVE_ID value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads discovery hint and verifies input value.
	 *
	 * @param options The input options.
	 * @return The discovery hint.
	 */
	public static String readOptionDiscoveryHint(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_DISCOVERY_HINT)) {
			Object value = options.get(OPTION_DISCOVERY_HINT);
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_DISCOVERY_HINT value is invalid.");
			}
			result = (String)value;
		}
		return result;
	}
	
	/**
	 * Reads discovery archive types and verifies input value.
	 *
	 * @param options The input options.
	 * @return The discovery archive types.
	 */
	public static Set<ArchiveType> readOptionDiscoveryArchiveTypes(@NotNull @SuppressWarnings("rawtypes") Map options) {
		Set<ArchiveType> result = EnumSet.noneOf(ArchiveType.class);
		if (options.containsKey(OPTION_DISCOVERY_ARCHIVETYPES)) {
			Object value = options.get(OPTION_DISCOVERY_ARCHIVETYPES);
			if (!(value instanceof ArchiveType)) {
				throw new IllegalArgumentException("OPTION_DISCOVERY_ARCHIVETYPES value is invalid.");
			}
			// The option holds a single ArchiveType, not a collection, so the set has at most one
			// member and is empty when the key is absent.
			result.add((ArchiveType)value);
		}
		return result;
	}
	
	/**
	 * Reads authentication types and verifies input value.
	 *
	 * @param options The input options.
	 * @return The authentication type disposition.
	 */
	@SuppressWarnings("rawtypes")
	static AuthType[] readOptionAuthTypeDisposition(@NotNull Map options) {
		AuthType result[] = new AuthType[0];
		if (options.containsKey(OPTION_AUTH_TYPE_DISPOSITION)) {
			Object value = options.get(OPTION_AUTH_TYPE_DISPOSITION);
			if (value instanceof Iterable) {
				Iterator<?> iterator = ((Iterable<?>)value).iterator();
				List<AuthType> authTypes = new ArrayList<AuthType>();
				while (iterator.hasNext()) {
					Object authType = iterator.next();
					if (authType instanceof AuthType) {
						// Duplicates are dropped and first-occurrence order is kept. Example:
						// [LDAP, PSK, LDAP] gives [LDAP, PSK].
						if (!authTypes.contains(authType)) {
							authTypes.add((AuthType) authType);
						}
					} else {
						throw new IllegalArgumentException("OPTION_AUTH_TYPE_DISPOSITION value is invalid.");
					}
				}
				// An empty iterable, like an absent key, yields a zero-length array, never null.
				result = authTypes.toArray(new AuthType[authTypes.size()]);
			} else {
				throw new IllegalArgumentException("OPTION_AUTH_TYPE_DISPOSITION value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads kerberos kdc and verifies input value.
	 *
	 * @param options The input options.
	 * @return The kerberos kdc.
	 */
	static String readOptionKerberosKDC(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_KERBEROS_KDC)) {
			Object value = options.get(OPTION_KERBEROS_KDC);
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_KERBEROS_KDC value is invalid.");
			}
			result=(String)value;
		}
		return result;
	}
	
	/**
	 * Reads kerberos spn and verifies input value.
	 *
	 * @param options The input options.
	 * @return The kerberos spn.
	 */
	static String readOptionKerberosSPN(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_KERBEROS_SPN)) {
			Object value = options.get(OPTION_KERBEROS_SPN);
			// The SPN accepts an explicit null, unlike the KDC and the realm, which throw on null.
			if ((null != value) && !(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_KERBEROS_SPN value is invalid.");
			}
			result=(String)value;
		}
		return result;
	}
	
	/**
	 * Reads kerberos realm and verifies input value.
	 *
	 * @param options The input options.
	 * @return The kerberos realm.
	 */
	static String readOptionKerberosRealm(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_KERBEROS_REALM)) {
			Object value = options.get(OPTION_KERBEROS_REALM);
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_KERBEROS_REALM value is invalid.");
			}
			result=(String)value;
		}
		return result;
	}
	
	/**
	 * Reads kerberos ticket and verifies input value.
	 *
	 * @param options The input options.
	 * @return The kerberos ticket.
	 */
	static byte[] readOptionKerberosTicket(@NotNull @SuppressWarnings("rawtypes") Map options) {
		byte[] result = null;
		if (options.containsKey(OPTION_KERBEROS_TICKET)) {
			Object value = options.get(OPTION_KERBEROS_TICKET);
			if (!(value instanceof byte[])) {
				throw new IllegalArgumentException("OPTION_KERBEROS_TICKET value is invalid.");
			}
			result=(byte[])value;
		}
		return result;
	}
	
	/**
	 * Reads local certificate and verifies input value.
	 *
	 * @param options The input options.
	 * @return The local certificate.
	 */
	static X509Certificate readOptionLocalCertificate(@NotNull @SuppressWarnings("rawtypes") Map options) {
		X509Certificate result = null;
		if (options.containsKey(OPTION_LOCAL_CERTIFICATE)) {
			Object value = options.get(OPTION_LOCAL_CERTIFICATE);
			if (!(value instanceof X509Certificate)) {
				throw new IllegalArgumentException("OPTION_LOCAL_CERTIFICATE value is invalid.");
			}
			result=(X509Certificate)value;
		}
		return result;
	}
	
	/**
	 * Reads local certificate key and verifies input value.
	 *
	 * @param options The input options.
	 * @return The local certificate key.
	 */
	static PrivateKey readOptionLocalCertificateKey(@NotNull @SuppressWarnings("rawtypes") Map options) {
		PrivateKey result = null;
		if (options.containsKey(OPTION_LOCAL_CERTIFICATE_KEY)) {
			Object value = options.get(OPTION_LOCAL_CERTIFICATE_KEY);
			if (!(value instanceof PrivateKey)) {
				throw new IllegalArgumentException("OPTION_LOCAL_CERTIFICATE_KEY value is invalid.");
			}
			result=(PrivateKey)value;
		}
		return result;
	}
	
	/**
	 * Reads outbound address and verifies input value.
	 *
	 * @param options The input options.
	 * @return The outbound ipv4 address.
	 */
	static Inet4Address readOptionOutboundAddress(@NotNull @SuppressWarnings("rawtypes") Map options) {
		Inet4Address result = null;
		if (options.containsKey(OPTION_OUTBOUND_ADDRESS)) {
			Object value = options.get(OPTION_OUTBOUND_ADDRESS);
			if (value instanceof String) {
				try {
					InetAddress address = InetAddress.getByName((String)value);
					// The resolved address must be IPv4, so "::1" is rejected. This
					// IllegalArgumentException is not caught by the UnknownHostException handler
					// below and reaches the caller directly.
					if (!(address instanceof Inet4Address)) {
						throw new IllegalArgumentException("OPTION_OUTBOUND_ADDRESS value is invalid.");
					}
					result = (Inet4Address)address;
				} catch (UnknownHostException ex) {
					throw new IllegalArgumentException("OPTION_OUTBOUND_ADDRESS value is invalid.", ex);
				}
			} else if (value instanceof Inet4Address) {
				result=(Inet4Address)value;
			} else {
				throw new IllegalArgumentException("OPTION_OUTBOUND_ADDRESS value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads outbound address and verifies input value.
	 *
	 * @param options The input options.
	 * @return The outbound ivp6 address.
	 */
	static Inet6Address readOptionOutboundAddressV6(@NotNull @SuppressWarnings("rawtypes") Map options) {
		Inet6Address result = null;
		if (options.containsKey(OPTION_OUTBOUND_ADDRESS_V6)) {
			Object value = options.get(OPTION_OUTBOUND_ADDRESS_V6);
			if (value instanceof String) {
				try {
					InetAddress address = InetAddress.getByName((String)value);
					if (!(address instanceof Inet6Address)) {
						throw new IllegalArgumentException("OPTION_OUTBOUND_ADDRESS_V6 value is invalid.");
					}
					result = (Inet6Address)address;
				} catch (UnknownHostException ex) {
					throw new IllegalArgumentException("OPTION_OUTBOUND_ADDRESS_V6 value is invalid.", ex);
				}
			} else if (value instanceof Inet6Address) {
				result = (Inet6Address)value;
			} else {
				throw new IllegalArgumentException("OPTION_OUTBOUND_ADDRESS_V6 value is invalid.");
			}
		}
		return result;
	}
	
	/**
	 * Reads user name and verifies input value.
	 *
	 * @param options The input options.
	 * @return The name of the user that the back-end server should impersonalize.
	 */
	static String readOptionImpersonalizationUserName(@NotNull @SuppressWarnings("rawtypes") Map options) {
		String result = null;
		if (options.containsKey(OPTION_IMPERSONALIZATION_USER_NAME)) {
			Object value = options.get(OPTION_IMPERSONALIZATION_USER_NAME);
			if ((null != value) && !(value instanceof String)) {
				throw new IllegalArgumentException("OPTION_IMPERSONALIZATION_USER_NAME value is invalid.");
			}
			result = (String)value;
			if (null != result) {
				if (MAX_OPTION_NAME_LENGTH < result.length()) {
					throw new IllegalArgumentException(MessageFormat.format("OPTION_IMPERSONALIZATION_USER_NAME is too long. Maximum length is {0}", MAX_OPTION_NAME_LENGTH));
				}
			}
		}
		return result;
	}
	
	/** Reads maximum payload size and verifies input value.
	 * 
	 * @param options The input options.
	 * @return The maximum payload size.
	 */
	static int readOptionMaxIOPayloadSize(@NotNull @SuppressWarnings("rawtypes") Map options) {
		int result = 0;
		if (options.containsKey(OPTION_MAX_IO_PAYLOAD_SIZE)) {
			Object value = options.get(OPTION_MAX_IO_PAYLOAD_SIZE);
			// Only the type is checked. When the key is absent, the result is 0.
			if (!(value instanceof Integer)) {
				throw new IllegalArgumentException("OPTION_MAX_IO_PAYLOAD_SIZE value is invalid.");
			}
			result = ((Integer)value).intValue();
		}
		return result;
	}
	
	/**
	 * Reads DeferredCollectionFiltering and verifies input value.
	 *
	 * @param options The input options.
	 * @return DeferredCollectionFiltering option value.
	 */
	static boolean readOptionDeferredCollectionFiltering(@NotNull @SuppressWarnings("rawtypes") Map options) {
		boolean result = DEF_DEFERRED_COLLECTION_FILTERING;
		if (options.containsKey(OPTION_DEFERRED_COLLECTION_FILTERING)) {
			Object value = options.get(OPTION_DEFERRED_COLLECTION_FILTERING);
			if (!(value instanceof Boolean)) {
				throw new IllegalArgumentException("OPTION_DEFERRED_COLLECTION_FILTERING value is invalid.");
			}
			result= ((Boolean)value).booleanValue();
		}
		return result;
	}
	
	
	/**
	 * Converts {@link com.renlador.imisarc.client.ConnectingStage} to
	 * {@link ConnectingStage}.
	 * 
	 * @param stage The {@link com.renlador.imisarc.client.ConnectingStage} object.
	 * @return {@link ConnectingStage} object.
	 */
	static ConnectingStage fromBackEndConnectingStage(com.renlador.imisarc.client.ConnectingStage stage) {
		// A null stage makes the switch throw NullPointerException. The default branch covers
		// back-end constants that have no counterpart here.
		switch(stage) {
		case SESSION_INITIALIZATION:
			return ConnectingStage.SESSION_INITIALIZATION;
		case REMOTE_CERTIFICATE_VALIDATION:
			return ConnectingStage.REMOTE_CERTIFICATE_VALIDATION;
		case LOCAL_CERTIFICATE_SELECTION:
			return ConnectingStage.LOCAL_CERTIFICATE_SELECTION;
		default:
			throw new IllegalArgumentException("Invalid internal connecting stage.");
		}
	}
	
	/**
	 * Converts {@link IASessionProtocol} to
	 * {@link ConnectionProtocol}.
	 * 
	 * @param protocol The {@link IASessionProtocol} object.
	 * @return {@link ConnectionProtocol} object.
	 */
	static ConnectionProtocol fromBackEndIASessionProtocol(IASessionProtocol protocol) {
		switch(protocol) {
		case UNKNOWN:
			return ConnectionProtocol.UNKNOWN;
		case UNSECURED:
			return ConnectionProtocol.UNSECURED;
		case SECURED:
			return ConnectionProtocol.SECURED;
		default:
			throw new IllegalArgumentException("Invalid internal session protocol.");
		}
	}
	
	/**
	 * Converts {@link AuthenticationType} to
	 * {@link AuthType}.
	 * 
	 * @param type The {@link AuthenticationType} object.
	 * @return {@link AuthType} object.
	 */
	public static AuthType fromBackEndAuthenticationType(AuthenticationType type) {
		switch(type) {
		case PRE_SHARED_KEY:
			return AuthType.PRE_SHARED_KEY;
		case LOCAL_CREDENTIALS:
			return AuthType.LOCAL_CREDENTIALS;
		case LDAP_CREDENTIALS:
			return AuthType.LDAP_CREDENTIALS;
		case KERBEROS5_SERVICE_TICKET:
			return AuthType.KERBEROS5_SERVICE_TICKET;
		case PRE_AUTHENTICATE:
			return AuthType.PRE_AUTHENTICATE;
		default:
			throw new IllegalArgumentException("Invalid internal authentication type.");
		}
	}
	
	/**
	 * Converts {@link AuthType} to
	 * {@link AuthenticationType}.
	 * 
	 * @param type The {@link AuthType} object.
	 * @return {@link AuthenticationType} object.
	 */
	public static AuthenticationType toBackEndAuthenticationType(AuthType type) {
		switch(type) {
		case PRE_SHARED_KEY:
			return AuthenticationType.PRE_SHARED_KEY;
		case LOCAL_CREDENTIALS:
			return AuthenticationType.LOCAL_CREDENTIALS;
		case LDAP_CREDENTIALS:
			return AuthenticationType.LDAP_CREDENTIALS;
		case KERBEROS5_SERVICE_TICKET:
			return AuthenticationType.KERBEROS5_SERVICE_TICKET;
		case PRE_AUTHENTICATE:
			return AuthenticationType.PRE_AUTHENTICATE;
		default:
			throw new IllegalArgumentException("Invalid authentication type.");
		}
	}
	
	/**
	 * Converts {@link AuthenticationOption} to
	 * {@link Map<String, Object>}.
	 * 
	 * @param source The source backend authentication options.
	 * @param target The target authentication options.
	 */
	public static void fromBackEndAuthenticationOptions(Map<AuthenticationOption, Object> source, Map<String, Object> target) {
		// The target is cleared first, so it holds only the converted entries. Back-end options
		// not listed here are dropped without error.
		target.clear();
		for (AuthenticationOption option : source.keySet()) {
			switch (option) {
			case PRE_SHARED_KEY:
				target.put(StorageConnector.OPTION_AUTH_KEY, source.get(option));
				break;
			case IMPERSONALIZATION_USER_NAME:
				target.put(StorageConnector.OPTION_IMPERSONALIZATION_USER_NAME, source.get(option));
				break;
			case USER_NAME:
				target.put(StorageConnector.OPTION_USER_NAME, source.get(option));
				break;
			case PASSWORD:
				try {
					// The password bytes are decoded as UTF-8, the inverse of
					// readOptionUserPassword, so a round trip gives back the same bytes.
					target.put(StorageConnector.OPTION_USER_PASSWORD, new String((byte[])source.get(option), "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					throw new RuntimeException(ex);
				}
				break;
			case KERBEROS_KDC:
				target.put(StorageConnector.OPTION_KERBEROS_KDC, source.get(option));
				break;
			case KERBEROS_SPN:
				target.put(StorageConnector.OPTION_KERBEROS_SPN, source.get(option));
				break;
			case KERBEROS_REALM:
				target.put(StorageConnector.OPTION_KERBEROS_REALM, source.get(option));
				break;
			case KERBEROS_TICKET:
				target.put(StorageConnector.OPTION_KERBEROS_TICKET, source.get(option));
				break;
			}
		}
	}
	
	/**
	 * Converts Map<String, Object> to Map<AuthenticationOption, Object>.
	 * 
	 * @param source The source options.
	 * @param target The target authentication options.
	 */
	public static void toBackEndAuthenticationOptions(@NotNull Map<String, Object> source, @NotNull Map<AuthenticationOption, Object> target) {
		// The target is cleared first. Keys are matched case-sensitively here, unlike in
		// optionsToString.
		target.clear();
		for (String option : source.keySet()) {
			if (StorageConnector.OPTION_AUTH_KEY.equals(option)) {
				// Every value is validated again through its readOption method. An invalid value
				// throws IllegalArgumentException partway through, leaving the target holding only
				// the entries converted so far.
				target.put(AuthenticationOption.PRE_SHARED_KEY, StorageConnector.readOptionAuthKey(source));
			} else if (StorageConnector.OPTION_IMPERSONALIZATION_USER_NAME.equals(option)) {
				target.put(AuthenticationOption.IMPERSONALIZATION_USER_NAME, StorageConnector.readOptionImpersonalizationUserName(source));
			} else if (StorageConnector.OPTION_USER_NAME.equals(option)) {
				target.put(AuthenticationOption.USER_NAME, StorageConnector.readOptionUserName(source));
			} else if (StorageConnector.OPTION_USER_PASSWORD.equals(option)) {
				target.put(AuthenticationOption.PASSWORD, StorageConnector.readOptionUserPassword(source));
			} else if (StorageConnector.OPTION_KERBEROS_KDC.equals(option)) {
				target.put(AuthenticationOption.KERBEROS_KDC, StorageConnector.readOptionKerberosKDC(source));
			} else if (StorageConnector.OPTION_KERBEROS_SPN.equals(option)) {
				target.put(AuthenticationOption.KERBEROS_SPN, StorageConnector.readOptionKerberosSPN(source));
			} else if (StorageConnector.OPTION_KERBEROS_REALM.equals(option)) {
				target.put(AuthenticationOption.KERBEROS_REALM, StorageConnector.readOptionKerberosRealm(source));
			} else if (StorageConnector.OPTION_KERBEROS_TICKET.equals(option)) {
				target.put(AuthenticationOption.KERBEROS_TICKET, StorageConnector.readOptionKerberosTicket(source));
			}
		}
	}
	
	////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////
	
	public void addObjectRef(Object obj) throws StorageConnectorException {
		synchronized (mObjectList) {
			// A weak reference keeps registration from holding the object alive. term closes the
			// object only if it is still reachable at that time.
			mObjectList.add(new WeakReference<Object>(obj));
		}
	}
	
	/**
	 * Returns content type resolver.
	 * 
	 * @return The IContentTypeResolver object.
	 */
	@NotNull
	public IContentTypeResolver getContentTypeResolver() {
		return mContentTypeResolver;
	}
	
	/**
	 * Returns custom content type resolver.
	 * 
	 * @return The IContentTypeResolver object.
	 */
	@Nullable
	public IContentTypeResolver getCustomContentTypeResolver() {
		return mContentTypeResolver.getCustomResolver();
	}
	
	/**
	 * Sets custom content resolver.
	 * 
	 * @param value The custom content type resolver.
	 */
	public void setCustomContentTypeResolver(@Nullable IContentTypeResolver value) {
		mContentTypeResolver.setCustomResolver(value);
	}
	
	/**
	 * Adds the specified handler to the logger's handlers.
	 * 
	 * @param handler The log handler.
	 */
	public void logAddHandler(@NotNull final Handler handler) {
		mLog.addHandler(handler);
	}
	
	/**
	 * Removes the specified handler from the logger's handlers.
	 * 
	 * @param handler The log handler.
	 */
	public void logRemoveHandler(@NotNull final Handler handler) {
		mLog.removeHandler(handler);
	}
	
	/**
	 * Returns true if internal logging enabled.
	 * @return true if internal logging enabled.
	 */
	public boolean logIsInternal() {
		return mLog.getInternalLogging();
	}
	
	/**
	 * Set internal logging.
	 * @param enabled True if internal logging shall be enabled.
	 * @throws IOException If unable to open logging file.
	 */
	public void logInternal(boolean enabled) throws IOException {
		mLog.setInternalLogging(enabled);
	}

	/**
	 * Returns the log level.
	 * @return The log level.
	 */
	@Nullable
	public Level logGetLevel() {
		return mLog.getLevel();
	}
	
	/**
	 * Sets a logger level.
	 * @param level The new value.
	 */
	public void logSetLevel(@Nullable Level level) {
		mLog.setLevel(level);
	}
	
	/**
	 * Returns the implementation version.
	 */
	public String getVersionInfo() {
		// This is null when the package manifest carries no implementation version or the lookup
		// failed in the constructor.
		return mVersion;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host) throws StorageConnectorException  {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage", host);
		try {
			// This check is made explicitly despite the annotation, so a null host fails with a
			// clear message. The finally block still logs exiting with a null result.
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			// 16807 is the port passed whenever the caller gives none. The profile and options
			// overloads below use the same value.
			result = openIMiSARCStorage(host, IAStorage.DEFAULT_PORT, null, null);
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param port The port number.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, int port) throws StorageConnectorException {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage",  new Object[]{host, Integer.toString(port)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			// Valid ports are 0 to 65535 inclusive, so 0 is accepted and 65536 or -1 is rejected.
			if (StorageConnector.MIN_PORT > port || StorageConnector.MAX_PORT < port) {
				throw new java.lang.IllegalArgumentException("port is outside the range of valid port values.");
			}
			result = openIMiSARCStorage(host, port, null, null);
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param profile The localization profile.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, String profile) throws StorageConnectorException {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage", new Object[]{host, profile});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			result = openIMiSARCStorage(host, IAStorage.DEFAULT_PORT, profile, null);
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param port The port number.
	 * @param profile The localization profile.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, int port, String profile) throws StorageConnectorException {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage", new Object[]{host, Integer.toString(port), profile});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			if (StorageConnector.MIN_PORT > port || StorageConnector.MAX_PORT < port) {
				throw new java.lang.IllegalArgumentException("port is outside the range of valid port values.");
			}
			result = openIMiSARCStorage(host, port, profile, null);
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param options Storage options.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, @Nullable @SuppressWarnings("rawtypes") Map options) throws StorageConnectorException {
		Storage result = null;
		// Options pass through optionsToString so that passwords, keys and tickets stay out of the
		// trace log.
		mLog.entering(getClass().getName(), "openIMiSARCStorage", new Object[]{host, optionsToString(options)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			result = openIMiSARCStorage(host, IAStorage.DEFAULT_PORT, null, options);
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param port The port number.
	 * @param options Storage options.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, int port, @Nullable @SuppressWarnings("rawtypes") Map options) throws StorageConnectorException {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage",  new Object[]{host, Integer.toString(port), optionsToString(options)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			if (StorageConnector.MIN_PORT > port || StorageConnector.MAX_PORT < port) {
				throw new java.lang.IllegalArgumentException("port is outside the range of valid port values.");
			}
			result = openIMiSARCStorage(host, port, null, options);
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param profile The localization profile.
	 * @param options Storage options.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, String profile, @Nullable @SuppressWarnings("rawtypes") Map options) throws StorageConnectorException {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage", new Object[]{host, profile, optionsToString(options)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			result = openIMiSARCStorage(host, IAStorage.DEFAULT_PORT, profile, options); 
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens IASorage.
	 * 
	 * @param host The host name or alias.
	 * @param port The port number.
	 * @param profile The localization profile.
	 * @param options Storage options.
	 * @return IAStorage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public Storage openIMiSARCStorage(@NotNull String host, int port, String profile, @Nullable @SuppressWarnings("rawtypes") Map options) throws StorageConnectorException {
		Storage result = null;
		mLog.entering(getClass().getName(), "openIMiSARCStorage",  new Object[]{host, Integer.toString(port), profile, optionsToString(options)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			if (StorageConnector.MIN_PORT > port || StorageConnector.MAX_PORT < port) {
				throw new java.lang.IllegalArgumentException("port is outside the range of valid port values.");
			}
			mLog.logEntry(Level.INFO, getClass().getName(), "openIMiSARCStorage", "INF_IASTORAGE_OPENBEGIN", new Object[]{host, Integer.toString(port), profile});
			// IAStorage is given the validated host and port together with the raw options, and
			// the option values are read from there.
			result = new IAStorage(host, port, profile, options);
			mLog.logEntry(Level.INFO, getClass().getName(), "openIMiSARCStorage", "INF_IASTORAGE_OPENEND", result.getStoreInfo());
		} catch (StorageConnectorException ex) {
			// Only StorageConnectorException is logged as SEVERE here. Runtime exceptions pass
			// through and are recorded only by the exiting trace with a null result.
			mLog.logError(Level.SEVERE, getClass().getName(), "openIMiSARCStorage", ex);
			throw ex;
		} finally {
			mLog.exiting(getClass().getName(), "openIMiSARCStorage", result);
		}
		return result;
	}
	
	/**
	 * Opens Storage.
	 * 
	 * @param rootDirectory The root directory.
	 * @return Storage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 * @throws UnknownHostException If the IP address of a host could not be determined.
	 * @throws IOException If an I/O operation has failed.
	 */
	@NotNull
	public Storage openFileSystemStorage(String rootDirectory) throws StorageConnectorException, UnknownHostException, IOException {
		mLog.entering(getClass().getName(), "openFileSystemStorage", rootDirectory);
		try {
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		} catch (StorageConnectorException ex) {
			mLog.logError(Level.SEVERE, getClass().getName(), "openFileSystemStorage", ex);
			throw ex;
		} finally {
			mLog.exiting(getClass().getName(), "openFileSystemStorage");
		}
	}
	
	/**
	 * Opens ContentManager storage.
	 * 
	 * @param name The ContentManager name.
	 * @param username The ContentManager user name.
	 * @param password The ContentManager user password.
	 * @return Storage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 * @throws UnknownHostException If the IP address of a host could not be determined.
	 * @throws IOException If an I/O operation has failed.
	 */
	@NotNull
	public Storage openContentManagerStorage(String name, String username, String password) throws StorageConnectorException, UnknownHostException, IOException {
		mLog.entering(getClass().getName(), "openContentManagerStorage", new Object[]{name, username});
		try {
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		} catch (StorageConnectorException ex) {
			mLog.logError(Level.SEVERE, getClass().getName(), "openContentManagerStorage", ex);
			throw ex;
		} finally {
			mLog.exiting(getClass().getName(), "openContentManagerStorage");
		}
	}
	
	/**
	 * Opens DocumentManager storage.
	 * 
	 * @return Storage object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 * @throws UnknownHostException If the IP address of a host could not be determined.
	 * @throws IOException If an I/O operation has failed.
	 */
	@NotNull
	public Storage openDocumentManagerStorage() throws StorageConnectorException, UnknownHostException, IOException {
		mLog.entering(getClass().getName(), "openDocumentManagerStorage");
		try {
			throw new StorageConnectorException("ERR_GLOB_UNSUPPORTED");
		} catch (StorageConnectorException ex) {
			mLog.logError(Level.SEVERE, getClass().getName(), "openDocumentManagerStorage", ex);
			throw ex;
		} finally {
			mLog.exiting(getClass().getName(), "openDocumentManagerStorage");
		}
	}
	
	/**
	 * Opens an archive under the specified location.
	 * 
	 * @param type The type of an archive to be open. 
	 * @param host The host name or alias of a computer that is running IMiS.NET Server.
	 * @param options Storage options.
	 * @return IArchive object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public IArchive openArchive(ArchiveType type, @NotNull String host, @Nullable @SuppressWarnings("rawtypes") Map options) throws StorageConnectorException {
		IArchive result = null;
		mLog.entering(getClass().getName(), "openArchive", new Object[]{type, host, optionsToString(options)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			// A null type makes the switch throw NullPointerException, and the catch below logs
			// and rethrows it. IMIS_ARCHIVE is the only type accepted.
			switch (type) {
			case IMIS_ARCHIVE:
				mLog.logEntry(Level.INFO, getClass().getName(), "openArchive", "INF_ARCHIVE_OPENBEGIN", host);
				result = new Archive(host, options);
				mLog.logEntry(Level.INFO, getClass().getName(), "openArchive", "INF_ARCHIVE_OPENEND", result);
				break;
			default:
				throw new java.lang.IllegalArgumentException("type is invalid archive type.");
			}
		} catch (RuntimeException ex) {
			// Runtime exceptions, including the argument checks above, are logged as SEVERE and
			// rethrown unchanged.
			mLog.logError(Level.SEVERE, getClass().getName(), "openArchive", ex);
			throw ex;
		} finally {
			mLog.exiting(getClass().getName(), "openArchive", result);
		}
		return result;
	}
	
	/**
	 * Opens an archive under the specified location.
	 * 
	 * @param type The type of an archive to be open. 
	 * @param host The host name or alias of a computer that is running IMiS.NET Server.
	 * @param port The port number.
	 * @param options Storage options.
	 * @return IArchive object.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 */
	@NotNull
	public IArchive openArchive(ArchiveType type, @NotNull String host, int port, @Nullable @SuppressWarnings("rawtypes") Map options) throws StorageConnectorException {
		IArchive result = null;
		mLog.entering(getClass().getName(), "openArchive", new Object[]{type, host, Integer.toString(port), optionsToString(options)});
		try {
			if (null == host) {
				throw new java.lang.NullPointerException("host is a null reference.");
			}
			if (StorageConnector.MIN_PORT > port || StorageConnector.MAX_PORT < port) {
				throw new java.lang.IllegalArgumentException("port is outside the range of valid port values.");
			}
			result = openArchive(type, (isIPv6(host) ? "[" + host + "]" : host) + ":" + Integer.toString(port), options);
		} finally {
			mLog.exiting(getClass().getName(), "openArchive", result);
		}
		return result;
	}
	
	/**
	 * Transfers objects within an archive.
	 * 
	 * @param archive The archive.
	 * @param sourceIdKind The source identifier kind.
	 * @param sourceIds The source paths or entity identifiers.
	 * @param targetIdKind The target identifier kind.
	 * @param targetId The target path or entity identifier.
	 * @param targetContentName The target content type name.
	 * @param descriptions The optional descriptions.
	 * @throws LoginException If a problem occurs with authentication.
	 * @throws StorageConnectorException If a problem occurs with storage.
	 * @throws IOException If an I/O operation has failed.
	 */
	public void objectTransfer(IArchive archive, EntityIdKind sourceIdKind, List<String> sourceIds, EntityIdKind targetIdKind, String targetId, String targetContentName, @Nullable List<String> descriptions) throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this, "objectTransfer", new Object[]{sourceIdKind, sourceIds, targetIdKind, targetId, targetContentName, descriptions});
		try {
			if (null == archive) {
				throw new java.lang.NullPointerException("archive is a null reference.");
			}
			if (archive instanceof Archive) {
				((Archive)archive).objectTransfer(sourceIdKind, sourceIds, targetIdKind, targetId, targetContentName, descriptions);
			}
		} catch (LoginException ex) {
			// Each checked type is logged and rethrown as its own type, so callers keep the exact
			// declared exceptions.
			mLog.error(this, "objectTransfer", ex);
			throw ex;
		} catch (StorageConnectorException ex) {
			mLog.error(this, "objectTransfer", ex);
			throw ex;
		} catch (IOException ex) {
			mLog.error(this, "objectTransfer", ex);
			throw ex;
		} catch (RuntimeException ex) {
			mLog.error(this, "objectTransfer", ex);
			throw ex;
		} finally {
			mLog.exiting(this, "objectTransfer");
		}
	}
	
}
