/*
 * Robolectric tests for the subjective-exam screens reached from the second dashboard tile:
 * downloading and opening a question paper, uploading answer pages, refusals for missing files,
 * missing comments, wrong file types, a closed exam and another access key, and viewing evaluated
 * sheets. Static helpers lay out list rows, wait for dialogs by their message, write small real
 * images to external storage, drive the multi-image selector and hand its result back, and look
 * into Host.s3 and served links. Each test logs in through Host, opens the exam list, then follows
 * a student's path, checking alerts, toasts, started intents and stored bytes.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Activities.MCQModule.SelectExamActivity;
import com.prirovik.studentconnect.Activities.UploadAnswerPaperModule.UploadAnswerPaperActivity;
import com.prirovik.studentconnect.Activities.UploadAnswerPaperModule.ViewEvaluatedAnswerPaperActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class AnswerPaperTest {

    @Rule
    public final Host host = new Host();

    /** The row at this position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView only has view holders for laid-out rows, so the row is scrolled into
        // range and the main looper run before asking for it; without that the lookup returns null
        // and reading itemView throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a dashboard tile and returns the screen it opens. */
    static <T extends Activity> T tile(MainActivity main, int position, Class<T> type) {
        // The tap goes to the row's mainLayout child rather than to the row view itself.
        row(main.findViewById(R.id.recycler_view), position).findViewById(R.id.mainLayout).performClick();
        return Host.next(main, type);
    }

    /** Waits for the dialog whose message starts with this text. */
    static Dialog alert(String message) throws InterruptedException {
        try {
            // Polls until the newest dialog's message starts with the wanted text; on timeout the
            // error quotes the newest dialog's message, so a failing test shows what appeared
            // instead.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).startsWith(message));
        } catch (AssertionError e) {
            throw new AssertionError("no alert \"" + message + "\", the last one says: " + message(ShadowDialog.getLatestDialog()));
        }
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // A dialog without a platform message view yields an empty string, so startsWith only
        // matches a dialog that really shows a message.
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    static void okay(Dialog dialog) {
        // button1 is the positive button of a platform AlertDialog; idling the looper lets the
        // click handler and anything it posts run before the test carries on.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real image on the device's storage. */
    static File image(String name, String format) throws Exception {
        // The file sits under the DCIM folder of external storage, and its parent folder is
        // created first because ImageIO does not create missing folders.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // An 8 by 8 image is enough to be listed by the selector and to give the upload real bytes
        // that can be compared afterwards; the format decides which extension check it meets.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    /** Ticks these files in the image selector that the activity opened and hands its result back. */
    static void pickImages(Activity activity, File... files) throws Exception {
        // The activity must already have started the selector; its intent is reused so the
        // selector gets the same options the app sent.
        Intent pick = Host.started(activity, MultiImageSelectorActivity.class);
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        ListView list = find(selector.getWindow().getDecorView(), ListView.class);
        Host.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++) {
            for (File file : files) {
                // Each list entry reads as the file name and its folder on two lines; every entry
                // matching one of the wanted files is clicked once, so passing two files ticks two
                // entries.
                if (list.getItemAtPosition(i).equals(file.getName() + "\n" + file.getParent())) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // The first Button in the selector's view tree confirms the choice; its result code and
        // intent are then delivered to the activity as if the selector had finished.
        find(selector.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    static <V extends View> V find(View view, Class<V> type) {
        // Searches depth first with children in order, so the first match in that order wins; null
        // means no view of that type is anywhere below.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many objects the S3 stand-in holds. */
    static int storedObjects() {
        // Reads the private "objects" map by reflection; each uploaded page adds one entry.
        return ((Map<?, ?>) ReflectionHelpers.getField(Host.s3, "objects")).size();
    }

    /** What a link serves. */
    static byte[] fetch(String link) throws Exception {
        return IOUtils.toByteArray(new URL(link));
    }

    private static RecyclerView subjectiveExams(String user, String password) throws Exception {
        // Position 1 on the dashboard opens the exam list, and the heading check confirms it lists
        // subjective exams.
        SelectExamActivity exams = tile(Host.dashboard("SPRINGDALE", user, password), 1, SelectExamActivity.class);
        RecyclerView list = exams.findViewById(R.id.issued_books_recycler_view);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals("Subjective Exams", ((TextView) exams.findViewById(R.id.examType)).getText().toString());
        return list;
    }

    @Test
    public void questionPaperIsDownloadedAndOpened() throws Exception {
        RecyclerView list = subjectiveExams("asha", "asha@123");
        // The student has two exams, and the first row is the one still open.
        assertEquals(2, list.getAdapter().getItemCount());
        View open = row(list, 0);
        assertEquals("Unit Test 2 - Science", ((TextView) open.findViewById(R.id.examName)).getText().toString());
        open.findViewById(R.id.downloadQuestionPaper).performClick();
        // Once the download succeeds the showPdf button appears; tapping it hands the saved
        // out.pdf to a viewer through the app's content provider URI, and the file's bytes must
        // equal the served paper's.
        okay(alert("The document has been successfully downloaded."));

        assertEquals(View.VISIBLE, open.findViewById(R.id.showPdf).getVisibility());
        open.findViewById(R.id.showPdf).performClick();
        Activity exams = (Activity) list.getContext();
        Intent view = shadowOf(exams).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.prirovik.studentconnect.provider/external_files/out.pdf", view.getDataString());
        assertArrayEquals(Files.readAllBytes(new File("stubs/portal/question-paper.pdf").toPath()),
                Files.readAllBytes(new File(exams.getExternalFilesDir(null), "out.pdf").toPath()));
    }

    @Test
    public void answerPapersAreUploadedAndListed() throws Exception {
        // The image selector reads external storage, so the permission is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File page1 = image("page1.jpg", "jpg");
        File page2 = image("page2.png", "png");
        RecyclerView list = subjectiveExams("asha", "asha@123");
        row(list, 0).findViewById(R.id.goToUploadAnsPaper).performClick();
        UploadAnswerPaperActivity upload = Host.next((Activity) list.getContext(), UploadAnswerPaperActivity.class);
        assertEquals("Unit Test 2 - Science", ((TextView) upload.findViewById(R.id.examNameTV)).getText().toString());

        // The checks are met in order: no files, then no comment, then a wrong file type; each
        // refusal stops the upload.
        upload.uploadDataServerAndS3(null);
        okay(alert("You have not attached any files to upload."));
        upload.openFileManager(null);
        pickImages(upload, page1, page2);
        upload.uploadDataServerAndS3(null);
        assertEquals("Please enter some comment.", ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.commentET)).setText("Answers 1 to 5");
        upload.openFileManager(null);
        pickImages(upload, image("sketch.gif", "gif"));
        // Picking again replaces the earlier selection and the GIF is refused, so nothing stays
        // attached and the next upload reports no files.
        okay(alert("Please attach files with extensions '.png' or '.jpg' or '.jpeg' only."));
        upload.uploadDataServerAndS3(null);
        okay(alert("You have not attached any files to upload."));
        upload.openFileManager(null);
        pickImages(upload, page1, page2);
        upload.uploadDataServerAndS3(null);
        okay(alert("Files uploaded successfully to server."));
        // Two stored objects for two attached pages means one object per file.
        assertEquals(2, storedObjects());

        // After a successful upload the screen opens itself again, and the new instance lists the
        // uploads.
        UploadAnswerPaperActivity again = Host.next(upload, UploadAnswerPaperActivity.class);
        RecyclerView uploads = again.findViewById(R.id.issued_books_recycler_view);
        Host.waitFor(() -> uploads.getAdapter() != null);
        assertEquals(2, uploads.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            row(uploads, i).performClick();
            String link = shadowOf(again).getNextStartedActivity().getDataString();
            // Every link shares the bucket and key prefix; the page that should come back is
            // chosen by the link's extension and must match byte for byte.
            assertTrue(link, link.startsWith("https://s3.ap-southeast-1.amazonaws.com/sample-answer-bucket/SP_1_1_1_5001_701_31_"));
            File page = link.endsWith(".png") ? page2 : page1;
            assertArrayEquals(Files.readAllBytes(page.toPath()), fetch(link));
        }
    }

    @Test
    public void uploadWithOtherKeysIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File page1 = image("page1.jpg", "jpg");
        RecyclerView list = subjectiveExams("asha", "asha@123");
        // Replacing the stored access key after login makes S3 reject the upload, and the alert
        // carries S3's InvalidAccessKeyId error code.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("accessKey", "AKIAOTHER00000000000").commit();
        row(list, 0).findViewById(R.id.goToUploadAnsPaper).performClick();
        UploadAnswerPaperActivity upload = Host.next((Activity) list.getContext(), UploadAnswerPaperActivity.class);
        upload.openFileManager(null);
        pickImages(upload, page1);
        ((EditText) upload.findViewById(R.id.commentET)).setText("Answer 1");
        upload.uploadDataServerAndS3(null);
        assertTrue(message(alert("There was a problem in uploading document(s) to server.")).contains("InvalidAccessKeyId"));
    }

    @Test
    public void closedExamTakesNoUploadAndShowsTheEvaluation() throws Exception {
        RecyclerView list = subjectiveExams("asha", "asha@123");
        // The open exam shows no evaluated-paper button, while the closed one refuses uploads with
        // an alert but offers its evaluated sheets.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.goToEvaluatedAnsPaper).getVisibility());
        View closed = row(list, 1);
        closed.findViewById(R.id.goToUploadAnsPaper).performClick();
        okay(alert("You can upload documents for this exam"));

        closed.findViewById(R.id.goToEvaluatedAnsPaper).performClick();
        ViewEvaluatedAnswerPaperActivity evaluated = Host.next((Activity) list.getContext(), ViewEvaluatedAnswerPaperActivity.class);
        RecyclerView sheets = evaluated.findViewById(R.id.issued_books_recycler_view);
        Host.waitFor(() -> sheets.getAdapter() != null);
        // Marks may be fractional, here 19.5 on the second of two sheets, with the sheet's comment
        // shown beneath; tapping the sheet opens its image under the bucket's evaluated folder.
        assertEquals("Total Marks : 42", ((TextView) evaluated.findViewById(R.id.totalMarks)).getText().toString());
        assertEquals(2, sheets.getAdapter().getItemCount());
        View sheet = row(sheets, 1);
        assertEquals("Sheet 2 (Marks - 19.5)", ((TextView) sheet.findViewById(R.id.docLink)).getText().toString());
        assertEquals("Comment : Dates missing in answer 4.", ((TextView) sheet.findViewById(R.id.marks)).getText().toString());
        sheet.performClick();
        assertTrue(shadowOf(evaluated).getNextStartedActivity().getDataString().endsWith("/sample-answer-bucket/evaluated/SP_1_1_1_5001_702_32_2.jpg"));
    }

    @Test
    public void evaluationIsWithheldWhileFeesArePending() throws Exception {
        RecyclerView list = subjectiveExams("meera", "meera@123");
        row(list, 1).findViewById(R.id.goToEvaluatedAnsPaper).performClick();
        ViewEvaluatedAnswerPaperActivity evaluated = Host.next((Activity) list.getContext(), ViewEvaluatedAnswerPaperActivity.class);
        // With fees pending, the fee message is shown instead of the sheets and the screen closes
        // after OK, though the total marks label has already been filled in.
        okay(alert("Your fees for the second term are pending."));
        assertTrue(evaluated.isFinishing());
        assertEquals("Total Marks : 35", ((TextView) evaluated.findViewById(R.id.totalMarks)).getText().toString());
    }
}
