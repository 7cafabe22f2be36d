/*
 * Keeps one process-wide registry, keyed by host, of open Archive objects, plus four caches per
 * host that are created on first request: directory entities (optionally split by group),
 * templates, retention policies and disposition holds. Each cache is a CachedTreeMap subclass
 * whose loaders take a copy of the host's archive set through getArchives and ask each archive in
 * turn until one answers without a login, connector or IO failure. Archives enter through set and
 * leave through remove. When the last archive of a host is removed, all four caches of that host
 * are cleared and dropped. Each map has its own guard object, and remove takes mGuard before each
 * cache guard.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.StorageConnectorLogger;
import com.renlador.storageconnector.entitymodel.IDispositionHold;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.services.IDirectoryEntity;
import com.renlador.util.IReadOnlyList;
import com.renlador.util.IReadOnlyMap;
import com.renlador.util.ReadOnlyArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Holds static shared data.
 */
class SharedData {
    
    /**
     * Logs.
     */
    private static final StorageConnectorLogger mLog = StorageConnectorLogger.getInstance();
    
    /**
     * Gets the static instance.
     * @return The shared instance.
     */
    public static synchronized SharedData getInstance() {
        // The method is static synchronized, so two threads calling it first at the same time
        // still create only one instance; every later call returns that same object.
        if (null == SharedData.mInstance)
            SharedData.mInstance = new SharedData();
        return SharedData.mInstance;
    }
    
    /**
     * Stays null until the first getInstance call, which is the only place that assigns it.
     */
    private static SharedData mInstance = null;
    
    /**
     * Initializes the object
     */
    private SharedData() {}
    
    /**
     * The time span that has to pass before a cache item
     * is considered timed out.
     */
    private static final int READ_PERIOD = 13500;
    
    /**
     * The longer time span that has to pass before a cache item
     * is considered timed out, used for retention policies and
     * disposition holds.
     */
    private static final int READ_PERIOD_30_MIN = 27000;
    
    /**
     * Holds the archive objects.
     */
    private Map<String, Set<Archive>> mData = new HashMap<>();
    
    /**
     * Holds all the directory entity objects.
     */
    private Map<String, DirectoryEntitiesMap> mDirectoryEntitiesMaps = new HashMap<>();

    /**
     * Holds all the templates objects.
     */
    private Map<String, TemplateTreeMap> mTemplates = new HashMap<>();
    
    /**
     * Holds all the retentions policies objects.
     */
    private Map<String, RetentionPolicyTreeMap> mRetentionPolicies = new HashMap<>();
    
    /**
     *  Holds all the disposition holds.
     */
    private Map<String, DispositionHoldTreeMap> mDispositionHolds = new HashMap<>();
    
    /**
     * Synchronize identifier.
     */
    private final Object mGuard = new Object();
    
    /**
     * Synchronize identifier.
     */
    private final Object mTemplatesGuard = new Object();
    
    /**
     * Synchronize identifier.
     */
    private final Object mDirectoryGuard = new Object();
    
    /**
     * Synchronize identifier.
     */
    private final Object mRetentionPoliciesGuard = new Object();
    
    /**
     * Synchronize identifier.
     */
    private final Object mDispositionHoldsGuard = new Object();
    
    /**
     * Sets archive to the shared data.
     * @param archive Archive to add.
     */
    void set(Archive archive) {
        // A null archive is ignored rather than stored.
        if (null == archive)
            return;
        
        mLog.info(this, "set", 
                "Setting value to cache key:''{0}''.",
                archive.getHost());
        
        // A closed archive is logged but not registered, so the cache loaders never try it.
        if (archive.isClosed()) {
            return;
        }
        
        // Archives are grouped by host, so several archives with the same host become alternatives
        // that the loaders of that host's caches can fall back on.
        String key = archive.getHost();
        synchronized(mGuard) {
            Set<Archive> list = mData.get(key);
            // The set for a host is created with its first archive; being a HashSet, adding an
            // archive already present by its equals and hashCode leaves it unchanged.
            if (null == list) {
                list = new HashSet<>();
                mData.put(key, list);
            }
            list.add(archive);
        }
    }
    
