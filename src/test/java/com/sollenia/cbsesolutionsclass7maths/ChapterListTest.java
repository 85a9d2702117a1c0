/*
 * Drives the chapter list activity under Robolectric and checks it through shadows: requested
 * permissions, started intents, toasts, dialogs and log lines under the Ads tag. Each test starts
 * from an activity freshly set up by start(). Helpers expand and tap list rows, press back to get
 * the rating dialog and idle the main looper so that posted layout and click work has run before
 * anything is asserted. openExercise and PERMISSION_TOAST are static and package-visible so that
 * DownloadTest and OpenPdfTest reuse them.
 */
package com.sollenia.cbsesolutionsclass7maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The list screen: start, browse, open an exercise, permission result, the RATE US dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
    /**
     * The exact toast text expected whenever the storage permission is missing or denied;
     * DownloadTest compares against it too.
     */
    static final String PERMISSION_TOAST = "Permission to access external storage is required. Please grant the permission to the app.";

    private CBSESolutionsForClass7Maths activity;
    private ExpandableListView list;

    @Before
    public void start() {
        // setup() takes the activity to resumed, so its startup permission request, adapter and ad
        // request have already happened before each test.
        activity = Robolectric.buildActivity(CBSESolutionsForClass7Maths.class).setup().get();
        list = activity.findViewById(R.id.expListView);
    }

    @Test
    public void startsFromLauncherWithChaptersButtonAndBanner() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        ResolveInfo launcher = activity.getPackageManager().resolveActivity(launch, 0);
        assertEquals(CBSESolutionsForClass7Maths.class.getName(), launcher.activityInfo.name);

        // Only the first entry of the most recent permission request is checked, which at this
        // point is the one made during startup.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(15, list.getExpandableListAdapter().getGroupCount());
        // Group indexes are zero-based, so index 14 is the fifteenth and last chapter.
        assertEquals("Chapter 15: Visualising Solid Shapes", list.getExpandableListAdapter().getGroup(14));
        Button download = activity.findViewById(R.id.btnDownload);
        assertEquals("Download Files", download.getText().toString());
        assertTrue(download.isEnabled());
        // The ad request is proven only through the library's log line under the Ads tag, not
        // through any network traffic.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("Starting ad request")));
    }

    @Test
    public void expandingAChapterListsItsExercises() {
        list.expandGroup(0);
        // The expanded rows are added only after a layout pass, which idling the looper lets run.
        relayout();
        for (int i = 1; i <= 4; i++) {
            // Row 0 is the group header, so flat positions 1 to 4 are Chapter 1's four exercises,
            // from Exercise 1.1 to 1.4.
            assertEquals("Exercise 1." + i, ((TextView) list.getChildAt(i)).getText().toString());
        }
        list.collapseGroup(0);
        list.expandGroup(9);
        // Scrolls group 9 to the top, so after relayout the first visible row is its header,
        // Chapter 10, and the row under it is its first exercise.
        list.setSelectedGroup(9);
        relayout();
        assertEquals("Chapter 10: Practical Geometry", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Exercise 10.1", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void tappingAnExerciseOpensItsPdf() {
        // Granted before the tap because the app checks the permission when an exercise is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openExercise(list, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPdf.class.getName(), opened.getComponent().getClassName());
        // The extra keeps the @ in the path; DownloadTest strips it to locate the file on disk.
        assertEquals("/ch2@/2.1_ver_1.pdf", opened.getStringExtra("subfilePath"));
        assertEquals("Exercise 2.1", opened.getStringExtra("fileDisplayName"));
    }

    @Test
    public void tappingAnExerciseWithoutPermissionAsksAgain() {
        // Kept so a second, distinct request object proves the tap asked again rather than reusing
        // the startup request.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        openExercise(list, 0, 0);
        assertEquals(PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // Drains every started intent and requires each to be implicit, so no explicit component
        // such as OpenPdf was launched.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void permissionDenialShowsToastGrantDoesNot() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with a grant must show no toast; the same code with a denial must show
        // the permission toast.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsRateDialogWhoseCancelDismisses() {
        AlertDialog dialog = pressBack();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, startActivity throws ActivityNotFoundException for intents
        // that nothing resolves, so only the Uris registered through handle() can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.sollenia.cbsesolutionsclass7maths");
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.sollenia.cbsesolutionsclass7maths");
        // On this first pass only the web page resolves, so the started intent must carry the web
        // Uri.
        handle(web);
        click(pressBack(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        // Rebuilds the activity while the package manager keeps the web entry; once the market Uri
        // also resolves, the store Uri is the one opened.
        start();
        handle(market);
        click(pressBack(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAppFinishes() {
        click(pressBack(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** Expands the chapter and taps the exercise as a user would. */
    static void openExercise(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        relayout();
        // Turns the group and child into a flat row index: group 0, child 0 gives 1, after the
        // header at 0; group 1, child 0 with group 0 collapsed gives 2.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt uses the same index, which holds only while the list is scrolled to the top
        // so that view index and flat position match.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        relayout();
    }

    private static void relayout() {
        // Runs everything queued on the main looper, including layout passes and posted click
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void handle(Uri uri) {
        // A fake activity registered for ACTION_VIEW on exactly this Uri, so that an intent for it
        // resolves while activity checking is on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }

    private AlertDialog pressBack() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast requires the app to show the support-library AlertDialog; any other dialog type
        // throws ClassCastException here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
