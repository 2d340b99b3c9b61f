package com.zenreria.td.webview_plugin;

import android.webkit.ValueCallback;

/* Hands a script's result to Unity with the id of the page that ran it */
public class EvalCallback implements ValueCallback<String> {
    public final int pageId;
    public final WebViewPlugin host;

    public EvalCallback(int pageId, WebViewPlugin host) {
        this.pageId = pageId;
        this.host = host;
    }

    @Override
    public void onReceiveValue(String value) {
        // unityCallback is read when the result arrives, not when this callback was made.
        host.unityCallback.onJavascriptExecuted(value, pageId);
    }
}
