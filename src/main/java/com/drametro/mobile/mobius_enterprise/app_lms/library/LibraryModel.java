/*
 * Fetches the digital library from the server and turns the reply into category and course lists
 * for the presenter. getPublicDigitalLibrary posts the token and an optional category id, unwraps
 * the nested JSON, and passes both lists to the listener; request failures become a toast through
 * the presenter. Each course's downloaded and in-progress flags come from its stored
 * download-status row, where status 1 means in progress and 2 means downloaded. A stale
 * in-progress row is reset to 0 when the download service is not running.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryModel {

    private LibraryPresenter mLibraryPresenter;
    private IonLibraryModelListener mOnLibraryModelListener;
    private Context mContext;
    /**
     * Read once at construction from the "user" preferences; it is null if no token was stored.
     */
    private String mToken;

    public LibraryModel(Context context, LibraryPresenter libraryPresenter, IonLibraryModelListener ionLibraryModelListener) {
        mLibraryPresenter = libraryPresenter;
        mOnLibraryModelListener = ionLibraryModelListener;
        mContext = context;
        mToken = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Requests the library for one category, or for all categories when categoryId is -1, since
     * that value leaves the key out. If no domain name is configured it returns with no callback
     * at all; otherwise the reply arrives later through the two listeners below.
     */
    public void getPublicDigitalLibrary(int categoryId, String token) {
        String url = LMP.getInstance().getDomainName();
        if (url == null) {
            Log.d("LMSAPP","No url");
            return;
        }
        url += LMP.getInstance().getApiURL(13);
        Log.d("LMSAPP",url);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            if (categoryId != -1) {
                jsonObject.put("categoryId", categoryId);
            }
            Map<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/x-www-form-urlencoded");
            params.put("Content-Length", Integer.toString(jsonObject.toString().getBytes().length));
            params.put("Content-Language", "en-US");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LMP.getInstance().postJSONObject(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply is reported as an error with an empty message, so the view still
                // hears back.
                if (response == null) {
                    mOnLibraryModelListener.onError("");
                    return;
                }

                try {
                    // The two server flags are checked independently, so one reply can trigger
                    // both forwardSync calls, and parsing continues afterwards in either case.
                    if (response.has("version_error") && response.getInt("version_error") == 1) {
                        LMP.getInstance().forwardSync(0);
                    }

                    if(response.has("bytecasting_error") && response.getInt("bytecasting_error") == 1){
                        LMP.getInstance().forwardSync(1);
                    }
                    // The payload is nested as strings: data holds a JSON string whose result
                    // field is another JSON string containing the categories and courses arrays. A
                    // missing key at any level throws and goes to onError. The third listener
                    // argument is the text of the result object.
                    JSONObject jsonObject = new JSONObject(response.getString("data"));
                    JSONObject jsonObjectResult = new JSONObject(jsonObject.getString("result"));
                    JSONArray categoriesArray = jsonObjectResult.getJSONArray("categories");
                    JSONArray coursesArray = jsonObjectResult.getJSONArray("courses");
                    // Courses are built first, and either builder may call onError for a malformed
                    // item before the response callback runs.
                    List<LibraryCourseModel> courses = getLibraryCourseyModel(coursesArray);
                    List<LibraryCategoryModel> categories = getLibraryCategoryModel(categoriesArray);
                    mOnLibraryModelListener.onPublicDigitalLibraryResponse(categories, courses, jsonObjectResult.toString());
                } catch (JSONException e) {
                    mOnLibraryModelListener.onError(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error classes are tested in this order and mapped to a toast message; an
                // error of none of these classes is passed to onError with its own message
                // instead.
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                } else {
                    mOnLibraryModelListener.onError(error.getMessage());
                }
                mLibraryPresenter.showToast(message);
            }
        });
    }

    /**
     * Builds one category per array element from its id and title. A malformed element is reported
     * through onError and skipped, so the result can be shorter than the array and the listener
     * can receive several errors. An empty array gives an empty list.
     */
    public List<LibraryCategoryModel> getLibraryCategoryModel(JSONArray categoriesArray) {
        List<LibraryCategoryModel> categories;
        new TypeToken<List<LibraryCategoryModel>>() {
        }.getType();
        new GsonBuilder().create();
        categories = new ArrayList<>();
        for (int index = 0; index < categoriesArray.length(); index++) {
            try {
                JSONObject jsonobject = categoriesArray.getJSONObject(index);
                LibraryCategoryModel libraryCategoryModel = new LibraryCategoryModel();
                libraryCategoryModel.setId(jsonobject.getInt("id"));
                libraryCategoryModel.setTitle(jsonobject.getString("title"));
                categories.add(libraryCategoryModel);
            } catch (JSONException e) {
                mOnLibraryModelListener.onError(e.getMessage());
            }
        }
        return categories;
    }

    /**
     * Builds each course from its JSON fields, then derives its download state from the status row
     * stored for the course id. The progress display fields are cleared, so a freshly loaded list
     * shows no leftover progress text. Elements that fail to parse are reported through onError
     * and skipped, as for categories.
     */
    public List<LibraryCourseModel> getLibraryCourseyModel(JSONArray coursesArray) {
        List<LibraryCourseModel> courses = new ArrayList<>();
        new GsonBuilder().create();
        FileManager fileManager = new FileManager();
        for (int index = 0; index < coursesArray.length(); index++) {
            try {
                JSONObject jsonobject = coursesArray.getJSONObject(index);
                LibraryCourseModel libraryCourseModel = new LibraryCourseModel();
                libraryCourseModel.setId(jsonobject.getInt("id"));
                libraryCourseModel.setTitle(jsonobject.getString("title"));
                libraryCourseModel.setDescription(jsonobject.getString("description"));
                libraryCourseModel.setType(jsonobject.getInt("type"));
                libraryCourseModel.setSize(jsonobject.getDouble("size"));
                libraryCourseModel.setContentId(jsonobject.getInt("contentId"));
                libraryCourseModel.setExtension(jsonobject.getString("extension"));

                // Looks up the persisted status row for this course; only the first match is used
                // below.
                List<CourseDownloadStatus> list = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(jsonobject.getInt("id")));

                // if download service is not running,
                // but the download status of course is "Download in Progress"
                // then change its status to "Not Downloaded!"

                Log.d("CourseIdTOM:", String.valueOf(jsonobject.getInt("id")));

                // The reset is saved before the checks below read the row again, so such a course
                // then counts as neither downloaded nor downloading.
                if (list.size() != 0 && list.get(0).downloadStatus == 1 && !CourseUtils.downloadServiceRunning) {
                    list.get(0).downloadStatus = 0;
                    list.get(0).save();

                    Log.d("CourseIdTOM:", "Resetting Download Status");
                }

                if (fileManager.isCourseInDevice(mContext, jsonobject.getInt("id"), jsonobject.getInt("type"))) {
                    libraryCourseModel.setDownloaded(true);
                } else {
                    libraryCourseModel.setDownloaded(false);
                }


                //Course Downloaded
                if (LibraryModel.isCourseDownloaded((jsonobject.getInt("id")))) {
                    Log.d("Downloaded:", "yes1");
                    libraryCourseModel.setDownloaded(true);
                } else {
                    Log.d("Downloaded:", "yes2");
                    libraryCourseModel.setDownloaded(false);
                }

                //Course Downloading Under Progress
                if (LibraryModel.isCourseDownloadUnderProgress((jsonobject.getInt("id")))) {
                    Log.d("In Progress:", "yes1");
                    libraryCourseModel.setCourseDownloadProgressFlag(true);
                } else {
                    Log.d("In Progress:", "yes2");
                    libraryCourseModel.setCourseDownloadProgressFlag(false);
                }

                libraryCourseModel.setShowDownloadProgress(false);
                libraryCourseModel.setDownloadProgress(null);
                courses.add(libraryCourseModel);
            } catch (JSONException e) {
                mOnLibraryModelListener.onError(e.getMessage());
            }
        }
        return courses;
    }

    /**
     * Queries status rows by course id and returns true only when the first row has status 2; no
     * row, or any other status, gives false.
     */
    public static boolean isCourseDownloaded(long courseID) {
        Log.d("libraryModel:downloaded_id", String.valueOf(courseID));
        List<CourseDownloadStatus> list = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(courseID));
        Log.d("CourseIdTOM:", String.valueOf(courseID));

        if (list.size() == 0) {
            Log.d("CourseIdTOM:", "Not1");
            return false;
        } else if (list.get(0).downloadStatus == 2) {
            Log.d("CourseIdTOM:", "Downloaded");
            return true;
        } else {
            Log.d("CourseIdTOM:", "Not3");
            return false;
        }
    }

    /**
     * Uses the same lookup as isCourseDownloaded but returns true only when the first row's status
     * is 1.
     */
    public static boolean isCourseDownloadUnderProgress(long courseID) {
        Log.d("libraryModel:progress_id", String.valueOf(courseID));
        List<CourseDownloadStatus> list = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(courseID));

        if (list.size() == 0) {
            Log.d("CourseIdTOM:isCourseDownloadUnderProgress", "Not1");
            return false;
        } else if (list.get(0).downloadStatus == 1) {
            Log.d("CourseIdTOM:isCourseDownloadUnderProgress", "Progress");
            return true;
        } else {
            Log.d("CourseIdTOM:isCourseDownloadUnderProgress", "Not Under Progress");
            return false;
        }
    }

    /**
     * Implemented by LibraryPresenter. onPublicDigitalLibraryResponse gets the parsed categories
     * and courses plus the result JSON text, and onError gets a message that may be empty.
     */
    public interface IonLibraryModelListener {
        void onPublicDigitalLibraryResponse(List<LibraryCategoryModel> list, List<LibraryCourseModel> list2, String errorObjectString);

        void onError(String errorMessage);
    }
}
