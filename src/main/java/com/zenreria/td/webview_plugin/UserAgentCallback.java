package com.zenreria.td.webview_plugin;

/* Implemented by Unity and handed in to the plug-in */
public interface UserAgentCallback {
    /**
     * Gets the user agent from fetchUserAgentAsync, without a page id.
     */
    void onUserAgentStringReceived(String userAgent);
}
