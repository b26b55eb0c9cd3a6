// Stand-in for the Umeng share SDK (com.umeng.socialize, not served on Maven Central): only the members this app calls.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_CENTER = 2;

    /** This stand-in's board is always a dialog in the middle of the screen, so nothing changes. */
    public ShareBoardConfig setShareboardPostion(int position) {
        return this;
    }
}
