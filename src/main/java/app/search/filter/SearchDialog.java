package app.search.filter;

import app.search.FuzzyFilter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Dialog that filters its items as the user types and shows the results in a RecyclerView.
 * Subclasses supply the layout and the view ids.
 */
public abstract class SearchDialog<T extends SearchItem> extends AppCompatDialog implements Filterable {
    private ArrayList<T> items;
    private Filter filter;
    private RecyclerView.Adapter adapter;
    private FilterResultListener<T> listener;


    public SearchDialog(Context context) {
        super(context);
    }

    public SearchDialog(Context context, ArrayList<T> items, Filter filter, RecyclerView.Adapter adapter, FilterResultListener listener) {
        this(context);
        this.items = items;
        this.filter = filter;
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * Set filter result listener
     */
    public SearchDialog setListener(FilterResultListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set dialog's adapter
     */
    public SearchDialog setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Set dialog's filter
     */
    public SearchDialog setFilter(Filter filter){
        this.filter = filter;
        return this;
    }

    /**
     * Init views after inflate, use this method to configure your list of filtered items
     * (RecyclerView for example)
     * @param rootView dialog's root view
     */
    protected abstract void initViews(View rootView);

    /**
     * Return an instance of dialog's layout id
     */
    protected abstract int getLayoutId();

    /**
     * Return id of EditText used for typing a query
     */
    protected abstract int getEditTextId();

    /**
     * Return id of RecyclerView that will be used to show results
     */
    protected abstract int getRecyclerViewId();

    /**
     * Return filterable items
     */
    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Return adapter that will be used to populate filter result
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Filtered result listener
     */
    public FilterResultListener<T> getListener() {
        return listener;
    }

    /**
     * Filter, a fuzzy filter over the items is created on first use
     */
    @Override
    public Filter getFilter() {
        // The filter is built on the first call from the items and listener set at that moment. A
        // later setListener does not reach a filter that already exists.
        if(filter == null){
            filter = new FuzzyFilter<T>(items,listener,true,0.33f);
        }
        return filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied.
        // initViews runs before the watcher and adapter are attached.
        View rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(),null);
        initViews(rootView);
        setContentView(rootView);
        // Both ids must exist in the layout. A missing view causes a NullPointerException below.
        EditText editText = (EditText) rootView.findViewById(getEditTextId());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(getRecyclerViewId());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change requests filtering with the full current text, not just the
                // changed part.
                getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // The adapter is read only here, so setAdapter must be called before the dialog is
        // created.
        recyclerView.setAdapter(adapter);
    }
}