    /**
     * Removes the archive from shared data.
     * @param archive Archive to remove.
     */
    void remove(Archive archive) {
        
        // Null is ignored, as in set.
        if (null == archive)
            return;
        
        String key = archive.getHost();
        
        mLog.info(this, "remove", 
                "Removing archive host:''{0}''.",
                key);
        
        synchronized(mGuard) {
            Set<Archive> archives = mData.get(key);
            if (null != archives) {
                
                archives.remove(archive);
                
                // The host's caches are torn down only when it has no archives left; while at
                // least one remains, cached entries stay and later loads use the remaining
                // archives.
                if (archives.size() <= 0) {
                    
                    mData.remove(key);
                    
                    // Each cache map is cleared before it is dropped from its registry, so a
                    // caller still holding a map obtained earlier sees it emptied; for directory
                    // entities the clear also empties every group sub-map.
                    synchronized(mDirectoryGuard) {
                        DirectoryEntitiesMap map = mDirectoryEntitiesMaps.get(key);
                        if (null != map) {
                            map.clear();
                        }
                        mDirectoryEntitiesMaps.remove(key);
                    }
                    
                    synchronized(mTemplatesGuard) {
                        TemplateTreeMap map = mTemplates.get(key);
                        if (null != map) {
                            map.clear();
                        }
                        mTemplates.remove(key);
                    }
                    
                    synchronized(mRetentionPoliciesGuard) {
                        RetentionPolicyTreeMap map = mRetentionPolicies.get(key);
                        if (null != map) {
                            map.clear();
                        }
                        mRetentionPolicies.remove(key);
                    }
                    
                    synchronized(mDispositionHoldsGuard) {
                        DispositionHoldTreeMap map = mDispositionHolds.get(key);
                        if (null != map) {
                            map.clear();
                        }
                        mDispositionHolds.remove(key);
                    }
                }
            }
        }
    }
    
    /**
     * Gets the count of archives.
     * @return The count of archives.
     */
    private long getSize() {
        // Sums the archives of every host under mGuard; it is called only for the log message in
        // getArchives.
        long size = 0;
        synchronized(mGuard) {
            for (Set<Archive> set : mData.values()) {
                size += set.size();
            }
        }
        return size;
    }
    
    /**
     * Gets the archives list from shared data.
     * @param host Host to search.
     * @return The set of objects.
     */
    Set<Archive> getArchives(String host) {
        
        // getSize takes mGuard here, before the host is checked; the inner-class loaders call this
        // method while already holding mGuard, which works because Java monitors are reentrant.
        mLog.info(this, "getArchives", 
                "Getting archives:''{0}'', size:{1}",
                host,
                getSize());
        
        if (null == host)
            throw new NullPointerException("Host is a null reference.");
        
        Set<Archive> result = null;
        
        synchronized(mGuard) {
            
            // A copy is returned, so callers can walk it while archives are added or removed.
            result = mData.containsKey(host) ? new HashSet<>(mData.get(host)) : null;
        }
        
        // A host with no registered archives, including one whose last archive was removed, is an
        // error; loaders that call this method let the exception propagate out of readValue or
        // readElements.
        if (null == result)
            throw new IllegalArgumentException("Archive host '" + host +"' not found");
        
        return result;
    }
    
    @NotNull
    IReadOnlyMap<String, ITemplate> getTemplates(String host) {
        // The template cache for a host is created on first request even if no archive is
        // registered for that host yet; loading it then fails in getArchives until an archive is
        // set.
        TemplateTreeMap map = null;
        synchronized(mTemplatesGuard) {
            map = mTemplates.get(host);
            if (null == map) {
                map = new TemplateTreeMap(host);
                mTemplates.put(host, map);
            }
        }
        return map;
    }
    
    @NotNull
    IReadOnlyMap<String, IRetentionPolicy> getRetentionPolicies(String host) {
        // Same create-on-first-request pattern as getTemplates, under the retention-policy guard.
        RetentionPolicyTreeMap map = null;
        synchronized(mRetentionPoliciesGuard) {
            map = mRetentionPolicies.get(host);
            if (null == map) {
                map = new RetentionPolicyTreeMap(host);
                mRetentionPolicies.put(host, map);
            }
        }
        return map;
    }

    @NotNull
    public IReadOnlyMap<String, IDispositionHold> getDispositionHolds(String host) {
        // Same pattern again, under the disposition-hold guard.
        DispositionHoldTreeMap map = null;
        synchronized(mDispositionHoldsGuard) {
            map = mDispositionHolds.get(host);
            if (null == map) {
                map = new DispositionHoldTreeMap(host);
                mDispositionHolds.put(host, map);
            }
        }
        return map;
    }
    
