/*
 * Adds a numeric long id to everything inherited from InstaUser.
 */
package com.selsaro.velnodor.POJO;

import com.selsaro.velnodor.POJO.logged.InstaUser;

public class SubscribedUser extends InstaUser {
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
