/*
 * Lists lecture rows and lets the student join a lecture that is running, recording attendance
 * before the meeting link opens. The constructor reads the user's IDs from two stored JSON
 * responses, and fetches and caches the second one when it is absent. Each bound row shows the
 * subject, time range and teacher, and shows a live or no-link marker by comparing the clock time
 * with the lecture window shifted three minutes earlier. Tapping the link area checks the window
 * again, asks for confirmation and passes the chosen lecture to MarkAttendanceTask through the
 * shared lectureData field. The task sends the attendance record off the UI thread and then opens
 * the meeting link with an ACTION_VIEW intent, whatever status the server returned.
 */
package com.prirovik.studentconnect.Adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Pojo.LectureData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LectureSelectionRecyclerAdapter extends RecyclerView.Adapter<LectureSelectionRecyclerAdapter.MyViewHolder> {
    /**
     * The caller's list is kept as passed in; getItemCount and every position lookup index it
     * directly.
     */
    private ArrayList<LectureData> dataSet;
    private Context context;
    /**
     * Holds the row's views, looked up once when the row is created, so binding does not search
     * the view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView heading,subHeading, date, teacherName;
        LinearLayout linkLayout,liveLayout,noLinkLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.heading = itemView.findViewById(R.id.heading);
            this.subHeading = itemView.findViewById(R.id.subHeading);
            this.date = itemView.findViewById(R.id.date);
            this.teacherName = itemView.findViewById(R.id.teacherName);
            this.linkLayout = itemView.findViewById(R.id.linkLayout);
            this.liveLayout = itemView.findViewById(R.id.liveLayout);
            this.noLinkLayout = itemView.findViewById(R.id.noLinkLayout);
        }
    }
    /**
     * Written by both onBindViewHolder and the click handler, so the values only mean something
     * right after the code that set them.
     */
    private Date currentTime,startTime,endTime;
    /**
     * response is set by doInBackground on the worker thread and read by onPostExecute; resMyInfo
     * holds the raw MyInfo JSON text.
     */
    private String response,resMyInfo;
    private Util util;
    /**
     * Filled by the constructor and left at 0 when parsing fails or a status is not SUCCESS; the
     * attendance call takes division and standard from lectureData, not from stdId and divId.
     */
    private int orgId,insId,ayrYear,dscId,usrId,stuId,stdId,divId;
    /**
     * Created in onPreExecute and dismissed in each branch of onPostExecute.
     */
    private ProgressDialog progDailog;
    /**
     * The lecture the student confirmed last; MarkAttendanceTask reads it from this field instead
     * of taking it as a parameter.
     */
    private LectureData lectureData;
    public LectureSelectionRecyclerAdapter(Context context, ArrayList<LectureData> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
        util = new Util();
        // A single try covers both parsing steps, so a failure in the "user" data also skips
        // loading MyInfo and leaves all IDs at 0.
        try{
            // Expected shape: a JSON array whose element 0 holds "status" and whose element 1
            // holds a "data" array; the first entry of that array supplies the IDs.
            String params = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null);
            JSONArray jsonArray = new JSONArray(params);
            String STATUS = jsonArray.getJSONObject(0).getString("status");
            if (STATUS.equals("SUCCESS")) {
                JSONObject jsonObject = jsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);
                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                ayrYear = jsonObject.getInt("ayrYear");
                dscId = jsonObject.getInt("dscId");
                usrId = jsonObject.getInt("usrId");
                // The student ID is read from the "assetId1" key.
                stuId = jsonObject.getInt("assetId1");
            }
            // The MyInfo response is cached in its own preferences file under "response", so later
            // adapters reuse it.
            SharedPreferences prefs = context.getSharedPreferences("MyInfo", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("response", null);
            if (restoredText != null) {
                resMyInfo = restoredText;
            } else {
                // Fetched only when nothing is cached; commit writes at once, so the value is
                // stored before the constructor continues.
                resMyInfo = util.getMyInfo(usrId,ayrYear);
                prefs.edit().putString("response", resMyInfo).commit();
            }
            if(resMyInfo!=null){
                // Same two-element layout as the "user" data, but here "data" is a single object.
                JSONArray jsonArray1 = new JSONArray(resMyInfo);
                String STATUS1 = jsonArray1.getJSONObject(0).getString("status");
                if(STATUS1.equals("SUCCESS")){
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(1).getJSONObject("data");
                    stdId = jsonObject1.getInt("stdId");
                    divId = jsonObject1.getInt("divId");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lecture_details, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView heading = holder.heading;
        TextView subHeading = holder.subHeading;
        TextView date = holder.date;
        TextView teacherName = holder.teacherName;
        final LinearLayout linkLayout = holder.linkLayout;
        final LinearLayout liveLayout = holder.liveLayout;
        final LinearLayout noLinkLayout = holder.noLinkLayout;
        heading.setText(dataSet.get(listPosition).getSubName());
        // Shown as "start - end", for example "10:00:00 - 11:00:00"; these same strings are parsed
        // later with the HH:mm:ss pattern, so they must follow that form.
        subHeading.setText(dataSet.get(listPosition).getStartTime().concat(" - ").concat(dataSet.get(listPosition).getEndTime()));
        teacherName.setText("Teacher : ".concat(dataSet.get(listPosition).getStfName()));

        // A pattern with only a time puts every parsed value on the same base day, and formatting
        // then parsing the current time drops today's date, so only the time of day is compared.
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        try{
            currentTime = formatter.parse(formatter.format(new Date()));
            startTime = formatter.parse(dataSet.get(listPosition).getStartTime());
            endTime = formatter.parse(dataSet.get(listPosition).getEndTime());

            // The joinable window is shifted three minutes earlier than the scheduled times
            if (startTime != null) {
                // Example: a start of 10:00:00 becomes 09:57:00.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startTime);
                calendar.add(Calendar.MINUTE, -3);
                startTime = calendar.getTime();
            }

            // The end moves by the same amount, so a lecture ending at 11:00:00 stops counting as
            // live at 10:57:00.
            if (endTime != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endTime);
                calendar.add(Calendar.MINUTE, -3);
                endTime = calendar.getTime();
            }

            // A recycled row may show another lecture's state, so both start hidden.
            liveLayout.setVisibility(View.GONE);
            noLinkLayout.setVisibility(View.GONE);
            // A link counts as missing when it is null, empty or the literal text "null".
            if(dataSet.get(listPosition).getMeetingLink()!=null && !dataSet.get(listPosition).getMeetingLink().equals("") && !dataSet.get(listPosition).getMeetingLink().equals("null")){
                // Together with the after/before test below, the window includes its start and
                // excludes its end: for 09:57:00–10:57:00, 09:57:00 and 10:30:00 show the live
                // marker, but 10:57:00 does not.
                if(currentTime!=null && currentTime.equals(startTime)){
                    liveLayout.setVisibility(View.VISIBLE);
                }else if(currentTime!=null && (currentTime.after(startTime) && currentTime.before(endTime))){
                    liveLayout.setVisibility(View.VISIBLE);
                }
            }else{
                noLinkLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // On a parse failure both markers stay hidden, and the click listener below is still
            // attached.
            e.printStackTrace();
        }
        // The listener captures the listPosition of this bind and reads dataSet again when tapped.
        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataSet.get(listPosition).getMeetingLink() != null && !dataSet.get(listPosition).getMeetingLink().equals("") && !dataSet.get(listPosition).getMeetingLink().equals("null")) {
                    try {
                        // The window is computed again at tap time because the row may have been
                        // bound well before the tap.
                        currentTime = formatter.parse(formatter.format(new Date()));
                        startTime = formatter.parse(dataSet.get(listPosition).getStartTime());
                        endTime = formatter.parse(dataSet.get(listPosition).getEndTime());

                        if (startTime != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startTime);
                            calendar.add(Calendar.MINUTE, -3);
                            startTime = calendar.getTime();
                        }

                        if (endTime != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(endTime);
                            calendar.add(Calendar.MINUTE, -3);
                            endTime = calendar.getTime();
                        }

                        // In the exact-start case the link must also pass URLUtil.isValidUrl;
                        // otherwise a "Bad link" dialog is shown instead of the confirmation.
                        if (currentTime != null && currentTime.equals(startTime)) {
                            if (dataSet.get(listPosition).getMeetingLink() != null && !dataSet.get(listPosition).getMeetingLink().equals("") && !dataSet.get(listPosition).getMeetingLink().equals("null")) {
                                if ((URLUtil.isValidUrl(dataSet.get(listPosition).getMeetingLink()))){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("Are you sure you want to join this lecture?");
                                    builder.setMessage(dataSet.get(listPosition).getMeetingLink());

                                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try{
                                                dialog.dismiss();
                                                // Must be set before execute, since the task reads
                                                // lectureData rather than its parameters.
                                                lectureData = dataSet.get(listPosition);
                                                // Started without arguments; doInBackground ignores
                                                // its params.
                                                new MarkAttendanceTask().execute();
                                            }catch (Exception e){
                                                dialog.dismiss();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setTitle("Student Connect");
                                                builder.setMessage("Could not open the link. Bad link found.");

                                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            }
                                        }
                                    });

                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                }else{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("Student Connect");
                                    builder.setMessage("Could not open the link. Bad link found.");

                                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            } else {
                                Toast.makeText(context, "Meeting link not found.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (currentTime != null && (currentTime.after(startTime) && currentTime.before(endTime))) {
                            if (dataSet.get(listPosition).getMeetingLink() != null && !dataSet.get(listPosition).getMeetingLink().equals("") && !dataSet.get(listPosition).getMeetingLink().equals("null")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Are you sure you want to join this lecture?");
                                builder.setMessage(dataSet.get(listPosition).getMeetingLink());

                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            dialog.dismiss();
                                            lectureData = dataSet.get(listPosition);
                                            new MarkAttendanceTask().execute();
                                        }catch (Exception e){
                                            dialog.dismiss();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle("Student Connect");
                                            builder.setMessage("Could not open the link. Bad link found.");

                                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                });

                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();

                            } else {
                                Toast.makeText(context, "Meeting link not found.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Outside the window; the message quotes the scheduled times, so a
                            // lecture listed as 10:00:00 to 11:00:00 can actually be joined from
                            // 09:57:00 until just before 10:57:00.
                            new androidx.appcompat.app.AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setMessage("You can join this lecture only between ".concat(dataSet.get(listPosition).getStartTime()).concat(" and ").concat(dataSet.get(listPosition).getEndTime()))
                                    .setPositiveButton("Okay",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .show();
                        }
                    } catch (Exception e) {
                        // A time that cannot be parsed ends here with only a stack trace, so the
                        // tap shows nothing.
                        e.printStackTrace();
                    }
                } else {
                    // Same missing-link test as the marker logic in onBindViewHolder.
                    Toast.makeText(context, "Meeting link not found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Runs in three steps: onPreExecute shows a spinner on the UI thread, doInBackground sends the
     * record, and onPostExecute opens the link. As an inner class it reads the adapter's IDs,
     * lectureData, response and progDailog directly.
     */
    public class MarkAttendanceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be dismissed by the user, so it blocks the screen until
            // onPostExecute dismisses it.
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            try{
                // One pattern gives the date alone for the lecture day, the other gives a full
                // timestamp for when the attendance was marked.
                SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String onlyDate = formatterDate.format(new Date());
                String attendanceDate = formatterTime.format(new Date());
                // Adapter-wide IDs (organisation, institute, dsc, student, year) come from the
                // constructor, and lecture IDs (division, standard, period, staff, subject, period
                // index) come from lectureData; all are sent as strings along with the scheduled
                // times and the constant "Y".
                response = util.saveLectureAttd(String.valueOf(orgId),String.valueOf(insId),String.valueOf(dscId),String.valueOf(lectureData.getDivId()),String.valueOf(lectureData.getStdId()),String.valueOf(stuId),String.valueOf(ayrYear),onlyDate,String.valueOf(lectureData.getPrdId()),String.valueOf(lectureData.getStfId()),String.valueOf(lectureData.getSubId()),String.valueOf(lectureData.getTepPrdIndex()),lectureData.getStartTime(),lectureData.getEndTime(),"Y",attendanceDate);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The return value is unused; the server reply reaches onPostExecute through the
            // response field, which stays unchanged if the call throws.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    JSONArray jsonArray = new JSONArray(response);
                    String STATUS = jsonArray.getJSONObject(0).getString("status");
                    // "data" is read before status is checked, so a reply without element 1 throws
                    // and shows the invalid-link dialog without opening the meeting.
                    String data = jsonArray.getJSONObject(1).getString("data");
                    // Both branches do the same thing: the toast shows the server's data text and
                    // the link opens whatever the status is.
                    if(STATUS.equals("SUCCESS")) {
                        // Whitespace around the stored link is trimmed before it is parsed into a
                        // Uri.
                        String link = lectureData.getMeetingLink().trim();
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // The spinner is dismissed before startActivity, so it is gone when the
                        // user comes back from the meeting app.
                        if (progDailog != null) {
                            progDailog.dismiss();
                        }
                        context.startActivity(browserIntent);
                    }else{
                        String link = lectureData.getMeetingLink().trim();
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        if (progDailog != null) {
                            progDailog.dismiss();
                        }
                        context.startActivity(browserIntent);
                    }
                }  else{
                    // A null response means the call threw or returned nothing; the student is
                    // still sent to the meeting, with a connection toast in place of the server
                    // text.
                    String link = lectureData.getMeetingLink().trim();
                    Toast.makeText(context, "Could not connect to server at the moment.", Toast.LENGTH_SHORT).show();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    if (progDailog != null) {
                        progDailog.dismiss();
                    }
                    context.startActivity(browserIntent);
                }
            } catch (Exception e) {
                // Reached on malformed JSON, a null link, or when startActivity fails, for example
                // because no app handles the link; the spinner is closed first so the error dialog
                // is not left behind it.
                e.printStackTrace();
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                new androidx.appcompat.app.AlertDialog.Builder(context)
                        .setTitle("Student Connect")
                        .setMessage("Could not open the link! Invalid link found.")
                        .setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .show();
            }
        }
    }
}