    @NotNull 
    IReadOnlyMap<String, IDirectoryEntity> getDirectoryEntities(
            String host, 
            @Nullable String group) {
        
        // The host-level map is found or created under mDirectoryGuard, but the group lookup below
        // runs outside it, under the map's own mGroupsGuard.
        DirectoryEntitiesMap map = null;
        
        synchronized(mDirectoryGuard) {
            map = mDirectoryEntitiesMaps.get(host);
            if (null == map) {
                map = new DirectoryEntitiesMap(host);
                mDirectoryEntitiesMaps.put(host, map);
            }
        }
        
        // A null or empty group returns the host-level map; any other group returns a separate
        // cached sub-map that loads only that group's entities, so the host map and each group map
        // time out and refresh independently.
        if (null != group && group.length() > 0)
            return map.getGroup(group);
        else
            return map;
    }
    
    @NotNull
    IReadOnlyList<IDirectoryEntity> searchDirectoryEntities(
            String host, String query) {
        
        DirectoryEntitiesMap map = null;
        
        synchronized(mDirectoryGuard) {
            map = mDirectoryEntitiesMaps.get(host);
            if (null == map) {
                map = new DirectoryEntitiesMap(host);
                mDirectoryEntitiesMaps.put(host, map);
            }
        }
        
        // Searches the host-level map only, never a group sub-map.
        return map.search(query);
    }
    
    void refreshDirectoryEntity(String host, String subject) {
        
        if (null == subject)
            return;
        
        // Only a map that already exists is refreshed; if none was created for the host yet,
        // nothing is cached and the call does nothing.
        synchronized(mDirectoryGuard) {
            DirectoryEntitiesMap map = mDirectoryEntitiesMaps.get(host);
            if (null != map) {
                mLog.info(this, "refreshDirectoryEntity", 
                        "Refreshing directory entity host:''{0}'', subject:''{1}''",
                        host,
                        subject);
                // Refreshes the subject in the host-level map only; group sub-maps held in mGroups
                // keep their own entries.
                map.refreshElement(subject);
            }
        }
    }
    
    /**
     * Directory-entity cache for one host, or for one group of a host when mGroup is set; group
     * maps hang below the host map in mGroups.
     */
    private class DirectoryEntitiesMap extends CachedTreeMap<String, IDirectoryEntity> {

        private final Object mGroupsGuard = new Object();
        
        private String mHost;
        
        /**
         * Null for the host-level map; passed to readDirectoryEntities so each map loads only its
         * own scope.
         */
        private String mGroup;
        
        /**
         * Created on the first getGroup call; getGroup is called only from getDirectoryEntities,
         * on the host-level map.
         */
        private Map<String, DirectoryEntitiesMap> mGroups;
        
        DirectoryEntitiesMap(String host) {
            
            // The host-level map uses READ_PERIOD and leaves mGroup null.
            super(
                    String.class, 
                    IDirectoryEntity.class, 
                    SharedData.READ_PERIOD);
            
            mHost = host;
            mLog.info(this, "<init>", "Directory entities map created host:''{0}''", host);
        }
        
        /**
         * Group sub-map constructor, used only by getGroup; it keeps the parent's host and the
         * group key.
         */
        DirectoryEntitiesMap(String host, String group) {
            
            super(
                    String.class, 
                    IDirectoryEntity.class, 
                    SharedData.READ_PERIOD);
            
            mHost = host;
            mGroup = group;
            mLog.info(this, "<init>", "Directory entities map created host:''{0}'', group:''{1}''", host, group);
        }
        
        /**
         * Returns the same sub-map for the same group key on every call until clear empties
         * mGroups.
         */
        private DirectoryEntitiesMap getGroup(String key) {
            DirectoryEntitiesMap map = null;
            
            synchronized(mGroupsGuard) {
                
                if (null == mGroups)
                    mGroups = new HashMap<>();
                
                map = mGroups.get(key);
                if (null == map) {
                    
                    map = new DirectoryEntitiesMap(this.mHost, key);
                    mGroups.put(key, map);
                }
                
                return map;
            }
        }
        
        /**
         * Clearing the host map also clears every group sub-map and forgets them, so a later
         * getGroup builds fresh ones.
         */
        @Override
        public void clear() {
            super.clear();
            
            synchronized(mGroupsGuard) {
                
                if (null != mGroups) {
                    
                    for (DirectoryEntitiesMap map : mGroups.values()) {
                        
                        map.clear();
                    }
                    
                    mGroups.clear();
                }
            }
        }
        
