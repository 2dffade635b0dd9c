package feed.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.model.UserProfile;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Entity
public final class Favourite extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    public final int favouriteId;
    public final String pk;
    public final String profilePicUrl;
    public final String username;

    @Ignore
    public Favourite() {
        this(0, null, null, null, 15, null);
    }

    public final String getPk() {
        return this.pk;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    public Favourite(int favouriteId, String pk, String username, String profilePicUrl) {
        // All three strings must be non-null; a null throws before any field is set.
        Intrinsics.checkNotNullParameter(pk, "pk");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(profilePicUrl, "profile_pic_url");
        this.favouriteId = favouriteId;
        this.pk = pk;
        this.username = username;
        this.profilePicUrl = profilePicUrl;
    }

    // Applies default values for the arguments whose bits are set in mask
    @Ignore
    public Favourite(int favouriteId, String pk, String username, String profilePicUrl, int mask, DefaultConstructorMarker marker) {
        // Each bit picks a default for one parameter in order: 1 favouriteId becomes 0, while 2
        // pk, 4 username and 8 profilePicUrl become empty strings.
        this((mask & 1) != 0 ? 0 : favouriteId, (mask & 2) != 0 ? "" : pk, (mask & 4) != 0 ? "" : username,
                (mask & 8) != 0 ? "" : profilePicUrl);
    }

    @Ignore
    public Favourite(UserProfile userProfile) {
        // Mask 1 replaces only favouriteId with 0, which lets Room assign the key on insert. The
        // other three values come from the profile, and its getters must return non-null strings.
        this(0, userProfile.getPk(), userProfile.getUsername(), userProfile.getProfilePicUrl(), 1, null);
    }

    public final int getFavouriteId() {
        return this.favouriteId;
    }

    @Override
    public String toString() {
        int id = this.favouriteId;
        String pk = this.pk;
        String username = this.username;
        String profilePicUrl = this.profilePicUrl;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Favourite(id=");
        stringBuilder.append(id);
        stringBuilder.append(", pk=");
        stringBuilder.append(pk);
        stringBuilder.append(", username=");
        stringBuilder.append(username);
        stringBuilder.append(", profile_pic_url=");
        stringBuilder.append(profilePicUrl);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Uses the usual multiplier-31 fold over favouriteId, pk, username and profilePicUrl in
        // that order; a null string contributes 0.
        int result = this.favouriteId * 31;
        String value = this.pk;
        int lastHash = 0;
        int hashCode = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.username;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        String url = this.profilePicUrl;
        if (url != null) {
            lastHash = url.hashCode();
        }
        return hashCode + lastHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Favourite)) {
            return false;
        }
        Favourite favourite = (Favourite) obj;
        // All four own fields must match; the inherited id is ignored, so objects differing only
        // there compare equal.
        if (this.favouriteId == favourite.favouriteId && Intrinsics.areEqual(this.pk, favourite.pk) && Intrinsics.areEqual(this.username, favourite.username)) {
            if (Intrinsics.areEqual(this.profilePicUrl, favourite.profilePicUrl)) {
                return true;
            }
        }
        return false;
    }
}
