/*
 * Callback pair that CallbackFilter invokes when filtering starts and finishes.
 */
package app.search.filter;

public interface FilterCallback {
    void onStarted();
    void onFinished();
}
