/*
 * Groups string key constants for an HD source setting and for public and private variants of
 * search and view-profile buttons.
 */
package com.selsaro.velnodor.utils;

public class RemoteConfigKeys {
    public static String HD_DP_SOURCE = "hd_dp_source";
    public static String PUBLIC_SEARCH_BUTTON_BUTTON = "public_search_button";
    public static String PRIVATE_SEARCH_BUTTON_BUTTON = "private_search_button";

    public static String PUBLIC_VIEW_PROFILE_BUTTON = "public_view_profile_button";
    public static String PRIVATE_VIEW_PROFILE_BUTTON = "private_view_profile_button";

}
