/*
 * Resolves the launcher activity through the package manager, as a launcher would, builds it with
 * that intent and runs it to resumed. It then prints the title, the chapter headers and the
 * download button's state to stdout. Last, it draws the window's decor view into a bitmap and
 * writes it out as a PNG. The list and button are looked up by id, so the launched activity must
 * contain expListView and btnDownload, or these lookups return null and the prints throw.
 */
package com.sollenia.cbsesolutionsclass7maths;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would: the launcher activity from the manifest's
 * MAIN/LAUNCHER entry, taken to resumed. Prints what the screen shows and saves it as
 * target/screen.png. Run by README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Gives null when no activity declares MAIN/LAUNCHER for this package, and the next line
        // would then throw.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, info.activityInfo.name);
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // views are laid out before they are read.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        System.out.println("Title: " + activity.getTitle());
        ExpandableListView list = activity.findViewById(R.id.expListView);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            System.out.println("  " + list.getExpandableListAdapter().getGroup(i));
        }
        Button download = activity.findViewById(R.id.btnDownload);
        System.out.println("Button: \"" + download.getText() + "\", " + (download.isEnabled() ? "enabled" : "disabled"));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers set from a 360 by
        // 640 dp screen at xhdpi's factor of two, 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist or the stream constructor throws FileNotFoundException.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }
}
