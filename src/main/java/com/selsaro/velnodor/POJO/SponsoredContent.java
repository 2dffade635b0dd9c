package com.selsaro.velnodor.POJO;

/**
 * The sponsored card of a profile (Gson names); any field may be missing.
 */
public class SponsoredContent {
    String title, description, action_name, image, url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAction_name() {
        return action_name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
