/*
 * Downloads a batch of documents listed as JSON in the "filesArray" extra, one after another, into
 * app-private storage under <email folder>/mobile_repos/<doc_id>/<filename>, then reports one
 * outcome code through the ResultReceiver passed in "result_receiver". The HTTP connection and
 * stream, the user email and the last target paths live in fields, so each download runs
 * GetInputStream, getFileOutputStream, the copy and CloseHttpStreams in that order. File names and
 * zip entry names are resolved with canonical paths and refused when they would land outside their
 * target folder.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileService extends IntentService {
    public static final int TIMEOUT = 60000;
    private String email;
    private String zipFileSource;
    private String unzipDestination;
    private SharedPreferenceManager mSharedPreferenceManager;
    private HttpURLConnection mHttpURLConnection;
    private InputStream mInputStream;
    /**
     * Gets exactly one result per handled intent: 1 after every file is saved, 2 for malformed
     * JSON, 3 for an I/O failure, 4 for anything else.
     */
    ResultReceiver resultReceiver;

    public DownloadFileService() {
        super("DownloadFileService");
    }
    //get the input stream of the internet resource (zip file)
    private void GetInputStream(String link) throws IOException {
        URL url = new URL(link);
        mHttpURLConnection = (HttpURLConnection) url.openConnection();
        mHttpURLConnection.setConnectTimeout(TIMEOUT);
        mHttpURLConnection.connect();
        mInputStream = mHttpURLConnection.getInputStream();
    }
    @Override
    protected void onHandleIntent(Intent intent){
        if (intent != null) {
            SharedPreferences prefs = getSharedPreferences("user",0);
            email = prefs.getString("loginID",null);
            // Log.d throws on a null message, so a missing filesArray fails before the try
            // block.
            Log.d("DownloadFileService:email",String.valueOf(email));

            String filesArray = intent.getStringExtra("filesArray");
            resultReceiver = (ResultReceiver) intent.getParcelableExtra("result_receiver");

            Log.d("DownloadFileService",filesArray);
            try{
                // Each element must be an object with url, doc_id and filename; a missing key
                // throws JSONException and reports 2.
                JSONArray jsonArray = new JSONArray(filesArray);
                int size = jsonArray.length();
                // Files download in sequence; the first failure stops the loop and reports its
                // code, and files already saved stay on disk.
                for(int i = 0; i < size;i++){
                    JSONObject document = jsonArray.getJSONObject(i);
                    Log.d("DownloadFileService", String.valueOf(document));
                    String url = document.getString("url");
                    long doc_id  = document.getLong("doc_id");
                    String filename  = document.getString("filename");
                    downloadFile(url, doc_id, filename);
                }
                Log.d("resultReceiver","sending success");
                resultReceiver.send(1,null);
            } catch (JSONException e) {
                resultReceiver.send(2,null);
                e.printStackTrace();
            } catch (IOException e){
                resultReceiver.send(3,null);
                e.printStackTrace();
            } catch (Exception e) {
                resultReceiver.send(4,null);
                e.printStackTrace();
            }

        }
    }

    /**
     * Always passes type 2, so documents go to private storage; a null stream from a failed mkdir
     * makes the copy throw, which onHandleIntent reports as 4.
     */
    private void downloadFile(String url,long doc_id,String fileName) throws Exception {
        Log.d("DownloadFileService","downloadFile");
        GetInputStream(url);
        Log.d("DownloadFileService","GetInputStream");
        FileOutputStream fileOutput = getFileOutputStream(doc_id, 2, fileName);
        Log.d("DownloadFileService","getFileOutputStream");
        ReadInputStreamAndSaveFile(fileOutput);
        Log.d("DownloadFileService","ReadInputStreamAndSaveFile");
        fileOutput.flush();
        fileOutput.close();
        CloseHttpStreams();
    }

    /**
     * type 1 writes to <external storage>/Download/<email>/<fileName> and any other type writes to
     * the private tree. Both set zipFileSource to the final path, and the private branch also sets
     * unzipDestination to the document folder with a trailing slash, which UnzipDocument reads
     * later.
     */
    private FileOutputStream getFileOutputStream(long id, int type,String fileName) throws FileNotFoundException {
        //first create folder for the email user if not exists
        String fullPath;
        if(type == 1){
            final String path = Environment.getExternalStorageDirectory().getPath() + "/Download/" + email;
            File directory = new File(path);
            if(!directory.isDirectory()){
                if(!directory.mkdir()){
                    Log.d("LMSAPP","Permission denied cannot create directory");
                    return null;
                }
            }
            // Rejects names such as "../x" that would resolve outside the email folder; as a
            // FileNotFoundException it is an IOException, so onHandleIntent reports it as 3.
            if (!isWithin(directory, new File(directory, fileName))) {
                throw new FileNotFoundException("Invalid file name: " + fileName);
            }
            fullPath = path+"/"+fileName;
        }else{
            File userfolder = getApplicationContext().getDir(email, Context.MODE_PRIVATE);
            if (!userfolder.exists()) {
                Log.d("DC:", "userfolder no");
                if (!userfolder.mkdir()) {
                    Log.d("DC:", "mkdir no");
                    return null;
                }
            }

            //create folder for the courses to save
            File coursefolder = new File(userfolder, "mobile_repos");
            if (!coursefolder.exists()) {
                Log.d("DC:", "coursef no");
                if (!coursefolder.mkdir()) {
                    Log.d("DC:", "course mkdir no");
                    return null;
                }
            }

            //create folder for this document (folder name is the document's id)
            File courseFile = new File(coursefolder, String.valueOf(id));
            // Folder named after the document id, for example 7 gives .../mobile_repos/7/.
            if (!courseFile.exists()) {
                Log.d("DC:", "coursef no");
                if (!courseFile.mkdir()) {
                    Log.d("DC:", "course mkdir no");
                    return null;
                }
            }
            unzipDestination = courseFile.getAbsolutePath()+"/";
            //create the file for this document
            File documentFile = new File(courseFile, fileName);
            if (!isWithin(courseFile, documentFile)) {
                throw new FileNotFoundException("Invalid file name: " + fileName);
            }
            fullPath = documentFile.getAbsolutePath();
            Log.d("DCpath:", fullPath);
        }
        // Creating the stream truncates any existing file of the same name.
        FileOutputStream fileOutputStream =  new FileOutputStream(fullPath);
        zipFileSource = fullPath;
        //return outputstream for this file
        return fileOutputStream;
    }

    //read from the http input stream and save it to the local file
    private void ReadInputStreamAndSaveFile(FileOutputStream mFileOutputStream) throws Exception {
        // Copies in 4096-byte chunks until read returns -1; no progress is reported.
        byte buffer[] = new byte[4096];
        int length = 0;
        while ((length = mInputStream.read(buffer)) != -1) {
            mFileOutputStream.write(buffer,0,length);
        }
    }

    //close the opened http streams
    private void CloseHttpStreams() throws IOException {
        mHttpURLConnection.disconnect();
        mInputStream.close();
    }

    /**
     * Chunk size in bytes for extracting zip entries.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Extracts the archive at zipFileSource into unzipDestination, so getFileOutputStream must
     * have set both fields first, then deletes the archive; a failed delete is only logged.
     */
    private void UnzipDocument() throws IOException{
        FileInputStream fis = new FileInputStream(zipFileSource);
        ZipInputStream zin = new ZipInputStream(fis);
        ZipEntry ze = null;
        while ((ze = zin.getNextEntry()) != null) {
            // An entry whose name escapes the destination, such as "../a", closes the archive and
            // aborts the whole extraction with an IOException; entries already written remain.
            if (!isWithin(new File(unzipDestination), new File(unzipDestination, ze.getName()))) {
                zin.close();
                throw new IOException("Invalid zip entry: " + ze.getName());
            }
            FileOutputStream fout = new FileOutputStream(unzipDestination  + "/" + ze.getName());
            BufferedOutputStream bufout = new BufferedOutputStream(fout);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = zin.read(buffer)) != -1) {
                bufout.write(buffer, 0, read);
            }
            zin.closeEntry();
            bufout.close();
            fout.close();
        }
        zin.close();
        Log.d("LMSAPP","Unzipping complete. path :  " + unzipDestination );
        if(!FileUtils.deleteFile(zipFileSource)){
            Log.d("LMSAPP_courses","failed to delete zip");
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the target to
     * start with the base plus a separator, so base /x/7 accepts /x/7/a.pdf but rejects
     * /x/70/a.pdf and the base itself, as with a name of ".".
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be made canonical, the target is treated as outside.
            return false;
        }
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
