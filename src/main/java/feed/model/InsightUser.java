package feed.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Entity
public final class InsightUser extends BaseModel {
    /**
     * Links the row to an account id; the entity declares no foreign-key constraint for it.
     */
    public final int accountId;
    public boolean follower;
    public boolean following;
    @PrimaryKey(autoGenerate = true)
    public final int insightId;
    public final String pk;
    public final String profilePicUrl;
    /**
     * Non-final with no setter, so only direct field writes change it. It must stay non-null
     * because hashCode calls type.hashCode().
     */
    public String type;
    public final String username;

    @Ignore
    public InsightUser() {
        // Mask 255 sets all eight bits: both ids are 0, the strings are empty, both flags are
        // false and type is "new".
        this(0, 0, null, null, null, false, false, null, 255, null);
    }

    public final int getInsightId() {
        return this.insightId;
    }

    public final int getAccountId() {
        return this.accountId;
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

    public InsightUser(int insightId, int accountId, String pk, String username, String profilePicUrl, boolean following, boolean follower, String type) {
        // Four strings, including type, are required non-null; a null throws before any field is
        // assigned.
        Intrinsics.checkNotNullParameter(pk, "pk");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(profilePicUrl, "profile_pic_url");
        Intrinsics.checkNotNullParameter(type, "type");
        this.insightId = insightId;
        this.accountId = accountId;
        this.pk = pk;
        this.username = username;
        this.profilePicUrl = profilePicUrl;
        this.following = following;
        this.follower = follower;
        this.type = type;
    }

    // Applies default values for the arguments whose bits are set in mask
    @Ignore
    public InsightUser(int insightId, int accountId, String pk, String username, String profilePicUrl,
            boolean following, boolean follower, String type, int mask, DefaultConstructorMarker marker) {
        // Bit order follows the parameters, from 1 for insightId through 0x80 for type. type
        // defaults to "new" rather than an empty string; for example, mask 0x80 keeps every passed
        // value except type.
        this((mask & 1) != 0 ? 0 : insightId, (mask & 2) != 0 ? 0 : accountId, (mask & 4) != 0 ? "" : pk,
                (mask & 8) != 0 ? "" : username, (mask & 0x10) == 0 ? profilePicUrl : "",
                (mask & 0x20) != 0 ? false : following, (mask & 0x40) == 0 ? follower : false,
                (mask & 0x80) != 0 ? "new" : type);
    }

    public final String getType() {
        return this.type;
    }

    public final boolean isFollowing() {
        return this.following;
    }

    public final boolean isFollower() {
        return this.follower;
    }

    /**
     * Changes a flag in place; the new value affects equals and hashCode immediately.
     */
    public final void setFollowing(boolean following) {
        this.following = following;
    }

    public final void setFollower(boolean follower) {
        this.follower = follower;
    }

    @Override
    public String toString() {
        int id = this.insightId;
        int accountId = this.accountId;
        String pk = this.pk;
        String username = this.username;
        String profilePicUrl = this.profilePicUrl;
        boolean following = this.following;
        boolean follower = this.follower;
        String type = this.type;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("InsightUser(id=");
        stringBuilder.append(id);
        stringBuilder.append(", account_id=");
        stringBuilder.append(accountId);
        stringBuilder.append(", pk=");
        stringBuilder.append(pk);
        stringBuilder.append(", username=");
        stringBuilder.append(username);
        stringBuilder.append(", profile_pic_url=");
        stringBuilder.append(profilePicUrl);
        stringBuilder.append(", following=");
        stringBuilder.append(following);
        stringBuilder.append(", follower=");
        stringBuilder.append(follower);
        stringBuilder.append(", type=");
        stringBuilder.append(type);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        int result = this.insightId * 31;
        int accountId = this.accountId;
        // pk, profilePicUrl and type are hashed without null checks, relying on the constructor's
        // non-null rule; a null later written into type makes hashCode throw NullPointerException.
        int hashCode = (((result + accountId) * 31) + this.pk.hashCode()) * 31;
        String value = this.username;
        hashCode = (((hashCode + (value != null ? value.hashCode() : 0)) * 31) + this.profilePicUrl.hashCode()) * 31;
        // Each flag counts as 1 or 0 and is folded in with the same multiplier, 31.
        hashCode = (hashCode + (this.following ? 1 : 0)) * 31;
        hashCode = ((hashCode + (this.follower ? 1 : 0)) * 31) + this.type.hashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsightUser)) {
            return false;
        }
        InsightUser insightUser = (InsightUser) obj;
        // The mutable flags and type take part in equality, so changing them after the object is
        // placed in a hash-based collection changes its hash.
        if (this.insightId == insightUser.insightId && this.accountId == insightUser.accountId && Intrinsics.areEqual(this.pk, insightUser.pk) && Intrinsics.areEqual(this.username, insightUser.username) && Intrinsics.areEqual(this.profilePicUrl, insightUser.profilePicUrl) && this.following == insightUser.following && this.follower == insightUser.follower) {
            if (Intrinsics.areEqual(this.type, insightUser.type)) {
                return true;
            }
        }
        return false;
    }
}
