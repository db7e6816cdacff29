/*
 * Lets a user ask for a password reset by school code, user name and email. submitForgotPassword
 * trims the three inputs, rejects any empty one and checks the email format. Only then does it
 * start ForgotPasswordTask, which sends the three values through Util.forgotPassword off the main
 * thread. Inputs and reply travel through instance fields: the text fields are set before
 * execute() and read in doInBackground, and response is written there and read in onPostExecute. A
 * reply whose first JSON object has status "SUCCESS" closes the screen; any other status, or no
 * reply, shows a toast and keeps the form.
 */
package com.prirovik.studentconnect.Activities.ForgotPasswordModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity{
    private EditText schoolCodeEditText, userNameEditText, emailIdEditText;
    private String schoolCodeText, userNameText, emailIdText;
    private Context context;
    private Util util;
    private ProgressDialog progDailog;
    String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        context = this;
        util = new Util();

        schoolCodeEditText = findViewById(R.id.schoolCode);
        userNameEditText = findViewById(R.id.userName);
        emailIdEditText = findViewById(R.id.emailId);

    }

    public void submitForgotPassword(View view)
    {
        schoolCodeText = schoolCodeEditText.getText().toString().trim();
        userNameText = userNameEditText.getText().toString().trim();
        emailIdText = emailIdEditText.getText().toString().trim();

        // Checked on trimmed text, so a field holding only spaces counts as blank.
        if(!schoolCodeText.equals("") && !userNameText.equals("") && !emailIdText.equals(""))
        {
            if(!validateEmailAddress(emailIdText))
                Toast.makeText(context,"Please enter valid email address..",Toast.LENGTH_SHORT).show();
            else
                new ForgotPasswordTask().execute();
        }
        else
        {
            Toast.makeText(context,"Please don't leave any field blank..",Toast.LENGTH_SHORT).show();
        }
    }

    public boolean validateEmailAddress(String emailAddress) {

        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(emailAddress);
        return matcher.matches();

    }

    public class ForgotPasswordTask extends AsyncTask<String,String,String>
    {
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

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                // Dismissed before parsing so the spinner goes away even when the reply is not
                // valid JSON and the catch below takes over.
                progDailog.dismiss();
                if(response!=null)
                {
                    JSONArray pJsonArray = new JSONArray(response);
                    JSONObject obj = pJsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    if(status.equals("SUCCESS"))
                    {
                        Toast.makeText(context,"Password reset successfully! New password will be send to your email address.",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                    {
                        Toast.makeText(context,"Invalid Details. Please make sure the entered details are valid and try again.",Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(context,"Something went wrong! Please try again later..",Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                response = util.forgotPassword(emailIdText,userNameText,schoolCodeText);
                // On an exception null is returned, but the parameter s is not used: onPostExecute
                // decides only by the response field.
                return response;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void goBack(View view)
    {
        finish();
    }
}
