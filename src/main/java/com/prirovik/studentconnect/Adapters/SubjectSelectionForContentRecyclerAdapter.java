/*
 * Lists subjects in a RecyclerView, where each row either opens SelectContentActivity for that
 * subject or fetches the subject's eBooks and shows them in a dialog. The adapter keeps the
 * academic identifiers passed to its constructor. An eBook tap writes the tapped subject's id into
 * the shared subId field and then starts LoadEBookTask. The task shows a spinner, calls
 * Util.getAcademicStdSubLinks off the main thread and stores the reply in the shared response
 * field. Back on the main thread it parses that JSON and shows either an EBookRecyclerAdapter
 * dialog or a not-found alert.
 */
package com.prirovik.studentconnect.Adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Activities.StudyMaterialModule.SelectContentActivity;
import com.prirovik.studentconnect.Pojo.EBookData;
import com.prirovik.studentconnect.Pojo.SubjectData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectSelectionForContentRecyclerAdapter extends RecyclerView.Adapter<SubjectSelectionForContentRecyclerAdapter.MyViewHolder> {

    private ArrayList<SubjectData> dataSet;
    /**
     * The first five ids are fixed at construction; subId changes on each eBook tap and is what
     * doInBackground sends as the subject.
     */
    private int orgId,insId,dscId,ayrYear,stdId,subId;
    private Context context;
    private ProgressDialog progDailog;
    /**
     * Raw server reply, written by doInBackground and read by onPostExecute; it stays null if the
     * first request throws, which leads to the not-found alert.
     */
    private String response;
    /**
     * Rebuilt from scratch for each successful reply and handed to the eBook dialog's adapter.
     */
    private ArrayList<EBookData> eBookData;
    private Util util;

    /**
     * Looks up the row's views once so onBindViewHolder can reuse them without searching the
     * layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView heading, subHeading;
        LinearLayout getEBookLayout, linkLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            heading = itemView.findViewById(R.id.heading);
            subHeading = itemView.findViewById(R.id.subHeading);
            getEBookLayout = itemView.findViewById(R.id.getEBookLayout);
            linkLayout = itemView.findViewById(R.id.linkLayout);
        }
    }

    /**
     * The list is stored by reference, so getItemCount and binding reflect any later changes made
     * to the caller's list.
     */
    public SubjectSelectionForContentRecyclerAdapter(Context context, ArrayList<SubjectData> data, int orgId, int insId, int dscId, int ayrYear, int stdId) {
        this.context = context;
        this.dataSet = data;
        this.orgId = orgId;
        this.insId = insId;
        this.dscId = dscId;
        this.ayrYear = ayrYear;
        this.stdId = stdId;
        util = new Util();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subject_details, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView heading = holder.heading;
        TextView subHeading = holder.subHeading;
        LinearLayout getFileLayout = holder.getEBookLayout;
        LinearLayout linkLayout = holder.linkLayout;

        heading.setText(dataSet.get(listPosition).getSubName());
        // Shows the first letter of the subject name as a badge, e.g. "Physics" gives "P"; an
        // empty name would throw here.
        subHeading.setText(dataSet.get(listPosition).getSubName().charAt(0) + "");

        // listPosition is captured when the row is bound, so the click reads the subject found at
        // that index when it happens.
        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectContentActivity.class);
                intent.putExtra("subId",dataSet.get(listPosition).getSubId());
                context.startActivity(intent);
            }
        });

        getFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before execute, because doInBackground reads the field rather than
                // taking the id as a task argument.
                subId = dataSet.get(listPosition).getSubId();
                new LoadEBookTask().execute();
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }


    /**
     * A single run shows the spinner, fetches in the background, then parses and shows the result;
     * it relies on the adapter's fields for both input and output.
     */
    public class LoadEBookTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Getting EBooks...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner blocks the screen until onPostExecute dismisses it.
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }

                // A null reply means the request threw or returned nothing, so the user sees the
                // same not-found alert as for an empty list.
                if (response != null) {

                    // The reply is expected as an array whose element 0 holds "status" and whose
                    // element 1 holds a "data" array; the first object in that array carries the
                    // book fields.
                    final JSONArray responseArray = new JSONArray(response);
                    String status = responseArray.getJSONObject(0).getString("status");

                    if (status.equals("SUCCESS")) {

                        eBookData = new ArrayList<>();
                        JSONObject dataObject = responseArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);
                        // Both fields are comma-separated lists paired by index, e.g.
                        // "a.pdf,b.pdf" with "Algebra,Geometry" yields two books; subBookName
                        // needs at least as many entries as subBookUrl, or the loop throws and the
                        // catch below shows the not-found message. An empty subBookUrl means no books.
                        String[] fileUrls = dataObject.getString("subBookUrl").isEmpty() ? new String[0] : dataObject.getString("subBookUrl").split(",");
                        String[] fileNames = dataObject.getString("subBookName").split(",");

                        for (int i = 0; i < fileUrls.length; i++) {
                            EBookData item = new EBookData();
                            item.setSubBookUrl(fileUrls[i]);
                            item.setSubBookName(fileNames[i]);
                            eBookData.add(item);
                        }

                        // Zero books happens when subBookUrl was empty, and that case falls
                        // through to the not-found alert.
                        if (eBookData.size() > 0) {
                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(R.layout.dialog_show_ebook);
                            dialog.setCancelable(true);
                            dialog.show();
                            // The size is set after show(), since the dialog's window layout is
                            // applied once it is displayed; WRAP_CONTENT sizes it to the list.
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            final ImageView close = dialog.findViewById(R.id.closeDialog);

                            RecyclerView mRecyclerView = dialog.findViewById(R.id.issued_books_recycler_view);
                            mRecyclerView.setHasFixedSize(true);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                            // The dialog's list reads the eBookData built above, one row per URL
                            // and name pair.
                            mRecyclerView.setAdapter(new EBookRecyclerAdapter(context, eBookData));

                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Student Connect");
                            builder.setMessage("eBooks not found for selected subject.");
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Any status other than exactly "SUCCESS", including a different case, is
                        // treated as no books.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Student Connect");
                        builder.setMessage("eBooks not found for selected subject.");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Student Connect");
                    builder.setMessage("eBooks not found for selected subject.");
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }

            } catch (Exception e) {
                // A malformed reply, a missing key or fewer names than URLs ends up here; the
                // spinner was already dismissed at the start of the try block, so only the alert
                // remains on screen.
                e.printStackTrace();
                new AlertDialog.Builder(context).setTitle("Student Connect").setMessage("eBooks not found for selected subject.")
                        .setPositiveButton("Okay", null).show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // All ids are sent as decimal strings; subId is whatever the last eBook tap
                // stored.
                response = util.getAcademicStdSubLinks(String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId), String.valueOf(ayrYear), String.valueOf(stdId), String.valueOf(subId));
            } catch (Exception e) {
                // Failures are only logged, which leaves response as it was.
                e.printStackTrace();
            }
            // The result travels through the response field, so onPostExecute ignores its String
            // argument.
            return null;
        }
    }
}
