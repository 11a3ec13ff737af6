/*
 * WebView that changes what the soft keyboard's action key does. When a keyboard connects,
 * onCreateInputConnection marks the editor with a Done action and wraps the WebView's own input
 * connection in EditorInputConnection. All input passes through that wrapper to the WebView's
 * connection, except editor actions, which close the keyboard instead.
 */
package com.ralvaren.android.staff.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

/**
 * WebView whose keyboard shows a "Done" action that hides the soft keyboard.
 */
public class AliceWebView extends WebView {

    private class EditorInputConnection extends InputConnectionWrapper{

        public EditorInputConnection(InputConnection target) {
            super(target, false);
        }

        @Override
        public boolean performEditorAction(int i) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            return true;
        }
    }

    public AliceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.actionLabel = "Done";
        outAttrs.label = "Done";
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;

        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if(connection == null) return null;

        return new EditorInputConnection(connection);
    }
}
