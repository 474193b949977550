/*
 * Presents a navigable tree of library categories and courses and handles downloading, unzipping,
 * launching and deleting courses from it. Navigation keeps two stacks. mStack holds the raw JSON
 * of each level the user has left, and parent holds the chain of category ids, whose top always
 * equals parentCategory. Going back re-parses a saved JSON level instead of fetching it again.
 * Download progress and completion arrive through a LibraryDataReceiver or through broadcasts
 * registered between onResume and onPause. Both paths are filtered by the category shown when the
 * download began, because list positions are meaningful only within one level. A finished download
 * is unzipped, its zip removed, and the course started immediately.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.Decompress;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.DownloadUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, which receives fetched lists and errors, and as the adapter's
 * callback for row actions. Every row action arrives as a position into mLibraryObjects.
 */
public class LibraryFragment extends BaseFragment implements ILibraryView, LibraryAdapter.ILibraryAdapterCallback {

    /**
     * Course sizes are in megabytes, while progress values are divided by size times this factor.
     * Progress counts are therefore read as kilobytes.
     */
    public static final int KILO = 1024;
    /**
     * Result codes that LibraryDataReceiver handles: 10 carries a library response, 2 a progress
     * value and 3 a completed download.
     */
    private static final int LIBRARY = 10;
    private static final int CONTENT_PROGRESS = 2;
    private static final int CONTENT_DOWNLOADED = 3;
    public static final String LMSAPP = "LMSAPP";
    public static final String MB_SPACE_IS_NEEDED_FOR_THIS_COURSE_PROCEED_WITH_DOWNLOAD = " MB space is needed for this course. Proceed with download?";
    public static final String DOWNLOAD_CANCELLED = "Download cancelled";
    public static final String UNABLE_TO_FETCH_DATA_FROM_LIBRARY = "Unable to fetch data from library.";
    public static final String UNABLE_TO_FETCH_DATA_FROM_LIBRARY1 = "Unable to fetch data from library.";
    private static final String OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS = "Another Course is currently being downloaded. Please wait while the previous download finishes.";
    public static final String INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE = "Install application to play file of type : ";
    public static final int PERCENT = 100;
    private static final String FRAGMENT = "LibraryFragment";
    private static final String DASHBOARD = "Dashboard";
    /**
     * Static, so it is shared by every instance. It is refreshed from the running-service list on
     * each resume and set to true when a download starts. A new download is refused only while
     * this flag is set and CourseUtils also reports an active download.
     */
    public static boolean downloadServiceRunning = false;
    /**
     * Holds category models followed by course models, because addLibraryObjects adds them in that
     * order. Adapter positions index directly into this list, so callers cast the element to the
     * type they expect.
     */
    private List<Object> mLibraryObjects;
    private LibraryAdapter mLibraryAdapter;
    private LibraryPresenter mLibraryPresenter;
    private LibraryModel mLibraryModel;
    private LibraryCourseModel selectedLibraryCourseModel;

    /**
     * Context tag of the form "PDL" plus the category id, passed to the download. Broadcasts must
     * carry the same string in their "context" extra or mReceiver ignores them.
     */
    private String caller;
    @BindView(R.id.recycler_view_library)
    RecyclerView recyclerViewCategory;
    @BindView(R.id.backLibrary)
    FloatingActionButton mFloatingActionButton;
    /**
     * mStack holds the saved JSON of each ancestor level, and parent holds category ids starting
     * at -1. For example, opening category 7 from the root leaves mStack=[rootJson] and
     * parent=[-1,7]. GoBack then pops both stacks, and parentCategory becomes -1 again.
     */
    private Stack mStack, parent;
    /**
     * mManifest is the JSON of the level currently shown. It is pushed onto mStack just before
     * drilling into a child category.
     */
    private String mManifest, mToken;
    /**
     * Id of the category being shown, -1 at the root. Receivers compare against it to drop results
     * that belong to another level.
     */
    public int parentCategory;
    private long mUserID;


    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStack = new Stack();
        parent = new Stack();
        // The -1 seeded at the bottom of parent is never popped in normal navigation. GoBack stops
        // at an empty mStack while parent still holds this root entry, so its peek always finds a
        // value.
        parentCategory = -1;
        parent.push(parentCategory);

