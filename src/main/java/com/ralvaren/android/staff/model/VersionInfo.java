/*
 * Gson-mapped holder for one version string read from the JSON field "version".
 */
package com.ralvaren.android.staff.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version")
    public String version;
}
