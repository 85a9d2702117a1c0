/*
 * Runs the list activity with storage permission granted, taps Exercise 1.1 through
 * ChapterListTest's helper and builds OpenPdf from the intent the tap started, so the reader gets
 * exactly the extras the list sent. The PDF is written with PDFBox at the path the list uses for
 * Exercise 1.1. The PDFView stub opens it on a background thread, so tests poll the title, which
 * shows the exercise name and page position, while idling the main looper. Ad checks read log
 * lines under the Ads tag.
 */
package com.sollenia.cbsesolutionsclass7maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Reading an exercise in OpenPdf, and the interstitial ad on the way back to the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenPdfTest {
    private final File exercise = new File(Environment.getExternalStorageDirectory(), "CBSE Solutions/Maths-7/ch1/1.1_ver_1.pdf");
    private ActivityController<CBSESolutionsForClass7Maths> list;

    @Before
    public void startList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list = Robolectric.buildActivity(CBSESolutionsForClass7Maths.class).setup();
    }

    /** Taps Exercise 1.1 on the list and starts the activity that the tap asked for. */
    private OpenPdf tapExercise() {
        ChapterListTest.openExercise(list.get().findViewById(R.id.expListView), 0, 0);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Pausing the list mirrors it going to the background as OpenPdf opens, so a later
        // list.resume() acts as the return from the reader.
        list.pause();
        return Robolectric.buildActivity(OpenPdf.class, intent).setup().get();
    }

    private static void waitForTitle(OpenPdf pdf, String title) throws InterruptedException {
        // Polls at most 600 times with 50 ms sleeps, about 30 seconds, idling the looper so the
        // posted first page can set the title.
        for (int i = 0; i < 600 && !title.equals(pdf.getTitle().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, pdf.getTitle().toString());
    }

    private static void swipeUp(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at y 600 and up at y 100 moves 500 px upward, well beyond touch slop, which in the
        // stub turns to the next page.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void opensTheExerciseFittedToWidthAndSwipesPages() throws Exception {
        exercise.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                // Three pages of 100 by 200 points, so the title must read Page 1/3 and then 2/3.
                doc.addPage(new PDPage(new PDRectangle(100, 200)));
            }
            doc.save(exercise);
        }
        OpenPdf pdf = tapExercise();
        waitForTitle(pdf, "Exercise 1.1, Page 1/3");

        View page = pdf.findViewById(R.id.pdfView);
        Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(screen));
        // a 100 pt wide page drawn across the whole width of the view
        assertEquals(0xFFFFFFFF, screen.getPixel(page.getWidth() - 2, 10));

        swipeUp(page);
        // The stub turns the page inside the touch handler on the main thread, so the title is
        // read without waiting.
        assertEquals("Exercise 1.1, Page 2/3", pdf.getTitle().toString());
    }

    @Test
    public void aMissingFileShowsTheToastAndLoadsNothing() throws Exception {
        OpenPdf pdf = tapExercise();
        assertEquals("File not exist. Please download files on previous screen.", ShadowToast.getTextOfLatestToast());
        // Gives any background load time to fail; the title must then still lack a page part.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exercise 1.1", pdf.getTitle().toString());
    }

    @Test
    public void openingRequestsTheInterstitialAndTheReturnShowsNoneUnloaded() throws Exception {
        exercise.getParentFile().mkdirs();
        // An empty file is enough here: the test checks only the ad log, not the rendering.
        exercise.createNewFile();
        // Cleared so that only log lines from this open and return are counted.
        ShadowLog.clear();
        tapExercise();
        assertTrue(logged("Using InterstitialAdManager"));
        list.resume();
        assertFalse(logged("The interstitial has not loaded."));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.contains(text));
    }
}