        // The presenter and model hold references to each other. The model must be set before
        // onViewCreated issues the first fetch.
        mLibraryPresenter = new LibraryPresenter(this);
        mLibraryModel = new LibraryModel(getActivity(), mLibraryPresenter, mLibraryPresenter);
        mLibraryPresenter.setLibraryModel(mLibraryModel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_library, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user", 0);
        // The id is stored with getInt and defaults to -1 when the preference is absent.
        mUserID = sharedPreferences.getInt("id", -1);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getContext());
        // The token is sent with every library fetch and every click report.
        mToken = sharedPreferenceManager.getToken();


        mLibraryObjects = new ArrayList<>();
        // The adapter receives this same list instance. Later clear or addAll calls followed by a
        // notify are enough to refresh the rows.
        mLibraryAdapter = new LibraryAdapter(mLibraryObjects);
        mLibraryAdapter.setCallback(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewCategory.setLayoutManager(mLayoutManager);
        recyclerViewCategory.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCategory.setAdapter(mLibraryAdapter);
        mFloatingActionButton.setBackgroundColor(getResources().getColor(R.color.main_color_500));
        // The back button starts hidden at the root. pushManifest shows it, and ProcessResponse
        // and processError set it from whether mStack is empty.
        mFloatingActionButton.setVisibility(View.GONE);

        // Requests the root level, id -1. The reply comes back through the presenter to
        // addLibraryObjects or processError.
        mLibraryPresenter.getPublicDigitalLibrary(-1, mToken);

    }

    @OnClick(R.id.backLibrary)
    public void onClick(View view) {

        GoBack();

    }

