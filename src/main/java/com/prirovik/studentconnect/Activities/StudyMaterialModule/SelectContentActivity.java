/*
 * Looks up the signed-in student's ids, fetches the study-material items for one subject on a
 * background task, and lists them. onCreate reads organisation, institute, year, dsc, user and
 * student ids from the "user" preferences. It then reads stdId and divId from the "MyInfo"
 * preferences, fetching and storing that reply through Util when it is absent. LoadContentTask's
 * doInBackground sends those ids plus the intent's subId to the server and stores the reply in the
 * response field. onPostExecute parses the reply on the main thread and shows the list, the
 * no-record panel, or a toast before closing.
 */
package com.prirovik.studentconnect.Activities.StudyMaterialModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Adapters.StudyContentRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.StudyMaterialData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContentActivity extends AppCompatActivity {

    private Context context;
    /**
     * These stay 0 when the session JSON is absent, malformed or not SUCCESS, because the catch in
     * onCreate only logs; zeros are then sent to the server as "0".
     */
    private int orgId, insId, ayrYear, dscId, usrId, stuId, stdId, divId;
    /**
     * Written by doInBackground and read by onPostExecute. AsyncTask runs the second after the
     * first, so the read sees the finished fetch.
     */
    private String response;

    /**
     * Comes from the "subId" intent extra, defaulting to 0 when the caller passes none.
     */
    private int subId;

    private Util util;

    private ProgressDialog progDailog;
    private LinearLayout layParent, layNoRecord, layNoInternet;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so every instance of this activity shares one list; onCreate swaps in a fresh empty
     * list before each load so items from an earlier visit are not appended to.
     */
    private static ArrayList<StudyMaterialData> studyMaterialDataArrayList;
    private RecyclerView.Adapter adapter;

    private String resMyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_content);

        context = this;
        util = new Util();
        studyMaterialDataArrayList = new ArrayList<>();

        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);
        layNoInternet = findViewById(R.id.layNoInternet);
        recyclerView = findViewById(R.id.issued_books_recycler_view);

        recyclerView.setHasFixedSize(true);

        try {
            // take out session values from shared preference

            SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
            // If nothing was saved or the text is not a JSON array, the exception goes to the
            // catch below and every id keeps its default of 0.
            String params = pref.getString("params", null);
            // Expected shape: element 0 carries "status", and element 1 carries a "data" array
            // whose first object holds the ids.
            JSONArray arr = new JSONArray(params);
            JSONObject obj1 = arr.getJSONObject(0);
            String status = obj1.getString("status");
            if (status.equals("SUCCESS")) {
                JSONObject obj2 = arr.getJSONObject(1);
                JSONArray jsonArray = obj2.getJSONArray("data");
                // extract data from json
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                ayrYear = jsonObject.getInt("ayrYear");
                dscId = jsonObject.getInt("dscId");
                usrId = jsonObject.getInt("usrId");
                stuId = jsonObject.getInt("assetId1");
            }


            // The first screen that needs MyInfo fetches and stores it; afterwards the stored copy
            // is reused as is and is never refreshed here.
            SharedPreferences pref2 = getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
            String savedResMyInfo = pref2.getString("response", null);
            if (savedResMyInfo != null) {
                resMyInfo = savedResMyInfo;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                // commit writes synchronously. Putting a null value removes the key, so a failed
                // fetch caches nothing and the next visit fetches again.
                pref2.edit().putString("response", resMyInfo).commit();
            }
            if (resMyInfo != null) {
                JSONArray arr2 = new JSONArray(resMyInfo);
                JSONObject obj22 = arr2.getJSONObject(0);
                String status2 = obj22.getString("status");
                if (status2.equals("SUCCESS")) {
                    JSONObject obj2 = arr2.getJSONObject(1);
                    // Unlike the session params, "data" here is a single object, not an array.
                    JSONObject jsonObject2 = obj2.getJSONObject("data");
                    // extract data from json
                    stdId = jsonObject2.getInt("stdId");
                    divId = jsonObject2.getInt("divId");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        subId = getIntent().getIntExtra("subId", 0);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());



        // Started only after every id above is set, since doInBackground reads those fields
        // directly.
        new LoadContentTask().execute();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * A non-static inner class, so it reads and writes the activity's fields and views directly.
     */
    public class LoadContentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // making progress dialog visible to user on every event happen in background.
            progDailog = new
                    ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the fetch is still
            // running.
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // when task is completed dismiss the progress dialog.
                if (progDailog != null) {
                    progDailog.dismiss();
                }

                // check if response is null to show the message that server is not responding at the moment.
                if (response != null) {
                    JSONArray arr = new JSONArray(response);
                    JSONObject obj1 = arr.getJSONObject(0);
                    String status = obj1.getString("status");
                    // Any status other than SUCCESS shows the no-record panel instead of the list.
                    if (status.equals("SUCCESS")) {
                        // extract data from json
                        JSONObject obj2 = arr.getJSONObject(1);
                        JSONArray jsonArray2 = obj2.getJSONArray("data");
                        // Every item must carry all of these keys. One missing key throws, and the
                        // catch shows the no-record panel instead of the items parsed so far.
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                            StudyMaterialData studyMaterialData = new StudyMaterialData();
                            studyMaterialData.setUniId(jsonObject2.getInt("uniId"));
                            studyMaterialData.setSubId(jsonObject2.getInt("subId"));
                            studyMaterialData.setSunId(jsonObject2.getInt("sunId"));
                            studyMaterialData.setSubName(jsonObject2.getString("subName"));
                            studyMaterialData.setSunFromDate(jsonObject2.getString("sunFromDate"));
                            studyMaterialData.setSunToDate(jsonObject2.getString("sunToDate"));
                            studyMaterialData.setElcUploadedDate(jsonObject2.getString("elcUploadedDate"));
                            studyMaterialData.setUniName(jsonObject2.getString("uniName"));
                            studyMaterialData.setSubUniName(jsonObject2.getString("subUniName"));
                            studyMaterialData.setElcId(jsonObject2.getInt("eclId"));
                            studyMaterialData.setElcLink(jsonObject2.getString("elcLink"));
                            studyMaterialData.setElcDescription(jsonObject2.getString("elcDescription"));
                            studyMaterialData.setElcUploadedByUsrFullName(jsonObject2.getString("elcUploadedByUsrFullName"));
                            studyMaterialData.setElcContentTypeVpa(jsonObject2.getString("elcContentTypeVpa"));

                            studyMaterialDataArrayList.add(studyMaterialData);
                        }
                        // A SUCCESS reply whose "data" array is empty leaves the list empty and
                        // lands in the else branch.
                        if(studyMaterialDataArrayList.size() > 0) {
                            layParent.setVisibility(View.VISIBLE);
                            layNoRecord.setVisibility(View.GONE);
                            // keep the data inside adapter.
                            adapter = new StudyContentRecyclerAdapter(context, studyMaterialDataArrayList);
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
                    // A null response means the fetch threw or returned nothing; the user sees a
                    // toast and the screen closes.
                    Toast.makeText(context, "Couldn't connect to server at the moment. Please try again later..", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                layParent.setVisibility(View.GONE);
                layNoRecord.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // fetch e-learning contents for the student's standard and the selected subject
                response = util.getElearningContentsByStd(String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId), String.valueOf(ayrYear), String.valueOf(stdId), String.valueOf(subId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result travels through the response field instead, so the s parameter of
            // onPostExecute is always null.
            return null;
        }
    }
}
