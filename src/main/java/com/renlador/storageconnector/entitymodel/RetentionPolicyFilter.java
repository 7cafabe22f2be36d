/*
 * Names the CLASSES, FOLDERS and DOCUMENTS kinds used in a retention policy context's filter set.
 */
package com.renlador.storageconnector.entitymodel;

public enum  RetentionPolicyFilter
{
    CLASSES, FOLDERS, DOCUMENTS
}
