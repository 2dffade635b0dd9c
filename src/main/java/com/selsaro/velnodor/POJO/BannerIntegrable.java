/*
 * Holds one integer display type, which starts at zero until a setter changes it.
 */
package com.selsaro.velnodor.POJO;

public class BannerIntegrable {

    int display_type = 0;

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }
}
