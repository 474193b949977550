/*
 * Gathers the app's shared constants: preference keys, request field names, API request numbers,
 * status and type codes, fragment positions and dashboard captions. Every member is static and the
 * constructor is private, so code only ever reads them as Tag.NAME. SbJobService compares the
 * seconds elapsed since the last open against the LEVEL_*_DAY_VALUE thresholds to pick a
 * LAST_OPEN_LEVEL_* code, and uses SECONDS_IN_A_DAY to turn threshold gaps back into days. That
 * service reads its own literal preference keys rather than any key declared here.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

/**
 * Class which stores the constants required for request fragments and enums across the application.
 */
public class Tag {

    // Application Related Tags
    public static final String LOG = "LMSAPP";
    public static final String SCORM_LOG = "LMS-SCORM";
    /**
     * The extensions are lowercase with no leading dot, so a lookup must strip the dot and
     * lowercase the name before matching. "m4v" is listed twice, which changes the array length
     * but not a membership test.
     */
    public static final String[] VIDEO_EXTENSIONS = {"webm","mkv","flv","gif","avi","mov","wmv","asf","amv","mp4","m4p","m4v","mpg","mp2","mpeg","m2v","m4v","3gp","3g2"};

    // Power Preference
    public static final String ENCRYPTED_PREFERENCE_KEY = "ENCRYPTED_PREFERENCE_KEY";
    public static final String ENCRYPTON_KEY = "ENCRYPTON_KEY";
    public static final String REGISTRATION_ID = "regId";
    public static final String CLICKS = "clicks";
    public static final String UPR_ID = "uprID";
    public static final long ONE_DAY_INTERVAL = 8640000;
    /**
     * These thresholds are in seconds, because the elapsed time they are compared with comes from
     * System.currentTimeMillis()/1000. They must rise from one to four for the top-down level
     * checks to work: 0, 864,000, 1,728,000 and 2,592,000. Each product is computed as an int
     * before widening to long, so a day count above about 24,855 would overflow.
     */
    public static final long LEVEL_ONE_DAY_VALUE = 0 ; //0 day
    public static final long LEVEL_TWO_DAY_VALUE = 10 * 24 * 60 * 60 ; //10 days in seconds
    public static final long LEVEL_THREE_DAY_VALUE = 20 * 24 * 60 * 60 ; //20 days in seconds
    public static final long LEVEL_FOUR_DAY_VALUE = 30 * 24 * 60 * 60 ; //30 days in seconds
    /**
     * These are the codes getLastOpenLevelValue returns. One is its default below ten days, and
     * the job's switch takes no action for it.
     */
    public static final int LAST_OPEN_LEVEL_FOUR = 4 ;
    public static final int LAST_OPEN_LEVEL_THREE = 3 ;
    public static final int LAST_OPEN_LEVEL_TWO = 2 ;
    public static final int LAST_OPEN_LEVEL_ONE = 1 ;

    /**
     * 86,400 seconds per day; it divides threshold gaps, for example 864,000 / 86,400 = 10 days.
     */
    public static final int SECONDS_IN_A_DAY = 24 * 60 * 60 ;


    // Communications Tags

    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String FRAGMENT = "fragment";
    public static final String TOKEN = "token";
    public static final String MESSAGE = "message";
    /**
     * This path carries no host, so it has to be joined to a base address before use.
     */
    public static final String WEB_API_SEGMENT = "index.php?r=mobile/api_v";

    public static final String PDL_ID = "PDL";

    /**
     * Ends with an empty mediaID parameter, so the media id is appended directly after it.
     */
    public static final String MEDIA_DOWNLOAD_API = "index.php?r=test/play/getFile&mediaID=";

    // Questions Type
    public static final String MCQ_SINGLE = "mcq single choice";

    // Questions type
    public static final String MCQ = "mcq";
    public static final String FITB = "fitb";
    public static final String MTF = "mtf";
    public static final String DESCRIPTIVE = "descriptive";


    // Auth
    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String LABEL = "label";
    public static final String PROGRESS = "progress";
    public static final String USER_ID = "userID";
    public static final String PAPER_ID = "paperID";
    /**
     * This belongs with the API numbers below. Together they cover 1 through 19, each used exactly
     * once, so a switch on them is unambiguous and a new request would take 20.
     */
    public static final int CONTENT_DOWNLOAD_API = 6;


