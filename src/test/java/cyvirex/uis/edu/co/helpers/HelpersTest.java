/*
 * Tests three helpers on a bare Activity under Robolectric. The first checks that LoadingTask runs
 * its work off the main thread, then calls onLoadFinished and closes its dialog. The second checks
 * that ItemAdapter hands each item to bindView and reports it at its position. The third checks
 * that ListViewUtils sizes an empty list to height 0.
 */
package cyvirex.uis.edu.co.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void loadingTaskRunsInBackgroundThenFinishesAndClosesItsDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        new LoadingTask(activity) {
            @Override
            protected Void runInBackground(Void... params) {
                // Records whether the work ran on the main looper, so the expected list only
                // matches when it ran on another thread.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "background on main" : "background");
                return null;
            }

            @Override
            protected void onLoadFinished() {
                calls.add("finished");
            }
        }.execute();
        // Polls at most 200 times, about 2 seconds: each pass sleeps 10 ms, then idles the main
        // looper so the posted completion can run, and it stops once both calls are recorded.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("background", "finished"), calls);
        // getLatestDialog gives null when no dialog was shown, so this also requires that the task
        // showed one; it must be closed by the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void itemAdapterBindsEachRowToItsItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = Arrays.asList("Calculo I", "Fisica I", "Quimica");
        // Only bindView is supplied, with the items, the row layout and the context.
        ItemAdapter adapter = new ItemAdapter(items, android.R.layout.simple_list_item_1, activity) {
            @Override
            public void bindView(Object item, View view) {
                ((TextView) view.findViewById(android.R.id.text1)).setText((String) item);
            }
        };
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // The list's count comes from the adapter: three items give three rows.
        assertEquals(3, list.getCount());
        for (int position = 0; position < items.size(); position++) {
            // A null convertView asks for a new row for each position.
            View row = adapter.getView(position, null, list);
            assertEquals(items.get(position), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(items.get(position), list.getItemAtPosition(position));
        }
    }

    @Test
    public void anEmptyListIsSizedToNoHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // A fixed height of 100 and a divider of 2 would leave a nonzero height if anything were
        // counted; with no items the helper must set 0.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        list.setDividerHeight(2);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        ListViewUtils.setListViewHeightBasedOnChildren(list);
        assertEquals(0, list.getLayoutParams().height);
    }
}
