/*
 * Holds a user's identity, follower count, flags, picture url and optional friendship status,
 * built from a Favourite, a SearchItem or JSON. The main constructor and the setters reject null
 * for the six string fields, and the other constructors put "" in place of any they do not take.
 * The two parsers read JSON keyed by pk or by id, start from default values and fill fields one by
 * one, each in its own try, so a bad key leaves only that field at its default. Neither parser
 * reads followerCount or friendship, so they stay 0 and null.
 */
package app.model;

import feed.model.BaseModel;
import feed.model.Favourite;
import feed.model.SearchItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public class UserProfile extends BaseModel {
    public String pk;
    public String username;
    public int followerCount;
    public String biography;
    public String fullName;
    public boolean isPrivate;
    public boolean isVerified;
    public String profilePicUrl;
    public String profilePicId;
    public static final UserParser parser = new UserParser((DefaultConstructorMarker)null);
    /**
     * Null unless passed to the main constructor or set through setFriendship; neither parser
     * fills it.
     */
    public FriendshipStatus friendship;

    public UserProfile() {
        // Delegates with username "", so every field has its default value.
        this("");
    }

    public UserProfile(String username) {
        // Mask 1020 leaves bits 1 and 2 clear, so pk gets the passed "" and username the argument.
        // followerCount is 0, the flags are false, the remaining strings are "" and friendship is
        // null.
        this("", username, 0, (String)null, (String)null, false, false, (String)null, (String)null, (FriendshipStatus)null, 1020, (DefaultConstructorMarker)null);
    }

    public UserProfile(String pk, String username, int followerCount, String biography, String fullName, boolean isPrivate, boolean isVerified, String profilePicUrl, String profilePicId, FriendshipStatus friendship) {
        super();
        // A null in any of these six strings throws; the mask constructor replaces an argument
        // with "" only when its bit is set.
        Intrinsics.checkNotNullParameter(pk, "pk");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(biography, "biography");
        Intrinsics.checkNotNullParameter(fullName, "full_name");
        Intrinsics.checkNotNullParameter(profilePicUrl, "profile_pic_url");
        Intrinsics.checkNotNullParameter(profilePicId, "profile_pic_id");
        this.pk = pk;
        this.username = username;
        this.followerCount = followerCount;
        this.biography = biography;
        this.fullName = fullName;
        this.isPrivate = isPrivate;
        this.isVerified = isVerified;
        this.profilePicUrl = profilePicUrl;
        this.profilePicId = profilePicId;
        this.friendship = friendship;
    }

    // Arguments whose bit is set in mask fall back to their defaults.
    public UserProfile(String pk, String username, int followerCount, String biography, String fullName, boolean isPrivate, boolean isVerified, String profilePicUrl, String profilePicId, FriendshipStatus friendship, int mask, DefaultConstructorMarker marker) {
        // Bits run from 1 for pk to 512 for friendship. A set bit gives "" for strings, 0 for
        // followerCount, false for the flags and null for friendship. Example: mask 4 zeroes only
        // followerCount.
        this((mask & 1) != 0 ? "" : pk,
                (mask & 2) != 0 ? "" : username,
                (mask & 4) != 0 ? 0 : followerCount,
                (mask & 8) != 0 ? "" : biography,
                (mask & 16) != 0 ? "" : fullName,
                (mask & 32) != 0 ? false : isPrivate,
                (mask & 64) == 0 ? isVerified : false,
                (mask & 128) != 0 ? "" : profilePicUrl,
                (mask & 256) == 0 ? profilePicId : "",
                (mask & 512) != 0 ? null : friendship);
    }

    public UserProfile(Favourite item) {
        // Mask 892 is 4+8+16+32+64+256+512, leaving bits 1, 2 and 128 clear. So pk, username and
        // profilePicUrl come from the item and must be non-null, or the main constructor throws;
        // all other fields take defaults.
        this(item.getPk(), item.getUsername(), 0, (String)null, (String)null, false, false, item.getProfilePicUrl(), (String)null, (FriendshipStatus)null, 892, (DefaultConstructorMarker)null);
    }

    public UserProfile(SearchItem searchItem) {
        // Same mask 892 as the Favourite constructor, taking pk, username and profilePicUrl from
        // the search item.
        this(searchItem.getPk(), searchItem.getUsername(), 0, (String)null, (String)null, false, false, searchItem.getProfilePicUrl(), (String)null, (FriendshipStatus)null, 892, (DefaultConstructorMarker)null);
    }

    public final String getBiography() {
        return this.biography;
    }

    public final FriendshipStatus getFriendship() {
        return this.friendship;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final String getPk() {
        return this.pk;
    }

    public final int getFollowerCount() {
        return this.followerCount;
    }

    public final String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    public final String getUsername() {
        return this.username;
    }

    public final boolean isPrivate() {
        return this.isPrivate;
    }

    public final boolean isVerified() {
        return this.isVerified;
    }

    public final void setBiography(String biography) {
        Intrinsics.checkNotNullParameter(biography, "<set-?>");
        this.biography = biography;
    }

    public final void setFriendship(FriendshipStatus friendship) {
        this.friendship = friendship;
    }

    public final void setFullName(String fullName) {
        Intrinsics.checkNotNullParameter(fullName, "<set-?>");
        this.fullName = fullName;
    }

    public final void setPk(String pk) {
        Intrinsics.checkNotNullParameter(pk, "<set-?>");
        this.pk = pk;
    }

    public final void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public final void setProfilePicId(String profilePicId) {
        Intrinsics.checkNotNullParameter(profilePicId, "<set-?>");
        this.profilePicId = profilePicId;
    }

    public final void setProfilePicUrl(String profilePicUrl) {
        Intrinsics.checkNotNullParameter(profilePicUrl, "<set-?>");
        this.profilePicUrl = profilePicUrl;
    }

    public final void setUsername(String username) {
        Intrinsics.checkNotNullParameter(username, "<set-?>");
        this.username = username;
    }

    public final void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public final void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public static final class UserParser {
        public UserParser() {
        }

        public final UserProfile parseByPk(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Mask 1023 fills every argument with its default, the same state as the no-argument
            // constructor.
            UserProfile user = new UserProfile((String)null, (String)null, 0, (String)null, (String)null, false, false, (String)null, (String)null, (FriendshipStatus)null, 1023, (DefaultConstructorMarker)null);

            try {
                // A numeric pk such as 123 becomes "123". When getLong fails, the raw string value
                // is tried, and if that fails too pk stays "".
                user.setPk(String.valueOf(jsonObject.getLong("pk")));
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    String pk = jsonObject.getString("pk");
                    Intrinsics.checkNotNullExpressionValue(pk, "jsonObject.getString(\"pk\")");
                    user.setPk(pk);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            try {
                user.setFullName(jsonObject.getString("full_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setUsername(jsonObject.getString("username"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // is_private and is_verified keep false when missing or not boolean.
            try {
                user.setPrivate(jsonObject.getBoolean("is_private"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setVerified(jsonObject.getBoolean("is_verified"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Stays "" when profile_pic_url is missing, since the setter is skipped when
                // getString throws.
                user.setProfilePicUrl(jsonObject.getString("profile_pic_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setBiography(jsonObject.getString("biography"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return user;
        }

        public final UserProfile parseById(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            UserProfile user = new UserProfile();

            try {
                // Unlike parseByPk, the pk comes from the "id" key as a string, with no numeric
                // step.
                user.setPk(jsonObject.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setFullName(jsonObject.getString("full_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setUsername(jsonObject.getString("username"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setPrivate(jsonObject.getBoolean("is_private"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setVerified(jsonObject.getBoolean("is_verified"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setProfilePicUrl(jsonObject.getString("profile_pic_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The HD picture, when present, replaces the regular one.
            try {
                // Runs after the regular url so that a present HD url overwrites it; when
                // profile_pic_url_hd is missing, the throw leaves the regular url in place.
                user.setProfilePicUrl(jsonObject.getString("profile_pic_url_hd"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                user.setBiography(jsonObject.getString("biography"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return user;
        }

        public UserParser(DefaultConstructorMarker marker) {
            this();
        }
    }
}
