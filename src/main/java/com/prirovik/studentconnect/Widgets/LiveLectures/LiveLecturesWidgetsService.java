/*
 * Hands each widget collection request a new LiveLecturesListProvider, built from the application
 * context and the binding intent.
 */
package com.prirovik.studentconnect.Widgets.LiveLectures;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class LiveLecturesWidgetsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return (new LiveLecturesListProvider(this.getApplicationContext(), intent));
    }

}
