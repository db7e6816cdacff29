/*
 * Shows a teacher's evaluation of one homework: remarks, marks, grade and the evaluated answer
 * sheets as a list of URLs. onCreate reads organisation and student ids from the "user"
 * preferences and the class ids from the "MyInfo" response, fetching and caching that response if
 * it is absent. It then decodes the homework passed as JSON in the "homeworkObject" extra, binds
 * the views and starts GetUploadedDocumentsTask. The task's background step stores the raw reply
 * in the shared response field, and its main-thread step parses that field to fill the text views
 * and the adapter, or to show the no-record layout.
 */
package com.prirovik.studentconnect.Activities.HomeworkModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.Adapters.UploadedDocsRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.HomeworkData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewEvaluatedHomeworkSheetsActivity extends AppCompatActivity {

    private Context context;

    private HomeworkData homeworkData;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private LinearLayout layParent, layNoRecord, layNoInternet;

    private Util util;
    private ProgressDialog progDailog;
    private String response, resMyInfo;

    private int hwkId;
    private int orgId;
    private int insId;
    private int ayrYear;
    private int dscId;
    private int stdId;
    private int divId;
    private int stuId;
    private int usrId;

    TextView remark, marks, grade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_evaluated_homework_sheets);

        context = this;
        util = new Util();

        try {
            SharedPreferences sharedPreferencesUser = getSharedPreferences("user", Context.MODE_PRIVATE);
            String paramsJsonStr = sharedPreferencesUser.getString("params", null);

            // The stored value is expected to be a JSON array of a status object followed by an
            // object whose "data" array holds the student details. Any exception here, including a
            // missing string, lands in the catch below and leaves the ids at 0.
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

            // The "MyInfo" response is shared with other screens through this preference key, so
            // it is fetched over the network only when no screen has cached it yet.
            SharedPreferences sharedPreferences = getSharedPreferences("MyInfo", MODE_PRIVATE);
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
                    // stdId and divId are read here, but the request below takes class, division
                    // and year from the homework object instead.
                    stdId = myInfoObj.getInt("stdId");
                    divId = myInfoObj.getInt("divId");
                }
                //////////////////////////////////////////////////////////////////////////////////////
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String homeworkObjectStr = intent.getStringExtra("homeworkObject");

        // The anonymous TypeToken subclass captures the generic type that Gson needs to build a
        // HomeworkData from the extra string.
        Type homeworkObjectType = new TypeToken<HomeworkData>() {
        }.getType();
        homeworkData = new Gson().fromJson(homeworkObjectStr, homeworkObjectType);

        remark = findViewById(R.id.remark);
        marks = findViewById(R.id.marks);
        grade = findViewById(R.id.grade);

        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);
        layNoInternet = findViewById(R.id.layNoInternet);

        recyclerView = findViewById(R.id.issued_books_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The task reads the homework id from homeworkData itself, so it does not depend on hwkId,
        // which is assigned only after this call.
        new GetUploadedDocumentsTask().execute();

        if (homeworkData != null) {
            hwkId = homeworkData.getHwkId();
        }
    }

    public void goBack(View view) {
        finish();
    }

    public class GetUploadedDocumentsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Fetching documents...");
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
                // response stays null when the request throws, including when homeworkData is
                // null, so that case shows the "couldn't reach servers" message.
                if (response != null) {
                    JSONArray responseArr = new JSONArray(response);
                    if (responseArr.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        JSONObject responseDataArr = responseArr.getJSONObject(1).getJSONObject("data");

                        String urlsStr = responseDataArr.getString("evaluatedUrls");
                        String remarkStr = responseDataArr.getString("teacherRemarks");
                        String marksStr = responseDataArr.getString("marks");
                        String gradeStr = responseDataArr.getString("grades");

                        // org.json's getString turns a JSON null into the text "null", so both
                        // that text and an empty value show as "-". For example, marks "null"
                        // displays "-" and marks "8" displays "8".
                        remark.setText(!remarkStr.equals("") && !remarkStr.equals("null") ? remarkStr : "-");
                        marks.setText(!marksStr.equals("") && !marksStr.equals("null") ? marksStr : "-");
                        grade.setText(!gradeStr.equals("") && !gradeStr.equals("null") ? gradeStr : "-");

                        if (!urlsStr.equals("")) {
                            // Blank or "null" pieces are dropped. For example, "a.pdf,,null,b.pdf"
                            // splits into four pieces and keeps two, "a.pdf" and "b.pdf". An input
                            // such as "," leaves nothing and falls to the no-record view.
                            String[] urls = urlsStr.split(",");
                            ArrayList<String> urlsNewList = new ArrayList<>();
                            for (String url : urls) {
                                if (url != null && !url.equals("") && !url.equals("null")) {
                                    urlsNewList.add(url);
                                }
                            }

                            if (urlsNewList.size() > 0) {
                                layParent.setVisibility(View.VISIBLE);
                                layNoRecord.setVisibility(View.GONE);

                                adapter = new UploadedDocsRecyclerAdapter(context, urlsNewList);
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
                        // A reply whose first element is not SUCCESS hides the list but still
                        // leaves the text views untouched.
                        layParent.setVisibility(View.GONE);
                        layNoRecord.setVisibility(View.VISIBLE);

                        Toast.makeText(context, "Failed to get the documents at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    layParent.setVisibility(View.GONE);
                    layNoRecord.setVisibility(View.VISIBLE);

                    Toast.makeText(context, "Couldn't reach servers at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                layParent.setVisibility(View.GONE);
                layNoRecord.setVisibility(View.VISIBLE);

                Toast.makeText(context, "Failed to get the documents at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The ids are sent as strings. The student asset id comes from the preferences,
                // and class, division, year and homework come from the homework object.
                response = util.getEvaluatedAnswerSheetsForHomework(
                        String.valueOf(orgId),
                        String.valueOf(insId),
                        String.valueOf(dscId),
                        String.valueOf(homeworkData.getStdId()),
                        String.valueOf(homeworkData.getDivId()),
                        String.valueOf(homeworkData.getAyrYear()),
                        String.valueOf(stuId),
                        String.valueOf(homeworkData.getHwkId())
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
