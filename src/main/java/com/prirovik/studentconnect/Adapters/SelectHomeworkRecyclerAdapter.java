/*
 * Binds a list of homework records to rows of a RecyclerView. It turns each record's one-letter
 * status and type codes into readable text and decides which row actions to show. The adapter
 * keeps the list and Context passed to its constructor. onCreateViewHolder inflates a row and
 * caches its views in MyViewHolder, and onBindViewHolder fills them for one position and wires the
 * click handlers. Tapping the attachment hands its URL to an external viewer; the upload and
 * evaluated-sheets actions serialize the whole record to JSON with Gson and open their screen with
 * it, and both are offered only for type code "S".
 */
package com.prirovik.studentconnect.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prirovik.studentconnect.Activities.HomeworkModule.UploadHomeworkActivity;
import com.prirovik.studentconnect.Activities.HomeworkModule.ViewEvaluatedHomeworkSheetsActivity;
import com.prirovik.studentconnect.Pojo.HomeworkData;
import com.prirovik.studentconnect.R;

import java.util.ArrayList;

public class SelectHomeworkRecyclerAdapter extends RecyclerView.Adapter<SelectHomeworkRecyclerAdapter.MyViewHolder> {

    /**
     * The list reference is kept as given, not copied, and both binding and getItemCount read it
     * directly.
     */
    private ArrayList<HomeworkData> dataSet;
    /**
     * Used to load the row animation, start activities and build alert dialogs from inside the
     * click handlers.
     */
    private Context context;

