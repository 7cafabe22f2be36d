package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.IStringMaxValue;
import com.renlador.storageconnector.entitymodel.ITransferDetails;
import com.renlador.util.IReadOnlyList;

import java.io.IOException;
import java.util.Calendar;

import javax.security.auth.login.LoginException;

/**
 * Transfer details entity.
 */
class TransferDetails implements ITransferDetails {
    
    /**
     * The entity.
     */
    private Entity mEntity = null;
    
    /**
     * Can be only instanced by another class inside the library.
     * @param entity The value.
     */
    public TransferDetails(@NotNull Entity entity) {
        
        // Every getter reads the "sys:trf:" properties of this entity on demand. Nothing is copied
        // here.
        this.mEntity = entity;
    }

    /**
     * Gets the audit log.
     * @return The value.
     * @throws LoginException Login failed.
     * @throws StorageConnectorException General storage connector exception.
     * @throws IOException IO exception from library.
     */
    @Override
    public String getAuditLog() 
            throws LoginException, StorageConnectorException, IOException {
        // Every getter checks for a closed entity first and throws ERR_ENTITY_CLOSED before
        // reading any property.
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty auditLog = this.mEntity.getProperty("sys:trf:AuditLog");
        // An audit log with no value gives null. Otherwise the value is read as IStringMaxValue
        // and its text returned.
        return (0 == auditLog.valueCount()) ? 
            null : 
            auditLog.getValue(IStringMaxValue.class).getValue();
    }

    /**
     * Gets the system id.
     * @return The value.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override
    public String getSystemId() throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty systemId = this.mEntity.getProperty("sys:trf:SystemId");
        // The value is read as a single String without a count check, unlike the audit log and
        // evidence getters.
        return systemId.getValue(String.class);
    }

    /**
     * Gets the classification code.
     * @return The value.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override
    public String getClassificationCode() throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty classificationCode = this.mEntity.getProperty("sys:trf:ClassificationCode");
        return classificationCode.getValue(String.class);
    }

    /**
     * Gets the import date.
     * @return The value or null.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override
    @Nullable
    public Calendar imported() throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty imported = this.mEntity.getProperty("sys:trf:Imported");
        // With no stored import date this returns null, as @Nullable allows.
        return (0 == imported.valueCount()) ? 
            null : 
            imported.getValue(Calendar.class);
    }


    /**
     * Gets the evidence.
     * @return The value.
     * @throws LoginException Login failed.
     * @throws StorageConnectorException General storage connector exception.
     * @throws IOException IO exception from library.
     */
    @Override
    public String getEvidence() 
            throws LoginException, StorageConnectorException, IOException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty evidenceRecord = this.mEntity.getProperty("sys:trf:Evidence");
        // Evidence follows the same rule as the audit log: null with no value, otherwise the
        // IStringMaxValue text.
        return (0 == evidenceRecord.valueCount()) ? 
            null : 
            evidenceRecord.getValue(IStringMaxValue.class).getValue();
    }

    /**
     * Gets the move reasons.
     * @return The value.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override @NotNull
    public IReadOnlyList<String> getMoveReasons() 
            throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty moveReason = this.mEntity.getProperty("sys:trf:MoveReason");
        // The property is multi-valued, and all its values are returned as a read-only list.
        return moveReason.getValues(String.class);
    }

    /**
     * Gets the move agents.
     * @return The value.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override @NotNull
    public IReadOnlyList<String> getMoveAgents() 
            throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty moveAgent = this.mEntity.getProperty("sys:trf:MoveAgent");
        return moveAgent.getValues(String.class);
    }

    /**
     * Gets the move date times.
     * @return The value.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override @NotNull
    public IReadOnlyList<Calendar> getMoveDateTimes() 
            throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty moveDateTime = this.mEntity.getProperty("sys:trf:MoveDateTime");
        // Every stored value is returned, converted to Calendar.
        return moveDateTime.getValues(Calendar.class);
    }

    /**
     * Gets the move classification codes.
     * @return The value.
     * @throws StorageConnectorException General storage connector exception.
     */
    @Override @NotNull
    public IReadOnlyList<String> getMoveClassificationCodes() 
            throws StorageConnectorException {
        if (this.mEntity.isClosed())
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        IProperty moveClassificationCode = this.mEntity.getProperty("sys:trf:MoveClassificationCode");
        // Like the other move getters, this returns all values as a read-only list.
        return moveClassificationCode.getValues(String.class);
    }
}
