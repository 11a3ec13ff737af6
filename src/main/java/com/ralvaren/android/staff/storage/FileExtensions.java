/*
 * Pulls the extension from a file URL: the text after the last dot, cut at the first '?'.
 */
package com.ralvaren.android.staff.storage;

public final class FileExtensions {

    public static String getFileExtension(String fileUrl) {
        if (fileUrl == null) {
            return null;
        }

        String extension;

        if (fileUrl.contains(".")) {
            extension = fileUrl.substring(fileUrl.lastIndexOf('.') + 1);
        } else {
            return null;
        }

        // A trailing dot, as in "file.", gives null. A '?' right after the dot gives an empty
        // string instead.
        if (extension.length() == 0) {
            return null;
        }

        if (extension.contains("?")) {
            int queryIndex = extension.indexOf('?');
            extension = extension.substring(0, queryIndex);
        }

        return extension;
    }
}
