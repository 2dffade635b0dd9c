/*
 * Builds endpoint paths once, when the class is first loaded, by prepending the prefix current in
 * ApiConfig at that moment; the strings keep literal {id} and {code} placeholders.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;

public final class ApiEndpoints {
    public static final ApiEndpoints INSTANCE = new ApiEndpoints();
    public static String logUrl;
    public static String profileUrl;
    public static String storiesUrl;
    public static String highlightsUrl;
    public static String postsUrl;
    public static String carouselUrl;

    static {
        String prefix = ApiConfig.INSTANCE.getPrefix();

        // Unlike the others, the log address is absolute and ignores the prefix.
        logUrl = "https://www.app.backend.example/api/log";
        profileUrl = prefix + "core/pro/user/{id}/profile";
        storiesUrl = prefix + "core/pro/user/{id}/stories";
        highlightsUrl = prefix + "core/pro/user/{id}/highlights";
        postsUrl = prefix + "core/pro/posts";
        carouselUrl = prefix + "core/carousel/{code}";
    }

    public final String getProfileUrl() {
        return profileUrl;
    }

    public final String getLogUrl() {
        return logUrl;
    }

    public final String getStoriesUrl() {
        return storiesUrl;
    }
}
