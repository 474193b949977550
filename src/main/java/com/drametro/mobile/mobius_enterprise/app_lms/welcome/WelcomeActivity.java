/*
 * Shows a welcome screen with the stored user's full name and a loading indicator, then starts a
 * course manifest download on a background thread. The download is handed a SyncDataReceiver whose
 * listener is this activity, so completion comes back through handleSyncCompletion. That callback
 * hides the indicator and wait message, then reveals a check mark, completion text and a button.
 * The button opens MainActivity and finishes this screen.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cdflynn.android.library.checkview.CheckView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncDataReceiver;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncResultListener;
import com.wang.avi.AVLoadingIndicatorView;

public class WelcomeActivity extends AppCompatActivity implements SyncResultListener{

    CheckView mCheckView;

    Button getStartedButton;

    Context context;

    AVLoadingIndicatorView avLoadingIndicatorView;

    RobotoTextView userName;

    TextView waitMessage;

    TextView syncCompleted;

    String username;

    private SyncDataReceiver mSyncReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no full_name has been stored, username stays null and that value is passed to the
        // name view.
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        username = prefs.getString("full_name", null);
        Log.d("WelcomeActivity::onCreate", "name="+username);
        setContentView(R.layout.activity_welcome);

        userName=(RobotoTextView)findViewById((R.id.userName));
        avLoadingIndicatorView = (AVLoadingIndicatorView)findViewById(R.id.AVLoadingIndicatorView);
        getStartedButton = (Button)findViewById(R.id.getStarted);
        waitMessage= (TextView) findViewById(R.id.waitMessage);
        mCheckView = (CheckView)findViewById(R.id.check);
        syncCompleted=(TextView)findViewById(R.id.syncCompleted);

        userName.setText(username);
        // The button, completion text and check mark start hidden; handleSyncCompletion is what
        // makes them visible.
        getStartedButton.setVisibility(View.GONE);
        syncCompleted.setVisibility(View.GONE);
        mCheckView.setVisibility(View.GONE);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(i);
                // Finishing here removes the welcome screen from the back stack, so pressing back
                // in MainActivity does not return to it.
                finish();
            }
        });

        mSyncReceiver = new SyncDataReceiver(new Handler());
        // The listener must be set before the download below receives this receiver, or the
        // completion callback would have nowhere to go.
        mSyncReceiver.setSyncResultListener(this);


        avLoadingIndicatorView.show();


        context=this;
        // The task is posted 100 ms after onCreate and then sleeps 4000 ms on its own thread, so
        // the download starts about 4.1 s later and off the UI thread. An interrupt only prints
        // the stack trace and the download still runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                new Thread(new Runnable() {
                    public void run() {
                        Log.d("SyncThread", "one");
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LMP.getInstance().downloadCourseManifest(mSyncReceiver, true);
                    }
                }).start();

            }
        }, 100);
    }

    @Override
    public void handleSyncCompletion() {
        Log.d("SyncReceiver::onReceiveResult","inside callback");
        // View changes are posted to the UI thread because views may only be changed there, and
        // the completion is triggered from work started on a background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("SyncReceiver::onReceiveResult","changing UI");
                avLoadingIndicatorView.setVisibility(View.GONE);
                waitMessage.setVisibility(View.GONE);
                syncCompleted.setVisibility(View.VISIBLE);
                getStartedButton.setVisibility(View.VISIBLE);
                mCheckView.setVisibility(View.VISIBLE);
                // The check mark is made visible first, so its check animation is seen.
                mCheckView.check();
            }
        });
    }

    /**
     * Blocks the calling thread for 10000 ms, then reveals the same views as handleSyncCompletion.
     * It touches views directly, so it has to run on the UI thread.
     */
    private void syncData(){
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCheckView.check();
        avLoadingIndicatorView.setVisibility(View.GONE);
        mCheckView.setVisibility(View.VISIBLE);
        waitMessage.setVisibility(View.GONE);
        syncCompleted.setVisibility(View.VISIBLE);
        getStartedButton.setVisibility(View.VISIBLE);
    }
}