        IReadOnlyList<IDirectoryEntity> search(String query) {
            
            mLog.debug(this, "search", "Searching query:''{0}''", query);
            
            // A null or empty query gives an empty list without walking the cache. A query of only
            // spaces passes this check: trimmed it becomes "", which splits into one empty term
            // that every non-null field contains, so each entity with at least one non-null
            // searched field is returned.
            if (null == query || query.length() <= 0) {
                return new ReadOnlyArrayList<IDirectoryEntity>();
            }
            
            List<IDirectoryEntity> list = new ArrayList<>();
            
            // The query is trimmed, lowercased and split on runs of spaces, and each term is
            // matched as a substring. For example, "ann smith" gives the terms "ann" and "smith",
            // and an entity whose first name is "Anna" matches on the first term.
            String[] search = query.trim().toLowerCase().split(" +");
            
            try {
                
                for (IDirectoryEntity directoryEntity : this.values()) {
                    
                    for (String q : search) {
                        
                        // Terms are OR-ed: an entity matches when any one term is a substring of
                        // any of its five fields that is not null, compared in lowercase.
                        if ((null != directoryEntity.getSubject() && 
                                directoryEntity.getSubject().toLowerCase().contains(q)) ||
                            (null != directoryEntity.getLastName() &&
                                directoryEntity.getLastName().toLowerCase().contains(q)) ||
                            (null != directoryEntity.getFirstName() &&
                                directoryEntity.getFirstName().toLowerCase().contains(q)) ||
                            (null != directoryEntity.getEmail() && 
                                directoryEntity.getEmail().toLowerCase().contains(q)) ||
                            (null != directoryEntity.getDescription() && 
                                directoryEntity.getDescription().toLowerCase().contains(q))) {
                            
                            list.add(directoryEntity);
                            
                            // Leaves the term loop after the first match, so an entity appears at
                            // most once in the result.
                            break;
                        }
                    }
                }
            } catch(Throwable e) {
                // Any failure, including one thrown while walking the values, is logged, and the
                // entities matched before it are still returned.
                mLog.error(this, "search", e);
            }
            
            IReadOnlyList<IDirectoryEntity> result = new ReadOnlyArrayList<>(list);
            
            mLog.info(this, "search", "Search finished results:''{0}''", result.size());
            
            return result;
        }
        
        @Override
        @Nullable
        protected IDirectoryEntity readValue(@NotNull String subject) throws Throwable {
            
            mLog.info(this, "readValue", "Reading value:''{0}''", subject);
            
            Set<Archive> archives = null;
            
            // getArchives returns a copy taken under mGuard, so the loop below walks a snapshot
            // while other threads set or remove archives.
            synchronized(mGuard) {
                
                archives = getArchives(this.mHost);
            }
            
            IDirectoryEntity result = null;
            
            // Archives are tried in the set's iteration order, which a HashSet does not fix; the
            // first archive that returns without a login, connector or IO exception supplies the
            // result, even a null one, and any other exception type propagates.
            for (Archive archive : archives) {
            
                try {
                    result = archive.readDirectoryEntity(subject);
                    break;
                } catch (LoginException e) {
                    mLog.error(this, "readValue", e);
                } catch (StorageConnectorException e) {
                    mLog.error(this, "readValue", e);
                } catch (IOException e) {
                    mLog.error(this, "readValue", e);
                }
            }
            
            // If every archive threw, result is still null here and null is returned.
            mLog.info(this, "readValue", "Value read:''{0}''", result);
            
            return result;
        }

        @Override
        @NotNull
        protected Map<String, IDirectoryEntity> readElements() throws Throwable {
            
            mLog.info(this, "readElements", "Reading elements...");
            
            Map<String, IDirectoryEntity> result = null;
            Set<Archive> archives = null;
            
            synchronized(mGuard) {
                archives = getArchives(this.mHost);
            }
            
            for (Archive archive : archives) {
            
                try {
                    // Passes mGroup, null for the host-level map, so a group map loads only that
                    // group.
                    result = archive.readDirectoryEntities(this.mGroup);
                    break;
                } catch (LoginException e) {
                    mLog.error(this, "readElements", e);
                } catch (StorageConnectorException e) {
                    mLog.error(this, "readElements", e);
                } catch (IOException e) {
                    mLog.error(this, "readElements", e);
                }
            }
            
            // When every archive threw, an empty map is returned so the @NotNull contract holds.
            if (null == result)
                result = new HashMap<>();
            
            mLog.info(this, "readElements", "Elements read size:{0}.", result.size());
            
            return result;
        }
    }
    
    /**
     * Template cache for one host using READ_PERIOD; unlike the directory map, it returns straight
     * from the loop instead of breaking.
     */
    private class TemplateTreeMap extends CachedTreeMap<String, ITemplate> {
        
        private String mHost = null;
                
