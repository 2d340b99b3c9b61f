package app.webview.core;

import android.graphics.Canvas;

/* A Canvas that draws into its holder's bitmap */
public class BitmapCanvas extends Canvas {
    public BitmapCanvas(BitmapHolder holder) {
        // Binds the bitmap held now; a replaced holder bitmap needs a new canvas.
        super(holder.bitmap);
    }
}
