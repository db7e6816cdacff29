/*
 * Binds study-material records to RecyclerView rows, each showing a description, subject, unit and
 * sub-unit lines, the uploader's name and an optional date range. Tapping a row's link area opens
 * the content. Records of content type "V" go to StudyMaterialMainActivity, with the link and
 * labels passed as string extras; other types are handed to an external viewer through an
 * ACTION_VIEW intent. A missing link or a failed launch shows an alert dialog instead.
 */
package com.prirovik.studentconnect.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Activities.StudyMaterialModule.StudyMaterialMainActivity;
import com.prirovik.studentconnect.Pojo.StudyMaterialData;
import com.prirovik.studentconnect.R;

import java.util.ArrayList;

public class StudyContentRecyclerAdapter extends RecyclerView.Adapter<StudyContentRecyclerAdapter.MyViewHolder> {

    /**
     * Kept by reference as passed in; getItemCount and every bind read it directly.
     */
    private ArrayList<StudyMaterialData> dataSet;
    private Context context;

    /**
     * Caches the row's views once per holder so rebinding a recycled row skips the lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView heading, subHeading, date;
        LinearLayout linkLayout;
        TextView uploadedOn;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.heading = itemView.findViewById(R.id.heading);
            this.subHeading = itemView.findViewById(R.id.subHeading);
            this.date = itemView.findViewById(R.id.date);

            this.linkLayout = itemView.findViewById(R.id.linkLayout);

            this.uploadedOn = itemView.findViewById(R.id.uploadedOn);
        }
    }

    public StudyContentRecyclerAdapter(Context context, ArrayList<StudyMaterialData> data) {
        this.context = context;
        this.dataSet = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_study_content_details, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        TextView heading = holder.heading;
        TextView subHeading = holder.subHeading;
        final TextView uploadedOn = holder.uploadedOn;
        TextView date = holder.date;
        LinearLayout linkLayout = holder.linkLayout;

        heading.setText(dataSet.get(listPosition).getElcDescription());
        // Four lines, the last unlabeled: subject "Physics", unit "Optics" and sub unit "Lenses"
        // give "Subject : Physics\nUnit : Optics\nSub unit : Lenses\n" followed by the uploader's
        // full name.
        subHeading.setText("Subject : ".concat(dataSet.get(listPosition).getSubName()).concat("\n")
                .concat("Unit : ".concat(dataSet.get(listPosition).getUniName()).concat("\n"))
                .concat("Sub unit : ".concat(dataSet.get(listPosition).getSubUniName()).concat("\n"))
                .concat(dataSet.get(listPosition).getElcUploadedByUsrFullName()));

        // If starting date and ending date is available then display the dates.
        try {

            // Both dates must be non-null and non-empty. If either is missing, the range line is
            // hidden and the link area gets a different background, so rows with and without a
            // range look different.
            if (dataSet.get(listPosition).getSunFromDate() != null && !dataSet.get(listPosition).getSunFromDate().equals("")
                    && dataSet.get(listPosition).getSunToDate() != null && !dataSet.get(listPosition).getSunToDate().equals("")) {
                uploadedOn.setVisibility(View.VISIBLE);
                // Shown as "from - to", with the dates as stored in the record.
                uploadedOn.setText(dataSet.get(listPosition).getSunFromDate().concat(" - ").concat(dataSet.get(listPosition).getSunToDate()));
                linkLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.button_background_10));
            } else {
                uploadedOn.setVisibility(View.GONE);
                linkLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.button_background_2));
            }

        } catch (Exception e) {
            // A failure while reading the dates or loading a drawable is only logged; the row
            // still gets its click listener below.
            e.printStackTrace();
        }


        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or empty link skips both launch paths and shows the empty-URL dialog.
                if (dataSet.get(listPosition).getElcLink() != null && !dataSet.get(listPosition).getElcLink().equals("")) {

                    // The type is compared case-insensitively, so "v" also opens the in-app
                    // screen.
                    if (dataSet.get(listPosition).getElcContentTypeVpa().equalsIgnoreCase("V")) {

                        Intent intent = new Intent(context, StudyMaterialMainActivity.class);
                        // The link and the four labels travel as separate string extras under the
                        // keys "link", "desc", "subject", "unit" and "subUnit".
                        intent.putExtra("link", dataSet.get(listPosition).getElcLink());
                        intent.putExtra("desc", dataSet.get(listPosition).getElcDescription());
                        intent.putExtra("subject", dataSet.get(listPosition).getSubName());
                        intent.putExtra("unit", dataSet.get(listPosition).getUniName());
                        intent.putExtra("subUnit", dataSet.get(listPosition).getSubUniName());
                        context.startActivity(intent);

                    } else {
                        try {

                            // Other types go to whatever installed app handles the URI; if none
                            // does, startActivity throws and the catch shows the bad-link dialog.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataSet.get(listPosition).getElcLink()));
                            context.startActivity(intent);

                        } catch (Exception e) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Student Connect");
                            builder.setMessage("Could not open the link. Bad link found.");
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Student Connect");
                    builder.setMessage("URL for the content is empty.");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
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
