/*
 * Holds fourteen string keys, each spelled as the snake_case form of its field name, in static
 * fields read directly or, for five of them, through getters on the shared instance.
 */
package app.common;

public final class RemoteConfigKeys {
    public static final RemoteConfigKeys instance = new RemoteConfigKeys();

    /**
     * None of these fields is final, so an assignment anywhere changes the key for every later
     * reader, including the getters below.
     */
    public static String publicSearchButton = "public_search_button";

    public static String privateSearchButton = "private_search_button";

    public static String publicViewProfileButton = "public_view_profile_button";

    public static String privateViewProfileButton = "private_view_profile_button";

    public static String hdDpSource = "hd_dp_source";

    public static String contactEmail = "contact_email";

    public static String contactUsername = "contact_username";

    public static String inappMonitors = "inapp_monitors";

    public static String maintenance = "maintenance";

    public static String minimumAppVersion = "minimum_app_version";

    public static String maintenanceMessage = "maintenance_message";

    public static String homeInfo = "home_info";

    public static String banners = "banners";

    public static String bannersSubscribers = "banners_subscribers";

    /**
     * Getters return the current static value, not a value captured when the instance was built.
     */
    public final String getContactEmail() {
        return contactEmail;
    }

    public final String getContactUsername() {
        return contactUsername;
    }

    public final String getHomeInfo() {
        return homeInfo;
    }

    public final String getMaintenance() {
        return maintenance;
    }

    public final String getMinimumAppVersion() {
        return minimumAppVersion;
    }
}
