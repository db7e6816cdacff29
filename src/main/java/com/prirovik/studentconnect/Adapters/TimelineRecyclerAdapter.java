/*
 * Binds a list of timeline entries to rows that show a title, a date, a type label and icon picked
 * from a one-letter code, an optional image or attachment links, and a mark-as-read link. Tapping
 * a row either shows its HTML description at once, when its opened flag is set, or first runs
 * SaveSystemFlagForTimeline to send a read flag to the server and then shows the description.
 * Tapping mark-as-read runs MarkAsReadTimeline. Neither task takes arguments: the click handlers
 * copy the row's ids into shared adapter fields, and each task writes the server reply into the
 * shared responseRead field for its onPostExecute to parse. On a success reply, each task opens
 * TimelineHomeActivity and finishes the current activity, casting the context to Activity to do
 * so.
 */
package com.prirovik.studentconnect.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirovik.studentconnect.Activities.TimelineModule.TimelineHomeActivity;
import com.prirovik.studentconnect.Pojo.TimelineDataDetails;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineRecyclerAdapter extends  RecyclerView.Adapter<TimelineRecyclerAdapter.TimelineDataHolder>
{

    private ArrayList<TimelineDataDetails> timelineDataArrayList;
    private Context context;
    /**
     * The constructor sets orgId, insId and stuLoginId once, and every request sends them. Only
     * the mark-as-read request sends stuLoginId.
     */
    private int orgId, insId,stuId,tilId, stuLoginId;
    private Util util;
    /**
     * responseRead holds the raw reply that doInBackground stores and onPostExecute parses.
     * msgDesc holds the clicked row's description with its HTML comments removed, and every
     * description dialog reads it.
     */
    private String responseRead,msgDesc,tilReadYn;
    /**
     * Both tasks share this field. Each onPreExecute puts a new spinner in it, and each
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Together with stuId, tilId and msgDesc, this holds the values of the last row clicked. The
     * click handlers set these fields before starting a task, because the tasks take no arguments
     * and read them here when they run.
     */
    private int yearMonthId;

    /**
     * The adapter keeps the caller's list reference rather than a copy, so getItemCount and
     * binding read the caller's current contents.
     */
    public TimelineRecyclerAdapter(ArrayList<TimelineDataDetails> timelineDataArrayList, Context context, int orgId,
                                   int insId, int stuLoginId) {
        this.timelineDataArrayList = timelineDataArrayList;
        this.context = context;
        this.orgId = orgId;
        this.insId = insId;
        this.stuLoginId = stuLoginId;
    }

    @Override
    public TimelineDataHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself. Passing the
        // parent still lets the row's layout parameters resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_timeline_details,viewGroup,false);
        TimelineDataHolder timelineDataHolder = new TimelineDataHolder(view);
        return timelineDataHolder;
    }

    @Override
    public void onBindViewHolder(TimelineDataHolder timelineDataHolder, int i) {
        // Final so that the click listeners created below capture this row's entry. The whole bind
        // runs inside one try, so an exception part-way through leaves the remaining views as the
        // recycled holder last had them.
        final TimelineDataDetails timelineData = timelineDataArrayList.get(i);
        try
        {
            // Runs on every bind, so a row animates again each time it scrolls back into view.
            Animation anim = AnimationUtils.loadAnimation(context,R.anim.anim_recycler_item_show);
            timelineDataHolder.mainLayout.startAnimation(anim);
            // Only "Y" hides the mark-as-read link. A null read flag throws here, and the outer
            // catch skips the rest of this row's binding.
            if(timelineData.getTilReadYn().equals("Y"))
            {
                timelineDataHolder.txtMarkAsRead.setVisibility(View.GONE);

            }
            else
            {
                timelineDataHolder.txtMarkAsRead.setVisibility(View.VISIBLE);
            }

            // Empty, null and the literal text "null" all count as missing, and each shows the
            // "Title - " placeholder.
            if(timelineData.getStuTitle() == null || timelineData.getStuTitle().equals("") || timelineData.getStuTitle().equals("null")){
                timelineDataHolder.txtMessage.setText("Title - ");
            }else {
                timelineDataHolder.txtMessage.setText("" + timelineData.getStuTitle());
            }

            if(timelineData.getTilDate() == null || timelineData.getTilDate().equals("") || timelineData.getTilDate().equals("null")){
                timelineDataHolder.txtDate.setText("Date - ");
            }else {
                timelineDataHolder.txtDate.setText("" + timelineData.getTilDate());
            }

            // "X" shows a download link and no image, and "P" shows the image and a greyed
            // download link. An absent, empty or "null" type hides the image. Any other value leaves the
            // row's views as they were.
            if ("X".equals(timelineData.getTilUploadedContentTypeVadi()))
            {
                timelineDataHolder.txtDownload.setVisibility(View.VISIBLE);
                timelineDataHolder.timelineImage.setVisibility(View.GONE);
                // A single space is also treated as no URL here. The link stays visible but is
                // greyed and not clickable.
                if(timelineData.getTilS3Url() == null || timelineData.getTilS3Url().equals(" ") || timelineData.getTilS3Url().equals("null")
                        || timelineData.getTilS3Url().equals(""))
                {
                    timelineDataHolder.txtDownload.setTextColor(context.getResources().getColor(R.color.gray));
                    timelineDataHolder.txtDownload.setClickable(false);
                }else{
                    timelineDataHolder.txtDownload.setVisibility(View.VISIBLE);
                    timelineDataHolder.txtDownload.setTextColor(context.getResources().getColor(R.color.indigo));
                    timelineDataHolder.txtDownload.setClickable(true);
                }
            }
            else if("P".equals(timelineData.getTilUploadedContentTypeVadi()))
            {
                timelineDataHolder.txtDownload.setClickable(false);
                timelineDataHolder.txtDownload.setTextColor(context.getResources().getColor(R.color.gray));

                timelineDataHolder.timelineImage.setVisibility(View.VISIBLE);

                // This check does not treat a single space as missing, so that value goes to
                // Glide. A missing URL raises a toast on every bind of the row, including rebinds
                // while scrolling.
                if(timelineData.getTilS3Url() == null || timelineData.getTilS3Url().equals("null") || timelineData.getTilS3Url().equals(""))
                {
                    Toast.makeText(context,"Url not found!",Toast.LENGTH_SHORT).show();
                }else{

                    // Glide fetches the image asynchronously and puts it into the ImageView once
                    // it is loaded, so the bind does not wait for it.
                    Glide.with(context).load(timelineData.getTilS3Url()).into(timelineDataHolder.timelineImage);
                }

            }
            else if(timelineData.getTilUploadedContentTypeVadi() == null || timelineData.getTilUploadedContentTypeVadi().equals("null") || timelineData.getTilUploadedContentTypeVadi().equals(""))
            {
                timelineDataHolder.timelineImage.setVisibility(View.GONE);
                timelineDataHolder.txtDownload.setClickable(false);
                timelineDataHolder.txtDownload.setTextColor(context.getResources().getColor(R.color.gray));
            }

            // Only N, A and C are handled by this switch, and the other codes are handled by the
            // if tests below. A code that none of them match leaves the label and icon from the
            // holder's previous row. A null code throws here, and the outer catch then skips the
            // listeners and the options bar.
            switch (timelineData.getTilAnefhct())
            {
                case "N":
                    timelineDataHolder.txtType.setText("News");
                    timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.news);
                    break;
                case "A":
                    timelineDataHolder.txtType.setText("Announcement");
                    timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.announcement);
                    break;
                case "C":
                    timelineDataHolder.txtType.setText("Circular");
                    timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.notification);
                    break;
            }

            if(timelineData.getTilAnefhct().equals("H"))
            {
                timelineDataHolder.txtType.setText("Homework");
                timelineDataHolder.imgNotification.setBackgroundResource( R.drawable.homework2);
            }
            if(timelineData.getTilAnefhct().equals("T"))
            {
                timelineDataHolder.txtType.setText("Attendance");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.attend);
            }
            if(timelineData.getTilAnefhct().equals("E"))
            {
                timelineDataHolder.txtType.setText("Events");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.events);
            }
            if(timelineData.getTilAnefhct().equals("X"))
            {
                timelineDataHolder.txtType.setText("Exam");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.exam2);
            }
            if(timelineData.getTilAnefhct().equals("F"))
            {
                timelineDataHolder.txtType.setText("Fee");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.fees);
            }
            if(timelineData.getTilAnefhct().equals("R"))
            {
                timelineDataHolder.txtType.setText("Remark");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.remarks);
            }
            if(timelineData.getTilAnefhct().equals("B"))
            {
                timelineDataHolder.txtType.setText("Library");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.remarks);
            }
            if(timelineData.getTilAnefhct().equals("L"))
            {
                timelineDataHolder.txtType.setText("Leave");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.remarks);
            }
            // This second "B" test runs after the Library one, so a "B" entry ends up labelled
            // Beacon with the bell icon.
            if(timelineData.getTilAnefhct().equals("B"))
            {
                timelineDataHolder.txtType.setText("Beacon");
                timelineDataHolder.imgNotification.setBackgroundResource(R.drawable.bell_notification_icon);
            }


            // Runs after the content-type branches, so an entry with no attachment URL has its
            // download link, attachment layout and separator hidden whatever its type, and any
            // other entry has them shown.
            if (timelineData.getTilS3Url() == null || timelineData.getTilS3Url().equals("null") ||
                    timelineData.getTilS3Url().equals(" ") || timelineData.getTilS3Url().equals("")) {
                timelineDataHolder.txtDownload.setVisibility(View.GONE);
                timelineDataHolder.viewAttachmentLayout.setVisibility(View.GONE);
                timelineDataHolder.attachSep.setVisibility(View.GONE);
            } else {
                timelineDataHolder.txtDownload.setVisibility(View.VISIBLE);
                timelineDataHolder.viewAttachmentLayout.setVisibility(View.VISIBLE);
                timelineDataHolder.attachSep.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled holder always acts on the
            // entry it currently shows.
            timelineDataHolder.txtDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The URL is read again when the link is clicked, not taken from bind
                        // time, so the check reflects the entry's value at that moment.
                        if(timelineData.getTilS3Url() == null || timelineData.getTilS3Url().equals("null")
                                || timelineData.getTilS3Url().equals(" ") || timelineData.getTilS3Url().equals("")){
                            Toast.makeText(context, "Unable to load attachment!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // A TextView is built in code to hold one clickable line for each
                            // attachment, spaced with blank lines.
                            TextView view = new TextView(context);
                            view.setPadding(5, 5, 5, 5);
                            // Several attachments are stored as one comma-separated value. For
                            // example, "A?x,B" becomes the two entries "A" and "B" once each query
                            // string is dropped. Trailing empty pieces are discarded by split.
                            String[] splittedStr = timelineData.getTilS3Url().split(",");
                            for (int j = 0; j < splittedStr.length; j++)
                            {
                                String linkText = splittedStr[j];
                                // Drop the query string from the displayed link
                                int endIndex = linkText.lastIndexOf("?");
                                if (endIndex != -1) {
                                    linkText = linkText.substring(0, endIndex);
                                }
                                SpannableString spanText = new SpannableString(linkText);
                                // Linkify turns only text that looks like a web URL into a link
                                // span, so a piece that does not match stays plain text.
                                Linkify.addLinks(spanText, Linkify.WEB_URLS);
                                view.append("\n");
                                view.append(spanText);
                                view.append("\n\n");
                            }
                            // Without LinkMovementMethod the link spans would be drawn but would
                            // not respond to taps.
                            view.setMovementMethod(LinkMovementMethod.getInstance());

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Attachments");
                            builder.setView(view);
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Unable to load attachment!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            timelineDataHolder.layChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tilOpenedReadYn = timelineData.getTilOpenedReadYn();

                    // (?s) lets the dot match newlines, so comments spanning several lines are
                    // removed. The lazy .*? stops at the first "-->", so "a<!--x-->b<!--y-->c"
                    // becomes "abc" and keeps the text between the comments.
                    msgDesc = timelineData.getTilDescription().replaceAll("(?s)<!--.*?-->", "");

                    // These are set before any task starts because SaveSystemFlagForTimeline reads
                    // them from the adapter when it runs.
                    stuId = timelineData.getStuId();
                    tilId = timelineData.getTilId();
                    yearMonthId = timelineData.getYearMonthId();

                    // A flag that is non-empty and not "N" means the entry was already opened, so
                    // the description is shown without a server call. A null, empty or "N" flag
                    // takes the task path, which records the read first.
                    if (tilOpenedReadYn != null && !tilOpenedReadYn.equals("") && !tilOpenedReadYn.equals("N")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        if(msgDesc.equals(""))
                        {
                            dialogBuilder.setMessage("No description found.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                        }else{
                            // fromHtml renders the description's markup as styled text instead of
                            // showing the raw tags.
                            dialogBuilder.setMessage(Html.fromHtml(msgDesc))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                        }
                        AlertDialog alert = dialogBuilder.create();
                        alert.show();
                    }
                    else {
                        // A new task is created on each click because an AsyncTask instance can
                        // run only once.
                        new SaveSystemFlagForTimeline().execute();
                    }
                }
            });

            timelineDataHolder.txtMarkAsRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // msgDesc is not set here, because this path shows only a toast and never the
                    // description.
                    stuId = timelineData.getStuId();
                    tilId = timelineData.getTilId();
                    yearMonthId = timelineData.getYearMonthId();
                    new MarkAsReadTimeline().execute();
                }
            });

            // Must come after every visibility change above. The options bar is hidden only when
            // both the mark-as-read and download links are GONE, and shown otherwise.
            if(timelineDataHolder.txtMarkAsRead.getVisibility() == View.GONE && timelineDataHolder.txtDownload.getVisibility() == View.GONE){

                timelineDataHolder.layOption.setVisibility(View.GONE);
            }
            else
            {
                timelineDataHolder.layOption.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return timelineDataArrayList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class TimelineDataHolder extends RecyclerView.ViewHolder{

        private TextView txtDate,txtType,txtMessage,txtDescription,txtDownload,txtMarkAsRead;
        private ImageView imgNotification,timelineImage;
        private LinearLayout layChild, viewAttachmentLayout, mainLayout, layOption;
        private TextView attachSep;

        private TimelineDataHolder(View view)
        {
            super(view);

            txtDate = view.findViewById(R.id.txtDate);
            txtType = view.findViewById(R.id.txtType);
            txtMessage = view.findViewById(R.id.txtMessage);
            imgNotification = view.findViewById(R.id.imgNotf);
            layChild = view.findViewById(R.id.layChild);
            timelineImage = view.findViewById(R.id.timelineImage);
            txtDownload= view.findViewById(R.id.txtDownload);
            txtMarkAsRead = view.findViewById(R.id.txtMarkAsRead);
            layOption = view.findViewById(R.id.layOption);
            viewAttachmentLayout = view.findViewById(R.id.viewAttachmentLayout);
            attachSep = view.findViewById(R.id.attachSep);
            mainLayout = view.findViewById(R.id.mainLayout);
        }
    }

    /**
     * Sends the read flag for the clicked entry, using the fixed "S" argument and the ids that the
     * row click stored. It shows the entry's description whatever the reply. Only the success
     * path's OK button moves to TimelineHomeActivity.
     */
    public class SaveSystemFlagForTimeline extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The spinner cannot be cancelled by back or an outside tap, so it stays up until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try
            {
                if(responseRead != null){
                    // This response is expected as a JSON array whose first object has "status".
                    // An empty array throws, and the catch below still shows the description.
                    JSONArray jsonArray = new JSONArray(responseRead);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.getString("status");
                    // The status comparison is case-sensitive and expects the upper-case
                    // "SUCCESS". Only then does OK open TimelineHomeActivity and finish the
                    // current activity.
                    if (status.equals("SUCCESS")){
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        if(msgDesc.equals(""))
                        {
                            dialogBuilder.setMessage("No description found.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(context, TimelineHomeActivity.class);
                                            ((Activity) context).startActivity(intent);
                                            ((Activity) context).finish();
                                        }
                                    });
                        }else{
                            dialogBuilder.setMessage(Html.fromHtml(msgDesc))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(context, TimelineHomeActivity.class);
                                            ((Activity) context).startActivity(intent);
                                            ((Activity) context).finish();
                                        }
                                    });
                        }
                        AlertDialog alert = dialogBuilder.create();
                        alert.show();
                    }else{
                        // Any other status shows the same description dialog, but its OK button
                        // only closes it.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        if(msgDesc.equals(""))
                        {
                            dialogBuilder.setMessage("No description found.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                        }else{
                            dialogBuilder.setMessage(Html.fromHtml(msgDesc))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                        }
                        AlertDialog alert = dialogBuilder.create();
                        alert.show();
                    }
                }
                else
                {
                    // A null reply means the call threw or returned nothing. The description is
                    // still shown, with no navigation.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    if(msgDesc.equals(""))
                    {
                        dialogBuilder.setMessage("No description found.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                    }
                    else{
                        dialogBuilder.setMessage(Html.fromHtml(msgDesc))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                    }
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A parse failure, such as an empty array or a missing "status" key, still shows
                // the description. Either branch of the ternary is a CharSequence that setMessage
                // accepts.
                new AlertDialog.Builder(context).setMessage(msgDesc.equals("") ? "No description found." : Html.fromHtml(msgDesc))
                        .setCancelable(false).setPositiveButton("OK", null).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // The reply is reset before the call, so a call that throws leaves null instead of
                // the previous task's reply.
                responseRead = null;
                util = new Util();
                responseRead = util.saveSystemHandledReadFlag(orgId,insId,yearMonthId,"S",stuId,tilId);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            // The result travels through responseRead, not through this return value, which
            // onPostExecute does not use.
            return null;
        }
    }

    /**
     * Marks the clicked entry as read on the server, using the ids that the mark-as-read click
     * stored. It reports the outcome with a toast, and on success moves to TimelineHomeActivity.
     */
    public class MarkAsReadTimeline extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try
            {
                if(responseRead != null)
                {
                    // Unlike the read-flag response, this one is parsed as a single JSON object. A
                    // response in array form throws here, and the exception is caught below.
                    JSONObject jsonObject = new JSONObject(responseRead);
                    String status = jsonObject.getString("status");
                    // This reply expects the lower-case "success", unlike the read-flag reply. Any
                    // other status, a null reply or a parse error all show the same failure toast.
                    if (status.equals("success"))
                    {
                        Toast.makeText(context,"This message marked as read!",Toast.LENGTH_SHORT).show();
                        // After success the current activity is finished and TimelineHomeActivity
                        // is started, so the timeline is shown again by that activity.
                        Intent intent = new Intent(context, TimelineHomeActivity.class);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                    }
                    else{
                        Toast.makeText(context,"Failed to mark as read!",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context,"Failed to mark as read!",Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(context,"Failed to mark as read!",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                responseRead = null;
                util = new Util();
                // Besides the shared ids, this sends the fixed values "S" and "Y" and the login id
                // taken from the constructor.
                responseRead = util.saveTimelineMarkAsRead(orgId,insId,yearMonthId,"S",stuId,stuLoginId,tilId,"Y");
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
    }
}
