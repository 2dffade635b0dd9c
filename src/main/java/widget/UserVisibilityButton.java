package widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * UserVisibilityButton
 * - Remembers the visibility last set through setVisibility, so it can be told apart
 *   from visibility changes applied without remembering them.
 */
@SuppressLint("AppCompatCustomView")
public class UserVisibilityButton extends ImageButton {

    /**
     * Starts at 0, the value of View.VISIBLE, until setVisibility is first called.
     */
    public int userVisibility;

    @Override
    public void setVisibility(int visibility) {
        applyVisibility(visibility, true);
    }

    /**
     * When rememberVisibility is false, the view changes but getUserSetVisibility keeps the last
     * remembered value.
     */
    public final void applyVisibility(int visibility, boolean rememberVisibility) {
        super.setVisibility(visibility);
        if (rememberVisibility) {
            userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userVisibility;
    }

    protected UserVisibilityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
