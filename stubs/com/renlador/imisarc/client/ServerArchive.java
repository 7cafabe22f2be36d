// Stand-in for the archive server behind the client library: the in-memory state of one archive of one host
// (directory, object store, audit trail; the entity tree lives in EntityStore). No network is used; the host
// string only names the archive. The initial state is read from ServerData.properties.
package com.renlador.imisarc.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class ServerArchive
{
	private static final Properties DATA = load();
	private static final Map<String, ServerArchive> ARCHIVES = new HashMap<>();
	private static final Map<String, Integer> EVENT_IDS = new LinkedHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	final String host;
	final int id;
	final EntityStore entities;
	private final Map<String, Account> mAccounts = new TreeMap<>();
	private final Map<String, StoredObject> mObjects = new HashMap<>();
	private final Map<String, String> mExternalIds = new HashMap<>();
	private final List<AuditRecord> mAudit = new ArrayList<>();

	private ServerArchive(String host, int id)
	{
		this.host = host;
		this.id = id;
		for (String key : DATA.stringPropertyNames())
		{
			String[] parts = key.split("\\.");
			if (3 == parts.length && ("user".equals(parts[0]) || "group".equals(parts[0])))
			{
				mAccounts.computeIfAbsent(parts[1], name -> new Account(name, "group".equals(parts[0])));
			}
		}
		entities = new EntityStore(this);
	}

	/**
	 * The archive with the given id (0: the one with the lowest id) on the given host, created on first use. The host
	 * is named with or without a port ("host" and "host:16807" are one server).
	 *
	 * @throws IAClientException when the data file describes no archive with that id
	 */
	static synchronized ServerArchive get(String host, int archiveId) throws IAClientException
	{
		if (0 == archiveId)
		{
			return get(host, ((TreeMap<Integer, ArchiveDescriptor>) archives()).firstKey());
		}
		if (null == DATA.getProperty("archive." + archiveId + ".name"))
		{
			throw new IAClientException("ERR_ARCHIVE_UNKNOWN", host, archiveId);
		}
		return ARCHIVES.computeIfAbsent(host.replaceFirst(":\\d+$", "") + "\n" + archiveId, key -> new ServerArchive(host, archiveId));
	}

	/** The parsed data file. */
	Properties data()
	{
		return DATA;
	}

	/** The archives the data file describes, by id. */
	static Map<Integer, ArchiveDescriptor> archives()
	{
		Map<Integer, ArchiveDescriptor> result = new TreeMap<>();
		for (String key : DATA.stringPropertyNames())
		{
			String[] parts = key.split("\\.");
			if (3 == parts.length && "archive".equals(parts[0]) && "name".equals(parts[2]))
			{
				int id = Integer.parseInt(parts[1]);
				result.put(id, new ArchiveDescriptor(id, DATA.getProperty(key), DATA.getProperty("archive." + id + ".description")));
			}
		}
		return result;
	}

	private static Properties load()
	{
		Properties result = new Properties();
		try (InputStream in = ServerArchive.class.getResourceAsStream("ServerData.properties"))
		{
			result.load(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return result;
	}

	// ---- directory ----

	/** A user or group of the directory. */
	final class Account
	{
		final String subject;
		final boolean group;
		String firstName;
		String lastName;
		String email;
		String description;
		String iconType;
		byte[] icon;
		String password;

		Account(String subject, boolean group)
		{
			String prefix = (group ? "group." : "user.") + subject + ".";
			this.subject = subject;
			this.group = group;
			firstName = DATA.getProperty(prefix + "firstName");
			lastName = DATA.getProperty(prefix + "lastName");
			email = DATA.getProperty(prefix + "email");
			description = DATA.getProperty(prefix + "description");
			password = DATA.getProperty(prefix + "password");
			String data = DATA.getProperty(prefix + "icon");
			if (null != data)
			{
				iconType = DATA.getProperty(prefix + "iconType", "image/png");
				icon = Base64.getDecoder().decode(data);
			}
		}

		long securityClass()
		{
			return Long.parseLong(DATA.getProperty((group ? "group." : "user.") + subject + ".securityClass", "0"));
		}

		boolean flag(String name, boolean defaultValue)
		{
			return Boolean.parseBoolean(DATA.getProperty((group ? "group." : "user.") + subject + "." + name, String.valueOf(defaultValue)));
		}

		DirectoryEntity toEntity()
		{
			return new DirectoryEntity(group ? DirectoryEntityType.GROUP : DirectoryEntityType.USER,
				subject, firstName, lastName, email, description, securityClass(),
				null == icon ? null : new Icon(iconType, icon), flag("enabled", true), flag("deleted", false));
		}
	}

	synchronized Account account(String subject)
	{
		return null == subject ? null : mAccounts.get(subject);
	}

	synchronized List<Account> accounts()
	{
		return new ArrayList<>(mAccounts.values());
	}

	/** true when the user exists, may log in and has this password. */
	synchronized boolean checkPassword(String user, String password)
	{
		Account account = account(user);
		return null != account && !account.group && account.flag("enabled", true) && !account.flag("deleted", false)
			&& null != account.password && account.password.equals(password);
	}

	synchronized void setPassword(String user, String password)
	{
		account(user).password = password;
	}

	/** Names of the groups the user is a member of. */
	synchronized Set<String> groupsOf(String user)
	{
		Set<String> result = new TreeSet<>();
		for (Account account : mAccounts.values())
		{
			if (account.group && members(account.subject).contains(user))
			{
				result.add(account.subject);
			}
		}
		return result;
	}

	/** Subjects of the members of a group (empty for an unknown group). */
	List<String> members(String group)
	{
		String members = DATA.getProperty("group." + group + ".members", "");
		return members.isEmpty() ? Collections.emptyList() : Arrays.asList(members.split("\\s*,\\s*"));
	}

	// ---- object store ----

	static final class StoredObject
	{
		String profile;
		String mime;
		byte[] data;

		StoredObject(String profile, String mime, byte[] data)
		{
			this.profile = profile;
			this.mime = mime;
			this.data = data;
		}
	}

	synchronized StoredObject object(String id) throws IAClientException
	{
		StoredObject result = null == id ? null : mObjects.get(id);
		if (null == result)
		{
			throw new IAClientException("ERR_OBJECT_NOT_FOUND", id);
		}
		return result;
	}

	synchronized void putObject(String id, StoredObject object)
	{
		mObjects.put(id, object);
	}

	synchronized void removeObject(String id) throws IAClientException
	{
		object(id);
		mObjects.remove(id);
		mExternalIds.values().removeIf(id::equals);
	}

	synchronized void setExternalId(String id, String externalId) throws IAClientException
	{
		object(id);
		mExternalIds.put(externalId, id);
	}

	synchronized String resolveExternalId(String externalId)
	{
		return mExternalIds.get(externalId);
	}

	/**
	 * A new random id.
	 *
	 * @param bytes    24 (ID192) or 32 (ID256)
	 * @param encoding "BASE16", "BASE64" or "BASE85"
	 */
	static String newId(int bytes, String encoding)
	{
		byte[] id = new byte[bytes];
		RANDOM.nextBytes(id);
		switch (encoding)
		{
			case "BASE64":
				return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
			case "BASE85":
				StringBuilder result = new StringBuilder();
				for (int i = 0; i < id.length; i += 4)
				{
					long value = ((id[i] & 0xffL) << 24) | ((id[i + 1] & 0xff) << 16) | ((id[i + 2] & 0xff) << 8) | (id[i + 3] & 0xff);
					char[] digits = new char[5];
					for (int d = 4; d >= 0; d--, value /= 85)
					{
						digits[d] = (char) ('!' + value % 85);
					}
					result.append(digits);
				}
				return result.toString();
			default:
				return HexFormat.of().withUpperCase().formatHex(id);
		}
	}

	// ---- audit trail ----

	/** One audited operation. */
	static final class AuditRecord
	{
		final Calendar time = Calendar.getInstance();
		final long sequence;
		long session;
		String user;
		String computer;
		String address;
		String event;
		int eventId;
		String objectId;
		String entityType;
		String message;
		List<String> arguments;

		AuditRecord(long sequence)
		{
			this.sequence = sequence;
		}
	}

	/** Id of an audit event name; names get ids in the order they are first recorded. */
	static int eventId(String event)
	{
		synchronized (EVENT_IDS)
		{
			return EVENT_IDS.computeIfAbsent(event, name -> EVENT_IDS.size() + 1);
		}
	}

	/** Records an operation of the session together with the audit message then staged on it. */
	void record(IASession session, String event, String objectId)
	{
		record(session, event, objectId, null);
	}

	/**
	 * Records an operation of the session together with the audit message then staged on it, and forgets that message.
	 *
	 * @param entityType type of the object ("CLASS", "FOLDER" or "DOCUMENT"; null when it is no entity)
	 */
	void record(IASession session, String event, String objectId, String entityType)
	{
		record(session, event, objectId, entityType, true);
	}

	/**
	 * Records a query of the session that only reads server or session information; the audit message staged for
	 * the session's next operation stays staged for it.
	 */
	void recordQuery(IASession session, String event, String objectId)
	{
		record(session, event, objectId, null, false);
	}

	private void record(IASession session, String event, String objectId, String entityType, boolean staged)
	{
		AuditRecord record;
		synchronized (this)
		{
			record = new AuditRecord(mAudit.size());
			mAudit.add(record);
		}
		record.session = session.serial();
		record.user = session.userName();
		record.computer = session.computerName();
		record.address = session.address();
		record.event = event;
		record.eventId = eventId(event);
		record.objectId = objectId;
		record.entityType = entityType;
		if (staged)
		{
			record.message = session.getAuditLog().getMessage();
			record.arguments = session.getAuditLog().getArguments();
			session.getAuditLog().clear();
		}
		else
		{
			record.arguments = new ArrayList<>();
		}
	}

	synchronized List<AuditRecord> auditRecords()
	{
		return new ArrayList<>(mAudit);
	}
}
