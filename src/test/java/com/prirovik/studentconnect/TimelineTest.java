/*
 * Robolectric tests of the timeline screen and of push notifications. The timeline tests open
 * TimelineHomeActivity from the dashboard menu and read its two pager pages, unread entries and
 * read ones, through the fragments' RecyclerViews. Confirming an entry or marking it read hands
 * over to a fresh TimelineHomeActivity, so each such step fetches the new one with timeline before
 * reading again. The notification tests give MyFirebaseService a RemoteMessage built from a Bundle
 * and read what NotificationManager recorded, after setting the running tasks or processes it
 * sees. The last test binds TimelineRecyclerAdapter rows directly, with no activity at all.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Activities.TimelineModule.TimelineFragment;
import com.prirovik.studentconnect.Activities.TimelineModule.TimelineHomeActivity;
import com.prirovik.studentconnect.Activities.TimelineModule.TimelinePastFragment;
import com.prirovik.studentconnect.Adapters.TimelineRecyclerAdapter;
import com.prirovik.studentconnect.Pojo.TimelineDataDetails;
import com.google.firebase.messaging.RemoteMessage;
import com.prirovik.studentconnect.Pojo.MyFirebaseService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Rule
    public final Host host = new Host();

    private static TimelineHomeActivity fromMenu(MainActivity main) throws Exception {
        // openMenu is called with a null view; the menu then appears as the latest dialog, and its
        // timeline item is tapped.
        main.openMenu(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.timeline).performClick();
        return timeline(main);
    }

    /** The timeline that the activity asked for, once both its pages have their lists. */
    private static TimelineHomeActivity timeline(android.app.Activity from) throws Exception {
        TimelineHomeActivity timeline = Host.next(from, TimelineHomeActivity.class);
        // The wait covers both pages, since every caller reads one of them right after and either
        // fragment may get its view and adapter after the other.
        Host.waitFor(() -> page(timeline, 0) != null && page(timeline, 0).getAdapter() != null
                && page(timeline, 1) != null && page(timeline, 1).getAdapter() != null);
        return timeline;
    }

    /** Page 0 (unread entries) or 1 (read ones) of the timeline's pager. */
    private static RecyclerView page(TimelineHomeActivity timeline, int index) {
        // Pages are told apart by fragment class, not by pager position: index 0 means
        // TimelineFragment and any other index TimelinePastFragment.
        Class<?> type = index == 0 ? TimelineFragment.class : TimelinePastFragment.class;
        for (Fragment fragment : timeline.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.timelineRecyView);
            }
        }
        return null;
    }

    /** A view of the page's row, scrolled into sight. */
    private static View row(RecyclerView page, int row, int id) throws InterruptedException {
        // A RecyclerView only holds view holders for rows it has laid out, so the row is scrolled
        // into sight before its holder is looked up.
        page.scrollToPosition(row);
        Host.waitFor(() -> page.findViewHolderForAdapterPosition(row) != null);
        return page.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static String title(RecyclerView page, int row) throws InterruptedException {
        return ((TextView) row(page, row, R.id.txtMessage)).getText().toString();
    }

    /** The dialog that the app shows once its call has come back. */
    private static AlertDialog dialog() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so a loading dialog shown during the call would
        // otherwise be taken for the answer.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the platform's message view inside an AlertDialog; trim drops
        // surrounding spaces and line breaks.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
    }

    @Test
    public void timelineShowsUnreadAndReadPages() throws Exception {
        TimelineHomeActivity timeline = fromMenu(Host.dashboard("SPRINGDALE", "asha", "asha@123"));
        // Two unread entries and one read one; only the first row of each page is checked by
        // title.
        assertEquals(2, page(timeline, 0).getAdapter().getItemCount());
        assertEquals("Annual sports day", title(page(timeline, 0), 0));
        assertEquals(1, page(timeline, 1).getAdapter().getItemCount());
        assertEquals("Winter holidays", title(page(timeline, 1), 0));
    }

    @Test
    public void openedEntryIsRecordedAndMarkedEntryMovesToThePast() throws Exception {
        TimelineHomeActivity timeline = fromMenu(Host.dashboard("SPRINGDALE", "asha", "asha@123"));

        row(page(timeline, 0), 0, R.id.layChild).performClick();
        AlertDialog description = dialog();
        assertEquals("Sports day is on 20 December at the school ground.", message(description));
        // Confirming the description leads to a new TimelineHomeActivity, so the pages are looked
        // up again from that one.
        description.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        timeline = timeline(timeline);
        // Clearing the recorded dialogs ensures the dialog read next was shown by the second tap,
        // which shows the same description without any wait.
        ShadowAlertDialog.reset();
        row(page(timeline, 0), 0, R.id.layChild).performClick();
        assertEquals("Sports day is on 20 December at the school ground.", message(ShadowAlertDialog.getLatestAlertDialog()));

        assertEquals(View.VISIBLE, row(page(timeline, 0), 0, R.id.timelineImage).getVisibility());
        // Row 1 is the entry with attachments; tapping its download text shows them in a dialog
        // titled Attachments.
        row(page(timeline, 0), 1, R.id.txtDownload).performClick();
        AlertDialog attachments = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Attachments", shadowOf(attachments).getTitle().toString());
        // The dialog lists the links one after another, separated by blank lines; trim removes
        // padding at either end.
        assertEquals("https://sample-uploads-bucket.s3.ap-southeast-1.amazonaws.com/timeline/timetable.pdf\n\n\n"
                        + "https://sample-uploads-bucket.s3.ap-southeast-1.amazonaws.com/timeline/syllabus.pdf",
                ((TextView) shadowOf(attachments).getView()).getText().toString().trim());

        // Marking an entry read finishes this activity and shows a toast before the timeline is
        // opened again.
        row(page(timeline, 0), 1, R.id.txtMarkAsRead).performClick();
        // timeline is reassigned below, so the lambda needs this effectively final copy.
        TimelineHomeActivity marked = timeline;
        Host.waitFor(marked::isFinishing);
        assertEquals("This message marked as read!", ShadowToast.getTextOfLatestToast());
        timeline = timeline(timeline);
        assertEquals(1, page(timeline, 0).getAdapter().getItemCount());
        // One entry moved from the unread page to the read one, where it now comes first.
        assertEquals(2, page(timeline, 1).getAdapter().getItemCount());
        assertEquals("Term exam timetable", title(page(timeline, 1), 0));
    }

    @Test
    public void pushMessageIsNotifiedAndOpensTheApp() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        // A running task whose top activity is MainActivity is what the service sees in this test.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Bundle delivered = new Bundle();
        delivered.putString("from", "100000000000");
        // The gcm.notification keys give the RemoteMessage a notification part with this body, as
        // Firebase Messaging reads such keys from the Bundle.
        delivered.putString("gcm.notification.e", "1");
        delivered.putString("gcm.notification.body", "Sports day is on 20 December.");
        // create runs the service's onCreate before the message is handed straight to
        // onMessageReceived, with no real delivery.
        Robolectric.buildService(MyFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(delivered));

        // The notification is read by id 0 with no tag.
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Student Connect", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sports day is on 20 December.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // From Android 8 the sound is the notification channel's.
        NotificationChannel channel = ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId());
        assertNotNull(channel);
        // The channel sound is a resource URI in the app's package; the next line checks that this
        // id's entry name is notification_sound, so a changed resource id fails here.
        assertEquals("android.resource://com.prirovik.studentconnect/2131689485", channel.getSound().toString());
        assertEquals("notification_sound", main.getResources().getResourceEntryName(2131689485));
        notification.contentIntent.send();
        // Sending the content intent starts MainActivity, which Robolectric records on the
        // application.
        assertEquals(MainActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of the notification that a push message with the given extras posts. */
    private static String notified(Context context, String... extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared so that getNotification(0) reads only the one this
        // call posts.
        manager.cancelAll();
        Bundle delivered = new Bundle();
        delivered.putString("from", "100000000000");
        // Extras come as key, value pairs: notified(main, "body", "text") puts one pair; an odd
        // count would throw ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            delivered.putString(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MyFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(delivered));
        Notification notification = shadowOf(manager).getNotification(0);
        // null means nothing was posted under id 0.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushMessagesAreNotifiedInTheForegroundAndTheBackground() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        ActivityManager activityManager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // In the foreground, a data message.
        assertEquals("{body=Sports day is on 20 December.}", notified(main, "body", "Sports day is on 20 December."));

        // In the background, with no task, and then with the app's task behind another app's.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = main.getPackageName();
        // A cached importance for the app's own process marks it as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        // With a notification part the text is the body alone, not the map.
        assertEquals("Sports day is on 20 December.",
                notified(main, "gcm.notification.e", "1", "gcm.notification.body", "Sports day is on 20 December."));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        // With this task list added, a data message is again shown as its whole map.
        assertEquals("{body=Sports day is on 20 December.}", notified(main, "body", "Sports day is on 20 December."));
    }

    /**
     * Every entry gets the same HTML description; the tests pass both the text "null" and Java
     * null for link and content type, so both are covered.
     */
    private static TimelineDataDetails entry(String type, String title, String date, String url, String contentType, String readYn) {
        TimelineDataDetails entry = new TimelineDataDetails();
        entry.setTilAnefhct(type);
        entry.setStuTitle(title);
        entry.setTilDate(date);
        entry.setTilS3Url(url);
        entry.setTilUploadedContentTypeVadi(contentType);
        entry.setTilDescription("<p>Details</p>");
        entry.setTilReadYn(readYn);
        return entry;
    }

    @Test
    public void rowsShowEntriesWithoutTitleOrLinkAndReusedRowsTheirNewEntry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TimelineRecyclerAdapter adapter = new TimelineRecyclerAdapter(new ArrayList<>(Arrays.asList(
                entry("A", "Winter holidays", "2026-11-28", "null", "null", "Y"),
                entry("X", "Term exam timetable", "2026-12-12", "https://sample-uploads-bucket.s3.ap-southeast-1.amazonaws.com/timeline/timetable.pdf", "X", "N"),
                entry("N", null, null, null, null, "N"))), context, 1, 1, 5001);
        FrameLayout parent = new FrameLayout(context);

        // A row first bound to a read entry without a link, then reused for an unread one with a link.
        TimelineRecyclerAdapter.TimelineDataHolder reused = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(reused, 0);
        // A read entry whose link is the text "null" hides the whole option row.
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.layOption).getVisibility());
        // Binding the same holder again checks that each visibility is set on every bind, not left
        // over from the previous entry.
        adapter.bindViewHolder(reused, 1);
        assertEquals("Term exam timetable", ((TextView) reused.itemView.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.layOption).getVisibility());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.txtMarkAsRead).getVisibility());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.viewAttachmentLayout).getVisibility());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.txtDownload).getVisibility());

        // An entry whose title, date, link and content type are absent.
        TimelineRecyclerAdapter.TimelineDataHolder bare = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(bare, 2);
        // A missing title or date shows only its label.
        assertEquals("Title - ", ((TextView) bare.itemView.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("Date - ", ((TextView) bare.itemView.findViewById(R.id.txtDate)).getText().toString());
        assertEquals(View.GONE, bare.itemView.findViewById(R.id.txtDownload).getVisibility());
        // Click listeners are still set on an entry that has no content at all.
        assertTrue(bare.itemView.findViewById(R.id.layChild).hasOnClickListeners());
        assertTrue(bare.itemView.findViewById(R.id.txtMarkAsRead).hasOnClickListeners());
    }
}
