/*
 * Links a Retention to one disposition hold through a back-end RetentionEntry. getDefinition finds
 * the hold by the entry's id among the archive's holds, which it reaches through the retention's
 * owner. delete removes the entry in the back end and then from the owning retention. It refuses
 * to act when the retention is closed or the entry is inherited.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.imisarc.client.RetentionEntry;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IDispositionHoldEntry;

class DispositionHoldEntry implements IDispositionHoldEntry {
  private final Object mGuard;
  private static final StorageConnectorLogger mLog;
  private Retention mOwner;
  private RetentionEntry mData;

  DispositionHoldEntry(@NotNull Retention owner, @NotNull RetentionEntry data) {
    mGuard = new Object();
    mOwner = null;
    mData = null;

    mOwner = owner;
    mData = data;
  }

  @NotNull
  Retention getOwner() {
    synchronized (mGuard) {
      return mOwner;
    }
  }

  
  public boolean isInherited() {
    synchronized (mGuard) {
      return mData.isInherited();
    }
  }

  @NotNull
  public IDispositionHold getDefinition() throws StorageConnectorException {
    synchronized (mGuard) {
      return mOwner.getOwner().getArchive().getDispositionHolds().get(mData.getId());
    }
  }

  
  public void delete() throws StorageConnectorException {
    mLog.entering(this, "delete");

    try {
      synchronized (mGuard) {
        // Both checks run before any back-end call, so a closed retention or an inherited entry is
        // rejected without contacting the server.
        if (mOwner.isClosed()) {
          throw new StorageConnectorException("ERR_RETENTION_CLOSED");
        }

        if (this.isInherited()) {
          throw new StorageConnectorException("ERR_DISPOSITIONHOLDENTRY_INHERITED");
        }

        try {
          mData.delete();
        }
        catch (IAClientException e) {
          throw new StorageConnectorException("ERR_DISPOSITIONHOLDENTRY_DELETE", e);
        }

        // The local removal happens only after the back-end delete returns, so if that call
        // throws, the entry stays in the owning retention.
        mOwner.removeDispositionHoldEntry(mData.getId());
      }
    }
    finally {
      mLog.exiting(this, "delete");
    }
  }

  static {
    mLog = StorageConnectorLogger.getInstance();
  }
}
