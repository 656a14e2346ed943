package cyvirex.uis.edu.co.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helper para listas
 */
public class ListViewUtils {
    /**
     * Ajusta el alto de una lista basada en los hijos de la lista
     *
     * @param listView la lista a ajustar
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null) {
            return;
        }

        int width = listView.getWidth();
        int height=0;

        // AT_MOST bounds each row by the list's current width; if the list has not been laid out
        // yet the width is 0 and rows measure too narrow.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null for the recycled view creates a fresh row view per item, which costs
            // more for long lists.
            View listItem = listAdapter.getView(i, null, listView);
            // Height spec 0 is UNSPECIFIED, letting each row take its natural height.
            listItem.measure(widthSpec, 0);
            height += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. 3 rows of 50 with divider 2 give 154;
        // an empty adapter gives 0.
        par.height = height + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

}
