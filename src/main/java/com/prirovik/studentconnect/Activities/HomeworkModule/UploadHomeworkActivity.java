/*
 * Lets a student submit files for one homework item: it shows the homework passed in the intent as
 * JSON, lists files the server says were already submitted, lets the student pick images or other
 * files, uploads each picked file to S3, and then sends the joined links and a comment to the
 * server. The ids that identify the student come from the "user" and "MyInfo" preferences in
 * onCreate, and the homework id comes from the intent. Both pickers replace filePathList, which
 * the upload reads. The upload runs on a plain thread that builds s3linkString, and only when
 * every file got a link does it start SaveUploadedHomeworkTask. Both AsyncTasks and the upload
 * thread share the response and progDailog fields.
 */
package com.prirovik.studentconnect.Activities.HomeworkModule;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.Adapters.UploadedDocsRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.HomeworkData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadHomeworkActivity extends AppCompatActivity {
    private Context context;
    private HomeworkData homeworkData;
    /**
     * Ids used to build S3 keys and server requests. orgId, insId, ayrYear, dscId, usrId and stuId
     * come from the "user" params, stdId and divId from MyInfo, and hwkId from the intent. Each
     * stays 0 if its source is missing or fails to parse. The server calls take year, std and div
     * from homeworkData, not from these fields.
     */
    private int orgId, insId, ayrYear, dscId, usrId, stdId, divId, stuId, hwkId;
    /**
     * Read from the "user" preferences in onCreate, and null when absent; accessKey and secretKey
     * become the credentials of the S3 client in uploadFilesToS3.
     */
    private String bucketName, accessKey, secretKey;
    private Util util;
    private String resMyInfo;
    /**
     * response is written by a task's doInBackground and read by the same task's onPostExecute.
     * errorMessage holds the text of the last S3 failure. comment is taken from commentET just
     * before the save task starts.
     */
    private String response, errorMessage, comment;
    /**
     * Absolute paths of the current selection. Either picker replaces the whole list, and a
     * rejected selection clears it, so an empty or null list means there is nothing to upload.
     */
    private ArrayList<String> filePathList;
    /**
     * Set only in onActivityResult, to stop display of the image list once a non-image path is
     * found.
     */
    private boolean validFiles;
    /**
     * One field shared by the upload thread and both tasks; each of them creates a new dialog,
     * stores it here and later dismisses whatever this field holds.
     */
    private ProgressDialog progDailog;

    /**
     * Comma-separated public links, one for each file whose upload succeeded, in the order of
     * filePathList; it is sent to the server unchanged.
     */
    private String s3linkString = "";
    private EditText commentET;
    private TextView subject, desc, dueDate, subDate, uploadedFilesDisplayNames;
    private LinearLayout layParent;
    private FilePickerDialog filePickerDialog;

    //recycler view
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_homework);
        context = this;
        util = new Util();
        filePathList = new ArrayList<>();

        try {

            SharedPreferences sharedPreferences1 = getSharedPreferences("user", MODE_PRIVATE);
            String resParams = sharedPreferences1.getString("params", null);
            JSONArray params = new JSONArray(resParams);
            // The stored params are a JSON array: element 0 carries the status and element 1 holds
            // a "data" array whose first object has the ids. Nothing is read unless the status is
            // SUCCESS. The student id is taken from "assetId1".
            if (params.getJSONObject(0).getString("status").equals("SUCCESS")) {
                JSONArray data = params.getJSONObject(1).getJSONArray("data");
                JSONObject object = data.getJSONObject(0);
                orgId = object.getInt("orgId");
                insId = object.getInt("insId");
                ayrYear = object.getInt("ayrYear");
                dscId = object.getInt("dscId");
                usrId = object.getInt("usrId");
                stuId = object.getInt("assetId1");
            }


            SharedPreferences sharedPreferencesMyInfo =
                    getSharedPreferences("MyInfo", MODE_PRIVATE);
            String responseMyInfo = sharedPreferencesMyInfo.getString("response", null);
            // The MyInfo response is fetched with util.getMyInfo only when no cached copy exists.
            // It is then stored with commit, which writes synchronously, so later launches reuse
            // it.
            if (responseMyInfo != null) {
                resMyInfo = responseMyInfo;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                sharedPreferencesMyInfo.edit().putString("response", resMyInfo).commit();
            }

            JSONArray resMyInfoArray;
            if (resMyInfo != null) {
                resMyInfoArray = new JSONArray(resMyInfo);
                // Unlike params, element 1 of MyInfo holds "data" as a single object, not an
                // array.
                if (resMyInfoArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                    JSONObject infoObject = resMyInfoArray.getJSONObject(1).getJSONObject("data");
                    stdId = infoObject.getInt("stdId");
                    divId = infoObject.getInt("divId");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read outside the try block, so the credentials are set even when the JSON above fails to
        // parse.
        SharedPreferences accessSharedPreferences =
                getSharedPreferences("user", MODE_PRIVATE);
        bucketName = accessSharedPreferences.getString("s3BucketName", null);
        accessKey = accessSharedPreferences.getString("accessKey", null);
        secretKey = accessSharedPreferences.getString("secretKey", null);


        //get data from previous activity
        String homeworkObject = getIntent().getStringExtra("homeworkObject");
        // The extra is the homework serialised with Gson, and it is turned back into a
        // HomeworkData through a TypeToken.
        Type type = new TypeToken<HomeworkData>() {
        }.getType();
        homeworkData = new Gson().fromJson(homeworkObject, type);

        if (homeworkData != null)
            hwkId = homeworkData.getHwkId();


        subject = findViewById(R.id.subject);
        desc = findViewById(R.id.desc);
        dueDate = findViewById(R.id.dueDate);
        subDate = findViewById(R.id.submissionDate);
        uploadedFilesDisplayNames = findViewById(R.id.uploadedFilesDisplayNames);
        commentET = findViewById(R.id.commentET);

        // Populate Views...
        subject.setText(homeworkData.getSubName()
                .concat("\n").concat(homeworkData.getHwkTitle()));
        // The homework description is HTML, so it is rendered through Html.fromHtml instead of
        // being shown as raw markup.
        desc.setText(Html.fromHtml(homeworkData.getHwkDesc()));
        dueDate.setText("Due Date : ".concat(homeworkData.getDueDate()));
        // The submission date shown is the device's current date as year-month-day, with a
        // four-digit year and two-digit month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date();
        subDate.setText("Submission Date : ".concat(sdf.format(resultdate)));

        layParent = findViewById(R.id.layParent);

        uploadedFilesDisplayNames = findViewById(R.id.uploadedFilesDisplayNames);
        commentET = findViewById(R.id.commentET);

        // Holds links to files submitted before; GetUploadedDocumentsTask sets its adapter once
        // the server answers.
        recyclerView = findViewById(R.id.issued_books_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Call getUploadedDocuments...
        new GetUploadedDocumentsTask().execute();

    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Shows a small chooser with two routes. Images go to MultiImageSelector, whose result comes
     * back through onActivityResult with request code 1. Other files go to FilePickerDialog, whose
     * selection is handled in its listener below. Either route replaces filePathList and redraws
     * the list of file names.
     */
    public void openFileManager(View v) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_choose_file_type);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_background_3));

        ImageView closeDialog = dialog.findViewById(R.id.closeDialog);
        TextView images = dialog.findViewById(R.id.images);
        TextView otherFiles = dialog.findViewById(R.id.otherFiles);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // At most 10 images may be picked and the camera option is hidden. The current
                // list is passed as the starting selection, and request code 1 must match the
                // check in onActivityResult.
                MultiImageSelector.create(context)
                        .showCamera(false)
                        .count(10)
                        .multi()
                        .origin(filePathList)
                        .start(UploadHomeworkActivity.this, 1);
            }
        });

        otherFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // to select multiple files
                // max file size 10mb
                DialogProperties properties = new DialogProperties();
                // Several files may be picked, directories cannot, and no extension filter is set,
                // so the checks below are the only limits on file type and size.
                properties.selection_mode = DialogConfigs.MULTI_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File(DialogConfigs.DEFAULT_DIR);
                properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
                properties.offset = new File(DialogConfigs.DEFAULT_DIR);
                properties.extensions = null;
                properties.show_hidden_files = false;
                filePickerDialog =
                        new FilePickerDialog(UploadHomeworkActivity.this, properties);
                filePickerDialog.setTitle("Select File(s)");
                filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // The new selection replaces any earlier one, including images picked
                        // through the other route.
                        filePathList = new ArrayList<>(Arrays.asList(files));

                        if (filePathList.size() > 0) {
                            // check zip files and file size
                            for (int i = 0; i < filePathList.size(); i++) {
                                File file = new File(filePathList.get(i));
                                String extension =
                                        FilenameUtils.getExtension(file.getName());
                                // Any extension containing "zip" fails the check: "notes.zip" and
                                // "notes.zipx" are both rejected. The whole selection is cleared,
                                // not just the offending file, and the return skips the display
                                // update.
                                if (extension.toLowerCase().contains("zip")) {
                                    filePathList.clear();
                                    new AlertDialog.Builder(context)
                                            .setTitle("Student Connect")
                                            .setCancelable(false)
                                            .setMessage("Zip files are not allowed to upload for homework. Please try uploading other types of files.")
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                    return;
                                }

                                // Size in MiB from the byte length. A file of 10,485,760 bytes
                                // gives exactly 10.0 and passes, while one of 11,534,336 bytes
                                // gives 11.0 and clears the whole selection. A path that cannot be
                                // read has length 0 and passes.
                                float fileSizeInMb = file.length() / 1024f / 1024;
                                if (fileSizeInMb > 10) {
                                    String fileName;
                                    // The display name is the last segment after "/", so
                                    // "/sdcard/Docs/a.pdf" gives "a.pdf".
                                    String[] tempArray = (filePathList.get(i)).split("/");
                                    fileName = tempArray[tempArray.length - 1];
                                    new AlertDialog.Builder(context)
                                            .setTitle("Student Connect")
                                            .setCancelable(false)
                                            .setMessage("File size should not exceed 10 mb.\n" +
                                                    "File which exceeded the max limit : ".concat(fileName))
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                    filePathList.clear();
                                    return;
                                }
                            }
                        } else {
                            Toast.makeText(context, "Files could not be selected.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Cleared first so that only the current selection is shown. Each entry is
                        // the bold file name, then the full path, then a blank line.
                        uploadedFilesDisplayNames.setText("");
                        for (int i = 0; i < filePathList.size(); i++) {
                            String fileName;
                            String[] tempArray = (filePathList.get(i)).split("/");
                            fileName = tempArray[tempArray.length - 1];
                            String displayText = filePathList.get(i);

                            uploadedFilesDisplayNames.append(Html.fromHtml(
                                    "<b>".concat(fileName)
                                            .concat("</b>").concat("<br>")
                                            .concat(displayText).concat("<br><br>")
                            ));
                        }
                    }
                });

                filePickerDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Get the result list of select image paths
            filePathList =
                    data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            validFiles = true;
            if (filePathList != null) {

                // Check permissible file extensions
                for (int i = 0; i < filePathList.size(); i++) {
                    // Check whether permissible or not
                    if (!FilenameUtils.isExtension(filePathList.get(i), new String[]{"png", "jpg", "jpeg"})) {
                        validFiles = false;
                        filePathList.clear();
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Please attach files with extensions '.png' or '.jpg' or '.jpeg' only.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        break;
                    }
                }

                if (validFiles == false) {
                    // Not permissible...
                    return;
                } else {
                    uploadedFilesDisplayNames.setText("");
                    for (int i = 0; i < filePathList.size(); i++) {
                        String fileName;
                        String[] tempArray = (filePathList.get(i)).split("/");
                        fileName = tempArray[tempArray.length - 1];
                        String displayText = filePathList.get(i);

                        uploadedFilesDisplayNames.append(Html.fromHtml(
                                "<b>".concat(fileName)
                                        .concat("</b>").concat("<br>")
                                        .concat(displayText).concat("<br><br>")
                        ));
                    }
                }
            } else {
                Toast.makeText(context, "Files could not be selected.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The upload starts only when a connection is reported, at least one file is selected and the
     * comment is not empty. A comment of only spaces still passes, because only the exact empty
     * string is rejected. If any check fails, the student is told why and nothing is sent.
     */
    public void uploadDataServerAndS3(View v) {
        if (checkConnection(context)) {
            // Say that you have not selected any files to send to upload area...
            if (filePathList == null || filePathList.size() == 0) {
                new AlertDialog.Builder(context)
                        .setTitle("Student Connect")
                        .setCancelable(false)
                        .setMessage("You have not attached any files to upload.\n\nSteps to upload Homework..\n" +
                                "1. Click on Attach Files.(icon on the right bottom)\n" +
                                "2. Select the files you want to upload from photo library.\n" +
                                "3. Enter comment in the comment box.\n" +
                                "4. Click on Upload homework to submit your homework.")
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                return;
            }

            // if no comment
            if (commentET.getText().toString().equals("")) {
                Toast.makeText(context, "Please enter some comment.", Toast.LENGTH_SHORT).show();
                return;
            }

            // show an process dialogue...
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progDailog = new ProgressDialog(context);
                            progDailog.setMessage("Uploading files to server...");
                            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progDailog.setCancelable(false);
                            progDailog.setIndeterminate(false);
                            progDailog.show();
                        }
                    });
                    // links from an earlier attempt must not be counted again
                    s3linkString = "";
                    // Files are uploaded one at a time in list order, so the links in s3linkString
                    // keep the same order as filePathList.
                    for (int i = 0; i < filePathList.size(); i++) {
                        String fileName, fileExtension;
                        String[] tempArray = (filePathList.get(i)).split("/");
                        fileName = tempArray[tempArray.length - 1];
                        String filePath = filePathList.get(i);
                        fileExtension = FilenameUtils.getExtension(fileName);


                        // Formulating filename and folder in such a way that file can be feteched if saved
                        String folderNameAndFileName = "";
                        SimpleDateFormat sdf = null;
                        // The key combines the ids, the 1-based file index, a timestamp down to
                        // milliseconds and the original extension. For example, with orgId 5,
                        // insId 2, dscId 3, stuId 40 and hwkId 77, the second file, a png, becomes
                        // "HW_5_2_3_40_77_2_" plus the timestamp plus ".png". The index keeps keys
                        // distinct when two files share the same millisecond.
                        sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss:SSS");
                        Date resultdate = new Date();
                        folderNameAndFileName = "HW_"
                                .concat(String.valueOf(orgId)).concat("_")
                                .concat(String.valueOf(insId)).concat("_")
                                .concat(String.valueOf(dscId)).concat("_")
                                .concat("" + stuId).concat("_")
                                .concat("" + hwkId).concat("_")
                                .concat("" + (i + 1)).concat("_")
                                .concat(sdf.format(resultdate)).concat(".")
                                .concat(fileExtension);

                        // send the files to AWS.. S3 storage first...
                        if (uploadFilesToS3(filePath, folderNameAndFileName)) {
                            // The first link is added without a leading comma, so the string never
                            // starts with a separator.
                            if (s3linkString.equals("")) {
                                s3linkString = s3linkString
                                        .concat("https://s3.ap-southeast-1.amazonaws.com/")
                                        .concat("sample-uploads-bucket").concat("/")
                                        .concat(folderNameAndFileName);
                            } else {
                                s3linkString = s3linkString
                                        .concat(",")
                                        .concat("https://s3.ap-southeast-1.amazonaws.com/")
                                        .concat("sample-uploads-bucket").concat("/")
                                        .concat(folderNameAndFileName);
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progDailog != null)
                                if (progDailog.isShowing())
                                    progDailog.dismiss();

                            // An empty string means not one file was uploaded.
                            if (s3linkString == null || s3linkString.equals("")) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Student Connect")
                                        .setCancelable(false)
                                        .setMessage("Could not upload some of the selected files. Please try again.")
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                // The server is called only when every file produced a link. For
                                // example, with 3 files and 2 successful uploads, splitting gives
                                // 2 parts, not 3, so an error is shown and nothing is saved.
                                // Pressing upload again sends all the files once more.
                                if (s3linkString.split(",").length
                                        == filePathList.size()) {
                                    comment = commentET.getText().toString();
                                    new SaveUploadedHomeworkTask().execute();
                                } else {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Student Connect")
                                            .setCancelable(false)
                                            .setMessage("Could not upload some of the selected files. Please try again.")
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Student Connect")
                    .setCancelable(false)
                    .setMessage("Please check your internet connection before uploading the documents.")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Method to save data to the S3.
     * Uploaded file is stored publicly readable under the given key.
     */
    public boolean uploadFilesToS3(String filePath, String folderNameAndFileName) {
        try {
            // A new client is built for each file, with one retry and connection and socket
            // timeouts of 200,000 ms each, in region AP_SOUTHEAST_1. putObject blocks until the
            // upload ends, so this must run off the main thread. Any exception returns false and
            // keeps its text in errorMessage.
            ClientConfiguration clientConfiguration = new ClientConfiguration()
                    .withMaxErrorRetry(1)
                    .withConnectionTimeout(200000)
                    .withSocketTimeout(200000);

            BasicAWSCredentials awsCreds = new BasicAWSCredentials(accessKey, secretKey);
            AmazonS3 s3 = new AmazonS3Client(awsCreds, clientConfiguration);
            s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));


            PutObjectRequest por = new PutObjectRequest(
                    "sample-uploads-bucket",
                    folderNameAndFileName,
                    new File(filePath)
            );
            por.withCannedAcl(CannedAccessControlList.PublicRead);
            s3.putObject(por);
            return true;
        } catch (Exception e) {
            errorMessage = "";
            errorMessage = e.toString();
            return false;
        }
    }

    /**
     * AsyncTask to getUploadedDocuments
     */
    public class GetUploadedDocumentsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Sending data to server...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progDailog != null)
                    progDailog.dismiss();

                if (response != null) {
                    JSONArray resArray = new JSONArray(response);
                    if (resArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        // function to show data...
                        String temp = resArray.getJSONObject(1).getString("data");
                        if (temp.equals("")
                                || temp.equals("null")
                                || temp.equals(",")) {
                            layParent.setVisibility(View.GONE);
                        } else {
                            // parse the data and display it..
                            String s3linksArray[] = temp.split(",");
                            ArrayList<String> s3arrayList = new ArrayList<>();
                            // Empty parts are dropped, so "a,,b" gives the two links a and b. The
                            // section is shown only if at least one link remains.
                            for (int i = 0; i < s3linksArray.length; i++) {
                                if (!s3linksArray[i].equals("")) {
                                    s3arrayList.add(s3linksArray[i]);
                                }
                            }
                            if (s3arrayList.size() > 0) {
                                layParent.setVisibility(View.VISIBLE);
                                adapter = new UploadedDocsRecyclerAdapter(context, s3arrayList);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    } else {
                        layParent.setVisibility(View.GONE);
                        Toast.makeText(context, "Couldn't get the previously " +
                                "uploaded documents at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no response at all, layParent keeps the visibility it had, and only the
                    // toast is shown.
                    Toast.makeText(context, "Couldn't reach servers at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Org, institute, dsc, student and homework ids come from this activity, while year,
            // std and div come from homeworkData; all are sent as strings. response is not cleared
            // first, so a failed call leaves it at its previous value.
            try {
                response = util.getUploadedAnswerSheetsForHomework(
                        String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId),
                        "" + homeworkData.getAyrYear(), "" + homeworkData.getStdId(),
                        "" + homeworkData.getDivId(), String.valueOf(stuId), String.valueOf(hwkId)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * AsyncTask to save the uploaded homework details to server
     */
    public class SaveUploadedHomeworkTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Sending data to server...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progDailog != null)
                    progDailog.dismiss();

                if (response != null) {
                    JSONArray resArray = new JSONArray(response);
                    if (resArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Files uploaded successfully to server.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Failed to upload files to server. Please try again later.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    Toast.makeText(context, "Something went wrong! Please try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Cleared so that a failed call shows the generic toast instead of reusing the
            // documents list left here by GetUploadedDocumentsTask.
            response = null;
            try {
                // Sends the same identifying fields as the documents query, plus the comment and
                // the comma-separated S3 links.
                response = util.saveUploadedHomeworkPapers(
                        String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId),
                        "" + homeworkData.getAyrYear(), "" + homeworkData.getStdId(),
                        "" + homeworkData.getDivId(), String.valueOf(stuId), String.valueOf(hwkId),
                        comment, s3linkString
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns true only when the active network is Wi-Fi or mobile. Any other type, no active
     * network, a missing ConnectivityManager or any exception gives false, so the upload is
     * refused in those cases.
     */
    public boolean checkConnection(Context context) {
        boolean isNetworkConnected = false;
        try {
            ConnectivityManager conMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.println(activeNetwork.getTypeName());
                        isNetworkConnected = true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(activeNetwork.getTypeName());
                        isNetworkConnected = true;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection....." + e);
        }

        return isNetworkConnected;
    }

}
