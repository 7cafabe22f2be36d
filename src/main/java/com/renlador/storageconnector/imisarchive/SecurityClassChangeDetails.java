package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.entitymodel.ISecurityClassChangeDetails;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.util.Calendar;

/**
 * Holds the details of one security class change. All fields are set once in the constructor and
 * never reassigned in this class.
 */
class SecurityClassChangeDetails
        implements ISecurityClassChangeDetails {

    /**
     * Private lock used by every public getter, so no outside code can synchronize on it.
     */
    private final Object mGuard = new Object();
    private Entity mEntity;
    private IDirectoryEntity mAgent;
    private String mReason;
    private Calendar mModified;
    private String mSecurityClassFrom;
    private String mSecurityClassTo;

    /**
     * Creates the details of a security class change.
     *
     * @param entity            the entity whose security class has been changed.
     * @param agent             This object describing the directory "agent" that changed the security class of an entity.
     * @param reason            This String describing the reason of the last security class change.
     * @param modified          The date when the security class has been changed.
     * @param securityClassFrom The previous security clazz
     * @param securityClassTo   The new security class after change.
     */
    SecurityClassChangeDetails(@NotNull Entity entity,
                               @NotNull IDirectoryEntity agent,
                               @NotNull String reason,
                               @NotNull Calendar modified,
                               @NotNull String securityClassFrom,
                               @NotNull String securityClassTo) {
        // References are stored as given, not copied. In particular, the Calendar stays shared
        // with the caller.
        mEntity = entity;
        mAgent = agent;
        mReason = reason;
        mModified = modified;
        mSecurityClassFrom = securityClassFrom;
        mSecurityClassTo = securityClassTo;
    }

    /**
     * Package-private and not guarded, unlike the interface getters.
     */
    @NotNull
    Entity getOwner() {
        return mEntity;
    }

    /**
     * This object describing the directory "agent" that changed the security class of an entity.
     *
     * @return Security class change agent's
     * {@link IDirectoryEntity IDirectoryEntity}.
     */
    @NotNull
    @Override
    public IDirectoryEntity getAgent() {
        synchronized (mGuard) {
            return mAgent;
        }
    }

    /**
     * Obtains the reason of the last security class change.
     *
     * @return Security class change reason.
     */
    @NotNull
    @Override
    public String getReason() {
        synchronized (mGuard) {
            return mReason;
        }
    }

    /**
     * Obtains catalog date and time of the last time a security classwas modified.
     *
     * @return modification date and time as Calendar instance
     * set the values of date and time fields in
     * the given timezone if a date is specified.
     */
    @NotNull
    @Override
    public Calendar modified() {
        synchronized (mGuard) {
            // Returns the stored Calendar itself, so changing it from outside also changes this
            // record.
            return mModified;
        }
    }

    /**
     * Obtains the previous security class before change.
     *
     * @return security class as String.
     */
    @NotNull
    @Override
    public String getSecurityClassFrom() {
        synchronized (mGuard) {
            return mSecurityClassFrom;
        }
    }

    /**
     * Obtains the next security class after change.
     *
     * @return security class as String.
     */
    @NotNull
    @Override
    public String getSecurityClassTo() {
        synchronized (mGuard) {
            return mSecurityClassTo;
        }
    }

}
