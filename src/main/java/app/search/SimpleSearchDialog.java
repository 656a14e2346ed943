/*
 * Builds a SearchDialog around a SearchableAdapter that lists items with the platform's
 * single-line row layout. Filter results replace the adapter's items, and each keystroke in the
 * query field updates the adapter's query. The layout and view ids tell SearchDialog which views
 * to use.
 */
package app.search;

import app.search.adapter.SearchableAdapter;
import app.search.filter.FilterResultListener;
import app.search.filter.ItemClickListener;
import app.search.filter.SearchDialog;
import app.search.filter.SearchItem;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import java.util.ArrayList;

import cyvirex.uis.edu.co.R;

/**
 * A search dialog with a title, a query field with a hint and the list of matching items. A click
 * on a row goes to the given listener; without a filter of its own it filters with FuzzyFilter.
 */
public class SimpleSearchDialog<T extends SearchItem> extends SearchDialog<T> {

    private final String hint;

    public SimpleSearchDialog(Context context, String title, String hint, Filter filter, ArrayList items, ItemClickListener listener) {
        // The result listener is passed as null here and set just below, once super has stored the
        // adapter that the listener and setHost reach through getAdapter.
        super(context, items, filter, new SearchableAdapter<T>(context, android.R.layout.simple_list_item_1, items), null);
        this.hint = hint;
        setTitle(title);
        getAdapter().setHost(this);
        getAdapter().setClickListener(listener);
        setListener(new FilterResultListener<T>() {
            @Override
            public void onFiltered(ArrayList<T> filtered) {
                // Each filtering run swaps the listed items for the filtered list.
                getAdapter().setItems(filtered);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public SearchableAdapter<T> getAdapter() {
        return (SearchableAdapter<T>) super.getAdapter();
    }

    @Override
    protected void initViews(View rootView) {
        // The query field is found by the same id that getEditTextId reports for the layout from
        // getLayoutId.
        EditText query = (EditText) rootView.findViewById(getEditTextId());
        query.setHint(hint);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter gets the raw text on every change, before any trimming or
                // lower-casing.
                getAdapter().setQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_dialog;
    }

    @Override
    protected int getEditTextId() {
        return R.id.search_query;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.search_results;
    }
}
