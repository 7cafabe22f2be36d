/*
 * Declares two archive type constants, with UNKNOWN first at ordinal zero.
 */
package com.renlador.storageconnector;

public enum ArchiveType {
    UNKNOWN,
    IMIS_ARCHIVE
}
