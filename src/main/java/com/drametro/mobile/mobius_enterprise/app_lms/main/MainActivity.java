/*
 * Runs the main screen: a toolbar and a navigation drawer whose entries come from feature
 * preferences read through MainPresenter, with each entry mapped by an integer tag to a fragment
 * shown in the content frame. onCreate themes the toolbar, builds the drawer list, shows a cached
 * logo, opens the first entry, records the login time and schedules a periodic background job.
 * Drawer clicks and Back both go through SelectItem. SelectItem saves the chosen position under
 * "fragment" in shared preferences and uses the tag as the back-stack name. Some tags run logout
 * or reset actions instead of opening a fragment, and showLogin and onUploadSyncError finish the
 * logout.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.SbJobService;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.AskExpertFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.calendar.CalendarFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.DashboardFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.debug.DebugFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.discussion.DiscussionFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.library.LibraryFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.reports.CourseOverviewReport;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.web.WebTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends BaseActivity implements IMainView
{
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Created only after the login guard in onCreate passes, and reused by onDrawerOpened to
     * refresh the rows.
     */
    private DrawerAdapter mDrawerAdapter;
    /**
     * Drawer entries in display order; a list position indexes this list, while the tag inside
     * each item selects the fragment or action.
     */
    private List<DrawerItem> mDrawerItems;
    @BindView(R.id.logo_image)
    ImageView mLogo_image;
    private MainPresenter mMainPresenter;
    /**
     * Toggle linking the navigation drawer to the toolbar.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title of the selected item, which onDrawerClosed puts back on the toolbar.
     */
    private CharSequence mTitle;
    /**
     * The activity title captured once in onCreate, shown while the drawer is open.
     */
    private CharSequence mDrawerTitle;

    @BindView(R.id.list_view) ListView mDrawerListView;
    @BindView(R.id.toolbar) Toolbar mToolbar;


    /**
     * Stored under "fragment" by showLogin to mean no drawer position is selected.
     */
    public static final int NO_DRAWER_POSITION = -9999;
    public static final String LOGGING_YOU_OUT_PLEASE_WAIT = "Logging you out, please wait!";
    public static final String COURSE_DOWNLOAD_UNDER_PROGRESS_CANNOT_SYNC = "Course Download Under Progress. Unable to sync.";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Log.d("LMSAPP", "onCreate() main activity");

        // The presenter must exist before the guard below, because the login ID and full name
        // checks go through it.
        mMainPresenter = new MainPresenter(this);

        // Without a stored login ID and full name the activity returns before the toolbar, drawer
        // and adapter are set up, so mDrawerToggle stays null and the callbacks that use it skip it.
        if(!mMainPresenter.hasLoginID() || !mMainPresenter.hasFullName())
        {
            return;
        }

        //region Toolbar
        if(mMainPresenter.getThemeColor() != -1)
        {
            // A theme color of -1 means none is stored, so the toolbar keeps its layout colors;
            // otherwise it gets a left-to-right gradient from the theme color to a lighter shade
            // of it.
            Log.d("LMSAPP", "Theme color found: " + mMainPresenter.getThemeColor());
            // action bar background color

            int startColor = mMainPresenter.getThemeColor();
            int endColor = ColorUtils.getLighterColor(startColor);
            int[] colorGradient = {startColor, endColor};
            GradientDrawable gradient = new GradientDrawable
                    (GradientDrawable.Orientation.LEFT_RIGHT,colorGradient);

            // action bar text color
            int textColor;
            // COLOR_TEXT overrides the title color and is parsed with Color.parseColor, so it has
            // to be a color string such as "#RRGGBB"; when it is absent, the complement of the
            // theme color is used.
            String colorValue = LMP.getInstance().getPreference("COLOR_TEXT");
            if(colorValue == null)
            {
                Log.d("colorValue","null");
                textColor = ColorUtils.getComplementaryColor(mMainPresenter.getThemeColor());
            }
            else
            {
                Log.d("colorValue", colorValue);
                textColor = Color.parseColor(colorValue);
            }

            mToolbar.setBackground(gradient);
            mToolbar.setTitleTextColor(textColor);
        }

        // Must run before SelectItem below, because setTitle writes through getSupportActionBar().
        setSupportActionBar(mToolbar);

        // The list is created once here and then filled in place by PrepareNavigationDrawerItems.
        mDrawerItems = new ArrayList<>();
        //endregion Toolbar
        // Drawer Part I
        // The following lines Hook up the DrawerLayout to the ActionBar and allow everything to behave correctly
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close)
        {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView)
            {
                // Puts back the title that setTitle last stored for the selected item.
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();    // creates call to onPrepareOptionsMenu()
                Log.d("LMSAPP", "drawer closed");
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView)
            {
                // While the drawer is open, the toolbar shows the activity title instead of the
                // selected item's title.
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(mDrawerTitle);

                supportInvalidateOptionsMenu();    // creates call to onPrepareOptionsMenu()
                Log.d("LMSAPP", "drawer opened");

                try
                {
                    // Every opening rebuilds the items so the counts in the labels are current; if
                    // a JSONException is thrown, the list keeps only the entries added before it.
                    PrepareNavigationDrawerItems();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The rebuild fills the same list object that was handed to the adapter, so a
                // notify is enough to redraw the rows.
                mDrawerAdapter.notifyDataSetChanged();
                mDrawerListView.deferNotifyDataSetChanged();
            }
        };

        Log.d("LMSAPP", "onCreate 1");

        // enable ActionBar app icon to behave as action to toggle nav drawer
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        //Set the title of the application
        mTitle = mDrawerTitle = getTitle();

        // Drawer shadow on the start edge
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Drawer Part II
        try
        {
            // The items must exist before the adapter is built and before SelectItem(0, ...) reads
            // mDrawerItems.get(0).
            PrepareNavigationDrawerItems();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mDrawerAdapter = new DrawerAdapter(this, mDrawerItems, true);

        mDrawerListView.setAdapter(mDrawerAdapter);
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());
        // As a drawer listener, the toggle animates the indicator and runs the onDrawerOpened and
        // onDrawerClosed overrides above.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        Log.d("LMSAPP", "onCreate 2");
        String tempURL = null;
        String[] whereCondition = new String[] { "logo_url" };
        // When no logo_url row exists the cached logo is not used.
        List<Preference> logoPath = Preference.find(Preference.class, "variable=?", whereCondition);

        // The logo image is read from a fixed path under the external storage root; the stored
        // logo_url only has to be a valid URL and is not fetched here.
        tempURL = Environment.getExternalStorageDirectory().getPath() + "/Download/LMSAPP/logo.png";
        File logoFile = new File(tempURL);
        if (logoFile.isFile() && !logoPath.isEmpty() && URLUtil.isValidUrl(logoPath.get(0).value))
        {
            Log.d("LMSAPP", "Logo file found and valid URL, changing the logo");
            Bitmap myBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
            Bitmap scaledBitmap;
            if (myBitmap != null)
            {
                // Each side grows by 128 pixels with no filtering, so a 64x48 image becomes
                // 192x176.
                int increaseValue = 128;
                scaledBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth() + increaseValue, myBitmap.getHeight() + increaseValue, false);
            }
            else
                scaledBitmap = null;
            BitmapDrawable ob = new BitmapDrawable(scaledBitmap);
            ob.setBounds(0,0,48,48);

            if (getSupportActionBar() != null)
                mLogo_image.setImageDrawable(ob);
        }

        // Opens the first drawer entry at startup; at least one feature preference has to be
        // enabled, since get(0) on an empty list throws IndexOutOfBoundsException.
        SelectItem(0, mDrawerItems.get(0).getTag());

        Log.d("LMSAPP", "onCreate 3");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The timestamp is in seconds, not milliseconds, when it is stored as lastLoginTimestamp.
        long currTimeStamp = System.currentTimeMillis()/1000;
        SharedPreferences.Editor currTimeStamp_Editor = sharedPreferences.edit();
        currTimeStamp_Editor.putLong("lastLoginTimestamp",currTimeStamp);
        currTimeStamp_Editor.apply();

        Log.d("LoginTimeSaved",String.valueOf(currTimeStamp));

        //checking if job is active
        if(!sharedPreferences.contains("isJobActive") || !isJobPending())
        {
            //job not active
            //schedule job for notification
            Log.d("CompanyScreen","onCreate");
            // The job is scheduled when the flag was never written or when no job with JOB_ID is
            // pending; JobScheduler.schedule with an id already in use replaces the existing job.
            ComponentName serviceName = new ComponentName(this,SbJobService.class);
            JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = new JobInfo.Builder(JOB_ID,serviceName)
                    .setPeriodic(24*60*60*100)
                    .build();

            jobScheduler.schedule(jobInfo);
            Log.d("CompanyScreen","job dispatched");

            //updating SharedPreferences
            currTimeStamp_Editor.putBoolean("isJobActive",true);
            // The editor from above is reused; this second apply stores isJobActive, which no code
            // in this class clears.
            currTimeStamp_Editor.apply();
            Log.d("CompanyScreen","preference saved");
        }

        Log.d("SetupJob", "created");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("LMSAPP", "onResume() main activity");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("LMSAPP", "onDestroy() main activity");
    }

    /**
     * Method responsible for preparing the drawer items from the enabled preferences.
     *
     * @throws JSONException
     */
    private void PrepareNavigationDrawerItems() throws JSONException
    {
        // clear() empties the existing list instead of replacing it, so the adapter's list object
        // stays the same. Positions follow the order of the checks below: with DASHBOARD off and
        // SYNC on, SYNC ends up at position 0.
        mDrawerItems.clear();
        // The single tag variable is overwritten before each add, so each item carries the value
        // set in its own branch.
        int tag = 0;

        if(mMainPresenter.isPreferencePresent("DASHBOARD"))
        {
            tag = 8;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("DASHBOARD"), tag));
        }

        if(mMainPresenter.isPreferencePresent("SYNC"))
        {
            tag = 0;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("SYNC"), tag));
        }

        if (mMainPresenter.isPreferencePresent("TRAINING"))
        {
            // An empty count string means the label has no suffix; otherwise the count goes in
            // parentheses, so a label "Trainings" with count "4" becomes "Trainings(4)".
            tag = 13;
            String trainingCount = mMainPresenter.getTotalTrainingsCount();
            if(trainingCount.equals(""))
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("TRAINING"), tag));
            }
            else
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("TRAINING") + "(" + trainingCount + ")", tag));
            }
        }

        if (mMainPresenter.isPreferencePresent("COURSES"))
        {
            tag = 1;
            String courseCount = mMainPresenter.getTotalCoursesCount();
            if(courseCount.equals(""))
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("COURSES"), tag));
            }
            else
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("COURSES") + "(" + courseCount + ")", tag));
            }
        }

        if (mMainPresenter.isPreferencePresent("ASSESSMENTS"))
        {
            tag = 2;

            String Papercount = mMainPresenter.getTotalPapersCount();
            if(Papercount.equals(""))
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("ASSESSMENTS"), tag));
            }
            else
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("ASSESSMENTS") + "(" + Papercount + ")", tag));
            }
        }

        if(mMainPresenter.isPreferencePresent("Reports"))
        {
            tag = 3;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("Reports"), tag));
        }

        if(mMainPresenter.isPreferencePresent("CALENDAR"))
        {
            tag = 5;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("CALENDAR"), tag));
        }

        if(mMainPresenter.isPreferencePresent("DISCUSSION_FORUM"))
        {
            tag = 7;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("DISCUSSION_FORUM"), tag));
        }

        if(mMainPresenter.isPreferencePresent("ASK_EXPERT"))
        {
            tag = 9;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("ASK_EXPERT"), tag));
        }

        if(mMainPresenter.isPreferencePresent("PUBLIC_DIGITAL_LIBRARY"))
        {
            tag = 11;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("PUBLIC_DIGITAL_LIBRARY"), tag));
        }

        if(mMainPresenter.isPreferencePresent("INBOX"))
        {
            // INBOX shares tag 7 with DISCUSSION_FORUM, so both open DiscussionFragment and use
            // the same back-stack name "7".
            tag = 7;
            mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("INBOX"), tag));
        }

        if(mMainPresenter.isPreferencePresent("ANNOUNCEMENTS"))
        {
            tag = 12;
            String announcementCount = mMainPresenter.getTotalAnnouncementsCount();
            if(announcementCount.equals(""))
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("ANNOUNCEMENTS"), tag));
            }
            else
            {
                mDrawerItems.add(new DrawerItem(mMainPresenter.getPreferenceLabel("ANNOUNCEMENTS") + "(" + announcementCount + ")", tag));
            }
        }

        if(mMainPresenter.isPreferencePresent("LOGOUT"))
        {
            // Tag -1 marks logout, which GetFragmentByDrawerTag treats as an action rather than a
            // screen; the label shows the user's full name in parentheses.
            mDrawerItems.add(new DrawerItem( mMainPresenter.getPreferenceLabel("LOGOUT") + "(" + mMainPresenter.getFullName() + ")", -1));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////// Drawer View Items //////////////////////////////

    /**
     * The click listener for ListView in the navigation drawer.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The position indexes mDrawerItems as it was last rebuilt, which is the same list the
            // adapter displays.
            SelectItem(position, mDrawerItems.get(position).getTag());
        }
    }

    /**
     * Method responsible for the selection of the desired item in the drawer

     @param position position of the selected item of the drawer
     @param tag the tag of the selected item in drawer

     */
    private void SelectItem(int position, int tag)
    {
        // The action tags -1, -3 and -4 return null and end the method here, so only positions of
        // entries that open a fragment are saved under "fragment".
        Fragment fragment = GetFragmentByDrawerTag(tag);

        if (fragment == null)
            return;

        Log.d("SelectItem", Integer.toString(position));
        mMainPresenter.setIntSharedPref("fragment", position);

        //region Pop the back stack down to an existing entry for this tag
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back-stack entries are named after tags. With entries "8","1","2" and tag 1, the match
        // is at index 1 and popTo is 3-1=2, which removes "2" and "1"; the commit below then
        // re-adds "1", leaving "8","1".
        int count = getSupportFragmentManager().getBackStackEntryCount();
        int index = -1;
        for (int i = 0; i < count; i++)
        {
            if (fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase(String.valueOf(tag)))
            {
                index = i;
                break;
            }
        }
        //Pop-out the fragments
        if (index > -1)
        {
            // popTo counts the matching entry plus every entry above it; if no entry matches,
            // nothing is popped and the new fragment is stacked on top.
            int popTo = count - index;
            for (int i = 0; i < popTo; i++)
            {
                fragmentManager.popBackStack();
            }
        }
        //endregion

        CommitFragment(fragment, tag);

        // Update selected item and title, then close the drawer.
        mDrawerListView.setItemChecked(position, true);
        // The toolbar title is the item label, so any count in parentheses shows there too.
        setTitle(mDrawerItems.get(position).getTitle());
        // Closing the drawer triggers onDrawerClosed, which writes the mTitle just set back to the
        // toolbar.
        mDrawerLayout.closeDrawer(mDrawerListView);
    }

    /**
     * Create associated fragment with the tag id.

     @param tag tag of the selected item

     */
    private Fragment GetFragmentByDrawerTag(int tag)
    {
        // Tags 3 and 4 both open the course overview report; -1, -3 and -4 run an action and
        // return null.
        Fragment fragment;

        if (tag == 0)
        {
            fragment = SyncFragment.newInstance();
        }
        else if (tag == 1)
        {
            fragment = CourseSessionsFragment.newInstance();
        }
        else if (tag == 2)
        {
            fragment = AssessmentSessionsFragment.newInstance();
        }
        else if (tag == 3)
        {
            fragment = CourseOverviewReport.newInstance();
        }
        else if (tag == 4)
        {
            fragment = CourseOverviewReport.newInstance();
        }
        else if (tag == 5)
        {
            fragment = CalendarFragment.newInstance();
        }
        else if (tag == 7)
        {
            fragment = DiscussionFragment.newInstance();
        }
        else if (tag == 8)
        {
            fragment = DashboardFragment.newInstance();
        }
        else if (tag == 9)
        {
            fragment = AskExpertFragment.newInstance();
        }
        else if (tag == 11)
        {
            fragment = LibraryFragment.newInstance();
        }
        else if (tag == 12)
        {
            fragment = AnnouncementFragment.newInstance();
        }
        else if (tag == 13)
        {
            fragment = TrainingsFragment.newInstance();
        }
        else if (tag == 14)
        {
            fragment = WebTest.newInstance();
        }
        else if (tag == -1)
        {
            // Log Out
            //stop download service
            if(LMP.getInstance().downloadServiceIntent != null)
            {
                // Logout first stops the download service and sets stopDownloading, then starts
                // the progress upload through forwardSync.
                stopService(LMP.getInstance().downloadServiceIntent);
            }
            LMP.getInstance().stopDownloading = true;
            LMP.getInstance().downloadServiceIntent = null;

            forwardSync();
            // A null return makes SelectItem stop before storing, committing or retitling
            // anything.
            return null;
        }
        else if(tag == -2)
        {
            //TODO : Debugging purposes only
            fragment = DebugFragment.newInstance();
        }
        else if(tag == -3)
        {
            //Soft Reset Server
            // Stop download if any
            if(LMP.getInstance().downloadServiceIntent != null)
            {
                // Soft reset stops downloads the same way as logout before resetting and opening
                // the setup screen.
                stopService(LMP.getInstance().downloadServiceIntent);
            }
            LMP.getInstance().stopDownloading = true;
            LMP.getInstance().downloadServiceIntent = null;

            // Reset
            mMainPresenter.softReset();
            // ShowSetup finishes this activity after starting SetupActivity.
            ShowSetup();
            return null;
        }
        else if(tag == -4)
        {
            //Hard Reset
            mMainPresenter.setDBHardReset();
            ShowSetup();
            return null;
        }
        else
        {
            // Any unmatched tag, such as 6 or 10, gets an empty Fragment, so the content frame is
            // cleared.
            fragment = new Fragment();
        }

        return fragment;
    }

    public void showActionBar(boolean isShown)
    {
        if(isShown)
        {
            // getSupportActionBar() is non-null only once onCreate has passed the login guard and
            // called setSupportActionBar.
            getSupportActionBar().show();
        }
        else
        {
            getSupportActionBar().hide();
        }
    }

    public void changeActionBarColor(int fragmentPosition)
    {
        //region ActionBar
        switch (fragmentPosition)
        {
            // The values 1, 2 and 13 equal the COURSES, ASSESSMENTS and TRAINING tags; those get
            // the yellow theme and a gradient, and every other value gets the default theme and
            // main color.
            case 1:
            case 2:
            case 13:
                setTheme(R.style.AppTheme_YellowTheme);
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
                break;
            default:
                setTheme(R.style.AppTheme);
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.main_color_500));
        }
        //endregion
    }

    /**
     * Sync the user's progress before logging out.
     */
    void forwardSync()
    {
        Toast.makeText(getApplicationContext(), "Syncing your progress and logging out. Please wait!", Toast.LENGTH_LONG).show();
        // Starts the upload for logout; the outcome comes back through showLogin or
        // onUploadSyncError in this class.
        mMainPresenter.forwardSync();
    }

    @Override
    public void onBackPressed()
    {
        // The stored value is used as a position in mDrawerItems; NO_DRAWER_POSITION (-9999) stored
        // at logout would throw if read here.
        int fragment = mMainPresenter.getFragment();
        // The stored value is read as a list position. The fragment built from it is used only for
        // the null check and then discarded.
        Fragment localFragment = GetFragmentByDrawerTag(mDrawerItems.get(fragment).getTag());
        int count = getSupportFragmentManager().getBackStackEntryCount();

        Log.d("onBackPressed::elseif", String.valueOf(count));

        if(localFragment != null)
        {
            if (count == 1)
            {
                // With one entry left, Back closes the activity instead of popping to an empty
                // frame.
                this.finish();
            }
            else if(count == 2)
            {
                // With two entries, selecting position 0 pops back to its entry and re-adds it;
                // when the bottom entry has that tag, "8","1" becomes "8", and the next Back
                // finishes.
                SelectItem(0, mDrawerItems.get(0).getTag());
            }
            else
            {
                // Deeper stacks use the default behavior, which pops the last fragment
                // transaction.
                super.onBackPressed();
            }
        }

        Log.d("LMSAPP", "Position : " + fragment);
    }

    @Override
    public void showLogin()
    {
        // Clears the login flag and the saved drawer position and runs the presenter's second hard
        // reset before opening the login screen; finish() removes this activity so Back cannot
        // return to it.
        SyncFragment.changeEmptyFragmentMessage(0);
        mMainPresenter.setBoolSharedPref("isLoggedIn", false);
        // NO_DRAWER_POSITION marks that no drawer position is selected.
        mMainPresenter.setIntSharedPref("fragment", NO_DRAWER_POSITION);
        mMainPresenter.setDBHardReset2();
        startActivity(new Intent(this, LogInPageActivity.class));
        finish();
    }

    @Override
    public void onUploadSyncError(String error)
    {
        // Shown when the logout upload fails: Yes logs out anyway, losing unsynced progress, and
        // No only closes the drawers and stays signed in.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sync failed. Your progress since last sync may get lost.\nProceed to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                showLogin();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.d("LMSAPP", "Reached 1");
                mDrawerLayout.closeDrawers();
                Log.d("LMSAPP", "Reached 2");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void ShowSetup()
    {
        startActivity(new Intent(this, SetupActivity.class));
        finish();
    }

    private void CommitFragment(Fragment fragment, int tag)
    {
        // The back-stack name is the tag as a string, which SelectItem searches with
        // equalsIgnoreCase; replace swaps out whatever fragment is in content_frame.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                .replace(R.id.content_frame, fragment)
                .addToBackStack(String.valueOf(tag))
                .commit();
    }

    @Override
    public void setTitle(int titleId)
    {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // mTitle is kept so onDrawerClosed can put it back after the drawer has shown
        // mDrawerTitle.
        mTitle = title;

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * An instance field with a fixed value; onCreate and isJobPending both use it to find the same
     * scheduled job.
     */
    public final int JOB_ID = 1001;

    private boolean isJobPending()
    {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only pending jobs are listed, and the scan returns true on the first job whose id
        // matches JOB_ID.
        for (JobInfo info : jobScheduler.getAllPendingJobs())
        {
            if (info.getId() == JOB_ID)
                return true;
        }
        return false;
    }
}
