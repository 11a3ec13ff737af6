/*
 * Builds a fixed set of allowed host names when the class loads by joining every prefix to every
 * domain with a dot. With 25 prefixes and 2 domains the set holds 50 names, such as
 * auth.staffcloud.example. Lookups are exact string matches, so a bare domain or an unlisted
 * subdomain is absent.
 */
package com.ralvaren.android.staff.network;

import java.util.HashSet;
import java.util.Set;

public class HostWhitelist {

    public static final String[] domains = {
            "staffhub.example",
            "staffcloud.example"};
    public static final String[] prefixes = {
            "prod",

            "www",
            "www1",
            "ent1",
            "auth",
            "auth-internal",

            // demo
            "demo",
            "demo-auth",
            "auth-demo",

            // staging
            "stag",
            "staging",
            "enterprise-stg",
            "auth-stag",
            // hfx
            "htfx",
            "hfx2",
            "auth-hfx2",
            "hfx3",
            // psds
            "psds",
            // atmt
            "atmt",
            // rhrs
            "rhrs",
            "auth-rhrs",
            // load
            "load",
            // int0
            "int0",
            "int0-auth",
            "auth-int0"
    };

    /**
     * Filled once by the static block, so later edits to domains or prefixes don't change it.
     */
    public static final Set<String> allowedHosts = new HashSet<>();

    static {
        for (String domain : domains) {
            for (String prefix : prefixes) {
                allowedHosts.add(prefix + "." + domain);
            }
        }
    }
}