    // API Status Codes
    public static final int RESET_PASSWORD_API = 7;
    public static final int FORWARD_SYNC_API = 8;
    public static final int GET_ANNOUNCEMENTS_API = 9;
    public static final int GET_ASK_EXPERT_QUERY_API = 10;
    public static final int ASK_EXPERT_QUERY_API = 11;
    public static final int GET_LIBRARY_API = 13;
    public static final int GET_PAPER_DATA_API = 14;
    public static final int SET_LIBRARY_CLICKS_API = 15;
    public static final int COURSE_DELETION_LOGS_API = 19;
    public static final int GET_CALENDAR_API = 12;
    public static final int GET_COURSES_API = 3;
    public static final int GET_LEADERBOARD_API = 18;
    public static final int GET_PAPERS_API = 4;
    public static final int GET_TRAINING_MANIFEST_API = 5 ;
    public static final int USER_AUTHENTICATION_API = 2;
    public static final int COMPANY_LOGIN_API = 1;
    public static final int GET_PAPER_PREVIOUS_ATTEMPTS = 16;
    public static final int REGISTER_USER_API = 17;

    // Report fragment
    public static final String POSITION = "POSITION";

    // Report fragment
    public static final String LOGID = "loginID";
    /**
     * Shares the value 1 with several unrelated codes, so it is only meaningful where this kind of
     * constant is expected.
     */
    public static final int ASSESSMENT_DATA = 1;

    //Survey Question type
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_ERROR = 1;

    //Downloader Service constants
    public static final String START_COURSE = "start_course";
    /**
     * COURSE_ID and COURSE_UNDER_DOWNLOADING hold the same string, so an extra stored under one is
     * read back under the other.
     */
    public static final String COURSE_ID = "course_download_under_progress";
    public static final String NEW_COURSES = "new_courses";
    public static final String UPDATE_DB = "update_db";
    public static final String START_ASSESSMENT = "start_asssessment";
    public static final String NEW_PAPERS = "new_papers";

    //Download progress broadcast
    public static final String IS_DOWNLOADED = "is_course_downloaded";
    public static final String COURSE_UNDER_DOWNLOADING = "course_download_under_progress";
    public static final String COURSE_SIZE = "course_size";
    public static final String COURSE_DOWNLOAD_PROGRESS = "course_download_progress";
    public static final String COURSE_DOWNLOAD_COMPLETED = "course_download_completed";
    public static final String NETWORK_ERROR = "network_error";
    /**
     * These sit beside the download strings but are numbers, 2 and 3, rather than keys.
     */
    public static final int CONTENT_PROGRESS = 2;
    public static final int CONTENT_DOWNLOADED = 3;

    //NotifyService constants
    public static final String UPDATE_DOWNLOADING_PROGRESS = "update_downloading_progress";

    // Single Correct Assessments status Codes
    public static final int USER_PASS_STATUS = 1;
    public static final int USER_FAIL_STATUS = 0;
    public static final int USER_NOT_ATTEMPTED_STATUS = -1;

    // Assessment types
    public static final int TYPE_MCQ = 1;
    public static final int TYPE_TrueAndFalse = 2;
    public static final int TYPE_NON_SCORM = 0;

    // Quiz status
    public static final int STATUS_INIT = 0;
    public static final int STATUS_QUIZ_STARTED = 2;
    public static final int STATUS_FINISHED_GRACEFUL = 4;

    // Content types
    public static final int TYPE_COURSE = 1;
    /**
     * TYPE_SCORM and TYPE_COURSE are both 1, so a comparison against either one matches both.
     */
    public static final int TYPE_SCORM = 1;
    public static final int TYPE_ASSESSMENT = 3;

    //Answer key
    public static final String ANSWER_SELECTED = "answer_selected";

    // Keys
    public static final int QUERY_CLOSED = 1;
    public static final int QUERY_OPEN = 0;
    public static final int CONSTANT_FOR_ZERO = 0;
    public static final int CONSTANT_FOR_ONE = 1;
    public static final String INSTANCE_URL = "instance_url";

