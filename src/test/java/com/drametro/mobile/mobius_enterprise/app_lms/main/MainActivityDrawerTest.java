/*
 * Walks every row of a signed-in MainActivity's drawer, opens each row whose tag is zero or above,
 * and checks that each opened fragment is attached and has a view. The gathered class names must
 * include eleven expected screens; containsAll lets other screens appear too.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    @Test
    public void eachScreenOfTheDrawerOpensForALoggedInUser() {
        LmsTestSupport.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.list_view);

        Set<String> opened = new HashSet<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerItem) drawer.getAdapter().getItem(i)).getTag() < 0) {
                continue; // logout and the resets end the session: their own tests take them
            }
            Fragment shown = LmsTestSupport.openDrawerRow(activity, i);
            // A fragment can be added before its view exists, hence both checks.
            assertTrue(shown.isAdded() && shown.getView() != null);
            opened.add(shown.getClass().getSimpleName());
        }
        // The set itself is the failure message, so a failing run shows which screens did open.
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("DashboardFragment", "SyncFragment",
                "TrainingsFragment", "CourseSessionsFragment", "AssessmentSessionsFragment", "CourseOverviewReport",
                "CalendarFragment", "DiscussionFragment", "AskExpertFragment", "LibraryFragment", "AnnouncementFragment")));
    }
}
