/*
 * Builds the rows of the widget's list from its own copy of
 * LiveLecturesFetchService.lectureDataArrayList. Each row shows the subject, the time span and the
 * teacher, and carries its lecture as Gson JSON in a fill-in intent; the widget's click template
 * turns that intent into an ITEM_CLICKED broadcast.
 */
package com.prirovik.studentconnect.Widgets.LiveLectures;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.prirovik.studentconnect.Pojo.LectureData;
import com.prirovik.studentconnect.R;

import java.util.ArrayList;

/**
 * Supplies one row per live lecture from a snapshot taken when the provider is built and again at
 * each data change.
 */
public class LiveLecturesListProvider implements RemoteViewsService.RemoteViewsFactory {

    private ArrayList<LectureData> listItemList;
    private Context context = null;
    private int appWidgetId;

    public LiveLecturesListProvider(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        listItemList = new ArrayList<LectureData>();
        populateListItem();
    }

    private void populateListItem() {
        if (LiveLecturesFetchService.lectureDataArrayList != null) {
            // clone is a shallow copy: a later replacement of the static list leaves this snapshot
            // as it is, but the LectureData objects are shared. A null static list keeps the
            // current snapshot, which is empty at first.
            listItemList = (ArrayList<LectureData>) LiveLecturesFetchService.lectureDataArrayList.clone();
        }
    }

    @Override
    public void onCreate() {

    }

    /**
     * Called when the widget says its list changed (after a refresh): the static list is read again.
     */
    @Override
    public void onDataSetChanged() {
        populateListItem();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.row_lecture_details_widget);
        LectureData listItem = listItemList.get(position);
        view.setTextViewText(R.id.heading, listItem.getSubName());
        view.setTextViewText(R.id.subHeading, listItem.getStartTime().concat(" - ").concat(listItem.getEndTime()));
        view.setTextViewText(R.id.teacherName, "Teacher : ".concat(listItem.getStfName()));

        Bundle extras = new Bundle();
        // The whole lecture travels as JSON under the ITEM_CLICKED key, and the widget matches it
        // against the fetched list by that same JSON.
        extras.putString(LiveLecturesWidget.ITEM_CLICKED, new Gson().toJson(listItem));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        view.setOnClickFillInIntent(R.id.linkLayout, fillInIntent);

        // The text "null" is checked too, because a JSON null read as a string becomes "null". The
        // notice is only ever made visible here, so a row with a link keeps the layout's default
        // visibility.
        if (listItem.getMeetingLink() == null || listItem.getMeetingLink().equals("") || listItem.getMeetingLink().equals("null")) {
            view.setViewVisibility(R.id.noLinkLayout, View.VISIBLE);
        }

        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
