/*
 * Builds the dashboard screen from three parts: a two-column grid of navigation cards, optional
 * course and paper progress cards switched by a JSON preference, and a list of custom cards whose
 * HTML content is fetched from the server. onCreateView reads DASHBOARD_CARDS to decide which
 * progress cards appear. It animates each progress bar from a background thread that posts every
 * step to a main-thread Handler. Tapping a navigation card comes back through openFragment, which
 * maps the card id to a fragment and a title and replaces content_frame, first popping any
 * back-stack entry named with that id. onViewCreated opens the database and, when custom cards
 * exist, starts one AsyncTask per card whose type is not 1; each result is stored in its card and
 * that row is refreshed.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orm.util.ContextUtil;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.AskExpertFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.calendar.CalendarFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards.CustomCard;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards.CustomCardsAdapter;
import com.drametro.mobile.mobius_enterprise.app_lms.library.LibraryFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.models.DashboardCardsModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.Help;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.web.WebTest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display Dashboard Page
 */

public class DashboardFragment extends BaseFragment implements DashboardCardsAdapter.DashboardAdapterCallback, CustomCardsAdapter.CustomCardsAdapterCallback {
    /**
     * Static, so it is shared across instances. onCreateView removes it from whatever parent it
     * still has, then replaces it with a fresh inflation.
     */
    private static View rootViw;
    private List<DashboardCardsModel> mList;
    private List<CustomCard> customCardList;
    DashboardModel mDashboardModel;
    RecyclerView recyclerView, customCardsRV;
    DashboardCardsAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager, customCardsLayoutManager;

    DatabaseManager mDatabaseManager;
    SQLiteDatabase mSqLiteDatabase;
    RelativeLayout mCardLayout;
    SharedPreferences mSharedPreferences;


    TextView overallProgressChartMessage;

    /**
     * Session token read from the "user" preferences in onCreateView and appended to custom card
     * URLs in openCustomCardScreen. It is null when no token is stored.
     */
    String mUserToken;
    private CustomCardsAdapter customCardsAdapter;

    protected String[] mMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"};

