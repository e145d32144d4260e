/*
 * Stand-in for the NetDEV camera SDK's channel description (a device SDK, not served).
 * enStatus 2 marks an offline channel.
 */
package com.sdk;

public class NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S {
    public int dwChannelID;
    public String szChnName;
    public int enStatus;
    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
