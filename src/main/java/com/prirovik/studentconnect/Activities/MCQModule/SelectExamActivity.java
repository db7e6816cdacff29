/*
 * Shows a student's list of MCQ or subjective exams, picking which by the "activity" intent extra.
 * onCreate reads organisation, institute, year, user and student ids from the "user" preferences,
 * then the standard and division from a cached or freshly fetched MyInfo response. When a Wi-Fi or
 * mobile network is active it runs LoadExamsTask, which fetches the list through Util, caches the
 * raw data object in the "exams" preferences and fills the RecyclerView. Otherwise onCreate reads
 * that cache under the same key. Both paths parse each exam into ExamData, drop those without a
 * duration or start time, and sort the rest newest first before handing them to
 * ExamDetailsRecyclerAdapter.
 */
package com.prirovik.studentconnect.Activities.MCQModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirovik.studentconnect.Adapters.ExamDetailsRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.ExamData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the ids the whole screen shares: onCreate fills them once, and LoadExamsTask reads them
 * both for the request and for the cache key, so they must be set before any task runs.
 */
public class SelectExamActivity extends AppCompatActivity {

    private TextView examType;
    /**
     * These three belong to this screen and are replaced on each onCreate.
     */
    private RecyclerView recyclerView;
    /**
     * Every exam parsed from the last response or cache, before filtering; LoadExamsTask replaces
     * it on each successful load, so refreshes do not add to earlier results.
     */
    private ArrayList<ExamData> examDataArrayList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created anew in each task's onPreExecute and dismissed in that task's onPostExecute.
     */
    private ProgressDialog progDailog;
    private Context context;
    private Util util;
    /**
     * Written by doInBackground and read by onPostExecute, instead of being passed as the
     * AsyncTask result, which is always null.
     */
    private String response;
    /**
     * Each stays 0 when the matching preference or JSON key is absent; stdId and divId come from
     * MyInfo, and stuId comes from the assetId1 field of the stored params.
     */
    private int stuId, stdId, divId, usrId, orgId, insId, ayrYear, dscId;
    private String resMyInfo;
    /**
     * Value of the activity intent extra: MCQ selects MCQ exams, and any other value selects
     * subjective exams.
     */
    private String activity;
    private LinearLayout layParent, layNoRecord, layNoInternet;
    /**
     * Set once in onCreate and passed to the adapter; a later swipe refresh does not re-check it.
     */
    private boolean isInternetAvailable;
    private SwipeRefreshLayout refreshExamsLayout;
    private TextView offlineMode;


