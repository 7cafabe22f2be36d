package com.renlador.storageconnector.entitymodel;

/**
 * Represents a system property.
 * 
 */
public enum SystemProperty {

	/**
	 * Represents the <i>Classification code</i> system property.
	 */
	CLASSIFICATION_CODE,
	
	/**
	 * Represents the <i>Title</i> system property.
	 */
	TITLE,
	
	/**
	 * Represents the <i>Description</i> system property.
	 */
	DESCRIPTION,
	
	/**
	 * Represents the <i>Status</i> system property.
	 */
	STATUS,
	
	/**
	 * Represents the <i>Opened</i> system property.
	 */
	OPENED,
	
	/**
	 * Represents the <i>Closed</i> system property.
	 */
	CLOSED,

	/**
	 * Represents the <i>Significance</i> system property.
	 */
	SIGNIFICANCE, 

	/**
	 * Represents the <i>Creator</i> system property.
	 */
	CREATOR,
	
	/**
	 * Represents the <i>Owner</i> system property.
	 */
	OWNER,
	
	/**
	 * Represents the <i>Modified by</i> system property.
	 */
	MODIFIED_BY,
	
	/**
	 * Represents the <i>Keywords</i> system property.
	 */
	KEYWORDS,
	
	/**
	 * Represents the <i>External IDs</i> system property.
	 */
	EXTERNAL_IDS,
	
	/**
	 * Represents the <i>Content</i> system property.
	 */
	CONTENT,
	
	/**
	 * Represents the <i>Save log</i> system property.
	 */
	SAVE_LOG,
	
	/**
	 * Represents the <i>Security classification</i> system property.
	 */
	SECURITY_CLASS,
	
	/**
	 * Represents the <i>Reference</i> system property.
	 */
	REFERENCE,
	
	/**
	 * Represents the <i>Category</i> system property.
	 */
	CATEGORY,

	/**
	 * Represents the <i>Change agent</i> secondary system property.
	 */
	SECURITY_CLASS_CHANGE_AGENT,
	
	/**
	 * Represents the <i>Change reason</i> secondary system property.
	 */
	SECURITY_CLASS_CHANGE_REASON,
	
	/**
	 * Represents the <i>Modified datetime</i> secondary system property.
	 */
	SECURITY_CLASS_CHANGE_MODIFIED_DATETIME,
	
	/**
	 * Represents the <i>Security classification</i> secondary system property.
	 */
	SECURITY_CLASS_CHANGE_FROM,
	
	/**
	 * Represents the <i>Security classification</i> secondary system property.
	 */
	SECURITY_CLASS_CHANGE_TO,
	
	/**
	 * Represents the <i>Move agent</i> secondary system property.
	 */
	MOVED_ENTITY_AGENT,
	
	/**
	 * Represents the <i>Move reason</i> secondary system property.
	 */
	MOVED_ENTITY_REASON,
	
	/**
	 * Represents the <i>Move date time</i> secondary system property.
	 */
	MOVED_ENTITY_MOVE_DATETIME,
	
	/**
	 * Represents the <i>Classification code</i> secondary system property.
	 */
	MOVED_ENTITY_CLASSIFICATION_CODE,
	
	/**
	 * Represents the <i>Deletion agent</i> secondary system property.
	 */
	DELETED_ENTITY_AGENT,
	
	/**
	 * Represents the <i>Deletion reason</i> secondary system property.
	 */
	DELETED_ENTITY_REASON,
	
	/**
	 * Represents the <i>Deletion date time</i> secondary system property.
	 */
	DELETED_ENTITY_DELETE_DATETIME,
	
	/**
	 * Represents the <i>Classification code</i> secondary system property.
	 */
	DELETED_ENTITY_CLASSIFICATION_CODE,
	
	/**
	 * Represents the <i>Reference</i> secondary system property.
	 */
	DELETED_ENTITY_REFERENCE,
	
	/**
	 * Represents the <i>System ID</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_SYSTEM_ID,
	
	/**
	 * Represents the <i>Classification code</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_CLASSIFICATION_CODE,
	
	/**
	 * Represents the <i>Audit log</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_AUDIT_LOG,
	
	/**
	 * Represents the <i>Import datetime</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_IMPORT_DATETIME,
	
	/**
	 * Represents the <i>Evidence</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_EVIDENCE,
	
	/**
	 * Represents the <i>Move reason</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_MOVE_REASON,
	
	/**
	 * Represents the <i>Move by</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_MOVE_AGENT,
	
	/**
	 * Represents the <i>Move date time</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_MOVE_DATETIME,
	
	/**
	 * Represents the <i>Classification code</i> secondary system property.
	 */
	TRANSFERRED_ENTITY_MOVE_CLASSIFICATION_CODE,
	
