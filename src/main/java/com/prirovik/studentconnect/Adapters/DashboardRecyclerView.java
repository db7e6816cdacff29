/*
 * Adapter for the dashboard tiles: each row shows a title, a description and a Lottie animation
 * from DashboardItemData. A tap opens a module chosen by the row's position, not by the item's
 * data. Positions 0 and 1 both open SelectExamActivity and are told apart by an "activity" extra.
 * Positions 2 to 4 first call Util.checkConnection, then either open their module or show an alert
 * asking for internet. The order of the list passed in must therefore match this position mapping.
 */
package com.prirovik.studentconnect.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prirovik.studentconnect.Activities.HomeworkModule.SelectHomeworkActivity;
import com.prirovik.studentconnect.Activities.LiveLecturesModule.LectureSelectionActivity;
import com.prirovik.studentconnect.Activities.MCQModule.SelectExamActivity;
import com.prirovik.studentconnect.Activities.StudyMaterialModule.SubjectSelectionActivity;
import com.prirovik.studentconnect.Pojo.DashboardItemData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

public class DashboardRecyclerView extends RecyclerView.Adapter<DashboardRecyclerView.MyViewHolder> {
    /**
     * Stored by reference, not copied, so later changes to the caller's list only show after a
     * RecyclerView notify call.
     */
    private ArrayList<DashboardItemData> dataSet;
    /**
     * Used both to start activities and to build the alert dialogs.
     */
    private Context context;

    private Util util;

    /**
     * Holds the row's views so binding does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, description;
        LottieAnimationView animationView;
        LinearLayout mainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            animationView = itemView.findViewById(R.id.animationView);
            mainLayout = itemView.findViewById(R.id.mainLayout);

        }
    }

    public DashboardRecyclerView(Context context, ArrayList<DashboardItemData> data) {
        this.context = context;
        this.dataSet = data;
        util = new Util();
    }

    @Override
    public DashboardRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_dashboard_details, parent, false);

        DashboardRecyclerView.MyViewHolder myViewHolder = new DashboardRecyclerView.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final DashboardRecyclerView.MyViewHolder holder, final int listPosition) {

        TextView title = holder.title;
        TextView description = holder.description;
        LottieAnimationView animationView = holder.animationView;
        LinearLayout mainLayout = holder.mainLayout;

        title.setText(dataSet.get(listPosition).getTitle());
        description.setText(dataSet.get(listPosition).getDescription());
        // The animation is given as a raw resource id taken from the item.
        animationView.setAnimation(dataSet.get(listPosition).getAnimationResId());
        // Lets Lottie render merge paths, which it leaves off by default, on API 19 and above.
        animationView.enableMergePathsForKitKatAndAbove(true);

        // listPosition is captured when the row is bound, so the listener uses the index from that
        // bind.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed mapping: 0 is MCQ, 1 is Upload, 2 is Study Material, 3 is Homework and 4
                // is Live Lectures. A tap on any other position does nothing.
                if(listPosition == 0){
                    //MCQ
                    Intent intent = new Intent(context, SelectExamActivity.class);
                    // SelectExamActivity serves both the MCQ and the upload flows; this extra
                    // tells it which one to run.
                    intent.putExtra("activity", "MCQ");
                    context.startActivity(intent);
                }else if(listPosition == 1){
                    //Upload
                    Intent intent = new Intent(context, SelectExamActivity.class);
                    intent.putExtra("activity", "Upload");
                    context.startActivity(intent);
                }else if(listPosition == 2){
                    //Study Material
                    if(util.checkConnection(context)){
                        Intent intent = new Intent(context, SubjectSelectionActivity.class);
                        context.startActivity(intent);
                    }else {
                        // Without a connection only this alert appears and the user stays on the
                        // dashboard. Positions 3 and 4 use the same check and the same message.
                        new AlertDialog.Builder(context).setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("You need to have internet connection for this module.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }else if(listPosition == 3){
                    //Homework
                    if(util.checkConnection(context)){
                        Intent intent = new Intent(context, SelectHomeworkActivity.class);
                        context.startActivity(intent);
                    }else {
                        new AlertDialog.Builder(context).setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("You need to have internet connection for this module.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }else if(listPosition == 4){
                    //Live Lectures
                    if(util.checkConnection(context)){
                        Intent intent = new Intent(context, LectureSelectionActivity.class);
                        context.startActivity(intent);
                    }else {
                        new AlertDialog.Builder(context).setTitle("Student Connect")
                                .setCancelable(false)
                                .setMessage("You need to have internet connection for this module.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per dashboard item. Items past position 4 are still drawn, but tapping them
        // opens nothing.
        return dataSet.size();
    }
}
