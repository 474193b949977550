/*
 * Tests the announcements list. Each test signs in through the real screens, opens MainActivity
 * and picks the drawer entry tagged 12. The first test checks that the two seeded announcements,
 * one of them HTML, are listed as plain text, and that tapping a row opens NotificationActivity
 * with the same title and message. The second test deletes every announcement first and expects
 * the NoAnnouncement toast and an empty list.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementFragmentTest {

    /**
     * This is the drawer row's item id; openDrawerEntry clicks the first row that carries it.
     */
    private static final int ANNOUNCEMENTS_TAG = 12;

    @Before
    public void signIn() {
        LmsTestSupport.signIn();
    }

    private MainActivity openAnnouncements() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LmsTestSupport.openDrawerEntry(main, ANNOUNCEMENTS_TAG);
        return main;
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt counts the rows that are laid out, so row is a position on screen, not an
        // adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void syncedAnnouncementsAreListedAsTextAndOpenInTheNotificationScreen() {
        MainActivity main = openAnnouncements();
        RecyclerView list = main.findViewById(R.id.recycler_view_announcments);
        // Polls until both seeded rows have been laid out, running the main looper meanwhile.
        waitUntil(() -> list.getChildCount() == 2);

        // The seed's first announcement is HTML, the second plain text: both show as plain text.
        assertEquals("Welcome to Demo Academy", text(list, 0, R.id.title));
        // The message is compared after trimming, so whitespace around the converted text is not
        // part of the check.
        assertEquals("Welcome! Start with the New Starter Induction training.", text(list, 0, R.id.message).trim());
        assertEquals("Training Team", text(list, 0, R.id.announcer));
        assertEquals("A fire drill takes place on Friday at 10:00. Please take part.", text(list, 1, R.id.message).trim());

        for (int row = 0; row < 2; row++) {
            String title = text(list, row, R.id.title);
            String message = text(list, row, R.id.message).trim();
            list.getChildAt(row).findViewById(R.id.linearLayout).performClick();
            // The tap must start NotificationActivity; its intent is captured and used to build
            // that screen below.
            Intent open = nextStartedActivity(main, NotificationActivity.class);

            NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
            // The screen built from that intent must show the same title and message as the row
            // that was tapped.
            assertEquals(title, ((TextView) screen.findViewById(R.id.notificationTitle)).getText().toString());
            assertEquals(message, ((TextView) screen.findViewById(R.id.notificationMessage)).getText().toString().trim());
        }
    }

    @Test
    public void noAnnouncementsShowsTheCodesMessage() {
        // The table is emptied before the main screen opens, so the fragment loads no rows.
        Announcement.deleteAll(Announcement.class);
        MainActivity main = openAnnouncements();
        // Polls because the toast may appear only after posted work runs; its text must be the
        // NoAnnouncement string.
        waitUntil(() -> main.getString(R.string.NoAnnouncement).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view_announcments)).getChildCount());
    }
}
