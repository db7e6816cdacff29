/*
 * Tests live lectures both on the list screen and in the home-screen widget. For the widget, the
 * test plays the launcher's part: it binds an id, runs the configuration screen, runs the fetch
 * service until it stops itself, and then backs the widget's ListView with a BaseAdapter over the
 * factory that LiveLecturesWidgetsService returns. The Launcher shadow is shared static state:
 * once addWidget has stored the factory, any data-changed notice the app sends makes that factory
 * reload. The lecture times served by the Portal change each second, so nextSecond lets a test
 * tell cached rows from fetched ones.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.prirovik.studentconnect.Activities.LiveLecturesModule.LectureSelectionActivity;
import com.prirovik.studentconnect.Widgets.LiveLectures.LiveLecturesFetchService;
import com.prirovik.studentconnect.Widgets.LiveLectures.LiveLecturesWidget;
import com.prirovik.studentconnect.Widgets.LiveLectures.LiveLecturesWidgetConfigActivity;
import com.prirovik.studentconnect.Widgets.LiveLectures.LiveLecturesWidgetsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveLecturesTest.Launcher.class)
public class LiveLecturesTest {

    /** The launcher's part when the app says a widget's list changed: the list's factory reads it again. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Set by addWidget; any data-changed notice sent before then would find it null.
         */
        static RemoteViewsFactory rows;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Reloading here stands in for the launcher re-reading the factory; the ListView still
            // needs notifyDataSetChanged before it shows the new rows.
            rows.onDataSetChanged();
        }
    }

    @Rule
    public final Host host = new Host();

    /** Lays the list out and returns the row at this position. */
    private static View row(ViewGroup list, int position) {
        // The list is measured and laid out at 480 by 2000 so that rows exist. A RecyclerView
        // position that is not laid out has no holder, and for a ListView the child index equals
        // the position only while the list is scrolled to the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list instanceof RecyclerView ? ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView
                : list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the dashboard's "Live Lectures" tile and returns the screen once it lists the lectures. */
    private static LectureSelectionActivity openLectures(MainActivity main) throws Exception {
        RecyclerView tiles = main.findViewById(R.id.recycler_view);
        // Every tile titled "Live Lectures" is clicked; Host.next then takes the matching start
        // request.
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            if (text(row(tiles, i), R.id.title).equals("Live Lectures")) {
                row(tiles, i).findViewById(R.id.mainLayout).performClick();
            }
        }
        LectureSelectionActivity screen = Host.next(main, LectureSelectionActivity.class);
        RecyclerView lectures = screen.findViewById(R.id.issued_books_recycler_view);
        // A non-null adapter marks the lectures as loaded.
        Host.waitFor(() -> lectures.getAdapter() != null);
        return screen;
    }

    /** Waits until the clock shows the next second, so that the stand-in's lecture times move on. */
    private static void nextSecond() throws InterruptedException {
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        String now = clock.format(new Date());
        // The clock has one-second resolution, so the wait ends once "10:15:07" becomes
        // "10:15:08". Because waitFor pumps the looper, the app keeps running while the test
        // waits.
        Host.waitFor(() -> !clock.format(new Date()).equals(now));
    }

    @Test
    public void todaysLecturesAreListedCachedForTheDayAndRefreshedByAPull() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        RecyclerView lectures = openLectures(main).findViewById(R.id.issued_books_recycler_view);
        // Three lectures: the first is live, the second is not yet live, and the third has no
        // link.
        assertEquals(3, lectures.getAdapter().getItemCount());
        View maths = row(lectures, 0);
        assertEquals("Mathematics", text(maths, R.id.heading));
        assertEquals("Teacher : Anil Desai", text(maths, R.id.teacherName));
        assertEquals(View.VISIBLE, maths.findViewById(R.id.liveLayout).getVisibility());
        assertEquals(View.GONE, row(lectures, 1).findViewById(R.id.liveLayout).getVisibility());
        assertEquals(View.VISIBLE, row(lectures, 2).findViewById(R.id.noLinkLayout).getVisibility());
        String times = text(maths, R.id.subHeading);
        // A row's holder bound again to another lecture, as when the list recycles it, shows that lecture's state.
        RecyclerView.ViewHolder recycled = lectures.findViewHolderForAdapterPosition(0);
        // Binding position 0's holder to lecture 1 checks that binding hides the live marker
        // again, rather than leaving the state of the view's old lecture.
        lectures.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.liveLayout).getVisibility());
        recycled = lectures.findViewHolderForAdapterPosition(2);
        lectures.getAdapter().bindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.noLinkLayout).getVisibility());

        nextSecond();
        // Although a second has passed, reopening the screen the same day shows the cached times
        // unchanged, because the list is not fetched again.
        LectureSelectionActivity again = openLectures(main);
        RecyclerView cached = again.findViewById(R.id.issued_books_recycler_view);
        assertEquals(times, text(row(cached, 0), R.id.subHeading));

        SwipeRefreshLayout pull = again.findViewById(R.id.refreshExamsLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The pull fetches again, so the times change once the new data is bound.
        Host.waitFor(() -> !text(row(cached, 0), R.id.subHeading).equals(times));
    }

    @Test
    public void joiningALiveLectureMarksAttendanceAndOpensTheMeeting() throws Exception {
        LectureSelectionActivity screen = openLectures(Host.dashboard("SPRINGDALE", "asha", "asha@123"));
        RecyclerView lectures = screen.findViewById(R.id.issued_books_recycler_view);

        View science = row(lectures, 1);
        science.findViewById(R.id.linkLayout).performClick();
        // A lecture that is not live opens a dialog that states its time window, with " - "
        // written as " and ".
        assertEquals("You can join this lecture only between " + text(science, R.id.subHeading).replace(" - ", " and "),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        row(lectures, 2).findViewById(R.id.linkLayout).performClick();
        // A lecture without a meeting link only shows a toast.
        assertEquals("Meeting link not found.", ShadowToast.getTextOfLatestToast());

        row(lectures, 0).findViewById(R.id.linkLayout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing the earlier start requests ensures the next one read is the meeting.
        shadowOf(screen).clearNextStartedActivities();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The attendance call runs in the background, so the meeting intent arrives later and the
        // test waits for it.
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent meeting = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertEquals("https://meet.example/springdale-7b-maths", meeting.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Attendance marked at "));
        JsonArray attendance = Host.portal.student("5001").getAsJsonArray("lectureAttendance");
        // The Portal records the attendance under the joined lecture's subject id.
        assertEquals("31", attendance.get(0).getAsJsonObject().get("subId").getAsString());
    }

    /** Runs the fetch service as the system would for this start request; returns it once it has stopped. */
    private static void runFetch(Intent start) throws InterruptedException {
        ServiceController<LiveLecturesFetchService> fetch = Robolectric.buildService(LiveLecturesFetchService.class, start);
        // Flags are 0 and the start id is 1, as for a normal first start.
        fetch.create().startCommand(0, 1);
        // The service stops itself when its fetch ends, so this wait marks the end of the work.
        Host.waitFor(() -> shadowOf(fetch.get()).isStoppedBySelf());
    }

    /**
     * Does the launcher's part of adding the widget: binds the id, runs the configuration screen and
     * the fetch it starts, and shows the rows of the list's factory in the widget's list.
     */
    private static View addWidget(int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Binding the id to LiveLecturesWidget is what a launcher does before it configures the
        // widget.
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, LiveLecturesWidget.class));
        LiveLecturesWidgetConfigActivity config = Robolectric.buildActivity(LiveLecturesWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        config.findViewById(R.id.loadLiveLectures).performClick();
        // The configuration screen returns the widget id as its result, and it starts the fetch
        // service that runFetch then runs.
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        runFetch(shadowOf(config).getNextStartedService());
        Host.waitFor(() -> shadowOf(widgets).getViewFor(id) != null);

        View widget = shadowOf(widgets).getViewFor(id);
        ListView list = widget.findViewById(R.id.listViewWidget);
        // The RemoteViews adapter keeps the intent of the service that supplies the rows, and it
        // is read through a non-public method.
        Intent adapter = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getRemoteViewsServiceIntent");
        // The factory is stored in Launcher.rows, so the adapter below and the shadow's
        // data-changed hook share it.
        Launcher.rows = Robolectric.buildService(LiveLecturesWidgetsService.class, adapter).create().get().onGetViewFactory(adapter);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return Launcher.rows.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return Launcher.rows.getItemId(position);
            }

            public View getView(int position, View old, ViewGroup parent) {
                RemoteViews views = Launcher.rows.getViewAt(position);
                ReflectionHelpers.callInstanceMethod(views, "addFlags", ClassParameter.from(int.class, 2)); // a collection row
                return views.apply(app, parent);
            }
        });
        return widget;
    }

    @Test
    public void widgetListsTheLiveLecturesRefreshesAndJoinsOnATap() throws Exception {
        Host.dashboard("SPRINGDALE", "asha", "asha@123");
        Application app = RuntimeEnvironment.getApplication();
        View widget = addWidget(7);
        ListView list = widget.findViewById(R.id.listViewWidget);
        // The widget shows two rows, while the screen shows three lectures.
        assertEquals(2, list.getCount());
        assertEquals("Mathematics", text(row(list, 0), R.id.heading));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.noLinkLayout).getVisibility());
        String times = text(row(list, 0), R.id.subHeading);

        nextSecond();
        // Refresh starts the fetch service again, and this time the application context records
        // the start.
        widget.findViewById(R.id.refreshWidget).performClick();
        runFetch(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertNotEquals(times, text(row(list, 0), R.id.subHeading));

        shadowOf(app).clearNextStartedActivities();
        // Tapping a row joins the lecture: it opens the meeting and marks attendance.
        list.performItemClick(row(list, 0), 0, 0);
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://meet.example/springdale-7b-maths", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("Attendance marked successfully.", ShadowToast.getTextOfLatestToast());
        // The DATA_FETCHED receiver went async, and its pending result must have finished after
        // the tap.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(new Intent(LiveLecturesWidget.DATA_FETCHED)).get(0);
        assertTrue(shadowOf(receiver).wentAsync());
        assertTrue(((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture().isDone());
        String marked = Host.portal.student("5001").getAsJsonArray("lectureAttendance").get(0).getAsJsonObject().get("startTime").getAsString();
        // The shown time starts with the start time that the Portal recorded for the attendance.
        assertTrue(text(row(list, 0), R.id.subHeading).startsWith(marked));
    }

    @Test
    public void widgetAddedWhileNoLectureIsLiveShowsItsEmptyList() throws Exception {
        // This login has no live lecture, so the widget list is empty.
        Host.dashboard("JPPPUNE", "rohan", "rohan@123");
        View widget = addWidget(8);
        assertEquals(0, ((ListView) widget.findViewById(R.id.listViewWidget)).getCount());
        widget.findViewById(R.id.refreshWidget).performClick();
        runFetch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A start without an intent, as a sticky restart brings, fetches as well.
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast count is recorded first, so the wait below counts only the broadcasts from
        // these starts.
        int sent = shadowOf(app).getBroadcastIntents().size();
        ServiceController<LiveLecturesFetchService> fetch = Robolectric.buildService(LiveLecturesFetchService.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
        fetch.create().startCommand(0, 1);
        // A null intent with the retry flag, start id 2, must fetch too: two starts give two
        // broadcasts.
        fetch.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        Host.waitFor(() -> shadowOf(app).getBroadcastIntents().size() == sent + 2);

        // A refresh while the portal can't be reached still ends the fetch.
        Host.stop();
        widget.findViewById(R.id.refreshWidget).performClick();
        runFetch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
