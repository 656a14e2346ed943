package app.search.filter;

import android.widget.Filter;

/**
 * Filter that reports the start and end of a run to an optional FilterCallback. Subclasses call
 * the notify methods, which do nothing while no callback is set.
 */
public abstract class CallbackFilter<T> extends Filter{

    private FilterCallback callback;

    /**
     * Set filtering callback
     * @param callback callback to use while filtering
     */
    public CallbackFilter setCallback(FilterCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Notify filtering has finished
     */
    public void notifyFinished(){
        if(callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Notify filtering has started
     */
    public void notifyStarted(){
        if(callback != null) {
            callback.onStarted();
        }
    }

}
