/*
 * Launches whatever activity the manifest's launch intent names, as a fresh install would, and
 * then reports the first screen. It prints the action bar title, any showing list dialog's
 * entries, the note links when their panel is visible, each checkbox's state and the note text. It
 * then draws the window, with any showing dialog laid on top, into a PNG. The launcher must be
 * MainActivity, or the cast throws.
 */
package zenveren.chknote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part (a phone's launcher): starts the launcher activity of the manifest on a fresh
 * install, prints what the screen shows and writes a PNG of it to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the views and action bar exist before they are
        // read.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs main-looper work posted during startup, such as showing a dialog, so the latest
        // dialog and the panel state are final.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        // This is null when no dialog was created; later steps check for that.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            ListAdapter entries = ((AlertDialog) dialog).getListView().getAdapter();
            for (int i = 0; i < entries.getCount(); i++) System.out.println("Dialog entry: " + entries.getItem(i));
        }
        if (activity.quickOpenPanel.getVisibility() == View.VISIBLE) {
            System.out.println("Note links: " + activity.summaryText.getText());
        }
        ViewGroup checkboxes = activity.findViewById(R.id.chkLayout);
        for (int i = 0; i < checkboxes.getChildCount(); i++) {
            // The layout can hold other views besides checkboxes, and only CheckBox children are
            // printed.
            if (checkboxes.getChildAt(i) instanceof CheckBox) {
                CheckBox box = (CheckBox) checkboxes.getChildAt(i);
                System.out.println("Checkbox: [" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
            }
        }
        System.out.println("Note text: " + ((TextView) activity.noteEditText).getText());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog over the window. With a window 1080 wide and a dialog 900 wide,
            // the shift is (1080 - 900) / 2 = 90.
            canvas.translate((window.getWidth() - dialogView.getWidth()) / 2f, (window.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The relative path resolves against the working directory, which is the project root
        // under Maven.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
