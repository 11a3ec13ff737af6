/*
 * Implements java.net.CookieStore over an in-memory map backed by SharedPreferences. Each cookie
 * is persisted as a hex-encoded SerializableCookie under the key "uri|name", and loadCookies
 * rebuilds the map from every key at construction. Cookies are filed under a URI built from the
 * cookie's own domain and path. Lookups match stored URIs against the request host and path, and
 * any cookie found to be expired is dropped from memory and storage. The public methods are
 * synchronized on the store.
 */
package com.ralvaren.android.staff.storage;

import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistentCookieStore implements CookieStore {
    private static final String TAG = PersistentCookieStore.class.getSimpleName();
    /**
     * The key is the domain-derived URI from withCookieDomain, and the value holds the cookies
     * filed under it. It mirrors the preference entries one to one.
     */
    private Map<URI, Set<HttpCookie>> cookieMap;
    private SharedPreferences preferences;

    public PersistentCookieStore(SharedPreferences preferences) {
        this.preferences = preferences;
        loadCookies();
    }

    private boolean domainMatches(String domain, String host) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Path "/a" matches "/a" and "/a/b" but not "/ab". Path "/a/" matches "/a/x" through the
     * trailing-slash clause.
     */
    private boolean pathMatches(String path, String pathToCompare) {
        return pathToCompare.equals(path) ||
                (pathToCompare.startsWith(path) && path.charAt(path.length() - 1) == '/') ||
                (pathToCompare.startsWith(path) && pathToCompare.substring(path.length()).charAt(0) == '/');
    }

    private static URI withCookieDomain(URI uri,
                                        HttpCookie cookie) {
        URI uriToAdd = uri;

        if (cookie.getDomain() != null) {
            String domain = cookie.getDomain();
            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }
            try {
                // Use scheme "http", because URI requires scheme
                String scheme = (uri.getScheme() == null) ? "http" : uri.getScheme();
                String path = (cookie.getPath() == null) ? "/" : cookie.getPath();
                uriToAdd = new URI(scheme, domain, path, null);
            } catch (URISyntaxException e) {
                Log.w(TAG, e);
            }
        }

        return uriToAdd;
    }

    /**
     * Collects every cookie whose stored key matches the request host and path. Expired ones are
     * then taken out of the result, out of each map entry and out of preferences.
     */
    private List<HttpCookie> selectCookies(URI uri) {
        List<HttpCookie> ret = new ArrayList<>();
        for (URI _uri : cookieMap.keySet()) {
            if (domainMatches(_uri.getHost(), uri.getHost()) &&
                    pathMatches(_uri.getPath(), uri.getPath())) {
                ret.addAll(cookieMap.get(_uri));
            }
        }

        if (!ret.isEmpty()) {
            final List<HttpCookie> expirations = new ArrayList<>();
            for (final Iterator<HttpCookie> it = ret.iterator(); it.hasNext(); ) {
                final HttpCookie cookie = it.next();
                if (cookie.hasExpired()) {
                    expirations.add(cookie);
                    it.remove();
                }
            }
            // Expired cookies leave every stored key that holds them, not the request's URI.
            for (Map.Entry<URI, Set<HttpCookie>> entry : cookieMap.entrySet())
                for (HttpCookie cookie : expirations)
                    if (entry.getValue().remove(cookie)) removeStoredCookie(entry.getKey(), cookie);
        }

        return ret;
    }

    /**
     * Every key in the preferences is read as a cookie entry, so this file must hold nothing else.
     */
    private void loadCookies() {
        this.cookieMap = new HashMap<>();

        Map<String, ?> prefsMap = preferences.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // The limit of 2 splits only at the first '|'. The part before it is the stored URI,
            // and the cookie name after it may itself contain '|'.
            String[] cookieNameParts = entry.getKey().split("\\|", 2);
            try {
                URI uri = new URI(cookieNameParts[0]);
                String serializedCookie = (String) entry.getValue();
                // Entries with a null value are skipped. A URI that fails to parse is logged and
                // its entry skipped.
                if (serializedCookie == null) continue;
                HttpCookie cookie = new SerializableCookie().decodeCookie(serializedCookie);

                Set<HttpCookie> targetCookies = cookieMap.get(uri);
                if (targetCookies == null) {
                    targetCookies = new HashSet<>();
                    cookieMap.put(uri, targetCookies);
                }

                targetCookies.add(cookie);
            } catch (URISyntaxException e) {
                Log.w(TAG, e);
            }
        }
    }

    private void clearStorage() {
        preferences.edit().clear().apply();
    }

    private void removeStoredCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = preferences.edit();
        // The key format must match the one built in storeCookie, or the preference entry stays
        // behind.
        editor.remove(uri.toString() + "|" + cookie.getName());
        editor.apply();
    }

    private void storeCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(uri.toString() + "|" + cookie.getName(), new SerializableCookie().encodeCookie(cookie));
        editor.apply();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // The cookie is filed under its domain-derived URI, not the request URI.
        final URI _uri = withCookieDomain(uri, cookie);

        Set<HttpCookie> targetCookies = cookieMap.get(_uri);
        if (targetCookies == null) {
            targetCookies = new HashSet<>();
            cookieMap.put(_uri, targetCookies);
        }
        // Set.add leaves an existing equal element in place, so the old cookie is removed first.
        // This lets a new value or expiry replace a cookie that HttpCookie.equals treats as the
        // same.
        targetCookies.remove(cookie);
        targetCookies.add(cookie);

        // The same "uri|name" key is overwritten in preferences.
        storeCookie(_uri, cookie);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return selectCookies(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // Going through selectCookies for each key also purges expired cookies. The contains check
        // drops a cookie that matches more than one stored key.
        List<HttpCookie> ret = new ArrayList<>();
        for (URI key : cookieMap.keySet())
            for (HttpCookie cookie : selectCookies(key))
                if (!ret.contains(cookie)) ret.add(cookie);
        return ret;

    }

    @Override
    public synchronized List<URI> getURIs() {
        // Returns a copy, so callers can't change the map's key set.
        return new ArrayList<>(cookieMap.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The URI must be the stored key, that is the domain-derived one from add, or nothing is
        // found and false is returned.
        Set<HttpCookie> cookies = cookieMap.get(uri);
        if (cookies != null && cookies.remove(cookie)) {
            removeStoredCookie(uri, cookie);
            return true;
        } else return false;
    }

    @Override
    public synchronized boolean removeAll() {
        // Clears every key in the backing preferences, not only cookie entries.
        cookieMap.clear();
        clearStorage();
        return true;
    }

}
