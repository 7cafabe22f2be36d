package com.renlador.storageconnector.entitymodel;

/**
 * Specifies the type of the subject for ACL entries. 
 */
public enum ACLEntrySubjectType {
    /**
     * UNKNOWN The subject type is unknown.
     */
    UNKNOWN,    
    /**
     * DIRECTORY_ENTITY Subject is an user, group or role.
     */
    DIRECTORY_ENTITY,
    /**
     * ATTRIBUTE Subject is an application attribute (an arbitrary string), which can be passed at runtime.
     */
    ATTRIBUTE  
}
