/*
 * Gson fills these fields from Instagram user JSON. The extra constructor rebuilds a user from an
 * older-version User row, reversing User.convert: pk 0 stands for an id that is not known, so the
 * row's user_id is read as a pk only when it parses as a number.
 */
package com.selsaro.velnodor.POJO.logged;

import com.selsaro.velnodor.POJO.BannerIntegrable;
import com.selsaro.velnodor.POJO.User;

/**
 * An Instagram user as its JSON gives it (Gson names). display_type 1 marks an ad slot in a list.
 */
public class InstaUser extends BannerIntegrable {
    /**
     * 0 means the id is not known; User.convert then stores the username as user_id.
     */
    public long pk;
    String username, full_name, profile_pic_url, profile_pic_id, biography;
    boolean is_private, is_verified;
    Friendship_status friendship_status;

    public InstaUser() {
    }

    /**
     * Example: a row with user_id "12345" gives pk 12345, while a row that kept a name in user_id
     * fails to parse and leaves pk 0. Full name, picture and flags stay unset.
     */
    public InstaUser(User user) {
        username = user.getUsername();
        try {
            pk = Long.parseLong(user.getUser_id());
        } catch (NumberFormatException e) {
            // a name searched without its id keeps pk 0
        }
    }

    /**
     * Same result as the constructor, for use as a static converter.
     */
    public static InstaUser convert(User user) {
        return new InstaUser(user);
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public String getProfile_pic_id() {
        return profile_pic_id;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public boolean isIs_private() {
        return is_private;
    }

    public boolean isIs_verified() {
        return is_verified;
    }

    public Friendship_status getFriendship_status() {
        return friendship_status;
    }

    public void setFriendship_status(Friendship_status friendship_status) {
        this.friendship_status = friendship_status;
    }

    /**
     * Nested friendship object of the JSON; it is null when the reply has no friendship_status.
     */
    public static class Friendship_status {
        boolean following;

        public boolean isFollowing() {
            return following;
        }
    }
}
