package feed.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Entity
public final class SearchItem {
    public final int count;
    @PrimaryKey(autoGenerate = true)
    public final int id;
    public final String pk;
    public final String profilePicUrl;
    public final String username;

    @Ignore
    public SearchItem() {
        // Mask 31 covers all five bits: id and count are 0 and all three strings are empty.
        this(0, 0, null, null, null, 31, null);
    }

    public final int getId() {
        return this.id;
    }

    public final int getCount() {
        return this.count;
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

    public SearchItem(int id, int count, String pk, String username, String profilePicUrl) {
        // The three strings are required non-null; the ints are not checked and may hold any
        // value.
        Intrinsics.checkNotNullParameter(pk, "pk");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(profilePicUrl, "profile_pic_url");
        this.id = id;
        this.count = count;
        this.pk = pk;
        this.username = username;
        this.profilePicUrl = profilePicUrl;
    }

    // Applies default values for the arguments whose bits are set in mask
    @Ignore
    public SearchItem(int id, int count, String pk, String username, String profilePicUrl, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is id, 2 count, 4 pk, 8 username and 0x10 profilePicUrl; a set bit picks 0 or an
        // empty string.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) == 0 ? count : 0, (mask & 4) != 0 ? "" : pk,
                (mask & 8) != 0 ? "" : username, (mask & 0x10) != 0 ? "" : profilePicUrl);
    }

    @Ignore
    public SearchItem(String pk, String username, String profilePicUrl) {
        // Mask 3 zeroes id and count and keeps the three strings; e.g. ("42", "a", "u") gives id
        // 0, count 0 and pk "42".
        this(0, 0, pk, username, profilePicUrl, 3, null);
    }

    @Override
    public String toString() {
        int id = this.id;
        int count = this.count;
        String pk = this.pk;
        String username = this.username;
        String profilePicUrl = this.profilePicUrl;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SearchItem(id=");
        stringBuilder.append(id);
        stringBuilder.append(", count=");
        stringBuilder.append(count);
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
        // Folds id, count, pk, username and profilePicUrl with multiplier 31; pk and profilePicUrl
        // get null checks, but username does not.
        int result = ((this.id * 31) + this.count) * 31;
        String value = this.pk;
        int lastHash = 0;
        int hashCode = (((result + (value != null ? value.hashCode() : 0)) * 31) + this.username.hashCode()) * 31;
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
        if (!(obj instanceof SearchItem)) {
            return false;
        }
        SearchItem searchItem = (SearchItem) obj;
        // All five fields must match, with the strings compared null-safely.
        if (this.id == searchItem.id && this.count == searchItem.count && Intrinsics.areEqual(this.pk, searchItem.pk) && Intrinsics.areEqual(this.username, searchItem.username)) {
            if (Intrinsics.areEqual(this.profilePicUrl, searchItem.profilePicUrl)) {
                return true;
            }
        }
        return false;
    }
}
