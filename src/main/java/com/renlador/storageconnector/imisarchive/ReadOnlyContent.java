package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.imisarc.client.PropertyReadOnlyKind;
import com.renlador.imisarc.client.ReadOnlyACLEntry;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IContentPart;
import com.renlador.storageconnector.entitymodel.IReadOnlyContent;
import com.renlador.storageconnector.entitymodel.IReadOnlyPropertyRights;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.ReadOnlyArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Defines a read-only content property made up of content parts.
 */
class ReadOnlyContent implements IReadOnlyContent
{
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();

    private final Object mGuard = new Object();
    private AbstractEntityStub mStub = null;
    private com.renlador.imisarc.client.ReadOnlyProperty mData = null;

    /**
     * Creates an instance of class {@link ReadOnlyContent}.
     *
     * @param stub  The {@link AbstractEntityStub} being the owner of the content, can be <code>null</code>.
     * @param data  The {@link com.renlador.imisarc.client.ReadOnlyProperty} embedded by this instance, must not
     *              be <code>null</code>.
     */
    ReadOnlyContent( @Nullable AbstractEntityStub stub
                   , @NotNull com.renlador.imisarc.client.ReadOnlyProperty data)
    {
        mStub = stub;
        mData = data;
    }

    /**
     * Exposed so that subclasses lock the same object as this class.
     */
    protected Object getGuard()
    {
        return mGuard;
    }

    protected AbstractEntityStub getStub()
    {
        return mStub;
    }

    @NotNull
    protected com.renlador.imisarc.client.ReadOnlyProperty getData()
    {
        return mData;
    }

    /**
     * Gets the value of the received property.
     *
     * @return The value of the received property.
     */
    public String getName()
    {
        return mData.getName();
    }

    /**
     * Gets the effective rights.
     *
     * @return The requested rights if the property is available, <code>null</code> otherwise.
     */
    @Nullable
    public IReadOnlyPropertyRights getEffectiveRights()
    {
        ReadOnlyACLEntry aclEntry;

        synchronized (mGuard)
        {
            // A new wrapper with no owner and no rights override is built on every call. Results
            // from separate calls are not the same object.
            aclEntry = mData.getEffectiveRights();
            //noinspection ConstantConditions
            return null == aclEntry ? null : new PropertyRights(null, aclEntry, null);
        }
    }

    /**
     * Gets the number of parts stored in the content.
     *
     * @return The number of parts stored in the content.
     */
    public int partsCount()
    {
        return mData.valueCount();
    }

    /**
     * Gets all parts within the content.
     *
     * @return All parts within the content.
     */
    @NotNull
    public IReadOnlyList<IContentPart> getParts()
    {
        List<IContentPart>                                      parts;
        ContentPart                                             part;
        ContentPart                                             parent;
        Map<String, ContentPart>                                addedParts;
        IReadOnlyList<com.renlador.imisarc.client.Property.FileValue>       fileValues;
        IReadOnlyList<IContentPart>                             result = null;

        mLog.entering(this, "getParts");
        try
        {
            //  Transform the received IReadOnlyList<FileValue> into a List<IContentPart>
            parts = new ArrayList<IContentPart>();
            // Parts are indexed by id so that parent links can be resolved. If an id is
            // duplicated, the later part replaces the earlier one in the index, but both stay in
            // the list.
            addedParts = new TreeMap<String, ContentPart>();
            fileValues = mData.getValues(com.renlador.imisarc.client.Property.FileValue.class);
            for (com.renlador.imisarc.client.Property.FileValue fileValue : fileValues)
            {
                part = new ContentPart(fileValue, true);
                addedParts.put(part.getId(), part);
                parts.add(part);
            }
            //  Set all parents after all parts have been added.
            for (com.renlador.imisarc.client.Property.FileValue fileValue : fileValues)
            {
                // This second pass is needed because a child may come before its parent among the
                // values. Every referenced parent must be one of this property's own values.
                if (null != fileValue.getParent())
                {
                    part = addedParts.get(fileValue.getId());
                    parent = addedParts.get(fileValue.getParent().getId());
                    part.setParent(parent);
                    parent.addSubPart(part);
                }
            }
            // The list keeps the back-end order of the values, with children and parents side by
            // side rather than nested.
            result = new ReadOnlyArrayList<IContentPart>(parts);
        }
        finally
        {
            // If an exception is thrown above, the exit is logged with a null result.
            mLog.exiting(this, "getParts", result);
        }

        return result;
    }

    /**
     * Gets the indication whether the property is generally read-only.
     *
     * @return <code>True</code> if the property is generally read-only, <code>false</code> otherwise.
     */
    public boolean isReadOnly()
    {
        // The three read-only checks compare the same single kind, so at most one of them is true.
        return (PropertyReadOnlyKind.ALWAYS == mData.getReadOnlyKind());
    }

    /**
     * Gets the indication whether the property is read-only after creation.
     *
     * @return <code>True</code> if the property is read-only after creation, <code>false</code>
     * otherwise.
     */
    public boolean isReadOnlyAfterCreate()
    {
        return (PropertyReadOnlyKind.AFTER_CREATE == mData.getReadOnlyKind());
    }

    /**
     * Gets the indication whether the property is read-only after check-in.
     *
     * @return <code>True</code> if the property is read-only after check-in, <code>false</code> otherwise.
     */
    public boolean isReadOnlyAfterCheckIn()
    {
        return (PropertyReadOnlyKind.AFTER_CHECK_IN == mData.getReadOnlyKind());
    }

    /**
     * Gets the indication whether the property is versionable.
     *
     * @return <code>True</code> if the property is versionable, <code>false</code> otherwise.
     */
    public boolean isVersionable()
    {
        return mData.isVersionable();
    }

    /**
     * Gets the indication whether the property is public.
     *
     * @return <code>True</code> if the property is public, <code>false</code> otherwise.
     */
    public boolean isPublic()
    {
        return mData.isPublic();
    }
}
