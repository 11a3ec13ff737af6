/*
 * Lets WebAppBridge ask its host to show a loading dialog.
 */
package com.ralvaren.android.staff.network;

public interface WebAppCallback {

    void showLoadingDialog(String title, String description, String loadingMessage);
}
