/*
 * Uploads multiple-choice exam answer sheets that were queued on the device, then reports how each
 * upload went. The queue is a JSON list of '#'-separated strings stored under "examsToBeSync" in
 * the "exams" preferences file. onCreate checks for a Wi-Fi or mobile connection, lists the queued
 * exams and shows one of three panels: no internet, no records, or the list with a sync button.
 * The button starts SaveMCQDataTask, which rereads the queue on a background thread and sends each
 * entry through Util.saveMCQsAnswers. It records a mark per exam in examNames and the overall
 * outcome in the response field, which onPostExecute reads on the UI thread to pick the closing
 * dialog.
 */
package com.prirovik.studentconnect.Activities.MCQModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.MainActivity;
import com.prirovik.studentconnect.Pojo.AnswerSheetData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MCQTestsToBeSentToServerActivity extends AppCompatActivity {

    private TextView version;
    private ProgressDialog progDailog;
    private Context context;
    private Util util;
    private ArrayList<String> examNames;
    /**
     * After onCreate exactly one of these three panels is visible; every branch there hides the
     * other two.
     */
    private LinearLayout layNoInternet, layNoRecord, layParent;
    /**
     * These fields hold the parts of the queue entry being sent, filled by position in
     * doInBackground. The response field also carries the task's outcome (SUCCESS, FAILURE or
     * EMPTY) from doInBackground to onPostExecute.
     */
    private String response, orgId, insId, dscId, stdId, qphId, stuId, subId, qprId, examTime, quesAnsArray, ayrYear, exmId,
            divId, lvlExamYn, startTime, endTime, score;

    /**
     * This is the queue as parsed in onCreate, used only to build the on-screen list;
     * doInBackground works on its own freshly parsed lists.
     */
    private ArrayList<String> pendingExamsToServer;
    /**
     * Numbered list text shown above the sync button, built once in onCreate; it starts empty so
     * the first concat has a non-null base.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_c_q_tests_to_be_sent_to_server);

        context = this;
        util = new Util();

        version = findViewById(R.id.version);
        version.setText("1.2.2");

        layNoInternet = findViewById(R.id.layNoInternet);
        layNoRecord = findViewById(R.id.layNoRecord);
        layParent = findViewById(R.id.layParent);

        examNames = new ArrayList<>();

        // SaveMCQDataTask reads and rewrites this same file and key, so both sides must agree on
        // the names "exams" and "examsToBeSync".
        SharedPreferences sharedPreferences_exams = getSharedPreferences("exams", MODE_PRIVATE);
        // The queue is only read when a connection exists; offline, the no-internet panel is shown
        // whatever is stored.
        boolean isNetworkAvailable = checkConnection(context);
        if (isNetworkAvailable) {
            String value = sharedPreferences_exams.getString("examsToBeSync", null);
            // A null or empty string means nothing is queued, which leads to the no-record panel.
            if (value != null && !value.equals("")) {
                layNoInternet.setVisibility(View.GONE);
                layNoRecord.setVisibility(View.GONE);
                layParent.setVisibility(View.VISIBLE);
                Type type = new TypeToken<List<String>>(){}.getType();
                pendingExamsToServer = new Gson().fromJson(value, type);
                // Each pending entry is '#'-separated; the last two parts are shown to the user
                for (int i = 0; i < pendingExamsToServer.size(); i++) {
                    String[] examData = pendingExamsToServer.get(i).split("#");
                    // Example: an entry ending "#Physics#Term 1" at i = 0 becomes "1. Physics (
                    // Term 1 )\n". Every entry needs at least two '#'-separated parts. doInBackground
                    // builds examNames the same way again from the queue it reads.
                    examNames.add(String.valueOf(i + 1).concat(". ").concat(examData[examData.length - 2]).concat(" ( ")
                            .concat(examData[examData.length - 1]).concat(" )").concat("\n"));
                    message = message.concat(String.valueOf(i + 1)).concat(". ").concat(examData[examData.length - 2]).concat(" ( ")
                            .concat(examData[examData.length - 1]).concat(" )").concat("\n");
                }
                TextView message_text = findViewById(R.id.message);
                Button button = findViewById(R.id.buttonText);

                message_text.setText(message);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Initiating the sync process..", Toast.LENGTH_LONG).show();
                        // Each tap starts a new task, and the task reads the stored queue again
                        // instead of this list. A second tap after a partial sync therefore sends
                        // only what that run wrote back.
                        new SaveMCQDataTask().execute();
                    }
                });
            } else {
                layNoInternet.setVisibility(View.GONE);
                layNoRecord.setVisibility(View.VISIBLE);
                layParent.setVisibility(View.GONE);
            }
        } else {
            layNoInternet.setVisibility(View.VISIBLE);
            layNoRecord.setVisibility(View.GONE);
            layParent.setVisibility(View.GONE);
        }
    }

    /**
     * The upload runs off the UI thread. The non-cancellable progress dialog shown in onPreExecute
     * stays up until onPostExecute dismisses it.
     */
    public class SaveMCQDataTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("exams", MODE_PRIVATE);
                String values = sharedPreferences.getString("examsToBeSync", null);
                // If the queue was emptied after the screen opened, the run ends as EMPTY without
                // any network call.
                if (values != null && !values.equals("")) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The same JSON is parsed twice into separate lists. pendingExams is walked by
                    // index while the second list shrinks as entries succeed, so removals never
                    // shift the loop.
                    List<String> pendingExams = gson.fromJson(values, type);
                    List<String> pendingExamsToServer = gson.fromJson(values, type);
                    int successCount = 0;
                    // examNames is cleared before the loop and rebuilt one entry per index, so
                    // index i of examNames matches entry i of pendingExams.
                    examNames.clear();
                    for (int index = 0; index < pendingExams.size(); index++) {
                        String[] examData_ = pendingExams.get(index).split("#");
                        examNames.add(String.valueOf(index + 1).concat(". ").concat(examData_[examData_.length - 2]).concat(" ( ")
                                .concat(examData_[examData_.length - 1]).concat(" )").concat("\n"));
                        String oldvalue = pendingExams.get(index);
                        // Entries are read at fixed positions 0 to 16, so an entry with fewer than
                        // 17 parts throws and the catch ends the run. The answer-sheet JSON at
                        // position 9 must hold no '#', or every part after it moves.
                        orgId = examData_[0];
                        insId = examData_[1];
                        dscId = examData_[2];
                        stdId = examData_[3];
                        qphId = examData_[4];
                        stuId = examData_[5];
                        subId = examData_[6];
                        qprId = examData_[7];
                        examTime = examData_[8];
                        quesAnsArray = examData_[9];
                        ayrYear = examData_[10];
                        exmId = examData_[11];
                        divId = examData_[12];
                        lvlExamYn = examData_[13];
                        startTime = examData_[14];
                        endTime = examData_[15];
                        score = examData_[16];

                        Type type2 = new TypeToken<List<AnswerSheetData>>(){}.getType();
                        // quesAnsArray holds the answer sheet as a JSON list of AnswerSheetData.
                        // Each item's chosen answer is overwritten with its ansId before the list is
                        // re-serialised and sent in quesAnsArray's place.
                        List<AnswerSheetData> answerSheetDataArrayList = new Gson().fromJson(quesAnsArray, type2);
                        for (AnswerSheetData answerSheetData : answerSheetDataArrayList) {
                            answerSheetData.setChoseAnswer(answerSheetData.getAnsId());
                        }
                        String answerSheetJson = gson.toJson(answerSheetDataArrayList);

                        // One network call is made per entry, in queue order. An exception stops
                        // the loop, so later entries are neither sent nor marked, and the stored
                        // queue is not rewritten on that path.
                        String response = util.saveMCQsAnswers(orgId, insId, dscId, stdId, qphId, stuId, subId, qprId, examTime, answerSheetJson, ayrYear, exmId, divId, lvlExamYn, startTime, endTime, score);

                        // Any reply containing "SUCCESS", in any letter case, counts as sent. A
                        // null reply or anything else marks the exam as failed and keeps its entry
                        // queued.
                        if (response != null && response.toUpperCase().contains("SUCCESS")) {
                            successCount++;
                            // remove(Object) drops the first equal string, so for two identical
                            // entries one success removes one copy.
                            pendingExamsToServer.remove(oldvalue);
                            // examNames was built above from this same queue, so the index matches.
                            String examName = examNames.get(index).concat(" - Success\n");
                            examNames.set(index, examName);
                        } else {
                            String examName = examNames.get(index).concat(" - Failure\n");
                            examNames.set(index, examName);
                        }
                    }

                    // For example, with 3 queued and 2 sent the result is FAILURE, and the list of
                    // 1 left is written back. On full success nothing is written here; the queue
                    // is cleared only when the user confirms the success dialog.
                    if (successCount == pendingExams.size()) {
                        MCQTestsToBeSentToServerActivity.this.response = "SUCCESS";
                    } else {
                        MCQTestsToBeSentToServerActivity.this.response = "FAILURE";
                        String examsToBeSync = gson.toJson(pendingExamsToServer);
                        // commit() writes synchronously, which is acceptable here because this
                        // runs on the background thread.
                        sharedPreferences.edit().putString("examsToBeSync", examsToBeSync).commit();
                    }
                } else {
                    // Outside the loop the plain name refers to the activity's field, not the
                    // per-entry local declared above.
                    response = "EMPTY";
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = "FAILURE";
                // The extra dialog appears only when the exception has a message, since that text
                // is appended to the dialog body.
                if (e.getMessage() != null) {
                    String error_message = e.getMessage();
                    // Dialogs must be built on the UI thread, so this one is posted from the
                    // background method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setCancelable(false)
                                    .setMessage("Unfortunately data couldn't be synced!\nPlease submit the following message to technical team - \n".concat(error_message))
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            SharedPreferences sharedPreferences = getSharedPreferences("exams", MODE_PRIVATE);
                                            // The stored queue string is read again at tap time
                                            // and becomes the body of a plain-text share chooser,
                                            // so whatever is still queued is what gets sent.
                                            String values = sharedPreferences.getString("examsToBeSync", null);
                                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            emailIntent.setType("text/plain");
                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MCQ Exam Answer Paper");
                                            emailIntent.putExtra(Intent.EXTRA_TEXT, values);
                                            startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
            // The returned value is ignored; onPostExecute decides from the response field
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The progress dialog is closed first so that the result dialog is not hidden
                // behind it.
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                // Every path through doInBackground sets response, so equals is never called on
                // null after a run.
                if (response.equals("SUCCESS")) {
                    new AlertDialog.Builder(context)
                            .setTitle("Student Connect")
                            .setCancelable(false)
                            .setMessage("Everything synced with the server.\nYou're good to go!")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SharedPreferences sharedPreferences = getSharedPreferences("exams", MODE_PRIVATE);
                                    // Putting null for the key clears the queue.
                                    // FLAG_ACTIVITY_CLEAR_TOP then returns to MainActivity by
                                    // finishing any activities stacked above an existing instance
                                    // of it.
                                    sharedPreferences.edit().putString("examsToBeSync", null).commit();
                                    Intent intent = new Intent(MCQTestsToBeSentToServerActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else if (response.equals("FAILURE")) {
                    // With more than one name, each exam is listed with its Success or Failure
                    // mark; with one or none, a generic message is shown. For example, two queued
                    // exams with one failing list both, while a single failing exam shows only the
                    // generic text.
                    if (examNames.size() > 1) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Some of the exams were not able to sync to the server.");
                        builder.append("\n");
                        builder.append(" Here are the details -\n");
                        for (String examName : examNames) {
                            // Each name already ends in line breaks before and after its mark, so
                            // "1. X ( Y )" appears on one line and " - Failure" on the next.
                            builder.append(examName).append("\n");
                        }
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage(builder)
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Unfortunately error occurred while syncing the exam score to server.");
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage(builder)
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                } else {
                    // This branch covers EMPTY, reached when the queue was missing or empty once
                    // the task ran.
                    new AlertDialog.Builder(context)
                            .setTitle("Student Connect")
                            .setCancelable(false)
                            .setMessage("Exams string empty.")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for an active Wi-Fi or mobile network. Other
     * network types, no active network, or any exception give false.
     */
    public boolean checkConnection(Context context) {
        boolean isConnectedToInternet = false;
        try {
            // Only the type of the active network is checked, not whether the server can be
            // reached, so uploads can still fail after this returns true.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.println(netInfo.getTypeName());
                        isConnectedToInternet = true;
                    }
                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(netInfo.getTypeName());
                        isConnectedToInternet = true;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection....." + e);
        }
        return isConnectedToInternet;
    }

    public void goBack(View view) {
        // Closing the screen leaves the stored queue untouched, including while a dialog is
        // waiting for the user.
        finish();
    }

    public void showAppearedExamsDetails(View view) {

    }

    public void showSubmittedExamsDetails(View view) {

    }

    public void showTotalExamsDetails(View view) {

    }
}
