package app.search.adapter;

import app.search.TextHighlighter;
import app.search.filter.ItemClickListener;
import app.search.filter.SearchDialog;
import app.search.filter.SearchItem;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists SearchItem results. Every item layout must contain a TextView with id android.R.id.text1,
 * because bindItem always sets the title there.
 */
public class SearchableAdapter<T extends SearchItem> extends RecyclerView.Adapter {

    protected Context context;
    private LayoutInflater inflater;
    private List<T> items = new ArrayList<>();
    private ItemBinder<T> binder;
    private int layoutId;
    private String query;
    private boolean highlight = true;
    private String highlightColor = "#FFED2E47";
    private ItemClickListener clickListener;
    private SearchDialog host;


    /**
     * Create an instance of this adapter
     * @param context application context
     * @param layoutId layout id of items
     * @param binder ItemBinder that allow you to bind data from your items to views
     * @param items list of items of type T{?extends SearchItem}
     */
    public SearchableAdapter(Context context, int layoutId, ItemBinder<T> binder, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    /**
     * Create an instance of this adapter
     * @param context application context
     * @param layoutId layout id of items
     * @param items list of items of type T{?extends SearchItem}
     */
    public SearchableAdapter(Context context, int layoutId, List<T> items){
        // With no binder, only the title text in android.R.id.text1 is bound.
        this(context, layoutId , null, items);
    }

    /**
     * The custom binder runs first, then the title view's text is always overwritten with
     * item.getText(), so a binder cannot keep its own text in that view. Highlighting needs both a
     * non-null query and highlight set to true.
     */
    private void bindItem(final T item, ItemViewHolder holder, final int position) {
        if(binder != null){
            binder.bind(holder,item, position);
        }

        TextView itemTitle = holder.findView(android.R.id.text1);
        if(query == null || !highlight){
            itemTitle.setText(item.getText());
        }else{
            // highlightColor is an ARGB hex string. Color.parseColor throws
            // IllegalArgumentException if the string is malformed.
            itemTitle.setText(TextHighlighter.highlight(item.getText(),getQuery(), Color.parseColor(highlightColor)));
        }

        // The listener captures item and position at bind time, so a click reports the values from
        // the last binding of this view.
        if(clickListener != null) {
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(host, item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Set host
     */
    public SearchableAdapter setHost(SearchDialog host) {
        this.host = host;
        return this;
    }

    /**
     * Set query that was used to filter result, set this to enable text highlighting
     */
    public SearchableAdapter setQuery(String query) {
        // A null query turns highlighting off for the next bind.
        this.query = query;
        return this;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public void bindAt(ItemViewHolder holder, int position) {
        bindItem(getItem(position),holder,position);
    }

    /**
     * Set item click listener
     */
    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAt((ItemViewHolder) holder,position);
    }

    /**
     * Set new list of items, this will also update view by calling notifyDataSetChanged()
     */
    public void setItems(List<T> items) {
        // The list is kept as passed, not copied, so later changes to it need another notify call
        // to show.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item when setItems changes the list.
        return position;
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        // The holder is stored as the view's tag, so code that has only the view can get its
        // holder back.
        view.setTag(new ItemViewHolder(view));
        return (ItemViewHolder) view.getTag();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Use the help of this class to bind data from your object to views
     * @param <T> type of object you want to bind
     */
    public interface ItemBinder<T>{
        /**
         * Bind data from object to views
         * @param itemViewHolder obtain views by id from this holder
         * @param object object that represents a filter result
         * @param position index of current item
         */
        void bind(ItemViewHolder itemViewHolder, T object, int position);
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * Find view by id
         * @param viewId view id to look for
         * @param <T> T == ?extends View
         * @return Instance of T
         */
        public <T> T findView(int viewId){
            // Unchecked cast. A wrong target type fails with ClassCastException where the caller
            // assigns the result.
            return (T) rootView.findViewById(viewId);
        }

        public View getRootView() {
            return rootView;
        }
    }

}
