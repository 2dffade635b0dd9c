/*
 * Holds public static endpoint strings, most built from HOST when the class loads, so changing
 * HOST later does not update them.
 */
package com.selsaro.velnodor;

public class AppFields {

    public static String HOST = "http://api.example/public/";

    public static String URL_GET_DETAILS = "https://instagram.com/";

    public static String SAVE_USER = HOST + "add";

    public static String GET_ID = HOST + "getUserId";

    public static String GET_TOP_USERS = HOST + "showtopusers";

    public static String GET_HISTORY = HOST + "showhistory";

    public static String TOP_USERS_HOME = "http://shoutouts.example/api.php/shoutouts?order=id&page=1,50";

    public static String GET_HD_PIC = "https://i.instagram.com/api/v1/users/";

    public static String GET_PICS = HOST + "api/getPics";
    public static String GET_MULTI_PICS = HOST + "api/getMultiPics";

    /**
     * Puts the user id between GET_HD_PIC and "/info", so id 42 gives GET_HD_PIC + "42/info";
     * setGetHdPic changes the prefix for calls made after it.
     */
    public static String getGetHdPic(String userId) {
        return GET_HD_PIC + userId + "/info";
    }

    public static void setGetHdPic(String getHdPic) {
        AppFields.GET_HD_PIC = getHdPic;
    }

    public static String GET_SUBSCRIBED = HOST + "api/getSubscribed";

}
