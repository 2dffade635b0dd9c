package app.common;

import ea.Gson;

import nc.DefaultConstructorMarker;
import nc.Intrinsics;

/**
 * The shared instance is a Serializer. toJson2 is reached through JsonHelper.instance.
 */
public final class JsonHelper {
    public static final Serializer instance = new Serializer(null);

    public static final class Serializer {
        public Serializer() {
        }

        public Serializer(DefaultConstructorMarker marker) {
            this();
        }

        public final String toJson2(Object obj) {
            Intrinsics.f(obj, "obj");
            // A new Gson is built on every call, so no settings carry over from one call to the
            // next.
            String json = new Gson().toJson(obj);
            Intrinsics.e(json, "Gson().toJson(obj)");
            return json;
        }
    }
}
