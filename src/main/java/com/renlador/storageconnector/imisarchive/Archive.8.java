package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.AuditQuery;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.IAObjectIdEncoding;
import com.renlador.imisarc.client.IAObjectIdType;
import com.renlador.imisarc.client.IAObjectOptions;
import com.renlador.imisarc.client.IAuthenticatingListener;
import com.renlador.imisarc.client.IConnectingListener;
import com.renlador.imisarc.client.ReportType;
import com.renlador.storageconnector.IACSession;
import com.renlador.storageconnector.IASessionPool;
import com.renlador.storageconnector.IASessionPoolManager;
import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.EntitySortKey;
import com.renlador.storageconnector.entitymodel.EntitySortKeyDirection;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.storageconnector.services.IDirectory;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.storageconnector.services.IUserProfile;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Archive connector that also serves as the directory. Report bytes saved by saveReport are kept
 * per thread, so only the thread that saved a report can fetch it with getReport.
 */
public class Archive
    implements IArchive, IConnectingListener, IAuthenticatingListener, IDirectory {
    private final String					mHost;
    private ThreadLocal<ArchiveAuditLog>	mSessionTLSSlot;
	
	@NotNull
    public InputStream auditLogQuery(@NotNull final com.renlador.storageconnector.AuditQuery parameters) 
		throws LoginException, StorageConnectorException, IOException {
        InputStream result = null;

        mLog.entering(getClass().getName(), "auditLogQuery", parameters);

        try {
            if (null == parameters) {
                throw new NullPointerException("parameters is a null reference.");
            }

            if (isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
			
			// The version check runs before any session is taken, so a failure here leaves nothing
			// to release.
			checkVersion(5_90L);

            mLog.logEntry(Level.INFO, getClass().getName(), "auditLogQuery", "INF_ARCHIVE_AUDITLOGQUERYBEGIN", mHost);
			
            final IAObjectOptions objectOptions = new IAObjectOptions();
			
			// Both option mappings run before a session is taken. An unmapped id type or encoding
			// throws IllegalArgumentException without touching the pool.
			switch(getSessionPool().getContext().getEntityIdType()) {
				case ID192:
					objectOptions.setIdType(IAObjectIdType.ID192);
					break;
					
				case ID256:
					objectOptions.setIdType(IAObjectIdType.ID256);
					break;
					
				default:
					throw new IllegalArgumentException("Invalid entity identifier type.");
			}
			
			switch(getSessionPool().getContext().getEntityIdEncoding()) {
				case BASE16:
					objectOptions.setIdEncoding(IAObjectIdEncoding.BASE16);
					break;
					
				case BASE64:
					objectOptions.setIdEncoding(IAObjectIdEncoding.BASE64);
					break;
					
				case BASE85:
					objectOptions.setIdEncoding(IAObjectIdEncoding.BASE85);
					break;
					
				default:
					throw new IllegalArgumentException("Invalid entity identifier encoding.");
			}

            final IACSession session = getSessionPool().getSession();

            try {
                result = session.auditLogQuery(toBackEndAuditQuery(parameters), objectOptions);
            }
            catch (IAClientException e) {
                throw new StorageConnectorException("ERR_IASESSION_AUDITLOGQUERY", e);
            }
            finally {
                // The session goes back to the pool whether the query succeeds or fails. The
                // returned stream is used after the release.
                getSessionPool().releaseSession(session);
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "auditLogQuery", "INF_ARCHIVE_AUDITLOGQUERYEND", mHost);
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        catch (LoginException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "auditLogQuery", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "auditLogQuery", result);
        }

        return result;
    }
	
	/**
	 * Reads the whole report into memory and keeps it in the calling thread's slot for its type.
	 * An unread report of the same type on that thread is overwritten.
	 */
	void saveReport(final IACSession session, final com.renlador.storageconnector.entitymodel.ReportType type)
		throws LoginException, IOException {
		mLog.entering(getClass().getName(), "saveReport", type);
		
		try {
			switch(type) {
				case ENTITY_MOVE:
				case ENTITY_STATUS:
                case ENTITY_SECURITY_CLASS:
					final InputStream report = session.getReport(toBackEndReportType(type));
					
					// If the backend returns no report, nothing is stored, so bytes saved earlier
					// for this type on this thread stay readable.
					if(null != report) {
						byte[] bytes = null;
						
						try {
							final ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
							
							try {
								int readLen = 0;
								final byte[] buffer = new byte[8192];
								
								// read returns -1 at end of stream and, with a non-empty buffer,
								// never returns 0 before that. An empty report therefore yields a
								// zero-length array, not null.
								while(0 < (readLen = report.read(buffer))) {
									memoryStream.write(buffer, 0, readLen);
								}
								
								bytes = memoryStream.toByteArray();
							}
							finally {
								// Failures on close are ignored so they cannot hide the read
								// result or an exception from the read loop.
								try {
									memoryStream.close();	
								}
								catch(Throwable e) {}
							}
						}
						finally {
							try {
								report.close();
							}
							catch(Throwable e) {}
						}
						
						switch(type) {
							case ENTITY_MOVE:
								// The slot is created on first use. close sets it back to null, so
								// it has to be created again after that.
								if(null == mMoveLog) {
									mMoveLog = new ThreadLocal<>();
								}
								
								mMoveLog.set(bytes);
								break;
								
							case ENTITY_STATUS:
								if(null == mStatusLog) {
									mStatusLog = new ThreadLocal<>();
								}
								
								mStatusLog.set(bytes);
								break;
                            case ENTITY_SECURITY_CLASS:
                                if(null == mSecurityClassLog) {
                                    mSecurityClassLog = new ThreadLocal<>();
                                }

                                mSecurityClassLog.set(bytes);
                                break;
							default:
								break;
						}
					}
					
					break;
					
				// Only the three report types above are supported. Anything else throws before any
				// session call.
				default:
					throw new UnsupportedOperationException("Report " + type + " not supported.");
			}
		}
		catch(IOException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "saveReport", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "saveReport", e);
			throw e;
		}
		finally {
			mLog.exiting(getClass().getName(), "saveReport");
		}
	}
	
	@Nullable
	public InputStream getReport(final com.renlador.storageconnector.entitymodel.ReportType type)
		throws StorageConnectorException {
		InputStream result = null;
		
		mLog.entering(getClass().getName(), "getReport", type);
		
		try {
			if(isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
			
			checkVersion(5_90L);
			
			ThreadLocal<byte[]> threadLocal = null;
			
			// A type without a slot here throws, even when a report was saved elsewhere. These
			// cases must stay in line with the ones handled in saveReport.
			switch(type) {
				case ENTITY_MOVE:
					threadLocal = mMoveLog;
					break;
					
				case ENTITY_STATUS:
					threadLocal = mStatusLog;
					break;

                case ENTITY_SECURITY_CLASS:
                    threadLocal = mSecurityClassLog;
                    break;

				default:
					throw new UnsupportedOperationException("Report " + type + " not supported.");
			}
			
			// Null until saveReport has stored this type at least once on this instance, so the
			// result is null rather than an error.
			if(null != threadLocal) {
				final byte[] bytes = threadLocal.get();
				
				if(null != bytes) {
					result = new ByteArrayInputStream(bytes, 0, bytes.length);
					// Each saved report can be read once per thread. Clearing the slot makes a
					// second call return null until saveReport runs again. The returned stream
					// keeps its own reference to the array.
					threadLocal.set(null);
				}
			}
		}
		catch(StorageConnectorException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "getReport", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.logError(Level.SEVERE, getClass().getName(), "getReport", e);
			throw e;
		}
		finally {
			mLog.exiting(getClass().getName(), "getReport", result);
		}
		
		return result;
	}
	
	public String getSystemPropertyName(final SystemProperty systemProperty) {
		return Property.getSystemPropertyName(systemProperty);
	}
	
	public String getPublicClassificationCode(final String classificationCode)
        throws LoginException, StorageConnectorException, IOException {
        String result = null;

        mLog.entering(getClass().getName(), "getPublicClassificationCode", classificationCode);

        try {
            // Unlike the other session calls, there is no closed check or argument check here. The
            // code is passed to the backend as given.
            final IACSession session = getSessionPool().getSession();

            try {
                result = session.getPublicClassificationCode(classificationCode);
            }
            catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETPUBLICCLASSCODE", e);
            }
            finally {
                getSessionPool().releaseSession(session);
            }
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        catch (LoginException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getPublicClassificationCode", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getPublicClassificationCode", result);
        }

        return result;
    }
	
	@NotNull
	public EntitySortKey getSystemPropertySortKey(final SystemProperty systemProperty, final EntitySortKeyDirection direction) {
		// The sort key uses the same backend property name that getSystemPropertyName returns.
		final String propertyName = Property.getSystemPropertyName(systemProperty);
		return new EntitySortKey(propertyName, direction);
	}
	
	public String getInternalId(final String externalId)
        throws LoginException, StorageConnectorException, IOException {
        String result = null;

        mLog.entering(getClass().getName(), "getInternalId", externalId);

        try {
            if (null == externalId) {
                throw new NullPointerException("externalId is a null reference.");
            }

            // The order of checks matters. A null id throws NullPointerException even on a closed
            // archive, and a closed archive is reported before an empty id.
            if (isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }

            if (0 == externalId.length()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOENTITYID");
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "getInternalId",
                          "INF_ARCHIVE_GETINTIDBEGIN", new Object[]{externalId, mHost});

			final IACSession session = getSessionPool().getSession();

            try {
                // The second argument is passed as null.
                result = session.objectResolveExternalId(externalId, null);
            }
            catch (IAClientException e) {
                throw new StorageConnectorException("ERR_ARCHIVE_GETINTID", e, externalId);
            }
            finally {
                getSessionPool().releaseSession(session);
            }

            mLog.logEntry(Level.INFO, getClass().getName(), "getInternalId",
                          "INF_ARCHIVE_GETINTIDEND", new Object[]{externalId, result, mHost});
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        catch (LoginException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getInternalId", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getInternalId", result);
        }

        return result;
    }
	
	@NotNull
    public IDirectoryEntity getInvalidDirectoryEntity() {
        // Returns a new instance on every call.
        return new InvalidDirectoryEntity();
    }
	
	@NotNull
	public IReadOnlyMap<String, IDirectoryEntity> getMembers()
	    throws StorageConnectorException {
		// Passes a null group name, where getGroupMembers rejects null and empty names.
		return SharedData.getInstance().getDirectoryEntities(getHost(), null);
	}
	
	@NotNull
	public IReadOnlyList<IDirectoryEntity> search(final String query)
		throws StorageConnectorException {
		return SharedData.getInstance().searchDirectoryEntities(getHost(), query);
	}

	@NotNull
    public IReadOnlyMap<String, IDirectoryEntity> getGroupMembers(@NotNull final String groupName)
        throws StorageConnectorException {
        IReadOnlyMap<String, IDirectoryEntity> result = null;

        mLog.entering(getClass().getName(), "getGroupMembers", groupName);

        try {
            if (null == groupName) {
                throw new NullPointerException("groupName is a null reference.");
            }

            // An empty name is reported as a StorageConnectorException, not a
            // NullPointerException.
            if (0 == groupName.length()) {
                throw new StorageConnectorException("ERR_DIRECTORY_NOGROUPNAME");
            }

            result = SharedData.getInstance().getDirectoryEntities(getHost(), groupName);
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getGroupMembers", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getGroupMembers", e);
            throw e;
        }
        finally {
            // Only the size of the result is logged, not its entries.
            mLog.exiting(getClass().getName(), "getGroupMembers",
                         (null == result) ? "null" : String.format("Size:%s", result.size()));
        }

        return result;
    }
	
	@Nullable
	public IUserProfile getUserProfile()
        throws LoginException, StorageConnectorException, IOException {
        IUserProfile result = null;

        mLog.entering(getClass().getName(), "getUserProfile");

        try {
            // The whole backend call runs under mGuard, so close cannot release the pool while
            // this call holds a session.
            synchronized (mGuard) {
                if (isClosed()) {
                    throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
                }

                mLog.logEntry(Level.INFO, getClass().getName(), "getUserProfile",
                              "INF_DIRECTORY_GETUSERPROFILEBEGIN", mHost);
				
				final IACSession session = getSessionPool().getSession();
				
				com.renlador.imisarc.client.UserProfile userProfileCS = null;
				
                try {
                    userProfileCS = session.directoryGetUserProfile();
                }
                catch (IAClientException e) {
                    throw new StorageConnectorException("ERR_IASESSION_GETUSERPROFILE", e, getHost());
                }
                finally {
                    getSessionPool().releaseSession(session);
                }

                // A backend that returns no profile gives a null result, not an exception.
                if (null != userProfileCS) {
                    result = new UserProfile(this, userProfileCS);
                }

                mLog.logEntry(Level.INFO, getClass().getName(), "getUserProfile",
                              "INF_DIRECTORY_GETUSERPROFILEEND", getHost());
            }
        }
        catch (StorageConnectorException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getUserProfile", e);
            throw e;
        }
        catch (IOException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getUserProfile", e);
            throw e;
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "getUserProfile", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "getUserProfile", result);
        }

        return result;
    }
	
	public void objectTransfer(final EntityIdKind sourceIdKind,
							   final List<String> sourceIds,
							   final EntityIdKind targetIdKind,
							   final String targetId,
                               final String targetContentName,
							   @Nullable final List<String> descriptions)
		throws LoginException, StorageConnectorException, IOException {
		mLog.entering(this, "objectTransfer",
				new Object[]{sourceIdKind, sourceIds, targetIdKind, targetId, targetContentName, descriptions});
		
		try {
			if(null == sourceIdKind) {
                throw new NullPointerException("sourceIdKind is a null reference.");
            }

            if(null == sourceIds) {
                throw new NullPointerException("sourceIds is a null reference.");
            }

            if(0 == sourceIds.size()) {
                throw new StorageConnectorException("ERR_ARCHIVE_NOOBJIDS");
            }

            if(null == targetIdKind) {
                throw new NullPointerException("targetIdKind is a null reference.");
            }

            if(null == targetId) {
                throw new NullPointerException("targetId is a null reference.");
            }

            if(null == targetContentName) {
                throw new NullPointerException("targetContentName is a null reference.");
            }

            // Descriptions are optional. When given, there must be exactly one per source id. For
            // example, 3 ids need a list of 3 descriptions.
            if((null != descriptions) && (sourceIds.size() != descriptions.size())) {
                throw new StorageConnectorException("ERR_ARCHIVE_OBJDESCCOUNT");
            }

            // All argument checks run before the closed check, so bad arguments are reported even
            // after close.
            if(isClosed()) {
                throw new StorageConnectorException("ERR_ARCHIVE_CLOSED");
            }
			
			checkVersion(6_95L);
            mLog.info(this, "objectTransfer", "INF_ARCHIVE_OBJTRANSFERBEGIN", new Object[]{mHost});
			
			final IACSession session = getSessionPool().getSession();
			
			try {
				// The audit log is attached before the transfer and cleared in the inner finally,
				// before the session is released. A pooled session is never handed back with this
				// call's audit entries.
				setAuditLogToSession(session);
				
				try {
					session.objectTransfer(Entity.toBackEndEntityIdKind(sourceIdKind), sourceIds, Entity.toBackEndEntityIdKind(targetIdKind), targetId, targetContentName, descriptions);
				}
				catch(IAClientException e) {
					throw new StorageConnectorException("ERR_IASESSION_OBJTRANSFER", e, mHost);
				}
				finally {
					getAuditLog().clear();
				}
			}
			finally {
				getSessionPool().releaseSession(session);
			}
            
            mLog.info(this, "objectTransfer", "INF_ARCHIVE_OBJTRANSFEREND", new Object[]{mHost});
		}
		catch(StorageConnectorException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		catch(LoginException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		catch(IOException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		catch(RuntimeException e) {
			mLog.error(this, "objectTransfer", e);
			throw e;
		}
		finally {
			mLog.exiting(this, "objectTransfer");
		}
	}
	
	public void close() {
		mLog.entering(getClass().getName(), "close");

        try {
            // Holding mGuard keeps close from running while getUserProfile is mid-call. The
            // isClosed check makes a second close do nothing.
            synchronized (mGuard) {
                if (!isClosed()) {
					if(null != mSessionTLSSlot) {
						// set(null) clears only the closing thread's value. Dropping the field
						// also makes other threads' values unreachable through this object.
						mSessionTLSSlot.set(null);
						mSessionTLSSlot = null;
					}
					
					if(null != mMoveLog) {
						mMoveLog.set(null);
						mMoveLog = null;
					}
					
					if(null != mStatusLog) {
						mStatusLog.set(null);
						mStatusLog = null;
					}

                    if(null != mSecurityClassLog) {
                        mSecurityClassLog.set(null);
                        mSecurityClassLog = null;
                    }
					
                    if (null != mSessionPool) {
                        // Once the pool is released and the field is null, calls that go through
                        // getSessionPool no longer use this archive's pool.
                        mIASessionPoolManager.releaseSessionPool(mSessionPool);
                        mSessionPool = null;
                    }
					
					if(null != mConnectingListeners) {
						mConnectingListeners.clear();
						mConnectingListeners = null;
					}
					
					if(null != mAuthenticatingListeners) {
						mAuthenticatingListeners.clear();
						mAuthenticatingListeners = null;
					}

                    // Runs last, after every per-instance resource has been released.
                    SharedData.getInstance().remove(this);
                }
            }
        }
        catch (RuntimeException e) {
            mLog.logError(Level.SEVERE, getClass().getName(), "close", e);
            throw e;
        }
        finally {
            mLog.exiting(getClass().getName(), "close");
        }
	}
	
	// /////////////////////////////////////////////////////////////////////
    // Overrides java.lang.Object
    // /////////////////////////////////////////////////////////////////////
	
	@Override
    public String toString() {
        return "IMiS/ARChive Storage Server at " + mHost;
    }
	
	private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
	private static final IASessionPoolManager mIASessionPoolManager = IASessionPoolManager.getInstance();
	/**
	 * Lock shared by close and getUserProfile.
	 */
	private final Object mGuard = new Object();
	private IASessionPool mSessionPool = null;
	private List<com.renlador.storageconnector.IConnectingListener> mConnectingListeners;
	private List<com.renlador.storageconnector.IAuthenticatingListener> mAuthenticatingListeners;
	/**
	 * These three fields are null until saveReport first stores that report type, and null again
	 * after close.
	 */
	private ThreadLocal<byte[]> mMoveLog = null;
	private ThreadLocal<byte[]> mStatusLog = null;
    private ThreadLocal<byte[]> mSecurityClassLog = null;
}
