package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the query scope for an entity collection.
 */
public enum EntityQueryScope {
    /**
     * Properties are enumerated for each entity.
     */
    PROPERTIES,
    /**
     * Templates are enumerated for each entity.
     */
    TEMPLATES,
    /**
     * Parent information is enumerated for each entity.
     */
    PARENT_INFO,
    /**
     * References are enumerated for each entity.
     */
    REFERENCES,
    /**
     * Drafts are enumerated. If specified, only entities which have drafts
     * assigned will be enumerated (also entity version drafts).
     */
    DRAFT,
    /**
     * All entity versions are enumerated, including the immutable versions. If
     * specified, all versions are enumerated, otherwise only the current entity
     * versions (not the outdated versions).
     */
    VERSIONS
}
