/*
 * Fetches the lectures that are live right now for the signed-in student and hands them to the
 * widget. onStartCommand reads the user's ids from the "user" preferences and the student info
 * from the "MyInfo" cache, fetching and caching that info when it is absent. It then runs
 * LoadLecturesTask, whose background step calls the lectures endpoint for today's date. Its
 * onPostExecute, on the main thread, keeps the lectures whose time span holds the current time and
 * publishes them in the static lectureDataArrayList, which the list provider and the widget read.
 * populateWidget then broadcasts to the widget and stops the service.
 */
package com.prirovik.studentconnect.Widgets.LiveLectures;

import android.app.ProgressDialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.prirovik.studentconnect.Pojo.LectureData;
import com.prirovik.studentconnect.Util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveLecturesFetchService extends Service {
    private ProgressDialog progDailog;
    private String intentAction;
    private Context context;

    /**
     * These ids keep their previous values, 0 on a fresh service, when the stored user data is
     * missing or its status is not SUCCESS, and are then sent as they are to the lectures
     * endpoint.
     */
    private int orgId, insId, dscId, stuId, ayrYear;
    private int usrId, stdId, divId;
    private String currentDate;
    private String response, resMyInfo;

    /**
     * Replaced on each SUCCESS reply and left as it was otherwise; it stays null until the first
     * success in this process.
     */
    public static ArrayList<LectureData> lectureDataArrayList;
    private SimpleDateFormat formatter1;
    private Util util;

    public LiveLecturesFetchService() {
    }

    /**
     * Set only when the starting intent has the extra, so a start without it reuses the last id
     * seen by this instance, or 0.
     */
    private int appWidgetId = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            context = LiveLecturesFetchService.this;
            util = new Util();
            /* User info start */
            SharedPreferences sharedPrefUser = getSharedPreferences("user", Context.MODE_PRIVATE);
            String params = sharedPrefUser.getString("params", null);
            // Element 0 of the stored array carries the status and element 1 a "data" array whose
            // first object holds the ids; stuId comes from its "assetId1".
            JSONArray jas = new JSONArray(params);
            if (jas.getJSONObject(0).getString("status").equals("SUCCESS")) {
                JSONObject userInfo = jas.getJSONObject(1).getJSONArray("data").getJSONObject(0);
                orgId = userInfo.getInt("orgId");
                insId = userInfo.getInt("insId");
                ayrYear = userInfo.getInt("ayrYear");
                dscId = userInfo.getInt("dscId");
                usrId = userInfo.getInt("usrId");
                stuId = userInfo.getInt("assetId1");
            }

            /*     My (Student) info    */
            SharedPreferences myInfoPref = getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
            String prefResponse = myInfoPref.getString("response", null);
            // The student info is fetched from the server only while this cache is empty, and is
            // then served from it.
            if (prefResponse != null) {
                resMyInfo = prefResponse;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                SharedPreferences.Editor editor = myInfoPref.edit();
                editor.putString("response", resMyInfo);
                editor.commit();
            }

            if (resMyInfo != null) {
                JSONArray ja = new JSONArray(resMyInfo);
                if (ja.getJSONObject(0).getString("status").equals("SUCCESS")) {
                    JSONObject studentDetails = ja.getJSONObject(1).getJSONObject("data");
                    stdId = studentDetails.getInt("stdId");
                    divId = studentDetails.getInt("divId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = formatter1.format(new Date());
        // A sticky restart after the service was killed brings a null intent.
        intentAction = intent != null ? intent.getAction() : null;
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The task reads the ids set above, so they must be filled before execute.
        new LoadLecturesTask().execute();
        return super.onStartCommand(intent, flags, startId);
    }

    public class LoadLecturesTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                currentDate = formatter1.format(new Date());
                // The reply is left in the response field rather than returned; if the call
                // throws, response keeps any earlier value.
                response = util.getLiveLecturesStudent(
                        String.valueOf(orgId),
                        String.valueOf(insId),
                        String.valueOf(dscId),
                        String.valueOf(stuId),
                        String.valueOf(ayrYear),
                        currentDate
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null reply leaves the static list untouched, so the widget keeps the lectures
                // of the last successful fetch.
                if (response != null) {
                    JSONArray jas = new JSONArray(response);
                    if (jas.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        // The list is published before the loop, so a lecture missing a required
                        // key ends the loop through the outer catch and leaves only the lectures
                        // added before it.
                        lectureDataArrayList = new ArrayList<>();
                        JSONArray lectures = jas.getJSONObject(1).getJSONArray("data");

                        for (int i = 0; i < lectures.length(); i++) {
                            JSONObject lectureJson = lectures.getJSONObject(i);
                            LectureData lectureData1 = new LectureData();
                            lectureData1.setStdId(lectureJson.getInt("stdId"));
                            lectureData1.setDivId(lectureJson.getInt("divId"));
                            // Empty period values are treated as 0
                            lectureData1.setPrdId(lectureJson.getString("prdId").equals("") ? 0 : lectureJson.getInt("prdId"));
                            lectureData1.setStfId(lectureJson.getInt("stfId"));
                            lectureData1.setSubId(lectureJson.getInt("subId"));
                            lectureData1.setTepPrdIndex(lectureJson.getString("tepPrdIndex").equals("") ? 0
                                    : lectureJson.getInt("tepPrdIndex"));
                            lectureData1.setStdName(lectureJson.getString("stdName"));
                            lectureData1.setDivName(lectureJson.getString("divName"));
                            lectureData1.setSubName(lectureJson.getString("subName"));
                            lectureData1.setStfName(lectureJson.getString("stfName"));
                            lectureData1.setStartTime(lectureJson.getString("startTime"));
                            lectureData1.setEndTime(lectureJson.getString("endTime"));
                            lectureData1.setStatus(lectureJson.getString("status"));
                            lectureData1.setMeetingLink(lectureJson.getString("meetingLink"));

                            // Formatting the current time and parsing it back drops its date, so
                            // now, start and end fall on the same day and compare by time of day
                            // only.
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            // A time that does not parse as HH:mm:ss skips only that lecture,
                            // since this catch sits inside the loop.
                            try {
                                Date date = sdf.parse(sdf.format(new Date()));
                                Date start = sdf.parse(lectureData1.getStartTime());
                                Date end = sdf.parse(lectureData1.getEndTime());

                                // A lecture is live from its start up to, but not including, its
                                // end: with start 10:00:00 and end 11:00:00, now at 10:00:00
                                // matches the first test, 10:30:00 the second, and 11:00:00
                                // neither.
                                if (date != null && date.equals(start)) {
                                    lectureDataArrayList.add(lectureData1);
                                } else if (date != null && date.after(start) && date.before(end)) {
                                    lectureDataArrayList.add(lectureData1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The broadcast is sent, and stopSelf reached, whatever the reply, also when no
            // lecture is live now, so the widget shows its list and the service ends.
            populateWidget();
        }
    }


    private void populateWidget() {
        Intent widgetUpdateIntent = new Intent();
        // A start with an action, such as the refresh button's ACTION_APPWIDGET_UPDATE, is
        // answered with that action, which also makes the widget reload its list. A start without
        // one, as from updateAppWidget's button or a sticky restart, gets DATA_FETCHED, which only
        // rebuilds the views.
        if (intentAction != null) {
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        } else {
            widgetUpdateIntent.setAction(LiveLecturesWidget.DATA_FETCHED);
        }
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(widgetUpdateIntent);

        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
