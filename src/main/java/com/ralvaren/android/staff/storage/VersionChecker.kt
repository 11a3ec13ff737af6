/*
 * Asks the version service for the latest version of the production package and tells the caller
 * whether that version is newer than a local version string fixed in code. Versions are compared
 * number by number across their dot-separated parts.
 */
package com.ralvaren.android.staff.storage

import com.ralvaren.android.staff.model.VersionInfo
import com.ralvaren.android.staff.network.VersionService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class VersionChecker(private val staffApi: VersionService) {
    /**
     * Returns -1, 0 or 1 by comparing the parts as integers. If all shared parts are equal, the
     * longer string is the larger, so "1.2" < "1.2.1". "21.6.000" < "21.10" because 6 < 10. A part
     * that is not a number makes Integer.valueOf throw.
     */
    private fun compareVersionStrings(v1: String, v2: String): Int {
        val v1Parts = v1.split(".").toTypedArray()
        val v2Parts = v2.split(".").toTypedArray()
        val partCount = Math.min(v1Parts.size, v2Parts.size)
        for (i in 0 until partCount) {
            val v1Part = Integer.valueOf(v1Parts[i])
            val v2Part = Integer.valueOf(v2Parts[i])
            if (v1Part < v2Part) return -1 else if (v1Part > v2Part) return 1
        }
        return if (v1Parts.size != v2Parts.size) {
            if (v1Parts.size > v2Parts.size) 1 else -1
        } else {
            0
        }
    }

    fun checkForUpdate(
        onSuccess: ((isAvailable: Boolean, remoteVersion: String) -> Void?),
        onFailure: (() -> Void?)
    ) {
        this.staffApi.getLastVersion("com.ralvaren.android.staff.production")
            .enqueue(object : Callback<VersionInfo> {
                override fun onResponse(call: Call<VersionInfo>, response: Response<VersionInfo>) {
                    // A null body, as Retrofit gives for an error HTTP response, goes to onFailure
                    // just like a network failure.
                    val versionInfo = response.body()
                    if (versionInfo != null) {
                        val localVersionName = "21.6.000"
                        onSuccess(
                            compareVersionStrings(localVersionName, versionInfo.version) < 0,
                            versionInfo.version
                        )
                    } else {
                        onFailure()
                    }
                }

                override fun onFailure(call: Call<VersionInfo>, throwable: Throwable) {
                    Timber.e(throwable, "Failed to get current app versions")
                    onFailure()
                }
            })
    }
}
