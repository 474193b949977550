/*
 * Lists the courses and assessment papers that belong to one training, and lets the user download,
 * delete and open them. onCreateView reads the training id from the arguments. onResume registers
 * a broadcast receiver and builds a fresh list and adapter, then fills them through
 * TrainingObjectsPresenter. Course downloads go through the presenter; their progress, completion
 * and errors come back as broadcasts that carry callerId, and the list position routes them to a
 * row. A paper download ends in updateAssessmentStatus, which may start DownloadFileService; that
 * service reports to DownloadFilesReceiver, which updates the row at focusedPaperModelPosition.
 * The static flags downloadServiceRunning and mediaDownloadRunning are shared by every instance of
 * this fragment.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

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
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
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

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadFileService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingObjectsFragment extends BaseFragment implements ITrainingObjectsView, IOnAssessmentListener, IOnCourseListener {

    private TrainingObjectsPresenter mPresenter;
    /**
     * Holds CourseModel and PaperModel rows in adapter order. Every callback takes a position into
     * this list and casts that row to the type it expects.
     */
    private List<Object> mTrainingObjects;
    /**
     * Built anew in each onResume and unregistered in onPause, so it only receives broadcasts
     * while the fragment is resumed.
     */
    private BroadcastReceiver mReceiver;
    private TrainingObjectsAdapter mAdapter;

    private int mUserId;
    private long mTrainingId;
    private String mTrainingName;

    RecyclerView mTrainingObjectsRecyclerView;
    RobotoTextView mTrainingNameTextView;

    /**
     * Handed to DownloadFileService with each media request, so the service can report the outcome
     * back to this fragment.
     */
    private DownloadFilesReceiver resultReceiver = null;

    /**
     * Static, so the values are shared across instances. They are set from the running-service
     * checks in onCreateView and onResume, and also when this fragment starts a download.
     */
    static public  boolean downloadServiceRunning = false;
    static public boolean mediaDownloadRunning = false;

    /**
     * The value is "training" followed by the training id; training 42 gives "training42". It is
     * passed to downloadCourse, and the receiver drops any broadcast whose "context" extra
     * differs.
     */
    public String callerId;
    public final String caller = "training";

    private ProgressDialog dialog;

    final public static String PROCEED_WITH_DOWNLOAD =
            "Proceed with download?";
    final public static String CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN =
            "Connection Problem. Please check your internet connection and try again!";
    final public static  String DOWNLOAD_CANCELLED =
            "Download cancelled";
    final public static  String INVALID_TRAINING_ID =
            "Invalid training id";
    final public static int INT = 1024;
    /**
     * Multiplier that turns a downloaded/total ratio into a percentage in updateContentProgress.
     */
    final public static int INT1 = 100;
    final public static  String UNKNOWN_PROBLEM_OCCURRED_KINDLY_TRY_AGAIN_LATER =
            "Unknown problem occurred. Kindly try again later.";
    final public static  String SERVER_ISSUE_NULL_RECEIVED_FROM_SERVER =
            "Server issue: Null received from server";
    /**
     * Converts the seconds timestamp from validateEndTime into the milliseconds that Date expects.
     */
    final public static long LONG = 1000;
    final private static String COURSE_GOT_EXPIRED =
            "This course got expired";
    final public static String THIS_ASSESSMENT_GOT_EXPIRED =
            "This assessment has expired.";
    final private static String DONT_HAVE_ENOUGH_TIME =
            "You do not have enough time left to complete the assessment";
    final public static String MAXIMUM_ATTEMPTS_CROSSED =
            "Maximum attempts crossed!";
    final public static String OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING =
            "Object not found. Try again after syncing.";
    final private static String OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS =
            "Another Course is currently being downloaded. Please wait while the previous download finishes.";

    private List<PaperModel> mList;

    /**
     * Only one slot exists, so DownloadFilesReceiver always updates the paper whose media download
     * was started most recently.
     */
    private int focusedPaperModelPosition;

    public TrainingObjectsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container's context and does not attach the view, because the fragment
        // manager attaches it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_training_objects, container, false);

        // The same instance serves as the view and as both listener arguments the presenter
        // expects.
        mPresenter = new TrainingObjectsPresenter(this, this, this);
        mUserId = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserID();

        mTrainingObjectsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTrainingObjects);

        mTrainingNameTextView = (RobotoTextView) view.findViewById(R.id.training_name);

        resultReceiver = new DownloadFilesReceiver(new Handler());

        Bundle bundle = this.getArguments();

        if(bundle != null) {
            // Gives -1 when the argument is absent. The check below turns that into a toast and
            // closes the host activity.
            mTrainingId = bundle.getLong("training_id", -1);
            mTrainingNameTextView.setVisibility(View.GONE);
            mTrainingName = bundle.getString("training_name", "");
        }

        if (mTrainingId == -1) {
            showToast(INVALID_TRAINING_ID);
            getActivity().finish();

            // The host activity is already finishing, so no view is returned.
            return null;
        }

        callerId = caller + Long.toString(mTrainingId);

        // checking service running.
        downloadServiceRunning = false;
        if (isServiceRunning(DownloadFileService.class)) {
            Log.d("MediaServiceRunning", "running");
            mediaDownloadRunning = true;
        } else {
            Log.d("MediaServiceRunning", "not running");
            mediaDownloadRunning = false;
        }

        return view;
    }

    @Override
    public void onResume() {

        // checking service running.
        if (isServiceRunning(DownloadContent.class)) {
            downloadServiceRunning = true;
            Log.d("ServiceRunning", "running");
        } else {
            downloadServiceRunning = false;
            Log.d("ServiceRunning", "not running");
        }

        if (isServiceRunning(DownloadFileService.class)) {
            Log.d("MediaServiceRunning", "running");
            mediaDownloadRunning = true;
        } else {
            Log.d("MediaServiceRunning", "not running");
            mediaDownloadRunning = false;
        }

        super.onResume();

        LMP application = LMP.getInstance();
        application.updateActiveTimestamp(getActivity());

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The "context" extra must match callerId, ignoring case, so broadcasts meant for
                // another training's screen are ignored.
                String context2 = intent.getStringExtra("context");
                // filter applicable action for this receiver
                if (context2 == null) {
                    return;
                } else {
                    if (!context2.equalsIgnoreCase(callerId)) {
                        return;
                    }
                }

                // now act on action
                String action = intent.getAction();
                if (action == null)
                    return;

                switch (action) {

                    // Progress arrives as a string. isCoursePosition drops positions that are
                    // missing (-1), out of range, or that point at a paper row.
                    case "course_download_progress":
                        String value = intent.getStringExtra("progress");
                        int pos = intent.getIntExtra("position", -1);
                        if (value == null || !isCoursePosition(pos))
                            return;
                        updateContentProgress(value,pos);
                        break;

                    // Closes any loading dialog, then marks the course as downloaded and starts it
                    // through processDownloadedContent.
                    case "course_download_completed":
                        int downloadPosition = intent.getIntExtra("position", -1);
                        if (!isCoursePosition(downloadPosition))
                            return;
                        dismissDialogBox();
                        processDownloadedContent(downloadPosition);
                        break;

                    case "network_error":
                        String errorCode = intent.getStringExtra("error_code");
                        int pos2 = intent.getIntExtra("position", -1);
                        if (!isCoursePosition(pos2))
                            return;
                        onCourseDownloadError(pos2, errorCode);
                        break;

                    default:
                        Log.d("jdoe", "default action");
                        break;

                }

            }
        };

        // Registered after the receiver is built. Without the matching unregister in onPause, it
        // would leak when the activity stops.
        getActivity().registerReceiver(mReceiver, GetIntentFilter());

        getActivity().setTitle(mTrainingName);

        // The list and adapter are rebuilt on every resume, so row state is reloaded from the
        // presenter rather than kept from before the pause.
        mTrainingObjects = new ArrayList<>();

        mAdapter = new TrainingObjectsAdapter(mTrainingObjects);
        mAdapter.setOnAssessmentListener(this);
        mAdapter.setOnCourseListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mTrainingObjectsRecyclerView.setLayoutManager(mLayoutManager);
        mTrainingObjectsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTrainingObjectsRecyclerView.setAdapter(mAdapter);

        displayTrainingObjects();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Broadcasts sent while paused are lost; the next onResume rebuilds the rows from stored
        // state instead.
        getActivity().unregisterReceiver(mReceiver);
        dismissDialogBox();
    }

    public static TrainingObjectsFragment newInstance() {
        TrainingObjectsFragment fragment = new TrainingObjectsFragment();
        return fragment;
    }

    /**
     * Guards broadcast-driven updates, so a stale or wrong position cannot throw an index or cast
     * error in the handlers.
     */
    private boolean isCoursePosition(int position) {
        return mTrainingObjects != null
                && position >= 0
                && position < mTrainingObjects.size()
                && mTrainingObjects.get(position) instanceof CourseModel;
    }

    /**
     * Covers exactly the three actions handled in the receiver's switch.
     */
    private IntentFilter GetIntentFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_error");
        intentFilter.addAction("course_download_progress");
        intentFilter.addAction("course_download_completed");

        return intentFilter;
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Appends to mTrainingObjects, so it relies on onResume supplying an empty list first; a
     * second call on its own would duplicate rows. Presenter order is kept, and types other than 1
     * and 3 are skipped.
     */
    @Override
    public void displayTrainingObjects() {

        List<TrainingObject> list = mPresenter.getTrainingObjects(mTrainingId);

        // An empty training leaves the adapter empty, with no message shown.
        if (list.isEmpty()) {

        } else {

            for (TrainingObject trainingObject : list) {
                // type 1 is a course, type 3 is a paper
                if (trainingObject.type == 1) {
                    AddCourse(trainingObject.getId());
                } else if (trainingObject.type == 3) {
                    AddPaper(trainingObject.getId());
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public boolean isCourseDownloaded(CourseModel courseModel) {

        return mPresenter.isCourseDownloaded(getActivity(), courseModel);
    }

    @Override
    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {

        return mPresenter.isCourseDownloadUnderProgress(courseModel);
    }

    /**
     * Row positions match insertion order, and the broadcast and dialog callbacks depend on that
     * order.
     */
    private void AddCourse(long courseId) {

        CourseModel courseModel = mPresenter.getCourseModel(courseId);

        mTrainingObjects.add(courseModel);
    }

    private void AddPaper(long paperId) {

        PaperModel paperModel = mPresenter.getPaperModel(paperId);

        mTrainingObjects.add(paperModel);
    }

    /**
     * The error text is classified by the exception class name it contains. A null message is
     * reported as a server issue. In every case the row's status is cleared.
     */
    @Override
    public void onAssessmentDownloadError(int position, String message) {
        if(message!=null) {
            if (message.contains("java.net.ConnectException") || message.contains("java.net.UnknownHostException")) {
                showToast(CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN);
            } else {
                showToast(UNKNOWN_PROBLEM_OCCURRED_KINDLY_TRY_AGAIN_LATER);
            }
        }else{
            showToast(SERVER_ISSUE_NULL_RECEIVED_FROM_SERVER);
        }
        PaperModel model = (PaperModel) mTrainingObjects.get(position);
        model.setDownloadStatus("");
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Checks the paper's end time with the presenter before asking it to validate the assessment
     * for this row.
     */
    @Override
    public void validateAssessment(int position) {
        PaperModel model = (PaperModel) mTrainingObjects.get(position);
        long endTimeStamp = mPresenter.validateEndTime(model.getTrainingObjectId());

        // output : 1 - assessment still valid
        // 3 - paper not found
        // otherwise : unix timestamp at which the assessment expired

        if (endTimeStamp  == 1) {

            // When TimeCheckAssessment returns false, the assessment is treated as expired and the
            // presenter is not called.
            boolean isExpired = mPresenter.TimeCheckAssessment(model.getTrainingObjectId());

            if (!isExpired) {
                showToast(THIS_ASSESSMENT_GOT_EXPIRED);
                mAdapter.notifyItemChanged(position);
                return;
            }

            mPresenter.validateAssessment(position, model.getTrainingObjectId());

        } else {
            // Code 3 is shown on the row itself rather than in a toast, so the hint stays visible.
            if (endTimeStamp ==3) {
                model.setDownloadStatus(OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING);
                mAdapter.notifyItemChanged(position);
            } else {
                // Any other value is an expiry time in seconds; 60 becomes 60000 ms for Date.
                Date date = new Date(endTimeStamp * LONG);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm dd-MM-yyyy");
                format.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
                String endTime = format.format(date);

                showToast(THIS_ASSESSMENT_GOT_EXPIRED);
                mAdapter.notifyItemChanged(position);
            }
        }

    }

    @Override
    public void assessmentMediaDownloaded(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Success path of a paper download. It resets the row, fills the score fields from the server
     * JSON, and then either starts the media download or marks the media as complete.
     */
    @Override
    public void updateAssessmentStatus(int position, JSONObject content) {

        dismissDialogBox();

        PaperModel model = (PaperModel) mTrainingObjects.get(position);
        // Paper progress status becomes true here, so a later tap on the dialog takes the
        // media-only branch instead of fetching the paper again.
        model.setDownloadStatus("");

        model.setPaperProgressStatus(true);

        model.mediaDownloaded = false;

        mAdapter.notifyItemChanged(position);

        try {
            // The fields are read in order. A missing key throws JSONException, which skips every
            // setter after it, and the catch only prints the trace.
            model.setAttempt(content.getInt("attempt"));
            model.setResult(PaperUtils.GetLastAttemptResult(model.getTrainingObjectId(), mUserId));
            model.setMaxScore(content.getInt("max_score"));
            model.setStatus("Not Started");
            model.setBestStatus(PaperUtils.GetBestStatus(model.getTrainingObjectId(), mUserId));
            model.setPassingScore(content.getDouble("passing_score"));
            // previous_score holds either a number or the text "N/A".
            if (!content.getString("previous_score").equals("N/A")) {
                model.setScore(content.getInt("previous_score"));
            } else {
                model.setScore(content.getInt("-"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The media description is stored on the model, so a retry from openDownloadDialogForPaper
        // can restart the media download without contacting the server.
        if (content.has("multimediaData")) {
            Log.d("updateAssessmentStatus", "downloading media");

            try {

                model.multimediaData = content.getJSONObject("multimediaData");
                mAdapter.notifyItemChanged(position);

                downloadAssessmentMultimedia(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.d("updateAssessmentStatus", "not downloading media");
            model.setPaperProgressStatus(true);
            model.mediaDownloaded = true;
            mAdapter.notifyItemChanged(position);
        }
    }

    private void downloadAssessmentMultimedia(JSONObject content) throws JSONException {
        downloadFiles(content.getJSONObject("multimediaData"));
    }


    /**
     * PaperUtils selects which files to fetch. The list goes to the service as a JSON string, and
     * resultReceiver lets the service report back. The flag is set before the service starts.
     */
    private void downloadFiles(JSONObject jsonObject) throws JSONException {
        Intent intent = new Intent(getActivity(), DownloadFileService.class);
        JSONArray array = PaperUtils.getMultimediaFilesToBeDownloaded(jsonObject);

        Log.d("downloadFiles", String.valueOf(jsonObject));
        intent.putExtra("filesArray", array.toString());
        intent.putExtra("result_receiver", resultReceiver);

        mediaDownloadRunning = true;

        getActivity().startService(intent);
    }

    /**
     * On Yes, shows "Downloading..." and a loading dialog, then checks the paper's time. After
     * that it either asks the presenter for the whole paper or, if the paper was already fetched,
     * retries only its media.
     */
    @Override
    public void openDownloadDialogForPaper(final int position) {
        final PaperModel model = (PaperModel) mTrainingObjects.get(position);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.assessemnt_popup_instruction);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                model.setDownloadStatus("Downloading...");
                mAdapter.notifyItemChanged(position);
                processDialogBox();

                // A false result means the assessment is treated as expired; the row is reset and
                // the dialog is closed.
                boolean isExpired = mPresenter.TimeCheckAssessment(model.getTrainingObjectId());

                if (!isExpired) {
                    showToast(THIS_ASSESSMENT_GOT_EXPIRED);
                    model.setDownloadStatus("");
                    mAdapter.notifyItemChanged(position);
                    dismissDialogBox();
                    return;
                }

                if(!model.getPaperProgressStatus()) {
                    Log.d("TOF::paper", "Download Paper");
                    mPresenter.downloadAssessment(TrainingObjectsFragment.this, position, model);
                    // Recorded so the callbacks that follow know which row they belong to.
                    focusedPaperModelPosition = position;
                }else{
                    try {

                        focusedPaperModelPosition = position;
                        downloadFiles(model.multimediaData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                dismissDialogBox();
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Error path of a paper download. One specific server text is shown as the maximum attempts
     * message, and any other text is shown as it is. The row status is cleared either way.
     */
    @Override
    public void updateAssessmentStatus(int position, String errorMessage) {
        dismissDialogBox();

        PaperModel model = (PaperModel) mTrainingObjects.get(position);

        String serverIssueHelpText = "Server Issue. No questions in assessment.";

        if(! errorMessage.equalsIgnoreCase(serverIssueHelpText)) {
            model.setDownloadStatus("");
            showToast(errorMessage);
        }else{
            model.setDownloadStatus("");
            showToast(MAXIMUM_ATTEMPTS_CROSSED);
        }

        mAdapter.notifyItemChanged(position);
    }

    /**
     * Before opening the assessment, it marks every Dependency whose training_object_name equals
     * this paper's name as satisfied but not yet synced, and saves each one.
     */
    @Override
    public void launchAssessment(int position, long uprId) {
        PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);


        // check if any dependencies for this paperModel, and if any, set satisfiedNotSynced flag to 1.
        List<Dependency> deps = Dependency.find(Dependency.class,
                "training_object_name=?", String.valueOf(paperModel.getName()));

        Log.d("LMSAPP", "Dependencies for " + paperModel.getName() + " found: " + deps.size());

        if (deps.size() > 0) {
            for (Dependency dep : deps) {
                Log.d("LMSAPP", "Changing satisfiedNotSynced value for dependency id: " + dep.getId());
                dep.satisfiedNotSynced = 1;
                dep.save();
            }
        }

        // AssessmentActivity receives the paper id, the upr id, the user id and the paper name.
        Intent intent = new Intent(getActivity(), AssessmentActivity.class);

        intent.putExtra("paper_id",paperModel.getId());
        intent.putExtra("upr_id",uprId);
        intent.putExtra("user_id",mUserId);
        intent.putExtra("paper_name",paperModel.getName());

        startActivity(intent);
    }

    /**
     * Refuses to start when there is no internet connection. It also refuses when this screen
     * believes a download service is running and CourseUtils reports another course downloading.
     * Otherwise it asks for confirmation.
     */
    @Override
    public void openDownloadDialog(final int position) {

        if(!NetworkUtils.isInternetAvaliable()) {
            showToast(CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN);

            return;
        }

        if (downloadServiceRunning) {

            if(CourseUtils.isAnyCourseDownloading()){
                showToast(OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS);
                return;
            }
        }
        final CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);

        Log.d("CourseModel fragment", String.valueOf(courseModel));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(PROCEED_WITH_DOWNLOAD);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The row switches to progress display at once, before the first progress
                // broadcast arrives.
                courseModel.setShowDownloadProgress(true);
                courseModel.setCourseDownloadProgressFlag(true);
                courseModel.setDownloadProgress("Downloading...");
                mAdapter.notifyItemChanged(position);
                // Recomputed so the presenter tags its broadcasts with the value the receiver
                // filters on.
                callerId = caller + Long.toString(mTrainingId);
                downloadServiceRunning = true;
                // Cleared so the new download is not stopped by a stop request left over from
                // earlier.
                LMP.getInstance().stopDownloading = false;
                mPresenter.downloadCourse(courseModel, position, callerId);
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToast(DOWNLOAD_CANCELLED);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Non-cancelable, so the user cannot dismiss it by tapping outside; it stays until
     * dismissDialogBox runs. Stored in dialog so the later callbacks and onPause can close it.
     */
    private void processDialogBox() {
        dialog = new ProgressDialog(getActivity());

        dialog.setMessage("Loading ....");

        dialog.setCancelable(false);

        dialog.setInverseBackgroundForced(false);

        dialog.show();
    }

    /**
     * Null-safe and can be called repeatedly. Several callbacks call it without knowing whether a
     * dialog is showing.
     */
    private void dismissDialogBox() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Turns a KB progress value into a whole-number percentage label on the course row.
     * Non-numeric input leaves the row unchanged.
     */
    @Override
    public void updateContentProgress(String progress, int position) {

        CourseModel mCourseModel = (CourseModel) mTrainingObjects.get(position);

        if (mCourseModel == null)
            return;

        // content size and progress are both in KB
        double percent;
        try {
            // Example: a progress of "512" with a content size of "2048" gives 0.25 × 100 = 25.0.
            percent = (Double.parseDouble(progress)
                    / Double.parseDouble(mCourseModel.getContentSize())) * INT1;
        } catch (NumberFormatException e) {
            return;
        }

        int index;

        // Finds the first '.' so the label keeps only the integer part; 25.0 becomes "25 %". A
        // string with no dot is kept whole.
        for (index = 0; index < String.valueOf(percent).length(); index++) {
            if (String.valueOf(percent).charAt(index) == '.')
                break;
        }
        mCourseModel.setDownloadProgress(String.valueOf(percent).substring(0, index) + " %");
        mCourseModel.setShowDownloadProgress(true);

        // Keeps the row in its downloading state even if the progress broadcast arrives after a
        // resume rebuilt the model.
        if (!mCourseModel.getCourseDownloadProgressFlag()) {
            mCourseModel.setCourseDownloadProgressFlag(true);
        }

        mAdapter.notifyItemChanged(position);
    }

    /**
     * Writes the downloaded state to the stored Course record first, then updates the row model,
     * then launches the course straight away.
     */
    @Override
    public void processDownloadedContent(int position) {

        CourseModel mCourseModel = (CourseModel) mTrainingObjects.get(position);
        Course mCourse= Course.findById(Course.class,Long.valueOf(mCourseModel.getId()));
        Log.d("CourseSugar:" ,String.valueOf(mCourse.getId()));
        Log.d("CourseSugar:" ,mCourse.name);

        // Saved to the database so the downloaded state survives the list rebuild that happens on
        // the next onResume.
        mCourse.isDownloaded = true;
        mCourse.downloadUnderProgress = false;
        mCourse.save();

        mCourseModel.setDownloaded(true);
        mCourseModel.setShowDownloadProgress(false);
        mAdapter.notifyItemChanged(position);

        startCourse(position);

    }

    /**
     * ErrorUtils handles the user-facing message for the error code, and the row goes back to not
     * downloaded, with no progress shown.
     */
    @Override
    public void onCourseDownloadError(int position, String errorCode) {
        ErrorUtils.processError(getActivity(), errorCode);

        Log.d("onCourseDownloadError", "error downloading");

        CourseModel mCourseModel = (CourseModel) mTrainingObjects.get(position);
        mCourseModel.setDownloadProgress(null);
        mCourseModel.setShowDownloadProgress(false);
        mCourseModel.setCourseDownloadProgressFlag(false);
        mCourseModel.setDownloaded(false);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Runs the course only when TimeCheckCourse returns true. Dependencies are flagged only after
     * runCourse is called, so an expired course leaves them untouched.
     */
    @Override
    public void startCourse(int position) {
        CourseModel mCourseModel = (CourseModel) mTrainingObjects.get(position);
        boolean isExpired = mPresenter.TimeCheckCourse(mCourseModel,mUserId);
        int userId = mUserId;

        if (!isExpired) {
            showToast(COURSE_GOT_EXPIRED);
            return;
        } else {
            mPresenter.runCourse(mCourseModel,userId);
        }

        // check if any dependencies for this course, and if any, set satisfiedNotSynced flag to 1.
        List<Dependency> deps = Dependency.find(Dependency.class,
                "training_object_name=?", String.valueOf(mCourseModel.getName()));

        Log.d("LMSAPP", "Dependencies for " + mCourseModel.getName() + " found: " + deps.size());

        if (deps.size() > 0) {
            for (Dependency dep : deps) {
                Log.d("LMSAPP", "Changing satisfiedNotSynced value for dependency id: " + dep.getId());
                dep.satisfiedNotSynced = 1;
                dep.save();
            }
        }
    }

    /**
     * Matches the service's class name against the services ActivityManager reports as running. It
     * returns false as soon as no entry matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the running service directly rather than reading the static mediaDownloadRunning
     * flag.
     */
    public boolean isMediaDownloadUnderProgress() {
        if(isServiceRunning(DownloadFileService.class)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * On Yes, the presenter deletes the course content, and the row is reset to not downloaded,
     * with no progress label.
     */
    @Override
    public void openDeleteDialog(final int position) {
        final CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);

        AlertDialog.Builder dialogBuilderCD = new AlertDialog.Builder(getActivity());
        dialogBuilderCD.setMessage("Delete " + courseModel.getName() + "?");
        dialogBuilderCD.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogCD, int whichCD) {

                // Deletion happens before the row is reset, so the row never shows a deleted
                // course as available.
                mPresenter.deleteCourse(courseModel);

                courseModel.setDownloadProgress(null);
                courseModel.setDownloaded(false);
                courseModel.setCourseDownloadProgressFlag(false);
                mAdapter.notifyItemChanged(position);

            }
        });
        dialogBuilderCD.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogCD, int whichCD) {

            }
        });

        AlertDialog alertDialogCD = dialogBuilderCD.create();
        alertDialogCD.show();
    }

    /**
     * ScormActivity receives the user id, the course id and the csr id as extras.
     */
    @Override
    public void launchScormContent(int userId, long courseModelId,long csRowId) {
        Intent intent = new Intent(getActivity(), ScormActivity.class);

        intent.putExtra("user_id", userId);
        intent.putExtra("course_id", courseModelId);
        intent.putExtra("csr_id",csRowId);
        startActivity(intent);
    }

    @Override
    public void launchFlashContent(String type, String extension, String userFolderName, String courseModelName) {
        // The file path is userFolder/courseName/courseName.extension. For example, folder "u1",
        // course "intro" and extension "mp4" give u1/intro/intro.mp4.
        File userFile = FileUtils.getUserFolder(getActivity(), userFolderName);
        File folder = new File(userFile, courseModelName);
        File file = new File(folder.getAbsolutePath() + "/" + courseModelName + "." + extension);

        Log.d("LMS/APP path", String.valueOf(file));
        Uri uri;

        try {
            // Images open in the app's own ImageActivity by path. Other types get a FileProvider
            // URI and an ACTION_VIEW intent.
            if(type.equals("image"))
            {
                Intent imgIntent = new Intent(getActivity(),ImageActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("imagePath",file.getAbsolutePath());
                imgIntent.putExtras(bundle);
                startActivity(imgIntent);
            }
            else {
                uri = FileProvider.getUriForFile(getActivity(), "com.drametro.mobile.mobius_enterprise.bytecasting.provider", file);
                Intent  intent;
                if(type.equals("video/mp4"))
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                else
                    intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the external viewer open the content URI. NO_HISTORY keeps
                // that viewer off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Sets both the URI and the MIME type, so both ACTION_VIEW branches end up with
                // the same data.
                intent.setDataAndType(uri, type);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException anfe) {
            // Shown when no installed app can handle the MIME type.
            showToast("Install application to play file of type : " + extension);
        }catch (Exception e){
            // Any other failure, such as a file that FileProvider cannot map, is only logged.
            Log.d("LMSAPP","Exception found: "+e);
        }

    }

    @Override
    public int getUserID() {
        return mPresenter.getUserID();
    }

    @Override
    public void downloadAssessment(int position) {

    }

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for it.
     */
    @Override
    public void playCourseOnline(String courseUrl) {
        Log.d("playCourseOnline", courseUrl);
        Uri url = Uri.parse(courseUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, url));
    }


    /**
     * Built in onCreateView with a Handler from the main thread, so onReceiveResult runs on the
     * main thread and can touch the adapter.
     */
    public class DownloadFilesReceiver extends ResultReceiver {

        public DownloadFilesReceiver(Handler handler) {

            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            Log.d("onReceiveResult", "msg received");

            // Cleared on any result, success or failure.
            mediaDownloadRunning = false;

            PaperModel model = (PaperModel) mTrainingObjects.get(focusedPaperModelPosition);

            // result code 1 means all files downloaded
            if(resultCode == 1) {
                Log.d("onReceiveResult", String.valueOf(1));
                model.mediaDownloaded = true;
                model.setDownloadStatus("");
                model.setPaperProgressStatus(true);
                mAdapter.notifyItemChanged(focusedPaperModelPosition);
            } else{
                Log.d("onReceiveResult",String.valueOf(2));
                model.mediaDownloaded = false;
                model.setDownloadStatus("");
                model.setPaperProgressStatus(true);
                mAdapter.notifyItemChanged(focusedPaperModelPosition);
                showToast("Assessment Download Incomplete! Please ensure Internet Connectivity and Download again.");
            }
        }
    }
}
