/*
 * Static fields hold one user's name, id, picture URL and request headers, and every class in the
 * process shares them.
 */
package com.selsaro.velnodor.POJO;

import com.android.volley.Header;

import java.util.List;

public class LoggedUser {
    public static  String username,user_id,profile_pic_url;
    public static List<Header> headers;
}
