package com.prirovik.studentconnect.Widgets.LiveLectures;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class LiveLecturesWidgetsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // The provider gets the whole intent, widget id extra included, and the application
        // context.
        return (new LiveLecturesListProvider(this.getApplicationContext(), intent));
    }

}
