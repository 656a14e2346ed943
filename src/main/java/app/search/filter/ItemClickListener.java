package app.search.filter;

/**
 * Receives clicks on result rows, together with the dialog that hosts the list.
 */
public interface ItemClickListener<T> {
    /**
     * One of the items have been clicked
     * @param host dialog that hosts this item
     * @param object item's data
     * @param position item index
     */
    void onItemClick(SearchDialog host, T object, int position);
}
