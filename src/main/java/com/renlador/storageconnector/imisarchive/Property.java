/*
 * Exposes one archive entity property for reading and editing, converting values between typed
 * objects, formatted strings, XML strings and the typed lists of the archive client's property
 * object. Until a setter or clear() calls edit(), the getters answer from the inherited snapshot;
 * edit() then fetches the live client property from the owner's current data, and later getters
 * and setters use it. Value reads and writes hold the base class's guard and first check that the
 * owner is not closed and, for writes, not read-only. Static maps translate SystemProperty
 * constants to and from sys:-prefixed names. The nested BinaryValue and StringMaxValue classes
 * wrap stream-based client values.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.PropertyReadOnlyKind;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IBinaryValue;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.entitymodel.IReadOnlyPropertyRights;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.PropertyType;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.Convert;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;
import com.renlador.util.XmlConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Every public method that reads mWritableData does so inside synchronized (super.getGuard()). The
 * private edit() takes no lock of its own, so it may only be called while that guard is held. The
 * lock also makes edit()'s one-time assignment visible to other threads, because the field is not
 * volatile. A new member that touches mWritableData should follow the same pattern.
 */
class Property extends ReadOnlyProperty implements IProperty {

    /**
     * Each attribute name below joins this prefix, an optional group prefix and a leaf, so
     * ATTRIBUTE_SYS_TITLE is "sys:Title" and ATTRIBUTE_SYS_MOVE_AGENT is "sys:move:Agent". Each is
     * a static final String built only from literals and other such constants, so each is a
     * compile-time constant and may appear in switch case labels. Changing this prefix changes
     * every name that the two maps below translate.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM = "sys:";
    /**
     * The Java name lacks the ATTRIBUTE_ prefix, but the value is built the same way, as
     * "sys:ClassificationCode". Both maps use it for SystemProperty.CLASSIFICATION_CODE.
     */
    static final String SYS_CLASSIFICATION_CODE = ATTRIBUTE_NAMESPACE_SYSTEM + "ClassificationCode";
    static final String SYS_CONTENT_DESCRIPTION = ATTRIBUTE_NAMESPACE_SYSTEM + "ContentDescription";
    static final String ATTRIBUTE_SYS_EXTERNALIDS = ATTRIBUTE_NAMESPACE_SYSTEM + "ExternalIds";
    static final String ATTRIBUTE_SYS_CREATED = ATTRIBUTE_NAMESPACE_SYSTEM + "Created";
    static final String ATTRIBUTE_SYS_MODIFIED = ATTRIBUTE_NAMESPACE_SYSTEM + "Modified";
    static final String ATTRIBUTE_SYS_ACCESSED = ATTRIBUTE_NAMESPACE_SYSTEM + "Accessed";
    static final String ATTRIBUTE_SYS_MODIFIED_BY = ATTRIBUTE_NAMESPACE_SYSTEM + "ModifiedBy";
    static final String ATTRIBUTE_SYS_TITLE = ATTRIBUTE_NAMESPACE_SYSTEM + "Title";
    static final String ATTRIBUTE_SYS_DESCRIPTION = ATTRIBUTE_NAMESPACE_SYSTEM + "Description";
    static final String ATTRIBUTE_SYS_CONTENT = ATTRIBUTE_NAMESPACE_SYSTEM + "Content";
    static final String ATTRIBUTE_SYS_KEYWORDS = ATTRIBUTE_NAMESPACE_SYSTEM + "Keywords";
    static final String ATTRIBUTE_SYS_STATUS = ATTRIBUTE_NAMESPACE_SYSTEM + "Status";
    static final String ATTRIBUTE_SYS_CREATOR = ATTRIBUTE_NAMESPACE_SYSTEM + "Creator";
    static final String ATTRIBUTE_SYS_OWNER = ATTRIBUTE_NAMESPACE_SYSTEM + "Owner";
    static final String ATTRIBUTE_SYS_SIGNIFICANCE = ATTRIBUTE_NAMESPACE_SYSTEM + "Significance";
    static final String ATTRIBUTE_SYS_OPENED = ATTRIBUTE_NAMESPACE_SYSTEM + "Opened";
    static final String ATTRIBUTE_SYS_CLOSED = ATTRIBUTE_NAMESPACE_SYSTEM + "Closed";
    static final String ATTRIBUTE_SYS_COMMITLOG = ATTRIBUTE_NAMESPACE_SYSTEM + "CommitLog";
    static final String ATTRIBUTE_SYS_SECURITYCLASS = ATTRIBUTE_NAMESPACE_SYSTEM + "SecurityClass";
    static final String ATTRIBUTE_SYS_REFERENCE = ATTRIBUTE_NAMESPACE_SYSTEM + "Reference";
    static final String ATTRIBUTE_SYS_CATEGORY = ATTRIBUTE_NAMESPACE_SYSTEM + "Category";

    /**
     * Names in this group nest a second prefix, so ATTRIBUTE_SYS_MOVE_DATETIME is
     * "sys:move:DateTime". The shared leaf "ClassificationCode" therefore yields distinct names
     * such as "sys:ClassificationCode", "sys:move:ClassificationCode" and
     * "sys:del:ClassificationCode", which keeps them apart as keys of the reverse TreeMap.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_MOVE = ATTRIBUTE_NAMESPACE_SYSTEM + "move:";
    static final String ATTRIBUTE_SYS_MOVE_REASON = ATTRIBUTE_NAMESPACE_SYSTEM_MOVE + "Reason";
    static final String ATTRIBUTE_SYS_MOVE_AGENT = ATTRIBUTE_NAMESPACE_SYSTEM_MOVE + "Agent";
    static final String ATTRIBUTE_SYS_MOVE_DATETIME = ATTRIBUTE_NAMESPACE_SYSTEM_MOVE + "DateTime";
    static final String ATTRIBUTE_SYS_MOVE_CLASSIFICATIONCODE = ATTRIBUTE_NAMESPACE_SYSTEM_MOVE + "ClassificationCode";

    /**
     * Deletion names follow the same nesting: ATTRIBUTE_SYS_DEL_REFERENCE is "sys:del:Reference",
     * separate from ATTRIBUTE_SYS_REFERENCE ("sys:Reference"). Both are mapped, to
     * DELETED_ENTITY_REFERENCE and to REFERENCE respectively.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_DELETE = ATTRIBUTE_NAMESPACE_SYSTEM + "del:";
    static final String ATTRIBUTE_SYS_DEL_REASON = ATTRIBUTE_NAMESPACE_SYSTEM_DELETE + "Reason";
    static final String ATTRIBUTE_SYS_DEL_AGENT = ATTRIBUTE_NAMESPACE_SYSTEM_DELETE + "Agent";
    static final String ATTRIBUTE_SYS_DEL_DATETIME = ATTRIBUTE_NAMESPACE_SYSTEM_DELETE + "DateTime";
    static final String ATTRIBUTE_SYS_DEL_CLASSIFICATIONCODE = ATTRIBUTE_NAMESPACE_SYSTEM_DELETE + "ClassificationCode";
    static final String ATTRIBUTE_SYS_DEL_REFERENCE = ATTRIBUTE_NAMESPACE_SYSTEM_DELETE + "Reference";

    /**
     * Security-class change names share the "sys:scc:" prefix. ATTRIBUTE_SYS_SCC_FROM and
     * ATTRIBUTE_SYS_SCC_TO become "sys:scc:From" and "sys:scc:To", and map to
     * SECURITY_CLASS_CHANGE_FROM and SECURITY_CLASS_CHANGE_TO.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_SECURITYCLASSCHANGE = ATTRIBUTE_NAMESPACE_SYSTEM + "scc:";
    static final String ATTRIBUTE_SYS_SCC_REASON = ATTRIBUTE_NAMESPACE_SYSTEM_SECURITYCLASSCHANGE + "Reason";
    static final String ATTRIBUTE_SYS_SCC_AGENT = ATTRIBUTE_NAMESPACE_SYSTEM_SECURITYCLASSCHANGE + "Agent";
    static final String ATTRIBUTE_SYS_SCC_DATETIME = ATTRIBUTE_NAMESPACE_SYSTEM_SECURITYCLASSCHANGE + "DateTime";
    static final String ATTRIBUTE_SYS_SCC_FROM = ATTRIBUTE_NAMESPACE_SYSTEM_SECURITYCLASSCHANGE + "From";
    static final String ATTRIBUTE_SYS_SCC_TO = ATTRIBUTE_NAMESPACE_SYSTEM_SECURITYCLASSCHANGE + "To";

    /**
     * Import names use "sys:imp:" and fold move details into the leaf instead of nesting them. For
     * example, ATTRIBUTE_SYS_IMP_MOVEREASON is "sys:imp:MoveReason", not "sys:imp:move:Reason", so
     * string lookups must use the joined leaf.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT = ATTRIBUTE_NAMESPACE_SYSTEM + "imp:";
    static final String ATTRIBUTE_SYS_IMP_CLASSIFICATIONCODE = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "ClassificationCode";
    static final String ATTRIBUTE_SYS_IMP_AUDITLOG = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "AuditLog";
    static final String ATTRIBUTE_SYS_IMP_SYSTEMID = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "SystemId";
    static final String ATTRIBUTE_SYS_IMP_IMPORTED = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "Imported";
    static final String ATTRIBUTE_SYS_IMP_CREATED = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "Created";
    static final String ATTRIBUTE_SYS_IMP_OPENED = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "Opened";
    static final String ATTRIBUTE_SYS_IMP_CLOSED = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "Closed";
    static final String ATTRIBUTE_SYS_IMP_PHYSICALSTATUSCHANGE = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "PhysicalStatusChange";
    static final String ATTRIBUTE_SYS_IMP_EVIDENCE = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "Evidence";
    static final String ATTRIBUTE_SYS_IMP_MOVEREASON = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "MoveReason";
    static final String ATTRIBUTE_SYS_IMP_MOVEAGENT = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "MoveAgent";
    static final String ATTRIBUTE_SYS_IMP_MOVEDATETIME = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "MoveDateTime";
    static final String ATTRIBUTE_SYS_IMP_MOVECLASSIFICATIONCODE = ATTRIBUTE_NAMESPACE_SYSTEM_IMPORT + "MoveClassificationCode";

    /**
     * Transfer names mirror the import leaves under "sys:trf:", for example
     * "sys:trf:MoveDateTime". Every constant in this group is mapped, including
     * ATTRIBUTE_SYS_TRF_IMPORTED to TRANSFERRED_ENTITY_IMPORT_DATETIME, whose enum name differs
     * from the leaf.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER = ATTRIBUTE_NAMESPACE_SYSTEM + "trf:";
    static final String ATTRIBUTE_SYS_TRF_AUDITLOG = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "AuditLog";
    static final String ATTRIBUTE_SYS_TRF_SYSTEMID = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "SystemId";
    static final String ATTRIBUTE_SYS_TRF_CLASSIFICATIONCODE = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "ClassificationCode";
    static final String ATTRIBUTE_SYS_TRF_IMPORTED = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "Imported";
    static final String ATTRIBUTE_SYS_TRF_EVIDENCE = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "Evidence";
    static final String ATTRIBUTE_SYS_TRF_MOVEREASON = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "MoveReason";
    static final String ATTRIBUTE_SYS_TRF_MOVEAGENT = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "MoveAgent";
    static final String ATTRIBUTE_SYS_TRF_MOVEDATETIME = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "MoveDateTime";
    static final String ATTRIBUTE_SYS_TRF_MOVECLASSIFICATIONCODE = ATTRIBUTE_NAMESPACE_SYSTEM_TRANSFER + "MoveClassificationCode";

    /**
     * ATTRIBUTE_SYS_PRM_ID ends in "Identifier", so its value is "sys:prm:Identifier", not
     * "sys:prm:Id". Code that builds or compares names as strings must use the full leaf, or
     * getSystemProperty returns null.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL = ATTRIBUTE_NAMESPACE_SYSTEM + "prm:";
    static final String ATTRIBUTE_SYS_PRM_ID = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "Identifier";
    static final String ATTRIBUTE_SYS_PRM_DESCRIPTION = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "Description";
    static final String ATTRIBUTE_SYS_PRM_STATUS = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "Status";
    static final String ATTRIBUTE_SYS_PRM_STATUSCHANGE = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "StatusChange";
    static final String ATTRIBUTE_SYS_PRM_HOMELOCATION = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "HomeLocation";
    static final String ATTRIBUTE_SYS_PRM_CURRENTLOCATION = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "CurrentLocation";
    static final String ATTRIBUTE_SYS_PRM_CUSTODIAN = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "Custodian";
    static final String ATTRIBUTE_SYS_PRM_RETURNDUE = ATTRIBUTE_NAMESPACE_SYSTEM_PHYSICAL + "ReturnDue";

    /**
     * Email leaves and enum names differ: ATTRIBUTE_SYS_EML_DATE ("sys:eml:Date") maps to
     * EMAIL_ENTITY_DATETIME, and ATTRIBUTE_SYS_EML_SIGNED ("sys:eml:Signed") maps to
     * EMAIL_ENTITY_IS_SIGNED. The maps are the only translation between the two spellings.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL = ATTRIBUTE_NAMESPACE_SYSTEM + "eml:";
    static final String ATTRIBUTE_SYS_EML_MESSAGEID = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "MessageId";
    static final String ATTRIBUTE_SYS_EML_DATE = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "Date";
    static final String ATTRIBUTE_SYS_EML_FROM = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "From";
    static final String ATTRIBUTE_SYS_EML_TO = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "To";
    static final String ATTRIBUTE_SYS_EML_TOCC = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "ToCC";
    static final String ATTRIBUTE_SYS_EML_TOBCC = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "ToBCC";
    static final String ATTRIBUTE_SYS_EML_SUBJECT = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "Subject";
    static final String ATTRIBUTE_SYS_EML_PRIORITY = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "Priority";
    static final String ATTRIBUTE_SYS_EML_SIGNED = ATTRIBUTE_NAMESPACE_SYSTEM_EMAIL + "Signed";

    /**
     * Retention names nest up to three levels: "sys:ret:" is extended by "pol:", "hold:" or
     * "rev:". So ATTRIBUTE_SYS_RET_POL_TRIGGER is "sys:ret:pol:Trigger" and
     * ATTRIBUTE_SYS_RET_HOLD_REASON is "sys:ret:hold:Reason", which maps to
     * DISPOSITION_HOLD_REASON.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION = ATTRIBUTE_NAMESPACE_SYSTEM + "ret:";
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_POLICY = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION + "pol:";
    static final String ATTRIBUTE_SYS_RET_POL_TRIGGER = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_POLICY + "Trigger";
    static final String ATTRIBUTE_SYS_RET_POL_ACTION = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_POLICY + "Action";
    static final String ATTRIBUTE_SYS_RET_POL_REASON = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_POLICY + "Reason";
    static final String ATTRIBUTE_SYS_RET_POL_DETAILEDDESCRIPTION = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_POLICY + "DetailedDescription";
    static final String ATTRIBUTE_SYS_RET_POL_REFERENCE = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_POLICY + "Reference";

    static final String ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_HOLD = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION + "hold:";
    static final String ATTRIBUTE_SYS_RET_HOLD_REASON = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_HOLD + "Reason";

    /**
     * Review leaves and enum names also diverge: "sys:ret:rev:Query" maps to
     * REVIEW_QUERY_EXPRESSION and "sys:ret:rev:Lists" maps to REVIEW_SCHEDULED_ITEMS.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION + "rev:";
    static final String ATTRIBUTE_SYS_RET_REV_MEMBERS = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Members";
    static final String ATTRIBUTE_SYS_RET_REV_SCOPE = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Scope";
    static final String ATTRIBUTE_SYS_RET_REV_COMMENTS = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Comments";
    static final String ATTRIBUTE_SYS_RET_REV_SCHEDULES = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Schedules";
    static final String ATTRIBUTE_SYS_RET_REV_QUERY = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Query";
    static final String ATTRIBUTE_SYS_RET_REV_ACTION = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Action";
    static final String ATTRIBUTE_SYS_RET_REV_STATE = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "State";
    static final String ATTRIBUTE_SYS_RET_REV_MESSAGE = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Message";
    static final String ATTRIBUTE_SYS_RET_REV_LISTS = ATTRIBUTE_NAMESPACE_SYSTEM_RETENTION_REVIEW + "Lists";

    /**
     * Versioning names use "sys:ver:", so ATTRIBUTE_SYS_VER_SERIES_ID is "sys:ver:SeriesId",
     * mapped to VERSION_SERIES_ID.
     */
    static final String ATTRIBUTE_NAMESPACE_SYSTEM_VERSIONING = ATTRIBUTE_NAMESPACE_SYSTEM + "ver:";
    static final String ATTRIBUTE_SYS_VER_LABEL = ATTRIBUTE_NAMESPACE_SYSTEM_VERSIONING + "Label";
    static final String ATTRIBUTE_SYS_VER_COMMENT = ATTRIBUTE_NAMESPACE_SYSTEM_VERSIONING + "Comment";
    static final String ATTRIBUTE_SYS_VER_SERIES_ID = ATTRIBUTE_NAMESPACE_SYSTEM_VERSIONING + "SeriesId";

