/*
 * Looks up the signed-in student's ids, fetches the subjects of the student's standard on a
 * background task, and shows them in a two-column grid. onCreate reads organisation, institute,
 * year, dsc, user and student ids from the "user" preferences. It reads stdId and divId from the
 * "MyInfo" preferences, fetching and storing that reply through Util when it is absent.
 * LoadSubjectsTask stores the server reply in the response field during doInBackground.
 * onPostExecute parses that reply into SubjectData items, then shows the grid, shows the no-record
 * panel, or toasts and closes. The adapter receives the session ids together with the subject
 * list.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Adapters.SubjectSelectionForContentRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.SubjectData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectSelectionActivity extends AppCompatActivity {

    private Context context;
    /**
     * Each id stays 0 if its JSON is absent, malformed or not SUCCESS, because the catch in
     * onCreate only logs.
     */
    private int orgId, insId, ayrYear, dscId, usrId, stuId, stdId, divId;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the read sees the stored reply.
     */
    private String response;

    private Util util;

    private ProgressDialog progDailog;
    private LinearLayout layParent, layNoRecord, layNoInternet;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so it is shared by every instance of this activity; onCreate swaps in a new empty
     * list so each load starts from zero items.
     */
    private static ArrayList<SubjectData> subjectData;
    private RecyclerView.Adapter adapter;

    private String resMyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_selection);

        context = this;
        util = new Util();
        subjectData = new ArrayList<>();

        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);
        layNoInternet = findViewById(R.id.layNoInternet);
        recyclerView = findViewById(R.id.issued_books_recycler_view);

        recyclerView.setHasFixedSize(true);

        try {
            // take out session values from shared preference

            SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
            // If nothing was saved or the text is not a JSON array, the catch below takes over and
            // every id keeps its default of 0.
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
                // The student id is read from the "assetId1" key.
                stuId = jsonObject.getInt("assetId1");
            }


            // Shares the "MyInfo" cache with the content screen, so whichever screen opens first
            // fetches it and the other reuses it.
            SharedPreferences pref2 = getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
            String savedResMyInfo = pref2.getString("response", null);
            if (savedResMyInfo != null) {
                resMyInfo = savedResMyInfo;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                // commit writes at once. A null reply removes the key, so a failed fetch is
                // retried on the next visit.
                pref2.edit().putString("response", resMyInfo).commit();
            }
            if (resMyInfo != null) {
                JSONArray arr2 = new JSONArray(resMyInfo);
                JSONObject obj22 = arr2.getJSONObject(0);
                String status2 = obj22.getString("status");
                if (status2.equals("SUCCESS")) {
                    JSONObject obj2 = arr2.getJSONObject(1);
                    // Here "data" is one object rather than an array.
                    JSONObject jsonObject2 = obj2.getJSONObject("data");
                    // extract data from json
                    stdId = jsonObject2.getInt("stdId");
                    divId = jsonObject2.getInt("divId");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Subjects are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Runs only after the ids above are set, because doInBackground reads those fields.
        new LoadSubjectsTask().execute();
    }

    public void goBack(View view) {
        finish();
    }

    public class LoadSubjectsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // making progress dialog visible to user on every event happen in background.
            progDailog = new
                    ProgressDialog(context);
            progDailog.setMessage("Fetching Subjects...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            // The spinner cannot be cancelled by the user and stays until onPostExecute dismisses
            // it.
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
                    if (status.equals("SUCCESS")) {
                        // extract data from json
                        JSONObject obj2 = arr.getJSONObject(1);
                        JSONArray jsonArray2 = obj2.getJSONArray("data");
                        // Each item must carry "subId" and "subName"; a missing key throws and
                        // stops the loop, and the grid is left unset.
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                            SubjectData subData = new SubjectData();
                            subData.setSubId(jsonObject2.getInt("subId"));
                            subData.setSubName(jsonObject2.getString("subName"));

                            subjectData.add(subData);
                        }
                        // A SUCCESS reply with an empty "data" array shows the no-record panel.
                        if(subjectData.size() > 0) {
                            layParent.setVisibility(View.VISIBLE);
                            layNoRecord.setVisibility(View.GONE);
                            // keep the data inside adapter.
                            adapter = new SubjectSelectionForContentRecyclerAdapter(context, subjectData, orgId, insId, dscId, ayrYear, stdId);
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
                    // A null response means the fetch threw or returned nothing; a toast is shown
                    // and the screen closes.
                    Toast.makeText(context, "Couldn't connect to server at the moment. Please try again later..", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                // Here a parse error is only logged, so the panels keep the visibility set by the
                // layout.
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // fetch the subjects of the student's standard
                response = util.getAcademicStdSubForStu(String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId), String.valueOf(ayrYear), String.valueOf(stdId), String.valueOf(stuId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads the response field instead.
            return null;
        }
    }
}
