/*
 * Shows a message handed over by the launching Intent and closes when the user chooses to
 * continue. It keeps no other state and passes nothing back to its caller.
 */
package com.prirovik.studentconnect.Activities.LoginAlertMessageModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirovik.studentconnect.R;

public class LoginAlertMessageActivity extends AppCompatActivity {

    private String message;
    private Context context;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_alert_message);

        context = this;
        messageText = findViewById(R.id.messageText);

        Intent intent = getIntent();
        // getStringExtra returns null when the launcher put no "message" extra.
        message = intent.getStringExtra("message");

        messageText.setText(message);
    }

    public void continueToApp(View view) {
        // No result is set, so the screen underneath resumes as it was.
        finish();
    }
}
