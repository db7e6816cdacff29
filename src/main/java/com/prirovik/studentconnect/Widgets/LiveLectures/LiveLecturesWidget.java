/*
 * Runs the live-lectures home-screen widget: it builds the widget's views, refreshes them when the
 * fetch service reports back, and handles taps on list rows. updateWidgetListView wires the list
 * to LiveLecturesWidgetsService, the refresh button to LiveLecturesFetchService, and row taps to
 * an ITEM_CLICKED broadcast back to this provider. onReceive rebuilds the views on DATA_FETCHED
 * and ACTION_APPWIDGET_UPDATE. On ITEM_CLICKED it looks the tapped lecture up in the fetched list,
 * and MarkAttendanceTask then saves attendance and opens the meeting link. onReceive and the task
 * share this receiver's fields, and goAsync keeps the broadcast open until the task has finished.
 */
package com.prirovik.studentconnect.Widgets.LiveLectures;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.Pojo.LectureData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveLecturesWidget extends AppWidgetProvider {
    /**
     * Used both as the row-click broadcast action and as the extra key that holds the clicked
     * lecture's JSON.
     */
    public final static String ITEM_CLICKED = "com.prirovik.studentconnect.ITEM_CLICKED";
    /**
     * The action the fetch service broadcasts when it was started without an action.
     */
    public final static String DATA_FETCHED = "com.prirovik.studentconnect.DATA_FETCHED";

    private ProgressDialog progDailog;

    private int orgId, insId, dscId, stuId, ayrYear;
    private int usrId, stdId, divId;
    private String response, resMyInfo;
    /**
     * Set in onReceive and read by MarkAttendanceTask on the same receiver instance.
     */
    private LectureData lectureData;
    private Util util;

    private Context currentContext;
    /**
     * Held from goAsync until MarkAttendanceTask.onPostExecute finishes it.
     */
    private PendingResult pendingResult;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, RemoteViews rv) {


        // Started without an action, so the fetch service answers with DATA_FETCHED; using the
        // widget id as request code keeps one PendingIntent per widget.
        Intent svcIntent = new Intent(context, LiveLecturesFetchService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rv.setOnClickPendingIntent(R.id.refreshWidget, PendingIntent.getService(context, appWidgetId, svcIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing is fetched here; each list shows whatever its provider's snapshot holds.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = updateWidgetListView(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.live_lectures_widget);

        Intent svcIntent = new Intent(context, LiveLecturesWidgetsService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        // Extras are ignored when intents are compared, so the intent's own URI, which includes
        // the widget id, is set as its data; this makes each widget's adapter intent distinct and
        // gives each widget its own factory.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);

        // The empty view shows while the list has no rows, for example when no lecture is live
        // now.
        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        Intent svcIntent1 = new Intent(context, LiveLecturesFetchService.class);
        // This action makes the fetch service broadcast ACTION_APPWIDGET_UPDATE back, which
        // rebuilds the views and reloads the list.
        svcIntent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        svcIntent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        // The widget id as request code gives each widget its own PendingIntent, so a tap
        // refreshes the widget tapped.
        remoteViews.setOnClickPendingIntent(R.id.refreshWidget, PendingIntent.getService(context, appWidgetId, svcIntent1, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent clickIntent = new Intent(context,
                LiveLecturesWidget.class);
        clickIntent.setAction(LiveLecturesWidget.ITEM_CLICKED);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        // Request code 0 and no data make this one PendingIntent shared by every widget, so
        // FLAG_UPDATE_CURRENT leaves it with the extras of the widget built last. Each row adds
        // its lecture through its own fill-in intent.
        PendingIntent clickPI = PendingIntent
                .getBroadcast(context, 0,
                        clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setPendingIntentTemplate(R.id.listViewWidget,
                clickPI);
        return remoteViews;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions. For ACTION_APPWIDGET_UPDATE it
        // calls onUpdate only when the plural EXTRA_APPWIDGET_IDS is present, so the single id
        // sent by the fetch service is handled in the last branch below.
        super.onReceive(context, intent);
        if (intent.getAction() != null && intent.getAction().equals(DATA_FETCHED)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Only the views are rebuilt here; the list is not told that its data changed.
            appWidgetManager.updateAppWidget(appWidgetId,
                    updateWidgetListView(context,
                            appWidgetId));
        } else if (intent.getAction() != null && intent.getAction().equals(ITEM_CLICKED)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            String clickData = intent.getStringExtra(ITEM_CLICKED);
            Type type = new TypeToken<LectureData>() {
            }.getType();

            // The tapped row is matched against the current fetched list. A row whose lecture has
            // since left the list, or a tap after the static list was lost with the process, gives
            // null and ends in the "bad link" toast below.
            lectureData = findFetchedLecture(new Gson().fromJson(clickData, type));
            currentContext = context;
            // A link that is null, empty or the text "null" ends the tap with a toast, and no
            // attendance is saved.
            if (lectureData != null && (lectureData.getMeetingLink() == null || lectureData.getMeetingLink().equals("") || lectureData.getMeetingLink().equals("null"))) {
                Toast.makeText(context, "Meeting link not found!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Only a link that URLUtil.isValidUrl accepts starts the attendance call.
                if (lectureData != null && URLUtil.isValidUrl(lectureData.getMeetingLink())) {
                    // Attendance is saved first. onPostExecute then opens the link whatever the
                    // result, and ends the broadcast kept open for it.
                    pendingResult = goAsync();
                    new MarkAttendanceTask().execute();
                } else {
                    Toast.makeText(currentContext, "Could not open the link. Bad link found.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(currentContext, "Could not open the link. Bad link found.", Toast.LENGTH_SHORT).show();
            }

        } else if (intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetId,
                    updateWidgetListView(context,
                            appWidgetId));
            // The list's adapter stays the same, so its factory is told to read the fetched list again.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listViewWidget);
        }
    }

    /**
     * Returns the element of the fetched list whose Gson JSON equals that of clicked, so every
     * serialized field must match. It returns null when clicked is not a LectureData (which
     * includes null from a missing extra) or when the list is null. For example, a lecture whose
     * status changed in a later fetch no longer matches the older row's JSON.
     */
    private static LectureData findFetchedLecture(Object clicked) {
        ArrayList<LectureData> lectures = LiveLecturesFetchService.lectureDataArrayList;
        if (!(clicked instanceof LectureData) || lectures == null) {
            return null;
        }
        Gson gson = new Gson();
        String clickedJson = gson.toJson(clicked);
        for (LectureData lecture : lectures) {
            if (lecture != null && gson.toJson(lecture).equals(clickedJson)) {
                return lecture;
            }
        }
        return null;
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }


    /**
     * Loads the ids the same way the fetch service does, saves attendance in the background, then
     * opens the meeting link on the main thread whatever the reply was.
     */
    public class MarkAttendanceTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception in this block skips the attendance call and leaves response null on a
            // fresh receiver, so onPostExecute reports failure but still opens the link.
            try {
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = formatter1.format(new Date());
                // currentDate holds the day alone; currentTime is a full yyyy-MM-dd HH:mm:ss
                // stamp.
                String currentTime = formatter2.format(new Date());

                util = new Util();
                /* User info start */
                SharedPreferences sharedPrefUser = currentContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                String params = sharedPrefUser.getString("params", null);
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

                /*     My (Student) info Start    */
                SharedPreferences myInfoPref = currentContext.getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
                String prefResponse = myInfoPref.getString("response", null);
                // Shares the "MyInfo" cache with the fetch service; whichever of the two runs
                // first stores the reply for both.
                if (prefResponse != null) {
                    resMyInfo = prefResponse;
                } else {
                    resMyInfo = util.getMyInfo(usrId, ayrYear);
                    SharedPreferences.Editor editor = myInfoPref.edit();
                    editor.putString("response", resMyInfo);
                    editor.commit();
                }

                // stdId and divId come from the student's info, while the attendance call below
                // takes the division and standard ids from the tapped lecture and sends the fixed
                // value "Y" with currentTime.
                if (resMyInfo != null) {
                    JSONArray ja = new JSONArray(resMyInfo);
                    if (ja.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        JSONObject studentDetails = ja.getJSONObject(1).getJSONObject("data");
                        stdId = studentDetails.getInt("stdId");
                        divId = studentDetails.getInt("divId");
                    }
                }
                /*     My (Student) info End    */
                response = util.saveLectureAttd(
                        String.valueOf(orgId),
                        String.valueOf(insId),
                        String.valueOf(dscId),
                        String.valueOf(lectureData.getDivId()),
                        String.valueOf(lectureData.getStdId()),
                        String.valueOf(stuId),
                        String.valueOf(ayrYear),
                        currentDate,
                        String.valueOf(lectureData.getPrdId()),
                        String.valueOf(lectureData.getStfId()),
                        String.valueOf(lectureData.getSubId()),
                        String.valueOf(lectureData.getTepPrdIndex()),
                        lectureData.getStartTime(),
                        lectureData.getEndTime(),
                        "Y",
                        currentTime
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
                // Every outcome opens the link: a SUCCESS status shows the success toast, while
                // any other status or a null reply shows the failure toast. FLAG_ACTIVITY_NEW_TASK
                // is needed because the receiver's context is not an activity.
                if (response != null) {
                    JSONArray jas = new JSONArray(response);
                    if (jas.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        String url = lectureData.getMeetingLink().trim();
                        Toast.makeText(currentContext, "Attendance marked successfully.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        currentContext.startActivity(i);
                    } else {
                        String url = lectureData.getMeetingLink().trim();
                        Toast.makeText(currentContext, "Failed to mark attendance.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        currentContext.startActivity(i);
                    }
                } else {
                    String url = lectureData.getMeetingLink().trim();
                    Toast.makeText(currentContext, "Failed to mark attendance.", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    currentContext.startActivity(i);
                }
            } catch (Exception e) {
                // An exception here, such as no app handling the link or a reply that is not JSON,
                // skips opening the link.
                e.printStackTrace();
            } finally {
                // Ends the broadcast kept open by goAsync; it runs on every path through this
                // method.
                pendingResult.finish();
            }
        }
    }
}
