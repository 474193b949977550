package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

/*
 * This class manages all shared preferences through Key-Value pairs
 */
public class SharedPreferenceManager {

    /*Preference key */
    private static final String TOKEN = "token";
    private static final String FCM_TOKEN = "fcm_token";

    /**
     * Sentinel returned by getInt when the key is absent, so callers can tell a missing value from
     * a stored 0 or -1.
     */
    public static final int DEF_VALUE = -9999;

    /**
     * One editor is created per instance and reused for every write; each setter applies right
     * away rather than batching.
     */
    private SharedPreferences.Editor mEditor = null;
    private SharedPreferences mSharedPreferences = null;

    /**
     * Stays null until setEncryptedPreferences is called, so the secured getters and setters must
     * not run before that.
     */
    private EncryptedPreferences mEncryptedPreferences = null;
    private EncryptedPreferences.EncryptedEditor mEncryptedEditor = null;

    public SharedPreferenceManager(Context context) {
        mSharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Must be called before any secured read or write; the password set here decides which values
     * can be decrypted later.
     */
    public void setEncryptedPreferences(Context context, String password) {
        mEncryptedPreferences = new EncryptedPreferences.Builder(context).withEncryptionPassword(password).build();
        mEncryptedEditor = mEncryptedPreferences.edit();
    }

    /**
     * store the value
     *  @param key key for the preference
     * @param value for key
     */
    public void setSecuredString(String key, String value) {
        mEncryptedEditor.putString(key, value);
        mEncryptedEditor.apply();
    }

    /**
     *
     * @param key
     * @return decrypted value
     */
    public String getSecuredString(String key) {
        // An absent key comes back as the empty string, not null, which getEncryptionString relies
        // on to detect a first use.
        return mEncryptedPreferences.getString(key, "");
    }


    /**
     * @return Encryption key, generated and stored on first use
     * @throws Exception if the key cannot be generated
     */
    public String getEncryptionString() throws Exception {
        String encryptionKey;
        // An empty stored value counts as missing, so a new key is generated and overwrites it.
        if (!TextUtils.isEmpty(getSecuredString("ENCRYPTON_KEY")))
            encryptionKey = getSecuredString("ENCRYPTON_KEY");
        else {
            // The generated key is persisted at once so later calls return the same key instead of
            // a fresh one.
            encryptionKey = EncryptionUtils.generateKey();
            setSecuredString("ENCRYPTON_KEY", encryptionKey);
        }
        return encryptionKey;
    }

    public String getToken()
    {
        // Returns null when no token has been stored yet.
        return mSharedPreferences.getString(TOKEN,null);
    }

    public void setToken(String token)
    {
        mEditor.putString(TOKEN, token);
        mEditor.apply();
    }

    public String getFCMToken()
    {
        return mSharedPreferences.getString(FCM_TOKEN,null);
    }

    public void setFCMToken(String fcm_token)
    {
        mEditor.putString(FCM_TOKEN,fcm_token);
        mEditor.apply();
    }

    public int getUserID()
    {
        // Returns -1 when no user ID has been stored, not DEF_VALUE like getInt.
        return mSharedPreferences.getInt("id",-1);
    }

    public void setUserID(int userID)
    {
        mEditor.putInt("id",userID);
        mEditor.apply();
    }


    /**
     * store the value
     *  @param key key for the preference
     * @param value for key
     */
    public void setBool(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    /**
     *
     * @param key
     * @return stored value, or false if none
     */
    public boolean getBool(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }


    /**
     * store the value
     *  @param key key for the preference
     * @param value for key
     */
    public void setInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.apply();

    }


    /**
     *
     * @param key
     * @return stored value, or DEF_VALUE if none
     */
    public int getInt(String key) {
        return mSharedPreferences.getInt(key, DEF_VALUE);
    }



    /**
     * store the value
     *  @param key key for the preference
     * @param value for key
     */
    public void setString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.apply();

    }


    /**
     *
     * @param key
     * @return stored value, or null if none
     */
    public String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }



}
