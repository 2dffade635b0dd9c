package com.selsaro.velnodor.POJO.logged;

/**
 * The owner of a story as the stories tray gives it (Gson names).
 */
public class StoryUser {
    long pk;
    String username, profile_pic_url;

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }
}
