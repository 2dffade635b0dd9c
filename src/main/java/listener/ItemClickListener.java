package listener;

import android.view.View;

/**
 * Row clicks of the app's lists. A long click is optional.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    default void onItemLongClick(View view, int position) {
    }
}
