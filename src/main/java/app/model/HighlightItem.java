/*
 * Holds a highlight's id, title and cover image url, with value equality over all three fields,
 * and builds instances from JSON through the shared parser. Each parsed field is read in its own
 * try, so a missing one stays null without stopping the rest.
 */
package app.model;

import feed.model.BaseModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class HighlightItem extends BaseModel {
    public String imageUrl;
    public String id;
    public String title;
    public static final HighlightParser parser = new HighlightParser((DefaultConstructorMarker)null);

    public HighlightItem() {
        // Mask 7 sets all three bits, so every field starts null.
        this((String)null, (String)null, (String)null, 7, (DefaultConstructorMarker)null);
    }

    public HighlightItem(String imageUrl, String id, String title) {
        this.imageUrl = imageUrl;
        this.id = id;
        this.title = title;
    }

    // Arguments whose bit is set in mask fall back to null.
    public HighlightItem(String imageUrl, String id, String title, int mask, DefaultConstructorMarker marker) {
        // Example: mask 5 (bits 1 and 4) keeps id and sets imageUrl and title to null.
        this((mask & 1) != 0 ? null : imageUrl,
                (mask & 2) != 0 ? null : id,
                (mask & 4) != 0 ? null : title);
    }

    public final String getHighlightId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object other) {
        // Fields are compared in the order imageUrl, id, title with null-safe equality, so two
        // items whose fields are all null are equal.
        if (this == other) {
            return true;
        } else if (!(other instanceof HighlightItem)) {
            return false;
        } else {
            HighlightItem highlightItem = (HighlightItem)other;
            if (!Intrinsics.areEqual(this.imageUrl, highlightItem.imageUrl)) {
                return false;
            } else if (!Intrinsics.areEqual(this.id, highlightItem.id)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.title, highlightItem.title);
            }
        }


    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int hashCode() {
        int imageHash;
        if (this.imageUrl != null) {
            imageHash = this.imageUrl.hashCode();
        } else {
            imageHash = 0;
        }

        // Null fields count as 0, and the result is (imageHash * 31 + idHash) * 31 + titleHash. An
        // item with only title "a" hashes to 97, and one with all fields null hashes to 0. This
        // matches equals, since equal fields give equal parts.
        int partial = (imageHash * 31 + (this.id != null ? this.id.hashCode() : 0)) * 31;
        int titleHash;
        if (this.title != null) {
            titleHash = this.title.hashCode();
        } else {
            titleHash = 0;
        }

        return partial + titleHash;
    }

    @Override
    public String toString() {
        return "HighlightItem(imageUrl=" + this.imageUrl + ", id=" + this.id + ", title=" + this.title + ")";
    }

    public static final class HighlightParser {
        public HighlightParser() {
        }

        public HighlightParser(DefaultConstructorMarker marker) {
            this();
        }

        public final HighlightItem parse(JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Starts with all fields null, so any key that throws leaves its field null.
            HighlightItem item = new HighlightItem((String)null, (String)null, (String)null, 7, (DefaultConstructorMarker)null);

            try {
                item.setId(jsonObject.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If getString throws, setTitle is skipped and the title stays null.
                String title = jsonObject.getString("title");
                if (title == null) {
                    title = "Highlights";
                }

                item.setTitle(title);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Walks cover_media, then cropped_image_version, then url; a missing level at any
                // depth throws and leaves imageUrl null.
                item.setImageUrl(jsonObject.getJSONObject("cover_media").getJSONObject("cropped_image_version").getString("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return item;
        }
    }
}
