/*
 * Runs a scheduled inactivity check that warns a user who has not opened the app for a while, and
 * at the last stage wipes the app's data. onStartJob hands the work to a new thread and returns at
 * once. That thread stops early if preferences are missing or lack the "isJobActive" key.
 * Otherwise it turns the seconds since the stored "lastLoginTimestamp" into a level from one to
 * four: levels two and three post a reminder, and level four resets, posts a final notice and
 * clears user data.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NotificationUtils;

public class SbJobService extends JobService
{

    /**
     * Returning true tells the scheduler the job keeps running after this method returns, so the
     * worker thread has to call jobFinished itself on each exit path.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i("JobRunnner","" + params.getJobId());
        Runnable task = new Runnable() {
            public void run() {

                long timeElapsedSinceLastOpen = 0;

                if(userHasBeenLoggedOut())
                {
                    Log.d("onStartJob","userHasBeenLoggedOut");
                    jobFinished(params, false);
                    return ;
                }

                if(userHasNeverLoggedIn())
                {
                    Log.d("onStartJob","userHasNeverLoggedIn");
                    jobFinished(params, false);
                    return ;
                }

                timeElapsedSinceLastOpen = getTimeElapsedSinceLastOpen();

                // Level one (under ten days) matches no case and goes straight to the final
                // jobFinished. Example: 25 days is 2,160,000 seconds, which is at least 1,728,000
                // but under 2,592,000, so the level is three.
                switch (getLastOpenLevelValue(timeElapsedSinceLastOpen))
                {
                    case Tag.LAST_OPEN_LEVEL_TWO :
                        displayInactivityNotification(Tag.LAST_OPEN_LEVEL_TWO);
                        break;

                    case Tag.LAST_OPEN_LEVEL_THREE :
                        displayInactivityNotification(Tag.LAST_OPEN_LEVEL_THREE);
                        break;

                    case Tag.LAST_OPEN_LEVEL_FOUR :

                        // The reset runs before the notice is posted and before user data is
                        // cleared below.
                        LMP.getInstance().hardReset();

                        Log.d("JobExecute", "reset hard");

                        displayInactivityNotification(Tag.LAST_OPEN_LEVEL_FOUR);

                        // The 20-second pause sits between posting the notice and
                        // clearApplicationUserData, which erases this app's data, preferences
                        // included. An interrupt only prints the trace, and the wipe still
                        // follows.
                        try {
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                                .clearApplicationUserData();

                        break;
                }

                // This line is logged for every level, including level one, where nothing was
                // removed.
                Log.d("JobFinished", "deleted courses, db");

                // Passing false asks the scheduler not to retry this run.
                jobFinished(params, false);
            }
        };

        Thread mythread = new Thread(task);
        mythread.start();

        return true;
    }

    /**
     * Passes an intent for LogInPageActivity and the texts to NotificationUtils. A level with no
     * message still gets a call, with an empty message string.
     */
    public void displayInactivityNotification(int level)
    {
        String notificationMessage = getNotificationMessageForLevel(level);

        Intent intent = new Intent(this, LogInPageActivity.class);

        new NotificationUtils(this).displayNotification("ATUM Mobius Activity Reminder",
                notificationMessage,"Hey there! Long time no learning..","",intent);
    }

    /**
     * Only a null preferences object counts as logged out; any non-null object passes, whatever it
     * holds.
     */
    public boolean userHasBeenLoggedOut()
    {
        if(PreferenceManager.getDefaultSharedPreferences(this) == null)
        {
            Log.d("JobExecute","preferences are null");
            return true;
        }
        Log.d("JobExecute","preferences are present");
        return false;
    }

    /**
     * Checks only that "isJobActive" is present, not its value, so a stored false still passes.
     */
    public boolean userHasNeverLoggedIn()
    {
        if(!PreferenceManager.getDefaultSharedPreferences(this).contains("isJobActive"))
        {
            Log.d("userHasNeverLoggedIn","jobActive not present");
            return true;
        }
        Log.d("userHasNeverLoggedIn","jobActive is present");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("JobStopped","" + params.getJobId());
        return false;
    }


    /**
     * Returns whole seconds from the stored "lastLoginTimestamp" to now, so that timestamp must
     * also be in seconds. A missing key returns 0, and a future timestamp gives a negative value;
     * both map to level one.
     */
    public long getTimeElapsedSinceLastOpen()
    {
        long currentTimeStamp;
        long timeElapsedSinceLastOpen = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if(!preferences.contains("lastLoginTimestamp"))
        {
            Log.d("getTimeElapsedSinceLastOpen","no last login");
            return 0;
        }

        currentTimeStamp = System.currentTimeMillis()/1000 ;

        long lastOpenTimestamp = preferences.getLong("lastLoginTimestamp", currentTimeStamp);

        Log.d("getTimeElapsedSinceLastOpen","last login : "+String.valueOf(lastOpenTimestamp));

        timeElapsedSinceLastOpen = currentTimeStamp - lastOpenTimestamp;

        Log.d("getTimeElapsedSinceLastOpen","diff = "+timeElapsedSinceLastOpen);

        return timeElapsedSinceLastOpen;
    }

    public boolean isLastOpenTimePreferencePresent()
    {
        return false;
    }

    /**
     * Maps a level code to its threshold in seconds; any other code, one included, yields 0.
     */
    public long fetchDayValueFromLevel(int level){
        if(level == Tag.LAST_OPEN_LEVEL_FOUR){
            return Tag.LEVEL_FOUR_DAY_VALUE;
        }

        else if(level == Tag.LAST_OPEN_LEVEL_THREE){
            return Tag.LEVEL_THREE_DAY_VALUE;
        }

        else if(level == Tag.LAST_OPEN_LEVEL_TWO){
            return Tag.LEVEL_TWO_DAY_VALUE;
        }

        else{
            return Tag.LEVEL_ONE_DAY_VALUE;
        }
    }

    /**
     * Counts days from the level's threshold to the level-four threshold, not from the actual
     * elapsed time, so every run at a given level reports the same number; other levels give 0.
     */
    public int fetchRemainingDayValueFromLevel(int level){

        int remaingDays = 0;

        if(level == Tag.LAST_OPEN_LEVEL_THREE){
            // Level three gives (2,592,000 - 864,000... no: (2,592,000 - 1,728,000) / 86,400 = 10
            // days; level two below gives (2,592,000 - 864,000) / 86,400 = 20 days.
            remaingDays = (int)((fetchDayValueFromLevel(Tag.LAST_OPEN_LEVEL_FOUR) -
                    (long)fetchDayValueFromLevel(Tag.LAST_OPEN_LEVEL_THREE)) / (long)Tag.SECONDS_IN_A_DAY);
        }

        else if(level == Tag.LAST_OPEN_LEVEL_TWO){
            remaingDays = (int)((fetchDayValueFromLevel(Tag.LAST_OPEN_LEVEL_FOUR) -
                    (long)fetchDayValueFromLevel(Tag.LAST_OPEN_LEVEL_TWO)) / (long)Tag.SECONDS_IN_A_DAY);
        }

        return remaingDays;
    }

    /**
     * The ranges are tested from the highest down: at least 30 days is four, 20 up to 30 is three,
     * and 10 up to 20 is two. Anything lower, zero or negative included, keeps the default of one.
     */
    public int getLastOpenLevelValue(long timeElapsedSinceLastOpen)
    {
        int levelValue = 1;

        if(timeElapsedSinceLastOpen >= Tag.LEVEL_FOUR_DAY_VALUE)
        {
            levelValue = Tag.LAST_OPEN_LEVEL_FOUR ;
        }

        else if(timeElapsedSinceLastOpen >= Tag.LEVEL_THREE_DAY_VALUE &&
                (timeElapsedSinceLastOpen < Tag.LEVEL_FOUR_DAY_VALUE))
        {
            levelValue = Tag.LAST_OPEN_LEVEL_THREE ;
        }

        else if(timeElapsedSinceLastOpen >= Tag.LEVEL_TWO_DAY_VALUE &&
                (timeElapsedSinceLastOpen < Tag.LEVEL_THREE_DAY_VALUE))
        {
            levelValue = Tag.LAST_OPEN_LEVEL_TWO ;
        }

        return levelValue ;
    }

    public String getNotificationMessageForLevel(int level)
    {
        String message = "" ;

        if(level == Tag.LAST_OPEN_LEVEL_FOUR)
        {
            // The "30 days" in this text is fixed, not read from LEVEL_FOUR_DAY_VALUE, so the two
            // must be changed together.
            message = "Hey there! Long time no learning. There has not been any activity seen for 30 days. Logging you out and removing content. You can login again and start learning!";
        }else if(level == Tag.LAST_OPEN_LEVEL_THREE){

            //remaining days = logout level day value - current level day value ;

            message = "Hey there! Long time no learning. No activity for "+fetchRemainingDayValueFromLevel(Tag.LAST_OPEN_LEVEL_THREE)+" more days will get you logged out and your content removed. Revisit ATUM Mobius and start learning!";

        }else if(level == Tag.LAST_OPEN_LEVEL_TWO){
            message = "Hey there! Long time no learning. No activity for "+fetchRemainingDayValueFromLevel(Tag.LAST_OPEN_LEVEL_TWO)+" more days will get you logged out and your content removed. Revisit ATUM Mobius and start learning!";
        }
        return message;
    }
}
