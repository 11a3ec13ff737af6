/*
 * Keeps a sorted, persisted set of host names that end with one of the entries in
 * HostWhitelist.domains. The set is restored from preferences at construction, and each accepted
 * addDomain writes the full set back under "alice-domains". getUrls turns each stored host into an
 * https origin.
 */
package com.ralvaren.android.staff.storage;

import android.content.SharedPreferences;

import com.ralvaren.android.staff.network.HostWhitelist;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import timber.log.Timber;

public class DomainStore {
    /**
     * The skip-list set keeps its hosts sorted and can be iterated while other threads add to it.
     * Its order is the order shown by toString.
     */
    private Set<String> domains = new ConcurrentSkipListSet<>();
    private SharedPreferences preferences;

    public DomainStore(SharedPreferences preferences) {
        this.preferences = preferences;
        load();
    }

    /**
     * True only for a non-null host that ends with a whitelisted entry and is not stored yet. For
     * example, "app.example.com" passes for an entry "example.com" the first time and fails once
     * it is stored.
     */
    private boolean isAliceDomain(String domain) {
        if (domain == null) return false;
        for (String alice : HostWhitelist.domains) {
            if (domain.endsWith(alice) && !domains.contains(domain)) return true;
        }
        return false;
    }

    /**
     * The whole set is written on each save, replacing the previous stored value.
     */
    private void save() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("alice-domains", domains);
        editor.apply();
        Timber.d("Storing domains: " + this.toString());
    }

    public void addDomain(String domain) {
        if (isAliceDomain(domain)) {
            domains.add(domain);
            save();
        }
    }

    public Set<String> getUrls() {
        Set<String> urls = new HashSet<>();
        for (String domain : domains) urls.add("https://" + domain);
        return urls;
    }

    public void load() {
        // Clearing first makes a reload replace the current contents instead of merging with them.
        // Saved hosts are filtered through the whitelist check again before they are kept.
        domains.clear();
        Set<String> saved = preferences.getStringSet("alice-domains", null);
        if (saved != null) {
            for (String s : saved) {
                if (isAliceDomain(s)) domains.add(s);
            }
            Timber.d("Restored domains: " + this.toString());
        }
    }

    @Override
    public String toString() {
        if (domains.isEmpty()) return "[]";
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<String> it = domains.iterator();
        // The first element is written without a separator, so two hosts print as "[a; b]".
        builder.append(it.next());
        while (it.hasNext()) builder.append("; ").append(it.next());
        builder.append("]");
        return builder.toString();
    }
}
