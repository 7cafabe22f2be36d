/*
 * Builds an entity's access control list from the back-end client's ACL entries and keeps it in
 * memory. The constructor reads the owner's raw entries once, grouped per subject, and splits them
 * into entity-level entries and per-property entries by scope. Both maps are read, added to and
 * removed from only while holding one shared lock. The two subject-type converters map the
 * connector's subject types to the back-end's and back, one to one. Additions are refused while
 * the owner is closed or read-only.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.imisarc.client.ACLEntry;
import com.renlador.imisarc.client.IAClientException;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.entitymodel.ACLEntrySubjectType;
import com.renlador.storageconnector.entitymodel.IACL;
import com.renlador.storageconnector.entitymodel.IEntityACLEntry;
import com.renlador.storageconnector.entitymodel.IPropertyACLEntry;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.Pair;
import com.renlador.util.ReadOnlyTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ACL implements IACL {

    /**
     * Single lock guarding the owner reference and both entry maps; every accessor and mutator
     * synchronizes on it.
     */
    private final Object mGuard = new Object();
    private AbstractEntity mOwner = null;
    /**
     * Entity-level entries keyed by (subject type, subject); a TreeMap, so iteration follows the
     * natural ordering of the Pair keys.
     */
    private Map<Pair<ACLEntrySubjectType, String>, IEntityACLEntry> mEntries = null;
    /**
     * Property-level entries kept flat, keyed by (property name, (subject type, subject));
     * getPropertyEntries regroups them per property on each call.
     */
    private Map<Pair<String, Pair<ACLEntrySubjectType, String>>, IPropertyACLEntry> mPropertyEntries = null;

    ACL(@NotNull AbstractEntity owner) throws StorageConnectorException {
        mOwner = owner;

        IReadOnlyMap<Pair<com.renlador.imisarc.client.ACLEntrySubjectType, String>, List<ACLEntry>> entityAclEntries;
        try {
            // The back-end returns entries already grouped by (back-end subject type, subject),
            // each with a list of scoped entries that may mix entity-level and property-level
            // rights.
            entityAclEntries = owner.getData().getACLEntries();
        }
        catch (IAClientException e) {
            // The client exception is wrapped so callers only deal with StorageConnectorException;
            // no maps are created when this fails.
            throw new StorageConnectorException("ERR_ENTITY_ACLENTRIES", e); 
        }

        mEntries = new TreeMap<>();
        mPropertyEntries = new TreeMap<>();
        
        for (Map.Entry<Pair<com.renlador.imisarc.client.ACLEntrySubjectType,String>, List<ACLEntry>> entry : entityAclEntries.entrySet()) {
            List<ACLEntry> aclEntries = entry.getValue();
            // Set only when the subject has at least one entry without a property name, so a
            // subject with only property rights gets no entity-level entry.
            boolean createEntityACLEntry = false;
            List<ACLEntry> inheritedDenyRights =  new ArrayList<ACLEntry>();
            List<ACLEntry> inheritedAllowRights = new ArrayList<ACLEntry>();
            ACLEntry explicitDenyRights = null;
            ACLEntry explicitAllowRights = null;
            // A list rather than a set, so properties are later visited in first-seen order, each
            // once.
            List<String> propertyNames = new ArrayList<String>();
            Map<String, List<ACLEntry>> propertiesInheritedDenyRights =  new TreeMap<String, List<ACLEntry>>();
            Map<String, List<ACLEntry>> propertiesInheritedAllowRights =  new TreeMap<String, List<ACLEntry>>();
            Map<String, ACLEntry> propertiesExplicitDenyRights = new TreeMap<String, ACLEntry>();
            Map<String, ACLEntry> propertiesExplicitAllowRights = new TreeMap<String, ACLEntry>();
            
            for(ACLEntry aclEntry : aclEntries) {
                String propertyName = aclEntry.getPropertyName();
                
                // A null property name marks an entity-level entry; any other value marks a right
                // on that named property.
                if(null == propertyName) {
                	createEntityACLEntry = true;
                    
                	switch(aclEntry.getScope()) {
                		case INHERITED_DENY:
                			inheritedDenyRights.add(aclEntry);
                			break;
                		case INHERITED_ALLOW:
                			inheritedAllowRights.add(aclEntry);
                			break;
                		case EXPLICIT_DENY:
                			// Explicit scopes hold a single entry, so if several explicit-deny
                			// entries arrive the last one read replaces the earlier ones; the same
                			// holds for explicit-allow.
                			explicitDenyRights = aclEntry;
                			break;
                		case EXPLICIT_ALLOW:
                			explicitAllowRights = aclEntry;
                			break;
                	}
                }
                else {
                    if(!propertyNames.contains(propertyName)) {
                        propertyNames.add(propertyName);
                    }
                    
                    switch(aclEntry.getScope()) {
	            		case INHERITED_DENY:
	            			List<ACLEntry> propertyInheritedDenyRights = null;
	            			
	                        // Creates the per-property list on first use so inherited entries for
	                        // the same property accumulate, e.g. two INHERITED_DENY entries for
	                        // one property end up in one list of two.
	                        if(!propertiesInheritedDenyRights.containsKey(propertyName)) {
	                        	propertyInheritedDenyRights = new ArrayList<ACLEntry>();
	                        	propertiesInheritedDenyRights.put(propertyName, propertyInheritedDenyRights);
	                        }
	                        else {
	                        	propertyInheritedDenyRights = propertiesInheritedDenyRights.get(propertyName);
	                        }
	                        
	                        propertyInheritedDenyRights.add(aclEntry);
	            			break;
	            		case INHERITED_ALLOW:
	            			List<ACLEntry> propertyInheritedAllowRights = null;
	            			
	                        if(!propertiesInheritedAllowRights.containsKey(propertyName)) {
	                        	propertyInheritedAllowRights = new ArrayList<ACLEntry>();
	                        	propertiesInheritedAllowRights.put(propertyName, propertyInheritedAllowRights);
	                        }
	                        else {
	                        	propertyInheritedAllowRights = propertiesInheritedAllowRights.get(propertyName);
	                        }
	                        
	                        propertyInheritedAllowRights.add(aclEntry);
	            			break;
	            		case EXPLICIT_DENY:
	            			propertiesExplicitDenyRights.put(propertyName, aclEntry);
	            			break;
	            		case EXPLICIT_ALLOW:
	            			propertiesExplicitAllowRights.put(propertyName, aclEntry);
	            			break;
                    }
                }
            }
            
            if(createEntityACLEntry) {
            	// The back-end subject type is converted here; an unmapped type throws
            	// IllegalArgumentException out of the constructor.
            	Pair<ACLEntrySubjectType, String> key = new Pair<ACLEntrySubjectType, String>(
                    fromBackEndACLEntrySubjectType(entry.getKey().getFirst()), 
                    entry.getKey().getSecond());
            	
            	mEntries.put(
                    key,
            		new EntityACLEntry(
                        this,
                        key.getFirst(),
                        key.getSecond(),
                        inheritedDenyRights,
                        inheritedAllowRights,
                        explicitDenyRights,
                        explicitAllowRights));
            }
            
            for(String propertyName : propertyNames) {
            	Pair<String, Pair<ACLEntrySubjectType, String>> key = new Pair<String, Pair<ACLEntrySubjectType, String>>(
                    propertyName, 
                    new Pair<ACLEntrySubjectType, String>(
                        fromBackEndACLEntrySubjectType(entry.getKey().getFirst()), 
                        entry.getKey().getSecond()));
            	
            	List<ACLEntry> propertyInheritedDenyRights = null;
                List<ACLEntry> propertyInheritedAllowRights = null;
                ACLEntry propertyExplicitDenyRights = null;
                ACLEntry propertyExplicitAllowRights = null;
                
                // Map.get returns null for a scope the property never had, so a property with only
                // an EXPLICIT_ALLOW entry gets null inherited lists and a null explicit deny.
                propertyInheritedDenyRights = propertiesInheritedDenyRights.get(propertyName);
                propertyInheritedAllowRights = propertiesInheritedAllowRights.get(propertyName);
                propertyExplicitDenyRights = propertiesExplicitDenyRights.get(propertyName);
                propertyExplicitAllowRights = propertiesExplicitAllowRights.get(propertyName);
                
                mPropertyEntries.put(
                	key,
                	new PropertyACLEntry(
                		this, 
                		propertyName, 
                		key.getSecond().getFirst(), 
                		key.getSecond().getSecond(),
                		propertyInheritedDenyRights,
                		propertyInheritedAllowRights,
                		propertyExplicitDenyRights,
                		propertyExplicitAllowRights));
            }
        }
    }
    
    /**
     * Maps UNKNOWN, DIRECTORY_ENTITY and ATTRIBUTE by name; any other back-end value throws, and a
     * null argument fails in the switch with a NullPointerException.
     */
    static ACLEntrySubjectType fromBackEndACLEntrySubjectType(com.renlador.imisarc.client.ACLEntrySubjectType subjectType) {
        switch(subjectType) {
            case UNKNOWN:
                return ACLEntrySubjectType.UNKNOWN;
            case DIRECTORY_ENTITY:
                return ACLEntrySubjectType.DIRECTORY_ENTITY;
            case ATTRIBUTE:
                return ACLEntrySubjectType.ATTRIBUTE;
            default:
            	throw new IllegalArgumentException("Invalid internal ACL entry subject type.");
        }
    }
    
    /**
     * Inverse of fromBackEndACLEntrySubjectType for the same three values, with the same failure
     * for anything else or null.
     */
    static com.renlador.imisarc.client.ACLEntrySubjectType toBackEndACLEntrySubjectType(ACLEntrySubjectType subjectType) {
        switch(subjectType) {
            case UNKNOWN:
                return com.renlador.imisarc.client.ACLEntrySubjectType.UNKNOWN;
            case DIRECTORY_ENTITY:
                return com.renlador.imisarc.client.ACLEntrySubjectType.DIRECTORY_ENTITY;
            case ATTRIBUTE:
                return com.renlador.imisarc.client.ACLEntrySubjectType.ATTRIBUTE;
            default:
                throw new IllegalArgumentException("Invalid ACL entry subject type.");
        }
    }
    
    @NotNull
    AbstractEntity getOwner() {
    	synchronized(mGuard) {
    		return mOwner;
    	}
    }

    @NotNull
    @Override
    public IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IEntityACLEntry> getEntries() {
    	synchronized(mGuard) {
    		return new ReadOnlyTreeMap<Pair<ACLEntrySubjectType, String>, IEntityACLEntry>(mEntries);
    	}
    }
	
	@NotNull
	@Override
	public IReadOnlyMap<String, IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>> getPropertyEntries() {
		synchronized(mGuard) {
			Map<String, Map<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>> propertyEntries = 
                new TreeMap<String, Map<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>>();
            
            for(Map.Entry<Pair<String, Pair<ACLEntrySubjectType, String>>, IPropertyACLEntry> entry : mPropertyEntries.entrySet()) {
                String propertyName = entry.getKey().getFirst();
                Pair<ACLEntrySubjectType, String> key = entry.getKey().getSecond();
                Map<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry> propertyACLEntries = null;
                
                // Reuses the inner map once a property has been seen, so all subjects of one
                // property land in the same inner map.
                if(propertyEntries.containsKey(propertyName)) {
                    propertyACLEntries = propertyEntries.get(propertyName);
                }
                else {
                    propertyACLEntries = new TreeMap<Pair<ACLEntrySubjectType,String>, IPropertyACLEntry>();
                    propertyEntries.put(propertyName, propertyACLEntries);
                }
                
                propertyACLEntries.put(key, entry.getValue());
                propertyEntries.put(propertyName, propertyACLEntries);
            }
            
            Map<String, IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>> readOnlyPropertyEntries = 
            	new TreeMap<String, IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>>();
            
            // Each inner map is wrapped read-only before being placed in the outer read-only map,
            // so neither level is exposed as a mutable Map.
            for(Map.Entry<String, Map<Pair<ACLEntrySubjectType, String>,IPropertyACLEntry>> entry : propertyEntries.entrySet()) {
            	readOnlyPropertyEntries.put(
            		entry.getKey(), 
            		new ReadOnlyTreeMap<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>(entry.getValue()));
            }

			return new ReadOnlyTreeMap<String, IReadOnlyMap<Pair<ACLEntrySubjectType, String>, IPropertyACLEntry>>(readOnlyPropertyEntries);
		}
	}
	
	@NotNull
	@Override
	public IEntityACLEntry addEntry(ACLEntrySubjectType subjectType, @NotNull String subject)
            throws StorageConnectorException {
		// Checked before taking the lock, so a null subject fails fast even on a closed or
		// read-only owner.
		if(null == subject) {
			throw new NullPointerException("subject is a null reference.");
		}
        
        synchronized(mGuard) {
			// Closed is checked before read-only, so a closed read-only owner reports
			// ERR_ENTITY_CLOSED.
			if(mOwner.isClosed()) {
				throw new StorageConnectorException("ERR_ENTITY_CLOSED");
			}
			
			if(mOwner.isReadOnly()) {
				throw new StorageConnectorException("ERR_ENTITY_READONLY");
			}
            
            Pair<ACLEntrySubjectType, String> key = new Pair<ACLEntrySubjectType, String>(
                subjectType,
                subject);
            
            // One entity-level entry per (subject type, subject); adding the same pair again
            // throws instead of replacing the existing entry and its rights.
            if(mEntries.containsKey(key)) {
                throw new StorageConnectorException("ERR_ACL_ACLENTRYEXISTS", subject);
            }
            
            // A new entry starts with no rights: all four rights arguments are null.
            IEntityACLEntry aclEntry = new EntityACLEntry(this, subjectType, subject, null, null, null, null);
            
            mEntries.put(key, aclEntry);
            
            return aclEntry;
        }
	}

	@NotNull
	@Override
	public IPropertyACLEntry addPropertyEntry(@NotNull String propertyName, ACLEntrySubjectType subjectType,
            @NotNull String subject) throws StorageConnectorException {
		// Both names are checked before the lock, property name first, so a call with both null
		// reports propertyName.
		if(null == propertyName) {
			throw new NullPointerException("propertyName is a null reference.");
		}
		
		if(null == subject) {
			throw new NullPointerException("subject is a null reference.");
		}
        
        synchronized(mGuard) {
			if(mOwner.isClosed()) {
				throw new StorageConnectorException("ERR_ENTITY_CLOSED");
			}
			
			if(mOwner.isReadOnly()) {
				throw new StorageConnectorException("ERR_ENTITY_READONLY");
			}
            
            Pair<String, Pair<ACLEntrySubjectType, String>> key = new Pair<String, Pair<ACLEntrySubjectType, String>>(
                propertyName, 
                new Pair<ACLEntrySubjectType, String>(
                    subjectType,
                    subject));
            
            // Uniqueness is per property and subject: the same subject may hold entries on several
            // properties, but not two on one property.
            if(mPropertyEntries.containsKey(key)) {
                throw new StorageConnectorException("ERR_ACL_PROPERTYACLENTRYEXISTS", propertyName, subject);
            }
            
            IPropertyACLEntry propertyACLEntry = new PropertyACLEntry(this, propertyName, subjectType, subject, null, null, null, null);
            
            mPropertyEntries.put(key, propertyACLEntry);
            
            return propertyACLEntry;
        }
	}
    
    /**
     * No closed or read-only check and no null check here; removing a key that is absent leaves
     * the map unchanged.
     */
    void removeEntry(ACLEntrySubjectType subjectType, String subject) {
    	synchronized(mGuard) {
            Pair<ACLEntrySubjectType, String> key = new Pair<ACLEntrySubjectType, String>(subjectType, subject);
            mEntries.remove(key);
    	}
    }
    
    /**
     * Builds the same nested key shape used by the constructor and addPropertyEntry; a key missing
     * from the map is ignored by remove.
     */
    void removePropertyEntry(String propertyName, ACLEntrySubjectType subjectType, String subject) {
    	synchronized(mGuard) {
            Pair<String, Pair<ACLEntrySubjectType, String>> key = new Pair<String, Pair<ACLEntrySubjectType, String>>(
	                propertyName, 
	                new Pair<ACLEntrySubjectType, String>(
	                    subjectType,
	                    subject));
            mPropertyEntries.remove(key);
    	}
    }
}
