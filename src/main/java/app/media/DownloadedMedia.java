/*
 * Immutable value record for one downloaded file, holding its name, path and file type, all
 * checked non-null in the constructor; equality, hashing and text form cover all three fields.
 */
package app.media;

import feed.model.BaseModel;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadedMedia extends BaseModel {
    public final String name;
    public final String path;
    public final String type;

    public DownloadedMedia(String name, String path, String type) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(type, "type");
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        // The same instance short-circuits the field comparison.
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadedMedia)) {
            return false;
        }
        DownloadedMedia that = (DownloadedMedia) other;
        return Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.path, that.path) && Intrinsics.areEqual(this.type, that.type);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination; with field hashes 1, 2 and 3 it yields (1*31+2)*31+3
        // = 1026, and large values wrap around in int arithmetic without error.
        return (((this.name.hashCode() * 31) + this.path.hashCode()) * 31) + this.type.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadedMedia(name=" + this.name + ", path=" + this.path + ", type=" + this.type + ')';
    }
}
