package cyvirex.uis.edu.co.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adaptador de listas: cada fila usa el layout dado y bindView llena sus vistas con el ítem.
 */
public abstract class ItemAdapter extends BaseAdapter {

    private final List items;
    private final int layoutRes;
    private final LayoutInflater inflater;

    public ItemAdapter(List items, int layoutRes, Context context) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Llena la vista de una fila con los datos del ítem.
     */
    public abstract void bindView(Object item, View view);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list hands back when there is one, so only new rows are inflated.
        // bindView must set every view it touches, or a reused row keeps the previous item's
        // values.
        View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        bindView(getItem(position), view);
        return view;
    }
}
