/*
 * Holds one story entry's image url and optional video url, with value equality over both, and
 * reads them from two JSON shapes through the shared parser. parseFromFeed takes the first entry
 * of each media array, while parseFromGraphQl takes the last. In both, a missing video array gives
 * a null videoUrl, and a failed read leaves that url null.
 */
package app.model;

import feed.model.BaseModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoryItem extends BaseModel {
    public String imageUrl;
    public String videoUrl;
    public static final StoryParser parser = new StoryParser((DefaultConstructorMarker)null);

    public StoryItem() {
        // Mask 3 sets both bits, so both urls start null.
        this((String)null, (String)null, 3, (DefaultConstructorMarker)null);
    }

    public StoryItem(String imageUrl, String videoUrl) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    // Arguments whose bit is set in mask fall back to null.
    public StoryItem(String imageUrl, String videoUrl, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls imageUrl and bit 2 nulls videoUrl, so mask 2 keeps only the image url.
        this((mask & 1) != 0 ? null : imageUrl,
                (mask & 2) != 0 ? null : videoUrl);
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StoryItem)) {
            return false;
        } else {
            StoryItem storyItem = (StoryItem)other;
            if (!Intrinsics.areEqual(this.imageUrl, storyItem.imageUrl)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.videoUrl, storyItem.videoUrl);
            }
        }
    }

    @Override
    public int hashCode() {
        int imageHash;
        if (this.imageUrl != null) {
            imageHash = this.imageUrl.hashCode();
        } else {
            imageHash = 0;
        }

        // Null fields hash as 0, and the result is imageHash * 31 + videoHash. Only videoUrl "a"
        // gives 97 and both null give 0, consistent with equals.
        int partial = imageHash * 31;
        int videoHash;
        if (this.videoUrl != null) {
            videoHash = this.videoUrl.hashCode();
        } else {
            videoHash = 0;
        }

        return partial + videoHash;
    }

    @Override
    public String toString() {
        return "StoryItem(imageUrl=" + this.imageUrl + ", videoUrl=" + this.videoUrl + ")";
    }

    public static final class StoryParser {
        public final StoryItem parseFromFeed(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            StoryItem mediaItem = new StoryItem((String)null, (String)null, 3, (DefaultConstructorMarker)null);

            try {
                // Uses the first entry of candidates; an empty array throws and leaves imageUrl
                // null.
                mediaItem.setImageUrl(jsonObject.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // has() decides between reading the first video version and setting null; a
                // present but empty array throws inside the try and also leaves videoUrl null.
                if (jsonObject.has("video_versions")) {
                    mediaItem.setVideoUrl(jsonObject.getJSONArray("video_versions").getJSONObject(0).getString("url"));
                } else {
                    mediaItem.setVideoUrl((String)null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mediaItem;
        }

        public final StoryItem parseFromGraphQl(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            StoryItem imageItem = new StoryItem((String)null, (String)null, 3, (DefaultConstructorMarker)null);

            try {
                JSONArray jsonArray = jsonObject.getJSONArray("display_resources");
                // Index length - 1 picks the last resource, for example index 2 in a three-entry
                // array. An empty array gives index -1, which throws and leaves imageUrl null.
                imageItem.setImageUrl(jsonArray.getJSONObject(jsonArray.length() - 1).getString("src"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Same rule as the feed shape, but with the last video resource instead of the
                // first.
                if (jsonObject.has("video_resources")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("video_resources");
                    imageItem.setVideoUrl(jsonArray.getJSONObject(jsonArray.length() - 1).getString("src"));
                } else {
                    imageItem.setVideoUrl((String)null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageItem;
        }

        public StoryParser() {
        }

        public StoryParser(DefaultConstructorMarker marker) {
            this();
        }
    }
}
