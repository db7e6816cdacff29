/*
 * Runs the student dashboard screen. On creation it may send the user to a date-time check screen
 * when automatic time or time zone is off. It reads the user, organisation, institute and
 * academic-year ids from the stored login parameters, loads the profile used for the menu header
 * from cache or server, and sends the messaging token to the server once per login. It then shows
 * five fixed dashboard cards and, when online, runs a chain: the S3 credentials task if none are
 * stored, then getLoginParams, then LoadCurrentDataForUser, then LoadCurrentUserData. The chained
 * tasks pass their results through the shared response field and replace the shared progress
 * dialog, so they rely on running one after another.
 */
package com.prirovik.studentconnect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.prirovik.studentconnect.Activities.ChangePasswordModule.ChangePasswordActivity;
import com.prirovik.studentconnect.Activities.DateTimeCheckerModule.DateTimeCheckerActivity;
import com.prirovik.studentconnect.Activities.LoginAlertMessageModule.LoginAlertMessageActivity;
import com.prirovik.studentconnect.Activities.MCQModule.MCQTestsToBeSentToServerActivity;
import com.prirovik.studentconnect.Activities.TimelineModule.TimelineHomeActivity;
import com.prirovik.studentconnect.Adapters.DashboardRecyclerView;
import com.prirovik.studentconnect.Pojo.DashboardItemData;
import com.prirovik.studentconnect.Util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry screen after login; its menu and dialogs lead to the exam status, timeline, settings,
 * change-password and login screens.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Set to this activity in onCreate and used for dialogs, toasts and the adapter, so it must be
     * set before any of those run.
     */
    private Context context;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter, filled once in onCreate in the display order of the cards.
     */
    private ArrayList<DashboardItemData> dashboardItemDataArrayList;

    /**
     * Profile name shown in the menu header; stays null when no profile data was cached or
     * fetched, or when the profile status was not SUCCESS.
     */
    private String username;

    private TextView version;
    private Util util;
    /**
     * Shared by all three tasks; each onPreExecute overwrites it with a new dialog, which works
     * only because the tasks never overlap.
     */
    private ProgressDialog progDailog;
    /**
     * response is written by each task's doInBackground and read in its onPostExecute, because
     * every doInBackground returns null; resMyInfo holds the raw profile JSON read in onCreate.
     */
    private String response,resMyInfo;
    /**
     * Parsed from the stored login parameters; they stay 0 when no parameters are stored or their
     * status is not SUCCESS, and the server calls then go out with 0.
     */
    private int orgId, insId, usrId, ayrYear;
    private String alertMessage;
    /**
     * Copied from the user preferences; true once S3 keys have been stored, which lets onCreate go
     * straight to getLoginParams.
     */
    private boolean s3Credentials;
    /**
     * When true, onCreate does not redirect to the date-time screen, though dateTimeInSync is
     * still recorded below.
     */
    public static boolean IS_DATE_TIME_RESTRICTION_SKIPPED ;

    /**
     * Current page of the health-awareness dialog, 0 to 2; reaching 3 closes it. It is a field so
     * the next and previous listeners share it.
     */
    private int pageIndex = 0;
    /**
     * Set by LoadCurrentDataForUser from the feesPending flag and read by LoadCurrentUserData to
     * decide whether to open the alert screen with alertMessage.
     */
    private boolean areFeesPaid = true;

    private ArrayList<String> pendingExamsToServer;

    private String message = "";

    /**
     * Order matters: the date-time gate runs first and may finish the activity, ids must be parsed
     * before any server call uses them, and the token send can end onCreate early. Any exception
     * from preferences or JSON parsing inside the try block jumps to its catch and skips the
     * remaining steps in that block, but the token send and dashboard setup after it still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        context = this;
        util = new Util();
        version = findViewById(R.id.version);
        version.setText("1.2.2");

        //Check If Date Time Of User's Phone Is Synced
        try {
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            String loginParams = sp.getString("params", null);


            if(!IS_DATE_TIME_RESTRICTION_SKIPPED){
                // Either setting being 0 (off) triggers the redirect; finish and return stop this
                // screen so nothing below runs.
                if ((android.provider.Settings.Global.getInt(getContentResolver(),android.provider.Settings.Global.AUTO_TIME, 0) == 0) || (android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0) == 0)) {
                    Intent intent = new Intent(MainActivity.this, DateTimeCheckerActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }


            // Records the same check in the user preferences under dateTimeInSync, even when the
            // restriction was skipped.
            if ((android.provider.Settings.Global.getInt(getContentResolver(),android.provider.Settings.Global.AUTO_TIME, 0) == 0) || (android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0) == 0) ) {
                sp.edit().putBoolean("dateTimeInSync", false).commit();
            }else{
                sp.edit().putBoolean("dateTimeInSync", true).commit();
            }



            // Expected shape: element 0 holds status and element 1 holds a data array whose first
            // object carries the ids. A null or malformed string throws and lands in the catch.
            JSONArray jsonArray = new JSONArray(loginParams);
            if (jsonArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                JSONObject jsonObject =  jsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);

                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                usrId = jsonObject.getInt("usrId");
                ayrYear = jsonObject.getInt("ayrYear");
            }

            //Get My Info from memory or server
            SharedPreferences preferences = getSharedPreferences("MyInfo",MODE_PRIVATE);
            String data = preferences.getString("response", null);
            // A cached profile is reused without a server call; only when it is missing or empty
            // and a network is up is it fetched and cached for later starts.
            if (data != null && !data.equals("")) {
                resMyInfo = data;
            }else{
                if (checkConnection(context)) {
                    resMyInfo = util.getMyInfo(usrId, ayrYear);
                    preferences.edit().putString("response", resMyInfo).commit();
                }
            }

            if(resMyInfo != null && !resMyInfo.equals("")){
                JSONArray jsonArrayMyInfo = new JSONArray(resMyInfo);

                if (jsonArrayMyInfo.getJSONObject(0).getString("status").equals("SUCCESS")){
                    // In the profile reply, data is a single object, unlike the data array in the
                    // login parameters.
                    JSONObject jsonObjectMyInfo = jsonArrayMyInfo.getJSONObject(1).getJSONObject("data");
                    username = jsonObjectMyInfo.getString("usrAssetName");
                }
            }

            //Get FCM token
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("StudentConnect", "getInstanceId failed", task.getException());
                                return;
                            }

                            String token = task.getResult().getToken();
                            SharedPreferences preferences = getSharedPreferences("REG_TOKEN", MODE_PRIVATE);
                            SharedPreferences.Editor editor_token = preferences.edit();
                            editor_token.putString("token",token);
                            editor_token.commit();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        boolean isSent=preferences.getBoolean("isTokenSent", false);
        s3Credentials=preferences.getBoolean("s3Credentials",false);

        // The token is sent once per login. The flag lives in "user", which logout clears, so it
        // is sent again after the next login. regToken is "" when nothing has been stored under
        // REG_TOKEN yet; that send does not count, so the token goes at a later start.
        if (!isSent){
            SharedPreferences tokenPreferences = getSharedPreferences("REG_TOKEN", MODE_PRIVATE);
            String regToken = tokenPreferences.getString("token", "");

            //Send FCM token to  server
            String response = util.setAndroidAnalyticsRegId(usrId, regToken, orgId, insId);
            Log.d("response", "" + response);

            if (response == null) {
                Toast.makeText(context, "We're sorry. We were not able to save android id!", Toast.LENGTH_SHORT).show();
                // A null reply ends onCreate here, so the dashboard cards, the task chain and the
                // pending-exam reminder are not set up in this run.
                return;
            } else {
                preferences.edit().putBoolean("isTokenSent",!regToken.equals("")).commit();
            }
        }

        // Five fixed cards, each with a title, description and animation resource; their list
        // order is their display order.
        dashboardItemDataArrayList = new ArrayList<>();
        DashboardItemData dashboardItemData = new DashboardItemData();
        dashboardItemData.setTitle("Online MCQ Tests");
        dashboardItemData.setDescription("Solve MCQ tests on the go anytime anywhere.");
        dashboardItemData.setAnimationResId(R.raw.student_time);

        DashboardItemData dashboardItemData2 = new DashboardItemData();
        dashboardItemData2.setTitle("Upload Answer Papers");
        dashboardItemData2.setDescription("Upload solved answer papers anytime.");
        dashboardItemData2.setAnimationResId(R.raw.paper);

        DashboardItemData dashboardItemData3 = new DashboardItemData();
        dashboardItemData3.setTitle("Study Material");
        dashboardItemData3.setDescription("Go through study material like documents, videos etc to boost up your knowledge about various topics.");
        dashboardItemData3.setAnimationResId(R.raw.study);

        DashboardItemData dashboardItemData4 = new DashboardItemData();
        dashboardItemData4.setTitle("Upload Homework");
        dashboardItemData4.setDescription("Upload homework anytime anywhere.");
        dashboardItemData4.setAnimationResId(R.raw.homework);

        DashboardItemData dashboardItemData5 = new DashboardItemData();
        dashboardItemData5.setTitle("Live Lectures");
        dashboardItemData5.setDescription("Attend live lectures anywhere.");
        dashboardItemData5.setAnimationResId(R.raw.lecture);


        dashboardItemDataArrayList.add(dashboardItemData);
        dashboardItemDataArrayList.add(dashboardItemData2);
        dashboardItemDataArrayList.add(dashboardItemData3);
        dashboardItemDataArrayList.add(dashboardItemData4);
        dashboardItemDataArrayList.add(dashboardItemData5);

        recyclerView = findViewById(R.id.recycler_view);
        // The card count never changes after setup, so a fixed size is declared.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DashboardRecyclerView(context, dashboardItemDataArrayList);
        recyclerView.setAdapter(adapter);

        // Offline starts skip the whole refresh chain and the reminder, leaving the cached
        // parameters and profile in use.
        if (checkConnection(context)) {
            if (!s3Credentials) {
                // getLoginParams is then called from the task's onPostExecute, so the credentials
                // are stored before the rest of the chain starts.
                new GetS3CredentialsTask().execute();
            } else {
                getLoginParams();
            }
            preferences = getSharedPreferences("exams", MODE_PRIVATE);
            // Any non-empty value under examsToBeSync counts as unsynced exams; the text itself is
            // not parsed here.
            String pendingExamsToServer = preferences.getString("examsToBeSync", null);
            if(pendingExamsToServer != null && !pendingExamsToServer.equals("")){
                AlertDialog.Builder alertReminder = new AlertDialog.Builder(context);
                // Not cancelable, so the user has to pick Yes, which opens the exam status screen,
                // or No, which only closes the dialog.
                alertReminder.setTitle("Student Connect").setCancelable(false).setMessage("You're not synced with the server.\nPlease go to Exam Status module and sync with the server before continuing.\nYou want to redirect to Exam Status Module?").setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent=new Intent(MainActivity.this,MCQTestsToBeSentToServerActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        }

    }

    /**
     * Fetches S3 keys in the background and, on a SUCCESS reply, stores them in the user
     * preferences and continues the chain with getLoginParams.
     */
    public class GetS3CredentialsTask extends AsyncTask<String, String, String> {

        /**
         * Shows a non-cancelable spinner that blocks the screen until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        /**
         * result is always null; the reply is read from the response field. This reply is a single
         * JSON object, not an array. A non-SUCCESS status stores nothing and ends the chain for
         * this start, so the fetch is tried again on the next start.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("SUCCESS")) {
                        String accessKey=jsonObject.getString("accessKey");
                        String secretKey=jsonObject.getString("secretKey");
                        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                        preferences.edit().putBoolean("s3Credentials", true).commit();
                        preferences.edit().putString("secretKey", secretKey).commit();
                        preferences.edit().putString("accessKey", accessKey).commit();
                        getLoginParams();
                    }

                } else {
                    Toast.makeText(context, "No data found.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Exceptions are only logged, so a failed call leaves response as it was and onPostExecute
         * decides from that.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                response = util.getAwsS3Credentials();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds the menu dialog each time it is opened; every item dismisses the menu before acting.
     */
    public void openMenu(View view) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_menu);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialogAnimation);
        ImageView closeDialog = dialog.findViewById(R.id.closeDialog);

        TextView virusAwareness = dialog.findViewById(R.id.virusAwareness);
        TextView examStatus = dialog.findViewById(R.id.examStatus);
        TextView timeline = dialog.findViewById(R.id.timeline);
        TextView logout = dialog.findViewById(R.id.logout);
        TextView settings = dialog.findViewById(R.id.settings);
        TextView username_ = dialog.findViewById(R.id.username);
        TextView changePassword = dialog.findViewById(R.id.changePassword);

        // The literal text "null" is treated like a missing name, so the header falls back to the
        // generic title.
        if(username != null && !username.equals("") && !username.equals("null")){
            username_.setText(username.concat("'s Menu"));
        }else{
            username_.setText("Student's Menu");
        }


        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        virusAwareness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//virus awareness
                dialog.dismiss();

                // Three pages: 0 wash hands, 1 mask, 2 stay home. Pressing next on page 2, which
                // shows the submit icon, moves to 3 and closes the dialog.
                final Dialog dialog1 = new Dialog(context);
                dialog1.setContentView(R.layout.dialog_health_awareness);
                dialog1.setCancelable(true);
                dialog1.show();
                Window window1 = dialog1.getWindow();
                window1.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_background_3));
                ImageView closeDialog = dialog1.findViewById(R.id.closeDialog);
                final ImageView nextPage = dialog1.findViewById(R.id.nextPage);
                final ImageView previousPage = dialog1.findViewById(R.id.previousPage);
                final LottieAnimationView lottieAnimationView = dialog1.findViewById(R.id.animationView);
                final TextView title = dialog1.findViewById(R.id.title);
                final TextView info = dialog1.findViewById(R.id.info);

                // a freshly opened dialog always starts on the first page
                pageIndex = 0;
                if(pageIndex == 0){
                    previousPage.setVisibility(View.GONE);
                }

                lottieAnimationView.setAnimation(R.raw.wash_hands);
                title.setText("Wash your hands!");
                info.setText("In light of current events, We request you to wash your hands at regular intervals.");

                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                });

                nextPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: from page 1, next gives 2, which loads the stay-home animation
                        // and switches the icon to submit; pressing again gives 3 and dismisses.
                        pageIndex++;
                        lottieAnimationView.setProgress(0f);
                        if(pageIndex == 1){
                            nextPage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.next));
                            previousPage.setVisibility(View.VISIBLE);
                            lottieAnimationView.setAnimation(R.raw.covid);
                            lottieAnimationView.playAnimation();
                            title.setText("Wear Mask!");
                            info.setText("Wear mask when you're around people.");
                        }else if(pageIndex == 2){
                            lottieAnimationView.setAnimation(R.raw.stay_home);
                            lottieAnimationView.playAnimation();
                            title.setText("Stay at home!");
                            info.setText("Stay at home at all times.");
                            nextPage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.submit));
                        }else if(pageIndex == 3){
                            dialog1.dismiss();
                        }
                    }
                });

                previousPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Previous is hidden on page 0, so the index never drops below 0. Going
                        // back to 1 restores the next icon that page 2 replaced.
                        pageIndex--;
                        lottieAnimationView.setProgress(0f);
                        if(pageIndex == 0){
                            nextPage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.next));
                            previousPage.setVisibility(View.GONE);
                            lottieAnimationView.setAnimation(R.raw.wash_hands);
                            lottieAnimationView.playAnimation();
                            title.setText("Wash your hands!");
                            // The page-0 text set here differs from the text set when the dialog
                            // first opens.
                            info.setText("In the light of recent events happening around the world. \nWe request you to wash Your hands at regular intervals.");

                        }else if(pageIndex == 1){
                            nextPage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.next));
                            lottieAnimationView.setAnimation(R.raw.covid);
                            lottieAnimationView.playAnimation();
                            title.setText("Wear Mask!");
                            info.setText("Wear mask when you're around people.");
                        }
                    }
                });
            }
        });

        examStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Move to Exam Status
                dialog.dismiss();
                Intent intent=new Intent(MainActivity.this,MCQTestsToBeSentToServerActivity.class);
                startActivity(intent);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//change password
                dialog.dismiss();
                Intent intent=new Intent(MainActivity.this, ChangePasswordActivity.class);
                // usrId is the value parsed in onCreate, 0 if the parameters could not be read.
                intent.putExtra("usrId",usrId);
                startActivity(intent);
            }
        });

        timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//move to timeline activity
                dialog.dismiss();
                Intent intent=new Intent(MainActivity.this, TimelineHomeActivity.class);
                startActivity(intent);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                logout();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent=new Intent(MainActivity.this,SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Click handler for a view; it shows the same confirmation as the menu item.
     */
    public void logout(View view) {
        logout();
    }

    /**
     * Shows a confirmation; YES clears the user and MyInfo preferences and opens the login screen.
     * The REG_TOKEN and exams preferences are kept.
     */
    public void logout(){
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle("Logout...");
        alertDialog.setMessage("Are you sure you want to logout?");
        alertDialog.setIcon(R.drawable.ic_logout);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    dialog.dismiss();
                    getSharedPreferences("user",MODE_PRIVATE).edit().clear().commit();
                    getSharedPreferences("MyInfo",MODE_PRIVATE).edit().clear().commit();
                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * True only when the active network is Wi-Fi or mobile data. Any other network type, no active
     * network, or an exception gives false.
     */
    public boolean checkConnection(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        connected = true;//WIFI
                        System.out.println(activeNetwork.getTypeName());
                    }
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        connected = true;//Mobile data
                        System.out.println(activeNetwork.getTypeName());
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection....." + e);
        }
        return connected;
    }


    public void getLoginParams(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        boolean isSync = preferences.getBoolean(today.concat("@loginParams"), false);
        if(!isSync){
            try {
                // Called directly rather than in a task, so the reply is available before deciding
                // whether to continue.
                String respons1 = util.isUserEnabled(String.valueOf(usrId));

                if (respons1 != null) {
                    JSONArray jsonArray1 = new JSONArray(respons1);
                    if (jsonArray1.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        // Reply shape: element 0 holds status and element 1 holds a data object
                        // with usrEnabled. A non-SUCCESS status or a null reply quietly ends the
                        // chain.
                        boolean isUserEnabled = jsonArray1.getJSONObject(1).getJSONObject("data").getBoolean("usrEnabled");
                        if (isUserEnabled) {
                            new LoadCurrentDataForUser().execute();
                        } else {
                            // Not cancelable; Okay clears the user and MyInfo preferences, as
                            // logout does, and returns to the login screen.
                            new android.app.AlertDialog.Builder(context)
                                    .setTitle("Student Connect - eTechSchool")
                                    .setCancelable(false)
                                    .setMessage("This use account has been disabled. Please contact school administration to activate it.")
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
                                            getSharedPreferences("MyInfo", MODE_PRIVATE).edit().clear().commit();
                                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the latest login parameters, stores them under params, where onCreate reads the ids
     * on later starts, notes whether fees are pending, then starts LoadCurrentUserData.
     */
    public class LoadCurrentDataForUser extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading Login Parameters...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        /**
         * feesPending must be present: a missing key throws into the catch, so LoadCurrentUserData
         * is not started. Only the exact value Y counts as pending.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                if (response != null) {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                        preferences.edit().putString("params", response).commit();
                        JSONObject jsonObject = jsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);
                        String feesPending=jsonObject.getString("feesPending");
                        if(feesPending!=null && feesPending.equals("Y")){
                            //GO TO ALERT MESSAGE SCREEN
                            areFeesPaid = false;
                            alertMessage = jsonObject.getString("feesPendingMessage");
                        }else{
                            areFeesPaid = true;
                        }
                        new LoadCurrentUserData().execute();
                    }
                } else {
                    Toast.makeText(context, "No data found.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the shared response field that onPostExecute reads; its null return value is
         * unused.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                response = util.getLatestParamsVersion2(usrId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Last step of the chain: refreshes the cached profile, marks today as synced and, if fees are
     * pending, opens the alert screen.
     */
    public class LoadCurrentUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading User Details..");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        /**
         * The fresh profile is cached for the next onCreate; the username shown in this run's menu
         * is not updated. The daily flag is written only here, after a SUCCESS reply.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }
                if (response != null) {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        SharedPreferences preferences = getSharedPreferences("MyInfo", MODE_PRIVATE);
                        preferences.edit().putString("response", response).commit();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String today = sdf.format(new Date());
                        preferences = getSharedPreferences("user", MODE_PRIVATE);
                        preferences.edit().putBoolean(today.concat("@loginParams"), true).commit();
                        // alertMessage was set by LoadCurrentDataForUser in the same chain just
                        // before this task started.
                        if(areFeesPaid == false){
                            //move to another screen
                            Intent intent = new Intent(context, LoginAlertMessageActivity.class);
                            intent.putExtra("message", alertMessage);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(context, "No data found.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses usrId and ayrYear parsed in onCreate, which is the same call onCreate makes when no
         * profile is cached.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                response = util.getMyInfo(usrId, ayrYear);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
