/*
 * Lists evaluated answer sheets, one row per entry, labelled by 1-based position with the sheet's
 * marks and comment. Tapping a row hands the sheet's link to whatever app can view it through an
 * ACTION_VIEW intent. If the link is not a valid URL, or no app can open it, a toast appears
 * instead.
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

import com.prirovik.studentconnect.Pojo.EvaluatedAnswerSheetData;
import com.prirovik.studentconnect.R;

import java.util.ArrayList;

public class UploadedDocsForSummativeTestRecyclerAdapter extends RecyclerView.Adapter<UploadedDocsForSummativeTestRecyclerAdapter.MyViewHolder>{

    private ArrayList<EvaluatedAnswerSheetData> dataSet;
    private Context context;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView docLink, marks;
        LinearLayout linkLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.docLink = itemView.findViewById(R.id.docLink);
            this.marks = itemView.findViewById(R.id.marks);
            this.linkLayout = itemView.findViewById(R.id.linkLayout);
        }
    }

    public UploadedDocsForSummativeTestRecyclerAdapter(Context context, ArrayList<EvaluatedAnswerSheetData> dataSet) {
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
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {


        TextView docLink = holder.docLink;
        TextView marks = holder.marks;
        LinearLayout linkLayout = holder.linkLayout;

        // The label counts from 1, so position 2 with 15 marks reads "Sheet 3 (Marks - 15)". A
        // null comment below is printed as "Comment : null" by string concatenation.
        docLink.setText("Sheet "+String.valueOf(listPosition+1)+" (Marks - "+String.valueOf(dataSet.get(listPosition).getEvaluatedDocMarks())+")" );
        marks.setText("Comment : "+dataSet.get(listPosition).getEvaluatedDocComment());

        linkLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // isValidUrl rejects a null link and any link without a recognised scheme prefix,
                // which shows the toast without trying to launch anything.
                if (URLUtil.isValidUrl(dataSet.get(listPosition).getEvaluatedDocLink()))
                {
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(dataSet.get(listPosition).getEvaluatedDocLink()));
                        // startActivity throws when no installed app handles the URI. The catch
                        // turns that into the same invalid-URL toast.
                        context.startActivity(i);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(context,"URL for the document is invalid.",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(context,"URL for the document is invalid.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
