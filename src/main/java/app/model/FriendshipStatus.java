/*
 * Holds five boolean friendship flags and fills four of them from a JSON object through the shared
 * parser. The parser starts from an all-false instance and overwrites each flag on its own, so a
 * missing key changes only that flag.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FriendshipStatus {
    /**
     * One shared parser instance; the marker argument only selects the forwarding constructor.
     */
    public static final FriendshipParser parser = new FriendshipParser((DefaultConstructorMarker)null);
    public boolean following;
    public boolean incomingRequest;
    public boolean outgoingRequest;
    public boolean isPrivate;
    public boolean isFollowedBy;

    /**
     * The argument order differs from the field order: callers pass isFollowedBy first and
     * following last.
     */
    public FriendshipStatus(boolean isFollowedBy, boolean outgoingRequest, boolean incomingRequest, boolean isPrivate, boolean following) {
        this.isFollowedBy = isFollowedBy;
        this.outgoingRequest = outgoingRequest;
        this.incomingRequest = incomingRequest;
        this.isPrivate = isPrivate;
        this.following = following;
    }

    // Arguments whose bit is set in mask fall back to false.
    public FriendshipStatus(boolean isFollowedBy, boolean outgoingRequest, boolean incomingRequest, boolean isPrivate, boolean following, int mask, DefaultConstructorMarker marker) {
        // Example: mask 31 sets bits 1, 2, 4, 8 and 16, so all five flags come out false whatever
        // was passed.
        this((mask & 1) != 0 ? false : isFollowedBy,
                (mask & 2) != 0 ? false : outgoingRequest,
                (mask & 4) != 0 ? false : incomingRequest,
                (mask & 8) != 0 ? false : isPrivate,
                (mask & 16) != 0 ? false : following);
    }

    public final boolean isFollowing() {
        return this.following;
    }

    public final void setFollowing(boolean following) {
        this.following = following;
    }

    public final void setIncomingRequest(boolean incomingRequest) {
        this.incomingRequest = incomingRequest;
    }

    public final void setOutgoingRequest(boolean outgoingRequest) {
        this.outgoingRequest = outgoingRequest;
    }

    public final void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public static final class FriendshipParser {
        public FriendshipParser() {
        }

        public FriendshipParser(DefaultConstructorMarker marker) {
            this();
        }

        public final FriendshipStatus parse(JSONObject obj) {
            Intrinsics.checkNotNullParameter(obj, "obj");
            // Mask 31 gives an all-false starting point; isFollowedBy keeps this false value
            // because parse reads no key for it.
            FriendshipStatus friendshipStatus = new FriendshipStatus(false, false, false, false, false, 31, (DefaultConstructorMarker)null);

            // Each key sits in its own try, so a missing or non-boolean value only prints a trace
            // and leaves that flag false while the later keys are still read.
            try {
                friendshipStatus.setFollowing(obj.getBoolean("following"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                friendshipStatus.setPrivate(obj.getBoolean("is_private"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                friendshipStatus.setIncomingRequest(obj.getBoolean("incoming_request"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                friendshipStatus.setOutgoingRequest(obj.getBoolean("outgoing_request"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return friendshipStatus;
        }
    }
}
