package app.webview.capture;

import app.webview.core.CaptureWebView;

/* The one 900 x 750 view that opens the links followed from the pages */
public class CaptureSession {
    public static boolean active;
    /**
     * Static, one for all pages; each followed link replaces the previous view.
     */
    public static CaptureWebView view;
}
