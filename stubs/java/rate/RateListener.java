// Stand-in for the "rate" rate-prompt library (not served here).
package rate;

public interface RateListener {
    void onFeedback();

    void onRate();

    void onResult(boolean accepted);
}