    // Post Query Types
    public static final String SYNC = "SYNC";
    public static final String REPORTS = "Reports";
    public static final String COURSES = "COURSES";
    public static final String TRAININGS = "TRAINING";
    public static final String INBOX = "INBOX";
    public static final String ASSESSMENTS = "ASSESSMENTS";
    public static final String DISCUSSION_FORUM = "DISCUSSION_FORUM";
    public static final String ANNOUNCEMENTS = "ANNOUNCEMENTS";
    public static final String CALENDAR = "CALENDAR";
    public static final String PUBLIC_DIGITAL_LIBRARY = "PUBLIC_DIGITAL_LIBRARY" ;
    public static final String ASK_EXPERT = "ASK_EXPERT";
    public static final String DOWNLOAD_SCORM_DISABLED = "DOWNLOAD_SCORM_DISABLED";
    public static final String ONLINE_COURSE_PLAY = "ONLINE_COURSE_PLAY";

    // Color Preferences
    public static final String COLOR_THEME = "COLOR_THEME";
    public static final String COLOR_TEXT = "COLOR_TEXT";

    // Space Preferences
    public static String DOWNLOAD_FOLDER = "/Download/";

    //Fragment positions
    public static final int SYNC_FRAGMENT_POSITION = 0;
    public static final int COURSES_FRAGMENT_POSITION = 1;
    public static final int ASSESSMENTS_FRAGMENT_POSITION = 2;
    public static final int CALENDAR_FRAGMENT_POSITION = 5;
    public static final int ANNOUNCEMENTS_FRAGMENT_POSITION = 12;
    public static final int ASK_EXPERT_FRAGMENT_POSITION = 9;
    public static final int PUBLIC_DIGITAL_LIBRARY_FRAGMENT_POSITION = 11;
    public static final int TRAINING_FRAGMENT_POSITION = 13;

    //Manifest tags
    public static final String FULL_NAME = "full_name";
    public static final String PUSH_MANIFEST = "push_manifest";
    public static final String LOGIN_CLICKED = "login_clicked";
    public static final String OPEN_DOWANLOAD_DIALOG = "open_download_dialog";
    public static final String OPEN_DELETE_DIALOG = "open_delete_dialog";
    public static final String LOGOUT = "LOGOUT";

    // Preferences Tags
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD" ;
    public static final String TRAINING_SELECTED = "training_selected" ;
    public static final String TRAINING_NAMES = "trainingNames" ;
    public static final String TRAINING_ID = "training_object_id" ;
    public static final String TRAINING_START_DATES = "trainingStartDates" ;
    public static final String TRAINING_END_DATES = "trainingEndDates" ;
    public static final String TRAINING_LOCATIONS = "trainingLocations" ;
    public static final String TRAINING_TRAINERS = "trainingTrainers";

    public static final String DASHBOARD = "DASHBOARD";
    public static final String DASHBOARD_CARDS = "DASHBOARD_CARDS";
    public static final String DASHBOARD_CUSTOM_CARDS = "DASHBOARD_CUSTOM_CARDS";
    /**
     * These three captions are user-visible text in the dashboard chart footnote, each starting
     * with an asterisk marker.
     */
    public static final String DASHBOARD_CHART_MESSAGE_ASSESSMENT = "* Completion Percentage Chart of All Assessment. Complete consists of completed Assessments. 'Incomplete' consists of failed Assessments. 'Not Started' consists of Assessments not yet started.";
    public static final String DASHBOARD_CHART_MESSAGE_COURSE = "* Completion Percentage Chart of All Courses. Complete consists of completed Courses. 'Incomplete' consists of incomplete Courses. 'Not Started' consists of Courses not yet started.";
    public static final String DASHBOARD_CHART_MESSAGE_COURSE_AND_ASSESSMENT = "* Completion Percentage Chart of All Courses and Assessment Combined. Complete consists of completed Courses and passed Assessments. 'Incomplete' consists of incomplete Courses and failed Assessments. 'Not Started' consists of Courses and Assessments not yet started.";

    /**
     * Blocks creating instances, since every member is static.
     */
    private Tag() {}
}
