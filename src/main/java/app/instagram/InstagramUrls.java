/*
 * URL templates for web and private API endpoints, kept in public static mutable fields. Callers
 * substitute the placeholders themselves: most use braces ({username}, {id}, {max_id},
 * {nextMaxId}, {code}), but profileUrl uses #username#, so a brace-based replace leaves it
 * untouched. The getters on the singleton read the static fields on each call, so reassigning a
 * field changes what they return. Only some URLs have getters; the rest are read directly.
 */
package app.instagram;

public final class InstagramUrls {
    /**
     * Exists so callers can reach the getters through an object; it holds no state of its own.
     */
    public static final InstagramUrls instance = new InstagramUrls();
    public static String profileUrl = "https://www.instagram.com/#username#";
    /**
     * The __a=1 query asks the web page for JSON instead of HTML, which is why postJsonUrl carries
     * the same suffix.
     */
    public static String profileJsonUrl = "https://www.instagram.com/{username}/?__a=1&__d=dis";

    public static String loginUrl = "https://i.instagram.com/api/v1/accounts/login/";
    public static String twoFactorLoginUrl = "https://i.instagram.com/api/v1/accounts/two_factor_login/";

    public static String userFeedUrl = "https://i.instagram.com/api/v1/feed/user/{id}/";
    public static String friendshipShowUrl = "https://i.instagram.com/api/v1/friendships/show/";
    /**
     * The variables part is raw JSON inside the query string, with two placeholders. It fixes the
     * batch at 10 items, and {max_id} must be replaced with the cursor from the previous page.
     */
    public static String mediaPageUrl = "https://instagram.com/graphql/query/?query_id=17888483320059182&variables={\"id\":\"{id}\",\"first\":10,\"after\":\"{max_id}\"}";
    public static String postJsonUrl = "https://www.instagram.com/p/{code}/?__a=1&__d=dis";
    public static String userSearchUrl = "https://i.instagram.com/api/v1/users/search?query={username}";
    public static String userInfoUrl = "https://i.instagram.com/api/v1/users/{id}/info";
    public static String reelsMediaUrl = "https://i.instagram.com/api/v1/feed/reels_media/";
    public static String friendshipShowByIdUrl = "https://i.instagram.com/api/v1/friendships/show/{id}/";
    /**
     * {nextMaxId} must still be substituted on the first page; whatever the caller puts there
     * becomes the max_id cursor.
     */
    public static String followingUrl = "https://i.instagram.com/api/v1/friendships/{id}/following?max_id={nextMaxId}";
    public static String followersUrl = "https://i.instagram.com/api/v1/friendships/{id}/followers?max_id={nextMaxId}";

    public static String facebookOauthUrl = "http://m.facebook.com/v2.8/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&e2e=%7B%22init%22%3A1531449214135%7D&sdk=android-4.18.0&scope=public_profile%2Cemail&state=%7B%220_auth_logger_id%22%3A%224dcfddb3-f9e6-4022-982a-6f5b9c2a8430%22%2C%223_method%22%3A%22web_view%22%7D&default_audience=friends&redirect_uri=fbconnect%3A%2F%2Fsuccess&auth_type=rerequest&display=touch&response_type=token%2Csigned_request&return_scopes=true";
    public static String loginPageUrl = "https://www.instagram.com/accounts/login/";
    public static String facebookSignupUrl = "https://i.instagram.com/api/v1/fb/facebook_signup/";

    public static String reelsTrayUrl = "https://i.instagram.com/api/v1/feed/reels_tray/";
    /**
     * Ends at "variables=", so the caller appends the encoded variables JSON directly.
     */
    public static String storiesGraphqlUrl = "https://www.instagram.com/graphql/query/?query_hash=45246d3fe16ccc6577e0bd297a5db1ab&variables=";
    public static String highlightsTrayUrl = "https://i.instagram.com/api/v1/highlights/{id}/highlights_tray/";

    /**
     * Plain shared numbers with no use in the code shown here; changing them affects whatever
     * reads them elsewhere.
     */
    public static int pageSize = 2;
    public static int initialPage = 1;

    public final String getFollowersUrl() {
        return followersUrl;
    }

    public final String getFollowingUrl() {
        return followingUrl;
    }

    public final String getFriendshipShowByIdUrl() {
        return friendshipShowByIdUrl;
    }

    public final String getHighlightsTrayUrl() {
        return highlightsTrayUrl;
    }

    public final String getLoginPageUrl() {
        return loginPageUrl;
    }

    public final String getPostJsonUrl() {
        return postJsonUrl;
    }

    public final String getUserFeedUrl() {
        return userFeedUrl;
    }

    public final String getMediaPageUrl() {
        return mediaPageUrl;
    }

    public final String getProfileJsonUrl() {
        return profileJsonUrl;
    }

    public final String getUserSearchUrl() {
        return userSearchUrl;
    }

    public final String getReelsTrayUrl() {
        return reelsTrayUrl;
    }

    public final String getReelsMediaUrl() {
        return reelsMediaUrl;
    }

    public final String getStoriesGraphqlUrl() {
        return storiesGraphqlUrl;
    }

    public final String getUserInfoUrl() {
        return userInfoUrl;
    }

}
