/*
 * Shows a learning page in a WebView and handles two kinds of content the page hands off. For a
 * download the page starts, the courseID and extension are read from the URL's query and passed to
 * the DownloadContent service; the completion broadcast tagged with this page's context string
 * then launches a player through DownloadUtils. A document requested through the js_interface
 * bridge is opened from local storage when present; otherwise DownloadFileService fetches it and
 * reports to DownloadFilesReceiver, which records a Documents row and opens the file. The fields
 * id, extension, documentID, documentName and document_extension carry each request to its later
 * callback, so they describe only the latest request.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.web;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadFileService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Documents;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.DownloadUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTest extends BaseFragment {
    /**
     * Default page path, appended to protocol and host in onViewCreated only when the fragment was
     * created without arguments.
     */
    private String page = "/android-develop/index.php?r=scorm/ScormCourse/runMobileScorm&trainingObjectId=377&token=TOKEN_PLACEHOLDER";
    private String host = "lms.example";
    private String protocol = "http://";
    private WebView webView;
    private Context context;
    /**
     * Null only when there is no argument bundle. A bundle that lacks the "complete_url" key
     * yields the supplied default instead of null, so the default page is not used in that case.
     */
    private String complete_url;
    private MyWebViewClient myWebViewClient;
    /**
     * Created in onCreateView and given to DownloadFileService in donwloadDocumentInApp, so the
     * service's result is delivered to DownloadFilesReceiver.
     */
    private DownloadFilesReceiver resultReceiver = null;
    final ResultReceiver libraryDataReceiver = new DownloadDataReceiver(new Handler());
    /**
     * Id of the document last requested through the JavaScript bridge. DownloadFilesReceiver and
     * openDocument read it later, so a newer request replaces it before an older download reports
     * back.
     */
    private int documentID;

    /**
     * Parsed from the courseID query value of the latest page download and passed as text to the
     * flash launcher when the course starts.
     */
    private int id; // course id
    /**
     * Extension from the same download URL; startCourse uses it to pick the player package.
     */
    private String extension;
    private String loginId;

    /**
     * Sets no arguments, so onCreate leaves complete_url null and the default page built from
     * protocol, host and page is loaded.
     */
    public static WebTest newInstance() {
        return new WebTest();
    }

    /**
     * This is the final callback when download of Course completed.
     * Start  The Course.
     */
    private void processDownloadedContent() {

        startCourse();
    }

    public void startCourse() {
        // isFlash maps the extension to a player package name, or to null when no player is known
        // for it.
        String packageName = DownloadUtils.isFlash(extension);
        if (packageName== null) {
            Toast.makeText(getActivity(), "Install application to play file of type : "+ extension, Toast.LENGTH_LONG).show();
        } else {
            // The completion broadcast can arrive after the fragment is detached, when
            // getActivity() would be null; the launch is skipped then.
            if(isAdded())
            DownloadUtils.launchFlash(getActivity(),packageName,extension,loginId,String.valueOf(id));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the activity as context before any view exists, then attached to the WebView
        // in onViewCreated.
        myWebViewClient = new MyWebViewClient(getActivity(), host);
        Bundle arguments = getArguments();
        if (arguments != null) complete_url = arguments.getString("complete_url", "");
        else complete_url = null;
        // Registered here and removed in onDestroy, so the completion broadcast is still handled
        // while only the view is torn down, as long as the fragment itself lives.
        getActivity().registerReceiver(mReceiver, GetIntentFilter());
    }

    private IntentFilter GetIntentFilter() {
        IntentFilter i = new IntentFilter();
        // Three actions are accepted, but only course_download_completed leads to any work in
        // mReceiver.
        i.addAction("network_error");
        i.addAction("course_download_progress");
        i.addAction("course_download_completed");
        return i;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switching on a null String would throw NullPointerException, so intents without an
            // action are dropped first.
            if(action==null) return;
            // only the downloads this page started; other screens' downloads carry their own context
            if(!"web test java called".equals(intent.getStringExtra("context"))) return;
            switch (action) {
                // Network errors and progress updates are accepted but ignored.
                case "network_error":
                    break;
                case "course_download_progress":
                    break;
                case "course_download_completed":
                    // Starts the course with the id and extension saved when the download began.
                    processDownloadedContent();
                    break;
                default:
                    Log.d("MVP_broadcast", "default action");
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Handler is created on the main thread here, so DownloadFileService results run on
        // the UI thread. A new receiver replaces the old one each time the view is rebuilt.
        resultReceiver = new DownloadFilesReceiver(new Handler());
        return inflater.inflate(R.layout.fragment_web_test, container, false);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // May be null when no login is stored; startCourse passes it to the launcher as is.
        loginId = preferences.getString("loginID", null);
        context =getActivity();
        String url;
        if(complete_url == null) url = protocol + host + page;
        else url = complete_url;
        Log.d("WebTest:url", url);
        webView = (WebView) view.findViewById(R.id.web_content);
        webView.setWebViewClient(myWebViewClient);
        webView.loadUrl(url);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess (true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(1);
        WebView.setWebContentsDebuggingEnabled(true);
        // Exposes the inner JavascriptInterface to page scripts as window.js_interface. Only its
        // methods marked @JavascriptInterface can be called, and WebView runs them on a background
        // thread rather than the UI thread.
        webView.addJavascriptInterface(new WebTest.JavascriptInterface(getActivity()), "js_interface");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try{
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    // For example, "x?r=get&courseID=42&extension=swf" splits into "x?r=get",
                    // "courseID=42" and "extension=swf", giving id 42 and extension "swf". The
                    // first piece keeps the path in its key, and a value holding another "=" is
                    // cut at it. A piece with no "=" throws ArrayIndexOutOfBoundsException.
                    String [] s = url.split("&");
                    Map<String, String> map = new HashMap<String, String>();
                    for (String each_map_value: s){
                        map.put(each_map_value.split("=")[0], each_map_value.split("=")[1]);}
                    // A missing courseID makes parseInt(null) throw NumberFormatException, and the
                    // catch below then ends the handling before any service starts.
                    id = Integer.parseInt(map.get("courseID"));
                    extension = map.get("extension");
                    Toast.makeText(getContext(), "Downloading File", //To notify the Client that the file is being downloaded
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context, DownloadContent.class);
                    intent.putExtra("link", url);
                    intent.putExtra("id", id);
                    intent.putExtra("type", 2);
                    intent.putExtra("position", 0);
                    // This is the same tag that mReceiver compares against, so only completion
                    // broadcasts carrying it start the course here.
                    intent.putExtra("context", "web test java called");
                    intent.putExtra("public_digital_library_download_flag", 1);
                    SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    String loginID = preferences.getString("loginID", null);
                    // Without a stored login the service is never started, although the toast
                    // above has already been shown.
                    if(loginID==null) return;
                    intent.putExtra("loginID", loginID);
                    // These JSON values are constants and do not depend on the parsed course id.
                    JSONObject json_object = new JSONObject();
                    json_object.put("id", 1);
                    Log.d("LMSAPP","id: "+ 1);
                    json_object.put("type", 2);
                    json_object.put("size", 100);
                    intent.putExtra("json_object", json_object.toString());
                    intent.putExtra("index", 1);
                    intent.putExtra("last_course", 0);
                    intent.putExtra("result_receiver", 1);
                    context.startService(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // onConfigurationChanged may have hidden the action bar in landscape, so it is shown again
        // when the view goes away. The host activity must be a MainActivity, or the cast throws
        // ClassCastException.
        super.onDestroyView();
        ((MainActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the activity would keep a receiver
        // that points at a dead fragment.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    /**
     * Delivered only when the host activity handles configuration changes itself instead of being
     * recreated. Landscape hides the action bar, and any other orientation shows it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("onCreateView","landscape");
            ((MainActivity) getActivity()).getSupportActionBar().hide();
        } else {
            Log.d("onCreateView","show");
            ((MainActivity) getActivity()).getSupportActionBar().show();
        }
    }



    /**
     * Bridge object exposed to page scripts; its annotated methods are the only entry points the
     * page can call.
     */
    public class JavascriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavascriptInterface(Context c) {
            mContext = c;
        }

        @android.webkit.JavascriptInterface
        public void playCourse(String toast) {
            // The argument is only logged; the toast text is fixed.
            Log.d("JavascriptInterface",toast);
            Toast.makeText(WebTest.this.getActivity(), "Read button clicked", Toast.LENGTH_SHORT).show();
        }

        @android.webkit.JavascriptInterface
        public void donwloadDocumentInApp(String url, String documentName) throws JSONException {
            Preference.find(Preference.class, "variable=?", "instance_url");
            String link;
            Log.d("LMSAPP", url);
            Integer documentId = Integer.valueOf(url.substring(url.lastIndexOf("=") + 1));
            // Kept in fields because DownloadFilesReceiver and openDocument read the id, name and
            // extension after the download returns.
            documentID = documentId;
            link = LMP.getInstance().getDomainName() + "index.php?r=test/play/getFile&mediaID=" + documentID;
            Log.d("LMSAPP",link);
            Intent intent = new Intent(WebTest.this.getActivity(), DownloadFileService.class);
            String[] doc_splited =documentName.split("\\.");
            WebTest.this.documentName = doc_splited[0];
            document_extension = doc_splited[1];
            // A document already on disk is opened at once, and no download starts.
            if(FileUtils.isDocumentPresent(documentID)){
                Toast.makeText(getContext(), "Opening The Document Please Wait.....", Toast.LENGTH_LONG).show();
                WebTest.this.openDocument(documentID);
                return;
            }
            Toast.makeText(getContext(), "Document Is Downloading Please Wait.....", Toast.LENGTH_LONG).show();
            // The service receives a one-element JSON array holding doc_id, url and filename, such
            // as doc_id 57 with filename "notes.pdf".
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doc_id", documentId);
            jsonObject.put("url", link);
            jsonObject.put("filename", WebTest.this.documentName+ "."+ document_extension);
            jsonArray.put(jsonObject);
            Log.d("downloadFiles", String.valueOf(jsonArray));
            intent.putExtra("filesArray", jsonArray.toString());
            // The service reports through DownloadFilesReceiver, which saves the record and opens
            // the file.
            intent.putExtra("result_receiver", resultReceiver);
            WebTest.this.getActivity().startService(intent);

        }
    }
    /**
     * Builds the path <user folder>/mobile_repos/<id>/<documentName>.<document_extension>; for
     * example, id 57, "notes" and "pdf" give .../mobile_repos/57/notes.pdf. The name and extension
     * come from the fields, not from the parameter. Images then open in ImageActivity and
     * everything else goes through a viewer intent.
     */
    private void openDocument(int id) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String loginID = preferences.getString("loginID", null);
        File userfolder = FileUtils.getUserFolder(getActivity(), loginID);
        File files = new File(userfolder, "mobile_repos");
        File RepoDocumentFolder = new File(files, String.valueOf(id));
        File mediaFile = new File(RepoDocumentFolder.getAbsolutePath() + "/" + documentName + "." + document_extension);
        Log.d("LMS/APP path", String.valueOf(mediaFile));
        String extension = document_extension;
        // GetMimeType returns null for an unknown extension. mime.equals then throws
        // NullPointerException, which the generic catch logs, so nothing opens.
        String mime = GetMimeType(extension);
        try {
            // "image" is this class's own marker, not a real MIME type; it routes jpeg, jpg and
            // png files to the in-app viewer by file path.
            if (mime.equals("image")) {
                Intent intent = new Intent(getActivity(), ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", mediaFile.getAbsolutePath());
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
            // The authority must match a FileProvider declared in the manifest. A file outside its
            // configured paths makes getUriForFile throw IllegalArgumentException, which the catch
            // below logs.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.drametro.mobile.mobius_enterprise.bytecasting.provider", mediaFile);
            Intent intent;
            // Both branches end with the same data and type, because setDataAndType below sets
            // them on either intent.
            if (mime.equals("video/mp4")) intent = new Intent(Intent.ACTION_VIEW, uri);
            else intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content URI. NO_HISTORY keeps the
            // viewer off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(uri, mime);
            startActivity(intent);
        } catch (ActivityNotFoundException an) {
            // no app can open this file type; ignored
        } catch (Exception e) {
            Log.d("LMSAPP", "Exception found: " + e);
        }
    }
    /**
     * Matches the extension exactly and case-sensitively, so "PDF" gives null, as does any
     * unlisted extension; a null ext throws NullPointerException. Image types map to the "image"
     * marker, and csv shares the Excel type.
     */
    private static String GetMimeType(String ext) {
        String mime;
        if (ext.equals("mp4")) mime = "video/mp4";
        else if (ext.equals("mp3")) mime = "audio/mp3";
        else if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png")) {
        mime = "image";
    }
        else if (ext.equals("pdf")) mime = "application/pdf";
        else if (ext.equals("ppt") || ext.equals("pot") || ext.equals("pps") || ext.equals("ppa"))
            mime = "application/vnd.ms-powerpoint";
        else if (ext.equals("pptx"))
        mime = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        else if (ext.equals("potx"))
        mime = "application/vnd.openxmlformats-officedocument.presentationml.template";
        else if (ext.equals("ppsx"))
        mime = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
        else if (ext.equals("ppam")) mime = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
        else if (ext.equals("pptm"))
        mime = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
        else if (ext.equals("potm"))
        mime = "application/vnd.ms-powerpoint.template.macroEnabled.12";
        else if (ext.equals("ppsm"))
        mime = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
        else if (ext.equals("doc") || ext.equals("dot")) mime = "application/msword";
        else if (ext.equals("docx"))
        mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        else if (ext.equals("dotx"))
        mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
        else if (ext.equals("docm"))
        mime = "application/vnd.ms-word.document.macroEnabled.12";
        else if (ext.equals("dotm"))
        mime = "application/vnd.ms-word.template.macroEnabled.12";
        else if (ext.equals("xls") || ext.equals("xlt") || ext.equals("xla") || ext.equals("csv"))
        mime = "application/vnd.ms-excel";
        else if (ext.equals("xlsx"))
        mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        else if (ext.equals("xltx"))
        mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
        else if (ext.equals("xlsm"))
        mime = "application/vnd.ms-excel.sheet.macroEnabled.12";
        else if (ext.equals("xltm"))
        mime = "application/vnd.ms-excel.template.macroEnabled.12";
        else if (ext.equals("xlam"))
        mime = "application/vnd.ms-excel.addin.macroEnabled.12";
        else if (ext.equals("xlsb"))
        mime = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
        else mime = null;
        return mime;
    }

    /**
     * Result code 1 means the file arrived: it is recorded once and then opened. Any other code
     * shows a retry message.
     */
    public class DownloadFilesReceiver extends ResultReceiver {
        public DownloadFilesReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d("onReceiveResult", "msg received");

            if (resultCode == 1) {
                // A Documents row is added only if none exists for this id, so a repeated download
                // does not duplicate it; the file is opened either way.
                List <Documents> documentsList = Documents.find(Documents.class, "document_id=?", String.valueOf(documentID));
                if (documentsList.isEmpty()) {
                    SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    Log.d("sugar_logs", "saving document ("+documentID);
                    String loginID = preferences.getString("loginID", null);
                    File userfolder = FileUtils.getUserFolder(getActivity(), loginID);
                    File files = new File(userfolder, "mobile_repos");
                    File RepoDocumentFolder = new File(files, String.valueOf(documentID));
                    File mediaFile = new File(RepoDocumentFolder.getAbsolutePath() + "/" + documentName + "." + document_extension);
                    Documents documents = null;
                    try {
                        // Both timestamps are whole seconds, e.g. 1234567 ms becomes 1234. If the
                        // file's MD5 cannot be read, the IOException leaves documents null and
                        // nothing is saved.
                        documents = new Documents(documentID, documentName+ "."+ document_extension, document_extension, System.currentTimeMillis()/1000, System.currentTimeMillis()/1000, EncryptionUtils.md5_from_filepath(String.valueOf(mediaFile)));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (documents != null) {
                        documents.save();
                    }
                }
                openDocument(documentID);
            }
            else {
                Log.d("onReceiveResult", String.valueOf(2));
                Toast.makeText(getContext(), "Document Not Downloaded Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Set from the page's document name in donwloadDocumentInApp and read by openDocument and
     * DownloadFilesReceiver to rebuild the file path.
     */
    private String documentName;
    private String document_extension;

    /**
     * Picks the bundle key by result code: -9999 reads "error", any other code reads "response",
     * and code 1 also logs the processing state. resultData must be non-null, or getString throws.
     */
    public class DownloadDataReceiver extends ResultReceiver {
        DownloadUtils downloadUtils = new DownloadUtils();

        DownloadDataReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            String response;
            if (resultCode == -9999) {
                response = resultData.getString("error");
            } else {
                response = resultData.getString("response");
                if (resultCode == 1) {
                    Log.d("Course Downloader", "STATE : processDownloadedContent");
                }

            }
        }
    }
}
