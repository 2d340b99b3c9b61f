package app.webview.capture;

import app.webview.FrameListener;
import app.webview.core.BaseWebViewClient;
import app.webview.core.BitmapCanvas;
import app.webview.core.BitmapHolder;
import app.webview.core.ByteStream;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.webkit.WebView;

import com.zenreria.td.webview_plugin.FrameData;

/**
 * Client for the shared capture view. It keeps every navigation inside that view and sends one
 * frame 100 ms after each page finishes.
 */
public final class CaptureClient extends BaseWebViewClient {
    public final int pageId;
    public final FrameListener listener;

    public CaptureClient(int pageId, FrameListener listener) {
        this.pageId = pageId;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                capture();
                handler.removeCallbacks(this);
            }
        }, 100);
    }

    /* Draws the capture view into a JPEG frame for the listener */
    public void capture() {
        // Any failure, such as CaptureSession.view being null, drops this frame silently.
        try {
            final FrameData frameData = new FrameData(new byte[0]);
            final BitmapHolder bitmapHolder = new BitmapHolder();
            // The size matches the 900×750 layout that PageClient gives the capture view. A fresh
            // bitmap is made for each capture and recycled at the end.
            bitmapHolder.bitmap = Bitmap.createBitmap(900, 750, Bitmap.Config.ARGB_8888);
            final BitmapCanvas canvas = new BitmapCanvas(bitmapHolder);
            final ByteStream byteStream = new ByteStream();

            // Draw WebView to a Bitmap
            CaptureSession.view.draw(canvas);

            // Compress the Bitmap into JPEG
            bitmapHolder.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);

            frameData.data = byteStream.toByteArray();
            /* Send the JPEG to the frame listener */
            listener.onFrameUpdate(frameData, pageId);

            //destroy objects
            frameData.dispose();
            byteStream.reset();
            try {
                byteStream.close();
            } catch (Exception e) {}

            canvas.drawColor(Color.BLACK);
            bitmapHolder.bitmap.recycle();
        } catch (Exception e) {
        }
    }
}
