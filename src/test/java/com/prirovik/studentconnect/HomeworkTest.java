/*
 * Drives the homework screens end to end. Each test logs in through Host, opens the homework list
 * from the dashboard tile at position 3, and goes on to the upload and evaluated-sheet screens.
 * Each screen is reached by finding the intent the previous activity asked to start and then
 * building that activity. Host.waitFor pumps the main looper until background calls to the Portal
 * and S3 instances finish. Row lookup, image picking, alert checks and object fetches are borrowed
 * from AnswerPaperTest. A folder created under the file picker's root is deleted after the test
 * that made it.
 */
package com.prirovik.studentconnect;

import static com.prirovik.studentconnect.AnswerPaperTest.alert;
import static com.prirovik.studentconnect.AnswerPaperTest.fetch;
import static com.prirovik.studentconnect.AnswerPaperTest.image;
import static com.prirovik.studentconnect.AnswerPaperTest.okay;
import static com.prirovik.studentconnect.AnswerPaperTest.pickImages;
import static com.prirovik.studentconnect.AnswerPaperTest.row;
import static com.prirovik.studentconnect.AnswerPaperTest.storedObjects;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.developer.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.FileListItem;
import com.prirovik.studentconnect.Activities.HomeworkModule.SelectHomeworkActivity;
import com.prirovik.studentconnect.Activities.HomeworkModule.UploadHomeworkActivity;
import com.prirovik.studentconnect.Activities.HomeworkModule.ViewEvaluatedHomeworkSheetsActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /** A folder of files under the file picker's root, as a device's storage would be. */
    private File storage;

    /**
     * The rule calls Host.start before each test and Host.stop after it, so every test begins with
     * new Portal and S3 instances.
     */
    @Rule
    public final Host host = new Host();

    @Before
    public void grantStorage() {
        // Granted before each test, because the upload paths read files from external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void removeFiles() throws Exception {
        // JUnit creates a new instance for each test, so storage is null unless this test created
        // a folder.
        if (storage != null) {
            FileUtils.deleteDirectory(storage);
        }
    }

    /** The homework screen, opened from the dashboard tile and listed. */
    private static ActivityController<SelectHomeworkActivity> homework() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        // The tile at position 3 opens homework. Its click makes the dashboard ask to start
        // SelectHomeworkActivity, and Host.started then finds that intent.
        row(main.findViewById(R.id.recycler_view), 3).findViewById(R.id.mainLayout).performClick();
        ActivityController<SelectHomeworkActivity> screen = Robolectric.buildActivity(SelectHomeworkActivity.class,
                Host.started(main, SelectHomeworkActivity.class)).setup();
        // A non-null adapter on the list is taken as the sign that the homework rows have loaded.
        Host.waitFor(() -> list(screen.get()).getAdapter() != null);
        return screen;
    }

    private static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.issued_books_recycler_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static UploadHomeworkActivity upload(SelectHomeworkActivity screen, int position) throws Exception {
        // The row's upload area makes the list screen ask for UploadHomeworkActivity, which
        // Host.next then builds and shows.
        row(list(screen), position).findViewById(R.id.uploadHomeworkLayout).performClick();
        UploadHomeworkActivity upload = Host.next(screen, UploadHomeworkActivity.class);
        // ShadowDialog.getLatestDialog must return a dialog here, so this relies on the upload
        // screen having shown one. The wait ends once that dialog closes.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return upload;
    }

    /** The links that the upload screen of this homework lists, read by tapping each row. */
    private static List<String> uploadedLinks(SelectHomeworkActivity screen, int position) throws Exception {
        UploadHomeworkActivity upload = upload(screen, position);
        RecyclerView uploads = list(upload);
        List<String> links = new ArrayList<>();
        // A null adapter yields an empty list. Each tap starts a viewer intent whose data string
        // is the uploaded link, and getNextStartedActivity consumes it so the next tap is read
        // fresh.
        for (int i = 0; uploads.getAdapter() != null && i < uploads.getAdapter().getItemCount(); i++) {
            row(uploads, i).performClick();
            links.add(shadowOf(upload).getNextStartedActivity().getDataString());
        }
        return links;
    }

    /** Picks these files of one folder in the file picker dialog, reached through "other files". */
    private static void pickFiles(UploadHomeworkActivity upload, File... files) {
        // The chooser dialog opens first, and its "other files" entry then opens the picker as the
        // newest dialog.
        upload.openFileManager(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.otherFiles).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // All files must share one folder: tapping files[0]'s parent enters that folder, and each
        // file tap then marks one entry.
        tap(list, files[0].getParentFile().getName());
        for (File file : files) {
            tap(list, file.getName());
        }
        // Select confirms the marked files. Idling delivers the result to the upload screen, which
        // then shows its alert.
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ListView list, String name) {
        // Idling first lets the list refresh after the previous tap, for example after entering a
        // folder.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileListItem) list.getItemAtPosition(i)).getFilename().equals(name)) {
                // getChildAt takes an index among the laid-out children, so the first visible
                // position is subtracted. With the list scrolled to 0, entry 3 is child 3.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static File file(File folder, String name, long length) throws Exception {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The file begins with its own name, so files of equal length still differ. setLength
            // then pads with zeros, so 11L << 20 gives 11,534,336 bytes, just over 10 MB.
            out.write(name.getBytes());
            out.setLength(length);
        }
        return file;
    }

    private static void filter(SelectHomeworkActivity screen, int which) {
        screen.findViewById(R.id.filterList).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // which is a position in the filter dialog's list. The tests use 1 to 4 for the four
        // statuses checked below.
        choices.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the list down to refresh it. The layout calls its listener once the spinner has come
     * down, which takes a drawn frame that Robolectric does not render; the listener is called here.
     */
    private static void pullDown(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void homeworkIsListedFilteredAndRefreshed() throws Exception {
        SelectHomeworkActivity screen = homework().get();
        RecyclerView list = list(screen);
        // The portal serves five homework rows for this login.
        assertEquals(5, list.getAdapter().getItemCount());

        String[] labels = {"Assigned", "Submitted", "Completed", "In Complete"};
        // The four counts add up to the five rows, so every row has one of these statuses.
        int[] counts = {2, 1, 1, 1};
        for (int i = 0; i < labels.length; i++) {
            filter(screen, i + 1);
            assertEquals(counts[i], list.getAdapter().getItemCount());
            // Matching the newline after the label checks the whole label, not just its start.
            assertTrue(text(row(list, 0), R.id.status).startsWith("Status : " + labels[i] + "\n"));
        }
        // A cancelled filter leaves the shown rows with their data: a tap opens what the row shows.
        filter(screen, 1);
        // The first Assigned row is kept before the filter dialog is cancelled, so the tap below
        // tests that the row's data survives the cancel.
        View shown = row(list, 0);
        screen.findViewById(R.id.filterList).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown.findViewById(R.id.attachment).performClick();
        assertEquals("http://s3.ap-southeast-1.amazonaws.com/sample-uploads-bucket/attachments/fractions-worksheet.pdf", shadowOf(screen).getNextStartedActivity().getDataString());

        // Calls the refresh listener directly, because the layout would only call it after a drawn
        // frame.
        pullDown(screen.findViewById(R.id.refreshHomeworkLayout));
        // The refresh brings back all five rows, whatever filter was chosen before.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The refresh also resets the static filter index that the screen shares, which would
        // otherwise carry over to later screens.
        assertEquals(0, SelectHomeworkActivity.HOMEWORK_FILTER_STATUS_INDEX);

        row(list, 0).findViewById(R.id.attachment).performClick();
        Intent attachment = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, attachment.getAction());
        assertEquals("http://s3.ap-southeast-1.amazonaws.com/sample-uploads-bucket/attachments/fractions-worksheet.pdf", attachment.getDataString());
        row(list, 1).findViewById(R.id.attachment).performClick();
        // The second row has no attachment URL, so the tap raises an alert instead of starting a
        // viewer.
        alert("URL for the attachment is empty.");
    }

    @Test
    public void imagesAreUploadedAndTheHomeworkIsSubmitted() throws Exception {
        File page1 = image("hw1.jpg", "jpg");
        File page2 = image("hw2.png", "png");
        ActivityController<SelectHomeworkActivity> screen = homework();
        UploadHomeworkActivity upload = upload(screen.get(), 0);
        // The header joins the subject and the homework title with a newline.
        assertEquals("Mathematics\nFractions worksheet", text(upload.getWindow().getDecorView(), R.id.subject));

        ((EditText) upload.findViewById(R.id.commentET)).setText("Worksheet done");
        upload.openFileManager(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.images).performClick();
        // The GIF makes the whole batch be refused. The upload that follows finds nothing
        // attached, so even the valid JPEG in that batch was not kept.
        pickImages(upload, image("hw0.gif", "gif"), page1);
        okay(alert("Please attach files with extensions '.png' or '.jpg' or '.jpeg' only."));
        // The click handler is called directly, with null as its view.
        upload.uploadDataServerAndS3(null);
        okay(alert("You have not attached any files to upload."));
        upload.openFileManager(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.images).performClick();
        pickImages(upload, page1, page2);
        upload.uploadDataServerAndS3(null);
        okay(alert("Files uploaded successfully to server."));
        // One stored object per picked page: two pages give two objects.
        assertEquals(2, storedObjects());
        // After a successful upload the upload screen finishes itself.
        assertTrue(upload.isFinishing());

        // On restart the list screen asks to start a new instance of itself, and Host.next builds
        // that instance.
        screen.pause().stop().restart();
        SelectHomeworkActivity again = Host.next(screen.get(), SelectHomeworkActivity.class);
        Host.waitFor(() -> list(again).getAdapter() != null);
        assertTrue(text(row(list(again), 0), R.id.status).startsWith("Status : Submitted\n"));
        List<String> links = uploadedLinks(again, 0);
        assertEquals(2, links.size());
        for (String link : links) {
            // Each link carries a fixed prefix and then a per-file suffix.
            assertTrue(link, link.startsWith("https://s3.ap-southeast-1.amazonaws.com/sample-uploads-bucket/HW_1_1_1_5001_801_"));
            // The link's extension picks which source file to compare, so each stored object must
            // match the bytes of its page.
            assertArrayEquals(Files.readAllBytes((link.endsWith(".png") ? page2 : page1).toPath()), fetch(link));
        }
    }

    @Test
    public void otherFilesAreUploadedButZipAndLargeFilesAreRefused() throws Exception {
        // The folder is created under the picker's default root, so the picker can reach it by
        // tapping its name.
        storage = Files.createTempDirectory(Paths.get(DialogConfigs.DEFAULT_DIR), "storage").toFile();
        File notes = file(storage, "notes.pdf", 2000);
        File zip = file(storage, "answers.zip", 2000);
        // 11L << 20 is 11 MiB, above the 10 MB limit that the alert below names.
        File scan = file(storage, "scan.pdf", 11L << 20);
        SelectHomeworkActivity screen = homework().get();
        UploadHomeworkActivity upload = upload(screen, 0);

        pickFiles(upload, zip);
        okay(alert("Zip files are not allowed to upload for homework."));
        pickFiles(upload, notes, scan);
        // Like the GIF batch, this batch is refused as a whole: the small PDF picked with the
        // oversized scan is not attached either.
        okay(alert("File size should not exceed 10 mb.\nFile which exceeded the max limit : scan.pdf"));
        upload.uploadDataServerAndS3(null);
        okay(alert("You have not attached any files to upload."));

        pickFiles(upload, notes);
        ((EditText) upload.findViewById(R.id.commentET)).setText("Notes");
        upload.uploadDataServerAndS3(null);
        okay(alert("Files uploaded successfully to server."));
        // The helper opens the upload screen again from the same list row and collects every link
        // it lists.
        List<String> links = uploadedLinks(screen, 0);
        assertEquals(1, links.size());
        // The stored name ends in "_1_", then any text, then ".pdf", so only the prefix and the
        // extension are fixed.
        assertTrue(links.get(0), links.get(0).matches("https://s3.ap-southeast-1.amazonaws.com/sample-uploads-bucket/HW_1_1_1_5001_801_1_.*\\.pdf"));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), fetch(links.get(0)));
    }

    @Test
    public void evaluatedHomeworkShowsRemarkMarksGradeAndFiles() throws Exception {
        SelectHomeworkActivity screen = homework().get();
        RecyclerView list = list(screen);
        // The Assigned row at position 0 hides the way to evaluated sheets.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.goToEvaluatedHomeworkSheets).getVisibility());

        // Row 2 has been evaluated, so its button opens the sheet screen.
        row(list, 2).findViewById(R.id.goToEvaluatedHomeworkSheets).performClick();
        ViewEvaluatedHomeworkSheetsActivity evaluated = Host.next(screen, ViewEvaluatedHomeworkSheetsActivity.class);
        RecyclerView files = list(evaluated);
        Host.waitFor(() -> files.getAdapter() != null);
        View sheet = evaluated.getWindow().getDecorView();
        assertEquals("Well organised essay.", text(sheet, R.id.remark));
        assertEquals("18", text(sheet, R.id.marks));
        assertEquals("A", text(sheet, R.id.grade));
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("File 2", text(row(files, 1), R.id.docLink));
        row(files, 1).performClick();
        // The second file's link points under the bucket's evaluated folder.
        assertTrue(shadowOf(evaluated).getNextStartedActivity().getDataString().endsWith("/sample-uploads-bucket/evaluated/HW_1_1_1_5001_803_2.jpg"));

        row(list, 3).findViewById(R.id.goToEvaluatedHomeworkSheets).performClick();
        ViewEvaluatedHomeworkSheetsActivity incomplete = Host.next(screen, ViewEvaluatedHomeworkSheetsActivity.class);
        Host.waitFor(() -> list(incomplete).getAdapter() != null);
        // Row 3 has no marks, so "-" is shown beside its grade.
        assertEquals("-", text(incomplete.getWindow().getDecorView(), R.id.marks));
        assertEquals("C", text(incomplete.getWindow().getDecorView(), R.id.grade));
    }
}
