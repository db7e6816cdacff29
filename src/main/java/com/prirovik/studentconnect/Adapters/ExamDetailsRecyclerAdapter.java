/*
 * Shows one card per exam record and controls what a student may do with each exam: download a
 * question paper or document, open it as a PDF, upload or view evaluated answer papers, or start a
 * multiple-choice test. The activity string picks the mode. "MCQ" enables the test flow, which
 * keeps its state in the "exams" preferences file. Any other value enables the document and
 * answer-paper flow, which keeps its state in "user". getIds loads the account ids once. Bind and
 * click code then copy per-row ids into shared fields, which the two AsyncTask classes read when
 * they fetch through Util and cache the results under keys built from those ids. Every time gate
 * parses the exam's "@"-joined date and time strings and compares them with the device clock.
 */
package com.prirovik.studentconnect.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prirovik.studentconnect.Activities.MCQModule.MCQActivity;
import com.prirovik.studentconnect.Activities.UploadAnswerPaperModule.UploadAnswerPaperActivity;
import com.prirovik.studentconnect.Activities.UploadAnswerPaperModule.ViewEvaluatedAnswerPaperActivity;
import com.prirovik.studentconnect.Pojo.ExamData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamDetailsRecyclerAdapter extends RecyclerView.Adapter<ExamDetailsRecyclerAdapter.MyViewHolder> {

    /**
     * Used to inflate, to show dialogs and toasts, to read SharedPreferences and to start
     * activities, so it must be able to host AlertDialogs.
     */
    private Context context;
    /**
     * Read by position in every bind and click handler. A click handler captures listPosition at
     * bind time and uses it to look up its row.
     */
    private ArrayList<ExamData> dataSet;
    /**
     * orgId, insId, dscId, usrId and stuId come from getIds and stay fixed. stdId, divId, ayrYear,
     * exmId and subId are overwritten by every bind and click, so they hold whichever row touched
     * them last. subId2 and exmId2 are set only by clicks and name the row whose download or PDF
     * is being handled.
     */
    private int orgId,insId,ayrYear,dscId,usrId,stuId,divId,stdId,subId,exmId,subId2,exmId2;
    private Util util;
    /**
     * resMyInfo caches the profile text from getIds. response carries a background task's server
     * reply from doInBackground to onPostExecute. lvlExamYn is copied from the clicked row for the
     * download requests.
     */
    private String resMyInfo,response,lvlExamYn;
    /**
     * Shared by both download tasks. onPreExecute creates a new dialog each time and onPostExecute
     * dismisses the current one.
     */
    private ProgressDialog progDailog;
    /**
     * References to the clicked row's views, kept so a task finishing later can change that row's
     * icons. A second click before the first task finishes replaces these references.
     */
    private ImageView dummyDownloadDoc,dummyShowPdf,dummyDownloadQP,dummyexamDownloaded;
    /**
     * Scratch values parsed from the "@"-joined exam strings. Each click handler resets them to
     * empty before filling them.
     */
    private String startDate,endDate,startTime,endTime;
    /**
     * Starts as the caller's connectivity value. The MCQ start click replaces it with a live
     * check, and later binds then use the new value.
     */
    private boolean isInternetAvailable;
    /**
     * Compared only with "MCQ". Any other string selects the document and answer-paper behaviour.
     */
    private String activity;

    /**
     * getIds runs last because it needs both context and util to be set.
     */
    public ExamDetailsRecyclerAdapter(Context context, ArrayList<ExamData> dataSet, String activity,boolean isInternetAvailable) {
        this.context=context;
        this.dataSet=dataSet;
        this.activity = activity;
        this.isInternetAvailable=isInternetAvailable;
        util = new Util();
        getIds();
    }

    /**
     * Looks up each view of row_exam_details once, so a bind does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView examName,subject,examType,examTime,duration,goToUploadAnsPaper;
        ImageView downloadQuestionPaper,showPdf,examDownloaded,examNotDownloaded,examAppeared;
        LinearLayout examCardView,examPaperLayout;
        TextView isExamToday,goToEvaluatedAnsPaper;
        View separator;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.examName = itemView.findViewById(R.id.examName);
            this.subject = itemView.findViewById(R.id.subject);
            this.examType = itemView.findViewById(R.id.examType);
            this.examTime = itemView.findViewById(R.id.examTime);
            this.duration = itemView.findViewById(R.id.duration);
            this.goToUploadAnsPaper = itemView.findViewById(R.id.goToUploadAnsPaper);
            this.downloadQuestionPaper = itemView.findViewById(R.id.downloadQuestionPaper);
            this.examDownloaded = itemView.findViewById(R.id.examDownloaded);
            this.examPaperLayout = itemView.findViewById(R.id.examPaperLayout);
            this.examNotDownloaded = itemView.findViewById(R.id.examNotDownloaded);
            this.examAppeared = itemView.findViewById(R.id.examAppeared);
            this.showPdf = itemView.findViewById(R.id.showPdf);
            this.examCardView = itemView.findViewById(R.id.examCardView);
            this.isExamToday = itemView.findViewById(R.id.isExamToday);
            this.goToEvaluatedAnsPaper = itemView.findViewById(R.id.goToEvaluatedAnsPaper);
            this.separator = itemView.findViewById(R.id.separator);
        }
    }


    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_exam_details, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Sets every indicator's visibility on each pass because views are reused across rows. It also
     * attaches fresh click listeners that capture this position.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView examName = holder.examName;
        TextView subject = holder.subject;
        TextView examType = holder.examType;
        TextView examTime = holder.examTime;
        TextView duration = holder.duration;
        TextView isExamToday = holder.isExamToday;
        TextView goToUploadAnsPaper = holder.goToUploadAnsPaper;
        TextView goToEvaluatedAnsPaper = holder.goToEvaluatedAnsPaper;
        ImageView downloadQuestionPaper = holder.downloadQuestionPaper;
        ImageView examDownloaded=holder.examDownloaded;
        ImageView examNotDownloaded=holder.examNotDownloaded;
        ImageView examAppeared=holder.examAppeared;
        ImageView showPdf=holder.showPdf;
        LinearLayout examPaperLayout = holder.examPaperLayout;
        LinearLayout examCardView = holder.examCardView;
        View separator = holder.separator;

        // The entry animation runs on every bind, including when a reused card scrolls back into
        // view.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
        examCardView.startAnimation(anim);

        // These fields are shared by all rows, so after binding they hold this row's ids until the
        // next bind. The click handlers read the row again by position rather than relying on
        // them.
        exmId=dataSet.get(listPosition).getExmId();
        subId=dataSet.get(listPosition).getSubId();
        stdId=dataSet.get(listPosition).getStdId();
        divId=dataSet.get(listPosition).getDivId();
        ayrYear=dataSet.get(listPosition).getAyrYear();

        String lblExamDate="";
        String lblExamStartTime="";
        String lblExamEndTime="";

        // The duration string is startDate@endDate in yyyy-MM-dd form, which the parse below
        // expects. Only the start date is used to label the card. An empty string leaves the label
        // empty and, further down, hides the today badge.
        if(!dataSet.get(listPosition).getExmDuration().equals(""))
            lblExamDate = dataSet.get(listPosition).getExmDuration().split("@")[0];
        // The time string is startTime@endTime, and both halves are read. For "10:00:00@11:00:00"
        // the label becomes "Exam Time : 10:00:00 - 11:00:00 on " followed by the start date.
        if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals("")){
            lblExamStartTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[0];
            lblExamEndTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
        }
        // The time range is shown only when a start date exists as well. If there is a date but no
        // times, only the date is written.
        if(!lblExamStartTime.equals("") && !lblExamDate.equals(""))
            examTime.setText("Exam Time : ".concat(lblExamStartTime.concat(" - ").concat(lblExamEndTime).concat(" on ").concat(lblExamDate)));
        else if(!lblExamDate.equals(""))
            examTime.setText("Exam Time : ".concat("on ".concat(lblExamDate)));

        // Today's date is formatted to yyyy-MM-dd and parsed back, so both values are midnight of
        // their day. equals then compares calendar days rather than exact instants.
        if(!lblExamDate.equals("")){
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = new Date();
            try {
                Date d1 = sdformat.parse(lblExamDate);
                Date d2 = sdformat.parse(sdformat.format(currentDate));
                if(d1!=null && d1.equals(d2))
                    isExamToday.setVisibility(View.VISIBLE);
                else
                    isExamToday.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            isExamToday.setVisibility(View.GONE);
        }
        // In MCQ mode all four indicators are hidden first. The branches below switch on only the
        // ones that apply to this row's state.
        if(activity.equals("MCQ")){
            downloadQuestionPaper.setVisibility(View.GONE);
            examDownloaded.setVisibility(View.GONE);
            examNotDownloaded.setVisibility(View.GONE);
            examAppeared.setVisibility(View.GONE);

            SharedPreferences sharedPreferences = context.getSharedPreferences("exams",Context.MODE_PRIVATE);
            // A non-empty marks-entered date from the server marks the test as taken, whatever is
            // stored on the device.
            if(!(dataSet.get(listPosition).getExmMarksEnteredDate().equals("")) && dataSet.get(listPosition).getExmMarksEnteredDate().length()!=0){
                examAppeared.setVisibility(View.VISIBLE);
            }else{
                examAppeared.setVisibility(View.GONE);
                // With orgId 1, insId 2, dscId 3, stdId 4, divId 5, stuId 6, exmId 7 and subId 8,
                // the key is "1_2_3_4_5_6_7_8_examPaper". LoadMCQsTask writes the downloaded paper
                // under this same key, so a non-null value means the paper is cached locally.
                String res = sharedPreferences.getString(String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_").concat(String.valueOf(
                        dscId)).concat("_").concat(String.valueOf(stdId)).concat("_").concat(String.valueOf(divId))
                        .concat("_").concat(String.valueOf(stuId)).concat("_").concat(String.valueOf(exmId)).concat("_").concat(String.valueOf(subId))
                        .concat("_").concat("examPaper"),null);
                // If the paper is cached, the downloaded marker is shown. When online, the
                // download button also appears with the sync icon so the paper can be fetched
                // again. When offline, the button is hidden.
                if(res!=null){
                    if(isInternetAvailable){
                        downloadQuestionPaper.setVisibility(View.VISIBLE);
                        downloadQuestionPaper.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sync));
                        examDownloaded.setVisibility(View.VISIBLE);
                        examNotDownloaded.setVisibility(View.GONE);
                    }else{
                        downloadQuestionPaper.setVisibility(View.GONE);
                        examDownloaded.setVisibility(View.VISIBLE);
                        examNotDownloaded.setVisibility(View.GONE);
                    }
                }else{
                    // If the paper is not cached, the download button is offered when online. When
                    // offline, the not-downloaded marker is shown instead, because nothing can be
                    // fetched.
                    if(isInternetAvailable){
                        downloadQuestionPaper.setVisibility(View.VISIBLE);
                        examDownloaded.setVisibility(View.GONE);
                        examNotDownloaded.setVisibility(View.GONE);
                    }else{
                        downloadQuestionPaper.setVisibility(View.GONE);
                        examDownloaded.setVisibility(View.GONE);
                        examNotDownloaded.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The answer-paper key uses the same id sequence as the exam-paper key, with
            // "answerPaper" as the suffix.
            String examsToBeSync = sharedPreferences.getString("examsToBeSync",null);
            String examAnsPaperKey = String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_").concat(String.valueOf(
                    dscId)).concat("_").concat(String.valueOf(stdId)).concat("_").concat(String.valueOf(divId))
                    .concat("_").concat(String.valueOf(stuId)).concat("_").concat(String.valueOf(exmId)).concat("_").concat(String.valueOf(subId))
                    .concat("_").concat("answerPaper");

            // With no "examsToBeSync" entry, this exam's stored answer paper is removed, since
            // putString with null acts as remove. commit writes synchronously before the bind
            // continues.
            if(examsToBeSync==null){
                sharedPreferences.edit().putString(examAnsPaperKey,null).commit();
            }else{
                // If an answer paper is still stored, the test counts as appeared and all download
                // markers are hidden. This runs after the branches above, so it overrides what
                // they set.
                String examAns = sharedPreferences.getString(examAnsPaperKey,null);
                if(examAns!=null){
                    examAppeared.setVisibility(View.VISIBLE);
                    examNotDownloaded.setVisibility(View.GONE);
                    examDownloaded.setVisibility(View.GONE);
                    downloadQuestionPaper.setVisibility(View.GONE);
                }
            }
        }else{
            // In document mode the downloaded paper is cached as a byte string in the "user" file
            // under the "docPdf" key. GetExamQuestionPaperDocTask writes that key.
            SharedPreferences sharedPreferences=context.getSharedPreferences("user",Context.MODE_PRIVATE);
            String res = sharedPreferences.getString(String.valueOf(orgId)
                    .concat("_").concat(String.valueOf(insId))
                    .concat("_").concat(String.valueOf(dscId))
                    .concat("_").concat(String.valueOf(stdId))
                    .concat("_").concat(String.valueOf(divId))
                    .concat("_").concat(String.valueOf(stuId))
                    .concat("_").concat(String.valueOf(exmId))
                    .concat("_").concat(String.valueOf(subId))
                    .concat("_").concat("docPdf"), null);
            // If no document is cached, the PDF button is hidden. The download icon is reset to
            // the platform's download-done drawable, because a reused view may still show the sync
            // icon from a cached row.
            if(res==null){
                showPdf.setVisibility(View.GONE);
                downloadQuestionPaper.setImageDrawable(ContextCompat.getDrawable(context,android.R.drawable.stat_sys_download_done));
                if(isInternetAvailable){
                    downloadQuestionPaper.setVisibility(View.VISIBLE);
                }else{
                    downloadQuestionPaper.setVisibility(View.GONE);
                    examNotDownloaded.setVisibility(View.VISIBLE);
                }
            }else{
                // If a document is cached, the PDF button is shown even offline, because opening
                // it needs only the local bytes. When online, the download button also offers a
                // re-download with the sync icon.
                if(isInternetAvailable) {
                    downloadQuestionPaper.setVisibility(View.VISIBLE);
                    downloadQuestionPaper.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sync));
                    showPdf.setVisibility(View.VISIBLE);
                }else {
                    downloadQuestionPaper.setVisibility(View.GONE);
                    showPdf.setVisibility(View.VISIBLE);
                }
            }
        }
        examName.setText(dataSet.get(listPosition).getExmName());
        subject.setText("Subject : ".concat(dataSet.get(listPosition).getSubName()));
        examType.setText("Type : ".concat(dataSet.get(listPosition).getExmType()));

        // MCQ cards show the raw duration string and never show the upload link, the evaluated
        // link or the separator.
        if(activity.equals("MCQ")){
            if(dataSet.get(listPosition).getExmDuration().equals(""))
                duration.setVisibility(View.GONE);
            else {
                duration.setVisibility(View.VISIBLE);
                duration.setText(dataSet.get(listPosition).getExmDuration());
            }

            goToUploadAnsPaper.setVisibility(View.GONE);
            goToEvaluatedAnsPaper.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }else{
            // Document cards always show the upload link. The evaluated link and its separator
            // appear only through the checks below.
            duration.setVisibility(View.GONE);
            goToUploadAnsPaper.setVisibility(View.VISIBLE);
            String showResult = dataSet.get(listPosition).getDisplayEvaluatedAnsSheet();

            // A null flag counts as "not Y". The link needs the flag, a connection, and the
            // current time to be past the cutoff computed below.
            if (showResult != null && showResult.equals("Y")){
                if(isInternetAvailable){
                    endDate="";
                    endTime="";
                    // Only the end halves are used. If the end time is "11:00:00" on the end date,
                    // the cutoff becomes 11:30:00, and the link appears only once the current time
                    // is strictly after that.
                    if(!dataSet.get(listPosition).getExmDuration().equals(""))
                        endDate = dataSet.get(listPosition).getExmDuration().split("@")[1];
                    if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals(""))
                        endTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date currentDate = new Date();
                        // If either part is empty, the text is just a space and fails to parse.
                        // That lands in the catch, which hides the link.
                        Date examEndTime = sdformat.parse(endDate.concat(" ").concat(endTime));
                        if(examEndTime!=null) {
                            // evaluated paper becomes visible 30 minutes after the exam ends
                            Calendar calendar= Calendar.getInstance();
                            calendar.setTime(examEndTime);
                            calendar.add(Calendar.MINUTE, 30);
                            examEndTime = calendar.getTime();
                            if(currentDate.after(examEndTime)){
                                goToEvaluatedAnsPaper.setVisibility(View.VISIBLE);
                                separator.setVisibility(View.VISIBLE);
                            }
                            else {
                                goToEvaluatedAnsPaper.setVisibility(View.GONE);
                                separator.setVisibility(View.GONE);
                            }
                        }else{
                            goToEvaluatedAnsPaper.setVisibility(View.GONE);
                            separator.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        goToEvaluatedAnsPaper.setVisibility(View.GONE);
                        separator.setVisibility(View.GONE);
                    }
                }else{
                    goToEvaluatedAnsPaper.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                }
            }else {
                goToEvaluatedAnsPaper.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        }

        // The download button has a different meaning in each mode: the MCQ question paper, or the
        // document PDF.
        downloadQuestionPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.equals("MCQ")) {
                    // The row's values are copied into shared fields because LoadMCQsTask reads
                    // them later on another thread. The view references let its onPostExecute
                    // update this row's icons.
                    subId2 = dataSet.get(listPosition).getSubId();
                    exmId2 = dataSet.get(listPosition).getExmId();
                    lvlExamYn = dataSet.get(listPosition).getLvlExamYn();
                    stdId = dataSet.get(listPosition).getStdId();
                    divId = dataSet.get(listPosition).getDivId();
                    ayrYear = dataSet.get(listPosition).getAyrYear();
                    dummyDownloadQP = downloadQuestionPaper;
                    dummyexamDownloaded = examDownloaded;

                    endDate="";
                    endTime="";
                    if(!dataSet.get(listPosition).getExmDuration().equals(""))
                        endDate = dataSet.get(listPosition).getExmDuration().split("@")[1];
                    if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals(""))
                        endTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date currentDate = new Date();
                        Date examEndTime = sdformat.parse(endDate.concat(" ").concat(endTime));
                        // A download is allowed at any time up to and including the exam's end
                        // date and time. There is no lower bound, so the paper can be cached
                        // before the exam starts, as the offline start check requires.
                        if(examEndTime!=null && !currentDate.after(examEndTime)){
                            // The button stays disabled until LoadMCQsTask.onPostExecute enables
                            // it again, which stops a second download of the same paper from
                            // starting.
                            dummyDownloadQP.setEnabled(false);
                            new LoadMCQsTask().execute();
                        }else{
                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setCancelable(false)
                                    .setMessage("You cannot download the exam paper after exam time.")
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }else{
                    // The same copy into shared fields as above, here for
                    // GetExamQuestionPaperDocTask. The PDF button reference lets that task reveal
                    // it after a successful download.
                    subId2=dataSet.get(listPosition).getSubId();
                    exmId2=dataSet.get(listPosition).getExmId();
                    lvlExamYn=dataSet.get(listPosition).getLvlExamYn();
                    stdId=dataSet.get(listPosition).getStdId();
                    divId= dataSet.get(listPosition).getDivId();
                    ayrYear = dataSet.get(listPosition).getAyrYear();

                    dummyDownloadDoc=downloadQuestionPaper;
                    dummyShowPdf = showPdf;

                    endDate="";
                    endTime="";
                    if(!dataSet.get(listPosition).getExmDuration().equals(""))
                        endDate = dataSet.get(listPosition).getExmDuration().split("@")[1];
                    if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals(""))
                        endTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date currentDate = new Date();
                        Date examEndTime = sdformat.parse(endDate.concat(" ").concat(endTime));
                        if(examEndTime!=null && !currentDate.after(examEndTime)){
                            new GetExamQuestionPaperDocTask().execute();
                        }else {
                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setCancelable(false)
                                    .setMessage("You cannot download the exam paper after exam time.")
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Something went wrong. Try again later.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        showPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are reset first so that values from another row's click cannot
                // survive when this row's strings are empty.
                startDate="";
                endDate="";
                startTime="";
                endTime="";
                subId2=dataSet.get(listPosition).getSubId();
                exmId2=dataSet.get(listPosition).getExmId();
                stdId=dataSet.get(listPosition).getStdId();
                divId= dataSet.get(listPosition).getDivId();
                ayrYear = dataSet.get(listPosition).getAyrYear();
                if(!dataSet.get(listPosition).getExmDuration().equals("")){
                    startDate = dataSet.get(listPosition).getExmDuration().split("@")[0];
                    endDate = dataSet.get(listPosition).getExmDuration().split("@")[1];
                }
                if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals("")){
                    startTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[0];
                    endTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
                }
                SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Any missing date or time part stops the click with a generic dialog, because the
                // window cannot be computed.
                if((startDate==null) || (startDate!=null && startDate.equals(""))
                        || (startTime==null) || (startTime!=null && startTime.equals(""))
                        || (endDate==null) || (endDate!=null && endDate.equals(""))
                        || (endTime==null) || (endTime!=null && endTime.equals(""))){
                    new AlertDialog.Builder(context)
                            .setTitle("Student Connect")
                            .setCancelable(false)
                            .setMessage("Something went wrong. Please try again later!")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }
                try {
                    Date currentDate = new Date();
                    Date d1 = sdformat.parse(startDate.concat(" ").concat(startTime));
                    Date d2=sdformat.parse(endDate.concat(" ").concat(endTime));
                    if(d1==null || d2==null) {
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Something went wrong. Please try again later!")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else {
                        // The window is inclusive at both ends. With a start of 10:00:00 and an
                        // end of 11:00:00 on the same day, 10:30:00 opens the file and 11:00:01
                        // shows the availability message instead.
                        if ((currentDate.equals(d1) || currentDate.after(d1)) && (currentDate.equals(d2) || currentDate.before(d2))) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                            // The key uses exmId2 and subId2, which were just set from this row.
                            // It matches the key GetExamQuestionPaperDocTask writes. With no
                            // cached value, the click does nothing.
                            String res = sharedPreferences.getString(String.valueOf(orgId)
                                    .concat("_").concat(String.valueOf(insId))
                                    .concat("_").concat(String.valueOf(dscId))
                                    .concat("_").concat(String.valueOf(stdId))
                                    .concat("_").concat(String.valueOf(divId))
                                    .concat("_").concat(String.valueOf(stuId))
                                    .concat("_").concat(String.valueOf(exmId2))
                                    .concat("_").concat(String.valueOf(subId2))
                                    .concat("_").concat("docPdf"), null);
                            // A byte outside the signed range makes Byte.parseByte throw inside
                            // openByteStringAsPdf, and the catch below turns that into the generic
                            // dialog.
                            if(res!=null)
                                openByteStringAsPdf(res);
                        } else {
                            String msg ="";
                            // A single-day exam gets a "between" message. A multi-day exam gets a
                            // from-to message that includes both dates and both times.
                            if(startDate.equals(endDate))
                                msg = "You can view this document ".concat("on ").concat(startDate).concat(" between ").concat(startTime).concat(" and ").concat(endTime);
                            else
                                msg = "You can view this document ".concat("from ").concat(startDate).concat(" ").concat(startTime).concat(" to ").concat(endDate).concat(", ").concat(endTime).concat(" onwards.");
                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setCancelable(false)
                                    .setMessage(msg)
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    new AlertDialog.Builder(context)
                            .setTitle("Student Connect")
                            .setCancelable(false)
                            .setMessage("Something went wrong. Please try again later!")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        goToUploadAnsPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stdId= dataSet.get(listPosition).getStdId();
                divId= dataSet.get(listPosition).getDivId();
                ayrYear = dataSet.get(listPosition).getAyrYear();
                // Connectivity is checked again at click time and kept in a local variable, so the
                // field used by binds is not changed here.
                boolean isInternetAvailable=checkConnection(context);
                if(!isInternetAvailable){
                    new AlertDialog.Builder(context)
                            .setTitle("Student Connect")
                            .setCancelable(false)
                            .setMessage("This functionality requires internet connection.")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else{
                    startDate="";
                    endDate="";
                    startTime="";
                    endTime="";
                    // The same "@" split as elsewhere. If the duration or time string is empty,
                    // the matching parts stay empty and the guard below shows a dialog.
                    if(!dataSet.get(listPosition).getExmDuration().equals("")){
                        startDate = dataSet.get(listPosition).getExmDuration().split("@")[0];
                        endDate = dataSet.get(listPosition).getExmDuration().split("@")[1];
                    }
                    if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals("")){
                        startTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[0];
                        endTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
                    }
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat sdformat2 = new SimpleDateFormat("HH:mm:ss");
                    if((startDate==null) || (startDate!=null && startDate.equals(""))
                            || (startTime==null) || (startTime!=null && startTime.equals(""))
                            || (endDate==null) || (endDate!=null && endDate.equals(""))
                            || (endTime==null) || (endTime!=null && endTime.equals(""))){
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Something went wrong. Please try again later!")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        try {
                            Date currentDate = new Date();
                            Date d1 = sdformat.parse(startDate.concat(" ").concat(startTime));
                            Date d2=sdformat.parse(endDate.concat(" ").concat(endTime));
                            if(d1==null || d2==null){
                                new AlertDialog.Builder(context)
                                        .setTitle("Student Connect")
                                        .setCancelable(false)
                                        .setMessage("Something went wrong. Please try again later!")
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }else{
                                // d4 comes from the end time alone and is used only to rewrite
                                // endTime for the message. d3 is the full end date and time plus
                                // 30 minutes, and d3 is the actual gate. For an end of 11:00:00
                                // the message reads 11:30:00 and uploads are accepted until that
                                // instant on the end date.
                                Date d4 = sdformat2.parse(endTime);
                                if(d4!=null){
                                    // uploads stay open for 30 minutes after the exam ends
                                    Calendar calendar= Calendar.getInstance();
                                    calendar.setTime(d4);
                                    calendar.add(Calendar.MINUTE, 30);
                                    d4=calendar.getTime();
                                    Calendar calendar2= Calendar.getInstance();
                                    calendar2.setTime(d2);
                                    calendar2.add(Calendar.MINUTE, 30);
                                    Date d3=calendar2.getTime();
                                    endTime = sdformat2.format(d4);
                                    // The window runs from the start, inclusive, to d3, inclusive.
                                    // The whole row is passed to the upload screen as Gson JSON
                                    // under "examObject".
                                    if ((currentDate.equals(d1) || currentDate.after(d1)) && (currentDate.equals(d3) || currentDate.before(d3))) {
                                        Intent intent = new Intent(context,UploadAnswerPaperActivity.class);
                                        intent.putExtra("examObject", new Gson().toJson(dataSet.get(listPosition)));
                                        context.startActivity(intent);
                                    } else {
                                        String msg ="";
                                        // In the multi-day message only the start time is quoted,
                                        // together with both dates.
                                        if(startDate.equals(endDate)) {
                                            msg = "You can upload documents for this exam ".concat(" on ").concat(startDate).concat(" between ").concat(startTime).concat(" and ").concat(endTime);
                                        }else {
                                            msg = "You can upload documents for this exam only from ".concat(startDate).concat(" to ").concat(endDate).concat(", ").concat(startTime).concat(" onwards.");
                                        }
                                        new AlertDialog.Builder(context)
                                                .setTitle("Student Connect")
                                                .setCancelable(false)
                                                .setMessage(msg)
                                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }else {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Student Connect")
                                            .setCancelable(false)
                                            .setMessage("Something went wrong. Please try again later!")
                                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setCancelable(false)
                                    .setMessage("Something went wrong. Please try again later!")
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
        });

        goToEvaluatedAnsPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are passed as separate extras rather than as the serialized row. They
                // are also written into the shared fields on the way.
                stdId= dataSet.get(listPosition).getStdId();
                divId= dataSet.get(listPosition).getDivId();
                ayrYear = dataSet.get(listPosition).getAyrYear();
                Intent intent = new Intent(context,ViewEvaluatedAnswerPaperActivity.class);
                intent.putExtra("stdId",stdId);
                intent.putExtra("divId",divId);
                intent.putExtra("ayrYear",ayrYear);
                intent.putExtra("subId",dataSet.get(listPosition).getSubId());
                intent.putExtra("exmId",dataSet.get(listPosition).getExmId());
                intent.putExtra("lvlExamYn",dataSet.get(listPosition).getLvlExamYn());
                context.startActivity(intent);
            }
        });

        // Tapping the card acts only in MCQ mode. In document mode the handler just updates the
        // shared id fields.
        examPaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stdId=dataSet.get(listPosition).getStdId();
                divId= dataSet.get(listPosition).getDivId();
                ayrYear = dataSet.get(listPosition).getAyrYear();
                String msg="";
                if(activity.equals("MCQ")){
                    SharedPreferences sharedPreferences=context.getSharedPreferences("exams",Context.MODE_PRIVATE);
                    // exmId and subId are refreshed from this row because the bind left them
                    // holding the last bound row's values. The keys below depend on them.
                    exmId=dataSet.get(listPosition).getExmId();
                    subId=dataSet.get(listPosition).getSubId();

                    // The checks run in this order: a locally stored answer paper, then server
                    // marks, then offline availability, then the time window. The first one that
                    // fails shows its dialog and returns.
                    String check = sharedPreferences.getString(String.valueOf(orgId)
                            .concat("_").concat(String.valueOf(insId))
                            .concat("_").concat(String.valueOf(dscId))
                            .concat("_").concat(String.valueOf(stdId))
                            .concat("_").concat(String.valueOf(divId))
                            .concat("_").concat(String.valueOf(stuId))
                            .concat("_").concat(String.valueOf(exmId))
                            .concat("_").concat(String.valueOf(subId))
                            .concat("_").concat("answerPaper"), null);
                    if(check!=null){
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("You've already appeared for this test.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }else if (!(dataSet.get(listPosition).getExmMarksEnteredDate().equals(""))){
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("You've already appeared for this exam.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }
                    String examPaper = sharedPreferences.getString(String.valueOf(orgId)
                            .concat("_").concat(String.valueOf(insId))
                            .concat("_").concat(String.valueOf(dscId))
                            .concat("_").concat(String.valueOf(stdId))
                            .concat("_").concat(String.valueOf(divId))
                            .concat("_").concat(String.valueOf(stuId))
                            .concat("_").concat(String.valueOf(exmId))
                            .concat("_").concat(String.valueOf(subId))
                            .concat("_").concat("examPaper"), null);
                    // The live result is stored in the field, so binds after this tap also use it.
                    // Offline, a start is allowed only if the paper is cached. Online, a start is
                    // allowed whether or not it is cached.
                    isInternetAvailable = checkConnection(context);
                    if (!isInternetAvailable && examPaper==null) {
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("You have not downloaded this question paper for offline mode.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }

                    startDate="";
                    endDate="";
                    startTime="";
                    endTime="";
                    if(!dataSet.get(listPosition).getExmDuration().equals("")){
                        startDate = dataSet.get(listPosition).getExmDuration().split("@")[0];
                        endDate = dataSet.get(listPosition).getExmDuration().split("@")[1];
                    }
                    if(!dataSet.get(listPosition).getExmStartTimeEndTime().equals("")){
                        startTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[0];
                        endTime = dataSet.get(listPosition).getExmStartTimeEndTime().split("@")[1];
                    }
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if((startDate==null) || (startDate!=null && startDate.equals(""))
                            || (startTime==null) || (startTime!=null && startTime.equals(""))
                            || (endDate==null) || (endDate!=null && endDate.equals(""))
                            || (endTime==null) || (endTime!=null && endTime.equals(""))){
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Something went wrong. Please try again!")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }
                    try {
                        Date currentDate = new Date();
                        Date d1 = sdformat.parse(startDate.concat(" ").concat(startTime));
                        Date d2=sdformat.parse(endDate.concat(" ").concat(endTime));
                        if(d1==null || d2==null) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setCancelable(false)
                                    .setMessage("Something went wrong. Please try again!")
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else{
                            // Starting is allowed only inside the window from start to end, both
                            // inclusive. Unlike uploads, there is no grace period after the end.
                            if ((currentDate.equals(d1) || currentDate.after(d1)) && (currentDate.equals(d2) || currentDate.before(d2))) {
                                // Only the exact value "N" adds the warning that answers cannot be
                                // revisited. Any other value gets the plain confirmation.
                                if(dataSet.get(listPosition).getExmAllowRevisitingYn().equals("N"))
                                    msg="Are you sure you want to start the exam?" + "\n\nPlease note that during this test you won't be able to reattempt any question. So once, you move to the next question, you won't be able to go back and change the answer of the question again!";
                                else
                                    msg="Are you sure you want to start the exam?";
                                new AlertDialog.Builder(context)
                                        .setTitle("Student Connect")
                                        .setMessage(msg)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The test screen receives the serialized row,
                                                // whether the paper is cached, and the connectivity
                                                // field as it stands when Yes is pressed.
                                                Intent intent=new Intent(context,MCQActivity.class);
                                                intent.putExtra("examObject", new Gson().toJson(dataSet.get(listPosition)));
                                                intent.putExtra("isExamDownloaded",examPaper!=null);
                                                intent.putExtra("internetAvailable",isInternetAvailable);
                                                context.startActivity(intent);
                                            }})
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                if(startDate.equals(endDate))
                                    msg="You can appear for this exam on ".concat(startDate).concat(" between ").concat(startTime).concat(" and ").concat(endTime);
                                else
                                    msg="You can appear for this exam only from "+startDate+" to "+endDate+", "+startTime+" onwards.";
                                new AlertDialog.Builder(context)
                                        .setTitle("Student Connect")
                                        .setCancelable(false)
                                        .setMessage(msg)
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Something went wrong. Please try again!")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Reads the "params" JSON from the "user" file. Element 0 carries the status, and the first
     * entry of element 1's "data" array carries the account ids, with stuId taken from "assetId1".
     * The ids are read only on "SUCCESS". Any exception leaves the remaining fields at their
     * previous values, which are zero when called from the constructor.
     */
    public void getIds(){
        try{
            SharedPreferences sharedPreferences=context.getSharedPreferences("user", Context.MODE_PRIVATE);
            String res=sharedPreferences.getString("params",null);
            JSONArray jsonArray=new JSONArray(res);
            String status=jsonArray.getJSONObject(0).getString("status");
            if(status.equals("SUCCESS")){
                JSONObject jsonObject1=jsonArray.getJSONObject(1);
                JSONObject jsonObject2=jsonObject1.getJSONArray("data").getJSONObject(0);
                orgId=jsonObject2.getInt("orgId");
                insId=jsonObject2.getInt("insId");
                ayrYear=jsonObject2.getInt("ayrYear");
                dscId=jsonObject2.getInt("dscId");
                usrId=jsonObject2.getInt("usrId");
                stuId=jsonObject2.getInt("assetId1");
            }
            // The profile response is cached in the "MyInfo" file. It is fetched through
            // util.getMyInfo on the calling thread only when it is absent or empty, using whatever
            // usrId and ayrYear hold at that point.
            sharedPreferences=context.getSharedPreferences("MyInfo",Context.MODE_PRIVATE);
            String response=sharedPreferences.getString("response",null);
            if(response==null || response.equals("")){
                resMyInfo=util.getMyInfo(usrId,ayrYear);
                sharedPreferences.edit().putString("response",resMyInfo).commit();
            }else{
                resMyInfo=response;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

//Convert comma-separated byte string into a PDF file and open it
    public void openByteStringAsPdf(String str){
        // The input is a comma-separated list of signed byte values. For example, "-1,0,12"
        // becomes a three-byte array {-1, 0, 12}. Each value must fit in -128..127. Parsing
        // happens before the try, so a bad value propagates to the caller.
        String[] s = str.split(",");
        byte[] data = new byte[s.length];
        for(int i = 0; i < s.length; i++){
            data[i] = Byte.parseByte(s[i]);
        }
        int count = data.length;
        System.out.println(count);

        try {
            // The same file name in the app-specific external directory is used every time, so
            // each call replaces the previous file. FileProvider needs the authority string to
            // match a provider declared for the app.
            File file = new File(context.getExternalFilesDir(null), "out.pdf");
            OutputStream output = new FileOutputStream(file);
            output.write(data);
            output.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the external viewer open the content URI without storage
            // permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(context, "com.prirovik.studentconnect.provider", file);
            intent.setDataAndType(photoURI, "application/pdf");
            context.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(context)
                    .setTitle("Student Connect")
                    .setCancelable(false)
                    .setMessage("Couldn't open the document. Please make sure you have an app which shows pdf document.\nEg. Adobe Reader")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

//Check internet connection
    public boolean checkConnection(Context context) {
        boolean isConnectedToInternet = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null){
                    if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.println(networkInfo.getTypeName());
                        isConnectedToInternet = true;
                    }
                    if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(networkInfo.getTypeName());
                        isConnectedToInternet = true;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection....."+e);
        }
        return isConnectedToInternet;
    }

    /**
     * Downloads the MCQ paper for the exam last chosen by a download click. The result goes
     * through the shared response field rather than the return value, which is always null.
     */
    public class LoadMCQsTask extends AsyncTask<String, String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it stays on screen until onPostExecute
            // dismisses it.
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Downloading question paper...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings){
            // response is reset first, so a failed request leaves it null. onPostExecute reports a
            // null response as a connection failure.
            response = null;
            try {
                // The request carries the account ids plus stdId, subId2, exmId2 and lvlExamYn as
                // set by the click. Every numeric value is sent as a string.
                response = util.getMCQsWithAnswers(String.valueOf(orgId),String.valueOf(insId),String.valueOf(dscId),String.valueOf(stuId),String.valueOf(ayrYear),
                        String.valueOf(stdId),String.valueOf(subId2),String.valueOf(exmId2),lvlExamYn);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            try{
                // The button is enabled again before parsing, so it stays usable even if the JSON
                // handling below throws.
                dummyDownloadQP.setEnabled(true);
                if(progDailog!=null)
                    progDailog.dismiss();
                if(response!=null){
                    // The expected reply is a JSON array: element 0 holds "status", and element 1
                    // is the paper object, which is stored whole.
                    JSONArray jsonArray = new JSONArray(response);
                    String status=jsonArray.getJSONObject(0).getString("status");
                    if(status.equals("SUCCESS")){
                        JSONObject json=jsonArray.getJSONObject(1);
                        SharedPreferences sharedPreferences=context.getSharedPreferences("exams",Context.MODE_PRIVATE);
                        // The key is built from the clicked row's ids. It is the same key that
                        // bind and the card-tap handler read to decide whether the paper is
                        // cached.
                        String key = String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_").concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId))
                                .concat("_").concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat(String.valueOf(exmId2)).concat("_").concat
                                        (String.valueOf(subId2)).concat("_").concat("examPaper");
                        sharedPreferences.edit().putString(key,json.toString()).commit();
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Question paper successfully downloaded.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    // Pressing Okay updates the clicked row's views directly,
                                    // switching to the sync icon and the downloaded marker,
                                    // without asking the adapter to rebind.
                                    public void onClick(DialogInterface dialog, int which) {
                                        dummyDownloadQP.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sync));
                                        dummyexamDownloaded.setVisibility(View.VISIBLE);
                                    }
                                })
                                .show();
                    }else{
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("Failed to download the Question paper.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }else{
                    Toast.makeText(context,"Couldn't connect to server. Please try again later.",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the document for the exam last chosen by a download click in document mode. Like
     * LoadMCQsTask, it passes its result through the shared response field.
     */
    public class GetExamQuestionPaperDocTask extends AsyncTask<String, String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Downloading the document...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings){
            response = null;
            try {
                // Unlike the MCQ request, this call sends neither stuId nor divId.
                response = util.getExamQuestionPaperBinary(String.valueOf(orgId),String.valueOf(insId),String.valueOf(dscId),String.valueOf(ayrYear),
                        String.valueOf(stdId),String.valueOf(subId2),String.valueOf(exmId2),lvlExamYn);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            try{
                // The dialog is dismissed before parsing, so a malformed reply still clears the
                // spinner.
                if(progDailog!=null)
                    progDailog.dismiss();
                if(response!=null){
                    JSONArray jsonArray = new JSONArray(response);
                    String status=jsonArray.getJSONObject(0).getString("status");
                    if(status.equals("SUCCESS")){
                        JSONObject json=jsonArray.getJSONObject(1);
                        SharedPreferences sharedPreferences=context.getSharedPreferences("user",Context.MODE_PRIVATE);
                        String key = String.valueOf(orgId).concat("_").concat(String.valueOf(insId))
                                .concat("_").concat(String.valueOf(dscId))
                                .concat("_").concat(String.valueOf(stdId))
                                .concat("_").concat(String.valueOf(divId))
                                .concat("_").concat(String.valueOf(stuId))
                                .concat("_").concat(String.valueOf(exmId2))
                                .concat("_").concat(String.valueOf(subId2))
                                .concat("_").concat("docPdf");
                        // Only the "data" string is stored. It is the comma-separated byte list
                        // that the PDF button later gives to openByteStringAsPdf.
                        sharedPreferences.edit().putString(key,json.getString("data")).commit();
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("The document has been successfully downloaded.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The icon is switched to sync and the PDF button is
                                        // revealed on the clicked row, so the document can be
                                        // opened without a rebind.
                                        dummyDownloadDoc.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sync));
                                        dummyShowPdf.setVisibility(View.VISIBLE);
                                    }
                                })
                                .show();
                    }else{
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("The document couldn't be found for selected exam.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }else{
                    // A null response means the request threw or returned nothing, so only a short
                    // toast is shown.
                    Toast.makeText(context,"Couldn't connect to server. Please try again later.",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
