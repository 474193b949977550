/*
 * Lists the user's standalone papers as cards and takes each one from download to launch. onResume
 * rebuilds the list and adapter from the database; the adapter calls back through
 * IOnAssessmentListener to download, start or refresh a card. A paper download goes through
 * PaperUtils.downloadAssessment, whose outcome returns in updateAssessmentStatus or
 * onAssessmentDownloadError; the media of a saved paper then go to DownloadFileService, whose end
 * is reported to DownloadFilesReceiver. focusedPaperModelPosition and the static
 * mediaDownloadRunning flag carry the card being worked on between these calls.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadFileService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawer's assessments: the user's standalone papers (training objects of type 3 outside any
 * training) as cards. Download, media download and start work as on a training's paper cards
 * (training_objects2.TrainingObjectsFragment).
 */
public class AssessmentSessionsFragment extends BaseFragment implements IOnAssessmentListener {

    /**
     * Shown when not a single card could be built.
     */
    public static String mError = "Sync first to update the content";
    /**
     * Static, so it outlives this fragment instance; onResume sets it again from whether
     * DownloadFileService is running.
     */
    static boolean mediaDownloadRunning = false;

    private static final String THIS_ASSESSMENT_GOT_EXPIRED = "This assessment has expired.";
    private static final String MAXIMUM_ATTEMPTS_CROSSED = "Maximum attempts crossed!";
    private static final String CONNECTION_PROBLEM =
            "Connection Problem. Please check your internet connection and try again!";
    private static final String UNKNOWN_PROBLEM = "Unknown problem occurred. Kindly try again later.";
    private static final String SERVER_ISSUE_NULL_RECEIVED = "Server issue: Null received from server";

    private RecyclerView mRecyclerView;
    private AssessmentSessionsAdapter mAdapter;
    private List<PaperModel> mList;
    private int mUserId;
    /**
     * Card whose media the receiver reports on; set when Yes is tapped in the download dialog.
     */
    private int focusedPaperModelPosition;
    /**
     * Progress dialog of a paper download, or null when none is showing.
     */
    private ProgressDialog dialog;

