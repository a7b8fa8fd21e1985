/*
 * Brings the app up the way a launcher tap would and records the first screen that stays open. The
 * backend runs on port 8089 for the whole run and is stopped in `finally`, even when a screen
 * throws. The launch intent comes from the package manager, and each activity is built with
 * Robolectric's full lifecycle. While an activity finishes, the intent it started is followed. The
 * main looper then idles so that the resulting screen settles. After that its texts are printed
 * and its decor view is measured, laid out and drawn into a bitmap.
 */
package media.talkative.mobify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (run with -Dstart.app=true): the backend's stand-in is
 * started, Robolectric creates the Application that the manifest names, and the activity of the
 * MAIN / LAUNCHER intent is opened the way the device opens it, following the activities that each
 * screen starts while it finishes. The first screen that stays is printed (its visible texts) and
 * saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the Application is touched, so requests made while screens are created
        // can reach it.
        Backend backend = Backend.start(8089);
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // Resolves the MAIN/LAUNCHER activity declared in the manifest. If there is none, this
            // returns null and the next line throws NullPointerException.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Follows trampoline screens. The loop stops when an activity stays open, or when one
            // finishes without starting another. getNextStartedActivity removes the intent it
            // returns, so each started intent is followed once.
            while (activity.isFinishing()) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) break;
                System.out.println("Started " + activity.getClass().getName() + " -> " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Lets the screen's intro animations run to their end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            // The screen reported here is the last activity the loop reached, whether it stayed
            // open or finished with nothing queued.
            System.out.println("Screen: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);

            // A decor view that was never laid out reports width and height 0. In that case a
            // fixed 1080×1920 size is used; for example, width 0 measures to exactly 1080.
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth() > 0 ? decor.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight() > 0 ? decor.getHeight() : 1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            // The bitmap takes the size the layout just gave, so it is never zero-sized.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory. FileOutputStream throws if
            // the target directory does not exist.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each shown TextView's text, or its hint when the
     * text is empty. A hidden view returns at once, so nothing beneath it is printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
