package app.common;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

/**
 * The shared instance is a Serializer. toJson is reached through JsonHelper.instance.
 */
public final class JsonHelper {
    public static final Serializer instance = new Serializer();

    public static final class Serializer {
        public final String toJson(Object obj) {
            Intrinsics.checkNotNullParameter(obj, "obj");
            // A new Gson is built on every call, so no settings carry over from one call to the
            // next.
            String json = new Gson().toJson(obj);
            Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(obj)");
            return json;
        }
    }
}
