/*
 * Drives the organisation-setup screen. It forwards the entered organisation name and key to
 * SetupModel and, as the model's listener, turns the reply into stored preferences before opening
 * the login view. A reply reaches onResponse either from the model or, for one fixed name/key
 * pair, as a built-in string. onResponse checks for an error object, unwraps two nested "data"
 * objects and saves branding and label values. It then shows login directly, or first downloads
 * the logo on a worker thread. Every failure path re-enables sending on ISetupView so the user can
 * retry.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SetupPresenter implements SetupModel.IOnSetupModelListener {

    /**
     * Both collaborators are set in the constructor. The setters can replace them later, and the
     * callbacks use whichever instance is current at that moment.
     */
    private SetupModel mSetupModel;
    private ISetupView mSetupView;

    /**
     * Default endpoint, used only when the system property lms.setupUrl is not set.
     */
    private static final String SETUP_URL = "http://setup.example/index.php?r=lmx/webService/jxListener";

    // Getters and Setters

    public ISetupView getSetupView() {
        return mSetupView;
    }

    public void setSetupView(ISetupView mSetupView) {
        this.mSetupView = mSetupView;
    }

    public SetupModel getSetupModel() {
        return mSetupModel;
    }

    public void setSetupModel(SetupModel mSetupModel) {
        this.mSetupModel = mSetupModel;
    }

    SetupPresenter(ISetupView setupView) {
        mSetupView = setupView;
        // The view must be a SetupActivity, or this cast throws ClassCastException.
        mSetupModel = new SetupModel((SetupActivity) setupView, this);
    }

    /*
     * SETUP ACTIVITY STUFF.
     */

    boolean hasPreferences() {
        return mSetupModel.hasPreferences();
    }

    void sendOrganizationDetails(String orgName, String orgKey) {

        // Calls to setMessage pass either literal text or a string resource, with the unused one
        // given as null or -1.
        mSetupView.setMessage(null, R.string.wait, 0);
        Log.d("LMSAPP", "sendOrganizationDetails [" + orgName + "] [" + orgKey + "]");
        // This exact pair skips the model and the network. It calls onResponse synchronously with
        // a fixed success reply, so it runs the same preference, logo and login path as a real
        // reply.
        if (orgName.equals("demo-org") && orgKey.equals("ORG_KEY_PLACEHOLDER")) {
            Log.d("LMSAPP", "EASTER EGG ACTIVATED");
            onResponse("{\"success\":true,\"messageText\":\"Success\",\"data\":{\"data\":{\"logo_url\":\"not present\",\"instance_url\":\"http:\\/\\/dev.example\\/~devuser\\/atum-barium\\/\",\"company_label\":\"Demo\",\"preference_settings\":{\"DASHBOARD\":true,\"SYNC\":true,\"TRAINING\":true,\"COURSES\":true,\"ASSESSMENTS\":true,\"CALENDAR\":true,\"COURSE_OVERVIEW_REPORT\":true,\"COURSE_MAX_SCORE_REPORT\":true,\"FORGOT_PASSWORD\":true,\"DISCUSSION_FORUM\":true,\"PUBLIC_DIGITAL_LIBRARY\":true,\"ANNOUNCEMENTS\":true,\"ASK_EXPERT\":true}}}}\n");
            return;
        }
        mSetupModel.sendOrganisationDetails(orgName, orgKey, System.getProperty("lms.setupUrl", SETUP_URL));
    }

    /*
     * MODEL CALLBACKS
     */

    @Override
    public void onResponse(String data) {


        // A null reply is treated as a server failure; re-enabling send lets the user submit
        // again.
        if (data == null) {
            mSetupView.enableSend(true);
            mSetupView.setMessage(null, R.string.server_error, 1);

            return;
        }
        Log.d("LMSAPP", "LMX data = " + data);


        try {
            JSONObject json = new JSONObject(data);
            JSONObject json2 = new JSONObject();


            // Only error == 1 with a msg.system text stops here. Other error shapes fall through
            // to the "data" parsing below, which throws JSONException when the key is missing and
            // so ends in the generic server-error message.
            if (json.has("error") && json.getInt("error") == 1 && json.has("msg")) {

                JSONObject error_msg = json.getJSONObject("msg");
                if (error_msg.has("system")) {
                    Log.d("SetupResponse", "no success");
                    mSetupView.enableSend(true);
                    mSetupView.setMessage(error_msg.getString("system"), -1, 1);
                    mSetupView.showToast(error_msg.getString("system"), -1);

                    return;
                }
            }

            // For {"data":{"data":{...}}}, getString on an object value returns its JSON text,
            // which is parsed again. This works whether each level is a nested object or a
            // JSON-encoded string.
            json2 = new JSONObject(json.getString("data"));


            JSONObject json3 = new JSONObject(json2.getString("data"));


            Log.d("SetupResponse", String.valueOf(json3));
            // These three keys are required. A missing one throws before the later saves run, but
            // values saved just before it stay stored.
            mSetupModel.savePreference("instance_url", json3.getString("instance_url"));
            mSetupModel.savePreference("logo_url", json3.getString("logo_url"));
            mSetupModel.savePreference("label", json3.getString("company_label"));

            // Optional keys are saved only when present, so an absent key leaves any earlier
            // stored value as it was.
            if (json3.has("company_color_theme")) {
                mSetupModel.savePreference("COLOR_THEME", json3.getString("company_color_theme"));
            }
            if (json3.has("company_color_text")) {
                mSetupModel.savePreference("COLOR_TEXT", json3.getString("company_color_text"));
            }

            if (json3.has("company_username_label")) {
                Log.d("LMSAPP", "Saving preference company_username_label: " + json3.getString("company_username_label"));
                mSetupModel.savePreference("company_username_label", json3.getString("company_username_label"));
            }
            if (json3.has("company_password_label")) {
                Log.d("LMSAPP", "Saving preference company_password_label: " + json3.getString("company_password_label"));
                mSetupModel.savePreference("company_password_label", json3.getString("company_password_label"));
            }

            // The return keeps showLogin below from also running. The worker thread posts
            // showLogin to the main looper so the view is touched on the UI thread.
            if(!json3.getString("logo_url").isEmpty())
            {
                // The logo is fetched on a worker thread, and the login screen opens once it is saved.
                new Thread(new Runnable() {
                    public void run() {
                        SaveLogoURLToFile();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                mSetupView.showLogin();
                            }
                        });
                    }
                }).start();
                return;
            }


        } catch (JSONException e) {
            Log.d("SetupResponse", "exception");
            e.printStackTrace();
            // Any parse failure, including a missing required key, re-enables send and shows the
            // generic server error.
            mSetupView.enableSend(true);
            mSetupView.setMessage(null, R.string.server_error, 1);
            return;
        }

        Log.d("SetupResponse", "showLogin");
        mSetupView.showLogin();
    }

    private void SaveLogoURLToFile() {

        Log.d("SetupPresenter", "logo save");
        // Reads the logo URL back from stored Preference rows rather than from the reply. get(0)
        // expects the logo_url row saved in onResponse to exist.
        List<Preference> savedPreferences = Preference.find(Preference.class, "variable = ?", new String[]{"logo_url"});

        URL downloadFile;
        ByteArrayOutputStream outstream;
        try {
            downloadFile = new URL(savedPreferences.get(0).value);
            Log.d("LMSAPP", "Logo url: " + downloadFile);

            // The logo goes to Download/LMSAPP/logo.png on external storage. mkdir creates only
            // the last folder, so the Download folder must already exist.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory + "/Download/LMSAPP/");
            boolean success = true;
            if (!folder.isDirectory()) {
                success = folder.mkdir();
            }

            if (success) { // PERMISSION GRANTED
                File outputFile = new File(extStorageDirectory + "/Download/LMSAPP/logo.png");
                long startTime = System.currentTimeMillis();
                Log.d("LMSAPP", "logo url:" + downloadFile);
                Log.d("LMSAPP", "downloaded file:" + outputFile);

                InputStream inputStream = null;

                URLConnection ucon = downloadFile.openConnection();
                try {
                    // Permits all operations under StrictMode on the current thread, which here is
                    // the worker thread started in onResponse.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    inputStream = ucon.getInputStream();
                } catch (Exception e) {
                    Log.d("LMSAPP", "Exception found: " + e);
                }
                BufferedInputStream bis = new BufferedInputStream(inputStream);

                outstream = new ByteArrayOutputStream();
                // The whole body is collected in memory in 50-byte chunks, then written to the
                // file in one call.
                byte[] buffer = new byte[50];
                int len = 0;
                while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                    outstream.write(buffer, 0, len);
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    fos.write(outstream.toByteArray());
                } catch (Exception e) {
                    Log.d("LMSAPP", "Error: " + e);
                }

                // The stream is closed only when FileOutputStream was actually opened.
                if (fos != null) {
                    fos.close();
                }

                long timeDiff = (System.currentTimeMillis() - startTime) / 1000;
                Log.d("LMSAPP", "download ready in" + timeDiff + " sec");

            } else {
                Log.d("LMSAPP", "Permission denied cannot create directory");
            }
        } catch (FileNotFoundException | MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            Log.d("LMSAPP", "Error: " + e);
        }

    }

    @Override
    public void onError(int errorCode) {

        // Clears the message, re-enables sending, and passes errorCode to showToast as a resource
        // id with no text.
        mSetupView.setMessage("", -1, 0);
        mSetupView.enableSend(true);
        mSetupView.showToast(null, errorCode);

    }
}
