/*
 * Runs the login screen. On create it jumps straight to MainActivity when a saved login reply
 * exists in the "user" preferences; otherwise it sets up the form and its animations, and starts a
 * Firebase instance-id fetch that stores the token under "REG_TOKEN". A login attempt checks the
 * school code, username and password, picks a server base address into the static SERVER_URL and
 * saves it in PARAMS_FILE, then runs LoginUser. LoginUser authenticates off the main thread
 * through Util and leaves the raw reply in the shared field result. Its onPostExecute parses that
 * reply, registers the token for user group 4 only, saves the reply and opens MainActivity.
 */
package com.prirovik.studentconnect;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.prirovik.studentconnect.Activities.ForgotPasswordModule.ForgotPasswordActivity;
import com.prirovik.studentconnect.Util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that holds SERVER_URL. It is written on each login attempt that
     * passes validation and read back by loadSharedPreferance.
     */
    public static final String PARAMS_FILE = "ParamsFile";
    /**
     * Lookup table for strToHex: index 0 to 15 gives the matching lowercase hex digit.
     */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later. A second press
     * inside that window sends the user to the home screen.
     */
    private boolean doubleBackToExitPressedOnce;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private ProgressDialog progDailog;
    private EditText edtUname, edtUpassword, edtCorpId;
    /**
     * result is written by LoginUser.doInBackground and read by onPostExecute. It is reset to null
     * at the start of each background run, so a failed call shows up as null. After a click,
     * password holds the hex-encoded form of the typed text.
     */
    private String name, password, result = null, androidId, corpId;
    private TextView textStart, textEnd, childText,version;
    private Context context;
    private LinearLayout schoolCodeLayout, usernameLayout, passwordLayout;

    private Util util;
    /**
     * Static, so code outside this activity can read the chosen base address. It holds "-" until
     * loadSharedPreferance runs in onCreate.
     */
    public static String SERVER_URL = "-";
    private String currentVersion;
    private Button btnLogin;
    private int count = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try{
            // Only warns here. The form still loads, and the click handler checks the connection
            // again before sending anything.
            if( ! checkConnection(this) ){
                Toast.makeText(this, "Please check your internet connection or try again later!", Toast.LENGTH_LONG).show();
            }

            context = this;
            childText = findViewById(R.id.childText);
            SharedPreferences versionPreferences = getSharedPreferences("VersionDetails", MODE_PRIVATE);
            currentVersion = versionPreferences.getString("CurrentVersion", "");

            SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
            // A non-empty value is the reply saved by an earlier successful login. It is passed on
            // unchanged as the "params" extra.
            String finalResult = userPreferences.getString("params", "");
            Log.d("finalResult", "" + finalResult);

            if (!finalResult.isEmpty()) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("params", finalResult);
                startActivity(intent);
                // finish() does not return from onCreate, so the setup below still runs on this
                // finishing activity.
                LoginActivity.this.finish();
            }

            // Must run before any login so that SERVER_URL holds the saved or default base address
            // rather than "-".
            loadSharedPreferance();
            requestPhoneStateAccessPermission();

            edtCorpId = findViewById(R.id.edtCorpId);
            edtUname = findViewById(R.id.uName);
            edtUpassword = findViewById(R.id.upassword);
            btnLogin = findViewById(R.id.btnLogin);
            version = findViewById(R.id.version);
            textStart = findViewById(R.id.textStart);
            textEnd = findViewById(R.id.textEnd);
            childText = findViewById(R.id.childText);
            schoolCodeLayout = findViewById(R.id.schoolCodeLayout);
            usernameLayout = findViewById(R.id.usernameLayout);
            passwordLayout = findViewById(R.id.passwordLayout);
            version.setText("v".concat(BuildConfig.VERSION_NAME));

            Animation slideFromLeft = AnimationUtils.loadAnimation(context, R.anim.from_left);
            Animation slideFromRight = AnimationUtils.loadAnimation(context, R.anim.from_right);
            Animation slideFromBottom = AnimationUtils.loadAnimation(context, R.anim.from_bottom);
            textStart.startAnimation(slideFromLeft);
            textEnd.startAnimation(slideFromRight);
            childText.startAnimation(slideFromBottom);
            btnLogin.startAnimation(slideFromRight);
            version.startAnimation(slideFromLeft);
            schoolCodeLayout.startAnimation(slideFromBottom);
            usernameLayout.startAnimation(slideFromBottom);
            passwordLayout.startAnimation(slideFromBottom);

            // The token arrives asynchronously and may come after a login has finished.
            // onPostExecute therefore records whether it had a token (isTokenSent). On failure
            // nothing is written, so any earlier token stays.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if(task.isSuccessful()) {
                                String newToken = task.getResult().getToken();
                                SharedPreferences sharedpreferences = getSharedPreferences("REG_TOKEN", Context.MODE_PRIVATE);
                                sharedpreferences.edit().putString("token", newToken).commit();
                            } else {
                                Log.w("StudentConnect", "getInstanceId failed", task.getException());
                                return;
                            }
                        }
                    });

            edtUpassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Maps the keyboard's done key to the login button, so both paths share one
                    // validation flow. Other actions return false so the default handling still
                    // runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btnLogin.performClick();
                        return true;
                    }

                    return false;  // pass on to other listeners.
                }
            });

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if( ! checkConnection(context) ) {
                        Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The username is lowercased and the school code uppercased before sending.
                    // trim removes only leading and trailing whitespace; whitespace inside the
                    // text is rejected below.
                    name = edtUname.getText().toString().toLowerCase().trim();
                    password = edtUpassword.getText().toString().trim();
                    // Each byte of the default-charset encoding becomes two hex digits, so "ab"
                    // becomes "6162". An empty password stays empty, so the emptiness check below
                    // still works.
                    password = strToHex(password.getBytes());
                    corpId = edtCorpId.getText().toString().toUpperCase().trim();

                    // Clears errors left from an earlier attempt so that only the current problems
                    // are shown.
                    edtCorpId.setError(null);
                    edtUname.setError(null);
                    edtUpassword.setError(null);

                    // When all three fields are empty, all three get errors, and the password
                    // field, set last, keeps the focus. Otherwise only the first missing field, in
                    // the order school code, username, password, is flagged.
                    if (name.equals("") && password.equals("") && corpId.equals("")) {
                        setErrorToEditText(edtCorpId, "Please enter corporate id !");
                        setErrorToEditText(edtUname, "Please enter username !");
                        setErrorToEditText(edtUpassword, "Please enter password !");
                        return;
                    } else if (corpId.equals("")) {
                        setErrorToEditText(edtCorpId, "Please enter corporate id !");
                        return;
                    } else if (name.equals("")) {
                        setErrorToEditText(edtUname, "Please enter username !");
                        return;
                    } else if (password.equals("")) {
                        setErrorToEditText(edtUpassword, "Please enter password !");
                        return;
                    } else{
                        // \s matches any whitespace character. Because of the trim above, only
                        // interior whitespace such as "AB C" can reach this check.
                        final String PATTERN = "\\s";
                        Pattern pattern = Pattern.compile(PATTERN);
                        Matcher matcher1 = pattern.matcher(corpId);
                        Matcher matcher2 = pattern.matcher(name);
                        boolean corpIdHasSpace = matcher1.find();
                        boolean nameHasSpace = matcher2.find();

                        if (corpIdHasSpace) {
                            Toast.makeText(context, "School code should not contain any white space.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (nameHasSpace) {
                            Toast.makeText(context, "Username should not contain any white space.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Choose the server by school code and remember it
                        if( corpId.equalsIgnoreCase("JPPPUNE") ){
                            SERVER_URL = "https://campus.portal.example/webresources/";
                            SharedPreferences.Editor editor = getSharedPreferences(PARAMS_FILE, MODE_PRIVATE).edit();
                            editor.putString("SERVER_URL", SERVER_URL);
                            // commit writes synchronously, so the address is stored before the
                            // request begins.
                            editor.commit();
                        } else {
                            SERVER_URL = "https://portal.example/webresources/";
                            SharedPreferences.Editor editor = getSharedPreferences(PARAMS_FILE, MODE_PRIVATE).edit();
                            editor.putString("SERVER_URL", SERVER_URL);
                            editor.commit();
                        }

                        requestPhoneStateAccessPermission();
                        // The execute arguments are ignored. doInBackground reads the corpId, name
                        // and password fields set above.
                        new LoginUser().execute(null, null);
                    }
                }
            });
        } catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Returns early when READ_PHONE_STATE is already granted. Otherwise it asks for phone state
     * and both storage permissions in one request with code 1 (0b0001), which
     * onRequestPermissionsResult matches. The rationale check's result is not used, so the request
     * is always sent.
     */
    private void requestPhoneStateAccessPermission() {
        try {
            // Check if permission is already granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0b0001);
        } catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Falls back to the default base address when no address was ever saved.
     */
    public void loadSharedPreferance() {
        SharedPreferences sp = getSharedPreferences(PARAMS_FILE, MODE_PRIVATE);
        SERVER_URL = sp.getString("SERVER_URL", "https://portal.example/webresources/");
    }

    /**
     * Writes the high nibble, then the low nibble of each byte, so the output is twice the input
     * length. Masking with 0xFF maps negative bytes to 0 to 255 before shifting: byte -1 becomes
     * 255, which gives "ff".
     */
    private String strToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int value = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[value >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[value & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Takes a View so it fits the click-handler signature. It opens the forgot-password screen on
     * top of this one.
     */
    public void goToForgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * Only grantResults[0] is examined, which is READ_PHONE_STATE given the request order. A
     * cancelled request gives empty arrays and shows nothing.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0b0001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission denied.
                    Toast.makeText(this, "You just denied the permission!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Moving focus to the field shows its error. With several calls in a row, the last field keeps
     * the focus.
     */
    protected void setErrorToEditText(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    /**
     * A second press inside 2000 ms opens the home screen as a new task but does not finish this
     * activity. The flag is then set again and the toast shows even on that second press.
     */
    @Override public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * The dialog belongs to this activity's window, so it is dismissed in onPause, onStop and
     * onDestroy. A later dismiss of a dialog that is already gone has no effect.
     */
    @Override protected void onPause() {
        super.onPause();
        if( progDailog != null ) progDailog.dismiss();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if( progDailog != null ) progDailog.dismiss();
    }

    @Override protected void onStop() {
        super.onStop();
        if( progDailog != null ) progDailog.dismiss();
    }

    /**
     * onPreExecute shows a spinner on the UI thread that the user cannot cancel, and
     * doInBackground calls the server. onPostExecute then returns to the UI thread. Data passes
     * through the outer fields result and util rather than the return value, since doInBackground
     * always returns null.
     */
    public class LoginUser extends AsyncTask<String, String, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(context);

            progDailog.setCancelable(false);
            progDailog.setIndeterminate(true);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setMessage("Loading...");
            progDailog.show();
        }

        @Override protected void onPostExecute(final String resp) {
            super.onPostExecute(resp);
            progDailog.dismiss();

            try {
                // Null or empty covers both an exception in doInBackground and an empty server
                // reply.
                if (result == null || result.equals("")) {
                    Toast.makeText(context, "Invalid login details !", Toast.LENGTH_SHORT).show();
                    return;
                }

                try{
                    // Expected shape: an array whose element 0 has "status". On "SUCCESS", element
                    // 1 has a "data" array whose first object carries orgId, insId, usrId, dscId,
                    // usrName and ugpId. A missing key or a wrong type throws and is reported as
                    // invalid login details.
                    JSONArray resArray = new JSONArray(result);
                    JSONObject statusObject = resArray.getJSONObject(0);
                    String status = statusObject.getString("status");

                    if( status.equals("SUCCESS") ){
                        JSONObject responseObject = resArray.getJSONObject(1);
                        JSONArray responseArray = responseObject.getJSONArray("data");
                        JSONObject e = responseArray.getJSONObject(0);

                        int orgId = e.getInt("orgId");
                        int branchId = e.getInt("insId");
                        int usrId = e.getInt("usrId");
                        int dscID = e.getInt("dscId");
                        String usernm =  e.getString("usrName");

                        final int ugpId = e.getInt("ugpId");

                        // Only user group 4 may log in here
                        if( ugpId == 4 ) {
                            SharedPreferences prefs = getSharedPreferences("REG_TOKEN", Context.MODE_PRIVATE);
                            // This is empty when the Firebase callback has not stored a token yet.
                            androidId = prefs.getString("token", "");

                            Log.d("TOKEN", "" + androidId);

                            // Runs on the UI thread, because onPostExecute runs there. It uses the
                            // Util created in doInBackground. A null response stops before the
                            // login is saved, so the next launch shows this screen again.
                            String response = util.setAndroidAnalyticsRegId( usrId, androidId, orgId, branchId );
                            Log.d("response", "" + response);

                            if( response == null ){
                                Toast.makeText(context, "We're sorry. We were not able to save android id!", Toast.LENGTH_SHORT).show();
                                return;
                            } else{
                                SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
                                // No token yet (it arrives later): the dashboard sends it then.
                                Boolean isTokenSent = !androidId.equals("");
                                userPreferences.edit().putBoolean("isTokenSent", isTokenSent).commit();
                            }

                            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                            // Saving the raw reply is what lets onCreate skip this screen on the
                            // next launch.
                            sp.edit().putString("params", result).commit();

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("params", result);
                            // CLEAR_TOP together with finish() means pressing back from
                            // MainActivity does not return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        } else{
                            Toast.makeText(context, "This facility is not available with your access privileges!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Invalid login details!", Toast.LENGTH_SHORT).show();
                    }
                } catch( Exception e ){
                    Toast.makeText(context, "Invalid login details!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * Clears result first so that a reply from an earlier attempt can never be read as
         * success. Exceptions are swallowed, which leaves result null; onPostExecute reports that
         * as invalid login details.
         */
        @Override protected String doInBackground(String... args) {
            result = null;
            try {
                util = new Util();
                result = util.authenticateUserVersion2( corpId, name, password );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns true only when the active network is Wi-Fi or mobile. Any other network type, no
     * active network, a null manager or an exception all give false.
     */
    public boolean checkConnection(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.println(ni.getTypeName());
                        status = true;
                        return status;
                    }
                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(ni.getTypeName());
                        status = true;
                        return status;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection....." + e);
        }
        return false;
    }
}
