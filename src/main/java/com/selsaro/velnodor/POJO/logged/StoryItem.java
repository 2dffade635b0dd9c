package com.selsaro.velnodor.POJO.logged;

import java.util.List;

/**
 * One item of a story (Gson names): its image sizes, and its video sizes when it is a video.
 */
public class StoryItem {
    List<Candidate> video_versions;
    Image_versions2 image_versions2;

    public List<Candidate> getVideo_versions() {
        return video_versions;
    }

    public Image_versions2 getImage_versions2() {
        return image_versions2;
    }

    public static class Image_versions2 {
        List<Candidate> candidates;

        public List<Candidate> getCandidates() {
            return candidates;
        }
    }
}
