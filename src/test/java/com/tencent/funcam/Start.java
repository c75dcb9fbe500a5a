/*
 * Launches the app under Robolectric the way the launcher would and follows the chain of
 * activities it starts, then prints and saves the final screen. The loop builds each activity from
 * the current intent, lets Device settle pending work and takes the next intent that activity
 * started, until there is none. The last activity built is the one printed. print walks its view
 * tree depth first, and the decor view is drawn into a bitmap that is written out as a PNG.
 */
package com.tencent.funcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: launches the app in Robolectric as Android would, from the activity the manifest
 * names for MAIN/LAUNCHER, follows each activity it starts, prints the screen and writes
 * target/start-screen.png. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The device: 2 GB of memory, a back and a front camera.
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();

        android.content.Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities; get(0) throws if the manifest
        // declares no MAIN/LAUNCHER activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // The component set here is what the loop reads back through getComponent to pick the
        // class to build.
        intent.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity activity = null;
        // The loop always runs at least once with the launcher intent, so activity is non-null
        // after it ends.
        while (intent != null) {
            System.out.println("start: " + intent);
            // setup() runs create, start, postCreate, resume and visible, so any startActivity
            // call the activity makes during those steps is recorded for getNextStartedActivity.
            Activity next = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            Device.settle();
            activity = next;
            // Yields null once the activity just built started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        print(screen, "  ");
        // Only the most recently created dialog is inspected, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        // Width and height come from the last layout; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory does not exist.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Prints one line per view: the indent, the simple class name, the id name, quoted text for a
     * TextView, the visibility and the laid-out size. It then recurses into children with two more
     * spaces, so a visible TextView with id title at depth one prints as '  TextView #title "Hi"
     * visible 100x20'.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids not backed by a resource, so the raw number is
            // printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Any visibility other than VISIBLE or INVISIBLE prints as gone.
        line.append(view.getVisibility() == View.VISIBLE ? " visible"
                : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
