/*
 * Tags a log as either IMPORT or EXPORT, with no fields or methods.
 */
package com.renlador.storageconnector.entitymodel;

public enum LogType
{
    IMPORT, EXPORT
}