    @Override
    public void onResume() {
        // The flag is recomputed here because broadcasts are not received while paused, so a
        // download may have ended unseen.
        if (isServiceRunning(DownloadContent.class)) {
            downloadServiceRunning = true;
            Log.d("ServiceRunning", "running");
        } else {
            downloadServiceRunning = false;
            Log.d("ServiceRunning", "not running");
        }
        super.onResume();
        try {
            // If the label lookup throws JSONException, the title is left unchanged.
            getActivity().setTitle(LMP.getInstance().getPreferenceLabel("PUBLIC_DIGITAL_LIBRARY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registration here must stay paired with unregisterReceiver in onPause. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mReceiver, GetIntentFilter());
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    /**
     * The three actions listed here are the only ones the switch in mReceiver acts on.
     */
    private IntentFilter GetIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_error");
        intentFilter.addAction("course_download_progress");
        intentFilter.addAction("course_download_completed");
        return intentFilter;
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStack = null;
    }

    /**
     * Restores the previous level from its saved JSON without a network request. At the root,
     * where mStack is empty, it does nothing.
     */
    private void GoBack() {

        if (mStack.isEmpty()) return;

        // The list is emptied before re-parsing, so stale rows are not shown or clicked while the
        // saved JSON is processed.
        mLibraryObjects.clear();
        mLibraryAdapter.notifyDataSetChanged();
        mManifest = (String) mStack.pop();
        parent.pop();
        // After popping the current id, the new top is the parent's id. With [-1,7], popping 7
        // gives parentCategory -1.
        parentCategory = (int) parent.peek();
        Log.d(LMSAPP + FRAGMENT, "previous manifest = " + mManifest);
        // ProcessResponse also resets the back button from the remaining stack, so it disappears
        // on reaching the root.
        ProcessResponse(mManifest);
    }

    private void setLibraryObjects() {

        mLibraryAdapter.setObjects(mLibraryObjects);
        mLibraryAdapter.notifyDataSetChanged();
    }

    /**
     * Scans the services returned by ActivityManager and returns true on the first one whose class
     * name matches serviceClass.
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
     * Reports an opened course to the server as a POST carrying the token and course id. The
     * request runs asynchronously, and only error responses lead to any action.
     */
    private void setLibraryClicks(int libraryCourseModelId) {

        JSONObject parameters = new JSONObject();

        try {
            parameters.put("token", mToken);
            parameters.put("courseId", libraryCourseModelId);

            Map<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of the JSON text in the platform default charset.
            params.put("Content-Length", Integer.toString(parameters.toString().getBytes().length));
            params.put("Content-Language", "en-US");

            int method = Request.Method.POST;
            String urlPrefix = LMP.getInstance().getDomainName();
            String urlSuffix = LMP.getInstance().getApiURL(15);
            String url = urlPrefix + urlSuffix;

            Log.d(LMSAPP, "params : courseId=" + libraryCourseModelId);
            Log.d(LMSAPP, "domain name : " + urlPrefix);

            LMP.getInstance().getJSONObject(method, url, parameters, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // A JSONException while reading the response, for example a
                                // missing "error" key, is only printed.
                                onLibraryClicksSuccess(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(LMSAPP, "Out of Library clicks");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            Log.d(LMSAPP, "Error in Library clicks");
                            onLibraryClicksError(error.getMessage());
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when "error" equals 1. version_error and bytecasting_error are checked
     * independently, so both forwardSync calls can run for one response.
     */
    private void onLibraryClicksSuccess(JSONObject response) throws JSONException {
        Log.d(LMSAPP, "Response : " + response);

        if (response.getInt("error") == 1) {

            if (response.has("version_error") && response.getInt("version_error") == 1) {
                LMP.getInstance().forwardSync(0);
            }

            if (response.has("bytecasting_error") && response.getInt("bytecasting_error") == 1) {
                LMP.getInstance().forwardSync(1);
            }
            // onLibraryClicksError shows a toast only for null or the two Volley error names. A
            // server-supplied message therefore produces no toast.
            onLibraryClicksError(response.getString("msg"));

        }

    }

    /**
     * Three error forms produce the same connection toast, and any other message is ignored.
     */
    private void onLibraryClicksError(String message) {
        if (message == null) {
            Toast.makeText(getActivity(), "Internet error. Please check the connection.", Toast.LENGTH_SHORT).show();
        } else if (message.equals("com.android.volley.ServerError")) {
            Toast.makeText(getActivity(), "Internet error. Please check the connection.", Toast.LENGTH_SHORT).show();
        } else if (message.equals("com.android.volley.TimeoutError")) {
            Toast.makeText(getActivity(), "Internet error. Please check the connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void pushManifest(int position) {
        if (!NetworkUtils.isInternetAvaliable()) {
            showToast("Please Check Your Internet Connectivity");
            return;
        }
        // The current level is saved before the list is cleared, so GoBack can restore it.
        mStack.push(mManifest);

        LibraryCategoryModel libraryCategoryModel = (LibraryCategoryModel) mLibraryObjects.get(position);
        mLibraryObjects.clear();
        mLibraryAdapter.notifyDataSetChanged();
        parentCategory = (libraryCategoryModel.getId());
        // Pushing the new id keeps the top of parent equal to parentCategory for the receivers'
        // filters.
        parent.push(parentCategory);
        mLibraryPresenter.getPublicDigitalLibrary(libraryCategoryModel.getId(), mToken);
        if (!mStack.isEmpty()) {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openDownloadDialog(int position) {
        final LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);
        selectedLibraryCourseModel = libraryCourseModel;

        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(String.valueOf(libraryCourseModel.getSize()) + MB_SPACE_IS_NEEDED_FOR_THIS_COURSE_PROCEED_WITH_DOWNLOAD);

        final DownloadUtils downloadUtils = new DownloadUtils();
        final int courseId = libraryCourseModel.getId();
        Log.d(LMSAPP, "Course id: " + courseId);
        final int contentId = libraryCourseModel.getContentId();
        final int type = libraryCourseModel.getType();
        final double size = libraryCourseModel.getSize();
        final int posit = position;
        // The receiver is created before the dialog is shown. It captures the current
        // parentCategory and position, and results arriving after navigation to another level are
        // discarded.
        final ResultReceiver libraryDataReceiver = new LibraryDataReceiver(new Handler(), position);


        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (!NetworkUtils.isInternetAvaliable()) {
                    LibraryFragment.this.showToast("Please Check Your Internet Connectivity");
                    return;
                }

                // Network is rechecked at tap time, because the dialog can stay open while
                // connectivity changes.
                if (downloadServiceRunning && CourseUtils.isAnyCourseDownloading()) {

                    showToast(OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS);

                } else {

                    Log.d("openDownloadDialog", "course downloading");
                    // The row is marked as downloading and redrawn before the download is
                    // requested.
                    libraryCourseModel.setCourseDownloadProgressFlag(true);
                    downloadServiceRunning = true;
                    mLibraryAdapter.notifyDataSetChanged();

                    // For category 7 the tag is "PDL7", the same format mReceiver builds for
                    // comparison.
                    caller = "PDL" + parentCategory;
                    selectedLibraryCourseModel = libraryCourseModel;
                    // When downloadCourse returns false, the row's progress and downloaded flags
                    // are cleared again.
                    if (!downloadUtils.downloadCourse(getActivity(), courseId, contentId, type, size, libraryDataReceiver, posit, caller)) {
                        libraryCourseModel.setCourseDownloadProgressFlag(false);
                        libraryCourseModel.setDownloaded(false);
                        mLibraryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), DOWNLOAD_CANCELLED, Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog alert = b.create();
        alert.show();
    }

    @Override
    public void startCourse(int position) {

        LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);

        setLibraryClicks(libraryCourseModel.getId());

        if (libraryCourseModel.getType() == 1) {
            Intent intent = new Intent(getActivity(), ScormActivity.class);
            intent.putExtra("user_id", "-9999");
            // Passed as a Long, so the receiving activity has to read a long extra.
            intent.putExtra("course_id", Long.valueOf(libraryCourseModel.getId()));
            intent.putExtra("csr_id", "-9999");
            getActivity().startActivity(intent);
        } else {
            String flashPackage = DownloadUtils.isFlash(libraryCourseModel.getExtension());
            String fileType = libraryCourseModel.getExtension();
            String loginId;

            if (flashPackage == null) {
                Toast.makeText(getActivity(), INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE + libraryCourseModel.getExtension(), Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", 0);
                // The login id defaults to null when the preference is absent.
                loginId = sharedPreferences.getString("loginID", null);
                DownloadUtils.launchFlash(getActivity(), flashPackage, fileType, loginId, String.valueOf(libraryCourseModel.getId()));
            }
        }
    }

    @Override
    public void openDeleteDialog(final int position) {
        LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("Delete " + libraryCourseModel.getTitle() + "?");

        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteCourse(position);
            }
        });

        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = b.create();
        alert.show();
    }

    @Override
    public void deleteCourse(int position) {
        LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);
        FileManager fileManager = new FileManager();
        boolean isDeleted = fileManager.deleteCourse(getActivity(), libraryCourseModel.getId(), libraryCourseModel.getType());
        if (!isDeleted)
            return;

        Course course = Course.findById(Course.class, libraryCourseModel.getId());
        Log.d("CourseSessionModel::deleteCourse", "deleting " + libraryCourseModel.getId());
        // The query selects by course id and returns at most one status record. Its downloadStatus
        // is set to 0 and saved.
        List<CourseDownloadStatus> downloads = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ? LIMIT 1", String.valueOf(libraryCourseModel.getId()));
        if (downloads != null && !downloads.isEmpty()) {
            Log.d("CourseSessionModel::deleteCourse", "status fpund");
            downloads.get(0).downloadStatus = 0;
            downloads.get(0).save();
        }

        Toast.makeText(getActivity(), "Course deleted (" + String.valueOf(libraryCourseModel.getSize()) + " MB memory cleared)", Toast.LENGTH_SHORT).show();
        libraryCourseModel.setDownloadProgress(null);
        libraryCourseModel.setDownloaded(false);
        libraryCourseModel.setCourseDownloadProgressFlag(false);
        // Only the affected row is redrawn, which keeps the rest of the list and its scroll
        // position.
        mLibraryAdapter.notifyItemChanged(position);
        try {
            // peek throws EmptyStackException at the root level, so the call is wrapped and the
            // exception only logged.
            Log.d(LMSAPP + FRAGMENT, "stack top = " + mStack.peek().toString());
        } catch (Exception e) {
            Log.d(LMSAPP, "exception: " + e);
        }
    }

    @Override
    public void processError(String errorResponse) {
        if (mStack == null || mStack.isEmpty()) {
            mFloatingActionButton.setVisibility(View.GONE);
        } else {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }
        if (null == errorResponse) {
            Log.d(LMSAPP + FRAGMENT, "download library response is null");
            Toast.makeText(getActivity(), UNABLE_TO_FETCH_DATA_FROM_LIBRARY, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), errorResponse, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addLibraryObjects(List<LibraryCategoryModel> libraryCategoryModels, List<LibraryCourseModel> libraryCourseyModels, String response) {
        mManifest = response;
        mLibraryObjects.clear();
        mLibraryObjects.addAll(libraryCategoryModels);
        mLibraryObjects.addAll(libraryCourseyModels);
        setLibraryObjects();
    }

    @Override
    public void updateContentProgress(String progress, final int position) {
        try {
            LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);

            double downloadedSize = Double.parseDouble(progress);
            double totalSize = libraryCourseModel.getSize() * KILO;
            double percent = (downloadedSize / totalSize) * PERCENT;
            String percentDouble = String.valueOf(percent);
            int index = 0;
            // Finds the first '.' so the substring keeps only the integer digits. The value is
            // truncated, not rounded, so 99.9 shows as "99 %".
            while (index < percentDouble.length()) {
                char ch = percentDouble.charAt(index);
                if (ch == '.')
                    break;
                index++;
            }
            libraryCourseModel.setDownloadProgress(percentDouble.substring(0, index) + " %");
            libraryCourseModel.setShowDownloadProgress(true);
        } catch (Exception e) {
            FirebaseCrash.logcat(101, LMSAPP, "Exception " + e.toString() + " found in updateContentProgress." +
                    " libraryObjects size: " + mLibraryObjects.size());
        }
        mLibraryAdapter.notifyItemChanged(position);
    }

    @Override
    public void processDownloadedContent(int position) {
        Log.d(LMSAPP, "processDownloadedContent : unzipping course ");
        LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);

        libraryCourseModel.setDownloaded(true);

        // Zip and unzip paths are per login id, which is null if the preference is absent.
        String loginId = getActivity().getSharedPreferences("user", 0).getString("loginID", null);
        int courseId = libraryCourseModel.getId();
        Log.d(LMSAPP, "Course is scorm so it will be saved in internal memory");

        String path = FileManager.getZipLocation(true, getActivity(), loginId, courseId);


        String uncompressedPath = FileManager.getUnzipLocation(true, getActivity(), loginId, courseId);

        File unzipDirectory = new File(uncompressedPath);
        // mkdir creates only the last path segment, so the parent folder must already exist. If
        // creation fails, a toast is shown and the method returns before unzipping.
        if (!unzipDirectory.isDirectory()) {
            if (!unzipDirectory.mkdir()) {
                Log.d(LMSAPP, "could not creating unzipping folder");
                Toast.makeText(getActivity(), R.string.error_unzip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Decompress decompress = new Decompress(path, uncompressedPath);
        decompress.unzip(true);

        FileManager fileManager = new FileManager();
        // A zip that cannot be deleted is only logged, and the course is still treated as
        // downloaded.
        boolean isZipDeleted = fileManager.deleteFile(path);
        if (!isZipDeleted) {
            Log.d(LMSAPP + FRAGMENT, "failed to delete zip");
        }

        libraryCourseModel.setDownloaded(true);
        libraryCourseModel.setShowDownloadProgress(false);
        libraryCourseModel.setCourseDownloadProgressFlag(false);
        mLibraryAdapter.notifyItemChanged(position);

        // Starting the course here also sends the click report through setLibraryClicks.
        startCourse(position);
    }


    /**
     * Rebuilds the list from a library JSON saved by GoBack or received with the LIBRARY result
     * code. Both a "categories" and a "courses" array are expected. A missing key raises
     * JSONException, which is only printed. A null response only shows a toast and leaves the back
     * button as it was.
     */
    private void ProcessResponse(String response) {
        if (null == response) {
            Log.d(LMSAPP + FRAGMENT, "download library response is null");
            Toast.makeText(getActivity(), UNABLE_TO_FETCH_DATA_FROM_LIBRARY1, Toast.LENGTH_SHORT).show();

        } else {

            if (mStack == null || mStack.isEmpty()) {
                mFloatingActionButton.setVisibility(View.GONE);
            } else {
                mFloatingActionButton.setVisibility(View.VISIBLE);
            }

            JSONObject responseJSONObject;
            try {
                responseJSONObject = new JSONObject(response);
                JSONArray categories = responseJSONObject.getJSONArray("categories");
                JSONArray courses = responseJSONObject.getJSONArray("courses");
                // The model converts each array into typed rows, and addLibraryObjects then
                // replaces the list contents and mManifest.
                List<LibraryCourseModel> libraryCourseyModels = mLibraryModel.getLibraryCourseyModel(courses);
                List<LibraryCategoryModel> libraryCategoryModels = mLibraryModel.getLibraryCategoryModel(categories);
                addLibraryObjects(libraryCategoryModels, libraryCourseyModels, response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one category row per JSON entry. An entry that fails to parse is printed and
     * skipped, and the loop continues. The adapter is not notified here.
     */
    public void addCategories(JSONArray categoriesJsonArray) {
        for (int j = 0; j < categoriesJsonArray.length(); j++) {
            JSONObject categoryJsonObject;
            try {
                categoryJsonObject = categoriesJsonArray.getJSONObject(j);
                LibraryCategoryModel libraryCategoryModel = new LibraryCategoryModel();
                libraryCategoryModel.setId(categoryJsonObject.getInt("id"));
                libraryCategoryModel.setTitle(categoryJsonObject.getString("title"));
                mLibraryObjects.add(libraryCategoryModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one course row per JSON entry, skipping entries that fail to parse. The adapter is
     * not notified.
     */
    public void addCourses(JSONArray coursesJsonArray) {
        for (int j = 0; j < coursesJsonArray.length(); j++) {
            JSONObject courseJsonObject;
            try {
                courseJsonObject = coursesJsonArray.getJSONObject(j);

                LibraryCourseModel libraryCourseModel = new LibraryCourseModel();
                libraryCourseModel.setId(courseJsonObject.getInt("id"));
                libraryCourseModel.setTitle(courseJsonObject.getString("title"));
                libraryCourseModel.setDescription(courseJsonObject.getString("description"));
                libraryCourseModel.setType(courseJsonObject.getInt("type"));
                libraryCourseModel.setSize(courseJsonObject.getDouble("size"));
                libraryCourseModel.setContentId(courseJsonObject.getInt("contentId"));
                libraryCourseModel.setExtension(courseJsonObject.getString("extension"));

                FileManager fileManager = new FileManager();
                // isAdded guards the getActivity call. A detached fragment marks every course as
                // not downloaded.
                if (isAdded()) {
                    boolean isCourseInDevice = fileManager.isCourseInDevice(getActivity(), courseJsonObject.getInt("id"), courseJsonObject.getInt("type"));
                    if (isCourseInDevice) {
                        libraryCourseModel.setDownloaded(true);
                    } else {
                        libraryCourseModel.setDownloaded(false);
                    }
                } else {
                    libraryCourseModel.setDownloaded(false);
                }

                libraryCourseModel.setShowDownloadProgress(false);
                libraryCourseModel.setDownloadProgress(null);
                mLibraryObjects.add(libraryCourseModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards positions that come from download callbacks. For a list of three categories and two
     * courses, positions 3 and 4 pass, while 1 (a category), 5 and -1 fail.
     */
    private boolean isCourseAt(int position) {
        return mLibraryObjects != null && position >= 0 && position < mLibraryObjects.size()
                && mLibraryObjects.get(position) instanceof LibraryCourseModel;
    }

    @Override
    public void showToast(String mesage) {
        Toast.makeText(getActivity(), mesage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives results for one download through the given Handler. It remembers the row position
     * and the category that was shown when it was created.
     */
    public class LibraryDataReceiver extends ResultReceiver {
        DownloadUtils downloadUtils;
        private int position;
        private int category;

        LibraryDataReceiver(Handler handler, int position) {
            super(handler);
            downloadUtils = new DownloadUtils();
            this.position = position;
            // The category is captured once at construction, so later navigation cannot change it.
            this.category = parentCategory;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // -9999 signals a network error from the download
            if (resultCode == -9999) {
                String errorMessage = resultData.getString("error");
                downloadUtils.processError(getActivity(), errorMessage);
                return;
            }

            String response = resultData.getString("response");

            // Library responses are applied whatever the captured category, and they replace the
            // current list.
            if (resultCode == LIBRARY) {
                mManifest = response;
                ProcessResponse(response);
            }


            // Progress and completion are dropped when the user has moved to another category or
            // the position no longer holds a course. This prevents writing into an unrelated row.
            if ((resultCode == CONTENT_PROGRESS || resultCode == CONTENT_DOWNLOADED)
                    && (category != parentCategory || !isCourseAt(position))) {
                return;
            }

            if (resultCode == CONTENT_PROGRESS) {
                Log.d(LMSAPP, "STATE : updateContentProgress");
                updateContentProgress(response, position);
            }

            if (resultCode == CONTENT_DOWNLOADED) {
                Log.d(LMSAPP, "STATE : processDownloadedContent");
                processDownloadedContent(position);
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Broadcast path for download events, active only while resumed. Every intent must carry a
        // "context" extra equal to "PDL" plus the current category. A missing extra fails the
        // equals check, so the intent is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            // check if the intent is for the currently shown library category
            String receivedContext = intent.getStringExtra("context");
            String shouldReceiveContext = "PDL" + parentCategory;
            if (!shouldReceiveContext.equals(receivedContext)) {
                return;
            }


            switch (action) {
                case "course_download_progress":
                    String progress = intent.getStringExtra("progress");
                    // A missing position defaults to -1, which isCourseAt rejects.
                    int pos = intent.getIntExtra("position", -1);
                    if (!isCourseAt(pos)) {
                        break;
                    }
                    updateContentProgress(progress, pos);
                    break;

                case "course_download_completed":
                    int position = intent.getIntExtra("position", -1);
                    if (!isCourseAt(position)) {
                        break;
                    }
                    processDownloadedContent(position);
                    break;

                case "network_error":
                    // The row is reset only for a valid course position. The "Network Error" toast
                    // shows for any network_error whose context matches.
                    String error_code = intent.getStringExtra("error_code");
                    int posit = intent.getIntExtra("position", -1);
                    Log.d("BroadcastReceiver", "Network Error");
                    if (isCourseAt(posit)) {
                        LibraryCourseModel failedModel = (LibraryCourseModel) mLibraryObjects.get(posit);
                        failedModel.setDownloaded(false);
                        failedModel.setCourseDownloadProgressFlag(false);
                        failedModel.setShowDownloadProgress(false);
                        mLibraryAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Log.d("MVP_broadcast", "default action");
                    break;
            }
        }
    };





}
