/*
 * Holds the base API addresses and a changeable path prefix as static fields, filled in the static
 * initializer and exposed through singleton getters.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;

public final class ApiConfig {
    public static final ApiConfig INSTANCE = new ApiConfig();
    public static String apiUrl;
    public static String premiumApiUrl;
    public static String prefix;

    static {
        prefix = "";
        apiUrl = "https://www.app.backend.example/api/v1/";
        premiumApiUrl = "https://www.app.backend.example/api/premium/v1/";
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getApiUrl() {
        return apiUrl;
    }

    public final String getPremiumApiUrl() {
        return premiumApiUrl;
    }

    /**
     * Rejects null; ApiEndpoints copies the prefix once when it loads, so a later change does not
     * reach its URLs.
     */
    public final void setPrefix(String mPrefix) {
        Intrinsics.checkNotNullParameter(mPrefix, "<set-?>");
        ApiConfig.prefix = mPrefix;
    }
}
