/*
 * Robolectric tests of the study material screens, driven the way a user would drive them. Each
 * test logs in, taps the dashboard tile to reach the subject grid, then taps rows to open the
 * e-book dialog, the content list or the video player. The helpers row and text read a list's row
 * only after its adapter is set and the main looper has run, so every lookup waits for the app to
 * fill the list. Opened documents are checked as the ACTION_VIEW intents the activity starts, and
 * the video player is driven by calling its JavaScript bridge directly.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;
import com.prirovik.studentconnect.Activities.StudyMaterialModule.SelectContentActivity;
import com.prirovik.studentconnect.Activities.StudyMaterialModule.StudyMaterialMainActivity;
import com.prirovik.studentconnect.Activities.StudyMaterialModule.SubjectSelectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudyMaterialTest {

    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public final Host host = new Host();

    /** Logs in as asha (standard 7), taps the dashboard's "Study Material" tile and waits for the subjects. */
    private static SubjectSelectionActivity subjects() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        // Position 2 of the dashboard list is taken as the Study Material tile; the click goes to
        // the row's mainLayout child, not to the row view itself.
        row(main, R.id.recycler_view, 2).findViewById(R.id.mainLayout).performClick();
        return Host.next(main, SubjectSelectionActivity.class);
    }

    /** The row at this position of the activity's list, once the app has filled it. */
    private static View row(Activity activity, int list, int position) throws Exception {
        RecyclerView recycler = activity.findViewById(list);
        Host.waitFor(() -> recycler.getAdapter() != null);
        // Idling the main looper after the adapter appears lets pending layout passes run, so a
        // holder for the position has been bound by the time it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // A position that has not been laid out gives a null holder here, so callers only ask for
        // rows that fit on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void subjectsOfTheStandardShowWithTheirFirstLetters() throws Exception {
        SubjectSelectionActivity subjects = subjects();
        RecyclerView grid = subjects.findViewById(R.id.issued_books_recycler_view);
        View science = row(subjects, R.id.issued_books_recycler_view, 1);
        // Three subjects laid out two per row: Science at position 1 ends the first row and
        // Marathi at position 2 starts the second.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Science", text(science, R.id.heading));
        // The sub-heading is the first letter of the heading, so Science gives S.
        assertEquals("S", text(science, R.id.subHeading));
        assertEquals("Marathi", text(row(subjects, R.id.issued_books_recycler_view, 2), R.id.heading));
    }

    @Test
    public void eBooksDialogListsTheSubjectsBooksAndOpensOne() throws Exception {
        SubjectSelectionActivity subjects = subjects();
        row(subjects, R.id.issued_books_recycler_view, 0).findViewById(R.id.getEBookLayout).performClick();
        // The dialog counts as shown only once it has a closeDialog view, so an earlier dialog
        // without that view is not taken for the book list.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.closeDialog) != null);
        Dialog books = ShadowDialog.getLatestDialog();
        RecyclerView list = books.findViewById(R.id.issued_books_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Mathematics Part II", text(second, R.id.docLink));
        second.performClick();
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity hands that intent back for checking.
        Intent view = shadowOf(subjects).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://portal.example/books/maths-7-part2.pdf", view.getDataString());
    }

    @Test
    public void contentsOpenDocumentsOutsideAndHandVideosToThePlayer() throws Exception {
        SubjectSelectionActivity subjects = subjects();
        row(subjects, R.id.issued_books_recycler_view, 0).findViewById(R.id.linkLayout).performClick();
        SelectContentActivity contents = Host.next(subjects, SelectContentActivity.class);
        View video = row(contents, R.id.issued_books_recycler_view, 0);
        View document = row(contents, R.id.issued_books_recycler_view, 1);
        assertEquals("Fractions worksheet", text(document, R.id.heading));
        // The video row's uploadedOn joins a start and an end date with " - ".
        assertEquals("2026-06-15 - 2026-06-30", text(video, R.id.uploadedOn));

        document.findViewById(R.id.linkLayout).performClick();
        Intent view = shadowOf(contents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://portal.example/elearning/fractions-worksheet.pdf", view.getDataString());

        video.findViewById(R.id.linkLayout).performClick();
        // Unlike the document row, the video row opens an activity inside the app rather than an
        // outside viewer.
        StudyMaterialMainActivity player = Host.next(contents, StudyMaterialMainActivity.class);
        // The device tells the receiver that the player registered about its network (on a device
        // the sticky broadcast arrives after registering, here it has to be sent).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the receiver handle the broadcast before the description is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The description is the video title, a blank line, then subject, unit and sub unit each
        // on its own line.
        assertEquals("Adding fractions with unlike denominators\n\nSubject : Mathematics\nUnit : Fractions\nSub unit : Adding fractions",
                ((TextView) player.findViewById(R.id.description)).getText().toString());

        // The YouTube page can't run here: the test plays its part through the bridge that the player gave it.
        WebViewYouTubePlayer web = webView(player.findViewById(R.id.youtube_player_view));
        // Robolectric's shadow WebView keeps each object added with addJavascriptInterface under
        // the name it was added with.
        YouTubePlayerBridge page = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        assertNotNull(page);
        // The two calls stand for the page's two readiness events, the IFrame API first and then
        // the player.
        page.sendYouTubeIFrameAPIReady();
        page.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // After both events the player loads the video into the WebView with its id and a start
        // time of 0.0 seconds.
        assertEquals("javascript:loadVideo('Fr4cT10nAdd', 0.0)", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree: returns the view itself when it is the player's
     * WebView, otherwise the first match among its children in order, or null.
     */
    private static WebViewYouTubePlayer webView(View view) {
        if (view instanceof WebViewYouTubePlayer) {
            return (WebViewYouTubePlayer) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebViewYouTubePlayer found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void subjectWithoutBooksOrContentsSaysSo() throws Exception {
        SubjectSelectionActivity subjects = subjects();
        View marathi = row(subjects, R.id.issued_books_recycler_view, 2);
        marathi.findViewById(R.id.getEBookLayout).performClick();
        // String.valueOf turns a message that is still null into text, so the comparison simply
        // stays false until the alert shows.
        Host.waitFor(() -> "eBooks not found for selected subject.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        marathi.findViewById(R.id.linkLayout).performClick();
        SelectContentActivity contents = Host.next(subjects, SelectContentActivity.class);
        // A subject with no contents shows layNoRecord instead of rows.
        Host.waitFor(() -> contents.findViewById(R.id.layNoRecord).getVisibility() == View.VISIBLE);
    }
}
