// Stand-in for the showcase guide library (smartdevelop.ir.eram.showcaseviewlib, not served here):
// shows a step's title and text over the screen until a tap dismisses it, then tells the listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the title and text on a translucent full-screen panel over the activity; a tap removes the
 * panel and hands the target view to the listener.
 */
public class GuideView extends LinearLayout {
    public enum DismissType { anywhere }

    public interface GuideListener {
        void onDismiss(View view);
    }

    private View target;
    private GuideListener listener;

    private GuideView(Context context, String title, String text) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(48, 48, 48, 48);
        setBackgroundColor(0xCC000000);
        for (String line : new String[]{title, text}) {
            TextView view = new TextView(context);
            view.setText(line);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            addView(view);
        }
        setOnClickListener(v -> dismiss());
    }

    public void show() {
        ViewGroup screen = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        screen.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onDismiss(target);
    }

    public static class Builder {
        private final Context context;
        private String title, text;
        private View target;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        /**
         * The type is ignored here and any tap dismisses, unlike the library, which dismisses as
         * the chosen type says.
         */
        public Builder setDismissType(DismissType type) {
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            GuideView view = new GuideView(context, title, text);
            view.target = target;
            view.listener = listener;
            return view;
        }
    }
}
