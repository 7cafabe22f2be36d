package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityType;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IFolder;
import com.renlador.storageconnector.entitymodel.ITemplate;

import java.io.IOException;

import javax.security.auth.login.LoginException;

/**
 * Represents the IA Class object.
 */
class Class extends Entity implements IClass {
    
    /**
     * Initializes a new instance of the Class class.
     * @throws StorageConnectorException A StorageConnector error occurred.
     */
    Class() throws StorageConnectorException {
        super();
    }
    
    /**
     * Initializes the class.
     * @param archive The archive to which the object belongs.
     * @param session The {@link IACSession} object used to access the server.
     * @param data The {@link com.renlador.imisarc.client.Entity} object
     * to be wrapped.
     */
    @Override
    void initialize(Archive archive, IACSession session,
                    com.renlador.imisarc.client.Entity data) {
        super.initialize(archive, session, data);
    }
    
    /**
     * Finalizes the object.
     * @throws Throwable The finalize operation is aborted
     * and the remaining finalization is canceled.
     */
    @Override
    protected void finalize() throws Throwable {
        // An object that is already closed is not closed again. Failures from close are swallowed
        // so that super.finalize still runs.
        synchronized (super.getGuard()) {
            if (!isClosed())
                try {
                    close();
                } catch (Throwable exception) {}
            super.finalize();
        }
    }
    
    /** The {@link StorageConnectorLogger} object. */
    private static StorageConnectorLogger mLog =
        StorageConnectorLogger.getInstance();
    
    /**
     * Creates a default empty instance of {@link IClass} entity,
     * based on the information structure of a template.
     * 
     * @param templateId An {@link String} that specifies
     * the template identifier to which the entity is based.
     * @return The empty instance of the class entity.
     * @throws LoginException The session with the server is invalid or expired
     * and a new login is required.
     * @throws StorageConnectorException A StorageConnector error occurred.
     * @throws IOException An I/O error occurred.
     */
    @NotNull
    public IClass createClass(
            @NotNull String templateId)
                throws LoginException, StorageConnectorException, IOException {
        // This stays null unless creation succeeds, so a failed call logs null on exit.
        IClass result = null;
        mLog.entering(this, "createClass", templateId);
        try {
            // The closed check comes first, so a closed class raises ERR_ENTITY_CLOSED without
            // touching the archive.
            if (isClosed())
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            
            Archive archive = null;
            // The archive reference is copied under the guard and then used without holding it, so
            // the server calls below do not run under the lock.
            synchronized (super.getGuard()) {
                archive = mArchive;
            }
            
            ITemplate template = archive.getAllTemplates().get(templateId);
            // An unknown template identifier and a template for another entity type are rejected
            // alike, before anything is created.
            if ((null == template) ||
                    (template.getEntityType() != EntityType.CLASS)) {
                throw new StorageConnectorException(
                        "ERR_IASESSION_ENTITYCREATE",
                        "Invalid template");
            }
            // This class is passed along with the template identifier; the type of the returned
            // entity is checked below.
            Entity entity = archive.createEntityInternal(templateId, this);
            if (!(entity instanceof IClass)) {
                // An entity of the wrong type is closed before throwing, so a failed call leaves
                // no open entity behind.
                entity.close();
                throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Class");
            }
            result = (IClass)entity;
        } finally {
            mLog.exiting(this, "createClass", result);
        }
        return result;
    }
    
    /**
     * Creates a default empty instance of IFolder entity,
     * based on the information structure of the indicated template.
     * 
     * @param templateId An {@link String} that specifies
     * the template identifier to which the entity is based.
     * @return The empty instance of the folder entity.
     * @throws LoginException The session with the server is invalid or expired
     * and a new login is required.
     * @throws StorageConnectorException A StorageConnector error occurred.
     * @throws IOException An I/O error occurred.
     */
    @NotNull
    public IFolder createFolder(
            @NotNull String templateId)
            throws LoginException, StorageConnectorException, IOException {
        IFolder result = null;
        mLog.entering(this, "createFolder", templateId);
        try {
            if (isClosed())
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            
            Archive archive = null;
            synchronized (super.getGuard()) {
                archive = mArchive;
            }
            
            ITemplate template = archive.getAllTemplates().get(templateId);
            // The steps are the same as in createClass, but the template must be of FOLDER type
            // and the result an IFolder.
            if ((null == template) ||
                    (template.getEntityType() != EntityType.FOLDER)) {
                throw new StorageConnectorException(
                        "ERR_IASESSION_ENTITYCREATE",
                        "Invalid template");
            }
            Entity entity = archive.createEntityInternal(templateId, this);
            if (!(entity instanceof IFolder)) {
                entity.close();
                throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Folder");
            }
            result = (IFolder)entity;
        } finally {
            mLog.exiting(this, "createFolder", result);
        }
        return result;
    }
    
    /**
     * Creates a default empty instance of IDocument entity,
     * based on the information structure of the indicated template.
     * 
     * @param templateId An {@link String} that specifies
     * the template identifier to which the entity is based.
     * @return The empty instance of the document entity.
     * @throws LoginException The session with the server is invalid or expired
     * and a new login is required.
     * @throws StorageConnectorException A StorageConnector error occurred.
     * @throws IOException An I/O error occurred.
     */
    @NotNull
    public IDocument createDocument(
            @NotNull String templateId
        ) throws LoginException, StorageConnectorException, IOException {
        IDocument result = null;
        mLog.entering(this, "createDocument", templateId);
        try {
            if (isClosed())
                throw new StorageConnectorException("ERR_ENTITY_CLOSED");
            
            Archive archive = null;
            synchronized (super.getGuard()) {
                archive = mArchive;
            }
            
            ITemplate template = archive.getAllTemplates().get(templateId);
            // The steps are the same as in createClass, with DOCUMENT as the template type and
            // IDocument as the result.
            if ((null == template) ||
                    (template.getEntityType() != EntityType.DOCUMENT)) {
                throw new StorageConnectorException(
                        "ERR_IASESSION_ENTITYCREATE",
                        "Invalid template");
            }
            Entity entity = archive.createEntityInternal(templateId, this);
            if (!(entity instanceof IDocument)) {
                entity.close();
                throw new StorageConnectorException("ERR_ENTITY_INVTYPE", "Document");
            }
            result = (IDocument)entity;
        } finally {
            mLog.exiting(this, "createDocument", result);
        }
        return result;
    }
    
    /**
     * Destroys the current instance for the class.
     * 
     * @throws StorageConnectorException A StorageConnector error occurred.
     * @throws IOException An I/O error occurred.
     */
    @Override
    public void close() throws StorageConnectorException, IOException {
        mLog.entering(this, "close");
        try {
            // The exit is logged even when super.close throws.
            super.close();
        } finally {
            mLog.exiting(this, "close");
        }
    }
}
