/*
 * Holds the user on this screen until the device takes its date, time and time zone from the
 * network. Settings.Global.AUTO_TIME and AUTO_TIME_ZONE are read with a default of 0. Only when
 * both equal 1 does the screen open MainActivity and finish itself. That check runs in onResume
 * and again when the date settings screen returns. The skip button sets MainActivity's static skip
 * flag and continues without the check.
 */
package com.prirovik.studentconnect.Activities.DateTimeCheckerModule;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prirovik.studentconnect.MainActivity;
import com.prirovik.studentconnect.R;

public class DateTimeCheckerActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_time_checker);

    }

    public void changeDateTime(View view)
    {
        // Request code 0 is not inspected: onActivityResult rechecks both settings whatever
        // request or result code comes back.
        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS),0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int autoTime = Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        int autoTimeZone = Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        if(autoTime == 1 && autoTimeZone==1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        int autoTime = Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        int autoTimeZone = Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        if(autoTime == 1 && autoTimeZone==1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void skipDateTimeSet(View view) {
        MainActivity.IS_DATE_TIME_RESTRICTION_SKIPPED = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
