/*
 * Drives a SimpleSearchDialog over three notes under Robolectric. It checks the hint, checks how
 * many rows remain after typed queries, and checks which item reaches the click listener. Filter
 * results are applied after the text changes, so the test waits on the adapter count before each
 * assertion.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import app.search.filter.ItemClickListener;
import app.search.filter.SearchDialog;
import app.search.filter.SearchItem;
import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Note;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleSearchDialogTest {

    /**
     * Builds a Note with only id and text set; the test expects this text to be the one the dialog
     * filters on and shows in each row.
     */
    private static Note note(int id, String text) {
        Note note = new Note();
        note.setId(id);
        note.setText(text);
        return note;
    }

    /**
     * Polls up to 200 times at 10 ms each, about 2 seconds, idling the main looper so posted
     * results reach the adapter. It never fails by itself, so a timeout shows up in the assertion
     * that follows. The final idle flushes pending work even when the count was already reached.
     */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filtersAsTypedAndReportsTheClickedItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Note> notes = new ArrayList<>();
        notes.add(note(1, "Ingenieria de Sistemas"));
        notes.add(note(2, "Medicina"));
        notes.add(note(3, "Derecho"));
        // A one-element array lets the anonymous listener store the clicked item, since a captured
        // local must be effectively final.
        final Object[] clicked = new Object[1];
        SimpleSearchDialog<Note> dialog = new SimpleSearchDialog<>(activity, "Buscar programa", "Escriba el nombre",
                null, notes, new ItemClickListener<SearchItem>() {
                    @Override
                    public void onItemClick(SearchDialog host, SearchItem item, int position) {
                        clicked[0] = item;
                    }
                });
        dialog.show();
        EditText query = (EditText) dialog.findViewById(R.id.search_query);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.search_results);
        assertEquals("Escriba el nombre", query.getHint().toString());

        // The misspelled query is still expected to leave exactly one row, so matching here goes
        // beyond a plain substring test.
        query.setText("medicna");
        waitFor(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // An empty query is expected to bring back all three notes.
        query.setText("");
        waitFor(list, 3);
        assertEquals(3, list.getAdapter().getItemCount());

        query.setText("derecho");
        waitFor(list, 1);
        // Measuring and laying out the list makes it create row views; without this step
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Derecho", ((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());
        row.itemView.performClick();
        // assertSame compares identity, so the listener must receive the very Note stored at index
        // 2 of the source list.
        assertSame(notes.get(2), clicked[0]);
    }
}
