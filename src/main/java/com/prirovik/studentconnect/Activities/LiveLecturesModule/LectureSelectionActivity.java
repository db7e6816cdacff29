/*
 * Lists the current day's live lectures for the logged-in student, backed by a per-day cache in
 * the "user" preferences. onCreate loads the organisation, institute, year and student ids the
 * same way other screens do, formats today's date, and, only when a connection exists, looks for a
 * cached list under a key that joins those ids, the date and "liveLectures". A cache hit fills the
 * adapter directly; a miss runs LoadLecturesTask, which fetches into the response field, parses
 * each entry into a LectureData, writes a non-empty list back under the same key and shows it.
 * Pull-to-refresh reruns the task when connected, and having no connection at start shows a
 * non-cancelable dialog that closes the screen.
 */
package com.prirovik.studentconnect.Activities.LiveLecturesModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.Adapters.LectureSelectionRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.LectureData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LectureSelectionActivity extends AppCompatActivity {

    private Context context;

    private SimpleDateFormat formatter1;
    private String currentDate;

    private Util util;
    private String response, resMyInfo;
    private ProgressDialog progDailog;

    private RecyclerView recyclerView;
    /**
     * The list is static, so it belongs to the class rather than to one screen instance; onCreate
     * and each successful load replace it.
     */
    private static ArrayList<LectureData> lectureDataArrayList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refreshExamsLayout;

    private LinearLayout layParent, layNoRecord, layNoInternet;

    private int orgId;
    private int insId;
    private int ayrYear;
    private int dscId;
    private int stdId;
    private int divId;
    private int usrId;
    private int stuId;
    private boolean responseServerReachable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_selection);

        context = this;
        util = new Util();

        lectureDataArrayList = new ArrayList<>();

        try {
            SharedPreferences sharedPreferencesUser = getSharedPreferences("user", Context.MODE_PRIVATE);
            String paramsJsonStr = sharedPreferencesUser.getString("params", null);

            // A missing or malformed "params" string throws into the catch below, leaving every id
            // at 0, and those zeros then feed both the cache key and the request.
            JSONArray paramsArr = new JSONArray(paramsJsonStr);
            if (paramsArr.getJSONObject(0).getString("status").equals("SUCCESS")) {
                JSONArray params = paramsArr.getJSONObject(1).getJSONArray("data");
                JSONObject studentDetails = params.getJSONObject(0);
                orgId = studentDetails.getInt("orgId");
                insId = studentDetails.getInt("insId");
                ayrYear = studentDetails.getInt("ayrYear");
                dscId = studentDetails.getInt("dscId");
                usrId = studentDetails.getInt("usrId");
                stuId = studentDetails.getInt("assetId1");
            }

            SharedPreferences sharedPreferences = getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
            String myInfo = sharedPreferences.getString("response", null);
            if (myInfo != null) {
                resMyInfo = myInfo;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                sharedPreferences.edit().putString("response", resMyInfo).commit();
            }
            if (resMyInfo != null) {
                ///////// My Info Response ////////////////////////////////////////////////////////////
                JSONArray myInfoArr = new JSONArray(resMyInfo);
                if (myInfoArr.getJSONObject(0).getString("status").equals("SUCCESS")) {
                    JSONObject myInfoObj = myInfoArr.getJSONObject(1).getJSONObject("data");
                    stdId = myInfoObj.getInt("stdId");
                    divId = myInfoObj.getInt("divId");
                }
                //////////////////////////////////////////////////////////////////////////////////////
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pattern yields a day string in the device's default time zone, so the cache key
        // changes when the day changes. A list cached on one day is never read on the next; that
        // day fetches again.
        formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = formatter1.format(new Date());

        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);
        layNoInternet = findViewById(R.id.layNoInternet);

        refreshExamsLayout = findViewById(R.id.refreshExamsLayout);

        recyclerView = findViewById(R.id.issued_books_recycler_view);
        recyclerView.setHasFixedSize(true);

        //Create linear layout manager -> vertical orientation
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The swipe indicator is stopped at once because the task shows its own progress dialog.
        // When offline, a swipe does nothing but stop the indicator.
        refreshExamsLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (util.checkConnection(context)) {
                    new LoadLecturesTask().execute();
                }

                if (refreshExamsLayout.isRefreshing()) {
                    refreshExamsLayout.setRefreshing(false);
                }
            }
        });

        // The cache is consulted only when online, so an offline start shows the dialog even if
        // today's list is cached.
        if (util.checkConnection(context)) {
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            // The key has the form orgId_insId_dscId_stuId_ayrYear_date_liveLectures. For example,
            // ids 3, 5, 1 and 42 give "3_5_1_42_", then the year, the date and "liveLectures".
            // LoadLecturesTask builds the identical string when writing, so any change must be
            // made in both places.
            String liveLectures = sharedPreferences.getString(
                    String.valueOf(orgId).concat("_")
                            .concat(String.valueOf(insId)).concat("_")
                            .concat(String.valueOf(dscId)).concat("_")
                            .concat(String.valueOf(stuId)).concat("_")
                            .concat(String.valueOf(ayrYear)).concat("_")
                            .concat(currentDate).concat("_")
                            .concat("liveLectures")
                    , "");

            // The empty default marks a cache miss; an empty list is never written, so a hit
            // always holds at least one lecture.
            if (!liveLectures.equals("")) {
                Type lectureListType = new TypeToken<ArrayList<LectureData>>() {}.getType();
                lectureDataArrayList = new Gson().fromJson(liveLectures, lectureListType);

                fillLectureTableWithValues(lectureDataArrayList);
            } else {
                new LoadLecturesTask().execute();
            }
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Student Connect")
                    .setCancelable(false)
                    .setMessage("You need to have internet connection for this module.")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The list and no-record layouts are made visible or hidden as a pair, here favouring the
     * list; callers pass only non-empty lists.
     */
    public void fillLectureTableWithValues(ArrayList<LectureData> lectureDataArrayList) {

        layParent.setVisibility(View.VISIBLE);
        layNoRecord.setVisibility(View.GONE);

        adapter = new LectureSelectionRecyclerAdapter(context, lectureDataArrayList);
        recyclerView.setAdapter(adapter);
    }

    public class LoadLecturesTask extends AsyncTask<String, String, String> {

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (progDailog != null)
                    progDailog.dismiss();

                if (response != null) {
                    JSONArray responseArr = new JSONArray(response);
                    if (responseArr.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        // A fresh list replaces the old one. If an entry fails to parse, the
                        // exception stops the loop and the no-record view is shown.
                        lectureDataArrayList = new ArrayList<>();

                        JSONArray responseDataArr = responseArr.getJSONObject(1).getJSONArray("data");
                        for (int i = 0; i < responseDataArr.length(); i++) {
                            JSONObject lectureObj = responseDataArr.getJSONObject(i);

                            LectureData lectureData = new LectureData();
                            lectureData.setStdId(lectureObj.getInt("stdId"));
                            lectureData.setDivId(lectureObj.getInt("divId"));
                            // An empty prdId becomes 0. Otherwise getInt also accepts a numeric
                            // string, so "4" gives 4, while any other text throws and ends the
                            // whole load in the catch below. tepPrdIndex two lines down follows
                            // the same rule.
                            lectureData.setPrdId(lectureObj.getString("prdId").equals("") ? 0 : lectureObj.getInt("prdId"));
                            lectureData.setStfId(lectureObj.getInt("stfId"));
                            lectureData.setSubId(lectureObj.getInt("subId"));
                            lectureData.setTepPrdIndex(lectureObj.getString("tepPrdIndex").equals("") ? 0 : lectureObj.getInt("tepPrdIndex"));
                            lectureData.setStdName(lectureObj.getString("stdName"));
                            lectureData.setDivName(lectureObj.getString("divName"));
                            lectureData.setSubName(lectureObj.getString("subName"));
                            lectureData.setStfName(lectureObj.getString("stfName"));
                            lectureData.setStartTime(lectureObj.getString("startTime"));
                            lectureData.setEndTime(lectureObj.getString("endTime"));
                            lectureData.setStatus(lectureObj.getString("status"));
                            lectureData.setMeetingLink(lectureObj.getString("meetingLink"));

                            lectureDataArrayList.add(lectureData);
                        }

                        if (lectureDataArrayList.size() > 0) {
                            // currentDate here is the value doInBackground just set, so the cache
                            // is written under the date of the fetch, which may differ from the
                            // date onCreate used to look it up.
                            String liveLecturesKey = String.valueOf(orgId).concat("_")
                                    .concat(String.valueOf(insId)).concat("_")
                                    .concat(String.valueOf(dscId)).concat("_")
                                    .concat(String.valueOf(stuId)).concat("_")
                                    .concat(String.valueOf(ayrYear)).concat("_")
                                    .concat(currentDate).concat("_")
                                    .concat("liveLectures");

                            // Writing under the same day's key replaces any earlier list, so a
                            // refresh overwrites the cache with the newest reply.
                            String liveLectures = new Gson().toJson(lectureDataArrayList);
                            getSharedPreferences("user", Context.MODE_PRIVATE)
                                    .edit().putString(liveLecturesKey, liveLectures).commit();

                            fillLectureTableWithValues(lectureDataArrayList);
                        } else {
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layParent.setVisibility(View.GONE);
                        layNoRecord.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Unlike the homework screen, a failed request shows no message here, only the
                    // no-record layout.
                    layParent.setVisibility(View.GONE);
                    layNoRecord.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                layParent.setVisibility(View.GONE);
                layNoRecord.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The date is recomputed before each fetch, so the request and the cache key stay
                // on the day of the fetch even when the screen stays open past midnight.
                formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                currentDate = formatter1.format(new Date());

                // The student asset id and the other profile ids go as strings together with the
                // date; the reply is kept in the field for onPostExecute, and an exception leaves
                // response unchanged.
                response = util.getLiveLecturesStudent(String.valueOf(orgId),
                        String.valueOf(insId), String.valueOf(dscId),
                        String.valueOf(stuId), String.valueOf(ayrYear),
                        currentDate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
