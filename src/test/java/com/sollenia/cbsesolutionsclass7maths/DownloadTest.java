/*
 * Tests the list screen's download button against a fake https handler installed once per JVM,
 * then checks the files written under external storage. Each file sits at CBSE Solutions/Maths-7
 * plus its exercise's path with the @ removed. Each test builds the activity with or without the
 * storage permission, taps the button and then waits. The wait queues a marker on AsyncTask's
 * serial executor, which runs only after any job queued on it earlier has finished. File locations
 * are taken from the adapter's Chapter entries, so the expected files follow the list the screen
 * shows.
 */
package com.sollenia.cbsesolutionsclass7maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sollenia.cbsesolutionsclass7maths.model.Chapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Download Files button and the button's state from the files on disk. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** A path whose connection drops after four bytes (a JVM-wide property, as the handler may come from an earlier sandbox). */
    private static final String DROPPED = "download.test.dropped";

    /** Serves https://files.example/s/NAME with the bytes "pdf /s/NAME"; no other host is here. */
    @BeforeClass
    public static void serveFiles() {
        try {
            // The JVM accepts a factory only once, and a second call throws an Error, hence the
            // catch below. Returning null for other protocols leaves their default handlers in
            // place.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Any other host fails at once, so no request in the tests can reach a real
                    // network.
                    if (!url.getHost().equals("files.example")) {
                        throw new IOException("no network here: " + url);
                    }
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            byte[] bytes = ("pdf " + url.getPath()).getBytes(StandardCharsets.UTF_8);
                            // The property is read on each request, so a test can pick the dropped
                            // path at run time without replacing the installed factory.
                            if (url.getPath().equals(System.getProperty(DROPPED))) {
                                // Delivers the first four bytes, "pdf ", then throws on the next
                                // read, like a connection lost midway.
                                return new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 4), new InputStream() {
                                    @Override
                                    public int read() throws IOException {
                                        throw new IOException("connection reset");
                                    }
                                });
                            }
                            return new ByteArrayInputStream(bytes);
                        }
                    };
                }
            });
        } catch (Error alreadySetInThisJvm) {
            // set by an earlier sandbox: it serves the same bytes
        }
    }

    /**
     * Kept so that tests can drive pause and resume on the same activity.
     */
    private ActivityController<CBSESolutionsForClass7Maths> controller;
    private Button download;

    private void start(boolean permission) {
        if (permission) {
            // Granted to the application before the activity is built, so the activity sees it at
            // startup. start(false) grants nothing, but it does not revoke an earlier grant
            // either.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(CBSESolutionsForClass7Maths.class).setup();
        download = controller.get().findViewById(R.id.btnDownload);
    }

    /** Every exercise's file on disk, from the list the screen shows. */
    private List<File> exerciseFiles() {
        ExpandableListAdapter adapter = ((ExpandableListView) controller.get().findViewById(R.id.expListView)).getExpandableListAdapter();
        List<File> files = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // For example, "/ch2@/2.1_ver_1.pdf" becomes "/ch2/2.1_ver_1.pdf" under CBSE
                // Solutions/Maths-7.
                String path = ((Chapter) adapter.getChild(g, c)).getFilePath().replace("@", "");
                files.add(new File(Environment.getExternalStorageDirectory(), "CBSE Solutions/Maths-7" + path));
            }
        }
        return files;
    }

    private void tapDownloadAndWait() throws InterruptedException {
        download.performClick();
        waitForJob();
    }

    private void waitForJob() throws InterruptedException {
        CountDownLatch jobDone = new CountDownLatch(1);
        // If the job runs on the serial executor, this countdown runs only after it finishes;
        // after 60 seconds the assert fails instead of hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(jobDone::countDown);
        assertTrue(jobDone.await(60, TimeUnit.SECONDS));
        // Lets the main-thread updates that follow the job, such as button text and toasts, run
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws IOException {
        // Creates the chapter folder so that files can be planted before the app has made it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsAllFilesThenDisablesTheButton() throws Exception {
        start(true);
        // No wait here, so the in-progress text and disabled state are read while the job is still
        // pending.
        download.performClick();
        assertEquals("Downloading Files (In Progress...)", download.getText().toString());
        assertFalse(download.isEnabled());
        waitForJob();

        List<File> files = exerciseFiles();
        // 57 exercises across the 15 chapters; each file must hold the bytes served for /s/ plus
        // its own name.
        assertEquals(57, files.size());
        for (File file : files) {
            assertEquals("pdf /s/" + file.getName(), read(file));
        }
        assertEquals("All files downloaded", download.getText().toString());
        assertFalse(download.isEnabled());
    }

    @Test
    public void withoutNetworkOrPermissionNothingIsDownloaded() throws Exception {
        start(false);
        // Recorded so a new request object after the tap shows the download asked for permission
        // again.
        Object asked = shadowOf(controller.get()).getLastRequestedPermission();
        tapDownloadAndWait();
        assertEquals(ChapterListTest.PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        assertFalse(exerciseFiles().get(0).exists());

        start(true);
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the shadow reports no connection, and the button must stay
        // as it was.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapDownloadAndWait();
        assertEquals("Please enable Network connection to download files.", ShadowToast.getTextOfLatestToast());
        assertFalse(exerciseFiles().get(0).exists());
        assertEquals("Download Files", download.getText().toString());
        assertTrue(download.isEnabled());
    }

    @Test
    public void aDroppedConnectionLeavesNoFileAndTheNextTapFetchesIt() throws Exception {
        start(true);
        File cut = exerciseFiles().get(0);
        // Makes the first exercise's download fail after four bytes; the property is cleared in
        // finally so later tests in this JVM fetch it normally.
        System.setProperty(DROPPED, "/s/" + cut.getName());
        try {
            tapDownloadAndWait();
        } finally {
            System.clearProperty(DROPPED);
        }
        // The four partial bytes must not remain on disk, and the button must be usable again.
        assertFalse(cut.exists());
        assertEquals("Download Files", download.getText().toString());
        assertTrue(download.isEnabled());

        tapDownloadAndWait();
        assertEquals("pdf /s/" + cut.getName(), read(cut));
    }

    @Test
    public void aFileAlreadyThereIsNotFetchedAgain() throws Exception {
        start(true);
        // Index 3 is Exercise 1.4, the last of Chapter 1's four, and index 4 is Exercise 2.1, so
        // the planted file and the next fetched one are in different chapters.
        File kept = exerciseFiles().get(3);
        write(kept, "kept");
        tapDownloadAndWait();
        assertEquals("kept", read(kept));
        assertEquals("pdf /s/2.1_ver_1.pdf", read(exerciseFiles().get(4)));
    }

    @Test
    public void aFileRemovedWhileAwayEnablesTheButtonOnResume() throws Exception {
        start(true);
        for (File file : exerciseFiles()) {
            write(file, "pdf");
        }
        // Pausing and resuming re-checks the disk: with all 57 files present, the button reads
        // done and stays disabled.
        controller.pause().resume();
        assertEquals("All files downloaded", download.getText().toString());
        assertFalse(download.isEnabled());

        // Removing only the last file, index 56, is enough to make the button usable again.
        exerciseFiles().get(56).delete();
        controller.pause().resume();
        assertEquals("Download Files", download.getText().toString());
        assertTrue(download.isEnabled());
    }
}