    /**
     * Looks each row view up once when the holder is created, so binding a recycled row does not
     * repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView subject, desc, status, date;
        ImageView attachment;
        LinearLayout homeworkLayout,mainLayout;
        TextView uploadHomeworkLayout;
        TextView goToEvaluatedHomeworkSheets;
        View separator;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.subject = itemView.findViewById(R.id.subject);
            this.desc = itemView.findViewById(R.id.desc);
            this.status = itemView.findViewById(R.id.status);
            this.date = itemView.findViewById(R.id.date);

            this.attachment = itemView.findViewById(R.id.attachment);

            this.homeworkLayout = itemView.findViewById(R.id.homeworkLayout);

            this.mainLayout = itemView.findViewById(R.id.mainLayout);

            this.uploadHomeworkLayout = itemView.findViewById(R.id.uploadHomeworkLayout);

            this.goToEvaluatedHomeworkSheets = itemView.findViewById(R.id.goToEvaluatedHomeworkSheets);

            this.separator = itemView.findViewById(R.id.separator);

        }
    }

    public SelectHomeworkRecyclerAdapter(Context context, ArrayList<HomeworkData> data) {
        this.context = context;
        this.dataSet = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_homework_details, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        TextView subject = holder.subject;
        TextView desc = holder.desc;
        TextView status = holder.status;

        ImageView attachment = holder.attachment;

        TextView uploadHomeworkLayout = holder.uploadHomeworkLayout;
        TextView goToEvaluatedHomeworkSheets = holder.goToEvaluatedHomeworkSheets;
        TextView date = holder.date;
        LinearLayout homeworkLayout = holder.homeworkLayout;

        LinearLayout mainLayout = holder.mainLayout;

        View separator = holder.separator;

        // Loaded and started on every bind, so a row animates again each time it is recycled back
        // onto the screen.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
        mainLayout.startAnimation(animation);

        subject.setText(dataSet.get(listPosition).getHwkTitle().concat("\n"));

        // The description is parsed as HTML markup and shown as styled text.
        desc.setText(Html.fromHtml(dataSet.get(listPosition).getHwkDesc()));

        // Built in two passes: first the status word plus a subject line, then a type line. For
        // example, status "C", type "S" and subject "Maths" give "Completed\nSubject : Maths\nType
        // : Soft Copy".
        String statusValue = "";
        // An unrecognized non-empty status code adds nothing, and an empty status also leaves the
        // text without a subject line.
        if (!dataSet.get(listPosition).getStatus().equals("")) {
            if (dataSet.get(listPosition).getStatus().equals("A")) {
                statusValue = "Assigned";
                statusValue = statusValue.concat("\nSubject : ".concat(dataSet.get(listPosition).getSubName()));
            } else if (dataSet.get(listPosition).getStatus().equals("S")) {
                statusValue = "Submitted";
                statusValue = statusValue.concat("\nSubject : ".concat(dataSet.get(listPosition).getSubName()));
            } else if (dataSet.get(listPosition).getStatus().equals("C")) {
                statusValue = "Completed";
                statusValue = statusValue.concat("\nSubject : ".concat(dataSet.get(listPosition).getSubName()));
            } else if (dataSet.get(listPosition).getStatus().equals("I")) {
                statusValue = "In Complete";
                statusValue = statusValue.concat("\nSubject : ".concat(dataSet.get(listPosition).getSubName()));
            }
        } else {
            goToEvaluatedHomeworkSheets.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // The type line is appended even when the status part is empty, so the text may start
        // directly with "\nType : ...".
        if (!dataSet.get(listPosition).getHwkTypeHsro().equals("")) {
            if (dataSet.get(listPosition).getHwkTypeHsro().equals("H")) {
                statusValue = statusValue.concat("\nType : ".concat("Hard Copy"));
            } else if (dataSet.get(listPosition).getHwkTypeHsro().equals("S")) {
                statusValue = statusValue.concat("\nType : ".concat("Soft Copy"));
            } else if (dataSet.get(listPosition).getHwkTypeHsro().equals("R")) {
                statusValue = statusValue.concat("\nType : ".concat("Reading"));
            } else if (dataSet.get(listPosition).getHwkTypeHsro().equals("O")) {
                statusValue = statusValue.concat("\nType : ".concat("Other"));
            }
        }

        status.setText("Status : ".concat(statusValue));

        date.setText("Due Date : ".concat(dataSet.get(listPosition).getDueDate()));


        // Upload is offered for soft copies whatever their status.
        if (dataSet.get(listPosition).getHwkTypeHsro().equals("S")) {
            uploadHomeworkLayout.setVisibility(View.VISIBLE);
        } else {
            uploadHomeworkLayout.setVisibility(View.GONE);
        }

        // Evaluated sheets need a soft copy whose status is "C" or "I"; every other combination
        // hides the link and its separator. Each branch sets visibility explicitly because a
        // reused holder would otherwise keep the previous row's state.
        if (dataSet.get(listPosition).getHwkTypeHsro().equals("S")) {
            if (dataSet.get(listPosition).getStatus().equals("C") || dataSet.get(listPosition).getStatus().equals("I")) {
                goToEvaluatedHomeworkSheets.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            } else {
                goToEvaluatedHomeworkSheets.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        } else {
            goToEvaluatedHomeworkSheets.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // The listener captures listPosition from this bind and reads the record from the list at
        // click time.
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The literal strings "null" and "noimage" are rejected along with null and empty,
                // so only another value is parsed into a Uri.
                if (dataSet.get(listPosition).getHwkUrl() != null && !dataSet.get(listPosition).getHwkUrl().equals("")
                        && !dataSet.get(listPosition).getHwkUrl().equals("null") && !dataSet.get(listPosition).getHwkUrl().equals("noimage")) {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URI; the catch shows a dialog instead of letting the app crash.
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataSet.get(listPosition).getHwkUrl()));
                        context.startActivity(intent);

                    } catch (Exception e) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Student Connect");
                        builder.setMessage("Could not open the attachment.");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Student Connect");
                    builder.setMessage("URL for the attachment is empty.");
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });


        uploadHomeworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The type is checked again here, so a tap only launches the upload screen for a
                // soft copy.
                if (dataSet.get(listPosition).getHwkTypeHsro().equals("S")) {

                    // The entire record goes into the extra as JSON under "homeworkObject", so the
                    // target screen gets all its fields rather than an identifier.
                    Gson gson = new Gson();
                    final String myJson = gson.toJson(dataSet.get(listPosition));

                    Intent intent = new Intent(context, UploadHomeworkActivity.class);
                    intent.putExtra("homeworkObject", myJson);
                    context.startActivity(intent);
                }

            }
        });

        goToEvaluatedHomeworkSheets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dataSet.get(listPosition).getHwkTypeHsro().equals("S")) {

                    Gson gson = new Gson();
                    // Same JSON hand-off and key as the upload action, but to the evaluated-sheets
                    // screen.
                    final String myJson = gson.toJson(dataSet.get(listPosition));

                    Intent intent = new Intent(context, ViewEvaluatedHomeworkSheetsActivity.class);
                    intent.putExtra("homeworkObject", myJson);
                    context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count is the list size; an empty list shows no rows.
        return dataSet.size();
    }
}
