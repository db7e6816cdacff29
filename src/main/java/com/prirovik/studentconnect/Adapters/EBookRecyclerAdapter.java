/*
 * Adapter for a list of e-books. Each row shows the book name from EBookData, and tapping the row
 * asks Android to open the book's URL with an ACTION_VIEW intent. A null or empty URL shows an
 * alert instead of trying to open it. Any exception from building or starting the intent, such as
 * no app being able to handle the link, shows a bad-link alert.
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

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Pojo.EBookData;
import com.prirovik.studentconnect.R;

import java.util.ArrayList;

public class EBookRecyclerAdapter extends RecyclerView.Adapter<EBookRecyclerAdapter.MyViewHolder> {
    /**
     * The caller's list, stored by reference.
     */
    private ArrayList<EBookData> dataSet;
    private Context context;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView docLink;
        LinearLayout linkLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            docLink = itemView.findViewById(R.id.docLink);
            linkLayout = itemView.findViewById(R.id.linkLayout);

        }
    }

    public EBookRecyclerAdapter(Context context, ArrayList<EBookData> data) {
        this.context = context;
        this.dataSet = data;
    }

    @Override
    public EBookRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ebook_details, parent, false);

        EBookRecyclerAdapter.MyViewHolder myViewHolder = new EBookRecyclerAdapter.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final EBookRecyclerAdapter.MyViewHolder holder, final int listPosition) {

        TextView docLink = holder.docLink;
        LinearLayout linkLayout = holder.linkLayout;

        // Only the name is shown here; the URL is read from the list again when the row is tapped.
        docLink.setText(dataSet.get(listPosition).getSubBookName());

        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both null and the empty string count as missing, so neither one reaches
                // Uri.parse.
                if(dataSet.get(listPosition).getSubBookUrl() != null && !dataSet.get(listPosition).getSubBookUrl().equals("")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataSet.get(listPosition).getSubBookUrl()));
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the URI, and the catch turns that into an alert.
                        context.startActivity(intent);
                    }catch (Exception e){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Student Connect");
                        builder.setMessage("Could not open the link. Bad link found.");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }else {
                    // This alert only reports the problem; its button closes it and nothing else
                    // changes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Student Connect");
                    builder.setMessage("URL for the content is empty.");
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
    }

    @Override
    public int getItemCount() {
        // One row per EBookData entry.
        return dataSet.size();
    }
}
