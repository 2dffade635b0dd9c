package com.selsaro.velnodor.POJO;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.selsaro.velnodor.POJO.logged.InstaUser;

/**
 * A user searched for, as the older versions kept it.
 */
@Entity
public class User {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String user_id;
    private String username;
    private int display_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The row of a user: keyed by the Instagram id, or by the name while the id is not known. */
    public static User convert(InstaUser instaUser) {
        User user = new User();
        user.setUser_id(instaUser.getPk() == 0 ? instaUser.getUsername() : String.valueOf(instaUser.getPk()));
        user.setUsername(instaUser.getUsername());
        return user;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }
}
