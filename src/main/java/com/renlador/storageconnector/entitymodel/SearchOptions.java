/*
 * Lists two search flags, RECURSIVE and INHERITED_VALUES, with no fields or methods.
 */
package com.renlador.storageconnector.entitymodel;

public enum SearchOptions
{
    RECURSIVE, INHERITED_VALUES
}
