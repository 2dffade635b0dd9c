package com.selsaro.velnodor.POJO.logged;

/**
 * One entry of the stories tray: the reel's id (its owner's pk) and its owner.
 */
public class Story {
    long id;
    StoryUser user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public StoryUser getUser() {
        return user;
    }

    public void setUser(StoryUser user) {
        this.user = user;
    }
}
