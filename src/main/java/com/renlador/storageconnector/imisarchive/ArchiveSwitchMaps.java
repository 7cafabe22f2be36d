/*
 * Builds, once when the class is loaded, one int table per enumeration that Archive switches on,
 * mapping each constant's ordinal() to a small fixed case number starting at 1. Each table is
 * sized to its enum's values().length, so every ordinal is a valid index. A slot left untouched
 * holds 0, which matches none of the numbers assigned here. The static initializer fills the
 * tables one after another, and the package-private arrays are then shared state for code in this
 * package that indexes them with a constant's ordinal().
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.imisarc.client.EntityIdEncoding;
import com.renlador.imisarc.client.EntityIdType;
import com.renlador.storageconnector.AuditQuery;
import com.renlador.storageconnector.ConnectingStage;
import com.renlador.storageconnector.entitymodel.DeletionKind;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.LogType;
import com.renlador.storageconnector.entitymodel.ReportType;

/**
 * Lookup tables that map enumeration ordinals to the case indices
 * of the switch statements used by {@link Archive}.
 */
class ArchiveSwitchMaps {
    /**
     * Each of these final arrays is declared without a value and assigned exactly once in the
     * static block below; the Java rules for static finals make the class fail to compile if one
     * is skipped or assigned twice.
     */
    static final int[] $SwitchMap$com$imis$storageconnector$ConnectingStage;
    static final int[] $SwitchMap$com$imis$storageconnector$entitymodel$ReportType;
    static final int[] $SwitchMap$com$imis$storageconnector$AuditQuery$QueryParamsType;
    static final int[] $SwitchMap$com$imis$storageconnector$AuditQuery$SessionParamsScope;
    static final int[] $SwitchMap$com$imis$storageconnector$AuditQuery$ObjectParamsScope;
    static final int[] $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder;
    static final int[] $SwitchMap$com$imis$storageconnector$entitymodel$EntityIdKind;
    static final int[] $SwitchMap$com$imis$storageconnector$entitymodel$DeletionKind;
    static final int[] $SwitchMap$com$imis$storageconnector$entitymodel$LogType;
    static final int[] $SwitchMap$com$imis$storageconnector$imisarchive$Archive$ReviewType;
    static final int[] $SwitchMap$com$imis$imisarc$client$EntityIdType;
    /**
     * Only this table is allocated at its declaration, which runs before the static block, so the
     * first try blocks can fill it straight away.
     */
    static final int[] $SwitchMap$com$imis$imisarc$client$EntityIdEncoding = new int[EntityIdEncoding.values().length];

