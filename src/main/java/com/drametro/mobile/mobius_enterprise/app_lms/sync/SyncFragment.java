/*
 * Sync screen fragment that shows the last-sync time, status and messages, and starts a sync
 * through SyncPresenter when the sync control is clicked. onCreate builds the presenter before
 * onViewCreated asks it for the last-sync details, so that order matters. While the fragment is
 * resumed, a connectivity receiver is registered, and a lost connection shows an error, clears the
 * status and resets the presenter. A click opens a progress dialog, checks connectivity and
 * disables the control; on Android M and above it then asks for write-storage permission before
 * forwarding the sync. The static changeEmptyFragmentMessage sets shared empty-list texts on the
 * training, course and assessment screens.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.crash.FirebaseCrash;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import org.json.JSONException;

public class SyncFragment extends BaseFragment implements ISyncView {


    /**
     * Level value passed to FirebaseCrash.logcat when showToast fails.
     */
    public static final int I = 106;
    /**
     * Loading dialog made by processDialogBox; it is null when none is showing, and both dismiss
     * paths set it back to null.
     */
    private ProgressDialog dialog;
    private SyncPresenter mPresenter;

    @BindView(R.id.lastSync) RobotoTextView mLastSyncTextView;
    @BindView(R.id.message) RobotoTextView mMessageTextView;
    @BindView(R.id.status) RobotoTextView mStatusTextView;
    @BindView(R.id.sync) RobotoTextView mSyncTextView;
    /**
     * Texts used for the empty-list messages set in changeEmptyFragmentMessage and for the offline
     * toast in sync.
     */
    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA = "Please check your internet connectivity to sync data.";
    public static final String NO_TRAININGS_ASSIGNED = "No trainings assigned.";
    public static final String NO_ASSESSMENTS_ASSIGNED = "No assessments assigned.";
    public static final String NO_COURSES_ASSIGNED = "No courses assigned.";
    public static final String UNABLE_TO_SYNC_PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY = "Unable to Sync. Please check your Internet connectivity!";

    /**
     * On a connectivity change with no connection, it shows the connect error in the message line,
     * blanks the status by passing "" with resId -1, and resets the presenter; with a connection
     * it only clears the message.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isInternetAvaliable()){
                mMessageTextView.setText("");
            }else{
                setMessage(null, R.string.connect_exception, 1);
                setStatus("",-1);
                mPresenter.reset();
            }
        }
    };

    public static SyncFragment newInstance() {
        return new SyncFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("LMSAPP", "onCreate() sync fragment");
        super.onCreate(savedInstanceState);
        // Built here, before onViewCreated uses it, with this fragment passed as its view.
        mPresenter = new SyncPresenter(this, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        LMP.getInstance().updateActiveTimestamp(getActivity());

        Log.d("LMSAPP", "onResume() sync fragment");

        // The title comes from a JSON preference label, and a parse failure only leaves the title
        // unchanged.
        try {
            this.getActivity().setTitle(LMP.getInstance().getPreferenceLabel("SYNC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registered only while resumed and removed in onPause; the two calls must stay paired,
        // because unregisterReceiver throws for a receiver that is not registered.
        getContext().registerReceiver(mReceiver, GetIntentFilter());


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LMSAPP", "onPause() sync fragment");

        getContext().unregisterReceiver(mReceiver);

        // Dismissing here keeps the dialog from outliving the window when the fragment pauses
        // during a sync.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LMSAPP", "onDestroy() sync fragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("LMSAPP", "onCreateView() sync fragment");
        return inflater.inflate(R.layout.activity_sync, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LMSAPP", "onViewCreated() sync fragment");
        // Depends on the presenter from onCreate and on the views bound when the layout was
        // inflated.
        mPresenter.updateLastSyncDetails(mPresenter.getUserID());
    }

    @Override
    public void toggleDrawer(boolean closed) {

    }

    @Override
    public void setMessage(String msg, int resId, int type) {
        // A resId of -1 means the literal msg is used; any other value is looked up as a string
        // resource.
        mMessageTextView.setText(resId != -1 ? getResources().getString(resId) : msg);
        mMessageTextView.setTextColor(ColorUtils.getMessageColor(type));
    }

    @Override
    public void setSyncStatus(String time) {
        // null means there has never been a sync and shows the first-sync text; "" clears the
        // line; any other value is shown as the last sync time. In both non-null cases the
        // empty-list texts are set to the 'nothing assigned' versions.
        if(time == null){
            mLastSyncTextView.setText(R.string.first_sync);
        }else{
            if(!time.equals("")) {
                mLastSyncTextView.setText(getResources().getString(R.string.last_sync) + " " + time  + "\n" + "Press sync button to update your contents.");
                changeEmptyFragmentMessage(1);
            }else{
                mLastSyncTextView.setText("");
                changeEmptyFragmentMessage(1);
            }
        }
    }

    @Override
    public void setStatus(String msg, int resId) {
        if(resId == -1){
            mStatusTextView.setText(msg);
        }else{
            // The resource text is set only while the fragment is not detached; otherwise the
            // status is left as it was.
            if(!isDetached()) {
                mStatusTextView.setText(getResources().getString(resId));
            }
        }

    }

    @Override
    public void enableSync(boolean enable) {
        mSyncTextView.setEnabled(enable);
    }

    @Override
    public void showToast(String msg, int resId) {
        // Any failure here, such as having no context after the fragment has left its activity, is
        // logged to FirebaseCrash and does not crash the app.
        try {
            String message = resId != -1 ? getResources().getString(resId) : msg;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
             FirebaseCrash.logcat(I,"Null Context","Null context in SyncFragment while showing toast." + ex);
        }
    }

    @Override
    public void dismissDialogBox(){
        // Does nothing when no dialog exists, so sync can call it on the offline path right after
        // opening one.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void finish() {
        // Closes the host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Assumes exactly one permission was requested; an empty result array, as on a cancelled
        // request, is treated as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("LMSAPP", "permission granted");
            // Continues the sync that sync() held back while it asked for permission.
            mPresenter.forwardSync(0, 0);
        }

        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Log.d("LMSAPP", "permission denied");
            // Denied or cancelled: the presenter is reset and no sync is started.
            mPresenter.reset();
        }
    }

    /**
     * The dialog cannot be cancelled, so the back key does not close it; it goes away only through
     * dismissDialogBox or onPause.
     */
    public void processDialogBox() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading ....");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }

    @OnClick(R.id.sync)
    public void sync() {
        // The dialog opens before the connectivity check; on the offline path it is dismissed
        // again, and on the other paths it stays up until dismissDialogBox or onPause.
        processDialogBox();
        if(!NetworkUtils.isInternetAvaliable()){
            showToast(UNABLE_TO_SYNC_PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY, -1);
            dismissDialogBox();
            return;
        }
        // The control's enabled state works as a busy flag and is cleared at once, so a repeated
        // click cannot start a second sync.
        if (mSyncTextView.isEnabled()) {
            mSyncTextView.setEnabled(false);
            Log.d("LMSAPP", "sync was clicked");
            Log.d("LMSAPP", "api = " + Build.VERSION.SDK_INT);

            // Runtime permissions exist from Android M (API 23) onward; on older versions the
            // manifest grant is enough, so the sync starts right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int write_external = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (write_external != PackageManager.PERMISSION_GRANTED) {
                    Log.d("LMSAPP", "asking for permission");
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Request code 1; the answer comes to onRequestPermissionsResult, which either
                    // continues the sync or resets.
                    requestPermissions(permissions, 1);
                } else {
                    Log.d("LMSAPP", "already have permission");
                    mPresenter.forwardSync(0, 0);
                }
            } else {
                Log.d("LMSAPP", "don't need any permission");
                mPresenter.forwardSync(0, 0);
            }
        }
    }


    /**
     * This action string is the value of ConnectivityManager.CONNECTIVITY_ACTION, the system
     * broadcast sent when network connectivity changes.
     */
    private IntentFilter GetIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }

    /**
     * Sets the static message fields on the training, course and assessment fragments: 0 picks the
     * no-connectivity text for all three, and any other value picks the 'nothing assigned' texts.
     * setSyncStatus passes 1 whenever its time is non-null.
     */
    public static void changeEmptyFragmentMessage(int identifyer){
        if(identifyer==0){
            TrainingsFragment.error = PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA;
            CourseSessionsFragment.mError = PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA;
            AssessmentSessionsFragment.mError = PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY_TO_SYNC_DATA;
        }else{
            TrainingsFragment.error = NO_TRAININGS_ASSIGNED;
            CourseSessionsFragment.mError = NO_COURSES_ASSIGNED;
            AssessmentSessionsFragment.mError = NO_ASSESSMENTS_ASSIGNED;
        }
    }
}
