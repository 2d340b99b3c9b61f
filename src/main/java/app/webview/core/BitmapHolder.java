package app.webview.core;

import android.graphics.Bitmap;

/**
 * The bitmap field can be replaced while the holder stays in the store.
 */
public class BitmapHolder {
    public Bitmap bitmap;
}
