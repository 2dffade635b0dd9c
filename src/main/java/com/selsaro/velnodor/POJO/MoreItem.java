package com.selsaro.velnodor.POJO;

import java.util.Locale;

/**
 * A row of the "more" menu: an item with an icon (view type 0) or a section title (view type 1).
 */
public class MoreItem {
    int image, view_type;
    String name;

    public MoreItem(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public MoreItem(String name) {
        this.name = name;
        view_type = 1;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getView_type() {
        return view_type;
    }

    /** The name in lower case with "_" for spaces: "Remove Ads" gives "remove_ads". */
    public String getCode() {
        return name.toLowerCase(Locale.ROOT).replace(" ", "_");
    }
}
