/*
 * Starts background work for downloads and opens content that is already on the device.
 * downloadAssessment and downloadCourse build a URL from the domain and API paths held by the LMP
 * singleton, put the request data into Intent extras and start a service with the application
 * context. The service reports back through the ResultReceiver passed in. processError turns an
 * exception class name into a toast, launchFlash opens a stored file either in the app's image
 * screen or in an external viewer, and isFlash maps a file extension to the content type that
 * launchFlash expects.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadPaperData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    /**
     * Divisor for kilobyte units, used both when computing free space and when showing the
     * shortfall.
     */
    public static final int KILO = 1024;
    public static final String LMSAPP = "LMSAPP";
    public static final String INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE = "Install application to play file of type : ";
    public static final String MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE = " MB more memory is needed to download this course.";

    /**
     * Sends the assessment request to the DownloadPaperData service. The URL is the given link
     * with API path 14 appended, and the POST body is JSON holding the token and the training
     * object id.
     */
    public void downloadAssessment(Context context, String link, String token, int trainingObjectId, ResultReceiver result) {
        // Uses the application context so the service start is not tied to the lifetime of the
        // calling screen.
        Context conTemp = context.getApplicationContext();
        Intent downloadData;
        downloadData = new Intent(conTemp, DownloadPaperData.class);
        downloadData.putExtra("link", link + LMP.getInstance().getApiURL(14));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("training_object_id", trainingObjectId);
            // If building the JSON throws, postData is never added, but the intent is still sent
            // below.
            downloadData.putExtra("postData", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        downloadData.putExtra("result_receiver", result);
        conTemp.startService(downloadData);

    }

    //*************************Methods for downloading course starts here************************
    /**
     * This method fetches url for course and sends it to DownloadService
     *
     * @param context : context is needed to fetch link from sharedPreference
     * @param courseId : courseId
     * @param contentId : contentId
     * @param contentType : type of content
     * @param filelsize : file size
     * @return false if there is not enough memory, no domain or no login id; true otherwise
     */
    public boolean downloadCourse(Context context, long courseId, long contentId, int contentType, double filelsize, ResultReceiver resultReceiver, int index, String ctext) {
        Context conTemp = context.getApplicationContext();
        try {
                // The free-space check runs only from this API level up; lower levels go straight
                // on to build the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // AvailableMemory reports kilobytes, so filelsize is compared as kilobytes.
                    // With 20480 needed and 10240 free, the shortfall is 10240, and the toast
                    // shows 10240 / 1024 = 10.0 MB. A shortfall of exactly zero also refuses the
                    // download.
                    double sizeOfContent = (filelsize - AvailableMemory());
                    if (sizeOfContent >= 0) {
                        Toast.makeText(conTemp, String.valueOf(sizeOfContent / KILO) +
                                MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            DatabaseManager databaseManager = new DatabaseManager(conTemp);
            // A null domain stops the download before any intent is built.
            String link = LMP.getInstance().getDomainName();
            if (null == link) {
                Log.d(LMSAPP, "No url");
                return false;
            } else {
                link += LMP.getInstance().getApiURL(6);
            }
            link = link + "&contentID=";
            // Query parameters are added in the order contentID, contentType, courseID. For
            // content 7, type 2 and course 5 the suffix is
            // "&contentID=7&contentType=2&courseID=5".
            link = link + contentId + "&contentType=" + contentType + "&courseID=" + courseId;
            Log.d(LMSAPP, "course link: " + link);
            Intent downloadData = new Intent(conTemp, DownloadContent.class);
            downloadData.putExtra("link", link);
            downloadData.putExtra("id", courseId);
            downloadData.putExtra("type", contentType);
            downloadData.putExtra("position", index);
            downloadData.putExtra("context", ctext);
            downloadData.putExtra("public_digital_library_download_flag", 1);

            // The login id comes from the private "user" preferences; if it is missing, the method
            // returns false and no service is started.
            String loginID = conTemp.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
            if (loginID != null)
                downloadData.putExtra("loginID", loginID);
            else return false;

            // The id, type and size go to the service a second time, as a JSON string in
            // json_object.
            JSONObject courseData = new JSONObject();
            courseData.put("id", courseId);
            Log.d(LMSAPP, "id: " + courseId);
            courseData.put("type", contentType);
            courseData.put("size", filelsize);
            downloadData.putExtra("json_object", courseData.toString());
            // Both extras get -9999, the same number as the VALUE constant declared below.
            downloadData.putExtra("index", -9999);
            downloadData.putExtra("last_course", -9999);
            downloadData.putExtra("result_receiver", resultReceiver);

            // Returns true as soon as the service is asked to start; how the download ends is
            // reported later through resultReceiver.
            conTemp.startService(downloadData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
    //*************************Methods for downloading course ends here************************

    /**
     * This method displays error depending on what kind of exception occured
     *
     * @param context : context is needed to create Toast
     * @param e : string indicating exception
     * @return nothing
     */
    public void processError(Context context, String e) {
        // Each recognised name shows its own string resource and returns. A null context, or a
        // name that none of the checks match, falls through to the crash log call at the end.
        if (context != null) {
            context = context.getApplicationContext();
            // The comparison is exact, so these names must be fully qualified, while the file case
            // below expects the short name FileNotFoundException.
            if (e.equals("java.net.ConnectException")) {
                Toast.makeText(context, R.string.connect_exception, Toast.LENGTH_LONG).show();
                return;
            }
            if (e.equals("java.net.SocketTimeoutException")) {
                Toast.makeText(context, R.string.socket_timeout_exception, Toast.LENGTH_LONG).show();
                return;
            }
            if (e.equals("java.net.UnknownHostException")) {
                Toast.makeText(context, R.string.unknown_host_exception, Toast.LENGTH_LONG).show();
                return;
            }
            if (e.equals("FileNotFoundException")) {
                Toast.makeText(context, R.string.file_not_found_exception, Toast.LENGTH_LONG).show();
                return;
            }
            if (e.equals("java.net.SocketException")) {
                Toast.makeText(context, R.string.socket_exception, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // reached when the context is null or the error string is not recognised
        FirebaseCrash.logcat(102, LMSAPP,
                "context found null. context: " + context + " in processError. Error string: " + e);
    }

    /**
     * Free bytes on the data partition divided by 1024. getFreeBytes returns a long, so the
     * division drops the remainder before the value becomes a double.
     */
    private double AvailableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        double sdAvailSize = stat.getFreeBytes() / KILO;
        return sdAvailSize;
    }

    /**
     * Equals the literal passed as the index and last_course extras in downloadCourse.
     */
    public static final int VALUE = -9999;

    /**
     * This method launches image/flash content
     * contentType is used to identity the content type. This content type has contentType which helps in identify that content
     * fileExtension is used to get extension of the file. Some contentTypes have more than one file extension like ppt and pptx.
     * So fileExtension has to be added to identity which extension it is.
     */
    public static void launchFlash(Context context, String contentType, String fileExtension, String specialCharacterInitials, String flashContentName) {
        // The file is expected at userFolder/name/name.extension; for the name "intro" and the
        // extension "pdf" that is <userFolder>/intro/intro.pdf.
        File path = FileUtils.getUserFolder(context, specialCharacterInitials);
        File folder = new File(path, flashContentName);
        File file = new File(folder.getAbsolutePath() + "/" + flashContentName + "." + fileExtension);
        Log.d("LMS/APP path", String.valueOf(file));
        try {
            //images are opened in ImageActivity
            if (contentType.equals("image")) {
                // The "image" type returned by isFlash sends the absolute path to ImageActivity in
                // an extra named imagePath, so no content URI is needed.
                Intent intent = new Intent(context, ImageActivity.class);
                Bundle image = new Bundle();
                image.putString("imagePath", file.getAbsolutePath());
                intent.putExtras(image);
                context.startActivity(intent);
            } else {
                // Other types are shared through the FileProvider authority given here, which must
                // match a provider declared for the app or this call throws.
                Uri uri = FileProvider.getUriForFile(
                        context
                        , "com.drametro.mobile.mobius_enterprise.bytecasting.provider"
                        , file);

                Intent chooserIntent;
                // Only MP4 sets the URI in the constructor; either way setDataAndType below sets
                // both the URI and the type.
                if (contentType.equals("video/mp4")) {
                    chooserIntent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    chooserIntent = new Intent(Intent.ACTION_VIEW);
                }
                // The read grant lets the receiving app open the content URI, and NO_HISTORY keeps
                // the viewer out of the back stack once the user leaves it.
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                chooserIntent.setDataAndType(uri, contentType);
                context.startActivity(chooserIntent);
            }
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the type; any other exception is only logged.
            Toast.makeText(context, INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE + fileExtension, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d(LMSAPP, "Exception found: " + e);
        }
    }

    /**
     * This method just identifies what kind of file it is. It returns the mime type string,
     * "image" for images, or null for unknown extensions
     * @param fileExtension : extension of file whose type has to be identified
     * */
    public static String isFlash(String fileExtension) {
        // Matching uses exact, case-sensitive equals, so "PDF" or ".pdf" match nothing and get
        // null.
        Log.d(LMSAPP, "flash content extension = " + fileExtension);
        if (fileExtension.equals("mp4")) return "video/mp4";
        if (fileExtension.equals("mp3")) return "audio/mp3";
        // All three image extensions return the marker "image" rather than a MIME type;
        // launchFlash checks for it to choose ImageActivity.
        if (fileExtension.equals("jpeg") || fileExtension.equals("jpg") || fileExtension.equals("png"))
            return "image";
        if (fileExtension.equals("pdf")) return "application/pdf";
        if (fileExtension.equals("ppt") || fileExtension.equals("pot") || fileExtension.equals("pps") ||
                fileExtension.equals("ppa"))
            return "application/vnd.ms-powerpoint";
        if (fileExtension.equals("pptx")) return "application/vnd.openxmlformats-officedocument" +
                ".presentationml.presentation";
        if (fileExtension.equals("potx")) return "application/vnd.openxmlformats-officedocument" +
                ".presentationml.template";
        if (fileExtension.equals("ppsx")) return "application/vnd.openxmlformats-officedocument" +
                ".presentationml.slideshow";
        if (fileExtension.equals("ppam")) return "application/vnd.ms-powerpoint.addin" +
                ".macroEnabled.12";
        if (fileExtension.equals("pptm")) return "application/vnd.ms-powerpoint.presentation" +
                ".macroEnabled.12";
        if (fileExtension.equals("potm")) return "application/vnd.ms-powerpoint.template" +
                ".macroEnabled.12";
        if (fileExtension.equals("ppsm")) return "application/vnd.ms-powerpoint.slideshow" +
                ".macroEnabled.12";
        if (fileExtension.equals("doc") || fileExtension.equals("dot"))
            return "application/msword";
        if (fileExtension.equals("docx")) return "application/vnd.openxmlformats-officedocument" +
                ".wordprocessingml.document";
        if (fileExtension.equals("dotx")) return "application/vnd.openxmlformats-officedocument" +
                ".wordprocessingml.template";
        if (fileExtension.equals("docm")) return "application/vnd.ms-word.document" +
                ".macroEnabled.12";
        if (fileExtension.equals("dotm")) return "application/vnd.ms-word.template" +
                ".macroEnabled.12";
        if (fileExtension.equals("xls") || fileExtension.equals("xlt") || fileExtension.equals("xla")
                || fileExtension.equals("csv"))
            return "application/vnd.ms-excel";
        if (fileExtension.equals("xlsx")) return "application/vnd.openxmlformats-officedocument" +
                ".spreadsheetml.sheet";
        if (fileExtension.equals("xltx")) return "application/vnd.openxmlformats-officedocument" +
                ".spreadsheetml.template";
        if (fileExtension.equals("xlsm")) return "application/vnd.ms-excel.sheet" +
                ".macroEnabled.12";
        if (fileExtension.equals("xltm")) return "application/vnd.ms-excel.template" +
                ".macroEnabled.12";
        if (fileExtension.equals("xlam")) return "application/vnd.ms-excel.addin" +
                ".macroEnabled.12";
        if (fileExtension.equals("xlsb")) return "application/vnd.ms-excel.sheet.binary" +
                ".macroEnabled.12";
        // Null is returned for any extension not listed above.
        return null;
    }
}
