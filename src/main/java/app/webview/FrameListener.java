package app.webview;

import com.zenreria.td.webview_plugin.FrameData;

/**
 * Receives each captured frame together with the id of its page.
 */
public interface FrameListener {
    void onFrameUpdate(FrameData frameData, int pageId);
}
