/*
 * Shows the past timeline entries for the signed-in user in a swipe-to-refresh list, using the
 * same flow as TimelineFragment but sending "Y" as the last request argument. onCreateView reads
 * the user's ids from the JSON stored in SharedPreferences, attaches the refresh and back
 * listeners, and then starts a LoadTimelineData task. The task stores the Util reply in
 * resTimeline and parses it on the main thread into TimelineDataDetails items for a
 * TimelineRecyclerAdapter. A null reply, a non-SUCCESS status, an empty list and a parse error all
 * show the empty view with a "No read timeline message!" toast.
 */
package com.prirovik.studentconnect.Activities.TimelineModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirovik.studentconnect.Adapters.TimelineRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.TimelineDataDetails;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelinePastFragment extends Fragment {
    private String params;
    /**
     * Read once from the stored login reply. If its status is not SUCCESS, they stay 0 and the
     * request is still made with zeros.
     */
    private int orgId, insId, ayr, dscId, usrId,usrAssetId;
    private Context context;
    private ProgressDialog progDailog;
    private ArrayList<TimelineDataDetails> timelineDataDetailsArrayList;
    private Util util;
    private ImageView btn_back;
    private SwipeRefreshLayout swipeLay;
    private LinearLayout layDataNotFound;
    private RecyclerView timelineRecyView;
    /**
     * Written on the background thread and read in onPostExecute in place of the task's result. It
     * is cleared before each request so that a failed call leaves null.
     */
    private String resTimeline;
    private String resMyInfo;
    public TimelinePastFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_past_timeline, container, false);
        try {
            context = getActivity();
            util = new Util();
            swipeLay = v.findViewById(R.id.swipeLay);
            layDataNotFound = v.findViewById(R.id.layDataNotFound);
            timelineRecyView = v.findViewById(R.id.timelineRecyView);
            btn_back = v.findViewById(R.id.btn_back);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            timelineRecyView.setLayoutManager(mLayoutManager);

            SharedPreferences sharedPreferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
            params = sharedPreferences.getString("params", null);
            // Element 0 of the stored array must hold "status" and element 1 a "data" array whose
            // first entry carries the ids. A parse error skips the listeners and the first load at
            // the end of this block.
            JSONArray jsonArray = new JSONArray(params);
            String status = jsonArray.getJSONObject(0).getString("status");
            if(status.equals("SUCCESS")) {
                JSONObject jsonObject = jsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);
                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                ayr = jsonObject.getInt("ayrYear");
                dscId = jsonObject.getInt("dscId");
                usrId = jsonObject.getInt("usrId");
                usrAssetId = jsonObject.getInt("assetId1");
            }

            // Here both listeners are attached before the first load runs, whereas
            // TimelineFragment starts its load first.
            swipeLay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    LoadTimelineData();
                    // Turns off the swipe spinner immediately after the task starts; the modal
                    // dialog shows the progress.
                    if(swipeLay.isRefreshing()){
                        swipeLay.setRefreshing(false);
                    }
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TimelineHomeActivity)context).finish();
                }
            });

            LoadTimelineData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
    /**
     * Each call needs a fresh AsyncTask instance because an instance can be executed only once.
     */
    public void LoadTimelineData(){
        LoadTimelineData myService=new LoadTimelineData();
        myService.execute();
    }
    /**
     * Gets no arguments bundle; the ids come from SharedPreferences in onCreateView.
     */
    public static Fragment newInstance(int page, String title) {
        TimelinePastFragment fragmentFirst = new TimelinePastFragment();
        return fragmentFirst;
    }
    public class LoadTimelineData extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancellable by the user. This fragment closes the dialog only in onPostExecute.
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }
        @Override
        protected String doInBackground(String... args) {

            try {
                resTimeline = null;
                // "Y" here versus "N" in TimelineFragment's request. If this throws, resTimeline
                // stays null.
                resTimeline = util.getTimelineData(orgId,insId,"S",usrAssetId,"Y");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused because the reply travels through resTimeline.
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try {
                if(progDailog !=null){
                    progDailog.dismiss();
                }
                // A null value means getTimelineData threw or returned nothing, so the empty view
                // replaces the list.
                if(resTimeline == null){
                    layDataNotFound.setVisibility(View.VISIBLE);
                    swipeLay.setVisibility(View.GONE);
                    Toast.makeText(context, "No read timeline message!", Toast.LENGTH_LONG).show();
                    return;
                }

                // For example, [{"status":"SUCCESS"},{"data":[{...}]}] gives one item and a
                // one-row list, while [{"status":"FAIL"}] takes the else branch below.
                JSONArray responseJsonArray = new JSONArray(resTimeline);
                String status = responseJsonArray.getJSONObject(0).getString("status");
                if(status.equals("SUCCESS")) {
                    // Every key read below must be present. One missing key throws, and the catch
                    // drops the whole list and shows the empty view.
                    timelineDataDetailsArrayList = new ArrayList<>();
                    JSONArray currentJsonArray = responseJsonArray.getJSONObject(1).getJSONArray("data");
                    for(int i =0; i<currentJsonArray.length();i++){

                        JSONObject orgObj= currentJsonArray.getJSONObject(i);
                        TimelineDataDetails timelineDataDetails = new TimelineDataDetails();
                        timelineDataDetails.setStuTitle(orgObj.getString("stuTitle"));
                        timelineDataDetails.setTilAnefhct(orgObj.getString("tilAnefhct"));
                        timelineDataDetails.setTilDate(orgObj.getString("tilDate"));
                        timelineDataDetails.setTilPriority(orgObj.getString("tilPriority"));
                        timelineDataDetails.setTilS3Url(orgObj.getString("tilS3Url"));
                        timelineDataDetails.setTilUploadedContentTypeVadi(orgObj.getString("tilUploadedContentTypeVadi"));
                        timelineDataDetails.setTilDescription(orgObj.getString("tilDescription"));
                        timelineDataDetails.setTilId(orgObj.getInt("tilId"));
                        timelineDataDetails.setStuId(orgObj.getInt("stuId"));
                        timelineDataDetails.setYearMonthId(orgObj.getInt("yearMonthId"));
                        // This loop reads eleven keys and does not read tilOpenedReadYn, which
                        // TimelineFragment does read.
                        timelineDataDetails.setTilReadYn(orgObj.getString("tilReadYn"));

                        timelineDataDetailsArrayList.add(timelineDataDetails);
                    }

                    // A SUCCESS reply whose data array is empty ends here, with the same empty
                    // view as a failure.
                    if(timelineDataDetailsArrayList.size() == 0){
                        layDataNotFound.setVisibility(View.VISIBLE);
                        swipeLay.setVisibility(View.GONE);
                        Toast.makeText(context, "No read timeline message!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    else{
                        // Makes the list visible again if an earlier load had hidden it.
                        layDataNotFound.setVisibility(View.GONE);
                        swipeLay.setVisibility(View.VISIBLE);
                    }
                    // A new adapter replaces the old one on every successful load, built with the
                    // same ids as the request.
                    TimelineRecyclerAdapter timelineRecyclerAdapter = new TimelineRecyclerAdapter(timelineDataDetailsArrayList,
                            context,orgId,insId,usrAssetId);
                    timelineRecyView.setAdapter(timelineRecyclerAdapter);
                }
                else{
                    layDataNotFound.setVisibility(View.VISIBLE);
                    swipeLay.setVisibility(View.GONE);
                    Toast.makeText(context, "No read timeline message!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in parsing, including one missing key, hides the list; any earlier
                // adapter stays attached to the hidden view.
                layDataNotFound.setVisibility(View.VISIBLE);
                swipeLay.setVisibility(View.GONE);
                Toast.makeText(context, "No read timeline message!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
