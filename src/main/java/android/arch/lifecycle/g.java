/*
 * Runs as a headless fragment added once per activity under a fixed tag, turning the fragment's
 * own lifecycle callbacks into Lifecycle events for the host activity. Each callback first calls
 * super, then dispatches the matching event through the private a(Lifecycle.Event). Create, start
 * and resume also notify the a_2 listener before the event is dispatched. The listener is dropped
 * on destroy.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A fragment without a UI that forwards the activity's lifecycle events.
 */
public class g extends Fragment {

    // Listener told about create, start and resume
    private a_2 a;

    // Adds this fragment to the activity unless it is already there
    public static void a(Activity activity) {
        android.app.FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new g(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Running the commit at once means a second call right after this one finds the tag
            // and adds no duplicate fragment.
            manager.executePendingTransactions();
        }
    }

    /**
     * The activity is looked up on every dispatch, so an event fired while the fragment has no
     * activity reaches neither branch.
     */
    private void a(Lifecycle.Event event) {
        Activity activity = getActivity();
        // Activities that are LifecycleRegistryOwner take precedence; a c whose lifecycle is not a
        // LifecycleRegistry gets no event.
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
            return;
        }

        if (activity instanceof c) {
            Lifecycle lifecycle = ((c) activity).j();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    /**
     * The three null-safe helpers call the listener's a, b and c, used for create, start and
     * resume in that order.
     */
    private void a(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.a();
        }
    }

    private void b(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.b();
        }
    }

    private void c(a_2 callbacks) {
        if (callbacks != null) {
            callbacks.c();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener runs before the registry sees ON_CREATE; start and resume follow the same
        // order.
        a(a);
        a(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a(Lifecycle.Event.ON_DESTROY);
        // The field is cleared only after ON_DESTROY has been dispatched, so the listener is
        // released along with the fragment.
        a = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and stop reach the lifecycle only, with no listener call.
        a(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        c(a);
        a(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        b(a);
        a(Lifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        a(Lifecycle.Event.ON_STOP);
    }

    interface a_2 {

        void a();

        void b();

        void c();
    }
}
