package app.webview.core;

import java.io.ByteArrayOutputStream;

/**
 * Adds nothing to ByteArrayOutputStream; each page keeps one in StreamStore.
 */
public class ByteStream extends ByteArrayOutputStream {
}
