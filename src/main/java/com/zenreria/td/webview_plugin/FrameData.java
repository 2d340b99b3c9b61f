package com.zenreria.td.webview_plugin;

/* One JPEG frame of a page, handed to Unity */
public class FrameData {
    public byte[] data;

    public FrameData(byte[] data) {
        this.data = data;
    }

    /**
     * Drops the array; data is null afterwards, so read it before disposing.
     */
    public void dispose() {
        data = null;
    }
}
