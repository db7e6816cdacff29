/*
 * Sets up a live-lectures home-screen widget. On creation it reads the widget id from the
 * launching intent. A button tap then returns that id with RESULT_OK, starts
 * LiveLecturesFetchService for the same id, and closes the screen. The id must be read in onCreate
 * before any tap, because startWidget only uses the stored field.
 */
package com.prirovik.studentconnect.Widgets.LiveLectures;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.prirovik.studentconnect.R;

public class LiveLecturesWidgetConfigActivity extends AppCompatActivity {

    private Context context;
    private Button loadLiveLectures;
    /**
     * Stays 0 when the launching intent carries no extras, and becomes INVALID_APPWIDGET_ID when
     * extras exist but lack the widget id key.
     */
    private int appWidgetId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_lectures_widget_config);

        context = LiveLecturesWidgetConfigActivity.this;
        loadLiveLectures = findViewById(R.id.loadLiveLectures);
        assignAppWidgetId();

        loadLiveLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWidget();
            }
        });

    }


    public void assignAppWidgetId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    public void startWidget() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result is set before finish() so that the widget host receives it along with the
        // widget id.
        setResult(RESULT_OK, resultValue);

        Intent intent = new Intent(LiveLecturesWidgetConfigActivity.this, LiveLecturesFetchService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startService(intent);

        finish();
    }
}
