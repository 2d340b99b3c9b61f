package app.webview.core;

import android.webkit.WebViewClient;

/* The WebViewClient that the page and capture clients share */
public class BaseWebViewClient extends WebViewClient {
}
