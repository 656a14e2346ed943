package app.search.filter;

import java.util.ArrayList;

/**
 * Receives the list of items that passed a filtering run.
 */
public interface FilterResultListener<T> {
    /**
     * Obtain filtered results
     *
     * @param items new list of filtered result
     */
    void onFiltered(ArrayList<T> items);
}
