// Stand-in for the "rating" rate-prompt library (not served here).
package rating;

public interface RateListener {
    void onDialogShown();

    void onFeedback();

    void onDismissed(boolean rated);
}
