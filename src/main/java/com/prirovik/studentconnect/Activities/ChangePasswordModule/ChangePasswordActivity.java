package com.prirovik.studentconnect.Activities.ChangePasswordModule;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the old, new and confirmed password of the logged-in user to the server. The user id comes
 * from the "usrId" extra set by MainActivity's menu.
 */
public class ChangePasswordActivity extends AppCompatActivity{
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    private String oldPasswordText, newPasswordText, confirmPasswordText;
    private int usrId;
    private Context context;
    private Util util;
    private ProgressDialog progDailog;
    String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        context = this;
        util = new Util();
        usrId = getIntent().getIntExtra("usrId", 0);

        oldPasswordEditText = findViewById(R.id.oldPassword);
        newPasswordEditText = findViewById(R.id.newPassword);
        confirmPasswordEditText = findViewById(R.id.confirmPassword);

    }

    public void submitChangePassword(View view)
    {
        oldPasswordText = oldPasswordEditText.getText().toString().trim();
        newPasswordText = newPasswordEditText.getText().toString().trim();
        confirmPasswordText = confirmPasswordEditText.getText().toString().trim();

        // The fields are trimmed first, as on the login screen, so a field holding only spaces
        // counts as blank.
        if(!oldPasswordText.equals("") && !newPasswordText.equals("") && !confirmPasswordText.equals(""))
        {
            // The server checks the old password and that the confirmation matches.
            new ChangePasswordTask().execute();
        }
        else
        {
            Toast.makeText(context,"Please don't leave any field blank..",Toast.LENGTH_SHORT).show();
        }
    }

    public class ChangePasswordTask extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancellable, so the form cannot be sent again while a request is running. It is
            // dismissed in onPostExecute.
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
                progDailog.dismiss();
                // Reads the field set in doInBackground. It is null when the request failed.
                if(response!=null)
                {
                    // The reply has the same form as the other users/* replies: the first array
                    // element carries "status", and only "SUCCESS" means the password was changed.
                    JSONArray pJsonArray = new JSONArray(response);
                    JSONObject obj = pJsonArray.getJSONObject(0);
                    String status = obj.getString("status");
                    if(status.equals("SUCCESS"))
                    {
                        Toast.makeText(context,"Password changed successfully!",Toast.LENGTH_SHORT).show();
                        // Closes only on success, so the user can correct the entries otherwise.
                        finish();
                    }
                    else
                    {
                        Toast.makeText(context,"Unable to change password. Please check the old password and the confirmation.",Toast.LENGTH_LONG).show();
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
                response = util.changePwdV2(usrId, oldPasswordText, newPasswordText, confirmPasswordText);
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
