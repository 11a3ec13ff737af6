/*
 * Holds one boxed Boolean flag that is always true and never reassigned.
 */
package com.ralvaren.android.staff;

public final class FeatureFlags {
    public final static Boolean ENABLED = Boolean.TRUE;
}