	/**
	 * Represents the <i>Identifier</i> secondary system property.
	 */
	PHYSICAL_ENTITY_IDENTIFIER,
	
	/**
	 * Represents the <i>Description</i> secondary system property.
	 */
	PHYSICAL_ENTITY_DESCRIPTION,
	
	/**
	 * Represents the <i>Status</i> secondary system property.
	 */
	PHYSICAL_ENTITY_STATUS,
	
	/**
	 * Represents the <i>Status change date time</i> secondary system property.
	 */
	PHYSICAL_ENTITY_STATUS_CHANGE_DATETIME,
	
	/**
	 * Represents the <i>Home location</i> secondary system property.
	 */
	PHYSICAL_ENTITY_HOME_LOCATION,
	
	/**
	 * Represents the <i>Current location</i> secondary system property.
	 */
	PHYSICAL_ENTITY_CURRENT_LOCATION,
	
	/**
	 * Represents the <i>Current custodian</i> secondary system property.
	 */
	PHYSICAL_ENTITY_CUSTODIAN,
	
	/**
	 * Represents the <i>Return due date time</i> secondary system property.
	 */
	PHYSICAL_ENTITY_RETURN_DUE_DATETIME,
	
	/**
	 * Represents the <i>Message-ID</i> secondary system property.
	 */
	EMAIL_ENTITY_MESSAGE_ID,
	
	/**
	 * Represents the <i>Date time</i> secondary system property.
	 */
	EMAIL_ENTITY_DATETIME,
	
	/**
	 * Represents the <i>From</i> secondary system property.
	 */
	EMAIL_ENTITY_FROM,
	
	/**
	 * Represents the <i>To</i> secondary system property.
	 */
	EMAIL_ENTITY_TO,
	
	/**
	 * Represents the <i>To Cc</i> secondary system property.
	 */
	EMAIL_ENTITY_TOCC,
	
	/**
	 * Represents the <i>To Bcc</i> secondary system property.
	 */
	EMAIL_ENTITY_TOBCC,
	
	/**
	 * Represents the <i>Subject</i> secondary system property.
	 */
	EMAIL_ENTITY_SUBJECT,
	
	/**
	 * Represents the <i>Priority</i> secondary system property.
	 */
	EMAIL_ENTITY_PRIORITY,
	
	/**
	 * Represents the <i>Is signed</i> secondary system property.
	 */
	EMAIL_ENTITY_IS_SIGNED,
	
	/**
	 * Represents the <i>Trigger</i> secondary system property.
	 */
	RETENTION_POLICY_TRIGGER,
	
	/**
	 * Represents the <i>Action</i> secondary system property.
	 */
	RETENTION_POLICY_ACTION,
	
	/**
	 * Represents the <i>Reason</i> secondary system property.
	 */
	RETENTION_POLICY_REASON,
	
	/**
	 * Represents the <i>Detailed description</i> secondary system property.
	 */
	RETENTION_POLICY_DETAILED_DESCRIPTION,
	
	/**
	 * Represents the <i>Reference</i> secondary system property.
	 */
	RETENTION_POLICY_REFERENCE,
	
	/**
	 * Represents the <i>Reason</i> secondary system property.
	 */
	DISPOSITION_HOLD_REASON,
	
	/**
	 * Represents the <i>Members</i> secondary system property.
	 */
	REVIEW_MEMBERS,
	
	/**
	 * Represents the <i>Scope</i> secondary system property.
	 */
	REVIEW_SCOPE,
	
	/**
	 * Represents the <i>Comments</i> secondary system property.
	 */
	REVIEW_COMMENTS,
	
	/**
	 * Represents the <i>Schedules</i> secondary system property.
	 */
	REVIEW_SCHEDULES,
	
	/**
	 * Represents the <i>Query expression</i> secondary system property.
	 */
	REVIEW_QUERY_EXPRESSION, 
	
	/**
	 * Represents the <i>Action</i> secondary system property.
	 */
	REVIEW_ACTION,
	
	/**
	 * Represents the <i>State</i> secondary system property.
	 */
	REVIEW_STATE,
	
	/**
	 * Represents the <i>Message</i> secondary system property.
	 */
	REVIEW_MESSAGE,
	
	/**
	 * Represents the <i>Scheduled items</i> secondary system property.
	 */
	REVIEW_SCHEDULED_ITEMS,
	
	/**
	 * Represents the <i>Series ID</i> secondary system property.
	 */
	VERSION_SERIES_ID,

	/**
	 * Represents the <i>Label</i> secondary system property.
	 */
	VERSIONING_LABEL,
	
	/**
	 * Represents the <i>Comment</i> secondary system property.
	 */
	VERSIONING_COMMENT;
	
}
