package feed.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Entity
public final class IGAccount {

    public final String csrftoken;

    public final String dsUser;

    public final String dsUserId;

    /**
     * A value of 0 on insert lets Room assign the next key, and every default path supplies 0.
     */
    @PrimaryKey(autoGenerate = true)
    public final int id;

    public final String pk;

    public final String profilePicUrl;

    public final String sessionid;

    public final String username;

    /**
     * The only boolean field; mask bit 0x100 defaults it to false, and it is the last term of
     * hashCode.
     */
    public final boolean isActive;

    @Ignore
    public IGAccount() {
        // Mask 511 (0x1FF) sets all nine bits, so id is 0, every string is empty and isActive is
        // false; the nulls passed here are never used.
        this(0, null, null, null, null, null, null, null, false, 511, null);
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

    public IGAccount(int id, String pk, String username, String profilePicUrl, String dsUserId, String dsUser, String sessionid, String csrftoken, boolean isActive) {
        // The seven string parameters are null-checked in order; the first null throws, and no
        // field is assigned.
        Intrinsics.checkNotNullParameter(pk, "pk");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(profilePicUrl, "profile_pic_url");
        Intrinsics.checkNotNullParameter(dsUserId, "ds_user_id");
        Intrinsics.checkNotNullParameter(dsUser, "ds_user");
        Intrinsics.checkNotNullParameter(sessionid, "sessionid");
        Intrinsics.checkNotNullParameter(csrftoken, "csrftoken");
        this.id = id;
        this.pk = pk;
        this.username = username;
        this.profilePicUrl = profilePicUrl;
        this.dsUserId = dsUserId;
        this.dsUser = dsUser;
        this.sessionid = sessionid;
        this.csrftoken = csrftoken;
        this.isActive = isActive;
    }

    // Applies default values for the arguments whose bits are set in mask
    @Ignore
    public IGAccount(int id, String pk, String username, String profilePicUrl, String dsUserId, String dsUser,
            String sessionid, String csrftoken, boolean isActive, int mask, DefaultConstructorMarker marker) {
        // Bits map to parameters by position, from 1 for id through 0x100 for isActive. A set bit
        // substitutes 0, an empty string or false. For example, mask 0x81 replaces id and
        // csrftoken only.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? "" : pk, (mask & 4) != 0 ? "" : username,
                (mask & 8) != 0 ? "" : profilePicUrl, (mask & 0x10) != 0 ? "" : dsUserId,
                (mask & 0x20) != 0 ? "" : dsUser, (mask & 0x40) != 0 ? "" : sessionid,
                (mask & 0x80) == 0 ? csrftoken : "", (mask & 0x100) == 0 ? isActive : false);
    }

    public final String getDsUserId() {
        return this.dsUserId;
    }

    public final String getDsUser() {
        return this.dsUser;
    }

    public final String getSessionid() {
        return this.sessionid;
    }

    public final String getCsrftoken() {
        return this.csrftoken;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    @Override
    public String toString() {
        int id = this.id;
        String pk = this.pk;
        String username = this.username;
        String profilePicUrl = this.profilePicUrl;
        String dsUserId = this.dsUserId;
        String dsUser = this.dsUser;
        String sessionid = this.sessionid;
        String csrftoken = this.csrftoken;
        boolean active = this.isActive;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("IGAccount(id=");
        stringBuilder.append(id);
        stringBuilder.append(", pk=");
        stringBuilder.append(pk);
        stringBuilder.append(", username=");
        stringBuilder.append(username);
        stringBuilder.append(", profile_pic_url=");
        stringBuilder.append(profilePicUrl);
        stringBuilder.append(", ds_user_id=");
        stringBuilder.append(dsUserId);
        stringBuilder.append(", ds_user=");
        stringBuilder.append(dsUser);
        stringBuilder.append(", sessionid=");
        stringBuilder.append(sessionid);
        stringBuilder.append(", csrftoken=");
        stringBuilder.append(csrftoken);
        stringBuilder.append(", active=");
        stringBuilder.append(active);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Folds id and the seven strings with multiplier 31, counting null strings as 0, then adds
        // isActive as 1 or 0 after a final multiply.
        int result = this.id * 31;
        String value = this.pk;
        int lastHash = 0;
        int hashCode = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.username;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        value = this.profilePicUrl;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        value = this.dsUserId;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        value = this.dsUser;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        value = this.sessionid;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        value = this.csrftoken;
        if (value != null) {
            lastHash = value.hashCode();
        }
        // csrftoken's hash is added before the last multiply, so isActive stays the lowest-weight
        // term.
        lastHash = (hashCode + lastHash) * 31;
        boolean active = this.isActive;
        return lastHash + (active ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-circuits to true; other types and null fail the instanceof test and
        // return false.
        if (this != obj) {
            if (obj instanceof IGAccount) {
                IGAccount iGAccount = (IGAccount) obj;
                // Equal only when all nine fields match; the strings are compared null-safely
                // through areEqual.
                if (this.id == iGAccount.id && Intrinsics.areEqual(this.pk, iGAccount.pk) && Intrinsics.areEqual(this.username, iGAccount.username) && Intrinsics.areEqual(this.profilePicUrl, iGAccount.profilePicUrl) && Intrinsics.areEqual(this.dsUserId, iGAccount.dsUserId) && Intrinsics.areEqual(this.dsUser, iGAccount.dsUser) && Intrinsics.areEqual(this.sessionid, iGAccount.sessionid) && Intrinsics.areEqual(this.csrftoken, iGAccount.csrftoken) && this.isActive == iGAccount.isActive) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
