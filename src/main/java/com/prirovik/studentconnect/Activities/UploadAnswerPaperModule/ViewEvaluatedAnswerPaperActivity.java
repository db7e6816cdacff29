/*
 * Shows a student's evaluated answer sheets and total marks for one exam. onCreate reads the
 * organisation, institute, dsc and student ids from the JSON saved under the "user" preferences
 * and takes the other exam filters from the launching intent. It then sets up the list and starts
 * GetUploadedDocumentsTask. The task shows a spinner and calls
 * Util.getEvaluatedAnswerSheetsWithMarksForExam on a background thread. Back on the main thread it
 * parses the reply into EvaluatedAnswerSheetData rows for the adapter, or shows the empty view, a
 * toast, or the server's message when fees are unpaid.
 */
package com.prirovik.studentconnect.Activities.UploadAnswerPaperModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Adapters.UploadedDocsForSummativeTestRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.EvaluatedAnswerSheetData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewEvaluatedAnswerPaperActivity extends AppCompatActivity {
    private Context context;

    private LinearLayout layParent, layNoRecord, layNoInternet;

    /**
     * These filter ids are sent to the server as strings. Any id that is never set stays 0 and is
     * sent as "0".
     */
    private int orgId, insId, dscId, stdId, divId, stuId, subId, exmId;
    /**
     * Passed from the intent unchanged and may be null if the caller did not set it.
     */
    private String lvlExamYn;
    private TextView totalMarksTv;

    //Recycler View Variables
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private int ayrYear;

    private Util util;
    /**
     * Raw server reply, written by doInBackground and read by onPostExecute. It carries the result
     * between threads because doInBackground always returns null.
     */
    private String response;
    private ProgressDialog progDailog;

    /**
     * Rebuilt on each successful reply before it is handed to a new adapter.
     */
    private ArrayList<EvaluatedAnswerSheetData> evaluatedAnswerSheetDataArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_evaluated_answer_paper);

        context = this;
        util = new Util();

        // Any exception in this block, such as unparsable saved params, skips every later step,
        // including the view lookups and the fetch, so the screen gets no data.
        try{
            SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
            String params = sharedPreferences.getString("params", null);
            // The saved params are an array. Its first object carries status, and its second
            // object holds a data array, of which only the first record is read.
            JSONArray jsonArray = new JSONArray(params);
            // When status is not SUCCESS, the four ids keep their default of 0.
            if(jsonArray.getJSONObject(0).getString("status").equals("SUCCESS")){
                JSONObject Jobj = jsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);
                orgId = Jobj.getInt("orgId");
                insId = Jobj.getInt("insId");
                dscId = Jobj.getInt("dscId");
                // The student id comes from the assetId1 key of that record.
                stuId = Jobj.getInt("assetId1");
            }

            // Missing extras default to 0; for example, an intent without subId makes the request
            // send "0" for the subject.
            stdId = getIntent().getIntExtra("stdId", 0);
            divId = getIntent().getIntExtra("divId", 0);
            ayrYear = getIntent().getIntExtra("ayrYear",0);
            subId = getIntent().getIntExtra("subId", 0);
            exmId = getIntent().getIntExtra("exmId", 0);
            lvlExamYn = getIntent().getStringExtra("lvlExamYn");

            layParent = findViewById(R.id.layParent);
            layNoRecord = findViewById(R.id.layNoRecord);
            layNoInternet = findViewById(R.id.layNoInternet);

            totalMarksTv = findViewById(R.id.totalMarks);

            recyclerView = findViewById(R.id.issued_books_recycler_view);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Started last so every id above is set before doInBackground reads the fields.
            GetUploadedDocumentsTask getUploadedDocumentsTask = new GetUploadedDocumentsTask();
            getUploadedDocumentsTask.execute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so its signature fits a layout's onClick attribute.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Reads its input from the enclosing activity's fields and leaves its output there, instead of
     * using task parameters or a result value.
     */
    public class GetUploadedDocumentsTask extends AsyncTask<String, String, String> {

        protected void onPreExecute(){
            super.onPreExecute();

            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Fetching documents...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        protected String doInBackground(String...args){
            try{
                // Every numeric id is converted with String.valueOf; lvlExamYn is passed as it is.
                response = util.getEvaluatedAnswerSheetsWithMarksForExam(
                        String.valueOf(orgId),
                        String.valueOf(insId),
                        String.valueOf(dscId),
                        String.valueOf(ayrYear),
                        String.valueOf(stdId),
                        String.valueOf(subId),
                        String.valueOf(exmId),
                        String.valueOf(stuId),
                        lvlExamYn,
                        String.valueOf(divId));
            }catch (Exception e){
                // On failure, response keeps its previous value. On the first run that value is
                // null, which leads to the couldn't-reach-servers branch.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);
            try{
                // Dismissed first so the spinner closes on every branch below, including the
                // catch.
                if(progDailog!=null){
                    progDailog.dismiss();
                }

                System.out.println(response);

                if(response != null){
                    // The reply is an array: index 0 holds status, and index 1 holds feesPaid,
                    // totalMarks, message and the data list.
                    JSONArray jsonArrayParent = new JSONArray(response);
                    String status = jsonArrayParent.getJSONObject(0).getString("status");
                    if(status.equals("SUCCESS")){
                        evaluatedAnswerSheetDataArrayList = new ArrayList<>();
                        JSONObject element = jsonArrayParent.getJSONObject(1);
                        String feesPaid = element.getString("feesPaid");
                        int tMarks = element.getInt("totalMarks");
                        String message = element.getString("message");

                        JSONArray jsonArray = element.getJSONArray("data");

                        // Total marks are set before the fees check, so they appear even when fees
                        // are unpaid.
                        totalMarksTv.setText("Total Marks : "+ String.valueOf(tMarks));

                        // Only the exact value "Y" unlocks the list; any other value shows the
                        // server's message instead.
                        if(feesPaid.equals("Y")){
                            if(jsonArray.length()>0){
                                // Each data entry becomes one row. For example, two entries give a
                                // list of two and make layParent visible.
                                for(int i=0; i< jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    EvaluatedAnswerSheetData evaluatedAnswerSheetData = new EvaluatedAnswerSheetData();
                                    evaluatedAnswerSheetData.setEvaluatedDocLink(jsonObject.getString("evaluatedDocLink"));
                                    evaluatedAnswerSheetData.setEvaluatedDocComment(jsonObject.getString("evaluatedDocComment"));
                                    // getString and getDouble throw if a key is missing. The outer
                                    // catch then aborts the whole update after the dialog has
                                    // already been dismissed, and shows the no-record view.
                                    evaluatedAnswerSheetData.setEvaluatedDocMarks(jsonObject.getDouble("evaluatedDocMarks"));
                                    evaluatedAnswerSheetDataArrayList.add(evaluatedAnswerSheetData);
                                }

                                if(evaluatedAnswerSheetDataArrayList.size()>0){
                                    layParent.setVisibility(View.VISIBLE);
                                    layNoRecord.setVisibility(View.GONE);

                                    //Initializing the adapter
                                    adapter = new UploadedDocsForSummativeTestRecyclerAdapter(context, evaluatedAnswerSheetDataArrayList);

                                    recyclerView.setAdapter(adapter);
                                }else {
                                    layParent.setVisibility(View.GONE);
                                    layNoRecord.setVisibility(View.VISIBLE);
                                }
                            }else {
                                layParent.setVisibility(View.GONE);
                                layNoRecord.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // Not cancelable, and its only button closes the activity, so an
                            // unpaid student cannot stay on this screen.
                            new AlertDialog.Builder(context).setTitle("Student Connect").setCancelable(false)
                                    .setMessage(message)
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).show();
                        }
                    }else {
                        // A status other than SUCCESS shows the empty view and a retry toast.
                        layParent.setVisibility(View.GONE);
                        layNoRecord.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Failed to get the documents at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    layParent.setVisibility(View.GONE);
                    layNoRecord.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "Couldn't reach servers at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // Parsing errors end here with the same empty view and toast as a failed status.
                e.printStackTrace();
                layParent.setVisibility(View.GONE);
                layNoRecord.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Failed to get the documents at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
