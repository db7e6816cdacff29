/*
 * Exercises the MCQ exam flow end to end under Robolectric: a student reaches the dashboard, opens
 * the exam list, starts an exam, answers, submits, and the marks are either sent or queued for a
 * later sync from the exam status screen. Helpers find list rows and option buttons by their text,
 * answer app dialogs by their message and cut the network, so each test reads as a series of taps
 * and checks. Results that arrive later are awaited through Host.waitFor, while virtual time on
 * the main looper drives the exam timers. The preferences file named exams holds the cached list
 * and the queue of unsent results, which tests read and seed directly.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Activities.MCQModule.MCQActivity;
import com.prirovik.studentconnect.Activities.MCQModule.MCQTestsToBeSentToServerActivity;
import com.prirovik.studentconnect.Activities.MCQModule.SelectExamActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class McqTest {

    @Rule
    public final Host host = new Host();

    /** The row of a shown list whose text view of this id reads the given text. */
    private static View row(Activity activity, int list, int id, String text) {
        RecyclerView recycler = activity.findViewById(list);
        // A RecyclerView creates its child rows only during layout, so it is measured and laid out
        // at a fixed 1080 by 4000 size first; rows beyond that height would not be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        // Only rows attached by that layout are checked, and the first whose text matches exactly
        // is returned.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
                return row;
            }
        }
        // Failing with the missing text names the absent row in the test report.
        throw new AssertionError("no row " + text);
    }

    /** The MCQ exam list, opened from the dashboard's first tile and loaded. */
    private static SelectExamActivity mcqExams(MainActivity main) throws Exception {
        // The dashboard tile is found by its title rather than by its position.
        row(main, R.id.recycler_view, R.id.title, "Online MCQ Tests").performClick();
        SelectExamActivity list = Host.next(main, SelectExamActivity.class);
        RecyclerView exams = list.findViewById(R.id.issued_books_recycler_view);
        // The list is ready once an adapter is set; a finishing activity also ends the wait, so a
        // screen that closes itself does not keep it waiting.
        Host.waitFor(() -> exams.getAdapter() != null || list.isFinishing());
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown dialog of the app that says this, or null. */
    private static AlertDialog saying(String message) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, so when a message has been shown more than once, the
        // latest copy is the one answered.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView text = dialogs.get(i).findViewById(android.R.id.message);
            // The isShowing check skips dialogs already dismissed, and the null check skips
            // dialogs without a standard message view.
            if (dialogs.get(i).isShowing() && dialogs.get(i) instanceof AlertDialog && text != null && text.getText().toString().equals(message)) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits for the dialog that says this and answers it with the given button. */
    private static void answer(String message, int button) throws InterruptedException {
        Host.waitFor(() -> saying(message) != null);
        // saying is called again because the wait's lambda does not hand back the dialog it found.
        saying(message).getButton(button).performClick();
        // Idling the main looper runs whatever the button's handler posted before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the exam's row, agrees to start it and returns the exam screen once its paper (or the refusal) is shown. */
    private static MCQActivity start(SelectExamActivity list, String exam, String warning) throws Exception {
        // The click goes to the paper layout inside the row, not to the row view itself.
        row(list, R.id.issued_books_recycler_view, R.id.examName, exam).findViewById(R.id.examPaperLayout).performClick();
        // Some exams append a warning to the confirmation text, so callers pass it in; an empty
        // string fits an exam without one.
        answer("Are you sure you want to start the exam?" + warning, DialogInterface.BUTTON_POSITIVE);
        MCQActivity screen = Host.next(list, MCQActivity.class);
        // Either the paper layout or the blank layout turning visible ends the wait, so a refused
        // start also returns a screen.
        Host.waitFor(() -> screen.findViewById(R.id.layParent).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.layBlank).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The shown option button that reads this answer. */
    private static Button option(Activity exam, String text) {
        // Only the four fixed option buttons are searched, and hidden ones are skipped so an
        // unused slot never matches.
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3, R.id.option4}) {
            Button option = exam.findViewById(id);
            if (option.getVisibility() == View.VISIBLE && option.getText().toString().equals(text)) {
                return option;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private static boolean chosen(Button option) {
        // A chosen option is recognised only by its text colour being the app's white.
        return option.getCurrentTextColor() == ContextCompat.getColor(option.getContext(), R.color.white);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, which sends
        // the app down its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void listsTheExamsOfTheStudentsStandardAndKeepsThemForOffline() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        SelectExamActivity list = mcqExams(main);
        RecyclerView exams = list.findViewById(R.id.issued_books_recycler_view);
        // Two exams are listed for this student: Unit Test 1 and Quick Quiz.
        assertEquals(2, exams.getAdapter().getItemCount());
        View row = row(list, R.id.issued_books_recycler_view, R.id.examName, "Unit Test 1");
        assertEquals("Subject : Science", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        // Online, a paper not yet downloaded shows its download button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadQuestionPaper).getVisibility());

        // the kept list's second exam comes without the display-marks flag
        SharedPreferences kept = list.getSharedPreferences("exams", 0);
        // Every key ending in _mcq_exams is edited, so the test needs no knowledge of the key's
        // prefix.
        for (String key : kept.getAll().keySet()) {
            if (key.endsWith("_mcq_exams")) {
                JSONObject cache = new JSONObject(kept.getString(key, null));
                cache.getJSONArray("data").getJSONObject(1).remove("exmDisplayMarksYn");
                // commit writes synchronously, so the edited cache is in place before the offline
                // reload.
                kept.edit().putString(key, cache.toString()).commit();
            }
        }
        offline();
        // Reopening from the same dashboard while offline loads the list from the cache and shows
        // the offline banner.
        SelectExamActivity cached = mcqExams(main);
        assertEquals(View.VISIBLE, cached.findViewById(R.id.offlineMode).getVisibility());
        assertEquals(2, ((RecyclerView) cached.findViewById(R.id.issued_books_recycler_view)).getAdapter().getItemCount());
        row = row(cached, R.id.issued_books_recycler_view, R.id.examName, "Quick Quiz");
        // Quick Quiz was never downloaded, so its cached row is marked as not downloaded.
        assertEquals(View.VISIBLE, row.findViewById(R.id.examNotDownloaded).getVisibility());
    }

    @Test
    public void takesAnExamOnline() throws Exception {
        MCQActivity exam = start(mcqExams(Host.dashboard("SPRINGDALE", "asha", "asha@123")), "Unit Test 1", "");
        // Unit Test 1 has three questions and opens on the first, which carries a comprehension
        // passage.
        assertEquals("3", text(exam, R.id.totalQuestions));
        assertEquals("1", text(exam, R.id.goToQuestion));
        assertTrue(text(exam, R.id.comprehensiveQuestionText).startsWith("Read: Green plants"));
        assertEquals("What do plants need to make food?", text(exam, R.id.questionText));
        // The whole-exam timer starts at ten minutes; one virtual minute on the main looper brings
        // it to 09:00.
        assertEquals("10:00", text(exam, R.id.timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("09:00", text(exam, R.id.timer));

        Button sunlight = option(exam, "Sunlight");
        // Choosing Sunlight after Darkness moves the selection, and tapping Sunlight again clears
        // it, leaving question 1 unanswered.
        option(exam, "Darkness").performClick();
        sunlight.performClick();
        assertTrue(chosen(sunlight));
        assertFalse(chosen(option(exam, "Darkness")));
        sunlight.performClick();
        assertFalse(chosen(sunlight));

        exam.findViewById(R.id.goToQuestion).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker number = picker.findViewById(R.id.questionPicker);
        assertEquals(3, number.getMaxValue());
        number.setValue(3);
        // NumberPicker.setValue does not notify listeners, so the change listener is called by
        // hand to mimic a user moving from 1 to 3.
        shadowOf(number).getOnValueChangeListener().onValueChange(number, 1, 3);
        picker.findViewById(R.id.getQuestionButton).performClick();
        assertEquals("3", text(exam, R.id.goToQuestion));
        assertEquals("What colour is this patch?", text(exam, R.id.questionText));
        // The third question has no passage but does have an image, whose decoded bitmap is 4
        // pixels wide.
        assertEquals(View.GONE, exam.findViewById(R.id.comprehensiveQuestionText).getVisibility());
        ImageView image = exam.findViewById(R.id.questionImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The submit button appears on the last question.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.submit).getVisibility());
        exam.findViewById(R.id.previous).performClick();
        assertEquals("Which gas do plants take in?", text(exam, R.id.questionText));

        // The remaining nine minutes run the timer to zero, and the exam submits by itself; with
        // nothing answered, the score is 0 of 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Uh Oh!", ((TextView) result.findViewById(R.id.title)).getText().toString());
        assertEquals("You got 0 / 4 marks.", ((TextView) result.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void submitsTheAnswersOnceWithTheirScore() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        SelectExamActivity list = mcqExams(main);
        MCQActivity exam = start(list, "Unit Test 1", "");
        option(exam, "Sunlight").performClick();
        exam.findViewById(R.id.next).performClick();
        option(exam, "Oxygen").performClick();
        exam.findViewById(R.id.next).performClick();
        option(exam, "Red").performClick();
        exam.findViewById(R.id.submit).performClick();
        answer("Are you sure you want submit the test? \nYou cannot change your answers once you submit the test.", DialogInterface.BUTTON_POSITIVE);

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations!", ((TextView) result.findViewById(R.id.title)).getText().toString());
        // Sunlight, Oxygen and Red together earn 3 of the 4 marks.
        assertEquals("You got 3 / 4 marks.", ((TextView) result.findViewById(R.id.message)).getText().toString());
        // The key shown in the result dialog is compared as one whole string.
        assertEquals("1-1-1-5001-997-0-31-901", ((TextView) result.findViewById(R.id.key)).getText().toString());
        result.findViewById(R.id.buttonText).performClick();
        // The send is awaited through its confirming toast; after that, the exam screen has gone
        // on to the dashboard.
        Host.waitFor(() -> "Data successfully stored into the database.".equals(ShadowToast.getTextOfLatestToast()));
        Host.started(exam, MainActivity.class);

        View row = row(mcqExams(main), R.id.issued_books_recycler_view, R.id.examName, "Unit Test 1");
        // A freshly loaded list marks the exam as appeared and refuses the tap with its own
        // dialog.
        assertEquals(View.VISIBLE, row.findViewById(R.id.examAppeared).getVisibility());
        row.findViewById(R.id.examPaperLayout).performClick();
        answer("You've already appeared for this exam.", DialogInterface.BUTTON_POSITIVE);

        // the list loaded before the answers went lets the tap through once its rows are bound anew; the portal refuses
        ((RecyclerView) list.findViewById(R.id.issued_books_recycler_view)).getAdapter().notifyDataSetChanged();
        MCQActivity again = start(list, "Unit Test 1", "");
        // This message ends in "!" rather than ".", which tells the portal's refusal apart from
        // the list's; the exam screen then closes.
        answer("You've already appeared for this exam!", DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void downloadedPaperIsTakenOffline() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        SelectExamActivity list = mcqExams(main);
        row(list, R.id.issued_books_recycler_view, R.id.examName, "Unit Test 1").findViewById(R.id.downloadQuestionPaper).performClick();
        answer("Question paper successfully downloaded.", DialogInterface.BUTTON_POSITIVE);
        // After the download, the same row shows its downloaded mark.
        assertEquals(View.VISIBLE, row(list, R.id.issued_books_recycler_view, R.id.examName, "Unit Test 1").findViewById(R.id.examDownloaded).getVisibility());

        offline();
        MCQActivity exam = start(mcqExams(main), "Unit Test 1", "");
        // Offline, the exam opens from the downloaded paper and shows the offline indicator.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.offlineState).getVisibility());
        assertEquals("What do plants need to make food?", text(exam, R.id.questionText));
        assertEquals("10:00", text(exam, R.id.timer));
        option(exam, "Sunlight").performClick();
        exam.findViewById(R.id.next).performClick();
        exam.findViewById(R.id.next).performClick();
        exam.findViewById(R.id.submit).performClick();
        answer("Are you sure you want submit the test? \nYou cannot change your answers once you submit the test.", DialogInterface.BUTTON_POSITIVE);
        Dialog result = ShadowDialog.getLatestDialog();
        // With only Sunlight answered, the score is 1 of 4.
        assertEquals("You got 1 / 4 marks.", ((TextView) result.findViewById(R.id.message)).getText().toString());
        result.findViewById(R.id.buttonText).performClick();
        assertEquals("Marks stored locally. Sync them with server from Exam Status module.", ShadowToast.getTextOfLatestToast());
        Host.started(exam, MainActivity.class);
        // The queued entry is a '#'-joined string ending in the exam name and subject, and this
        // check relies on nothing else in it.
        assertTrue(exam.getSharedPreferences("exams", 0).getString("examsToBeSync", "").contains("#Unit Test 1#Science"));
    }

    @Test
    public void resultsQueuedWhileTheServerIsAwayAreSentFromExamStatus() throws Exception {
        MCQActivity exam = start(mcqExams(Host.dashboard("SPRINGDALE", "asha", "asha@123")), "Unit Test 1", "");
        option(exam, "Sunlight").performClick();
        exam.findViewById(R.id.next).performClick();
        exam.findViewById(R.id.next).performClick();
        exam.findViewById(R.id.submit).performClick();
        answer("Are you sure you want submit the test? \nYou cannot change your answers once you submit the test.", DialogInterface.BUTTON_POSITIVE);
        // Host.stop comes after the confirmation but before the result dialog's button, so the
        // send fails and, as the next dialog says, the marks are kept locally.
        Host.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonText).performClick();
        answer("Couldn't reach server at the moment. Your Marks have been saved locally. It will get synced with the server later.", DialogInterface.BUTTON_POSITIVE);

        Host.start();
        // Once the dashboard opens again, it finds results still queued and offers to redirect to
        // Exam Status.
        MainActivity main = Host.next(exam, MainActivity.class);
        answer("You're not synced with the server.\nPlease go to Exam Status module and sync with the server before continuing.\nYou want to redirect to Exam Status Module?", DialogInterface.BUTTON_POSITIVE);
        MCQTestsToBeSentToServerActivity status = Host.next(main, MCQTestsToBeSentToServerActivity.class);
        // The status screen lists each queued exam with its subject.
        assertEquals("1. Unit Test 1 ( Science )\n", text(status, R.id.message));
        status.findViewById(R.id.buttonText).performClick();
        answer("Everything synced with the server.\nYou're good to go!", DialogInterface.BUTTON_POSITIVE);
        Host.started(status, MainActivity.class);
        // A full sync removes the queue key altogether instead of leaving it empty.
        assertFalse(status.getSharedPreferences("exams", 0).contains("examsToBeSync"));
        View row = row(mcqExams(main), R.id.issued_books_recycler_view, R.id.examName, "Unit Test 1");
        assertEquals(View.VISIBLE, row.findViewById(R.id.examAppeared).getVisibility());
    }

    @Test
    public void aSecondSyncReportsTheExamsStillQueued() throws Exception {
        // Two queued results in the app's '#'-joined form; the messages read back only the exam
        // name and subject at the end of each.
        String sent = "1#1#1#7#4901#5001#31#5901#60#[]#2026#901#2#N#2026-01-01 10:00:00#2026-01-01 10:01:00#0#Unit Test 1#Science";
        String refused = "1#1#1#7#4999#5001#39#5999#60#[]#2026#999#2#N#2026-01-01 10:00:00#2026-01-01 10:01:00#0#Old Test#History";
        SharedPreferences exams = RuntimeEnvironment.getApplication().getSharedPreferences("exams", 0);
        // The queue is a JSON array of these strings, seeded straight into preferences before the
        // status screen is built.
        exams.edit().putString("examsToBeSync", "[\"" + sent + "\",\"" + refused + "\"]").commit();
        MCQTestsToBeSentToServerActivity status = Robolectric.buildActivity(MCQTestsToBeSentToServerActivity.class).setup().get();
        status.findViewById(R.id.buttonText).performClick();
        // The first entry succeeds and the second fails, and the summary lists each one with its
        // outcome.
        answer("Some of the exams were not able to sync to the server.\n Here are the details -\n1. Unit Test 1 ( Science )\n - Success\n\n2. Old Test ( History )\n - Failure\n\n", DialogInterface.BUTTON_POSITIVE);
        // Only the failed entry stays queued.
        assertEquals("[\"" + refused + "\"]", exams.getString("examsToBeSync", null));

        status.findViewById(R.id.buttonText).performClick();
        // Syncing that lone failed entry again yields a general error instead of a summary.
        answer("Unfortunately error occurred while syncing the exam score to server.", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aSyncErrorIsMailedToSupport() throws Exception {
        // An entry with only two '#'-separated fields makes the sync read a third field that is
        // not there, and the exception text is shown to the user.
        RuntimeEnvironment.getApplication().getSharedPreferences("exams", 0).edit().putString("examsToBeSync", "[\"Unit Test 1#Science\"]").commit();
        MCQTestsToBeSentToServerActivity status = Robolectric.buildActivity(MCQTestsToBeSentToServerActivity.class).setup().get();
        status.findViewById(R.id.buttonText).performClick();
        answer("Unfortunately data couldn't be synced!\nPlease submit the following message to technical team - \nIndex 2 out of bounds for length 2", DialogInterface.BUTTON_POSITIVE);
        // The app then starts an activity whose EXTRA_INTENT holds the mail intent, addressed to a
        // single support recipient.
        Intent mail = shadowOf(status).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void nextTappedAsTheQuestionTimeRunsOutMovesOnOnce() throws Exception {
        // Quick Quiz is timed per question, so its start confirmation adds the no-reattempt
        // warning.
        MCQActivity exam = start(mcqExams(Host.dashboard("SPRINGDALE", "asha", "asha@123")), "Quick Quiz",
                "\n\nPlease note that during this test you won't be able to reattempt any question. So once, you move to the next question, you won't be able to go back and change the answer of the question again!");
        // After 20.5 seconds, question 1's 20-second time has already run out, so next is tapped
        // right as the timeout acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20500));
        exam.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only one move happens: the screen is on question 2, and the two-question exam has not
        // ended.
        assertEquals("2", text(exam, R.id.goToQuestion));
        assertFalse("the exam ended before its last question's time", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void questionWiseTimingMovesOnAndSubmitsByItself() throws Exception {
        MCQActivity exam = start(mcqExams(Host.dashboard("SPRINGDALE", "asha", "asha@123")), "Quick Quiz",
                "\n\nPlease note that during this test you won't be able to reattempt any question. So once, you move to the next question, you won't be able to go back and change the answer of the question again!");
        // Under per-question timing, the overall timer is hidden and jumping to a question is
        // disabled.
        assertEquals(View.GONE, exam.findViewById(R.id.timer).getVisibility());
        assertFalse(exam.findViewById(R.id.goToQuestion).isEnabled());
        for (int question = 1; question <= 2; question++) {
            assertEquals(String.valueOf(question), text(exam, R.id.goToQuestion));
            assertEquals("20", text(exam, R.id.timerForQuestion));
            // Each question gets its right answer, chosen by the question's text.
            option(exam, text(exam, R.id.questionText).equals("7 x 8 = ?") ? "56" : "7").performClick();
            // Back is refused throughout the exam, with a toast.
            exam.onBackPressed();
            assertEquals("You can't go back from exam screen.", ShadowToast.getTextOfLatestToast());
            // Twenty-one seconds outlasts each question's 20, so the screen moves on by itself and
            // submits after the second question, scoring 2 of 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        }
        assertEquals("You got 2 / 2 marks.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }
}