        public TemplateTreeMap(@NotNull String host) {
            super(
                    String.class, 
                    ITemplate.class, 
                    SharedData.READ_PERIOD);

            this.mHost = host;
            
            mLog.info(this, "<init>", "Template tree map created host:''{0}''", mHost);
        }

        @Override
        @Nullable
        protected ITemplate readValue(@NotNull String templateId) throws Throwable {
            
            Set<Archive> archives = null;
            
            synchronized(mGuard) {
                
                archives = getArchives(this.mHost);
            }
            
            for (Archive archive : archives) {
            
                try {
                    // The first archive that answers without a login, connector or IO exception
                    // decides the value; later archives are not asked.
                    return archive.readTemplate(templateId);
                } catch (LoginException e) {
                    mLog.error(this, "readElements", e);
                } catch (StorageConnectorException e) {
                    mLog.error(this, "readElements", e);
                } catch (IOException e) {
                    mLog.error(this, "readElements", e);
                }
            }
            
            // Reached only when every archive threw one of the caught exceptions, since
            // getArchives never returns an empty set: remove drops a host as soon as its set
            // empties.
            return null;
        }
        
        @Override
        @NotNull
        protected Map<String, ITemplate> readElements() throws Throwable {
            
            Set<Archive> archives = null;
            
            synchronized(mGuard) {
                archives = getArchives(this.mHost);
            }
            
            for (Archive archive : archives) {
            
                try {
                    return archive.readTemplates();
                } catch (LoginException e) {
                    mLog.error(this, "readElements", e);
                } catch (StorageConnectorException e) {
                    mLog.error(this, "readElements", e);
                } catch (IOException e) {
                    mLog.error(this, "readElements", e);
                }
            }
            
            // Same fallback: an empty map once every archive has failed.
            return new HashMap<>();
        }
        
        @Override
        public void clear() {
            super.clear();
        }
    }
    
    /**
     * Retention-policy cache using READ_PERIOD_30_MIN, twice READ_PERIOD, so its entries count as
     * timed out after double the span used by the directory and template caches; only readElements
     * is overridden here.
     */
    private class RetentionPolicyTreeMap extends CachedTreeMap<String, IRetentionPolicy> {
        
        private String mHost = null;
                
        public RetentionPolicyTreeMap(@NotNull String host) {
            super(
                    String.class, 
                    IRetentionPolicy.class, 
                    SharedData.READ_PERIOD_30_MIN);
            
            this.mHost = host;
            
            mLog.info(this, "<init>", "Retention policy tree map created host:''{0}''", mHost);
        }

        @Override
        @NotNull
        protected Map<String, IRetentionPolicy> readElements() throws Throwable {
            
            Set<Archive> archives = null;
            
            synchronized(mGuard) {
                archives = getArchives(this.mHost);
            }
            
            for (Archive archive : archives) {
            
                try {
                    return archive.readRetentionPolicies();
                } catch (LoginException e) {
                    mLog.error(this, "readElements", e);
                } catch (StorageConnectorException e) {
                    mLog.error(this, "readElements", e);
                } catch (IOException e) {
                    mLog.error(this, "readElements", e);
                }
            }
            
            // Empty map once every archive has failed.
            return new HashMap<>();
        }
        
        @Override
        public void clear() {
            super.clear();
        }
    } 
    
    /**
     * Disposition-hold cache with the same longer period and the same first-archive-wins loading
     * as the retention-policy cache.
     */
    private class DispositionHoldTreeMap extends CachedTreeMap<String, IDispositionHold> {
        
        private String mHost = null;
                
        public DispositionHoldTreeMap(String host) {
            super(
                    String.class, 
                    IDispositionHold.class, 
                    SharedData.READ_PERIOD_30_MIN);
            
            this.mHost = host;
            
            mLog.info(this, "<init>", "Disposition hold tree map created host:''{0}''", mHost);
        }

        @Override
        @NotNull
        protected Map<String, IDispositionHold> readElements() throws Throwable {
            
            Set<Archive> archives = null;
            
            synchronized(mGuard) {
                archives = getArchives(this.mHost);
            }
            
            for (Archive archive : archives) {
            
                try {
                    return archive.readDispositionHolds();
                } catch (LoginException e) {
                    mLog.error(this, "readElements", e);
                } catch (StorageConnectorException e) {
                    mLog.error(this, "readElements", e);
                } catch (IOException e) {
                    mLog.error(this, "readElements", e);
                }
            }
            
            // Empty map once every archive has failed.
            return new HashMap<>();
        }
        
        @Override
        public void clear() {
            super.clear();
        }
    } 
    
}
