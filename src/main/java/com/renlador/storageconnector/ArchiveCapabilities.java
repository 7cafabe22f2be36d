/*
 * Declares five capability constants with no fields or behaviour of their own.
 */
package com.renlador.storageconnector;

public enum ArchiveCapabilities {
    AUDIT_QUERY,
    IMPORT_EXPORT,
    CONTENT_MANAGEMENT,
    REPORTS,
    DRAFT_MANAGEMENT
}