    public static Fragment newInstance() {
        return new AssessmentSessionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment_sessions, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewAssessments);
        return view;
    }

    @Override
    public void onResume() {
        // Read before the cards are built, so they reflect a media download still running from an
        // earlier visit.
        mediaDownloadRunning = isServiceRunning(DownloadFileService.class);
        super.onResume();
        try {
            // getPreferenceLabel may throw JSONException; the title then stays as it was.
            getActivity().setTitle(LMP.getInstance().getPreferenceLabel("ASSESSMENTS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUserId = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserID();

        // A fresh list and adapter on every resume, so each card is read again from the database.
        mList = new ArrayList<>();
        mAdapter = new AssessmentSessionsAdapter(mList);
        mAdapter.setCallback(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        displayPapers();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialogBox();
    }

    private void displayPapers() {
        // Only top-level papers (training_id -1, type 3) assigned to the current user, newest
        // first.
        List<TrainingObject> trainingObjects = TrainingObject.findWithQuery(TrainingObject.class, "SELECT " +
                "tobj.id, tobj.type, tobj.training_id, tobj.dependency_id, tobj.created, " +
                "tobj.updated FROM training_object tobj JOIN user_training_object utobj ON " +
                "utobj.training_object_id = tobj.id WHERE tobj.training_id = -1 AND tobj.type = 3 " +
                "AND utobj.user_id=? ORDER BY tobj.created DESC", String.valueOf(mUserId));
        for (TrainingObject trainingObject : trainingObjects) {
            // PaperUtils.getPaperModel can return null; such objects get no card.
            PaperModel paperModel = PaperUtils.getPaperModel(trainingObject.getId(), mUserId);
            if (paperModel != null)
                mList.add(paperModel);
        }
        if (mList.isEmpty())
            showToast(mError);
        mAdapter.notifyDataSetChanged();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The paper is open while its whole duration still fits before its end time.
     */
    private boolean isOpen(long trainingObjectId) {
        List<TrainingObjectPaper> papers = TrainingObjectPaper.find(TrainingObjectPaper.class,
                "training_object_id=?", String.valueOf(trainingObjectId));
        // No paper row or no parameters: the paper counts as closed.
        if (papers.isEmpty())
            return false;
        List<PaperParameter> parameters = PaperParameter.find(PaperParameter.class,
                "regular_paper_id=?", String.valueOf(papers.get(0).regularPaperId));
        if (parameters.isEmpty())
            return false;
        // endTime is in seconds and duration in minutes: end 10000 and duration 30 give 10000 -
        // 1800 = 8200, so the paper is open while the clock is at 8200 s or earlier.
        return papers.get(0).endTime - parameters.get(0).duration * 60 >= System.currentTimeMillis() / 1000;
    }

    @Override
    public void validateAssessment(int position) {
        PaperModel model = mList.get(position);
        long trainingObjectId = model.getTrainingObjectId();
        if (!isOpen(trainingObjectId)) {
            showToast(THIS_ASSESSMENT_GOT_EXPIRED);
            // Redraws the expired card.
            mAdapter.notifyItemChanged(position);
            return;
        }
        // A non-null result names a training object that must be completed first; the launch stops
        // there.
        JSONObject dependency = CourseUtils.dependentTrainingObject(trainingObjectId);
        if (dependency != null) {
            showToast("This assessment is dependent on " + dependency.optString("name") + " "
                    + dependency.optString("type") + ". Please attempt it and sync again to attempt this assessment.");
            return;
        }
        // -1 from updateUpr (no downloaded attempt left open) aborts the launch silently.
        long uprId = PaperUtils.updateUpr(mUserId, trainingObjectId);
        if (uprId == -1)
            return;
        launchAssessment(position, uprId);
    }

    @Override
    public void openDownloadDialogForPaper(final int position) {
        final PaperModel model = mList.get(position);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.assessemnt_popup_instruction);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Checked again on Yes, since time passes while the dialog is open.
                if (!isOpen(model.getTrainingObjectId())) {
                    showToast(THIS_ASSESSMENT_GOT_EXPIRED);
                    return;
                }
                focusedPaperModelPosition = position;
                // When the progress status is false the paper is fetched under a progress dialog
                // and its media follow from updateAssessmentStatus; when true only its media are
                // fetched.
                if (!model.getPaperProgressStatus()) {
                    model.setDownloadStatus("Downloading...");
                    mAdapter.notifyItemChanged(position);
                    processDialogBox();
                    downloadAssessment(position);
                } else {
                    downloadFiles(model);
                }
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    public void downloadAssessment(int position) {
        // Passes this fragment and the position; the same position comes back in
        // updateAssessmentStatus or onAssessmentDownloadError.
        PaperUtils.downloadAssessment(this, position, LMP.getInstance().getDomainName(),
                new SharedPreferenceManager(getActivity()).getToken(),
                mList.get(position).getTrainingObjectId(), mUserId);
    }

    @Override
    public void launchAssessment(int position, long uprId) {
        PaperModel paperModel = mList.get(position);

        // Dependencies named after this paper count as satisfied until the next sync.
        List<Dependency> deps = Dependency.find(Dependency.class,
                "training_object_name=?", String.valueOf(paperModel.getName()));
        for (Dependency dep : deps) {
            // Each dependency is saved at once so later dependency checks read the new value.
            dep.satisfiedNotSynced = 1;
            dep.save();
        }

        Intent intent = new Intent(getActivity(), AssessmentActivity.class);
        intent.putExtra("paper_id", paperModel.getId());
        // AssessmentActivity reads upr_id with getLongExtra, so it must stay a long.
        intent.putExtra("upr_id", uprId);
        intent.putExtra("user_id", mUserId);
        intent.putExtra("paper_name", paperModel.getName());
        startActivity(intent);
    }

    /**
     * The paper is saved: the card is read again from the database, then its media, if any, are
     * downloaded.
     */
    @Override
    public void updateAssessmentStatus(int position, JSONObject content) {
        // The dialog is dismissed before the detach check so it does not stay up after the
        // fragment leaves its activity.
        dismissDialogBox();
        if (getActivity() == null)
            return;
        // The card is replaced by a model read fresh from the database; a null result leaves the
        // old card as it was.
        PaperModel model = PaperUtils.getPaperModel(mList.get(position).getTrainingObjectId(), mUserId);
        if (model == null)
            return;
        model.setDownloadStatus("");
        mList.set(position, model);
        mAdapter.notifyItemChanged(position);
        // Media start downloading straight away when not yet complete, for the card held in
        // focusedPaperModelPosition.
        if (!model.mediaDownloaded) {
            downloadFiles(model);
        }
    }

    @Override
    public void updateAssessmentStatus(int position, String errorMessage) {
        dismissDialogBox();
        if (getActivity() == null)
            return;
        mList.get(position).setDownloadStatus("");
        // This server message is shown as maximum attempts crossed instead of its own text.
        if ("Server Issue. No questions in assessment.".equalsIgnoreCase(errorMessage)) {
            showToast(MAXIMUM_ATTEMPTS_CROSSED);
        } else {
            showToast(errorMessage);
        }
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void assessmentMediaDownloaded(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onAssessmentDownloadError(int position, String message) {
        dismissDialogBox();
        if (getActivity() == null)
            return;
        // A null message means a server issue; a ConnectException or UnknownHostException in the
        // text means a connection problem; anything else is unknown.
        if (message == null) {
            showToast(SERVER_ISSUE_NULL_RECEIVED);
        } else if (message.contains("java.net.ConnectException") || message.contains("java.net.UnknownHostException")) {
            showToast(CONNECTION_PROBLEM);
        } else {
            showToast(UNKNOWN_PROBLEM);
        }
        // The card leaves the Downloading... state in every case.
        mList.get(position).setDownloadStatus("");
        mAdapter.notifyItemChanged(position);
    }

    private void downloadFiles(PaperModel model) {
        try {
            Intent intent = new Intent(getActivity(), DownloadFileService.class);
            // filesArray carries the JSON text of the media still to fetch; the receiver's Handler
            // delivers the result on this fragment's main thread.
            intent.putExtra("filesArray", PaperUtils.getMultimediaFilesToBeDownloaded(model.multimediaData).toString());
            intent.putExtra("result_receiver", new DownloadFilesReceiver(new Handler()));
            // Set before the service starts, so the card redrawn next already shows the download
            // running.
            mediaDownloadRunning = true;
            // A JSONException from building the file list skips the download and leaves the flag
            // unset.
            mAdapter.notifyItemChanged(focusedPaperModelPosition);
            getActivity().startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by class name against the given class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void processDialogBox() {
        // Not cancelable: it stays until a download callback or onPause dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading ....");
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismissDialogBox() {
        // The null check lets every callback and onPause call this whether or not a dialog is up.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Result of DownloadFileService: 1 means every file arrived.
     */
    class DownloadFilesReceiver extends ResultReceiver {
        DownloadFilesReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Any result ends the running flag and marks the card as progressed; media count as
            // downloaded only for code 1.
            mediaDownloadRunning = false;
            PaperModel model = mList.get(focusedPaperModelPosition);
            model.mediaDownloaded = resultCode == 1;
            model.setDownloadStatus("");
            model.setPaperProgressStatus(true);
            mAdapter.notifyItemChanged(focusedPaperModelPosition);
            // The warning needs an attached activity for its Toast.
            if (resultCode != 1 && getActivity() != null) {
                showToast("Assessment Download Incomplete! Please ensure Internet Connectivity and Download again.");
            }
        }
    }
}
