package app.webview.core;

import java.util.HashMap;

/* Each page's ByteStream by page id */
public class StreamStore {
    /**
     * One ByteStream per page id; plain HashMap, not synchronized.
     */
    public final HashMap<Integer, ByteStream> map = new HashMap<Integer, ByteStream>();
}
