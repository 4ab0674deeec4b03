package zenveren.chknote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.checklist.NoteFile;
import app.checklist.NotePrefs;
import app.checklist.NoteStore;
import phrases.PhraseManager;

/**
 * Shared steps of the tests. The app keeps its notes, preferences and phrases in statics, which a
 * phone clears with the process; each test starts from a fresh install, so they are cleared here.
 */
final class TestSupport {

    private TestSupport() {
    }

    static void freshInstall() {
        NoteStore.notes.clear();
        NoteStore.loaded = false;
        NoteStore.hasError = false;
        NoteStore.errorLog.setLength(0);
        NotePrefs.initialized = false;
        NotePrefs.debugCode = "";
        NotePrefs.scrollPositions.clear();
        NotePrefs.sortingKeys.clear();
        PhraseManager.instance = null;
        MainActivity.developerMode = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A first start of the app on a fresh install: the example notes and the open-note dialog. */
    static MainActivity startMain() {
        return launchMain().get();
    }

    /** startMain, keeping the controller so the screen can be paused and stopped. */
    static ActivityController<MainActivity> launchMain() {
        freshInstall();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The content of a file in the app's private storage. */
    static String read(Context context, String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** The message of a framework AlertDialog. */
    static String message(Dialog dialog) {
        return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
    }

    /** The bar that shows the screen's menu: the main screen's own Toolbar, else the window action bar. */
    static Toolbar bar(Activity activity) {
        idle();
        return activity.findViewById(activity instanceof MainActivity ? R.id.toolbar : androidx.appcompat.R.id.action_bar);
    }

    /** Picks an entry of the menu the screen built, as shown in its bar; android.R.id.home is the bar's Up button. */
    static void menu(Activity activity, int id) {
        Toolbar bar = bar(activity);
        if (id == android.R.id.home) {
            for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        } else {
            MenuItem item = bar.getMenu().findItem(id);
            assertTrue("menu entry visible and enabled", item.isVisible() && item.isEnabled());
            bar.getMenu().performIdentifierAction(id, 0);
        }
        idle();
    }

    /** Opens the note with this title through the main screen's open-note dialog. */
    static NoteFile openNote(MainActivity activity, String title) {
        // The entry is hidden while the note links show; the menu still holds it.
        assertTrue(bar(activity).getMenu().performIdentifierAction(R.id.action_open_note, 0));
        idle();
        Dialog dialog = latestDialog();
        int index = NoteStore.indexOfDisplayName(title);
        clickItem(dialog, index);
        return NoteStore.getNote(NotePrefs.getDefaultNoteInt(activity));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks entry position of a list dialog (framework or AppCompat). */
    static void clickItem(Dialog dialog, int position) {
        ListView list = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of a framework or AppCompat dialog. */
    static void clickButton(Dialog dialog, int which) {
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    static void yes(Dialog dialog) {
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
