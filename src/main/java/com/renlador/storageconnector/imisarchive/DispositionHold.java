/*
 * Presents a disposition hold definition backed by an EntityStub. Id, name, description and
 * timestamps delegate to the stub, and the creator is read from the "sys:Creator" property on each
 * call. The reason comes from "sys:ret:hold:Reason" and is read once, then cached.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IReadOnlyProperty;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.util.Calendar;

class DispositionHold implements IDispositionHold {
  private EntityStub mData = null;
  private String mReason = null;

  DispositionHold(@NotNull EntityStub data) {
    mData = data;
  }


  //region IDispositionHold Members

  
  public String getId() {
    return mData.getId();
  }

  public String getName() throws StorageConnectorException {
    return mData.getTitle();
  }

  public String getDescription() throws StorageConnectorException {
    return mData.getDescription();
  }

  @NotNull
  public IDirectoryEntity getCreator() throws StorageConnectorException {
    
    IReadOnlyProperty property = mData.getStubProperty("sys:Creator");
    
    return property.getValue(IDirectoryEntity.class);
  }

  @NotNull
  public Calendar created() {
    return mData.created();
  }

  @NotNull
  public Calendar modified() {
    return mData.modified();
  }

  @NotNull
  public Calendar accessed() {
    return mData.accessed();
  }

  public String getReason() throws StorageConnectorException {
    // Locks on the stub's own guard rather than a private one, so this cache shares the lock that
    // protects the stub's data; a null reason is fetched again on each call.
    synchronized (mData.getGuard()) {
      if (null == mReason) {
        IReadOnlyProperty property = mData.getStubProperty("sys:ret:hold:Reason");
        mReason = property.getValue(String.class);
      }

      return mReason;
    }
  }

  //endregion
}
