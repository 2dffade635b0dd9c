/*
 * Carries one media post's fields through plain getters and setters: image and video URLs, a link,
 * short code, id, caption, like and comment counts, a creation number, the owner's name and a raw
 * carousel array. PictureAdapter reads display_type to choose a row layout, reads media_type to
 * choose an overlay icon, and hands image to Glide as the thumbnail source. Nothing here validates
 * or converts a value, so each field keeps exactly what its setter was given.
 */
package com.selsaro.velnodor.POJO;

import org.json.JSONArray;

public class Picture {

    /**
     * Row type for PictureAdapter: 1 inflates the ad layout and any other value the picture
     * layout, but only 0 gets an image bound, so the default gives a normal picture row.
     */
    private int display_type = 0;
    /**
     * In PictureAdapter "sidecar" and "video" pick an icon; anything else, null included, hides
     * it.
     */
    private String media_type, image, get_link, short_code, id;
    private int like_count;
    /**
     * Kept as the JSON array it was given, and this class never reads or parses its entries.
     */
    private JSONArray carousel;
    private int comments_count;
    private String caption;
    private int created_at;
    /**
     * Starts as an empty string rather than null, so a Picture built without setUsername still
     * returns a non-null name.
     */
    private String username = "";
    /**
     * Package-private, unlike the other fields, so code in the same package can read or write it
     * without the accessors.
     */
    String video_url;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }


    public JSONArray getCarousel() {
        return carousel;
    }

    public void setCarousel(JSONArray carousel) {
        this.carousel = carousel;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGet_link() {
        return get_link;
    }

    public void setGet_link(String get_link) {
        this.get_link = get_link;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public String getShort_code() {
        return short_code;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
