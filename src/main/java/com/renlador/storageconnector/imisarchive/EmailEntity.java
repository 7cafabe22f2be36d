/*
 * Exposes the email fields of an archive entity through IEmailEntity. Each field maps to one named
 * property on the wrapped Entity and is read or written through IProperty. Every getter first
 * rejects a closed entity, and every setter also rejects a read-only one, so both checks run
 * before any property is touched. Single-valued setters clear the property on null and otherwise
 * write only when the property is empty or holds a different value. The recipient list setters
 * replace all values on each call. Priority is stored as a pick-list value and translated to and
 * from a string.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IEmailEntity;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.util.ReadOnlyArrayList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

class EmailEntity implements IEmailEntity {
    
    /**
     * The wrapped entity holds all field state and this class keeps none of its own, so two
     * wrappers of the same Entity see the same values.
     */
    private Entity mEntity = null;
    
    EmailEntity(@NotNull Entity entity) {
        mEntity = entity;
    }

    @Override
    public String getMessageId() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:MessageId");
        return property.getValue(String.class);
    }

    @Override
    public void setMessageId(@Nullable String value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:MessageId");
        // A null argument removes the field; the clear is skipped when the property is already
        // empty.
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            // The short-circuit means getValue is called only when at least one value exists. For
            // example, a stored "abc" and an argument "abc" leave the property untouched.
            if(0 == property.valueCount() || !property.getValue(String.class).equals(value)) {
                property.setValue(String.class, value);
            }
        }
    }

    @Override
    @NotNull
    public Calendar getDate() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:Date");
        // An empty date property is reported as Archive.MIN_DATETIME rather than null, which is
        // how this getter keeps its NotNull contract.
        return (0 == property.valueCount()) ? Archive.MIN_DATETIME : property.getValue(Calendar.class);
    }

    @Override
    public void setDate(@NotNull Calendar value) throws StorageConnectorException {
        // Null is rejected before the closed and read-only checks, so a null date fails with
        // NullPointerException even on a closed entity, and the date cannot be cleared through
        // this class.
        if(null == value) {
            throw new NullPointerException("value is a null reference.");
        }
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:Date");
        // equals is called on the argument because it is known to be non-null here. Calendar
        // equality compares both the instant and the calendar parameters such as time zone, so the
        // same instant in another zone still triggers a write.
        if(0 == property.valueCount() || !value.equals(property.getValue(Calendar.class))) {
            property.setValue(Calendar.class, value);
        }
    }

    @Override
    public String getFrom() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:From");
        return property.getValue(String.class);
    }

    @Override
    public void setFrom(@Nullable String value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:From");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            if(0 == property.valueCount() || !property.getValue(String.class).equals(value)) {
                property.setValue(String.class, value);
            }
        }
    }

    @Override
    @NotNull
    public List<String> getTo() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:To");
        // The values are wrapped read-only and then copied into a fresh ArrayList, so the caller
        // gets a list it may modify without affecting the stored property.
        return new ArrayList<String>(new ReadOnlyArrayList(property.getValues(String.class)));
    }

    @Override
    public void setTo(@Nullable List<String> value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:To");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            // Unlike the single-valued setters, no comparison is made, and the whole list, even an
            // empty one, goes to setValues on every call.
            property.setValues(String.class, value);
        }
    }

    @Override
    @NotNull
    public List<String> getCC() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        // CC reads the property named ToCC, and BCC below uses ToBCC, so the property names differ
        // from the method names.
        IProperty property = mEntity.getProperty("sys:eml:ToCC");
        return new ArrayList<String>(new ReadOnlyArrayList(property.getValues(String.class)));
    }

    @Override
    public void setCC(@Nullable List<String> value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:ToCC");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            property.setValues(String.class, value);
        }
    }

    @Override
    @NotNull
    public List<String> getBCC() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:ToBCC");
        return new ArrayList<String>(new ReadOnlyArrayList(property.getValues(String.class)));
    }

    @Override
    public void setBCC(@Nullable List<String> value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:ToBCC");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            property.setValues(String.class, value);
        }
    }

    @Override
    public String getSubject() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:Subject");
        return property.getValue(String.class);
    }

    @Override
    public void setSubject(@Nullable String value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:Subject");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            if(0 == property.valueCount() || !property.getValue(String.class).equals(value)) {
                property.setValue(String.class, value);
            }
        }
    }

    @Override
    public String getPriority() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:Priority");
        IPickListValue value = property.getValue(IPickListValue.class);
        
        // Returns null when no pick-list value is stored. Otherwise the key is preferred and the
        // value's toString is used only when the key is null, so an entry with a null key and
        // value 2 yields "2".
        return null == value ? null : (null != value.getKey() ? value.getKey() : value.getValue().toString());
    }

    @Override
    public void setPriority(@Nullable String value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:Priority");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            // The string is resolved to a pick-list entry by the entity before the emptiness
            // check, so the lookup runs even when the property holds nothing yet.
            IPickListValue desiredValue = mEntity.getPickListValue(property, value);
            // Entries are compared by key only, using Objects.equals so that null keys compare
            // without throwing. Two entries with the same key but different values therefore count
            // as unchanged and cause no write.
            if(0 == property.valueCount() || !Objects.equals(property.getValue(IPickListValue.class).getKey(), desiredValue.getKey())) {
                property.setValue(IPickListValue.class, desiredValue);
            }
        }
    }

    @Override
    public Boolean isSigned() throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        IProperty property = mEntity.getProperty("sys:eml:Signed");
        return property.getValue(Boolean.class);
    }

    @Override
    public void setSigned(@Nullable Boolean value) throws StorageConnectorException {
        if(mEntity.isClosed()) {
            throw new StorageConnectorException("ERR_ENTITY_CLOSED");
        }
        if(mEntity.isReadOnly()) {
            throw new StorageConnectorException("ERR_ENTITY_READONLY");
        }
        IProperty property = mEntity.getProperty("sys:eml:Signed");
        if(null == value) {
            if(0 < property.valueCount()) {
                property.clear();
            }
        }
        else {
            if(0 == property.valueCount() || property.getValue(Boolean.class) != value) {
                property.setValue(Boolean.class, value);
            }
        }
    }
}
