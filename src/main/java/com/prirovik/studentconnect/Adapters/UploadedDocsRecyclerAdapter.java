/*
 * Shows a list of document URL strings as numbered rows and opens the tapped one in an app that
 * can view it. onCreateViewHolder inflates a row, and its holder looks up the views once.
 * onBindViewHolder sets the label, hides the marks view and attaches a click listener that reads
 * the URL from the list when the row is tapped.
 */
package com.prirovik.studentconnect.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.R;

import java.util.ArrayList;

public class UploadedDocsRecyclerAdapter extends RecyclerView.Adapter<UploadedDocsRecyclerAdapter.MyViewHolder> {

    private Context context;

    /**
     * The caller's list is kept by reference and read on every bind, count and tap, so changes to
     * it show only after the caller notifies the adapter.
     */
    private ArrayList<String> dataSet;

    public UploadedDocsRecyclerAdapter(Context context, ArrayList<String> dataSet)
    {
        this.context = context;
        this.dataSet = dataSet;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_uploaded_docs_details, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {

        TextView textViewDocLink = holder.docLink;
        TextView textViewMarks = holder.marks;
        LinearLayout linearLayoutLink = holder.linkLayout;

        // Labels are 1-based and show no part of the URL: position 0 reads "File 1" and position 2
        // reads "File 3".
        textViewDocLink.setText("File " + (listPosition+1));

        textViewMarks.setVisibility(View.GONE);

        linearLayoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isValidUrl only checks the string against known URL prefixes, so an empty or
                // schemeless string gets the toast, and a URL that passes can still fail below.
                if(URLUtil.isValidUrl(dataSet.get(listPosition))) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataSet.get(listPosition)));
                        // Throws if no installed app handles the URL; the catch shows the same
                        // toast as an invalid one.
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(context, "URL for the document is invalid.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(context, "URL for the document is invalid.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView docLink;
        TextView marks;
        LinearLayout linkLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            docLink = itemView.findViewById(R.id.docLink);
            marks = itemView.findViewById(R.id.marks);
            linkLayout = itemView.findViewById(R.id.linkLayout);
        }
    }
}
