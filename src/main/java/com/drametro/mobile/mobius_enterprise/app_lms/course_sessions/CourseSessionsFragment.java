/*
 * Shows the user's courses in a list and lets each row be downloaded, started, deleted or played
 * online, with the presenter doing the storage, download and launch work and calling back into
 * this fragment. onCreate builds the sync receiver and presenter. Each onResume then checks
 * whether the download service is alive, registers the broadcast receiver, rebuilds the list and
 * adapter from stored training objects and schedules a manifest sync. Download progress,
 * completion and errors arrive as broadcasts tagged with the "course_session" context and carrying
 * a list position, and they update that row's CourseModel. The static downloadServiceRunning flag
 * and mList positions are the state shared across these paths.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncDataReceiver;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncResultListener;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.web.WebTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CourseSessionsFragment extends BaseFragment implements ITrainingObjectsView, IOnCourseListener,SyncResultListener {

    /**
     * A broadcast is handled only when its "context" extra equals this value, compared ignoring
     * case.
     */
    public static final String caller = "course_session";
    public static final String PROCEED_WITH_DOWNLOAD = "Proceed with download?";
    public static final int INT = 1024;
    /**
     * Multiplier that turns the received/total fraction into a percentage in
     * updateContentProgress.
     */
    public static final int PERCENT = 100;
    private static final String OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS = "Another Course is currently being downloaded. Please wait while the previous download finishes.";
    private static final String COURSE_GOT_EXPIRED = "This course got expired.";
    /**
     * Static, so it outlives any one fragment instance. It is reset from the running-service check
     * on each resume and set true when a download is confirmed. openDownloadDialog blocks a new
     * download only when this flag and CourseUtils.isAnyCourseDownloading() are both true.
     */
    public static boolean downloadServiceRunning = false;
    /**
     * Toast text shown when the presenter returns no training objects.
     */
    public static String mError = "Sync first to update the content";
    /**
     * Passed to downloadCourseManifest; this fragment is registered as its listener, so a finished
     * sync lands in handleSyncCompletion.
     */
    private SyncDataReceiver mSyncReceiver = null;
    @BindView(R.id.recyclerViewCourses)
    RecyclerView mCoursesRecyclerView;
    private CourseSessionsAdapter mAdapter;
    /**
     * Row positions from the adapter, the dialogs and broadcasts all index into this list. It is
     * replaced on every resume and cleared on sync completion.
     */
    private List<CourseModel> mList;
    private CourseSessionsPresenter mPresenter;
    /**
     * Loading dialog. It is dismissed on pause and when a completion broadcast arrives, and reset
     * to null so a repeated dismiss does nothing.
     */
    private ProgressDialog dialog;

    public static Fragment newInstance() {
        return new CourseSessionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSyncReceiver = new SyncDataReceiver(new Handler());
        mSyncReceiver.setSyncResultListener(this);
        mPresenter = new CourseSessionsPresenter(this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_course_sessions, container, false);
        return rootView;
    }

    @Override
    public boolean isCourseDownloaded(CourseModel model) {
        return mPresenter.isCourseDownloaded(getActivity(), model);
    }

    @Override
    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {
        return mPresenter.isCourseDownloadUnderProgress(courseModel);
    }

    @Override
    public void onResume() {
        // The flag is refreshed on every resume, so it reflects whether a download service is
        // still running after the fragment was away.
        if (isServiceRunning(DownloadContent.class)) {
            downloadServiceRunning = true;
            Log.d("ServiceRunning", "running");
        } else {
            downloadServiceRunning = false;
            Log.d("ServiceRunning", "not running");
        }
        super.onResume();
        try {
            // Set action bar title
            getActivity().setTitle(LMP.getInstance().getPreferenceLabel("COURSES"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The receiver is registered here and unregistered in onPause, so download broadcasts are
        // handled only while the fragment is resumed.
        getContext().registerReceiver(mReceiver, GetIntentFilter());

        // A new list and adapter are built on each resume, so positions captured before a pause
        // refer to the old list.
        mList = new ArrayList<>();
        mAdapter = new CourseSessionsAdapter(mList);
        mAdapter.setCallback(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mCoursesRecyclerView.setLayoutManager(mLayoutManager);
        mCoursesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCoursesRecyclerView.setAdapter(mAdapter);

        // Fills the list from locally stored training objects first. refreshCourseSessionData then
        // syncs and reloads through handleSyncCompletion.
        displayTrainingObjects();
        refreshCourseSessionData();
    }

    @Override
    public void onPause() {

        super.onPause();
        getContext().unregisterReceiver(mReceiver);
        dismissDialogBox();
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match is found by comparing fully
        // qualified class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void openDownloadDialog(final int position) {

        // Connectivity is checked before the concurrent-download check, so with no network only
        // the connectivity toast appears.
        if (!NetworkUtils.isInternetAvaliable()) {
            mPresenter.showToast("Please Check Your Internet Connectivity");
            return;
        }
        if (downloadServiceRunning && CourseUtils.isAnyCourseDownloading()) {
            showToast(OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS);
            return;
        }
        // The model and position are read before the dialog opens and are used by the Yes handler
        // even if it runs later.
        final CourseModel courseModel = mList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(PROCEED_WITH_DOWNLOAD);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row state changes before the download starts, so the row shows
                // "Downloading..." at once. Setting downloadServiceRunning here means a second
                // request is refused while CourseUtils reports a download in progress, even before
                // the next resume check.
                courseModel.setShowDownloadProgress(true);
                courseModel.setCourseDownloadProgressFlag(true);
                courseModel.setDownloadProgress("Downloading...");
                downloadServiceRunning=true;
                mAdapter.notifyItemChanged(position);
                mPresenter.downloadCourse(courseModel, position);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToast("Download cancelled");
            }
        });
        builder.create().show();
    }

    private void dismissDialogBox() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void processDialogBox() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading ....");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }

    @Override
    public void updateContentProgress(String receivedBytes, int position) {
        // mList.get throws on an out-of-range position; the broadcast receiver validates positions
        // before calling here. This check only covers a null entry.
        CourseModel courseModel = mList.get(position);
        if (courseModel == null) {
            return;
        }
        // Content size and progress are both in KB; keep only the integer part of the percentage
        double temp = Double.parseDouble(receivedBytes) / Double.parseDouble(courseModel.getContentSize()) * PERCENT;
        String progress = String.valueOf(temp);
        int i = 0;
        while (i < progress.length() && progress.charAt(i) != '.') {
            i++;
        }
        courseModel.setDownloadProgress(progress.substring(0, i) + " %");
        courseModel.setShowDownloadProgress(true);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void processDownloadedContent(int position) {

        Log.d("processDownloadContent:", "inside");
        CourseModel model=mList.get(position);
        Log.d("cid:", String.valueOf(model.getId()));
        // After marking the row downloaded and hiding progress, the course starts at once;
        // startCourse still applies the expiry check.
        model.setDownloaded(true);
        model.setShowDownloadProgress(false);
        mAdapter.notifyItemChanged(position);
        startCourse(position);
    }

    @Override
    public void onCourseDownloadError(int position, String errorMsg) {

        // The raw error code is passed to ErrorUtils. The row is then reset to the not-downloaded
        // state, so the download button can be used again.
        ErrorUtils.processError(getActivity(), errorMsg);
        CourseModel courseModel = mList.get(position);
        courseModel.setDownloadProgress(null);
        courseModel.setShowDownloadProgress(false);
        courseModel.setCourseDownloadProgressFlag(false);
        courseModel.setDownloaded(false);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void startCourse(int position) {
        CourseModel model = mList.get(position);
        // An expired course shows a toast and is not run.
        if (!mPresenter.TimeCheckCourse(model)) {
            showToast(COURSE_GOT_EXPIRED);
            return;
        }
        mPresenter.runCourse(model);
    }

    @Override
    public void openDeleteDialog(final int position) {
        final CourseModel courseModel = mList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Delete " + courseModel.getName() + "?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The presenter deletes the stored content first. The row is then marked not
                // downloaded and its progress text is cleared.
                mPresenter.deleteCourse(courseModel);
                courseModel.setDownloadProgress(null);
                courseModel.setDownloaded(false);
                courseModel.setCourseDownloadProgressFlag(false);
                mAdapter.notifyItemChanged(position);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public void launchScormContent(int userId, long courseId, long csrId) {
        // userId is put as an int and both ids as longs, so the receiving activity must read them
        // with the matching typed getters.
        Intent i = new Intent(getActivity(), ScormActivity.class);
        i.putExtra("user_id", userId);
        i.putExtra("course_id", courseId);
        i.putExtra("csr_id", csrId);
        startActivity(i);

    }

    @Override
    public void launchFlashContent(String mimeType, String contentFileExtn, String username, String contentId) {
        File userFolder = FileUtils.getUserFolder(getActivity(), username);
        File scormFolder = new File(userFolder, contentId);
        // Example: contentId "42" with extension "mp4" resolves to <userFolder>/42/42.mp4.
        File indexHtml = new File(scormFolder.getAbsolutePath() + "/" + contentId + "." + contentFileExtn);
        Log.d("LMS/APP path", String.valueOf(indexHtml));

        Intent playFlashIntent;
        Uri videoURI;
        try {
            // Images open in ImageActivity using the plain absolute path. Every other type is
            // wrapped in a FileProvider content URI and handed to an external viewer.
            if (mimeType.equals("image")) {
                Intent i = new Intent(getActivity(), ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", indexHtml.getAbsolutePath());
                i.putExtras(bundle);
                startActivity(i);
            } else {
                videoURI = FileProvider.getUriForFile(getActivity(), "com.drametro.mobile.mobius_enterprise.bytecasting.provider", indexHtml);
                if (mimeType.equals("video/mp4")) {
                    // The URI given here is overwritten anyway by setDataAndType below, so both
                    // branches end with the same data and MIME type.
                    playFlashIntent = new Intent(Intent.ACTION_VIEW, videoURI);
                } else {
                    playFlashIntent = new Intent(Intent.ACTION_VIEW);
                }
                // The read-grant flag lets the external app open the content URI. NO_HISTORY keeps
                // the viewer out of the back stack once the user leaves it.
                playFlashIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                playFlashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                playFlashIntent.setDataAndType(videoURI, mimeType);
                startActivity(playFlashIntent);
            }

        } catch (ActivityNotFoundException e) {
            showToast("Install application to play file of type : " + contentFileExtn);
        } catch (Exception e) {
            Log.d("LMSAPP", "Exception found: " + e);
        }
    }

    @Override
    public int getUserID() {
        return mPresenter.getUserID();
    }

    @Override
    public void playCourseOnline(String url) {

        openCourseInWebView(url);

    }

    private void openCourseInWebView(String url) {

        // The web view fragment replaces whatever is in content_frame, with this fragment hidden.
        // Because the transaction is on the back stack, Back returns to the course list.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("complete_url", url);
        Fragment fragment = WebTest.newInstance();
        fragmentTransaction.addToBackStack("xyz");
        fragment.setArguments(bundle);
        fragmentTransaction.hide(this);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayTrainingObjects() {
        // On an empty result only the toast is shown and the list is left as it is. Otherwise
        // models are appended, so callers must start from an empty list, as onResume and
        // handleSyncCompletion do.
        List<TrainingObject> mTrainingObjectResults = mPresenter.getCourseTrainingObjects();
        if (mTrainingObjectResults.isEmpty()) {
            Toast.makeText(getContext(), mError, Toast.LENGTH_SHORT).show();
            return;
        }
        for (TrainingObject trainingObject : mTrainingObjectResults) {
            mList.add(mPresenter.getCourseModel(trainingObject.getId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    //region Download state updates via broadcast receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent currentIntent) {

            // Broadcasts without a context, or with another screen's context, are ignored before
            // the action is examined.
            String callerId = currentIntent.getStringExtra("context");
            if (callerId == null) {
                Log.d("CourseSession:Broadcast", "called by none");
                return;
            }
            if (!callerId.equalsIgnoreCase(caller)) {
                Log.d("CourseSession:Broadcast", "called by other");
                return;
            }
            String action = currentIntent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "course_download_completed":

                    // The loading dialog is dismissed before the position check, so it closes even
                    // when the position is invalid.
                    int position = currentIntent.getIntExtra("position", -1);
                    dismissDialogBox();
                    if (!isListPosition(position)) {
                        Log.d("CourseSession:Broadcast", "invalid position");
                        break;
                    }
                    processDownloadedContent(position);
                    break;
                case "course_download_progress":
                    String contentFileSize = currentIntent.getStringExtra("progress");
                    int mPosition = currentIntent.getIntExtra("position", -1);
                    if (contentFileSize == null || !isListPosition(mPosition)) {
                        Log.d("CourseSession:Broadcast", "invalid progress update");
                        break;
                    }
                    // A malformed progress string is logged instead of crashing the receiver.
                    try {
                        updateContentProgress(contentFileSize, mPosition);
                    } catch (NumberFormatException e) {
                        Log.d("CourseSession:Broadcast", "invalid progress value");
                    }
                    break;
                case "network_error":
                    String error_code = currentIntent.getStringExtra("error_code");
                    int currentPosition = currentIntent.getIntExtra("position",-1);
                    if (!isListPosition(currentPosition)) {
                        Log.d("CourseSession:Broadcast", "invalid position");
                        break;
                    }
                    onCourseDownloadError(currentPosition, error_code);
                    break;

                default:
                    Log.d("MVP_broadcast", "default action");
                    break;
            }
        }
    };

    /**
     * Guards against positions from broadcasts that were sent for a list since rebuilt or cleared,
     * and against the -1 default used when the extra is absent.
     */
    private boolean isListPosition(int position) {
        return mList != null && position >= 0 && position < mList.size();
    }

    private IntentFilter GetIntentFilter() {
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("network_error");
        intentFilters.addAction("course_download_progress");
        intentFilters.addAction("course_download_completed");
        return intentFilters;
    }
    //endregion


    private void refreshCourseSessionData(){
        // The Handler posts to the thread calling this method. After 100 ms a background thread
        // waits a further 4 seconds and then starts the manifest download, which keeps the sleep
        // and the network work off the posting thread.
        Handler handler = new Handler();
        int delay = 100;
        handler.postDelayed(new Runnable() {
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SyncThread","one");
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LMP lmp = LMP.getInstance();
                        lmp.downloadCourseManifest(mSyncReceiver,false);
                    }
                }).start();
            }
        }, delay);
    }

    @Override
    public void handleSyncCompletion() {
        // The list is cleared first because displayTrainingObjects appends; without this each sync
        // would duplicate every row.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        displayTrainingObjects();
    }
}
