/*
 * Lets a student pick answer-sheet images for one exam, upload each to an Amazon S3 bucket, and
 * then record the comma-joined object links and a comment with the app's server. onCreate reads
 * the stored user ids, S3 keys and the exam passed in the intent, then starts
 * GetUploadedDocumentsTask to list papers already on the server. openFileManager and
 * onActivityResult build filePathList, keeping only png, jpg and jpeg paths. uploadDataServerAndS3
 * uploads the files one by one on a worker thread through uploadFilesToS3, and only when every
 * file succeeded does it start SaveUploadedAnsPapersTask. That task's success dialog restarts the
 * screen so the list is fetched again. The two tasks and the upload thread share the progDailog,
 * response, s3linkString and errorMessage fields.
 */
package com.prirovik.studentconnect.Activities.UploadAnswerPaperModule;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.developer.filepicker.view.FilePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.Adapters.UploadedDocsRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.ExamData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class UploadAnswerPaperActivity extends AppCompatActivity {

    private Context context;
    private String resMyInfo;

    /**
     * Filled from the "user" preferences in onCreate; the two keys become the credentials of every
     * S3 client built in uploadFilesToS3.
     */
    private String accessKey, secretKey, bucketName;
    /**
     * The user and institute ids come from the stored login params, and the exam, subject and
     * standard ids from the intent's exam object; ayrYear is overwritten by the exam's value when
     * one is present. All of them keep their default of 0 when their source is missing.
     */
    private int orgId, insId, ayrYear, dscId, usrId, stuId, exmId, subId, stdId;
    private TextView examName, uploadedFilesDisplayNames;
    /**
     * The current selection of image paths; it is replaced wholesale by each selector result,
     * emptied when a bad file is picked, and read by the upload thread.
     */
    private ArrayList<String> filePathList;
    private FilePickerDialog filePickerDialog;
    /**
     * False once any selected path fails the extension check, which suppresses the file name
     * listing for that result.
     */
    private boolean validFiles;
    /**
     * Comma-separated public links of the files uploaded in the current attempt; the count of
     * links is compared with the number of selected files before the links are saved on the
     * server.
     */
    private String s3linkString = "";
    /**
     * Shared by the upload thread and both tasks; each one creates a fresh dialog before showing
     * it, so a dismiss only closes the most recent one.
     */
    private ProgressDialog progDailog;
    /**
     * errorMessage holds the text of the last S3 exception, response holds the raw reply of
     * whichever server task ran last, and comment is copied from the comment box just before the
     * save task starts.
     */
    private String errorMessage, response, comment;
    private ExamData examData;
    private EditText commentET;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout layParent;

    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_answer_paper);

        // Context
        context = UploadAnswerPaperActivity.this;

        // Create an object for Util class
        util = new Util();

        filePathList = new ArrayList<>();

        try {
            // Read the params variable from shared preference
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            // The stored params are a JSON array whose first element holds the status and whose
            // second holds a "data" array; the ids are read from the first data entry. A missing
            // value gives a null string here, the JSONArray constructor throws, and the catch
            // below leaves every id at 0.
            String jsonResponse = sp.getString("params", null);
            JSONArray parentArray = new JSONArray(jsonResponse);
            JSONObject statusObj = parentArray.getJSONObject(0);
            if (statusObj.getString("status").equals("SUCCESS")) {
                JSONArray dataArray = parentArray.getJSONObject(1).getJSONArray("data");
                JSONObject jsonObject = dataArray.getJSONObject(0);
                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                ayrYear = jsonObject.getInt("ayrYear");
                dscId = jsonObject.getInt("dscId");
                usrId = jsonObject.getInt("usrId");
                // The student id is stored under the generic "assetId1" key.
                stuId = jsonObject.getInt("assetId1");
            }

            // Get my info
            SharedPreferences mySharedPreferences = getSharedPreferences("MyInfo",
                MODE_PRIVATE);
            // The profile response is cached in the "MyInfo" preferences; the server is asked only
            // when no cached copy exists, and commit writes the fresh copy synchronously before
            // onCreate continues.
            String resMyInfoCache = mySharedPreferences.getString("response", null);
            if (resMyInfoCache != null) {
                resMyInfo = resMyInfoCache;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("response", resMyInfo);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get bucket name, access and secret key
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // These values were written elsewhere under the "user" preferences; each is null if it was
        // never stored.
        bucketName = sp.getString("s3BucketName", null);
        accessKey = sp.getString("accessKey", null);
        secretKey = sp.getString("secretKey", null);

        // Exam Information
        Intent intent = getIntent();
        // The caller passes the exam as a Gson JSON string under "examObject" rather than as a
        // parcelable.
        String examObject = intent.getStringExtra("examObject");
        // For a non-generic class such as ExamData this TypeToken yields the same Type as
        // ExamData.class.
        Type type = new TypeToken<ExamData>() {
        }.getType();
        Gson gson = new Gson();
        examData = gson.fromJson(examObject, type);
        if (examData != null) {
            exmId = examData.getExmId();
            subId = examData.getSubId();
            stdId = examData.getStdId();
            // The exam's academic year replaces the one read from the login params, so later
            // server calls use the exam's year.
            ayrYear = examData.getAyrYear();
        }

        examName = findViewById(R.id.examNameTV);
        uploadedFilesDisplayNames = findViewById(R.id.uploadedFilesDisplayNames);
        commentET = findViewById(R.id.commentET);


        examName.setText(examData.getExmName());

        layParent = findViewById(R.id.layParent);

        // Initialise the recycler view
        recyclerView = findViewById(R.id.issued_books_recycler_view);
        // Fixed size lets the list skip layout passes when its contents change, since the item
        // count does not affect the view's own size.
        recyclerView.setHasFixedSize(true);

        // Show the uploaded documents in list format
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Execute the task to get the list of uploaded files
        new GetUploadedDocumentsTask().execute();
    }

    /**
     * Opens the multi-image picker with the camera off, at most 50 picks, and the current
     * selection preselected so a second visit adds to or trims the earlier picks; request code 1
     * is what onActivityResult matches on.
     */
    public void openFileManager(View view) {
        MultiImageSelector.create(context)
            .showCamera(false)
            .count(50)
            .multi()
            .origin(filePathList)
            .start(UploadAnswerPaperActivity.this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                filePathList = data.getStringArrayListExtra("select_result");
                validFiles = true;
                if (filePathList != null) {
                    for (int i = 0; i < filePathList.size(); i++) {
                        // The first path with any other extension clears the whole list, shows the
                        // dialog and stops the scan, so one bad file discards the entire
                        // selection. For example, picking a.jpg, b.gif and c.png leaves the list
                        // empty after b.gif.
                        if (FilenameUtils.isExtension(filePathList.get(i), new String[]{"png", "jpg", "jpeg"})) {
                        } else {
                            validFiles = false;
                            filePathList.clear();

                            AlertDialog ad = new AlertDialog.Builder(context)
                                .setTitle("Student Connect").setCancelable(false)
                                .setMessage("Please attach files with extensions '.png' or '.jpg' or '.jpeg' only.")
                                .setPositiveButton("Okay",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            ad.show();
                            break;
                        }
                    }
                    if (validFiles) {
                        // The label is rebuilt from scratch for each valid selection, so paths
                        // that were deselected disappear from it.
                        uploadedFilesDisplayNames.setText("");
                        for (int i = 0; i < filePathList.size(); i++) {
                            // The text after the last slash is shown in bold as the file name, and
                            // the full path follows on its own line with a blank line after each
                            // entry.
                            String[] strArray = filePathList.get(i).split("/");
                            String fileName = strArray[strArray.length - 1];
                            String frontInfo = "<b>".concat(fileName)
                                .concat("</b>");
                            String endInfo = filePathList.get(i);
                            uploadedFilesDisplayNames.append(Html
                                .fromHtml(frontInfo.concat("<br>")
                                    .concat(endInfo).concat("<br><br>")));
                        }
                    }
                } else {
                    Toast.makeText(context, "Files could not be selected.",
                        Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs only with an active Wi-Fi or mobile connection, at least one selected file and a
     * non-empty comment; it then uploads on a worker thread and hands the links to
     * SaveUploadedAnsPapersTask.
     */
    public void uploadDataServerAndS3(View v) {
        if (checkConnection(context)) {
            if (filePathList == null || filePathList.size() == 0) {
                AlertDialog ad = new AlertDialog.Builder(context)
                    .setTitle("Student Connect").setCancelable(false)
                    .setMessage("You have not attached any files to upload.\n\nSteps to upload Answer papers..\n" +
                        "1. Click on Attach Files.(icon on the right bottom)" +
                        "\n2. Select the files you want to upload from photo library." +
                        "\n3. Enter comment in the comment box." +
                        "\n4. Click on Upload Answer Papers to submit your papers.")
                    .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
                ad.show();
                return;
            }
            // Only an exactly empty box is rejected; a comment made of spaces passes this check.
            if (commentET.getText().toString().equals("")) {
                Toast.makeText(context, "Please enter some comment.",
                    Toast.LENGTH_SHORT).show();
                return;
            }

            // Links of an earlier, failed attempt must not be counted again
            s3linkString = "";

            // The uploads block on network calls, so they run off the main thread, and every
            // dialog change is posted back through runOnUiThread because views may only be touched
            // on the main thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progDailog = new ProgressDialog(context);
                            progDailog.setMessage("Uploading files to server...");
                            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progDailog.setCancelable(false);
                            progDailog.setIndeterminate(false);
                            progDailog.show();
                        }
                    });
                    // Files are uploaded one after another in list order; a failed upload adds no
                    // link and the loop carries on with the next file.
                    for (int i = 0; i < filePathList.size(); i++) {
                        String[] strArray = filePathList.get(i).split("/");
                        String fileName = strArray[strArray.length - 1];
                        String filePath = filePathList.get(i);
                        String s3KeyName = "";
                        // The extension of the key is chosen by the first of png, jpg, jpeg found
                        // anywhere in the lowercased file name, tested in that order.
                        if (fileName.toLowerCase().contains("png")) {
                            s3KeyName = ".png";
                        } else if (fileName.toLowerCase().contains("jpg")) {
                            s3KeyName = ".jpg";
                        } else if (fileName.toLowerCase().contains("jpeg")) {
                            s3KeyName = ".jpeg";
                        } else {
                            s3KeyName = "";
                        }

                        // Add date and time in the s3KeyName
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss:SSS");

                        // Construct the key
                        s3KeyName = "SP_".concat(String.valueOf(orgId)).concat("_")
                            .concat(String.valueOf(insId)).concat("_")
                            .concat(String.valueOf(dscId)).concat("_")
                            .concat(String.valueOf(stuId)).concat("_")
                            .concat(String.valueOf(exmId)).concat("_")
                            .concat(String.valueOf(subId)).concat("_")
                            .concat(String.valueOf(i + 1)).concat("_")
                            .concat(sdf.format(new Date()))
                            .concat(s3KeyName);

                        boolean uploadSuccess = uploadFilesToS3(filePath, s3KeyName);

                        // A comma goes before every link except the first, so three successes give
                        // three links joined by two commas.
                        if (uploadSuccess) {
                            if (s3linkString.equals("")) {
                                s3linkString = s3linkString
                                    .concat("https://s3.ap-southeast-1.amazonaws.com/")
                                    .concat("sample-answer-bucket").concat("/")
                                    .concat(s3KeyName);
                            } else {
                                s3linkString = s3linkString.concat(",")
                                    .concat("https://s3.ap-southeast-1.amazonaws.com/")
                                    .concat("sample-answer-bucket").concat("/")
                                    .concat(s3KeyName);
                            }

                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progDailog != null) {
                                progDailog.dismiss();
                            }
                            // Saving goes ahead only if every selected file produced a link. For
                            // example, with three files of which the second failed, two links
                            // remain, two is not three, and the failure dialog shows the exception
                            // text from that second upload.
                            if (s3linkString != null && !s3linkString.equals("") && s3linkString.split(",").length ==
                                filePathList.size()) {
                                // The comment is read here on the main thread and kept in a field
                                // so the save task's background method can send it without
                                // touching the view.
                                comment = commentET.getText().toString();
                                // Start async task to send the data to server
                                new SaveUploadedAnsPapersTask().execute();
                            } else {
                                AlertDialog ad = new AlertDialog.Builder(context)
                                    .setTitle("Student Connect").setCancelable(false)
                                    .setMessage("There was a problem in uploading document(s) to server.\nThis may be a network issue. Try again in some time. If issue persists, then please share the following message to technical team - \n"
                                        .concat(errorMessage))
                                    .setPositiveButton("Okay",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                ad.show();
                            }
                        }
                    });
                }
            });
            t.start();

        } else {
            AlertDialog ad = new AlertDialog.Builder(context)
                .setTitle("Student Connect").setCancelable(false)
                .setMessage("Please check your internet connection before uploading the documents.")
                .setPositiveButton("Okay",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }

                    }).create();
            ad.show();
        }

    }

    // Upload the document to Amazon S3
    public boolean uploadFilesToS3(String filePath, String s3KeyName) {
        // Returns true only when putObject completes without throwing; any exception, including a
        // bad path or credentials, is turned into false with its text saved for the failure
        // dialog.
        try {
            // One retry and 200-second connection and socket timeouts let large photos finish over
            // slow mobile links before the call gives up.
            ClientConfiguration clientconfig = new ClientConfiguration().withMaxErrorRetry(1);
            clientconfig.setConnectionTimeout(200000);
            clientconfig.setSocketTimeout(200000);

            AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);

            // A new client is built for every file; the region is fixed to Asia Pacific
            // (Singapore), the same region used in the links built by the caller.
            AmazonS3 s3client = new AmazonS3Client(credentials, clientconfig);
            s3client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));

            PutObjectRequest po = new PutObjectRequest("sample-answer-bucket", s3KeyName, new File(filePath));
            // The public-read ACL lets the stored links be opened directly without signed
            // requests.
            po.withCannedAcl(CannedAccessControlList.PublicRead); // Permission to the object
            s3client.putObject(po);

        } catch (Exception exception) {
            errorMessage = "";
            errorMessage = exception.toString();
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void goBack(View view) {
        finish();
    }

    /**
     * Check for network connection whether its on Wifi/Mobile
     *
     * @param inContext - context
     * @return - true if On, false if off
     */
    public boolean checkConnection(Context inContext) {
        // Stays false unless the active network is Wi-Fi or mobile; any other network type, no
        // active network or any exception all give false.
        boolean wifiDataAvailable = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) inContext
                .getSystemService(CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                // Get Network Info from connectivity Manager
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

                // Check for the connection type, if connected over wifi or mobile or none.
                if (netInfo != null) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.println(netInfo.getTypeName());
                        wifiDataAvailable = true;
                    }

                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(netInfo.getTypeName());
                        wifiDataAvailable = true;
                    }
                }

            }
        } catch (Exception ex) {
            System.out.println("Exception at network connection....." + ex);
        }
        return wifiDataAvailable;
    }

    // This AsyncTask is used to get the list of already uploaded file
    @SuppressLint("StaticFieldLeak")
    public class GetUploadedDocumentsTask extends
        AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Start showing progress dialog before contacting services
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Sending data to server...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                System.out.println(response);
                if (response != null) {
                    // The reply is a JSON array whose first element carries the status and whose
                    // second carries "data" as a single comma-separated string of stored
                    // documents.
                    JSONArray arr = new JSONArray(response);
                    // Get the status object from the array
                    JSONObject statusObj = arr.getJSONObject(0);
                    String status = statusObj.getString("status");
                    if (status.equals("SUCCESS")) {
                        JSONObject jsonObj = arr.getJSONObject(1);
                        String message = jsonObj.getString("data");
                        if (!message.equals("")) {
                            // Splitting a non-empty string always gives at least one element, so
                            // the size check below holds whenever this branch runs.
                            String[] uploadedDocList = message.split(",");
                            // Convert the array into list
                            ArrayList<String> list = new ArrayList<>(Arrays.asList(uploadedDocList));

                            // If some documents are there to show, do the processing
                            if (list.size() > 0) {

                                // Make the parent layout visible
                                layParent.setVisibility(View.VISIBLE);

                                // Create the adapter to display the data in recycler view
                                adapter = new UploadedDocsRecyclerAdapter(context, list);
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            // Hide the parent layout
                            layParent.setVisibility(View.GONE);
                        }
                    } else {
                        // Hide the parent layout
                        layParent.setVisibility(View.GONE);
                        Toast.makeText(context,
                            "Couldn't get the previously uploaded documents at the moment. Please try again later.",
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,
                        "Couldn't reach servers at the moment. Please try again later.",
                        Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Do a server call to get the list of uploaded files
        @Override
        protected String doInBackground(String... params) {
            try {
                // The result goes into the shared response field rather than being returned, and
                // onPostExecute reads that field; if the call throws, response keeps its earlier
                // value.
                response = util.getUploadedAnswerSheetsForExam(String.valueOf(orgId),
                    String.valueOf(insId), String.valueOf(dscId),
                    String.valueOf(ayrYear), String.valueOf(stdId),
                    String.valueOf(subId), String.valueOf(exmId), String.valueOf(stuId),
                    examData.getLvlExamYn());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // This AsyncTask is used to send the uploaded file data to server
    @SuppressLint("StaticFieldLeak")
    public class SaveUploadedAnsPapersTask extends
        AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Start showing progress dialog before contacting services
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Sending data to server...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }

                if (response != null) {
                    JSONArray arr = new JSONArray(response);
                    // Get the status object from the array
                    JSONObject statusObj = arr.getJSONObject(0);
                    String status = statusObj.getString("status");
                    if (status.equals("SUCCESS")) {
                        AlertDialog ad = new AlertDialog.Builder(context)
                            .setTitle("Student Connect").setCancelable(false)
                            .setMessage("Files uploaded successfully to server.")
                            .setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Restart this screen to show the updated list
                                        Intent intent = getIntent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        finish();
                                        startActivity(intent);
                                    }
                                }).create();
                        ad.show();
                    } else {
                        AlertDialog ad = new AlertDialog.Builder(context)
                            .setTitle("Student Connect").setCancelable(false)
                            .setMessage("Failed to upload files to server. Please try again later.")
                            .setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        ad.show();
                    }
                } else {
                    Toast.makeText(context,
                        "Something went wrong! Please try again later",
                        Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Do a server call to save the data
        @Override
        protected String doInBackground(String... params) {
            // Clearing response first means a thrown call leaves it null, so onPostExecute shows
            // the generic error rather than reading the earlier list reply as a save result.
            response = null;
            try {
                // The argument order here differs from the list fetch above: the student id comes
                // before the subject and exam ids.
                response = util.saveUploadedExamPapers(String.valueOf(orgId),
                    String.valueOf(insId), String.valueOf(dscId),
                    String.valueOf(ayrYear), String.valueOf(stdId),
                    String.valueOf(stuId), String.valueOf(subId),
                    String.valueOf(exmId), comment, s3linkString, examData.getLvlExamYn());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
