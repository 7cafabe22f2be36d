package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.AuditLog;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AuditLog} implementation that delegates to the internal audit log
 * of the {@link Archive} it belongs to.
 */
class ArchiveAuditLog extends AuditLog {

    /**
     * Initializes a new instance of the ArchiveAuditLog object.
     * 
     * @param archive The {@link Archive} object.
     */
    ArchiveAuditLog(Archive archive) {
        // A null archive is accepted; it makes this log behave as detached from the start.
        mArchive = archive;
        mArguments = new ArrayList<String>();
    }
    
    /** The relation to the {@link Archive}. */
    private Archive mArchive;
    
    /**
     * Checks whether the argument is the {@link Archive} object.
     * @param archive The {@link Archive} object to be checked.
     * @return Returns <code>true</code> if {@link Archive} object;
     * <code>false</code> otherwise.
     */
    boolean isArchive(Archive archive) {
        // This is an identity comparison. Once the log is closed it returns false for every
        // argument, including null.
        if (null == mArchive)
            return false;
        else
            return (archive == mArchive);
    }
    
    /**
     * Clears the log and detaches it from the {@link Archive}.
     */
    void close() {
        // Clearing happens before detaching. Afterwards every getter falls back to null or an
        // empty list, and setters are ignored.
        clear();
        mArchive = null;
    }
    
    /** The logging message. */
    private String mMessage;
    
    /**
     * Retrieves the message that describes the operation for the log.
     * @return Returns the message that describes the operation for the log.
     */
    @Override
    public String getMessage() {
        // Message and arguments are stored on the archive's internal audit log, so all logs
        // attached to one archive share them.
        if (null == mArchive)
            return null;
        else
            return mArchive.getInternalAuditLog().mMessage;
    }
    
    /**
     * Sets the message that describes the operation for the log.
     * @param value The message that describes the operation for the log.
     */
    @Override
    public void setMessage(String value) {
        if (null != mArchive)
            mArchive.getInternalAuditLog().mMessage = value;
    }
    
    /** The logging message arguments. */
    private ArrayList<String> mArguments;
    
    /**
     * Retrieves the collection of logging message arguments.
     * @return Returns the collection of logging message arguments.
     */
    @Override
    @NotNull
    public List<String> getArguments() {
        // When attached, the shared list itself is returned and edits to it change the internal
        // log. When detached, a new empty list is returned and edits to it are lost.
        if (null == mArchive)
            return new ArrayList<String>();
        else
            return mArchive.getInternalAuditLog().mArguments;
    }
    
    /**
     * Sets the collection of strings for the message's arguments.
     * @param value The collection of strings for the message's arguments.
     */
    @Override
    public void setArguments(@Nullable List<String> value) {
        // The caller's list is copied, so later changes to it have no effect here; null becomes an
        // empty list.
        if (null != mArchive)
            mArchive.getInternalAuditLog().mArguments =
                (null == value ? new ArrayList<String>() : new ArrayList<String>(value));
    }
}
