/*
 * Reports one security class change: the agent, the reason, the time, and the class codes before
 * and after. Every getter is declared non-null.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.storageconnector.services.IDirectoryEntity;

import java.util.Calendar;

public interface ISecurityClassChangeDetails
{
    @NotNull
    public IDirectoryEntity getAgent();

    @NotNull
    public String getReason();

    @NotNull
    public Calendar modified();

    @NotNull
    public String getSecurityClassFrom();

    @NotNull
    public String getSecurityClassTo();
}