    static {
        // Each assignment sits in its own try so that a constant that cannot be resolved at run
        // time raises NoSuchFieldError only for its own slot; that slot stays 0, and the remaining
        // constants and tables are still filled instead of class loading failing.
        try {
            $SwitchMap$com$imis$imisarc$client$EntityIdEncoding[EntityIdEncoding.BASE16.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$imisarc$client$EntityIdEncoding[EntityIdEncoding.BASE64.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$imisarc$client$EntityIdEncoding[EntityIdEncoding.BASE85.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // From here on, each table is allocated just before its entries are set; moving an
        // allocation after its assignments would index a null array and throw
        // NullPointerException, which the NoSuchFieldError handlers do not catch.
        $SwitchMap$com$imis$imisarc$client$EntityIdType = new int[EntityIdType.values().length];
        try {
            $SwitchMap$com$imis$imisarc$client$EntityIdType[EntityIdType.ID192.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$imisarc$client$EntityIdType[EntityIdType.ID256.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        // ReviewType is nested in Archive, so calling values() here also requires
        // Archive.ReviewType to be loadable when this class initializes.
        $SwitchMap$com$imis$storageconnector$imisarchive$Archive$ReviewType = new int[Archive.ReviewType.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$imisarchive$Archive$ReviewType[Archive.ReviewType.REGULAR.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$imisarchive$Archive$ReviewType[Archive.ReviewType.AD_HOC.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        $SwitchMap$com$imis$storageconnector$entitymodel$LogType = new int[LogType.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$LogType[LogType.IMPORT.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$LogType[LogType.EXPORT.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        // The DeletionKind and EntityIdKind tables follow the same pattern; because each table is
        // independent, the same case number, such as 2, stands for different constants in
        // different tables.
        $SwitchMap$com$imis$storageconnector$entitymodel$DeletionKind = new int[DeletionKind.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$DeletionKind[DeletionKind.DELETED.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$DeletionKind[DeletionKind.DISPOSED.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        $SwitchMap$com$imis$storageconnector$entitymodel$EntityIdKind = new int[EntityIdKind.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$EntityIdKind[EntityIdKind.INTERNAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$EntityIdKind[EntityIdKind.CLASSIFICATION_CODE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$EntityIdKind[EntityIdKind.EXTERNAL.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // The six sort orders map to 1 through 6 in the order listed here; for example, the slot
        // at TIMESTAMP_SESSION_OBJECT.ordinal() holds 3, whatever that ordinal is, so the case
        // numbers depend only on this listing and not on the enum's own declaration order.
        $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder = new int[AuditQuery.ResultSortOrder.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder[AuditQuery.ResultSortOrder.SESSION_TIMESTAMP_OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder[AuditQuery.ResultSortOrder.SESSION_OBJECT_TIMESTAMP.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder[AuditQuery.ResultSortOrder.TIMESTAMP_SESSION_OBJECT.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder[AuditQuery.ResultSortOrder.TIMESTAMP_OBJECT_SESSION.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder[AuditQuery.ResultSortOrder.OBJECT_SESSION_TIMESTAMP.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ResultSortOrder[AuditQuery.ResultSortOrder.OBJECT_TIMESTAMP_SESSION.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        // ObjectParamsScope has two entries, 1 and 2; any other constant of that enum keeps 0 in
        // its slot.
        $SwitchMap$com$imis$storageconnector$AuditQuery$ObjectParamsScope = new int[AuditQuery.ObjectParamsScope.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ObjectParamsScope[AuditQuery.ObjectParamsScope.OBJECT_IDS.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$ObjectParamsScope[AuditQuery.ObjectParamsScope.EVENT_IDS.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        $SwitchMap$com$imis$storageconnector$AuditQuery$SessionParamsScope = new int[AuditQuery.SessionParamsScope.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$SessionParamsScope[AuditQuery.SessionParamsScope.ADDRESSES.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$SessionParamsScope[AuditQuery.SessionParamsScope.USER_NAMES.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$SessionParamsScope[AuditQuery.SessionParamsScope.COMPUTER_NAMES.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // The two query parameter kinds, LIST and RANGE, become 1 and 2, in the same way as the
        // scope tables just above.
        $SwitchMap$com$imis$storageconnector$AuditQuery$QueryParamsType = new int[AuditQuery.QueryParamsType.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$QueryParamsType[AuditQuery.QueryParamsType.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$AuditQuery$QueryParamsType[AuditQuery.QueryParamsType.RANGE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        // The six report types get 1 to 6; a ReportType constant not listed here keeps 0 in its
        // slot, so code that switches through this table finds no numbered case for it.
        $SwitchMap$com$imis$storageconnector$entitymodel$ReportType = new int[ReportType.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$ReportType[ReportType.ENTITY_SAVE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$ReportType[ReportType.REVIEW_SAVE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$ReportType[ReportType.ENTITY_MOVE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$ReportType[ReportType.ENTITY_STATUS.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$ReportType[ReportType.REVIEW_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$entitymodel$ReportType[ReportType.ENTITY_SECURITY_CLASS.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        // The last table covers the three connection stages; once it is filled the initializer
        // ends, and every field declared above holds a non-null array.
        $SwitchMap$com$imis$storageconnector$ConnectingStage = new int[ConnectingStage.values().length];
        try {
            $SwitchMap$com$imis$storageconnector$ConnectingStage[ConnectingStage.SESSION_INITIALIZATION.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$ConnectingStage[ConnectingStage.REMOTE_CERTIFICATE_VALIDATION.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$imis$storageconnector$ConnectingStage[ConnectingStage.LOCAL_CERTIFICATE_SELECTION.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
    }
}
