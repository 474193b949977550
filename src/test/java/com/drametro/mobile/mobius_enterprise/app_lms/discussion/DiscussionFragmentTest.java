/*
 * Opens the discussion screen from the drawer of a signed-in MainActivity, checks the list the
 * server returns, and follows the floating button to the create screen. The controller is kept so
 * the activity can be paused and resumed, which the last step needs to get the button enabled
 * again.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscussionFragmentTest {

    /**
     * Tag of the discussion entry in the drawer, passed to openDrawerEntry to select it.
     */
    private static final int DISCUSSION_TAG = 7;

    @Test
    public void theCodesDiscussionsAreListedAndTheButtonOpensTheCreateScreen() {
        LmsTestSupport.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LmsTestSupport.openDrawerEntry(main, DISCUSSION_TAG);

        RecyclerView list = main.findViewById(R.id.recycler_view_dashboard);
        // Six discussions are expected and the first row's title must match, so the order the
        // server returns matters.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("What Great Managers Do Differently",
                ((TextView) list.getChildAt(0).findViewById(R.id.discussion_title)).getText().toString());

        click(main, R.id.fab);
        // nextStartedActivity hands back the intent the main screen started for the create screen;
        // building with it runs that screen's set-up.
        Robolectric.buildActivity(CreateDiscussionActivity.class,
                nextStartedActivity(main, CreateDiscussionActivity.class)).setup();
        // The button is disabled right after the tap; the pause and resume below play the return
        // from the create screen.
        assertFalse(main.findViewById(R.id.fab).isEnabled());
        // Back from the create screen, the button works again.
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.fab).isEnabled());
    }
}
