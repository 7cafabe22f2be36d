/*
 * Describes one content slot without allowing changes: its name, rights, flags and parts. getParts
 * is declared non-null, while getEffectiveRights may return null, so callers must check the rights
 * before using them.
 */
package com.renlador.storageconnector.entitymodel;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.util.IReadOnlyList;

public interface IReadOnlyContent
{
    public String getName();

    @Nullable
    public IReadOnlyPropertyRights getEffectiveRights();

    public int partsCount();

    @NotNull
    public IReadOnlyList<IContentPart> getParts();

    public boolean isReadOnly();

    public boolean isReadOnlyAfterCreate();

    public boolean isReadOnlyAfterCheckIn();

    public boolean isVersionable();

    public boolean isPublic();
}
