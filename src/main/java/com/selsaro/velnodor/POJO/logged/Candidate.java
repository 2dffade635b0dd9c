package com.selsaro.velnodor.POJO.logged;

/**
 * One size of an image or a video.
 */
public class Candidate {
    String url;

    public String getUrl() {
        return url;
    }
}