    /**
     * Reads the ids, chooses online or cached loading, and wires swipe-to-refresh only when
     * online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exam);
        context = this;
        util = new Util();
        examDataArrayList = new ArrayList<>();

        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);
        layNoInternet = findViewById(R.id.layNoInternet);
        refreshExamsLayout = findViewById(R.id.refreshExamsLayout);
        offlineMode = findViewById(R.id.offlineMode);

        examType = findViewById(R.id.examType);

        recyclerView = findViewById(R.id.issued_books_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The caller must supply this extra, because it is compared with equals below outside any
        // try block; a null value would throw there.
        activity = getIntent().getStringExtra("activity");


        // Any failure in this block, such as missing preferences or a missing key, is caught and
        // leaves the ids not yet read at 0.
        try {
            SharedPreferences params = getSharedPreferences("user", Context.MODE_PRIVATE);
            String resParams = params.getString("params", null);
            JSONArray paramsArray = new JSONArray(resParams);
            // The stored params text is an array whose index 0 holds the status and index 1 holds
            // a data array; only the first entry of that array is read.
            String paramStatus = paramsArray.getJSONObject(0).getString("status");
            if (paramStatus.equals("SUCCESS")) {
                JSONArray data = paramsArray.getJSONObject(1).getJSONArray("data");
                JSONObject jsonObject = data.getJSONObject(0);
                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                ayrYear = jsonObject.getInt("ayrYear");
                dscId = jsonObject.getInt("dscId");
                usrId = jsonObject.getInt("usrId");
                stuId = jsonObject.getInt("assetId1");
            }

            // MyInfo is fetched over the network only when no non-empty copy is cached; the
            // fetched text is saved with commit, so later visits reuse it without a request.
            SharedPreferences prefMyInfo = getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
            String myInfo = prefMyInfo.getString("response", null);
            if (myInfo != null && !myInfo.equals("")) {
                resMyInfo = myInfo;
            } else if (checkConnection(context)) {
                resMyInfo = util.getMyInfo(usrId,ayrYear);
                prefMyInfo.edit().putString("response", resMyInfo).commit();
            }
            // Same two-element layout as params, except that data here is a single object rather
            // than an array.
            if (resMyInfo != null && !resMyInfo.equals("")) {
                JSONArray myInfoArray = new JSONArray(resMyInfo);
                String myInfostatus = myInfoArray.getJSONObject(0).getString("status");
                if (myInfostatus.equals("SUCCESS")) {
                    JSONObject data = myInfoArray.getJSONObject(1).getJSONObject("data");
                    stdId = data.getInt("stdId");
                    divId = data.getInt("divId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity.equals("MCQ"))
            examType.setText("MCQ Exams");
        else
            examType.setText("Subjective Exams");

        // Online, exams load only if a standard was found; without one the screen closes, since
        // both the request and the cache key depend on stdId.
        if (checkConnection(context)) {
            isInternetAvailable = true;
            if (stdId != 0) {
                new LoadExamsTask().execute();
            } else {
                Toast.makeText(context, "Could not get standard of student! Please try again later.", Toast.LENGTH_SHORT).show();
                finish();
            }
            refreshExamsLayout.setEnabled(true);
            refreshExamsLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Each pull starts another task and clears the swipe indicator at once; the
                    // task's progress dialog serves as the loading sign instead.
                    new LoadExamsTask().execute();
                    if (refreshExamsLayout.isRefreshing())
                        refreshExamsLayout.setRefreshing(false);
                }
            });
        } else {
            // Offline, swipe-to-refresh is disabled and the list comes only from what
            // LoadExamsTask last cached for these exact ids; stdId is not checked here, so a 0
            // simply forms part of the key.
            isInternetAvailable = false;
            refreshExamsLayout.setEnabled(false);
            SharedPreferences prefExams = getSharedPreferences("exams", Context.MODE_PRIVATE);
            String examsString = null;
            if (activity.equals("MCQ")) {
                // The key joins the six ids with underscores plus a suffix: orgId 3, insId 7,
                // dscId 2, stdId 10, divId 4 and stuId 55 give 3_7_2_10_4_55_mcq_exams, so a
                // change in any one id misses the cache.
                examsString = prefExams.getString(String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_")
                        .concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId)).concat("_")
                        .concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat("mcq_exams"), null);
            } else {
                examsString = prefExams.getString(String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_")
                        .concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId)).concat("_")
                        .concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat("online_exams"), null);
            }
            // Nothing is cached for this key, so only the no-internet layout is shown and the list
            // stays empty.
            if (examsString == null) {
                layNoInternet.setVisibility(View.VISIBLE);
            } else {
                try {
                    // The offline banner is shown as soon as a cached list exists, even if parsing
                    // it fails below (the screen then closes).
                    offlineMode.setVisibility(View.VISIBLE);
                    // The cached text is the data object saved by onPostExecute, so the exam array
                    // sits directly under its data key.
                    JSONObject examsObject = new JSONObject(examsString);
                    JSONArray data = examsObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataObject = data.getJSONObject(i);
                        ExamData d = new ExamData();
                        // Empty id strings become 0; a non-numeric one throws, which the catch
                        // below turns into a toast and closing the screen.
                        d.setStdId(!dataObject.getString("stdId").equals("") ? Integer.parseInt(dataObject.getString("stdId")) : 0);
                        d.setDivId(!dataObject.getString("divId").equals("") ? Integer.parseInt(dataObject.getString("divId")) : 0);
                        d.setAyrYear(!dataObject.getString("ayrYear").equals("") ? Integer.parseInt(dataObject.getString("ayrYear")) : 0);
                        d.setSubId(dataObject.getInt("subId"));
                        d.setExmId(dataObject.getInt("exmId"));
                        d.setSubName(dataObject.getString("subName"));
                        d.setExmName(dataObject.getString("exmName"));
                        d.setExmType(dataObject.getString("exmType"));
                        d.setExmDuration(dataObject.getString("exmDuration"));
                        d.setExmQuestionPaperLink(dataObject.getString("exmQuestionPaperLink"));
                        d.setExmAllowDownloadingQuestionPaper(dataObject.getString("exmAllowDownloadingQuestionPaper"));
                        d.setExmAllowUploadAnswerPaper(dataObject.getString("exmAllowUploadAnswerPaper"));
                        d.setExmMaxMarks(dataObject.getInt("exmMaxMarks"));
                        d.setExmMinPassingMarks(dataObject.getInt("exmMinPassingMarks"));
                        d.setExmStartTimeEndTime(dataObject.getString("exmStartTimeEndTime"));
                        d.setLvlExamYn(dataObject.getString("lvlExamYn"));
                        // Only MCQ exams read the marks date and option flags; for subjective
                        // exams, displayEvaluatedAnsSheet is not read on this cached path.
                        if (activity.equals("MCQ")) {
                            d.setExmMarksEnteredDate(dataObject.getString("exmMarksEnteredDate"));
                            // Each key is looked for in this exam's own object. A missing
                            // display-marks flag defaults to "N".
                            if (dataObject.toString().contains("exmDisplayMarksYn"))
                                d.setExmDisplayMarksYn(dataObject.getString("exmDisplayMarksYn"));
                            else d.setExmDisplayMarksYn("N");

                            // A missing revisit flag defaults to N on this cached path, whereas
                            // the online parse in onPostExecute defaults it to Y.
                            if (dataObject.toString().contains("exmAllowRevisitingYn"))
                                d.setExmAllowRevisitingYn(dataObject.getString("exmAllowRevisitingYn"));
                            else d.setExmAllowRevisitingYn("N");

                            if (dataObject.toString().contains("exmEnableQuestionWiseTimingsYn"))
                                d.setExmEnableQuestionWiseTimingsYn(dataObject.getString("exmEnableQuestionWiseTimingsYn"));
                            else d.setExmEnableQuestionWiseTimingsYn("N");
                        }
                        examDataArrayList.add(d);
                    }
                    if (examDataArrayList.size() > 0) {
                        layParent.setVisibility(View.VISIBLE);
                        layNoRecord.setVisibility(View.GONE);
                        // Exams lacking a duration or start time stay in examDataArrayList but are
                        // not shown, since the sort needs both values.
                        ArrayList<ExamData> examArrayList = new ArrayList<>();
                        for (ExamData ed : examDataArrayList) {
                            if (!ed.getExmDuration().equals("") && !ed.getExmStartTimeEndTime().equals(""))
                                examArrayList.add(ed);
                        }
                        // If every exam was filtered out, the no-record layout replaces the list.
                        if (examArrayList.size() > 0) {
                            // latest exam start first
                            Collections.sort(examArrayList, new Comparator<ExamData>() {
                                @Override
                                public int compare(ExamData examData, ExamData t1) {
                                    String duration1 = examData.getExmDuration();
                                    String duration2 = t1.getExmDuration();
                                    String time1 = examData.getExmStartTimeEndTime();
                                    String time2 = t1.getExmStartTimeEndTime();
                                    // The date is the part of exmDuration before its first @ (the
                                    // whole string if there is none), and the time is the matching
                                    // part of exmStartTimeEndTime; joined with a space they must
                                    // fit yyyy-MM-dd HH:mm:ss.
                                    String date1 = duration1.split("@")[0];
                                    String date2 = duration2.split("@")[0];
                                    String time1_1 = time1.split("@")[0];
                                    String time2_1 = time2.split("@")[0];
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date d1 = sdf.parse(date1.concat(" ").concat(time1_1));
                                        Date d2 = sdf.parse(date2.concat(" ").concat(time2_1));
                                        // Reversed comparison gives descending order: if exam A
                                        // starts after exam B, d2.compareTo(d1) is negative when
                                        // comparing A with B, so A sorts first.
                                        if (d1 != null && d2 != null)
                                            return d2.compareTo(d1);
                                        else
                                            return 0;
                                    } catch (Exception e) {
                                        // An unparsable date makes the pair compare as equal
                                        // instead of stopping the sort.
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            // The adapter receives only the filtered, sorted copy plus the online
                            // flag.
                            adapter = new ExamDetailsRecyclerAdapter(context, examArrayList, activity, isInternetAvailable);
                            recyclerView.setAdapter(adapter);
                        } else {
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layParent.setVisibility(View.GONE);
                        layNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parse error here abandons the partly built list and closes the screen.
                    e.printStackTrace();
                    Toast.makeText(context, "Error occurred while fetching the data.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Runs one exam fetch off the main thread; onPreExecute and onPostExecute run on the main
     * thread, so views are changed only in those two methods.
     */
    public class LoadExamsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset first, so a failed request is seen as null rather than as an earlier task's
            // response.
            response = null;
            try {
                // MCQ uses getMCQExams and every other value uses getOnlineExamsV2, both with the
                // same six ids as strings; divId and usrId are not sent.
                if (activity.equals("MCQ")) {
                    response = util.getMCQExams(String.valueOf(orgId), String.valueOf(insId),
                            String.valueOf(dscId), String.valueOf(ayrYear), String.valueOf(stdId),
                            String.valueOf(stuId));
                } else {
                    response = util.getOnlineExamsV2(String.valueOf(orgId), String.valueOf(insId),
                            String.valueOf(dscId), String.valueOf(ayrYear), String.valueOf(stdId),
                            String.valueOf(stuId));
                }
            } catch (Exception e) {
                // An exception leaves response null, which onPostExecute reports as a connection
                // failure.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissed first, so every outcome below removes it, including the ones that
                // close the screen.
                if (progDailog != null)
                    progDailog.dismiss();

                if (response != null) {

                    // The response uses the same layout as the cache: index 0 holds the status,
                    // and index 1 holds the object whose data array lists the exams.
                    JSONArray dataArray = new JSONArray(response);

                    String status = dataArray.getJSONObject(0).getString("status");
                    if (status.equals("SUCCESS")) {
                        // A fresh list for each successful load keeps repeated refreshes from
                        // adding duplicates.
                        examDataArrayList = new ArrayList<>();
                        JSONObject finalDataObject = dataArray.getJSONObject(1);
                        if (activity.equals("MCQ")) {
                            // The data object is cached before parsing, under the same key
                            // onCreate reads offline, so the cache is updated even if the parse
                            // below then fails.
                            SharedPreferences prefExams = getSharedPreferences("exams", Context.MODE_PRIVATE);
                            String examsKey = String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_")
                                    .concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId)).concat("_")
                                    .concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat("mcq_exams");
                            prefExams.edit().putString(examsKey,finalDataObject.toString()).commit();
                        } else {
                            SharedPreferences prefExams = getSharedPreferences("exams", Context.MODE_PRIVATE);
                            String examsKey = String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_")
                                    .concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId)).concat("_")
                                    .concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat("online_exams");
                            prefExams.edit().putString(examsKey,finalDataObject.toString()).commit();
                        }
                        // Each entry is parsed field by field; any missing required key or
                        // non-numeric id throws and ends in the outer catch.
                        JSONArray data = finalDataObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObject = data.getJSONObject(i);
                            ExamData d = new ExamData();
                            d.setStdId(!dataObject.getString("stdId").equals("") ? Integer.parseInt(dataObject.getString("stdId")) : 0);
                            d.setDivId(!dataObject.getString("divId").equals("") ? Integer.parseInt(dataObject.getString("divId")) : 0);
                            d.setAyrYear(!dataObject.getString("ayrYear").equals("") ? Integer.parseInt(dataObject.getString("ayrYear")) : 0);
                            d.setSubId(dataObject.getInt("subId"));
                            d.setExmId(dataObject.getInt("exmId"));
                            d.setSubName(dataObject.getString("subName"));
                            d.setExmName(dataObject.getString("exmName"));
                            d.setExmType(dataObject.getString("exmType"));
                            d.setExmDuration(dataObject.getString("exmDuration"));
                            d.setExmQuestionPaperLink(dataObject.getString("exmQuestionPaperLink"));
                            d.setExmAllowDownloadingQuestionPaper(dataObject.getString("exmAllowDownloadingQuestionPaper"));
                            d.setExmAllowUploadAnswerPaper(dataObject.getString("exmAllowUploadAnswerPaper"));
                            d.setExmMaxMarks(dataObject.getInt("exmMaxMarks"));
                            d.setExmMinPassingMarks(dataObject.getInt("exmMinPassingMarks"));
                            d.setExmStartTimeEndTime(dataObject.getString("exmStartTimeEndTime"));
                            d.setLvlExamYn(dataObject.getString("lvlExamYn"));
                            if (activity.equals("MCQ")) {
                                d.setExmMarksEnteredDate(dataObject.getString("exmMarksEnteredDate"));
                                // A missing marks or question-timing flag defaults to N and a
                                // missing revisit flag to Y; the presence test searches the
                                // object's whole JSON text, so a key name appearing inside any
                                // value also counts as present.
                                if (dataObject.toString().contains("exmDisplayMarksYn"))
                                    d.setExmDisplayMarksYn(dataObject.getString("exmDisplayMarksYn"));
                                else d.setExmDisplayMarksYn("N");

                                if (dataObject.toString().contains("exmAllowRevisitingYn"))
                                    d.setExmAllowRevisitingYn(dataObject.getString("exmAllowRevisitingYn"));
                                else d.setExmAllowRevisitingYn("Y");

                                if (dataObject.toString().contains("exmEnableQuestionWiseTimingsYn"))
                                    d.setExmEnableQuestionWiseTimingsYn(dataObject.getString("exmEnableQuestionWiseTimingsYn"));
                                else d.setExmEnableQuestionWiseTimingsYn("N");
                            } else {
                                // Subjective exams read only the evaluated answer sheet flag,
                                // which defaults to Y when absent.
                                if (dataObject.toString().contains("displayEvaluatedAnsSheet"))
                                    d.setDisplayEvaluatedAnsSheet(dataObject.getString("displayEvaluatedAnsSheet"));
                                else d.setDisplayEvaluatedAnsSheet("Y");
                            }
                            examDataArrayList.add(d);
                        }
                        if (examDataArrayList.size() > 0) {
                            layParent.setVisibility(View.VISIBLE);
                            layNoRecord.setVisibility(View.GONE);
                            // Applies the same rules as the cached path in onCreate: exams without
                            // a duration or start time are hidden, and the rest are sorted newest
                            // first.
                            ArrayList<ExamData> examArrayList = new ArrayList<>();
                            for (ExamData ed : examDataArrayList) {
                                if (!ed.getExmDuration().equals("") && !ed.getExmStartTimeEndTime().equals(""))
                                    examArrayList.add(ed);
                            }
                            if (examArrayList.size() > 0) {
                                // latest exam start first
                                Collections.sort(examArrayList, new Comparator<ExamData>() {
                                    @Override
                                    public int compare(ExamData examData, ExamData t1) {
                                        String duration1 = examData.getExmDuration();
                                        String duration2 = t1.getExmDuration();
                                        String time1 = examData.getExmStartTimeEndTime();
                                        String time2 = t1.getExmStartTimeEndTime();
                                        String date1 = duration1.split("@")[0];
                                        String date2 = duration2.split("@")[0];
                                        String time1_1 = time1.split("@")[0];
                                        String time2_1 = time2.split("@")[0];
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date d1 = sdf.parse(date1.concat(" ").concat(time1_1));
                                            Date d2 = sdf.parse(date2.concat(" ").concat(time2_1));
                                            if (d1 != null && d2 != null)
                                                return d2.compareTo(d1);
                                            else
                                                return 0;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                });

                                // A new adapter replaces any previous one, so each refresh redraws
                                // the whole list.
                                adapter = new ExamDetailsRecyclerAdapter(context, examArrayList, activity, isInternetAvailable);
                                recyclerView.setAdapter(adapter);
                            } else {
                                layParent.setVisibility(View.GONE);
                                layNoRecord.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-SUCCESS status is treated as an empty list rather than as an
                        // error, and nothing is cached.
                        layParent.setVisibility(View.GONE);
                        layNoRecord.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A null response means the request failed or threw; the screen closes and the
                    // cached list is not used.
                    Toast.makeText(context, "Couldn't connect to server at the moment. Please try again later..", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any JSON or parsing failure, including in the cache write, shows a generic error
                // and closes the screen.
                Toast.makeText(context, "Error occurred while fetching the data.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Closes this screen; the View argument is unused.
     */
    public void goBack(View view) {
        this.finish();
    }

    /**
     * Returns true only when an active network of Wi-Fi or mobile type exists; any other type, no
     * active network, a missing ConnectivityManager or an exception gives false.
     */
    public boolean checkConnection(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = null;
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo activeNetwork = null;
                activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null)// connected to the internet
                {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Logs the network type name to standard output before accepting it.
                        System.out.println(activeNetwork.getTypeName());
                        result = true;
                    }
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(activeNetwork.getTypeName());
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, leaving result false, so the caller treats the device as
            // offline.
            System.out.println("Exception at network connection....." + e);
        }
        return result;
    }

}
