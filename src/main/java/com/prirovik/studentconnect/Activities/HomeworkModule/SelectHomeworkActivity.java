/*
 * Shows the student's homework in a RecyclerView and lets it be filtered by status. onCreate reads
 * orgId, insId, ayrYear, dscId, usrId and stuId from the login reply saved in the "user"
 * preferences. It reads stdId and divId from a "MyInfo" reply, taken from preferences or fetched
 * once and stored there. LoadHomeworksTask sends these ids to Util.getHomeworkV1, turns the reply
 * into HomeworkData objects and shows them or an empty-state layout. The filter dialog and
 * showUpdatedList share the static HOMEWORK_FILTER_STATUS_INDEX and the static lists, and both
 * reload paths reset the filter to "All".
 */
package com.prirovik.studentconnect.Activities.HomeworkModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirovik.studentconnect.Adapters.SelectHomeworkRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.HomeworkData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHomeworkActivity extends AppCompatActivity {
    private Context context;
    private static RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private static RecyclerView recyclerView;
    private LinearLayout layParent,layNoRecord,layNoInternet;
    private ImageView filterList;

    /**
     * homeworkDataArrayList holds the full last load and is what every filter reads from;
     * filteredHomeworkDataArrayList holds only the subset for the current non-"All" pick. Both are
     * static, so every instance of this screen shares them.
     */
    private static ArrayList<HomeworkData> homeworkDataArrayList, filteredHomeworkDataArrayList;
    private SwipeRefreshLayout refreshHomeworkLayout;
    private Util util;
    private String response;
    private ProgressDialog progDailog;
    /**
     * Filled in onCreate and sent as strings to getHomeworkV1; any id not reached because of a
     * parse failure stays 0.
     */
    private int divId,stdId,ayrYear,dscId,orgId,insId,usrId,stuId;
    private String resMyInfo;
    /**
     * Position in both the dialog's labels and showUpdatedList's statusCodes, where 0 means "All".
     * Being static it outlives an instance, which is why refresh and onRestart set it back to 0.
     */
    public static int HOMEWORK_FILTER_STATUS_INDEX=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_homework);

        context = this;
        util = new Util();

        homeworkDataArrayList = new ArrayList<>();

        filteredHomeworkDataArrayList = new ArrayList<>();

        try {
            SharedPreferences userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);

            // The saved login reply is a JSON array: element 0 carries "status" and element 1 a
            // "data" array whose first object holds the ids; "assetId1" is stored as stuId.
            String response = userPrefs.getString("params", null);
            JSONArray resArray = new JSONArray(response);
            if (resArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                JSONArray dataArray = resArray.getJSONObject(1).getJSONArray("data");
                JSONObject obj = dataArray.getJSONObject(0);
                orgId = obj.getInt("orgId");
                insId = obj.getInt("insId");
                ayrYear = obj.getInt("ayrYear");
                dscId = obj.getInt("dscId");
                usrId = obj.getInt("usrId");
                stuId = obj.getInt("assetId1");
            }

            SharedPreferences myinfoPrefs = getSharedPreferences("MyInfo", MODE_PRIVATE);
            String response1 = myinfoPrefs.getString("response", null);
            // A cached reply is reused. Otherwise it is fetched with the usrId and ayrYear read
            // above, so the "user" step must come first, and it is saved with commit() for later
            // visits.
            if(response1!=null)
                resMyInfo = response1;
            else
            {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                myinfoPrefs.edit().putString("response", resMyInfo).commit();
            }

            if (resMyInfo != null) {
                JSONArray resArray1 = new JSONArray(resMyInfo);
                if (resArray1.getJSONObject(0).getString("status").equals("SUCCESS")) {
                    JSONObject dataObj = resArray1.getJSONObject(1).getJSONObject("data");
                    stdId = dataObj.getInt("stdId");
                    divId = dataObj.getInt("divId");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure above, such as no saved login or a missing key, is only printed; the
            // views below are still set up and the load still runs with whatever ids were read.
            e.printStackTrace();
        }

        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);
        layNoInternet = findViewById(R.id.layNoInternet);

        filterList = findViewById(R.id.filterList);
        // Moves the filter icon to the top of its parent's drawing order so sibling views do not
        // hide it.
        filterList.bringToFront();
        refreshHomeworkLayout = findViewById(R.id.refreshHomeworkLayout);
        recyclerView = findViewById(R.id.issued_books_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshHomeworkLayout.setEnabled(true);

        refreshHomeworkLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(util.checkConnection(context))
                {
                    // A fresh load binds the full list, so the saved filter choice is reset to
                    // match it.
                    HOMEWORK_FILTER_STATUS_INDEX=0;
                    new LoadHomeworksTask().execute();
                }
                else
                    Toast.makeText(context, "No internet connection available.", Toast.LENGTH_SHORT).show();

                // The task's ProgressDialog serves as the loading indicator, so the swipe spinner
                // is stopped right away, also when offline.
                if(refreshHomeworkLayout.isRefreshing())
                    refreshHomeworkLayout.setRefreshing(false);
            }
        });

        filterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup();
            }
        });

        new LoadHomeworksTask().execute();
    }


    public void showFilterPopup()
    {
        String[] values = new String[]{
          "All", "Assigned", "Submitted", "Completed", "In Complete"
        };
        // showUpdatedList only appends to this list. Without a new one here, matches from
        // earlier picks would pile up; the shown adapter keeps the old one until a pick.
        filteredHomeworkDataArrayList = new ArrayList<>();
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Filter Homework by Status");
        // The current index preselects its radio item. Picking one dismisses the dialog, saves the
        // index and applies it; Cancel leaves the index and the shown list untouched.
        adb.setSingleChoiceItems(values, HOMEWORK_FILTER_STATUS_INDEX, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                HOMEWORK_FILTER_STATUS_INDEX = which;
                showUpdatedList();
            }
        });
        adb.setNegativeButton("Cancel", null);
        adb.show();

    }

    public void goBack(View view)
    {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Finishing and relaunching with the same intent runs onCreate again, so coming back to
        // this screen reloads homework from the server; the filter is reset because the new
        // instance shows the full list.
        HOMEWORK_FILTER_STATUS_INDEX=0;
        finish();
        startActivity(getIntent());
    }

    public class LoadHomeworksTask extends AsyncTask<String,String,String>
    {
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                if(progDailog != null)
                    progDailog.dismiss();

                // s is always null because doInBackground returns null; the reply is read from the
                // response field it sets.
                if(response!=null)
                {
                    JSONArray resArray =  new JSONArray(response);
                    if(resArray.getJSONObject(0).getString("status").equals("SUCCESS"))
                    {
                        // A new list per load keeps repeated refreshes from adding items twice.
                        homeworkDataArrayList = new ArrayList<>();
                        JSONArray dataArray = resArray.getJSONObject(1).getJSONArray("data");
                        // A missing key in any item throws into the catch below, which leaves the
                        // previous adapter and visibility unchanged.
                        for(int i=0;i<dataArray.length();i++)
                        {
                            JSONObject obj = dataArray.getJSONObject(i);
                            HomeworkData homeworkData = new HomeworkData();
                            homeworkData.setHwkId(obj.getInt("hwkId"));
                            homeworkData.setStdId(obj.getInt("stdId"));
                            homeworkData.setDivId(obj.getInt("divId"));
                            homeworkData.setAyrYear(obj.getInt("ayrYear"));
                            homeworkData.setSubName(obj.getString("subName"));
                            homeworkData.setHwkDateAssign(obj.getString("hwkDateAssign"));
                            homeworkData.setStatus(obj.getString("status"));
                            homeworkData.setHwkDesc(obj.getString("hwkDesc"));
                            homeworkData.setHwkTitle(obj.getString("hwkTitle"));
                            homeworkData.setHwkUrl(obj.getString("hwkUrl"));
                            homeworkData.setDueDate(obj.getString("dueDate"));
                            homeworkData.setHwkTypeHsro(obj.getString("hwkTypeHsro"));

                            homeworkDataArrayList.add(homeworkData);
                        }
                        // An empty "data" array, a non-SUCCESS status and a null reply all end in
                        // the same no-record layout with the filter icon hidden.
                        if(homeworkDataArrayList.size()>0)
                        {
                            filterList.setVisibility(View.VISIBLE);
                            layParent.setVisibility(View.VISIBLE);
                            layNoRecord.setVisibility(View.GONE);

                            adapter = new SelectHomeworkRecyclerAdapter(context, homeworkDataArrayList);
                            recyclerView.setAdapter(adapter);
                        }
                        else
                        {
                            filterList.setVisibility(View.GONE);
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        filterList.setVisibility(View.GONE);
                        layParent.setVisibility(View.GONE);
                        layNoRecord.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    filterList.setVisibility(View.GONE);
                    layParent.setVisibility(View.GONE);
                    layNoRecord.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                response = util.getHomeworkV1(String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId), String.valueOf(ayrYear), String.valueOf(stdId), String.valueOf(divId), "S", String.valueOf(stuId));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void showUpdatedList()
    {
        // Lines up by position with the dialog's labels, so both arrays must keep the same order
        // and length. Picking "Submitted" (index 2) keeps only items whose status is "S", and "In
        // Complete" (index 4) keeps "I".
        String[] statusCodes = new String[]{
            "All", "A", "S", "C", "I"
        };
        if(HOMEWORK_FILTER_STATUS_INDEX>0)
        {
            for (HomeworkData homeworkData:homeworkDataArrayList)
            {
                // Exact, case-sensitive match against the status string from the server.
                if(homeworkData.getStatus().equals(statusCodes[HOMEWORK_FILTER_STATUS_INDEX]))
                    filteredHomeworkDataArrayList.add(homeworkData);
            }
            if(filteredHomeworkDataArrayList.size()>0)
            {
                layParent.setVisibility(View.VISIBLE);
                layNoRecord.setVisibility(View.GONE);
                adapter = new SelectHomeworkRecyclerAdapter(context, filteredHomeworkDataArrayList);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                // With no match the dialog reopens so another status can be chosen;
                // showFilterPopup starts a new filtered list, and the list on screen stays as it
                // was.
                Toast.makeText(context, "Homeworks not be found for selected filter.", Toast.LENGTH_SHORT).show();
                showFilterPopup();
            }
        }
        else
        {
            // Index 0 ("All") binds the full list again and never touches the filtered list.
            layParent.setVisibility(View.VISIBLE);
            layNoRecord.setVisibility(View.GONE);
            adapter = new SelectHomeworkRecyclerAdapter(context, homeworkDataArrayList);
            recyclerView.setAdapter(adapter);
        }
    }
}
