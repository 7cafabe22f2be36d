package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;

import java.util.Calendar;
import java.util.List;

/**
 * Interface for properties of entities related with E-Mail
 */
public interface IEmailEntity {
	/**
	 * Common normalized message ID, i.e., Message-ID header field
	 */
	String getMessageId() throws StorageConnectorException;
	void setMessageId(@Nullable String messageId) throws StorageConnectorException;

	/**
	 * Message date, i.e., Date header field
	 */
	@NotNull
	Calendar getDate() throws StorageConnectorException;
	void setDate(@NotNull Calendar date) throws StorageConnectorException;

	/**
	 * Message author address, i.e., Sender header field if present
	 * or From header field otherwise.<br/>
	 * The address might be that of a proxy.
	 */
	String getFrom() throws StorageConnectorException;
	void setFrom(@Nullable String from) throws StorageConnectorException;

	/**
	 * Message recipient addresses, i.e., addresses in To header field
	 */
	@NotNull
	List<String> getTo() throws StorageConnectorException;
	void setTo(@Nullable List<String> to) throws StorageConnectorException;

	/**
	 * Message recipient addresses, i.e., addresses in Cc header field
	 */
	@NotNull
	List<String> getCC() throws StorageConnectorException;
	/**
	 * Follows the same null contract as setTo(), for the Cc field.
	 */
	void setCC(@Nullable List<String> cc) throws StorageConnectorException;

	/**
	 * Message recipient addresses, i.e., addresses in Bcc header field
	 */
	@NotNull
	List<String> getBCC() throws StorageConnectorException;
	/**
	 * Follows the same null contract as setTo(), for the Bcc field.
	 */
	void setBCC(@Nullable List<String> bcc) throws StorageConnectorException;

	/**
	 * Message subject, i.e., Subject header field
	 */
	String getSubject() throws StorageConnectorException;
	void setSubject(@Nullable String subject) throws StorageConnectorException;

	/**
	 * Message priority, i.e., Importance header field
	 */
	String getPriority() throws StorageConnectorException;
	void setPriority(@Nullable String priority) throws StorageConnectorException;

	/**
	 * Client indication whether the email has signature
	 */
	Boolean isSigned() throws StorageConnectorException;
	void setSigned(@Nullable Boolean signed) throws StorageConnectorException;
}