    public static Fragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because onCreateView pulls both the navigation card
        // list and the custom card list from it.
        mDashboardModel = new DashboardModel();
    }

    public static final int MILLIS = 35;
    ProgressBar myCourseprogressBar;
    TextView courseProgressingTextView;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment,
     * normally the main thread. Runnables posted from the animation threads therefore run where
     * views may be touched.
     */
    Handler progressHandler = new Handler();
    /**
     * Current animated percentage for the course bar. The animation thread writes it, the posted
     * Runnables read it, and onCreateView resets it to 0.
     */
    int courseProgress =0;

    LinearLayout progressCardsLayout;
    CardView courseProgressCard, paperProgressCard;
    /**
     * Set while parsing DASHBOARD_CARDS; when both end up false, the whole progressCardsLayout is
     * hidden.
     */
    boolean courseCardPresent,paperCardPresent;

    TextView courseCount;

    ProgressBar myPaperprogressBar;
    TextView paperProgressingTextView,paperCount;
    int paperProgress =0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so the animations start from 0 each time the view is recreated. Without the reset,
        // the loop condition would already be met and the new bars would not move.
        courseProgress =0;
        paperProgress =0;

        // A View can have only one parent, so the static view is detached from any old container
        // before a new one is inflated.
        if (rootViw != null) {
            ViewGroup parent = (ViewGroup) rootViw.getParent();
            if (parent != null)
                parent.removeView(rootViw);
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootViw = inflater.inflate(R.layout.fragment_dashboard,
                    container, false);
        } catch (InflateException e) {
        }
        overallProgressChartMessage=(TextView) rootViw.findViewById(R.id.overallProgressMessage);

        mCardLayout = (RelativeLayout) rootViw.findViewById(R.id.cta_buttons);
        recyclerView = (RecyclerView) rootViw.findViewById(R.id.cards);
        mList = mDashboardModel.getDashboardCardList();
        // Two columns for the navigation card grid.
        int value = 2;
        mLayoutManager = new GridLayoutManager(getActivity(),
                value);
        mAdapter = new DashboardCardsAdapter(mList);
        mAdapter.setCallback(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // Totals are floats so the completed/assigned division below keeps its fractional part.
        float assignedCourseCount = LMP.getInstance().getAssignedCoursesTotal();
        float assignedPaperCount = LMP.getInstance().getAssignedPapersTotal();

        progressCardsLayout=(LinearLayout) rootViw.findViewById(R.id.progressCardsLayout);
        courseProgressCard=(CardView) rootViw.findViewById(R.id.courseCard);
        paperProgressCard=(CardView) rootViw.findViewById(R.id.paperCard);

        // DASHBOARD_CARDS is a JSON object of flags. A missing or false flag hides the matching
        // progress card, and a parse failure skips the rest of this block, including the overall
        // progress message.
        String preference = LMP.getInstance().getPreference("DASHBOARD_CARDS");
        Log.d("getDashboardCardList", preference);
        try {
            JSONObject jsonObject = new JSONObject(preference);
            if (jsonObject.has("COURSE_DASHBOARD_CHART")) {
                if(jsonObject.getBoolean("COURSE_DASHBOARD_CHART")){
                    courseCardPresent=true;
                    myCourseprogressBar = (ProgressBar) rootViw.findViewById(R.id.progressBar);
                    courseProgressingTextView = (TextView) rootViw.findViewById(R.id.progress_circle_text);
                    courseCount = (TextView) rootViw.findViewById(R.id.courseCount);
                    int progressWidth=0;
                    String labelTextTitle="0 / 0";
                    // Example: 3 completed of 4 assigned gives 0.75, so progressWidth is 75 and
                    // the label reads "3 / 4". The int cast truncates, so 2 of 3 gives 66. With
                    // nothing assigned, the target stays 0 and the label stays "0 / 0".
                    if (assignedCourseCount > 0) {
                        float completedCourseCount = LMP.getInstance().getCompletedCourseCount();
                        float total = completedCourseCount / assignedCourseCount;
                        progressWidth = (int) (total * 100);
                        labelTextTitle =((int) completedCourseCount)+" / "+((int) assignedCourseCount);
                    }else {
                        // Because progress stays 0 in this case, the animation loop never runs and
                        // never overwrites the N/A text.
                        courseProgressingTextView.setText("N/A");
                    }
                    courseCount.setText(labelTextTitle);
                    Log.d("Progress::Course", String.valueOf(progressWidth));

                    final int progress = progressWidth;
                    // Runs off the main thread. Each pass raises courseProgress by one, posts that
                    // step to the handler for display and sleeps 20 ms, so reaching 75 percent
                    // takes about 1.5 seconds.
                    final Runnable r = new Runnable() {
                        public void run() {
                            while (courseProgress < progress) {
                                courseProgress += 1;
                                progressHandler.post(new Runnable() {
                                    public void run() {
                                        // Reads the shared field when this Runnable runs, not when
                                        // it was posted, so consecutive posts can show the same or
                                        // a later value.
                                        myCourseprogressBar.setProgress(courseProgress);
                                        courseProgressingTextView.setText(courseProgress+" %");
                                    }
                                });
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    new Thread(r).start();

                }else {
                    // Flag present but false: hide the card and record it as absent.
                    courseProgressCard.setVisibility(View.GONE);
                    courseCardPresent=false;
                }
            }else {
                courseProgressCard.setVisibility(View.GONE);
                courseCardPresent=false;
            }

            if (jsonObject.has("PAPER_DASHBOARD_CARD")) {
                if(jsonObject.getBoolean("PAPER_DASHBOARD_CARD")){
                    paperCardPresent=true;
                    myPaperprogressBar = (ProgressBar) rootViw.findViewById(R.id.progressBar1);
                    paperProgressingTextView = (TextView) rootViw.findViewById(R.id.progress_circle_text1);
                    paperCount = (TextView) rootViw.findViewById(R.id.paperCount);
                    // Same computation as the course card, using the paper counts and the second
                    // set of progress views.
                    int progressWidth1=0;
                    String labelTextTitle1="0 / 0";
                    if (assignedPaperCount > 0) {
                        float completedPaperCount = LMP.getInstance().getCompletedPapersCount();
                        float total = completedPaperCount / assignedPaperCount;
                        progressWidth1 = (int) (total * 100);
                        labelTextTitle1 =((int) completedPaperCount)+" / "+((int) assignedPaperCount);

                    }else {
                        paperProgressingTextView.setText("N/A");
                    }
                    paperCount.setText(labelTextTitle1);
                    Log.d("Progress::Paper", String.valueOf(progressWidth1));
                    final int progress1 = progressWidth1;
                    // Separate animation thread for the paper bar. It steps paperProgress the same
                    // way, independently of the course thread.
                    final Runnable r1 = new Runnable() {
                        public void run() {
                            while (paperProgress < progress1) {
                                paperProgress += 1;

                                progressHandler.post(new Runnable() {
                                    public void run() {
                                        myPaperprogressBar.setProgress(paperProgress);
                                        paperProgressingTextView.setText(paperProgress+" %");
                                    }
                                });
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    new Thread(r1).start();

                }else {
                    paperProgressCard.setVisibility(View.GONE);
                    paperCardPresent=false;
                }
            }else {
                paperProgressCard.setVisibility(View.GONE);
                paperCardPresent=false;
            }

            // Default explanatory text, replaced when the preference carries
            // OVERALL_PROGRESS_MESSAGE.
            String dashboardAppInfo="* Completion Percentage Chart of All Courses and Assessment Combined. Complete consists of completed Courses and passed Assessments. 'Incomplete' consists of incomplete Courses and failed Assessments. 'Not Started' consists of Courses and Assessments not yet started.";
            if (jsonObject.has("OVERALL_PROGRESS_MESSAGE")) {
                Log.d("OVERALL_PROGRESS_MESSAGE","true");
                dashboardAppInfo=jsonObject.getString("OVERALL_PROGRESS_MESSAGE");
            }else {
                Log.d("OVERALL_PROGRESS_MESSAGE","false");
            }
            overallProgressChartMessage.setText(dashboardAppInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checked after the try block, so it also applies when parsing stopped part way.
        if (!paperCardPresent&&!courseCardPresent){
            progressCardsLayout.setVisibility(View.GONE);
        }


        // Reads the session token through the ContextUtil helper from the same "user" preferences
        // file that onViewCreated opens.
        SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("user", Context.MODE_PRIVATE);
        mUserToken = sharedPreferences.getString("token", null);

        customCardList = mDashboardModel.getCustomDashboardCardList();
        customCardsRV = (RecyclerView) rootViw.findViewById(R.id.custom_dashboard_cards);
        // Custom cards are shown in one column only when the model returns a non-empty list.
        // Otherwise the RecyclerView is hidden and customCardsAdapter stays null.
        if (customCardList != null && customCardList.size() != 0) {
            customCardsAdapter = new CustomCardsAdapter(customCardList);
            customCardsLayoutManager = new GridLayoutManager(getActivity(), 1);
            customCardsAdapter.setCallback(this);
            // The adapter's context field is set directly before the adapter is attached to the
            // RecyclerView.
            customCardsAdapter.context=getActivity();
            customCardsRV.setAdapter(customCardsAdapter);
            customCardsRV.setLayoutManager(customCardsLayoutManager);
            Log.d("customCardsRV:visible", "yes");
        } else {
            customCardsRV.setVisibility(View.GONE);
        }


        return rootViw;
    }

    /**
     * Navigates to the screen for a card id. Back-stack entries are named with the id as a string,
     * so if that screen was opened before, every entry from its position to the top is popped
     * before the new transaction is added. Example: with entries "1", "5", "2" and id 5, index is
     * 1 and popCount is 2, removing "5" and "2".
     */
    private void SelectItem(int position) {
        Log.d("SelectItem", String.valueOf(position));

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ftr = fragmentManager.beginTransaction();

        // Null for an id that matches no branch in GetFragment.
        Fragment frg = GetFragment(position);

        int count = fragmentManager.getBackStackEntryCount();

        Log.d("DashboardFragment::backstackCount", String.valueOf(count));
        int index = -1;

        for (int i = 0; i < count; i++) {
            // Names are compared case-insensitively, and the first match counting from the bottom
            // of the stack wins.
            if (fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase(String.valueOf(position))) {
                index = i;
                break;
            }
        }

        if (index > -1){
            int popCount = count - index;
            for (int i = 0; i < popCount; i++) {
                fragmentManager.popBackStack();
            }
        }

        try {
            // The title comes from the label preference; getFragmentTitle returns null for an id
            // it does not handle.
            getActivity().setTitle(getFragmentTitle(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ftr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ftr.replace(R.id.content_frame, frg);
        // Naming the entry by card id lets a later SelectItem for the same id find and pop it.
        ftr.addToBackStack(String.valueOf(position));
        ftr.commit();
    }

    /**
     * Maps each handled card id to the preference label key used for the title. Its ids are the
     * same set that GetFragment handles.
     */
    private String getFragmentTitle(int position) throws JSONException {
        if(position==13){
            return LMP.getInstance().getPreferenceLabel("TRAINING");
        }else if(position==1){
            return LMP.getInstance().getPreferenceLabel("COURSES");
        }else if(position==2){
            return LMP.getInstance().getPreferenceLabel("ASSESSMENTS");
        }else if(position==9){
            return LMP.getInstance().getPreferenceLabel("ASK_EXPERT");
        }else if(position==11){
            return LMP.getInstance().getPreferenceLabel("PUBLIC_DIGITAL_LIBRARY");
        }else if(position==12){
            return LMP.getInstance().getPreferenceLabel("ANNOUNCEMENTS");
        }else if(position==5){
            return LMP.getInstance().getPreferenceLabel("CALENDAR");
        }else if(position==0){
            return LMP.getInstance().getPreferenceLabel("SYNC");
        }
        return null;
    }

    /**
     * Creates a new fragment instance for each handled card id; any other id yields null.
     */
    private Fragment GetFragment(int position) {

        Fragment mFragment = null;

        if (position == 13) {
            mFragment = TrainingsFragment.newInstance();
        } else if (position == 1) {
            mFragment = CourseSessionsFragment.newInstance();
        } else if (position == 2) {
            mFragment = AssessmentSessionsFragment.newInstance();
        } else if (position == 9) {
            mFragment = AskExpertFragment.newInstance();
        } else if (position == 11) {
            mFragment = LibraryFragment.newInstance();
        } else if (position == 12) {
            mFragment = AnnouncementFragment.newInstance();
        } else if (position == 5) {
            mFragment = CalendarFragment.newInstance();
        } else if (position == 0) {
            mFragment = SyncFragment.newInstance();
        }
        return mFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The database manager is created here. onResume fetches the readable database again, and
        // onDestroy closes both the manager and the database.
        mDatabaseManager = new DatabaseManager(getActivity());
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();
        mSharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        mSharedPreferences.getInt("id", -1);

        new Help(mDatabaseManager);

        // Uses the same non-empty check as onCreateView, so customCardsAdapter already exists
        // before any fetch result reaches updateContent.
        if (customCardList != null && customCardList.size() > 0)
            loadContentCardsData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title that SelectItem or openCustomCardScreen changed, for when the dashboard
        // is shown again.
        getActivity().setTitle("Dashboard");
        Log.d("DF::onResume", "resuming");
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("DashboardFragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks guard the case where onViewCreated never ran and neither field was assigned.
        if (mDatabaseManager != null) {
            mDatabaseManager.close();
        }
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
    }


    /**
     * Callback from DashboardCardsAdapter; the value is the tapped card's cardId, not its grid
     * position.
     */
    @Override
    public void openFragment(int indexpos) {
        SelectItem(indexpos);
    }

    /**
     * position indexes customCardList, the same list the custom adapter displays. The URL is built
     * as domain name + mapped URL + "&token=" + token and passed to the web fragment in its
     * arguments.
     */
    @Override
    public void openCustomCardScreen(int position) {
        Log.d("openCustomCardScreen", "inside");
        CustomCard customCard = customCardList.get(position);
        String completeURL = LMP.getInstance().getDomainName() + customCard.getMappedURL() + "&token=" + mUserToken;
        Log.d("openCustomCardScreen", customCard.getMappedURL());
        FragmentTransaction ftr = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("complete_url", completeURL);
        Fragment fragment = WebTest.newInstance();
        getActivity().setTitle(customCard.getHeaderText());
        // Added under a fixed name, so SelectItem's name search never matches this entry.
        // setCustomAnimations is called after hide, so only the replace uses these animations.
        ftr.addToBackStack("xyz");
        fragment.setArguments(bundle);
        ftr.hide(this);
        ftr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ftr.replace(R.id.content_frame, fragment);
        ftr.commit();
    }

    /**
     * Starts one fetch per card whose type is not 1, passing the card's list index so the result
     * reaches the right row. Type-1 cards are not fetched.
     */
    private void loadContentCardsData() {
        for (int i = 0; i < customCardList.size(); i++) {
            CustomCard customCard = customCardList.get(i);
            if (customCard.getType() != 1) {
                Log.d("loadContentCardsData", customCard.getHeaderText());
                NetworkOperation networkOperation = new NetworkOperation();
                networkOperation.setArgs(customCard.getMappedURL(), i);
                // On API 11 and later, execute() runs tasks one at a time on a shared background
                // thread, so these fetches run one after another in list order.
                networkOperation.execute();
            }
        }
    }

    public void updateCustomCardContent() {
    }

    /**
     * Called on the main thread from onPostExecute. It changes only the row whose index was passed
     * to setArgs.
     */
    private void updateContent(String content, int position) {
        customCardList.get(position).setCardContent(content);
        customCardsAdapter.notifyItemChanged(position);
    }

    /**
     * Fetches one custom card's content. doInBackground POSTs the token as JSON to domain name +
     * url and returns the response body, or null after a protocol or I/O error. onPostExecute
     * reads content.html_content from that body and stores it in the card at position.
     */
    private class NetworkOperation extends AsyncTask<String, Void, String> {
        String url;
        int position;

        /**
         * Must be called before execute, because doInBackground ignores its varargs and reads
         * these fields instead.
         */
        public void setArgs(String url, int position) {
            this.url = url;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {
            URL completeURL = null;
            try {
                String domainName = LMP.getInstance().getDomainName();
                completeURL = new URL(domainName + url);

                Log.d("NetworkOperation:url", completeURL.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                JsonObject jsonObject = new JsonObject();
                SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("user", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("token", null);
                // Body is {"token": <token>}; Gson stores a null token as JSON null.
                jsonObject.addProperty("token", token);
                HttpURLConnection urlConnection = (HttpURLConnection) completeURL.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/raw");
                // The length is computed from the default-charset bytes of the same string that is
                // written below.
                urlConnection.setRequestProperty("Content-Length", "" + jsonObject.toString().getBytes().length);
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setUseCaches(false);
                // The body is written and the writer closed before getInputStream, which then
                // reads the server's response.
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String webContent = convertInputStreamToString(inputStream);
                inputStream.close();
                Log.d("NetworkOperation", webContent);
                return webContent;
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                Log.d("onPostExecute", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Expects {"content": {"html_content": ...}}. Any other shape throws
                    // JSONException, which is logged, and the card keeps its current content.
                    String html_content = jsonObject.getJSONObject("content").getString("html_content");
                    updateContent(html_content, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * readLine drops line terminators, so a multi-line body is joined without newlines. If a
         * read fails, whatever was read up to that point is returned.
         */
        private String convertInputStreamToString(InputStream inputStream) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }
    }
}
