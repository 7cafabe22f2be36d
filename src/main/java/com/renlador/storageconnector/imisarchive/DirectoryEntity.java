/*
 * Adapts a back-end directory entry, either a user or a group, to IDirectoryEntity. Most getters
 * pass straight through to mData. The security class is resolved once, in the constructor, through
 * the template's "sys:SecurityClass" pick list. The icon is fetched lazily from the archives
 * registered for the same host and cached under mGuard.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.services.DirectoryEntityType;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.storageconnector.services.IIcon;

import java.io.IOException;
import java.util.Set;

import javax.security.auth.login.LoginException;

class DirectoryEntity implements IDirectoryEntity {
  private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

  private final Object mGuard = new Object();
  /**
   * Host used to find archives for icon lookup; when it is null, getIcon always returns null.
   */
  private final String mHost;
  private com.renlador.imisarc.client.DirectoryEntity mData = null;
  private String mSecurityClass;
  private IIcon mIcon;

  /**
   * With no template, mSecurityClass stays null. Otherwise the numeric id is looked up in the pick
   * list; for example, id 5 with no matching entry is stored as "5".
   */
  DirectoryEntity(@NotNull com.renlador.imisarc.client.DirectoryEntity data,
                  String host,
                  Template template)
    throws StorageConnectorException {

    mData = data;
    mHost = host;

    if (null != template) {
      long securityClassId = data.getSecurityClass();
      IPickListValue securityClass =
        template.getPickListValue("sys:SecurityClass", Long.class, Long.valueOf(securityClassId));

      if (null != securityClass) {
        mSecurityClass = securityClass.getKey();
      }
      else {
        mSecurityClass = Long.toString(securityClassId);
      }
    }
  }


//region IDirectoryEntity Members

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getType()
   */
  public DirectoryEntityType getType() {
    // Any back-end type other than USER or GROUP is reported as UNKNOWN.
    switch (mData.getType()) {
      case USER:
        return DirectoryEntityType.USER;

      case GROUP:
        return DirectoryEntityType.GROUP;

      default:
        return DirectoryEntityType.UNKNOWN;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getSubject()
   */
  public String getSubject() {
    return mData.getSubject();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getFirstName()
   */
  public String getFirstName() {
    return mData.getFirstName();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getLastName()
   */
  public String getLastName() {
    return mData.getLastName();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getEmail()
   */
  public String getEmail() {
    return mData.getEmail();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getDescription()
   */
  public String getDescription() {
    return mData.getDescription();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getSecurityClass()
   */
  public String getSecurityClass() throws StorageConnectorException {
    // Returns the value fixed at construction, which is null if no template was given.
    return mSecurityClass;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#getIcon()
   */
  @Nullable
  public IIcon getIcon()
    throws LoginException, StorageConnectorException, IOException {

    // The icon is requested only when the back end reports that one exists and a host is known.
    if (mData.hasIcon() && (null != mHost)) {
      synchronized (mGuard) {
        if (null == mIcon) {
          Set<Archive> archives;

          try {
            // Any failure to obtain the archives is logged and yields null without caching
            // anything, so a later call tries again.
            archives = SharedData.getInstance().getArchives(mHost);
          }
          catch (Throwable e) {
            mLog.error(this, "getIcon", e);
            return null;
          }

          // Archives are tried in set iteration order, and the first one that answers ends the
          // loop. Each failure is logged before moving to the next archive, and if every archive
          // fails, mIcon stays null and is retried next time.
          for (Archive archive : archives) {
            try {
              mIcon = archive.readDirectoryEntityIcon(getSubject());
              break;
            }
            catch (LoginException e) {
              mLog.error(this, "getIcon", e);
            }
            catch (StorageConnectorException e) {
              mLog.error(this, "getIcon", e);
            }
            catch (IOException e) {
              mLog.error(this, "getIcon", e);
            }
          }
        }

        return mIcon;
      }
    }

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#isEnabled()
   */
  public boolean isEnabled() {
    return mData.isEnabled();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.renlador.storageconnector.services.IDirectoryEntity#isDeleted()
   */
  public boolean isDeleted() {
    return mData.isDeleted();
  }

//endregion

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    // Only the subject is rendered, for example subject:'jdoe'.
    StringBuilder sb = new StringBuilder();
    sb.append("subject:'");
    sb.append(this.getSubject());
    sb.append("'");

    return sb.toString();
  }
}
