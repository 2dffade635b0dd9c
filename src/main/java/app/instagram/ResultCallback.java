package app.instagram;

/**
 * onResult receives each result string; onFinished marks the end of the work.
 */
public interface ResultCallback {
    void onResult(String result);
    void onFinished();
}
