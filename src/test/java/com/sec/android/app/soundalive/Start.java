/*
 * A manual runner rather than an assertion test. It opens one activity, optionally shows a dialog
 * fragment over it, clicks the views named by system properties, and follows any activity those
 * clicks start. It then prints the visible texts and writes a PNG of the window. A "png" property
 * also sets the output file, defaulting to target/start.png. Native graphics and a fixed 411 by
 * 1200 dp screen make the bitmap show drawn pixels at a stable size.
 */
package com.sec.android.app.soundalive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: creates the app from its manifest, opens an activity, clicks views by id name and
 * prints the screen's texts and a PNG of its window. Runs only when named:
 * mvn test -Dtest=Start [-Dactivity=CLASS] [-Daction=ACTION] [-Ddialog=CLASS] [-Dclick=id1,id2] [-Ddevice=TYPE]
 * The device has its speaker and, with -Ddevice, an output of that AudioDeviceInfo type. -Ddialog
 * shows that DialogFragment over the activity; the clicks and the print are then the dialog's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("activity",
                "com.sec.android.app.soundalive.activity.SoundAliveMainActivity");
        Devices.speaker();
        // Only the speaker is added unless -Ddevice gives an AudioDeviceInfo type number.
        if (System.getProperty("device") != null) Devices.connect(Integer.getInteger("device"));
        // Without -Daction the intent has a null action.
        Intent intent = new Intent(System.getProperty("action"));
        Activity activity = open(name, intent);
        DialogFragment dialog = null;
        if (System.getProperty("dialog") != null) {
            // The dialog class is made through its declared no-argument constructor, which must be
            // accessible.
            dialog = (DialogFragment) Class.forName(System.getProperty("dialog")).getDeclaredConstructor().newInstance();
            dialog.show(activity.getFragmentManager(), "dialog");
            // Running the pending transaction and idling the looper creates the dialog's window
            // before clicks search it.
            activity.getFragmentManager().executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Splitting an empty string gives one empty id, which the next line skips, as it does for
        // stray commas.
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) continue;
            // Ids are resolved by name in the app's package, inside the dialog's window while one
            // is shown, else the current activity's. A name that finds no view is reported and
            // skipped.
            View view = (dialog != null ? dialog.getDialog().getWindow() : activity.getWindow()).getDecorView().findViewById(
                    activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            System.out.println("click " + id + (view == null ? ": no such view" : ""));
            if (view == null) continue;
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A started activity with a component replaces the current one. It is built from the
            // same intent, so later clicks search its window. An intent without a component is
            // only printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next.getComponent().getClassName(), next);
            } else if (next != null) {
                System.out.println("started " + next);
            }
        }
        // One second of looper time lets delayed posts run before printing and drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = (dialog != null ? dialog.getDialog().getWindow() : activity.getWindow()).getDecorView();
        System.out.println("screen " + activity.getClass().getName() + (dialog != null ? " with " + dialog.getClass().getName() : "") + ":");
        print(decor);
        // The bitmap takes the decor's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png " + png);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(String name, Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a class that is not an Activity is not caught here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup runs work posted during creation before the caller clicks or prints.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree from the print.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts print depth first in child order, two spaces in; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