    /**
     * Forward lookup from a SystemProperty constant to its attribute name, filled once by the
     * static block that follows. An EnumMap indexes by enum ordinal, so a lookup is constant-time.
     * A constant that has no put here makes getSystemPropertyName throw instead of returning null.
     */
    static EnumMap<SystemProperty, String> mSystemPropertyNames = new EnumMap<SystemProperty, String>(SystemProperty.class);
    static {
        mSystemPropertyNames.put(SystemProperty.CLASSIFICATION_CODE, SYS_CLASSIFICATION_CODE);
        mSystemPropertyNames.put(SystemProperty.TITLE, ATTRIBUTE_SYS_TITLE);
        mSystemPropertyNames.put(SystemProperty.DESCRIPTION, ATTRIBUTE_SYS_DESCRIPTION);
        mSystemPropertyNames.put(SystemProperty.STATUS, ATTRIBUTE_SYS_STATUS);
        mSystemPropertyNames.put(SystemProperty.OPENED, ATTRIBUTE_SYS_OPENED);
        mSystemPropertyNames.put(SystemProperty.CLOSED, ATTRIBUTE_SYS_CLOSED);
        mSystemPropertyNames.put(SystemProperty.SIGNIFICANCE, ATTRIBUTE_SYS_SIGNIFICANCE);
        mSystemPropertyNames.put(SystemProperty.CREATOR, ATTRIBUTE_SYS_CREATOR);
        mSystemPropertyNames.put(SystemProperty.OWNER, ATTRIBUTE_SYS_OWNER);
        mSystemPropertyNames.put(SystemProperty.MODIFIED_BY, ATTRIBUTE_SYS_MODIFIED_BY);
        mSystemPropertyNames.put(SystemProperty.KEYWORDS, ATTRIBUTE_SYS_KEYWORDS);
        mSystemPropertyNames.put(SystemProperty.EXTERNAL_IDS, ATTRIBUTE_SYS_EXTERNALIDS);
        mSystemPropertyNames.put(SystemProperty.CONTENT, ATTRIBUTE_SYS_CONTENT);
        mSystemPropertyNames.put(SystemProperty.SAVE_LOG, ATTRIBUTE_SYS_COMMITLOG);
        mSystemPropertyNames.put(SystemProperty.SECURITY_CLASS, ATTRIBUTE_SYS_SECURITYCLASS);
        mSystemPropertyNames.put(SystemProperty.REFERENCE, ATTRIBUTE_SYS_REFERENCE);
        mSystemPropertyNames.put(SystemProperty.CATEGORY, ATTRIBUTE_SYS_CATEGORY);

        mSystemPropertyNames.put(SystemProperty.SECURITY_CLASS_CHANGE_AGENT, ATTRIBUTE_SYS_SCC_AGENT);
        mSystemPropertyNames.put(SystemProperty.SECURITY_CLASS_CHANGE_REASON, ATTRIBUTE_SYS_SCC_REASON);
        mSystemPropertyNames.put(SystemProperty.SECURITY_CLASS_CHANGE_MODIFIED_DATETIME, ATTRIBUTE_SYS_SCC_DATETIME);
        mSystemPropertyNames.put(SystemProperty.SECURITY_CLASS_CHANGE_FROM, ATTRIBUTE_SYS_SCC_FROM);
        mSystemPropertyNames.put(SystemProperty.SECURITY_CLASS_CHANGE_TO, ATTRIBUTE_SYS_SCC_TO);

        mSystemPropertyNames.put(SystemProperty.MOVED_ENTITY_AGENT, ATTRIBUTE_SYS_MOVE_AGENT);
        mSystemPropertyNames.put(SystemProperty.MOVED_ENTITY_REASON, ATTRIBUTE_SYS_MOVE_REASON);
        mSystemPropertyNames.put(SystemProperty.MOVED_ENTITY_MOVE_DATETIME, ATTRIBUTE_SYS_MOVE_DATETIME);
        mSystemPropertyNames.put(SystemProperty.MOVED_ENTITY_CLASSIFICATION_CODE, ATTRIBUTE_SYS_MOVE_CLASSIFICATIONCODE);

        mSystemPropertyNames.put(SystemProperty.DELETED_ENTITY_AGENT, ATTRIBUTE_SYS_DEL_AGENT);
        mSystemPropertyNames.put(SystemProperty.DELETED_ENTITY_REASON, ATTRIBUTE_SYS_DEL_REASON);
        mSystemPropertyNames.put(SystemProperty.DELETED_ENTITY_DELETE_DATETIME, ATTRIBUTE_SYS_DEL_DATETIME);
        mSystemPropertyNames.put(SystemProperty.DELETED_ENTITY_CLASSIFICATION_CODE, ATTRIBUTE_SYS_DEL_CLASSIFICATIONCODE);
        mSystemPropertyNames.put(SystemProperty.DELETED_ENTITY_REFERENCE, ATTRIBUTE_SYS_DEL_REFERENCE);

        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_SYSTEM_ID, ATTRIBUTE_SYS_TRF_SYSTEMID);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_CLASSIFICATION_CODE, ATTRIBUTE_SYS_TRF_CLASSIFICATIONCODE);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_AUDIT_LOG, ATTRIBUTE_SYS_TRF_AUDITLOG);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_IMPORT_DATETIME, ATTRIBUTE_SYS_TRF_IMPORTED);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_EVIDENCE, ATTRIBUTE_SYS_TRF_EVIDENCE);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_MOVE_REASON, ATTRIBUTE_SYS_TRF_MOVEREASON);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_MOVE_AGENT, ATTRIBUTE_SYS_TRF_MOVEAGENT);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_MOVE_DATETIME, ATTRIBUTE_SYS_TRF_MOVEDATETIME);
        mSystemPropertyNames.put(SystemProperty.TRANSFERRED_ENTITY_MOVE_CLASSIFICATION_CODE, ATTRIBUTE_SYS_TRF_MOVECLASSIFICATIONCODE);

        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_IDENTIFIER, ATTRIBUTE_SYS_PRM_ID);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_DESCRIPTION, ATTRIBUTE_SYS_PRM_DESCRIPTION);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_STATUS, ATTRIBUTE_SYS_PRM_STATUS);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_STATUS_CHANGE_DATETIME, ATTRIBUTE_SYS_PRM_STATUSCHANGE);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_HOME_LOCATION, ATTRIBUTE_SYS_PRM_HOMELOCATION);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_CURRENT_LOCATION, ATTRIBUTE_SYS_PRM_CURRENTLOCATION);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_CUSTODIAN, ATTRIBUTE_SYS_PRM_CUSTODIAN);
        mSystemPropertyNames.put(SystemProperty.PHYSICAL_ENTITY_RETURN_DUE_DATETIME, ATTRIBUTE_SYS_PRM_RETURNDUE);

        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_MESSAGE_ID, ATTRIBUTE_SYS_EML_MESSAGEID);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_DATETIME, ATTRIBUTE_SYS_EML_DATE);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_FROM, ATTRIBUTE_SYS_EML_FROM);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_TO, ATTRIBUTE_SYS_EML_TO);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_TOCC, ATTRIBUTE_SYS_EML_TOCC);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_TOBCC, ATTRIBUTE_SYS_EML_TOBCC);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_SUBJECT, ATTRIBUTE_SYS_EML_SUBJECT);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_PRIORITY, ATTRIBUTE_SYS_EML_PRIORITY);
        mSystemPropertyNames.put(SystemProperty.EMAIL_ENTITY_IS_SIGNED, ATTRIBUTE_SYS_EML_SIGNED);

        mSystemPropertyNames.put(SystemProperty.RETENTION_POLICY_TRIGGER, ATTRIBUTE_SYS_RET_POL_TRIGGER);
        mSystemPropertyNames.put(SystemProperty.RETENTION_POLICY_ACTION, ATTRIBUTE_SYS_RET_POL_ACTION);
        mSystemPropertyNames.put(SystemProperty.RETENTION_POLICY_REASON, ATTRIBUTE_SYS_RET_POL_REASON);
        mSystemPropertyNames.put(SystemProperty.RETENTION_POLICY_DETAILED_DESCRIPTION, ATTRIBUTE_SYS_RET_POL_DETAILEDDESCRIPTION);
        mSystemPropertyNames.put(SystemProperty.RETENTION_POLICY_REFERENCE, ATTRIBUTE_SYS_RET_POL_REFERENCE);
        mSystemPropertyNames.put(SystemProperty.DISPOSITION_HOLD_REASON, ATTRIBUTE_SYS_RET_HOLD_REASON);

        mSystemPropertyNames.put(SystemProperty.REVIEW_MEMBERS, ATTRIBUTE_SYS_RET_REV_MEMBERS);
        mSystemPropertyNames.put(SystemProperty.REVIEW_SCOPE, ATTRIBUTE_SYS_RET_REV_SCOPE);
        mSystemPropertyNames.put(SystemProperty.REVIEW_COMMENTS, ATTRIBUTE_SYS_RET_REV_COMMENTS);
        mSystemPropertyNames.put(SystemProperty.REVIEW_SCHEDULES, ATTRIBUTE_SYS_RET_REV_SCHEDULES);
        mSystemPropertyNames.put(SystemProperty.REVIEW_QUERY_EXPRESSION, ATTRIBUTE_SYS_RET_REV_QUERY);
        mSystemPropertyNames.put(SystemProperty.REVIEW_ACTION, ATTRIBUTE_SYS_RET_REV_ACTION);
        mSystemPropertyNames.put(SystemProperty.REVIEW_STATE, ATTRIBUTE_SYS_RET_REV_STATE);
        mSystemPropertyNames.put(SystemProperty.REVIEW_MESSAGE, ATTRIBUTE_SYS_RET_REV_MESSAGE);
        mSystemPropertyNames.put(SystemProperty.REVIEW_SCHEDULED_ITEMS, ATTRIBUTE_SYS_RET_REV_LISTS);

        mSystemPropertyNames.put(SystemProperty.VERSION_SERIES_ID, ATTRIBUTE_SYS_VER_SERIES_ID);
        mSystemPropertyNames.put(SystemProperty.VERSIONING_LABEL, ATTRIBUTE_SYS_VER_LABEL);
        mSystemPropertyNames.put(SystemProperty.VERSIONING_COMMENT, ATTRIBUTE_SYS_VER_COMMENT);
    }

    /**
     * Translates a SystemProperty through mSystemPropertyNames; for MOVED_ENTITY_REASON it returns
     * "sys:move:Reason". For a constant without an entry, or for null (EnumMap.get returns null
     * for a null key), it throws IllegalArgumentException, so callers never receive a null name
     * from this method.
     */
    static String getSystemPropertyName(SystemProperty systemProperty) {
        String propertyName = mSystemPropertyNames.get(systemProperty);
        if (null == propertyName) {
            // MessageFormat treats a single quote as an escape, so each doubled quote prints as
            // one. An unmapped constant X therefore yields the message: Invalid system property
            // 'X'.
            throw new IllegalArgumentException(MessageFormat.format("Invalid system property ''{0}''.", systemProperty));
        }
        return propertyName;
    }

    /**
     * Reverse map from attribute name to SystemProperty. Names such as sys:Created, sys:Modified,
     * sys:Accessed, sys:ContentDescription and the sys:imp: names have no
     * entry, so lookups for them return null.
     */
    static TreeMap<String, SystemProperty> mSystemProperties = new TreeMap<String, SystemProperty>();
    static {
        // The pairs listed here mirror those in the forward EnumMap, so
        // getSystemProperty(getSystemPropertyName(p)) returns p for each mapped p. Adding a
        // constant to one static block but not the other breaks that round trip.
        mSystemProperties.put(SYS_CLASSIFICATION_CODE, SystemProperty.CLASSIFICATION_CODE);
        mSystemProperties.put(ATTRIBUTE_SYS_TITLE, SystemProperty.TITLE);
        mSystemProperties.put(ATTRIBUTE_SYS_DESCRIPTION, SystemProperty.DESCRIPTION);
        mSystemProperties.put(ATTRIBUTE_SYS_STATUS, SystemProperty.STATUS);
        mSystemProperties.put(ATTRIBUTE_SYS_OPENED, SystemProperty.OPENED);
        mSystemProperties.put(ATTRIBUTE_SYS_CLOSED, SystemProperty.CLOSED);
        mSystemProperties.put(ATTRIBUTE_SYS_SIGNIFICANCE, SystemProperty.SIGNIFICANCE);
        mSystemProperties.put(ATTRIBUTE_SYS_CREATOR, SystemProperty.CREATOR);
        mSystemProperties.put(ATTRIBUTE_SYS_OWNER, SystemProperty.OWNER);
        mSystemProperties.put(ATTRIBUTE_SYS_MODIFIED_BY, SystemProperty.MODIFIED_BY);
        mSystemProperties.put(ATTRIBUTE_SYS_KEYWORDS, SystemProperty.KEYWORDS);
        mSystemProperties.put(ATTRIBUTE_SYS_EXTERNALIDS, SystemProperty.EXTERNAL_IDS);
        mSystemProperties.put(ATTRIBUTE_SYS_CONTENT, SystemProperty.CONTENT);
        mSystemProperties.put(ATTRIBUTE_SYS_COMMITLOG, SystemProperty.SAVE_LOG);
        mSystemProperties.put(ATTRIBUTE_SYS_SECURITYCLASS, SystemProperty.SECURITY_CLASS);
        mSystemProperties.put(ATTRIBUTE_SYS_REFERENCE, SystemProperty.REFERENCE);
        mSystemProperties.put(ATTRIBUTE_SYS_CATEGORY, SystemProperty.CATEGORY);

        mSystemProperties.put(ATTRIBUTE_SYS_SCC_AGENT, SystemProperty.SECURITY_CLASS_CHANGE_AGENT);
        mSystemProperties.put(ATTRIBUTE_SYS_SCC_REASON, SystemProperty.SECURITY_CLASS_CHANGE_REASON);
        mSystemProperties.put(ATTRIBUTE_SYS_SCC_DATETIME, SystemProperty.SECURITY_CLASS_CHANGE_MODIFIED_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_SCC_FROM, SystemProperty.SECURITY_CLASS_CHANGE_FROM);
        mSystemProperties.put(ATTRIBUTE_SYS_SCC_TO, SystemProperty.SECURITY_CLASS_CHANGE_TO);

        mSystemProperties.put(ATTRIBUTE_SYS_MOVE_AGENT, SystemProperty.MOVED_ENTITY_AGENT);
        mSystemProperties.put(ATTRIBUTE_SYS_MOVE_REASON, SystemProperty.MOVED_ENTITY_REASON);
        mSystemProperties.put(ATTRIBUTE_SYS_MOVE_DATETIME, SystemProperty.MOVED_ENTITY_MOVE_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_MOVE_CLASSIFICATIONCODE, SystemProperty.MOVED_ENTITY_CLASSIFICATION_CODE);

        mSystemProperties.put(ATTRIBUTE_SYS_DEL_AGENT, SystemProperty.DELETED_ENTITY_AGENT);
        mSystemProperties.put(ATTRIBUTE_SYS_DEL_REASON, SystemProperty.DELETED_ENTITY_REASON);
        mSystemProperties.put(ATTRIBUTE_SYS_DEL_DATETIME, SystemProperty.DELETED_ENTITY_DELETE_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_DEL_CLASSIFICATIONCODE, SystemProperty.DELETED_ENTITY_CLASSIFICATION_CODE);
        mSystemProperties.put(ATTRIBUTE_SYS_DEL_REFERENCE, SystemProperty.DELETED_ENTITY_REFERENCE);

        mSystemProperties.put(ATTRIBUTE_SYS_TRF_SYSTEMID, SystemProperty.TRANSFERRED_ENTITY_SYSTEM_ID);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_CLASSIFICATIONCODE, SystemProperty.TRANSFERRED_ENTITY_CLASSIFICATION_CODE);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_AUDITLOG, SystemProperty.TRANSFERRED_ENTITY_AUDIT_LOG);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_IMPORTED, SystemProperty.TRANSFERRED_ENTITY_IMPORT_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_EVIDENCE, SystemProperty.TRANSFERRED_ENTITY_EVIDENCE);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_MOVEREASON, SystemProperty.TRANSFERRED_ENTITY_MOVE_REASON);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_MOVEAGENT, SystemProperty.TRANSFERRED_ENTITY_MOVE_AGENT);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_MOVEDATETIME, SystemProperty.TRANSFERRED_ENTITY_MOVE_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_TRF_MOVECLASSIFICATIONCODE, SystemProperty.TRANSFERRED_ENTITY_MOVE_CLASSIFICATION_CODE);

        mSystemProperties.put(ATTRIBUTE_SYS_PRM_ID, SystemProperty.PHYSICAL_ENTITY_IDENTIFIER);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_DESCRIPTION, SystemProperty.PHYSICAL_ENTITY_DESCRIPTION);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_STATUS, SystemProperty.PHYSICAL_ENTITY_STATUS);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_STATUSCHANGE, SystemProperty.PHYSICAL_ENTITY_STATUS_CHANGE_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_HOMELOCATION, SystemProperty.PHYSICAL_ENTITY_HOME_LOCATION);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_CURRENTLOCATION, SystemProperty.PHYSICAL_ENTITY_CURRENT_LOCATION);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_CUSTODIAN, SystemProperty.PHYSICAL_ENTITY_CUSTODIAN);
        mSystemProperties.put(ATTRIBUTE_SYS_PRM_RETURNDUE, SystemProperty.PHYSICAL_ENTITY_RETURN_DUE_DATETIME);

        mSystemProperties.put(ATTRIBUTE_SYS_EML_MESSAGEID, SystemProperty.EMAIL_ENTITY_MESSAGE_ID);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_DATE, SystemProperty.EMAIL_ENTITY_DATETIME);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_FROM, SystemProperty.EMAIL_ENTITY_FROM);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_TO, SystemProperty.EMAIL_ENTITY_TO);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_TOCC, SystemProperty.EMAIL_ENTITY_TOCC);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_TOBCC, SystemProperty.EMAIL_ENTITY_TOBCC);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_SUBJECT, SystemProperty.EMAIL_ENTITY_SUBJECT);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_PRIORITY, SystemProperty.EMAIL_ENTITY_PRIORITY);
        mSystemProperties.put(ATTRIBUTE_SYS_EML_SIGNED, SystemProperty.EMAIL_ENTITY_IS_SIGNED);

        mSystemProperties.put(ATTRIBUTE_SYS_RET_POL_TRIGGER, SystemProperty.RETENTION_POLICY_TRIGGER);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_POL_ACTION, SystemProperty.RETENTION_POLICY_ACTION);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_POL_REASON, SystemProperty.RETENTION_POLICY_REASON);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_POL_DETAILEDDESCRIPTION, SystemProperty.RETENTION_POLICY_DETAILED_DESCRIPTION);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_POL_REFERENCE, SystemProperty.RETENTION_POLICY_REFERENCE);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_HOLD_REASON, SystemProperty.DISPOSITION_HOLD_REASON);

        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_MEMBERS, SystemProperty.REVIEW_MEMBERS);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_SCOPE, SystemProperty.REVIEW_SCOPE);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_COMMENTS, SystemProperty.REVIEW_COMMENTS);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_SCHEDULES, SystemProperty.REVIEW_SCHEDULES);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_QUERY, SystemProperty.REVIEW_QUERY_EXPRESSION);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_ACTION, SystemProperty.REVIEW_ACTION);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_STATE, SystemProperty.REVIEW_STATE);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_MESSAGE, SystemProperty.REVIEW_MESSAGE);
        mSystemProperties.put(ATTRIBUTE_SYS_RET_REV_LISTS, SystemProperty.REVIEW_SCHEDULED_ITEMS);

        mSystemProperties.put(ATTRIBUTE_SYS_VER_SERIES_ID, SystemProperty.VERSION_SERIES_ID);
        mSystemProperties.put(ATTRIBUTE_SYS_VER_LABEL, SystemProperty.VERSIONING_LABEL);
        mSystemProperties.put(ATTRIBUTE_SYS_VER_COMMENT, SystemProperty.VERSIONING_COMMENT);
    }

    /**
     * Reverse lookup from an attribute name to its SystemProperty. TreeMap compares String keys
     * with compareTo, so the match is exact and case-sensitive: "sys:Title" returns TITLE, while
     * "sys:title" or "sys:Title " returns null. A null name throws NullPointerException, because a
     * naturally ordered TreeMap cannot compare null.
     */
    static SystemProperty getSystemProperty(String propertyName) {
        return mSystemProperties.get(propertyName);
    }

    /**
     * The entity this property belongs to, set once in the constructor. It supplies the closed and
     * read-only checks, the live client data that edit() fetches, the stub template used for pick
     * lists, the session that creates new StringMaxValue objects, and the archive directory that
     * verifies user references.
     */
    private AbstractEntity mOwner = null;

    /**
     * The owner's stub template and this client property become the inherited read-only snapshot.
     * No writable copy is fetched until edit() runs, so creating a Property makes no call for the
     * owner's current data.
     */
    Property(@NotNull AbstractEntity owner, @NotNull com.renlador.imisarc.client.Property data) {
        super(owner, owner.getStubTemplate(), data);
        mOwner = owner;
    }

    /**
     * Gets the entity that owns the property.
     * @return The property owner.
     */
    @NotNull
    public Entity getOwner() {
        // An owner that is itself an Entity is returned directly. Any other AbstractEntity is
        // asked for its Entity through getEntity(), so the result type is Entity even when the
        // property was built for another kind of owner.
        return mOwner instanceof Entity ? (Entity)mOwner : mOwner.getEntity();
    }

    /**
     * The live client property, fetched by edit() on the first write or clear. Null means no edit
     * has started, and every getter falls back to the inherited snapshot. Nothing in this class
     * sets it back to null, so once assigned, all getters and value readers report uncommitted
     * state from it for the rest of this object's life.
     */
    private com.renlador.imisarc.client.Property mWritableData = null;

    /**
     * Gets the name of the property.
     * 
     * @return The property name.
     */
    public String getName() {
        // Before edit() the name comes from the snapshot, which lets edit() call getName() to find
        // the live property. Afterwards it comes from the client object, which was found under
        // that same name.
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.getName() : mWritableData.getName();
        }
    }
    
    /**
     * Gets the datatype of the property.
     * @return The property datatype.
     */
    public PropertyType getType() {
        synchronized (super.getGuard()) {
            // The client object carries its own type code, which fromBackEndPropertyType converts
            // to a PropertyType. The value switches below call getType() only once mWritableData
            // is set, so they branch on this converted live type.
            return null == mWritableData ? super.getType() : fromBackEndPropertyType(mWritableData.getType());
        }
    }

    /**
     * Determines if the property is public.
     * @return <i>true</i> if the property is public; otherwise, <i>false</i>.
     */
    public boolean isPublic() {
        synchronized (super.getGuard()) {
            // This getter and the flag getters that follow use one pattern: the inherited answer
            // until edit(), then the live client property's flag. A property can therefore report
            // different metadata before and after its first write if the live data differs from
            // the snapshot.
            return null == mWritableData ? super.isPublic() : mWritableData.isPublic();
        }
    }

    /**
     * Determines if the property is multivalued.
     * @return <i>true</i> if the property is multivalued; otherwise, <i>false</i>.
     */
    public boolean isMultiValue() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isMultiValue() : mWritableData.isMultiValue();
        }
    }

    /**
     * Determines if the property is required.
     * @return <i>true</i> if the property is required; otherwise, <i>false</i>.
     */
    @Override
    public boolean isRequired() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isRequired() : mWritableData.isRequired();
        }
    }

    /**
     * Determines if the property value is read-only.
     * @return <i>true</i> if the property is read-only; otherwise, <i>false</i>.
     */
    @Override
    public boolean isReadOnly() {
        synchronized (super.getGuard()) {
            // Only the ALWAYS read-only kind counts here. A property whose kind is AFTER_CREATE or
            // AFTER_CHECK_IN reports false from isReadOnly() and true from the matching specific
            // getter, so once writable data exists, at most one of the three answers is true.
            return null == mWritableData ? super.isReadOnly() : (PropertyReadOnlyKind.ALWAYS == mWritableData.getReadOnlyKind());
        }
    }

    /**
     * Determines if the property value is read-only after creation.
     * @return <i>true</i> if the property is read-only after creation; otherwise <i>false</i>.
     */
    public boolean isReadOnlyAfterCreate() {
        synchronized (super.getGuard()) {
            // Compares the same single read-only kind that isReadOnly() tests. For kind
            // AFTER_CREATE this returns true, while isReadOnly() and isReadOnlyAfterCheckIn() both
            // return false.
            return null == mWritableData ? super.isReadOnlyAfterCreate() : (PropertyReadOnlyKind.AFTER_CREATE == mWritableData.getReadOnlyKind());
        }
    }

    /**
     * Determines if the property value is read-only after check-in.
     * @return <i>true</i> if the property is read-only after check-in; otherwise <i>false</i>.
     */
    public boolean isReadOnlyAfterCheckIn() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isReadOnlyAfterCheckIn() : (PropertyReadOnlyKind.AFTER_CHECK_IN == mWritableData.getReadOnlyKind());
        }
    }

    /**
     * Determines whether the property is versionable.
     * @return <i>true</i> if the property is versionable; otherwise, <i>false</i>.
     */
    public boolean isVersionable() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isVersionable() : mWritableData.isVersionable();
        }
    }

    /**
     * Determines whether the property is inherited.
     * @return <i>true</i> if the property is inherited; otherwise, <i>false</i>.
     */
    public boolean isInherited() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isInherited() : mWritableData.isInherited();
        }
    }

    /**
     * Determines whether the property is append-only.
     * @return <i>true</i> if the property is append-only; otherwise, <i>false</i>.
     */
    public boolean isAppendOnly() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isAppendOnly() : mWritableData.isAppendOnly();
        }
    }

    /**
     * Determines if the property should be written to the Archival Information Package (AIP).
     * @return <i>true</i> if the property should be written to the AIP; otherwise, <i>false</i>.
     */
    public boolean isIncludedInAIP() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isIncludedInAIP() : mWritableData.isIncludedInAIP();
        }
    }

    /**
     * Determines whether the property is non-empty.
     * @return <i>true</i> if the property is non-empty; otherwise, <i>false</i>. 
     */
    public boolean isNonEmpty() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isNonEmpty() : mWritableData.isNonEmpty();
        }
    }

    /**
     * Determines if the property is searchable.
     * @return <i>true</i> if the property is searchable; otherwise, <i>false</i>.
     */
    public boolean isSearchable() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isSearchable() : mWritableData.isSearchable();
        }
    }

    /**
     * Determines if the property requires its values to be unique.
     * @return <i>true</i> if the property value must be unique.
     */
    public boolean isUnique() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isUnique() : mWritableData.isUnique();
        }
    }

    /**
     * Determines if the property uses a pick list.
     * @return <i>true</i> if the property uses a pick list; otherwise, <i>false</i>.
     */
    public boolean isPickList() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.isPickList() : mWritableData.isPickList();
        }
    }

    /**
     * Determines if the property values are inherited.
     * 
     * @return <i>true</i> if the property values are inherited; otherwise, <i>false</i>.
     */
    public boolean areValuesInherited() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.areValuesInherited() : mWritableData.areValuesInherited();
        }
    }

    /**
     * Gets the current user's effective rights on the property.
     * @return The effective rights.
     */
    @Nullable
    public IReadOnlyPropertyRights getEffectiveRights() {
        synchronized (super.getGuard()) {
            // Before edit() the rights come from the inherited client data via getData();
            // afterwards they come from the live client property. A null ACL entry yields null
            // rather than an empty rights object, so callers must handle null, as the @Nullable
            // annotation marks.
            ReadOnlyACLEntry aclEntry = null == mWritableData ? getData().getEffectiveRights() : mWritableData.getEffectiveRights();
            // A new PropertyRights wrapper is built on every call, so two calls return distinct
            // objects even for the same ACL entry.
            return null == aclEntry ? null : new PropertyRights(null, aclEntry, null);
        }
    }

    /**
     * Gets the number of committed values of the property.
     * @return The value count.
     */
    public int committedValueCount() {
        synchronized (super.getGuard()) {
            // Before any edit, nothing has been changed, so the inherited valueCount() answers for
            // committed values as well. After edit() the client object keeps its own committed
            // count, which can differ from valueCount() once a setter has replaced the uncommitted
            // list.
            return null == mWritableData ? super.valueCount() : mWritableData.committedValueCount();
        }
    }

    /**
     * Gets the number of uncommitted values of the property.
     * 
     * @return The value count.
     */
    @Override
    public int valueCount() {
        synchronized (super.getGuard()) {
            return null == mWritableData ? super.valueCount() : mWritableData.valueCount();
        }
    }

    /**
     * Fetches the live client property on the first write or clear. It reads the owner's current
     * properties map and keeps the entry stored under getName(); because getName() still answers
     * from the snapshot at this point, the lookup uses the name the property was created with.
     * Once mWritableData is set, later calls do nothing. Every caller runs it inside the guard.
     */
    private void edit() throws StorageConnectorException{
        if (null == mWritableData) {
            IReadOnlyMap<String, com.renlador.imisarc.client.Property> properties;
            try {
                properties = mOwner.getData().getProperties();
            }
            catch (IAClientException exception) {
                // A client failure is rethrown as StorageConnectorException with key
                // ERR_ENTITY_PROPERTIES, so callers see only the connector exception type.
                // mWritableData stays null, so the next write or clear tries the fetch again.
                throw new StorageConnectorException("ERR_ENTITY_PROPERTIES", exception);
            }
            mWritableData = properties.get(getName());
        }
    }

    /**
     * Gets the uncommitted values of the property as strings.
     * @param format The format of the property values.
     * @return The property values.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public IReadOnlyList<String> getValues(@Nullable Format format) throws LoginException, StorageConnectorException, IOException {
        // The closed check comes before the fallback, so a closed owner fails even when nothing
        // has been edited and the inherited reader could otherwise answer.
        synchronized (super.getGuard()) {
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            
            // With no edit in progress, the inherited reader formats the snapshot. Everything
            // below reads the live, uncommitted client values.
            if (null ==  mWritableData) {
                return super.getValues(format);
            }

            IReadOnlyList<IPickListValue> pickListValues = null;
            // Pick-list entries are taken from the property of the same name in the owner's stub
            // template. pickListValues stays null for a non-pick-list property, and that null
            // selects the plain conversion branch in every case below.
            if(isPickList()){
                IReadOnlyProperty readOnlyProperty = ((IInternalTemplate)mOwner.getStubTemplate()).getProperty(getName());
                pickListValues = readOnlyProperty.getPickListValues();
            }

            // Strings are appended in stored order, so the i-th result corresponds to the i-th
            // stored value as long as every stored value finds its pick-list entry.
            List<String> result = new ArrayList<String>();
            // Each case reads the stored values in the boxed type the client uses for that
            // PropertyType, then renders each one as a string. Several types share a
            // representation: UINT8 and INT16 use Short, UINT16 and INT32 use Integer, and UINT32
            // and INT64 use Long.
            switch (getType()) {
            case DIRECTORY_ENTITY: { //user reference
                    IReadOnlyList<String> values = mWritableData.getValues(String.class);
                    if (null != pickListValues) {
                        for (String value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                // Stored directory values are subject strings, while the pick-list
                                // entries hold IDirectoryEntity objects, so entries are matched by
                                // subject instead of with equals. A stored subject with no
                                // matching entry adds nothing, so the result can be shorter than
                                // valueCount(); the same holds in every pick-list branch below.
                                if(((IDirectoryEntity)pickListValue.getValue()).getSubject().equals(value)) {
                                    // Only the first matching entry is used. Its text comes from
                                    // PickListValue.toString with the caller's format, which may
                                    // be null, not from the raw stored value.
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        // Without a pick list, directory subjects are returned as the stored
                        // strings and are not resolved against the directory. getValues(Class), by
                        // contrast, turns each subject into an IDirectoryEntity.
                        for (String value : values) {
                            result.add(null == format ? value : formatValue(value, format));
                        }
                    }
                }
                break;

            case BOOL: {
                    IReadOnlyList<Boolean> values = mWritableData.getValues(Boolean.class);
                    if (null != pickListValues) {
                        for (Boolean value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                // The typed pick-list matches use equals between the entry's value
                                // and the stored boxed value, and equals also compares the boxed
                                // class. An entry holding Integer 1 does not match a stored Short
                                // 1, so entries must hold the same boxed type that the case reads.
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Boolean value : values) {
                            // Boolean.toString gives exactly "true" or "false", the same two
                            // strings that setValues accepts when no format is given, so an
                            // unformatted read followed by a write returns the same value.
                            result.add(null == format ? Boolean.toString(value) : formatValue(value, format));
                        }
                    }
                }
                break;

            case INT8: {
                    IReadOnlyList<Byte> values = mWritableData.getValues(Byte.class);
                    if (null != pickListValues) {
                        for (Byte value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Byte value : values) {
                            // A stored -5 prints as "-5", and setValues parses it back with
                            // Byte.parseByte, which accepts only -128 to 127.
                            result.add(null == format ? Byte.toString(value) : formatValue(value, format));
                        }
                    }
                }
                break;

            case UINT8:
            case INT16: {
                    // UINT8 shares INT16's Short representation. A stored 200, which a Byte could
                    // not hold because its maximum is 127, prints as "200".
                    IReadOnlyList<Short> values = mWritableData.getValues(Short.class);
                    if (null != pickListValues) {
                        for (Short value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Short value : values) {
                            result.add(null == format ? Short.toString(value) : formatValue(value, format));
                        }
                    }
                }
                break;

            case UINT16:
            case INT32: {
                    // UINT16 shares INT32's Integer representation, so a stored 40000, above
                    // Short's maximum of 32767, reads as an Integer and prints as "40000".
                    IReadOnlyList<Integer> values = mWritableData.getValues(Integer.class);
                    if (null != pickListValues) {
                        for (Integer value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Integer value : values) {
                            result.add(null == format ? Integer.toString(value) : formatValue(value, format));
                        }
                    }
                }
                break;

            case UINT32:
            case INT64: {
                    // UINT32 shares INT64's Long representation. A stored 3000000000 exceeds
                    // Integer's maximum of 2147483647 and is therefore read as a Long.
                    IReadOnlyList<Long> values = mWritableData.getValues(Long.class);
                    if (null != pickListValues) {
                        for (Long value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Long value : values) {
                            result.add(null == format ? Long.toString(value) : formatValue(value, format));
                        }
                    }
                }
                break;

            case UINT64:
            case INT128:
            case UINT128: {
                    // UINT64, INT128 and UINT128 all use BigInteger, which has no fixed range.
                    // BigInteger.toString gives plain decimal digits, so 18446744073709551615
                    // prints exactly as written.
                    IReadOnlyList<BigInteger> values = mWritableData.getValues(BigInteger.class);
                    if (null != pickListValues) {
                        for (BigInteger value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (BigInteger value : values) {
                            result.add(null == format ? value.toString() : formatValue(value, format));
                        }
                    }
                }
                break;

            case DOUBLE: {
                    IReadOnlyList<Double> values = mWritableData.getValues(Double.class);
                    if (null != pickListValues) {
                        for (Double value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Double value : values) {
                            // Without a format, Double.toString switches to exponent notation for
                            // magnitudes of 10^7 and above or below 10^-3, so a stored 12345678.0
                            // prints as "1.2345678E7". Passing a Format controls this.
                            result.add(null == format ? Double.toString(value) : formatValue(value, format));
                        }
                    }
                }
                break;

            case DATE:
            case TIME:
            case DATE_TIME: {
                    IReadOnlyList<Calendar> values = mWritableData.getValues(Calendar.class);
                    if (null != pickListValues) {
                        for (Calendar value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (Calendar value : values) {
                            // DATE, TIME and DATE_TIME all store Calendar values, and
                            // getCalendarPattern(getType()) picks the pattern for the specific
                            // type. formatCalendar uses that pattern when no format is given;
                            // formatValue receives it alongside the caller's format.
                            result.add(null == format ? formatCalendar(value, getCalendarPattern(getType())) : formatValue(value, format, getCalendarPattern(getType())));
                        }
                    }
                }
                break;

            case STRINGMAX: {
                    if (null != pickListValues) {
                        // STRINGMAX and BINARY have no pick-list branch. A pick-list definition on
                        // such a property makes this read fail with ERR_PROPERTY_PICKLIST, naming
                        // the value interface.
                        throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IStringMaxValue.class);	
                    }
                    IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> values = mWritableData.getValues(com.renlador.imisarc.client.Property.StringMaxValue.class);
                    for (com.renlador.imisarc.client.Property.StringMaxValue value : values) {
                        // Each stored value is wrapped with readOnly false only so that
                        // StringMaxValue.getValue() can stream the content and decode it as UTF-8.
                        // The caller's format is not applied to STRINGMAX content.
                        result.add(new StringMaxValue(value, false).getValue());
                    }		
                }
                break;

            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
            case ENTITY_REFERENCE: {
                    // The fixed-length string types and ENTITY_REFERENCE all store String values
                    // and share this branch, so they are rendered the same way.
                    IReadOnlyList<String> values = mWritableData.getValues(String.class);
                    if (null != pickListValues) {
                        for (String value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (String value : values) {
                            result.add(null == format ? value : formatValue(value, format));
                        }
                    }
                }
                break;

            // DECIMAL1 through DECIMAL10 all read as BigDecimal. Without a format,
            // BigDecimal.toString keeps the stored scale, so 1.50 prints as "1.50", and it uses
            // exponent notation for a negative scale, so 1E+3 prints as "1E+3".
            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10: {
                    IReadOnlyList<BigDecimal> values = mWritableData.getValues(BigDecimal.class);
                    if (null != pickListValues) {
                        for (BigDecimal value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toString(format));
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (BigDecimal value : values) {
                            result.add(null == format ? value.toString() : formatValue(value, format));
                        }
                    }
                }
                break;

            case BINARY: {
                    if (null != pickListValues) {
                        throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IBinaryValue.class);	
                    }

                    IReadOnlyList<com.renlador.imisarc.client.Property.BinaryValue> values = mWritableData.getValues(com.renlador.imisarc.client.Property.BinaryValue.class);
                    for (com.renlador.imisarc.client.Property.BinaryValue value : values) {
                        // Binary content is read fully into memory and encoded with
                        // Convert.bytesToBase64, so each result is the Base64 text of a whole
                        // value, and memory use grows with the value size. The format argument is
                        // ignored for BINARY.
                        result.add(Convert.bytesToBase64(new BinaryValue(value, false).getValue()));
                    }
                }
                break;

            // A PropertyType not listed above lands here and throws UnsupportedOperationException,
            // an unchecked exception, rather than a StorageConnectorException.
            default: throw new UnsupportedOperationException("Values for " + getType() + " properties cannot be automatically converted to strings."); 
            }

            return new ReadOnlyArrayList<String>(result);
        }
    }

    /**
     * Gets the uncommitted values of the property as XML strings.
     * @return The property values as XML strings.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public IReadOnlyList<String> getXmlValues() throws LoginException, StorageConnectorException, IOException {
        synchronized (super.getGuard()) {
            // Same order as getValues(Format): the closed check first, then the inherited fallback
            // when nothing has been edited.
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            
            if (null == mWritableData) {
                return super.getXmlValues();
            }

            IReadOnlyList<IPickListValue> pickListValues = null;
            if (isPickList()) {
                IReadOnlyProperty readOnlyProperty = ((IInternalTemplate)mOwner.getStubTemplate()).getProperty(getName());
                pickListValues = readOnlyProperty.getPickListValues();
            }

            List<String> result = new ArrayList<String>();
            // Mirrors getValues(Format) case for case, but renders through XmlConvert or
            // PickListValue.toXmlString instead of a caller-supplied Format, so each type has one
            // fixed output form here.
            switch (getType()) {
            case DIRECTORY_ENTITY: //user reference
                {
                    IReadOnlyList<String> values = mWritableData.getValues(String.class);
                    if (null != pickListValues) {
                        for (String subject : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(((IDirectoryEntity)pickListValue.getValue()).getSubject().equals(subject)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (String subject : values) {
                            // Directory subjects are emitted as the stored strings; this method
                            // applies no XML escaping of its own to them.
                            result.add(subject);
                        }
                    }
                }
                break;

            case BOOL:
                {
                    IReadOnlyList<Boolean> values = mWritableData.getValues(Boolean.class);
                    if (null != pickListValues) {
                        for (Boolean value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Boolean value : values) {
                            result.add(XmlConvert.toString(value.booleanValue()));
                        }
                    }
                }
                break;

            case INT8:
                {
                    IReadOnlyList<Byte> values = mWritableData.getValues(Byte.class);
                    if (null != pickListValues) {
                        for (Byte value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Byte value : values) {
                            result.add(XmlConvert.toString(value.byteValue()));
                        }
                    }
                }
                break;

            case UINT8:
            case INT16:
                {
                    IReadOnlyList<Short> values = mWritableData.getValues(Short.class);
                    if (null != pickListValues) {
                        for (Short value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Short value : values) {
                            result.add(XmlConvert.toString(value.shortValue()));
                        }
                    }
                }
                break;

            case UINT16:
            case INT32:
                {
                    IReadOnlyList<Integer> values = mWritableData.getValues(Integer.class);
                    if (null != pickListValues) {
                        for (Integer value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Integer value : values) {
                            result.add(XmlConvert.toString(value.intValue()));
                        }
                    }
                }
                break;

            case UINT32:
            case INT64:
                {
                    IReadOnlyList<Long> values = mWritableData.getValues(Long.class);
                    if (null != pickListValues) {
                        for (Long value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Long value : values) {
                            result.add(XmlConvert.toString(value.longValue()));
                        }
                    }
                }
                break;

            case UINT64:
            case INT128:
            case UINT128:
                {
                    IReadOnlyList<BigInteger> values = mWritableData.getValues(BigInteger.class);
                    if (null != pickListValues) {
                        for (BigInteger value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if (pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (BigInteger value : values) {
                            result.add(XmlConvert.toString(value));
                        }
                    }
                }
                break;

            case DOUBLE:
                {
                    IReadOnlyList<Double> values = mWritableData.getValues(Double.class);
                    if (null != pickListValues) {
                        for (Double value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Double value : values) {
                            result.add(XmlConvert.toString(value.doubleValue()));
                        }
                    }
                }
                break;

            case DATE:
            case TIME:
            case DATE_TIME:
                {
                    IReadOnlyList<Calendar> values = mWritableData.getValues(Calendar.class);
                    if (null != pickListValues) {
                        for (Calendar value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Calendar value : values) {
                            // The calendar pattern comes from getCalendarXmlPattern(getType()),
                            // which can differ by type, so the same Calendar can serialise
                            // differently for DATE, TIME and DATE_TIME properties.
                            result.add(XmlConvert.toString(value, getCalendarXmlPattern(getType())));
                        }
                    }
                }
                break;
            case STRINGMAX:
                {
                    if (null != pickListValues) {
                        throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IStringMaxValue.class);
                    }
                    IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> values = mWritableData.getValues(com.renlador.imisarc.client.Property.StringMaxValue.class);
                    for (com.renlador.imisarc.client.Property.StringMaxValue value : values) {
                        // STRINGMAX content is returned as decoded UTF-8 text, as in
                        // getValues(Format), with no escaping added in this method.
                        result.add(new StringMaxValue(value, false).getValue());
                    }
                }
                break;

            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
            case ENTITY_REFERENCE:
                {
                    IReadOnlyList<String> values = mWritableData.getValues(String.class);
                    if (null != pickListValues) {
                        for (String value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if (pickListValue.getValue().equals(value)) {
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (String value : values) {
                            // String types are returned verbatim, and setXmlValues stores such
                            // strings back verbatim, so reading and then writing leaves them
                            // unchanged.
                            result.add(value);
                        }
                    }
                }
                break;

            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10:
                {
                    IReadOnlyList<BigDecimal> values = mWritableData.getValues(BigDecimal.class);
                    if(null != pickListValues){
                        for (BigDecimal value : values) {
                            for(IPickListValue pickListValue : pickListValues){
                                if(pickListValue.getValue().equals(value)){
                                    result.add(((PickListValue)pickListValue).toXmlString());
                                    break;
                                }
                            }
                        }
                    } else {
                        for(BigDecimal value : values){
                            result.add(XmlConvert.toString(value));
                        }
                    }
                }
                break;

            case BINARY:
                {
                    if (null != pickListValues) {
                        throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IBinaryValue.class);	
                    }
                    IReadOnlyList<com.renlador.imisarc.client.Property.BinaryValue> values = mWritableData.getValues(com.renlador.imisarc.client.Property.BinaryValue.class);
                    for (com.renlador.imisarc.client.Property.BinaryValue binaryValue : values) {
                        // Binary values produce the same Base64 text as in getValues(Format).
                        result.add(Convert.bytesToBase64(new BinaryValue(binaryValue, false).getValue()));
                    }
                }
                break;

            default: throw new UnsupportedOperationException("Values for " + getType() + " properties cannot be automatically converted to XML strings."); 
            }

            return new ReadOnlyArrayList<String>(result);
        }
    }    

    /**
     * Gets the uncommitted values of the property.
     * @param type A <i>java.lang.Class</i> that represents the required values type.
     * @return The property values.
     * @throws StorageConnectorException 
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public <T> IReadOnlyList<T> getValues(@NotNull java.lang.Class<T> type) throws StorageConnectorException {
        // The result list is local to this call, so allocating it before taking the guard shares
        // nothing between threads.
        List<T> result = new ArrayList<T>();
        synchronized (super.getGuard()) {
            // As in the other readers, a closed owner fails before the inherited fallback is
            // tried.
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            if (null ==  mWritableData){
                return super.getValues(type);
            }

            IReadOnlyList<IPickListValue> pickListValues = null;
            if (isPickList()) {
                // For a pick-list property the only accepted type is IPickListValue.class,
                // compared with Class.equals, so even Object.class fails. The returned list then
                // holds the template's pick-list entries themselves, not the stored raw values.
                if (!type.equals(IPickListValue.class)) {
                    throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IPickListValue.class);
                }
                IReadOnlyProperty readOnlyProperty = ((IInternalTemplate)mOwner.getStubTemplate()).getProperty(getName());
                pickListValues = readOnlyProperty.getPickListValues();
            }

            // Without a pick list, each case first requires type to equal the case's value class
            // exactly. For example, asking for Integer.class on an INT64 property throws
            // ERR_PROPERTY_INVTYPE naming Integer and Long instead of converting. The unchecked
            // casts to T hold only because of that check.
            switch(this.getType()){
            case DIRECTORY_ENTITY: { //user reference
                    if (null == pickListValues && !type.equals(IDirectoryEntity.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IDirectoryEntity.class);
                    }

                    IReadOnlyList<String> values = mWritableData.getValues(String.class);
                    if (null != pickListValues) {
                        for (String value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(((IDirectoryEntity)pickListValue.getValue()).getSubject().equals(value)){
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for (String value : values) {
                            //see if we can find it in the directory
                            IDirectoryEntity directoryEntity = null;
                            // A non-empty subject is resolved through the member map of the
                            // archive's directory, so every read of a directory property makes one
                            // lookup per stored value.
                            if(0 < value.length()){
                                try{
                                    //look up a member of the directory
                                    directoryEntity = mOwner.getArchive().getDirectory().getMembers().get(value);
                                }
                                catch(Exception exception){
                                    // Any exception from the lookup chain, checked or unchecked,
                                    // is wrapped as ERR_PROPERTY_VALUEVERIFICATION, so a directory
                                    // failure surfaces as a StorageConnectorException with the
                                    // original exception as its cause.
                                    throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",exception);
                                }
                            } 
                            else{
                                // An empty stored subject skips the member lookup and resolves to
                                // the directory's getInvalidDirectoryEntity() result, so empty
                                // values still produce an element instead of failing.
                                directoryEntity = mOwner.getArchive().getDirectory().getInvalidDirectoryEntity();		
                            }

                            // A subject that is not among the members yields null and fails the
                            // whole read with ERR_PROPERTY_INVVALUE naming that subject; no
                            // partial list is returned.
                            if (null == directoryEntity) {
                                throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                            }
                            result.add((T) directoryEntity);
                        }
                    }
                }
                break;

            case BOOL: {
                    if (null == pickListValues && !type.equals(Boolean.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Boolean.class);
                    }

                    IReadOnlyList<Boolean> values = mWritableData.getValues(Boolean.class);
                    if (null != pickListValues) {
                        for (Boolean value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)){
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for(Boolean value : values){
                            // The boxed Boolean objects from the client are handed back directly,
                            // cast to T; the class check above makes that cast hold.
                            result.add((T)value);
                        }
                    }
                }
                break;

            case INT8: {
                    if (null == pickListValues && !type.equals(Byte.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Byte.class);
                    }

                    IReadOnlyList<Byte> values = mWritableData.getValues(Byte.class);
                    if (null != pickListValues) {
                        for (Byte value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for(Byte value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case UINT8:
            case INT16: {
                    if (null == pickListValues && !type.equals(Short.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Short.class);
                    }

                    IReadOnlyList<Short> values = mWritableData.getValues(Short.class);
                    if (null != pickListValues) {
                        for (Short value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    } 
                    else {
                        for(Short value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case UINT16:
            case INT32: {
                    if (null == pickListValues && !type.equals(Integer.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Integer.class);
                    }

                    IReadOnlyList<Integer> values = mWritableData.getValues(Integer.class);
                    if (null != pickListValues) {
                        for (Integer value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(Integer value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case UINT32:
            case INT64: {
                    if (null == pickListValues && !type.equals(Long.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Long.class);
                    }

                    IReadOnlyList<Long> values = mWritableData.getValues(Long.class);
                    if (null != pickListValues) {
                        for (Long value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(Long value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case UINT64:
            case INT128:
            case UINT128: {
                    if (null == pickListValues && !type.equals(BigInteger.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, BigInteger.class);
                    }

                    IReadOnlyList<BigInteger> values = mWritableData.getValues(BigInteger.class);
                    if (null != pickListValues) {
                        for (BigInteger value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(BigInteger value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case DOUBLE: {
                    if (null == pickListValues && !type.equals(Double.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Double.class);
                    }

                    IReadOnlyList<Double> values = mWritableData.getValues(Double.class);
                    if (null != pickListValues) {
                        for (Double value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(Double value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case DATE:
            case TIME:
            case DATE_TIME: {
                    if (null == pickListValues && !type.equals(Calendar.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Calendar.class);
                    }

                    IReadOnlyList<Calendar> values = mWritableData.getValues(Calendar.class);
                    if (null != pickListValues) {
                        for (Calendar value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if (pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(Calendar value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case STRINGMAX: {
                    if (null != pickListValues) {
                        throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IStringMaxValue.class);	
                    }
                    // STRINGMAX requires exactly IStringMaxValue.class. Each element is a
                    // StringMaxValue wrapper created with readOnly false, so the caller can write
                    // through it into the uncommitted client value.
                    if (!type.equals(IStringMaxValue.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IStringMaxValue.class);
                    }

                    IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> values = mWritableData.getValues(com.renlador.imisarc.client.Property.StringMaxValue.class);
                    for(com.renlador.imisarc.client.Property.StringMaxValue value : values){
                        result.add((T) new StringMaxValue(value, false));
                    }
                }
                break;

            case STRING10:
            case STRING20:
            case STRING30:
            case STRING40:
            case STRING50:
            case STRING100:
            case STRING200:
            case ENTITY_REFERENCE: {
                    if (null == pickListValues && !type.equals(String.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, String.class);
                    }

                    IReadOnlyList<String> values = mWritableData.getValues(String.class);
                    if(null != pickListValues){
                        for(String value : values) {
                            for(IPickListValue pickListValue : pickListValues){
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(String value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case DECIMAL1:
            case DECIMAL2:
            case DECIMAL3:
            case DECIMAL4:
            case DECIMAL5:
            case DECIMAL6:
            case DECIMAL7:
            case DECIMAL8:
            case DECIMAL9:
            case DECIMAL10:{
                    if (null == pickListValues && !type.equals(BigDecimal.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, BigDecimal.class);
                    }

                    IReadOnlyList<BigDecimal> values = mWritableData.getValues(BigDecimal.class);
                    if (null != pickListValues) {
                        for (BigDecimal value : values) {
                            for (IPickListValue pickListValue : pickListValues) {
                                if(pickListValue.getValue().equals(value)) {
                                    result.add((T)pickListValue);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        for(BigDecimal value : values){
                            result.add((T) value);
                        }
                    }
                }
                break;

            case BINARY:
                {
                    if (null != pickListValues) {
                        throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IBinaryValue.class);	
                    }
                    // BINARY follows the same rule as STRINGMAX: IBinaryValue.class exactly, and
                    // writable BinaryValue wrappers around the client's binary values.
                    if (!type.equals(IBinaryValue.class)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IBinaryValue.class);
                    }

                    IReadOnlyList<com.renlador.imisarc.client.Property.BinaryValue> values = mWritableData.getValues(com.renlador.imisarc.client.Property.BinaryValue.class);
                    for (com.renlador.imisarc.client.Property.BinaryValue binaryValue : values) {
                        result.add((T) new BinaryValue(binaryValue, false));
                    }
                }
                break;

            default: throw new UnsupportedOperationException("Unsupported property type " + getType() + "."); 
            }
            return new ReadOnlyArrayList<T>(result);
        }
    }

    /**
     * Sets the uncommitted value of the property.
     * @param value The property value.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void setValue(String value) throws LoginException, StorageConnectorException, IOException {
        // A shortcut for one unformatted string. It goes through setValues(List, Format), so the
        // single value replaces the whole uncommitted list, and a multi-valued property ends up
        // holding one value.
        setValue(value, null);
    }

    /**
     * Sets the uncommitted value of the property.
     * @param value The property value.
     * @param format The format of the property value.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void setValue(String value, @Nullable Format format) throws LoginException, StorageConnectorException, IOException {
        // Collections.singletonList accepts null, so a null value passes the null-list check and
        // fails later in the type-specific parse; for example, Integer.parseInt(null) throws
        // NumberFormatException on an INT32 property.
        setValues(Collections.singletonList(value), format);
    }

    /**
     * Sets the uncommitted value of the property from an XML string.
     * @param value The property value.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void setXmlValue(String value) throws LoginException, StorageConnectorException, IOException {
        // Wraps one XML string in a singleton list, so through setXmlValues it replaces every
        // uncommitted value.
        setXmlValues(Collections.singletonList(value));
    }

    /**
     * Sets the uncommitted value of the property.
     * @param value The property value.
     * @throws StorageConnectorException 
     */
    public <T> void setValue(@NotNull java.lang.Class<T> type, T value) throws StorageConnectorException {
        // The single typed value goes through the same checks as any list element in
        // setValues(Class, List), including pick-list membership.
        setValues(type, Collections.singletonList(value));
    }

    /**
     * Sets the uncommitted values of the property.
     * @param values The property values.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void setValues(@NotNull List<String> values) throws LoginException, StorageConnectorException, IOException {
        // A null format selects each type's built-in parser in setValues(List, Format).
        setValues(values, null);
    }

    /**
     * Sets the uncommitted values of the property.
     * @param values The property values.
     * @param format The format of the property values.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void setValues(@NotNull List<String> values, @Nullable Format format) throws LoginException, StorageConnectorException, IOException {
        // The null check runs before the guard is taken and before the closed and read-only
        // checks, so a null list fails with NullPointerException even when the owner is closed.
        if (null == values) {
            throw new NullPointerException("values is null reference");
        }

        synchronized (super.getGuard()) {
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            // Both owner checks run before edit(), so a closed or read-only owner never causes the
            // live client property to be fetched.
            if (mOwner.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }

            // Here the allowed entries come from this property's getPickListValues(), whereas the
            // readers take them from the owner's stub template. Both isPickList() and the entries
            // are read before edit(), so on a first write they still answer from the snapshot.
            IReadOnlyList<IPickListValue> pickListValues =  !isPickList() ? null : getPickListValues();

            // edit() must run before the switch, because getType() and every mWritableData call
            // below depend on the live client property.
            edit();

            try {
                // Each case converts all input strings into a local list and calls
                // mWritableData.setValues once, at the end. In every case except STRINGMAX, a
                // parse or validation failure throws before that call, so the previous uncommitted
                // values stay as they were.
                switch(getType()) {
                case DIRECTORY_ENTITY: {
                        List<String> uncommittedValues = new ArrayList<String>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                // The input is parsed into a temporary pick-list value only to
                                // obtain its key. The value actually used belongs to the allowed
                                // entry with an equal key, found by linear scan, so n inputs
                                // against m entries cost up to n times m comparisons.
                                IPickListValue toPickListValue = PickListValue.parse(String.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                // An input whose key matches no allowed entry aborts the whole
                                // call with ERR_PROPERTY_INVVALUE, naming the caller's original
                                // string.
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                // The stored value is the subject of the matched entry's
                                // IDirectoryEntity. That subject is then verified against the
                                // directory again, so an entry whose subject is no longer a member
                                // is rejected even though it is on the pick list.
                                String subject = ((IDirectoryEntity)pickListValue.getValue()).getSubject();
                                //see if we can find it in the directory
                                IDirectoryEntity directoryEntity = null;
                                // Same directory rule as the reader: a non-empty subject must be
                                // found among the members, while an empty one maps to
                                // getInvalidDirectoryEntity() and is stored as the empty string.
                                if(0 < subject.length()){
                                    try{
                                        //look up a member of the directory
                                        directoryEntity = mOwner.getArchive().getDirectory().getMembers().get(subject);
                                    }
                                    catch(Exception exception){
                                        throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",exception);
                                    }
                                }
                                else{
                                    directoryEntity = mOwner.getArchive().getDirectory().getInvalidDirectoryEntity();		
                                }
                                if (null == directoryEntity) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add(subject);
                            }
                        }
                        else {
                            for (String value : values) {
                                //try to convert the value from the given format.
                                String stringValue = null == format ? value : parseValue(String.class, value, format);
                                //see if we can find it in the directory
                                IDirectoryEntity directoryEntity = null;
                                // When a format is given, stringValue is the parsed result, and it
                                // is what gets verified and stored; the error messages still quote
                                // the caller's original string.
                                if(0 < stringValue.length()){
                                    try{
                                        //look up a member of the directory
                                        directoryEntity = mOwner.getArchive().getDirectory().getMembers().get(stringValue);
                                    }
                                    catch(Exception exception){
                                        throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",exception);
                                    }
                                }
                                else{
                                    directoryEntity = mOwner.getArchive().getDirectory().getInvalidDirectoryEntity();		
                                }
                                if (null == directoryEntity) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add(stringValue);

                            }
                        }
                        mWritableData.setValues(String.class, uncommittedValues);
                    }
                    break;

                case BOOL: {
                        List<Boolean> uncommittedValues = new ArrayList<Boolean>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Boolean.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if(null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Boolean)pickListValue.getValue());
                            }
                        }
                        else {
                            for (String value : values) {
                                // Without a format, only the exact lowercase strings "true" and
                                // "false" are accepted. Boolean.parseBoolean alone ignores case
                                // and turns anything else, such as "yes", into false; here both
                                // "TRUE" and "yes" throw IllegalArgumentException.
                                if(null == format && !"true".equals(value) && !"false".equals(value)){
                                    throw new IllegalArgumentException("'" + value + "'" + " does not represent a " + Boolean.class.getName() + " value." );	
                                }
                                uncommittedValues.add((Boolean)(null == format ? Boolean.parseBoolean(value) : parseValue(Boolean.class, value, format)));
                            }
                        }
                        mWritableData.setValues(Boolean.class, uncommittedValues);
                    }
                    break;

                case INT8: {
                        List<Byte> uncommittedValues = new ArrayList<Byte>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Byte.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if(validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Byte)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for (String value : values) {
                                // Byte.parseByte rejects anything outside -128 to 127, so "128"
                                // throws NumberFormatException. That exception is unchecked and is
                                // not wrapped by the IAClientException handler below.
                                uncommittedValues.add((Byte)(null == format ? Byte.parseByte(value) : parseValue(Byte.class, value, format)));
                            }
                        }
                        mWritableData.setValues(Byte.class, uncommittedValues);
                    }
                    break;

                case UINT8:
                case INT16: {
                        List<Short> uncommittedValues = new ArrayList<Short>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Short.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Short)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for (String value : values) {
                                // Short.parseShort accepts -32768 to 32767, so for a UINT8
                                // property the string "255" parses to Short 255.
                                uncommittedValues.add((Short)(null == format ? Short.parseShort(value) : parseValue(Short.class, value, format)));
                            }	
                        }
                        mWritableData.setValues(Short.class, uncommittedValues);
                    }
                    break;

                case UINT16:
                case INT32: {
                        List<Integer> uncommittedValues = new ArrayList<Integer>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Integer.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Integer)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for (String value : values) {
                                // Integer.parseInt accepts only an optional sign and decimal
                                // digits, so "40,000" throws NumberFormatException unless a Format
                                // that understands grouping is passed.
                                uncommittedValues.add((Integer)(null == format ? Integer.parseInt(value) : parseValue(Integer.class, value, format)));
                            }	
                        }
                        mWritableData.setValues(Integer.class,uncommittedValues);
                    }
                    break;

                case UINT32:
                case INT64: {
                        List<Long> uncommittedValues = new ArrayList<Long>(values.size());
                        if (null != pickListValues) {
                            for(String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Long.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Long)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for(String value : values) {
                                // Long.parseLong("3000000000") succeeds where Integer.parseInt
                                // would overflow, which is why UINT32 is parsed together with
                                // INT64.
                                uncommittedValues.add((Long)(null == format ? Long.parseLong(value) : parseValue(Long.class, value, format)));
                            }
                        }
                        mWritableData.setValues(Long.class,uncommittedValues);
                    }
                    break;

                case UINT64:
                case INT128:
                case UINT128: {
                        List<BigInteger> uncommittedValues = new ArrayList<BigInteger>(values.size());
                        if (null != pickListValues) {
                            for(String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(BigInteger.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((BigInteger)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for(String value : values) {
                                // new BigInteger requires an integer literal, so "1.5" or ""
                                // throws NumberFormatException.
                                uncommittedValues.add(null == format ? new BigInteger(value) : parseValue(BigInteger.class, value, format));
                            }
                        }
                        mWritableData.setValues(BigInteger.class,uncommittedValues);
                    }

                    break;

                case DOUBLE: {
                        List<Double> uncommittedValues = new ArrayList<Double>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Double.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if(validPickListValue.getKey().equals(toPickListValue.getKey())){
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Double)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for (String value : values) {
                                // Double.parseDouble also accepts forms such as "1e3", "NaN" and
                                // "Infinity", which are stored as 1000.0, NaN and positive
                                // infinity.
                                uncommittedValues.add((Double)(null == format ? Double.parseDouble(value) : parseValue(Double.class, value, format)));
                            }
                        }
                        mWritableData.setValues(Double.class, uncommittedValues);
                    }
                    break;

                case DATE:
                case TIME:
                case DATE_TIME: {
                        List<Calendar> uncommittedValues = new ArrayList<Calendar>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(Calendar.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Calendar)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for (String value : values) {
                                // Without a format, parseCalendar reads the string with the
                                // pattern chosen for the specific calendar type. With a format,
                                // parseValue receives both the caller's format and that pattern.
                                uncommittedValues.add(null == format ? parseCalendar(value, getCalendarPattern(getType())) : parseValue(Calendar.class, value, format, getCalendarPattern(getType())));
                            }
                        }
                        mWritableData.setValues(Calendar.class, uncommittedValues);
                    }
                    break;

                case STRINGMAX: {
                        // Pick lists are refused before any stream is opened, so a STRINGMAX
                        // property with a pick list fails without touching stored content.
                        if (null != pickListValues) {
                            throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IStringMaxValue.class);	
                        }
                        List<com.renlador.imisarc.client.Property.StringMaxValue> uncommittedValues = new ArrayList<com.renlador.imisarc.client.Property.StringMaxValue>(values.size());

                        // reuse existing values where possible, create new ones for the rest
                        IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> committedValues = mWritableData.getValues(com.renlador.imisarc.client.Property.StringMaxValue.class);
                        for (int i = 0; i < values.size(); i++) {
                            // Index i reuses the i-th value the client already holds if there is
                            // one; otherwise the owner's session creates a new one. With 3 strings
                            // and 1 existing value, index 0 is rewritten and 1 and 2 are new; with
                            // 1 string and 2 existing values, only the first is rewritten.
                            com.renlador.imisarc.client.Property.StringMaxValue value =  i < committedValues.size() ? committedValues.get(i) : mOwner.getSession().createStringMaxValue();

                            // The client flag is false here, the same value
                            // StringMaxValue.setValue passes as its append argument. Unlike the
                            // other cases, a reused value's content is rewritten during the loop,
                            // before mWritableData.setValues is called.
                            OutputStream outStream = value.openDataOutputStream(false);
                            try {
                                // Text is encoded as UTF-8, matching the decoding in
                                // StringMaxValue.getValue(), so non-ASCII text survives a round
                                // trip; "é", for example, is written as two bytes.
                                InputStream inStream = new ByteArrayInputStream(values.get(i).getBytes("UTF-8"));
                                try {
                                    // Content is copied in 32768-byte chunks, so a 70000-byte
                                    // string is written as 32768, 32768 and 4464 bytes.
                                    byte[] buffer = new byte[32768];
                                    int readLen;
                                    // ByteArrayInputStream.read returns -1 at the end, which stops
                                    // the loop; an empty string writes no bytes at all.
                                    while (0 < (readLen = inStream.read(buffer))) {
                                        outStream.write(buffer, 0, readLen);
                                    }
                                    // The output is flushed inside the try, and both streams are
                                    // closed in finally blocks even when a write fails, so no
                                    // client output stream is left open.
                                    outStream.flush();
                                }
                                finally {
                                    inStream.close();
                                }
                            }
                            finally {
                                outStream.close();
                            }

                            uncommittedValues.add(value);
                        }

                        // The list handed to the client has exactly values.size() entries, so
                        // existing values beyond that count are left out of the new uncommitted
                        // list.
                        mWritableData.setValues(com.renlador.imisarc.client.Property.StringMaxValue.class, uncommittedValues);		
                    }
                    break;

                case STRING10:
                case STRING20:
                case STRING30:
                case STRING40:
                case STRING50:
                case STRING100:
                case STRING200:
                case ENTITY_REFERENCE: {
                        List<String> uncommittedValues = new ArrayList<String>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(String.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                // For string types the stored value is the matched entry's own
                                // value, not the parsed input, so any input that
                                // PickListValue.parse maps to the entry's key stores the same
                                // string.
                                uncommittedValues.add((String)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for (String value : values) {
                                uncommittedValues.add(null == format ? value : parseValue(String.class, value, format));
                            }
                        }
                        mWritableData.setValues(String.class, uncommittedValues);
                    }
                    break;

                case DECIMAL1:
                case DECIMAL2:
                case DECIMAL3:
                case DECIMAL4:
                case DECIMAL5:
                case DECIMAL6:
                case DECIMAL7:
                case DECIMAL8:
                case DECIMAL9:
                case DECIMAL10: {
                        List<BigDecimal> uncommittedValues = new ArrayList<BigDecimal>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.parse(BigDecimal.class, value, format);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if(validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((BigDecimal)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for(String value : values) {
                                // new BigDecimal keeps the scale as written, so "1.50" and "1.5"
                                // are stored with different scales, and "1,5" throws
                                // NumberFormatException.
                                uncommittedValues.add(null == format ? new BigDecimal(value) : parseValue(BigDecimal.class, value, format));
                            }
                        }
                        mWritableData.setValues(BigDecimal.class,uncommittedValues);
                    }
                    break;

                // BINARY has no case here, so binary properties cannot be set from strings, even
                // though getValues(Format) renders them as Base64. setValues(Class, List) with
                // IBinaryValue.class handles them.
                default: throw new UnsupportedOperationException("Values for " + getType() + " properties cannot be set through strings."); 
                }
            }
            catch(IAClientException exception) {
                // Only IAClientException is translated here, into ERR_PROPERTY_SETVALUES with the
                // property name. NumberFormatException, IllegalArgumentException and IOException
                // raised by the cases propagate unchanged.
                throw new StorageConnectorException("ERR_PROPERTY_SETVALUES", exception, getName());
            }
        }
    }

    /**
     * Sets the uncommitted XML values of the property.
     * @param values The property values.
     * @throws LoginException 
     * @throws StorageConnectorException
     * @throws IOException
     */
    public void setXmlValues(@NotNull List<String> values) throws LoginException, StorageConnectorException, IOException {
        // Same order as setValues(List, Format): the null check, then closed, read-only, pick-list
        // fetch and edit(), all under the guard except the null check.
        if (null == values) {
            throw new NullPointerException("values is null reference");
        }

        synchronized (super.getGuard()) {
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            if (mOwner.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }

            IReadOnlyList<IPickListValue> pickListValues =  !isPickList() ? null : getPickListValues();

            edit();

            try {
                switch(getType()) {
                case DIRECTORY_ENTITY:
                    {
                        List<String> uncommittedValues = new ArrayList<String>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                // XML input becomes a temporary pick-list value through
                                // PickListValue.xmlParse instead of PickListValue.parse, but the
                                // entry is still chosen by key equality against the allowed
                                // entries.
                                IPickListValue toPickListValue = PickListValue.xmlParse(String.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                String subject = ((IDirectoryEntity)pickListValue.getValue()).getSubject();
                                //see if we can find it in the directory
                                IDirectoryEntity directoryEntity = null;
                                if(0 < subject.length()){
                                    try{					
                                        //look up a member of the directory
                                        directoryEntity = mOwner.getArchive().getDirectory().getMembers().get(subject);
                                    }
                                    catch(Exception exception){
                                        throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",exception);
                                    }
                                }
                                else{
                                    directoryEntity = mOwner.getArchive().getDirectory().getInvalidDirectoryEntity();		
                                }
                                if (null == directoryEntity) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add(subject);
                            }
                        }
                        else {
                            for (String value : values) {
                                //see if we can find it in the directory
                                IDirectoryEntity directoryEntity = null;
                                // The raw XML string itself is verified and stored as the subject;
                                // there is no parsing step, unlike setValues with a format.
                                if(0 < value.length()){
                                    try{
                                        //look up a member of the directory
                                        directoryEntity = mOwner.getArchive().getDirectory().getMembers().get(value);
                                    }
                                    catch(Exception exception){
                                        throw new StorageConnectorException("ERR_PROPERTY_VALUEVERIFICATION",exception);
                                    }
                                }
                                else{
                                    directoryEntity = mOwner.getArchive().getDirectory().getInvalidDirectoryEntity();		
                                }
                                if (null == directoryEntity) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add(value);

                            }
                        }
                        mWritableData.setValues(String.class, uncommittedValues);
                    }
                    break;

                case BOOL: {
                        List<Boolean> uncommittedValues = new ArrayList<Boolean>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Boolean.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Boolean)pickListValue.getValue());
                            }
                        }
                        else {
                            for (String value : values) {
                                boolean bool;
                                try{
                                    // XmlConvert.toBoolean reports bad input as a checked
                                    // ParseException, which is rethrown as
                                    // IllegalArgumentException with the parse error as its cause,
                                    // the same unchecked type the string setter throws for a bad
                                    // boolean.
                                    bool = XmlConvert.toBoolean(value);
                                } catch(ParseException exception) {
                                    throw new IllegalArgumentException(value + "does not represent a Boolean value.", exception);
                                }
                                uncommittedValues.add(bool);
                            }
                        }
                        mWritableData.setValues(Boolean.class, uncommittedValues);
                    }
                    break;

                case INT8: {
                        List<Byte> uncommittedValues = new ArrayList<Byte>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Byte.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Byte)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for (String value : values) {
                                // The numeric cases use XmlConvert parsers in place of the Java
                                // parse methods used by setValues(List, Format), so which lexical
                                // forms are accepted is decided by XmlConvert.
                                uncommittedValues.add((Byte)(XmlConvert.toByte(value)));
                            }
                        }
                        mWritableData.setValues(Byte.class, uncommittedValues);
                    }
                    break;

                case UINT8:
                case INT16: {
                        List<Short> uncommittedValues = new ArrayList<Short>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Short.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Short)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for (String value : values) {
                                uncommittedValues.add((Short)(XmlConvert.toShort(value)));
                            }	
                        }
                        mWritableData.setValues(Short.class, uncommittedValues);
                    }
                    break;

                case UINT16:
                case INT32: {
                        List<Integer> uncommittedValues = new ArrayList<Integer>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Integer.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Integer)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for (String value : values) {
                                uncommittedValues.add((Integer)(XmlConvert.toInt(value)));
                            }	
                        }
                        mWritableData.setValues(Integer.class,uncommittedValues);
                    }
                    break;

                case UINT32:
                case INT64: {
                        List<Long> uncommittedValues = new ArrayList<Long>(values.size());
                        if (null != pickListValues) {
                            for(String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Long.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Long)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for(String value : values) {
                                uncommittedValues.add((Long)(XmlConvert.toLong(value)));
                            }
                        }
                        mWritableData.setValues(Long.class,uncommittedValues);
                    }
                    break;

                case UINT64:
                case INT128:
                case UINT128: {
                        List<BigInteger> uncommittedValues = new ArrayList<BigInteger>(values.size());
                        if (null != pickListValues) {
                            for(String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(BigInteger.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((BigInteger)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for(String value : values) {
                                uncommittedValues.add(XmlConvert.toBigInteger(value));
                            }
                        }
                        mWritableData.setValues(BigInteger.class,uncommittedValues);
                    }
                    break;

                case DOUBLE: {
                        List<Double> uncommittedValues = new ArrayList<Double>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Double.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if(validPickListValue.getKey().equals(toPickListValue.getKey())){
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Double)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for (String value : values) {
                                uncommittedValues.add((Double)(XmlConvert.toDouble(value)));
                            }
                        }
                        mWritableData.setValues(Double.class, uncommittedValues);
                    }
                    break;

                case DATE:
                case TIME:
                case DATE_TIME: {
                        List<Calendar> uncommittedValues = new ArrayList<Calendar>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(Calendar.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((Calendar)(pickListValue.getValue()));
                            }
                        }
                        else{
                            for (String value : values) {
                                // XmlConvert.toCalendar is called without a type-specific pattern,
                                // whereas getXmlValues writes calendars with
                                // getCalendarXmlPattern(getType()).
                                uncommittedValues.add(XmlConvert.toCalendar(value));
                            }
                        }
                        mWritableData.setValues(Calendar.class, uncommittedValues);
                    }
                    break;

                // Same reuse-by-index scheme as setValues(List, Format): existing values are
                // rewritten in place with the client flag false, extra values come from the
                // session, and the list set on the client has values.size() entries.
                case STRINGMAX: {
                        if (null != pickListValues) {
                            throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IStringMaxValue.class);	
                        }
                        List<com.renlador.imisarc.client.Property.StringMaxValue> uncommittedValues = new ArrayList<com.renlador.imisarc.client.Property.StringMaxValue>(values.size());

                        // reuse existing values where possible, create new ones for the rest
                        IReadOnlyList<com.renlador.imisarc.client.Property.StringMaxValue> committedValues = mWritableData.getValues(com.renlador.imisarc.client.Property.StringMaxValue.class);
                        for (int i = 0; i < values.size(); i++) {
                            com.renlador.imisarc.client.Property.StringMaxValue value =  i < committedValues.size() ? committedValues.get(i) : mOwner.getSession().createStringMaxValue();

                            OutputStream outStream = value.openDataOutputStream(false);
                            try {
                                InputStream inStream = new ByteArrayInputStream(values.get(i).getBytes("UTF-8"));
                                try {
                                    byte[] buffer = new byte[32768];
                                    int readLen;
                                    while (0 < (readLen = inStream.read(buffer))) {
                                        outStream.write(buffer, 0, readLen);
                                    }
                                }
                                finally {
                                    inStream.close();
                                }
                            }
                            finally {
                                outStream.close();
                            }

                            uncommittedValues.add(value);
                        }

                        mWritableData.setValues(com.renlador.imisarc.client.Property.StringMaxValue.class, uncommittedValues);		
                    }
                    break;

                case STRING10:
                case STRING20:
                case STRING30:
                case STRING40:
                case STRING50:
                case STRING100:
                case STRING200:
                case ENTITY_REFERENCE: {
                        List<String> uncommittedValues = new ArrayList<String>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(String.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if (validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((String)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for (String value : values) {
                                // String types store the XML text verbatim, matching getXmlValues,
                                // which returns them verbatim.
                                uncommittedValues.add(value);
                            }
                        }
                        mWritableData.setValues(String.class, uncommittedValues);
                    }
                    break;

                case DECIMAL1:
                case DECIMAL2:
                case DECIMAL3:
                case DECIMAL4:
                case DECIMAL5:
                case DECIMAL6:
                case DECIMAL7:
                case DECIMAL8:
                case DECIMAL9:
                case DECIMAL10: {
                        List<BigDecimal> uncommittedValues = new ArrayList<BigDecimal>(values.size());
                        if (null != pickListValues) {
                            for (String value : values) {
                                IPickListValue toPickListValue = PickListValue.xmlParse(BigDecimal.class, value);
                                IPickListValue pickListValue = null;
                                for (IPickListValue validPickListValue : pickListValues) {
                                    if(validPickListValue.getKey().equals(toPickListValue.getKey())) {
                                        pickListValue = validPickListValue;
                                        break;
                                    }
                                }
                                if (null == pickListValue) {
                                    throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                                }
                                uncommittedValues.add((BigDecimal)(pickListValue.getValue()));
                            }
                        }
                        else {
                            for(String value : values) {
                                uncommittedValues.add(XmlConvert.toBigDecimal(value));
                            }
                        }
                        mWritableData.setValues(BigDecimal.class,uncommittedValues);
                    }
                    break;

                // BINARY has no case here either, so binary properties cannot be set from XML
                // strings.
                default: throw new UnsupportedOperationException("Values for " + getType() + " properties cannot be set through XML strings."); 
                }
            }
            catch(IAClientException exception) {
                throw new StorageConnectorException("ERR_PROPERTY_SETVALUES", exception, getName());
            }
        }
    }

    /**
     * Sets the uncommitted values of the property.
     * @param values The property values.
     * @throws StorageConnectorException
     */
    public <T> void setValues(@NotNull java.lang.Class<T> type, @NotNull List<T> values) throws StorageConnectorException {
        // Typed setter: after the class and pick-list checks, the elements are stored as they are,
        // with no parsing.
        if (null == values) {
            throw new NullPointerException("values is null reference");		
        }

        synchronized (super.getGuard()) {
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }

            if (mOwner.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }

            IReadOnlyList<IPickListValue> pickListValues = null;
            if(isPickList()) {	
                // A pick-list property accepts only IPickListValue.class, and every element is
                // checked for membership before edit(), so a bad element leaves the property
                // unedited and its uncommitted values unchanged.
                if(!type.equals(IPickListValue.class)) {
                    throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IPickListValue.class);
                }

                pickListValues = getPickListValues();
                for (T value : values) {
                    // contains relies on the list's equality test, so an element must equal an
                    // allowed entry; the string setters require only a matching key.
                    if (!pickListValues.contains(value)) {
                        throw new StorageConnectorException("ERR_PROPERTY_INVVALUE", value);
                    }
                }		
            }

            edit();

            try {
                switch (this.getType()) {
                case DIRECTORY_ENTITY: {
                        // The class check applies only without a pick list, because with one the
                        // earlier check already required IPickListValue.class.
                        if (null == pickListValues && !type.equals(IDirectoryEntity.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IDirectoryEntity.class);
                        }

                        List<String> subjects = new ArrayList<String>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                // The stored value is the subject of the entry's IDirectoryEntity.
                                // Unlike the string setters, no directory lookup verifies it here.
                                subjects.add(((IDirectoryEntity) ((IPickListValue) value).getValue()).getSubject());
                            }
                        } 
                        else {
                            for (T value : values) {
                                // Each IDirectoryEntity contributes only its subject, so any
                                // implementation with the same subject stores the same value, and
                                // none is checked against the directory.
                                subjects.add(((IDirectoryEntity) value).getSubject());
                            }
                        }
                        mWritableData.setValues(String.class, subjects);
                    }
                    break;

                case BOOL: {
                        if (null == pickListValues && !type.equals(Boolean.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Boolean.class);
                        }

                        List<Boolean> boolValues = new ArrayList<Boolean>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                boolValues.add((Boolean) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                // The cast to Boolean holds for any element of a list whose
                                // declared class is Boolean; a null element is added as null and
                                // passed on to the client.
                                boolValues.add((Boolean) value);
                            }
                        }
                        mWritableData.setValues(Boolean.class, boolValues);
                    }
                    break;

                case INT8: {
                        if (null == pickListValues && !type.equals(Byte.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Byte.class);
                        }

                        List<Byte> byteValues = new ArrayList<Byte>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                byteValues.add((Byte) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                byteValues.add((Byte) value);
                            }
                        }
                        mWritableData.setValues(Byte.class, byteValues);
                    }
                    break;

                case UINT8:
                case INT16: {
                        if (null == pickListValues && !type.equals(Short.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Short.class);
                        }

                        List<Short> shortValues = new ArrayList<Short>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                shortValues.add((Short) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                shortValues.add((Short) value);
                            }
                        }
                        mWritableData.setValues(Short.class, shortValues);
                    }
                    break;

                case UINT16:
                case INT32: {
                        if (null == pickListValues && !type.equals(Integer.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Integer.class);
                        }

                        List<Integer> integerValues = new ArrayList<Integer>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                integerValues.add((Integer) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for(T value : values) {
                                integerValues.add((Integer) value);
                            }
                        }
                        mWritableData.setValues(Integer.class, integerValues);
                    }
                    break;

                case UINT32:
                case INT64: {
                        if (null == pickListValues && !type.equals(Long.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Long.class);
                        }

                        List<Long> longValues = new ArrayList<Long>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                longValues.add((Long) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                longValues.add((Long) value);
                            }
                        }
                        mWritableData.setValues(Long.class, longValues);
                    }
                    break;

                case UINT64:
                case INT128:
                case UINT128: {
                        if (null == pickListValues && !type.equals(BigInteger.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, BigInteger.class);
                        }

                        List<BigInteger> uint128Values = new ArrayList<BigInteger>(values.size());
                        if(null != pickListValues) {
                            for (T value : values) {
                                uint128Values.add((BigInteger) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                uint128Values.add((BigInteger) value);
                            }
                        }
                        mWritableData.setValues(BigInteger.class, uint128Values);
                    }
                    break;

                case DOUBLE: {
                        if (null == pickListValues && !type.equals(Double.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Double.class);
                        }

                        List<Double> doubleValues = new ArrayList<Double>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                doubleValues.add((Double) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                doubleValues.add((Double) value);
                            }
                        }
                        mWritableData.setValues(Double.class, doubleValues);
                    }
                    break;

                case DATE:
                case TIME:
                case DATE_TIME: {
                        if (null == pickListValues && !type.equals(Calendar.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, Calendar.class);
                        }

                        List<Calendar> dateTimeValues = new ArrayList<Calendar>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                dateTimeValues.add((Calendar) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                dateTimeValues.add((Calendar) value);
                            }
                        }
                        mWritableData.setValues(Calendar.class, dateTimeValues);
                    }
                    break;

                case STRINGMAX: {
                        if (null != pickListValues) {
                            throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IStringMaxValue.class);	
                        }

                        // STRINGMAX accepts only IStringMaxValue.class as the declared type, and
                        // each element must also implement IStringMaxValueData so that its client
                        // object can be extracted.
                        if (!type.equals(IStringMaxValue.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IStringMaxValue.class);
                        }

                        List<com.renlador.imisarc.client.Property.StringMaxValue> stringMaxValues = new ArrayList<com.renlador.imisarc.client.Property.StringMaxValue>(values.size());
                        for (T value : values) {
                            IStringMaxValueData stringMaxValue = null;
                            // instanceof is false for null, so a null element, or any
                            // IStringMaxValue that does not also implement IStringMaxValueData,
                            // fails with ERR_PROPERTY_CONTENT.
                            if (value instanceof IStringMaxValueData) {
                                stringMaxValue = (IStringMaxValueData) value;
                            }
                            if (null == stringMaxValue) {
                                throw new StorageConnectorException("ERR_PROPERTY_CONTENT", type, StringMaxValue.class.getSimpleName());
                            }
                            // The client object behind the wrapper, obtained through
                            // getIMiSARChiveData(), is what goes into the list passed to the
                            // client.
                            stringMaxValues.add(stringMaxValue.getIMiSARChiveData());
                        }

                        mWritableData.setValues(com.renlador.imisarc.client.Property.StringMaxValue.class, stringMaxValues);
                    }
                    break;

                case STRING10:
                case STRING20:
                case STRING30:
                case STRING40:
                case STRING50:
                case STRING100:
                case STRING200:
                case ENTITY_REFERENCE: {
                        if (null == pickListValues && !type.equals(String.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, String.class);
                        }

                        List<String> stringValues = new ArrayList<String>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                stringValues.add((String) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                stringValues.add((String) value);
                            }
                        }
                        mWritableData.setValues(String.class, stringValues);
                    }
                    break;

                case DECIMAL1:
                case DECIMAL2:
                case DECIMAL3:
                case DECIMAL4:
                case DECIMAL5:
                case DECIMAL6:
                case DECIMAL7:
                case DECIMAL8:
                case DECIMAL9:
                case DECIMAL10: {
                        if (null == pickListValues && !type.equals(BigDecimal.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, BigDecimal.class);
                        }

                        List<BigDecimal> decimalValues = new ArrayList<BigDecimal>(values.size());
                        if (null != pickListValues) {
                            for (T value : values) {
                                decimalValues.add((BigDecimal) ((IPickListValue) value).getValue());
                            }
                        } 
                        else {
                            for (T value : values) {
                                decimalValues.add((BigDecimal) value);
                            }
                        }
                        mWritableData.setValues(BigDecimal.class,decimalValues);
                    }
                    break;

                case BINARY:
                    {
                        if (null != pickListValues) {
                            throw new StorageConnectorException("ERR_PROPERTY_PICKLIST", IBinaryValue.class);	
                        }
                        if (!type.equals(IBinaryValue.class)) {
                            throw new StorageConnectorException("ERR_PROPERTY_INVTYPE", type, IBinaryValue.class);
                        }

                        List<com.renlador.imisarc.client.Property.BinaryValue> binaryValues = new ArrayList<com.renlador.imisarc.client.Property.BinaryValue>(values.size());
                        for (Object value : values) {
                            IBinaryValueData binaryValue = null;
                            // BINARY uses the same scheme with IBinaryValueData. The loop variable
                            // is declared as Object, so this instanceof test is the only type
                            // check each element gets.
                            if (value instanceof IBinaryValueData) {
                                binaryValue = (IBinaryValueData) value;
                            }
                            if (null == binaryValue) {
                                throw new StorageConnectorException("ERR_PROPERTY_CONTENT", type, BinaryValue.class.getSimpleName());
                            }
                            binaryValues.add(binaryValue.getIMiSARChiveData());
                        }

                        mWritableData.setValues(com.renlador.imisarc.client.Property.BinaryValue.class, binaryValues);		
                    }
                    break;

                default: throw new UnsupportedOperationException("Unsupported property type " + getType() + "."); 
                }
            }
            catch(IAClientException exception) {
                throw new StorageConnectorException("ERR_PROPERTY_SETVALUES", exception, getName());
            }
        }
    }

    /**
     * Clears the values of the property.
     * @throws StorageConnectorException
     */
    public void clear() throws StorageConnectorException {
        // Clears through the live client property, so edit() runs first; afterwards the getters
        // and valueCount() report the cleared uncommitted state from mWritableData.
        synchronized (super.getGuard()) {
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (mOwner.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }

            edit();

            try {
                mWritableData.clear();
            }
            catch(IAClientException exception) {
                // Client failures become ERR_PROPERTY_CLEAR with the client exception as cause;
                // unlike the setters, no property name is attached.
                throw new StorageConnectorException("ERR_PROPERTY_CLEAR",exception);
            }
        }
    }

    /**
     * Clears the values of the inherited property.
     * @param resetToInheritedValues <i>true</i> to reset the values to inherited values; otherwise, <i>false</i>
     * @throws StorageConnectorException
     */
    public void clear(boolean resetToInheritedValues) throws StorageConnectorException {
        synchronized (super.getGuard()) {
            if (mOwner.isClosed()) {
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            }
            if (mOwner.isReadOnly()) {
                throw new StorageConnectorException("ERR_ENTITY_READONLY");
            }
            // isInherited() is evaluated before edit(), so on the first edit it answers from the
            // snapshot. A non-inherited property fails with ERR_PROPERTY_NOTINHERITED without the
            // live data being fetched.
            if (!isInherited()) {
                throw new StorageConnectorException("ERR_PROPERTY_NOTINHERITED");
            }

            edit();

            try {
                // The flag is passed straight to the client's clear, which handles both choices;
                // this class keeps no inherited values of its own.
                mWritableData.clear(resetToInheritedValues);
            }
            catch(IAClientException exception) {
                throw new StorageConnectorException("ERR_PROPERTY_CLEAR",exception);
            }
        }
    }

    /**
     * Lets setValues(Class, List) reach the client binary object behind a wrapper; only elements
     * implementing it can be stored in a BINARY property.
     */
    interface IBinaryValueData {
        @NotNull
        com.renlador.imisarc.client.Property.BinaryValue getIMiSARChiveData();
    }

    /**
     * Wraps one client binary value. ComplexValue supplies the read-only flag checked before any
     * write, and the size; this class adds byte-array and stream access with entry, exit and error
     * logging.
     */
    static class BinaryValue extends ComplexValue implements IBinaryValue, IBinaryValueData {
        private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

        /**
         * The same object that ComplexValue holds, kept here with its binary type so the stream
         * and content-type calls need no cast.
         */
        private com.renlador.imisarc.client.Property.BinaryValue mData;

        /**
         * The Property value readers pass readOnly false, so the wrappers they return can be
         * written. With true, openDataOutputStream and therefore setValue fail with
         * ERR_PROPERTY_INVMODE.
         */
        BinaryValue(@NotNull com.renlador.imisarc.client.Property.BinaryValue data, boolean readOnly) {
            super(data, readOnly);
            mData = data;
        }

        /**
         * Gets the corresponding iMISARChive binary value object.
         * @return The binary value data.
         */
        @NotNull
        public com.renlador.imisarc.client.Property.BinaryValue getIMiSARChiveData() {
            return mData;
        }

        /**
         * Gets the content type of the binary value.
         * @return The content type.
         */
        @NotNull
        public String getContentType() {
            return mData.getContentType();
        }

        /**
         * Gets the binary data of the binary value as bytes.
         * @return The binary data.
         * @throws StorageConnectorException
         * @throws IOException
         */
        @NotNull
        public byte[] getValue() throws LoginException, StorageConnectorException, IOException {
            // Reads the whole stream into memory with an 8192-byte buffer. The input stream is
            // closed in the outer finally even when reading fails, and a value with no content
            // gives a zero-length array.
            InputStream inStream = openDataInputStream();
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int readLen;
                    while (0 < (readLen = inStream.read(buffer))) {
                        outStream.write(buffer, 0, readLen);
                    }
                    outStream.flush();
                    return outStream.toByteArray();
                }
                finally {
                    outStream.close();
                }
            }
            finally {
                inStream.close();
            }
        }

        /**
         * Sets the binary data of the binary value from an array of bytes.
         * @param value The binary data as a byte array.
         * @throws StorageConnectorException
         * @throws IOException
         */
        public void setValue(@NotNull byte[] value) throws LoginException, StorageConnectorException, IOException {
            // A null array fails before any stream is opened, so a bad call cannot truncate the
            // existing content.
            if (null == value) {
                throw new NullPointerException("value is null reference");
            }

            // truncate is true, so the byte array replaces the existing content. An empty array
            // writes no bytes.
            OutputStream outStream = openDataOutputStream(true);
            try {
                InputStream inStream = new ByteArrayInputStream(value);
                try {
                    byte[] buffer = new byte[8192];
                    int readLen;
                    while (0 < (readLen = inStream.read(buffer))) {
                        outStream.write(buffer, 0, readLen);
                    }
                }
                finally {
                    inStream.close();
                }
            }
            finally {
                outStream.close();
            }
        }

        /**
         * Opens the client input stream and logs entry and exit; the caller owns the returned
         * stream and must close it, as getValue() does. The assignment inside the return runs
         * before the finally block, so the exit log records the opened stream, or null if opening
         * failed.
         */
        @NotNull
        public InputStream openDataInputStream() throws LoginException, StorageConnectorException, IOException {
            InputStream result = null;
            mLog.entering(getClass().getName(), "openDataInputStream");
            try {
                try {
                    return (result = mData.openDataInputStream());
                }
                catch (IAClientException exception) {
                    // The conversion happens inside the outer try, so the outer
                    // StorageConnectorException handler also logs the converted error at SEVERE
                    // before rethrowing it.
                    throw new StorageConnectorException("ERR_PROPERTY_OPENINSTREAMBINVALUE", exception);
                }
            }
            catch (LoginException exception) {
                // Each handler logs at SEVERE and rethrows the same exception object, so callers
                // see exactly what was thrown; Errors are neither caught nor logged.
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            catch (StorageConnectorException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            catch (IOException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            catch (RuntimeException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            finally {
                mLog.exiting(getClass().getName(), "openDataInputStream", result);
            }
        }

        /**
         * A read-only wrapper is refused before the client is called, and that refusal is logged
         * like any other StorageConnectorException.
         */
        @NotNull
        public OutputStream openDataOutputStream(boolean truncate) throws LoginException, StorageConnectorException, IOException {
            OutputStream result = null;
            mLog.entering(getClass().getName(), "openDataOutputStream", truncate);
            try {
                if (isReadOnly()) {
                    throw new StorageConnectorException("ERR_PROPERTY_INVMODE");
                }

                try {
                    // The client flag appends, so truncate is passed negated. The caller must close
                    // the stream to finish the write.
                    return (result = mData.openDataOutputStream(!truncate));
                }
                catch (IAClientException exception) {
                    throw new StorageConnectorException("ERR_PROPERTY_OPENOUTSTREAMBINVALUE", exception);
                }
            }
            catch (LoginException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            catch (StorageConnectorException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            catch (IOException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            catch (RuntimeException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            finally {
                mLog.exiting(getClass().getName(), "openDataOutputStream", result);
            }
        }
    }

    /**
     * The STRINGMAX counterpart of IBinaryValueData, used by setValues(Class, List) to unwrap the
     * client string object.
     */
    interface IStringMaxValueData {
        @NotNull
        com.renlador.imisarc.client.Property.StringMaxValue getIMiSARChiveData();
    }

    /**
     * Wraps one client STRINGMAX value and exposes its content as UTF-8 text or as raw streams,
     * with the same logging as BinaryValue.
     */
    static class StringMaxValue extends ComplexValue implements IStringMaxValue, IStringMaxValueData {
        private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

        private com.renlador.imisarc.client.Property.StringMaxValue mData;

        /**
         * As with BinaryValue, readOnly false lets callers write; true makes openDataOutputStream,
         * and so setValue, fail with ERR_PROPERTY_INVMODE.
         */
        StringMaxValue(@NotNull com.renlador.imisarc.client.Property.StringMaxValue data, boolean readOnly) {
            super(data, readOnly);
            mData = data;
        }

        /**
         * Gets the corresponding iMISARChive string value object.
         * @return The string value data.
         */
        @NotNull
        public com.renlador.imisarc.client.Property.StringMaxValue getIMiSARChiveData() {
            return mData;
        }

        /**
         * Gets the value of the content of the string value.
         * @return The content string.
         * @throws StorageConnectorException
         * @throws IOException
         */
        public String getValue() throws LoginException, StorageConnectorException, IOException {
            // Starts from the empty string, so a value with no content returns "" rather than
            // null. All bytes are collected before decoding as UTF-8, so a multi-byte character
            // split across two 8192-byte reads still decodes correctly.
            String result = "";
            InputStream inStream = openDataInputStream();
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int readLen;
                    while (0 < (readLen = inStream.read(buffer))) {
                        outStream.write(buffer, 0, readLen);
                    }
                    outStream.flush();
                    result = outStream.toString("UTF-8");
                }
                finally {
                    outStream.close();
                }
            }
            finally {
                inStream.close();
            }
            return result;
        }

        /**
         * Sets the value of the content of the string value.
         * @param value The content string.
         * @throws StorageConnectorException
         * @throws IOException
         */
        public void setValue(@NotNull String value) throws LoginException, StorageConnectorException, IOException {
            if (null == value) {
                throw new NullPointerException("value is null reference");
            }

            // Passes false as append, the same flag value the Property setters use, and copies the
            // text in 8192-byte chunks; a 20000-byte text is written as 8192, 8192 and 3616 bytes.
            OutputStream outStream = openDataOutputStream(false);
            try {
                byte[] binValue;
                try {
                    // Every Java platform must support UTF-8, so the checked
                    // UnsupportedEncodingException is converted to an unchecked one instead of
                    // being declared.
                    binValue = value.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException exception) {
                    // Should never happen
                    throw new RuntimeException(exception);
                }
                InputStream inStream = new ByteArrayInputStream(binValue);
                try {
                    byte[] buffer = new byte[8192];
                    int readLen;
                    while (0 < (readLen = inStream.read(buffer))) {
                        outStream.write(buffer, 0, readLen);
                    }
                }
                finally {
                    inStream.close();
                }
            }
            finally {
                outStream.close();
            }
        }

        /**
         * Same logging and exception handling as BinaryValue.openDataInputStream, but failures use
         * the error key ERR_PROPERTY_OPENINSTREAMSTRVALUE.
         */
        @NotNull
        public InputStream openDataInputStream() throws LoginException, StorageConnectorException, IOException {
            InputStream result = null;
            mLog.entering(getClass().getName(), "openDataInputStream");
            try {
                try {
                    return (result = mData.openDataInputStream());
                }
                catch (IAClientException exception) {
                    throw new StorageConnectorException("ERR_PROPERTY_OPENINSTREAMSTRVALUE", exception);
                }
            }
            catch (LoginException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            catch (StorageConnectorException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            catch (IOException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            catch (RuntimeException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataInputStream", exception);
                throw exception;
            }
            finally {
                mLog.exiting(getClass().getName(), "openDataInputStream", result);
            }
        }

        /**
         * Here the flag goes to the client unchanged, under the name append, whereas
         * BinaryValue.openDataOutputStream takes truncate and negates it. A caller switching
         * between the two must invert the argument.
         */
        @NotNull
        public OutputStream openDataOutputStream(boolean append) throws LoginException, StorageConnectorException, IOException {
            OutputStream result = null;
            mLog.entering(getClass().getName(), "openDataOutputStream", append);
            try {
                if (isReadOnly()) {
                    throw new StorageConnectorException("ERR_PROPERTY_INVMODE");
                }

                try {
                    return (result = mData.openDataOutputStream(append));
                }
                catch (IAClientException exception) {
                    throw new StorageConnectorException("ERR_PROPERTY_OPENOUTSTREAMSTRVALUE", exception);
                }
            }
            catch (LoginException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            catch (StorageConnectorException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            catch (IOException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            catch (RuntimeException exception) {
                mLog.logError(Level.SEVERE, getClass().getName(), "openDataOutputStream", exception);
                throw exception;
            }
            finally {
                mLog.exiting(getClass().getName(), "openDataOutputStream", result);
            }
        }
    }

    /**
     * Common base of the binary and STRINGMAX wrappers: it holds the client value and the
     * read-only flag that their openDataOutputStream methods check.
     */
    static class ComplexValue {
        private com.renlador.imisarc.client.Property.ComplexValue mData;
        /**
         * Defaults to true, but the only constructor overwrites it with its argument.
         */
        private boolean mReadOnly = true;

        ComplexValue(@NotNull com.renlador.imisarc.client.Property.ComplexValue data, boolean readOnly) {
            mData = data;
            mReadOnly = readOnly;
        }

        boolean isReadOnly() {
            return mReadOnly;
        }

        /**
         * Gets the size of the complex value in bytes.
         * @return The number of bytes.
         */
        public long getSize() {
            // Reports the client value's size as a long, without opening a stream.
            return mData.getSize();
        }
    }
}
