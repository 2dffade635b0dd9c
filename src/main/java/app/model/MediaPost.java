/*
 * Holds one post's urls, identifiers, caption, type and child array, and maps a JSON node into it
 * through the shared parser. The parser starts from an instance whose strings are all empty and
 * whose children are null. It then overwrites the fields one by one, each in its own try, so a bad
 * key leaves only its field at the default. getPreviewUrl picks the thumbnail when there is one
 * and the display url otherwise.
 */
package app.model;

import feed.model.BaseModel;

import app.common.AdsConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaPost extends BaseModel {
    public String displayUrl;
    public String thumbnailSrc;
    public String videoUrl;
    public String shortcode;
    public String mediaType;
    public String ownerId;
    public String caption;
    public String id;
    public JSONArray children;
    public String username;
    /**
     * One shared parser instance; PostParser has no fields, so parse calls do not affect each
     * other.
     */
    public static final PostParser parser = new PostParser((DefaultConstructorMarker)null);

    public MediaPost() {
        // Mask 1022 sets every bit except 1, so mediaType gets the passed "" and the other strings
        // become "" with children null.
        this("", (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (JSONArray)null, (String)null, 1022, (DefaultConstructorMarker)null);
    }

    public MediaPost(String mediaType, String displayUrl, String thumbnailSrc, String ownerId, String caption, String shortcode, String id, String username, JSONArray children, String videoUrl) {
        super();
        // Only username is checked here; the other arguments may be null.
        Intrinsics.checkNotNullParameter(username, "username");
        this.mediaType = mediaType;
        this.displayUrl = displayUrl;
        this.thumbnailSrc = thumbnailSrc;
        this.ownerId = ownerId;
        this.caption = caption;
        this.shortcode = shortcode;
        this.id = id;
        this.username = username;
        this.children = children;
        this.videoUrl = videoUrl;
    }

    // Arguments whose bit is set in mask fall back to their defaults.
    public MediaPost(String mediaType, String displayUrl, String thumbnailSrc, String ownerId, String caption, String shortcode, String id, String username, JSONArray children, String videoUrl, int mask, DefaultConstructorMarker marker) {
        // Each of the ten arguments has one bit, from 1 for mediaType up to 512 for videoUrl. Bit
        // 256 gives null children, and every other set bit gives "". Example: mask 3 replaces
        // mediaType and displayUrl with "".
        this((mask & 1) != 0 ? "" : mediaType,
                (mask & 2) != 0 ? "" : displayUrl,
                (mask & 4) != 0 ? "" : thumbnailSrc,
                (mask & 8) != 0 ? "" : ownerId,
                (mask & 16) != 0 ? "" : caption,
                (mask & 32) != 0 ? "" : shortcode,
                (mask & 64) != 0 ? "" : id,
                (mask & 128) != 0 ? "" : username,
                (mask & 256) != 0 ? null : children,
                (mask & 512) == 0 ? videoUrl : "");
    }

    public final String getCaption() {
        return this.caption;
    }

    public final JSONArray getChildren() {
        return this.children;
    }

    public final String getOwnerId() {
        return this.ownerId;
    }

    public final String getDisplayUrl() {
        return this.displayUrl;
    }

    public final String getMediaType() {
        return this.mediaType;
    }

    public final String getShortcode() {
        return this.shortcode;
    }

    // Falls back to the display url when there is no thumbnail.
    public final String getPreviewUrl() {
        CharSequence thumbnail = (CharSequence)this.thumbnailSrc;
        boolean empty;
        // Null and "" both count as empty. Example: thumbnailSrc "" with displayUrl "d" returns
        // "d", while thumbnailSrc "t" returns "t".
        if (thumbnail != null && thumbnail.length() != 0) {
            empty = false;
        } else {
            empty = true;
        }

        return empty ? this.displayUrl : (String)this.thumbnailSrc;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void setChildren(JSONArray children) {
        this.children = children;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public final void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public final void setThumbnailSrc(String thumbnailSrc) {
        this.thumbnailSrc = thumbnailSrc;
    }

    public final void setUsername(String username) {
        // Throws on null, so username can never be set to null after construction.
        Intrinsics.checkNotNullParameter(username, "<set-?>");
        this.username = username;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public static final class PostParser {
        public final MediaPost parse(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Mask 1023 replaces all ten arguments, so every string is "" and children is null.
            // ownerId, username and children keep these values because parse reads no key for
            // them.
            MediaPost mediaPost = new MediaPost((String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (JSONArray)null, (String)null, 1023, (DefaultConstructorMarker)null);
            try {
                mediaPost.setId(jsonObject.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    mediaPost.setId(jsonObject.getString("id"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            try {
                mediaPost.setDisplayUrl(jsonObject.getString("display_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaPost.setThumbnailSrc(jsonObject.getString("thumbnail_src"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A node without video_url keeps videoUrl as "" rather than null.
                mediaPost.setVideoUrl(jsonObject.getString("video_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaPost.setShortcode(jsonObject.getString("shortcode"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Takes the text of the first caption edge; an absent object or an empty edges
                // array throws and leaves caption "".
                mediaPost.setCaption(jsonObject.getJSONObject("edge_media_to_caption").getJSONArray("edges").getJSONObject(0).getJSONObject("node").getString("text"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // "GraphSidecar" maps to "sidecar", "GraphVideo" to "video" and any other type
                // name to "image"; a missing __typename throws and leaves mediaType "".
                mediaPost.setMediaType(Intrinsics.areEqual(jsonObject.getString("__typename"), "GraphSidecar") ? "sidecar" : (Intrinsics.areEqual(jsonObject.getString("__typename"), "GraphVideo") ? "video" : "image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mediaPost;
        }

        public final MediaPost createDefault() {
            MediaPost mediaPost = new MediaPost("", (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (String)null, (JSONArray)null, (String)null, 1022, (DefaultConstructorMarker)null);
            // Gives the same defaults as the no-argument constructor, with id taken from
            // AdsConfig.instance.getRewardedInterval().
            mediaPost.setId(AdsConfig.instance.getRewardedInterval());
            return mediaPost;
        }

        public PostParser() {

        }

        public PostParser(DefaultConstructorMarker marker) {
            this();
        }
    }
}
