package app.search.filter;

/**
 * An item that a SearchDialog can filter and list by its text.
 */
public interface SearchItem {
    /**
     * Text shown for the item and matched against the query
     */
    String getText();
}
