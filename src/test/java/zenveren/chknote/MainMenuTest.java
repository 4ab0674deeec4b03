/*
 * Robolectric tests that drive the main screen through its toolbar menu and long clicks, then
 * check the outcome in the widgets, the dialogs and toasts, the clipboard, the default preferences
 * and the note and version files in the app's files directory. Most tests start from the three
 * example notes through TestSupport.startMain and open a note by title before acting. Tests that
 * need lifecycle steps use the controller from launchMain to pause, stop, restart and resume.
 * Screens started by the main screen are caught with startNext, which builds the requested
 * activity from the recorded intent, so a test can work in it and send a result back to the main
 * screen.
 */
package zenveren.chknote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenveren.chknote.TestSupport.idle;
import static zenveren.chknote.TestSupport.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.checklist.NoteFile;
import app.checklist.NotePrefs;
import app.checklist.NoteStore;
import phrases.PhraseManager;

/** The main menu's actions, and the export, version and scroll-record rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Preference key of the scroll-record string set; the last test writes records under it and
     * reads back what the activity stores.
     */
    private static final String SCROLL_KEY = "pref_scrollPositions_key";

    /**
     * Finds the checkbox whose tag equals the boxed item number inside the checklist layout, so a
     * test can click or long-click item n without knowing the layout's child order.
     */
    private static View box(MainActivity main, int item) {
        return main.findViewById(R.id.chkLayout).findViewWithTag(item);
    }

    /**
     * Text of the first item of the primary clip. A missing clip would throw here, so it is only
     * called after an export has set one.
     */
    private static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Puts text on the clipboard as a plain-text clip, which is the input importClipboard reads.
     */
    private static void setClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
    }

    /**
     * Runs the import menu action and answers yes to its dialog; the import's own result dialog
     * then becomes the latest one, and callers read its message.
     */
    private static void importClipboard(MainActivity main) {
        menu(main, R.id.action_import);
        TestSupport.yes(TestSupport.latestDialog());
    }

    /** The version files of a note (its file name with more after it), in name order. */
    private static List<String> versions(Context context, String noteFile) {
        List<String> found = new ArrayList<>();
        for (String name : context.getFilesDir().list()) {
            if (name.startsWith(noteFile) && !name.equals(noteFile)) { found.add(name); }
        }
        // A null comparator sorts by natural String order, so the lists from two calls can be
        // compared element by element, as the scroll test does with a sub-list.
        found.sort(null);
        return found;
    }

    /**
     * Counts the files ending in .chknote, which the tests use as the number of notes on disk;
     * version files are not counted.
     */
    private static int noteFiles(Context context) {
        return context.getFilesDir().list((dir, name) -> name.endsWith(".chknote")).length;
    }

    /**
     * Writes a small file holding old and sets its modification time, asserting that the set
     * worked so a silent failure cannot skew the pruning test.
     */
    private static void write(Context context, String name, long modified) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        assertTrue(file.setLastModified(modified));
    }

    /** Starts the screen that main asked for, handing back the intent for its result. */
    private static <T extends Activity> T startNext(MainActivity main, Class<T> type, Intent[] request) {
        // The intent is kept in request[0] so the caller can later pass it to receiveResult as the
        // request being answered.
        request[0] = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), request[0].getComponent().getClassName());
        // setup takes the new activity through create, start and resume with that intent.
        return Robolectric.buildActivity(type, request[0]).setup().get();
    }

    /**
     * Item 1 has extra info, so its long click shows that text, and answering yes starts the
     * config screen in list mode with only row 1 selected. Item 0 has none, so its long click
     * starts the config screen at once with row 0 selected. assertSame shows that no new dialog
     * was made.
     */
    @Test
    public void longClickShowsExtraInfoOrOpensTheItemsEditor() {
        MainActivity main = TestSupport.startMain();
        TestSupport.openNote(main, "Before Journey");

        assertTrue(box(main, 1).performLongClick());
        idle();
        Dialog info = TestSupport.latestDialog();
        assertEquals("Some extra info here.\n", TestSupport.message(info));
        TestSupport.yes(info);
        NoteConfigActivity config = startNext(main, NoteConfigActivity.class, new Intent[1]);
        assertFalse("list mode", config.plainModeToggle.isChecked());
        assertTrue(config.items.get(1).selected);
        assertFalse(config.items.get(0).selected);

        assertTrue(box(main, 0).performLongClick());
        idle();
        assertSame("no dialog for an item without extra info", info, TestSupport.latestDialog());
        config = startNext(main, NoteConfigActivity.class, new Intent[1]);
        assertFalse(config.plainModeToggle.isChecked());
        assertTrue(config.items.get(0).selected);
        assertFalse(config.items.get(1).selected);
    }

    /**
     * The imported note Errands has the items Post, Bank and Shop, with stamps and cash as the
     * extra lines of Post and Bank, and List: as the note text. The button stays hidden until a
     * checked item has extra info. Checking Shop, item 2, is not enough; checking Bank, item 1,
     * is.
     */
    @Test
    public void addNoteButtonAppendsExtraInfoOfCheckedItems() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.openNote(main, "Before Journey");
        box(main, 1).performClick();
        assertFalse("option seven is off", main.addNoteButton.isOrWillBeShown());

        setClip(main, "1\n||\nErrands\n50\n3\n00000011\n2Post\nstamps\n2Bank\ncash\n0Shop\nList:\n");
        importClipboard(main);
        NoteFile note = TestSupport.openNote(main, "Errands");
        assertFalse("no checked item with extra info", main.addNoteButton.isOrWillBeShown());
        box(main, 2).performClick();
        assertFalse(main.addNoteButton.isOrWillBeShown());
        box(main, 1).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.addNoteButton.isOrWillBeShown());

        // List: has no trailing newline, so AddNoteListener adds one before cash, which gives
        // List:\ncash. Post's stamps is skipped because Post is unchecked.
        main.addNoteButton.performClick();
        assertEquals("List:\ncash", main.noteEditText.getText().toString());
        menu(main, R.id.action_paste_from_right);
        // The file written after these steps shows Bank's line as 3Bank and Shop's line as 1Shop
        // now that both are checked, with the extended note text last.
        assertTrue(TestSupport.read(main, note.fileName).endsWith("\n2Post\nstamps\n3Bank\ncash\n1Shop\nList:\ncash"));
    }

    /**
     * Exporting one note copies only that note's section after the header and the separator.
     * Exporting all notes puts the three phrases, each as a flag character and its text, between
     * the header and the first separator, then one separator per note. Importing that export with
     * one extra phrase adds three notes beside the existing three and does not replace them.
     */
    @Test
    public void exportsToTheClipboardAndImportsFromIt() {
        MainActivity main = TestSupport.startMain();
        TestSupport.openNote(main, "Before Journey");

        menu(main, R.id.action_export_current_note);
        assertEquals("The note \"Before Journey\" was copied to the clipboard.", TestSupport.message(TestSupport.latestDialog()));
        String one = clip(main);
        assertTrue(one.startsWith("1\n||\nBefore Journey\n70\n10\n"));
        assertFalse(one.contains("Shopping List"));

        menu(main, R.id.action_export_all_notes);
        assertEquals(main.getString(R.string.intent_exported_caption), TestSupport.message(TestSupport.latestDialog()));
        String all = clip(main);
        assertTrue(all.startsWith("1\n1<yyyy-MM-dd HH:mm> \n0Done: \n0To do: \n||\n"));
        // Splitting on the separator line with limit -1 gives one more piece than there are
        // separators, hence the minus one: four pieces mean three notes.
        assertEquals(3, all.split("\n\\|\\|\n", -1).length - 1);
        for (String title : new String[] {"Before Journey", "Shopping List 1", "Shopping List 2"}) {
            assertTrue(all.contains("\n" + title + "\n"));
        }

        setClip(main, all.replaceFirst("\n\\|\\|\n", "\n1Call <HH:mm>\n||\n"));
        importClipboard(main);
        assertEquals("3 notes imported", TestSupport.message(TestSupport.latestDialog()));
        assertEquals(6, NoteStore.getNoteCount(main));
        assertEquals(6, noteFiles(main));
        assertEquals(4, PhraseManager.getInstance(main).phrases.size());
        assertEquals("1", PhraseManager.getInstance(main).phrases.get("Call <HH:mm>"));
        List<NoteFile> journeys = new ArrayList<>();
        for (NoteFile note : NoteStore.notes) { if (note.title.equals("Before Journey")) { journeys.add(note); } }
        assertEquals(2, journeys.size());
        // The imported Before Journey matches the original in note text and in item extra info.
        assertEquals(journeys.get(0).note, journeys.get(1).note);
        assertArrayEquals(journeys.get(0).itemNotes, journeys.get(1).itemNotes);
    }

    /**
     * The phrase dialog has four rows: the three stored phrases and, at index 3, an entry that
     * starts the phrase screen. A phrase is inserted at the cursor. The time template at row 0 is
     * inserted as the current time in the yyyy-MM-dd HH:mm pattern, followed by a space.
     */
    @Test
    public void phrasesMenuInsertsAtTheCursorAndOpensThePhraseScreen() throws Exception {
        MainActivity main = TestSupport.startMain();
        NoteFile note = TestSupport.openNote(main, "Shopping List 1");
        String text = main.noteEditText.getText().toString();

        main.noteEditText.setSelection(0);
        menu(main, R.id.action_manage_presets);
        Dialog phrases = TestSupport.latestDialog();
        assertEquals(4, ((AlertDialog) phrases).getListView().getAdapter().getCount());
        TestSupport.clickItem(phrases, 1);
        assertEquals("Done: " + text, main.noteEditText.getText().toString());

        main.noteEditText.setSelection(main.noteEditText.length());
        menu(main, R.id.action_manage_presets);
        TestSupport.clickItem(TestSupport.latestDialog(), 0);
        // The inserted time is whatever follows the earlier content, because the cursor was set to
        // the end first.
        String now = main.noteEditText.getText().toString().substring(("Done: " + text).length());
        assertTrue(now, now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d "));

        menu(main, R.id.action_manage_presets);
        // When the menu opens a third time, the note file already holds both insertions.
        assertTrue(TestSupport.read(main, note.fileName).endsWith("Done: " + text + now));
        TestSupport.clickItem(TestSupport.latestDialog(), 3);
        assertEquals(PhraseConfigActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The quick-open panel of note links shows at start. Toggling hides it, stores false under
     * pref_quickOpen_key and shows the toolbar's open-note action in its place; toggling again
     * reverses both.
     */
    @Test
    public void quickOpenToggleShowsOrHidesTheNoteLinks() {
        MainActivity main = TestSupport.startMain();
        assertEquals(View.VISIBLE, main.quickOpenPanel.getVisibility());
        assertTrue(main.summaryText.getText().toString().contains("Before Journey"));

        menu(main, R.id.action_quick_open_toggle);
        assertEquals(View.GONE, main.quickOpenPanel.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("pref_quickOpen_key", true));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_open_note).isVisible());

        menu(main, R.id.action_quick_open_toggle);
        assertEquals(View.VISIBLE, main.quickOpenPanel.getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.action_open_note).isVisible());
    }

    /**
     * Making the examples again adds three notes to the three already there, six in all, and the
     * summary shows six titles joined by double spaces. The paste-from-right and paste-from-left
     * actions, as used here, focus the text and move the cursor to its end or its start.
     */
    @Test
    public void exampleNotesAndCursorToStartOrEndOfText() {
        MainActivity main = TestSupport.startMain();
        menu(main, R.id.action_example_notes);
        assertEquals(" 3 example notes created", ShadowToast.getTextOfLatestToast());
        assertEquals(6, NoteStore.getNoteCount(main));
        assertEquals(6, noteFiles(main));
        assertEquals(6, main.summaryText.getText().toString().split("  ").length);

        TestSupport.openNote(main, "Before Journey");
        main.noteEditText.setSelection(5);
        menu(main, R.id.action_paste_from_right);
        assertTrue(main.noteEditText.isFocused());
        assertEquals(main.noteEditText.length(), main.noteEditText.getSelectionStart());
        menu(main, R.id.action_paste_from_left);
        assertEquals(0, main.noteEditText.getSelectionStart());
        assertEquals(0, main.noteEditText.getSelectionEnd());
    }

    /**
     * Each note keeps its own scroll offset when the user switches between notes. Each pause after
     * an edit here leaves one more version file, so seven edits of Shopping List 1 give seven
     * versions. The stop then keeps only the last five in name order, and none for the deleted
     * Shopping List 2.
     */
    @Test
    public void scrollPositionsPerNoteAndVersionsPrunedOnStop() {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity main = controller.get();
        NoteFile one = TestSupport.openNote(main, "Shopping List 1");
        main.noteEditText.scrollTo(0, 40);
        NoteFile two = TestSupport.openNote(main, "Shopping List 2");
        main.noteEditText.scrollTo(0, 7);
        TestSupport.openNote(main, "Shopping List 1");
        assertEquals(40, main.noteEditText.getScrollY());
        TestSupport.openNote(main, "Shopping List 2");
        assertEquals(7, main.noteEditText.getScrollY());

        main.noteEditText.append("edit");
        controller.pause().resume();
        assertEquals(1, versions(main, two.fileName).size());
        TestSupport.openNote(main, "Shopping List 1");
        for (int i = 0; i < 7; i++) {
            main.noteEditText.append("x");
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(10));
            controller.pause().resume();
        }
        List<String> before = versions(main, one.fileName);
        assertEquals(7, before.size());

        TestSupport.openNote(main, "Shopping List 2");
        menu(main, R.id.action_delete_current);
        TestSupport.yes(TestSupport.latestDialog());
        controller.pause().stop();
        // subList(2, 7) is the last five of the seven names, so the first two in name order are
        // the ones removed.
        assertEquals(before.subList(2, 7), versions(main, one.fileName));
        assertEquals(0, versions(main, two.fileName).size());
    }

    /**
     * Help loads the help asset page. The export-and-import help loads the same page at the
     * exportandimport anchor.
     */
    @Test
    public void helpStartsItsScreenWithTheWholePageOrTheExportSection() {
        MainActivity main = TestSupport.startMain();
        menu(main, R.id.action_help);
        HelpActivity help = startNext(main, HelpActivity.class, new Intent[1]);
        assertEquals("file:///android_asset/help_web_page.xhtml", shadowOf(help.webView).getLastLoadedUrl());

        menu(main, R.id.action_help_export_import);
        help = startNext(main, HelpActivity.class, new Intent[1]);
        assertEquals("file:///android_asset/help_web_page.xhtml#exportandimport", shadowOf(help.webView).getLastLoadedUrl());
    }

    // Rule: the export separator grows past every collision, and the import reads it back.
    @Test
    public void exportSeparatorGrowsOnCollisionsAndImportRoundTrips() {
        MainActivity main = TestSupport.startMain();
        TestSupport.openNote(main, "Before Journey");
        menu(main, R.id.action_edit_note);
        Intent[] request = new Intent[1];
        // The title is changed in the config screen, which is then closed with home. The main
        // screen gets a cancel result, yet the new title ||Trip still appears after the round trip
        // below.
        NoteConfigActivity config = startNext(main, NoteConfigActivity.class, request);
        ((android.widget.EditText) config.findViewById(R.id.noteConfigNameEditText)).setText("||Trip");
        menu(config, android.R.id.home);
        shadowOf(main).receiveResult(request[0], Activity.RESULT_CANCELED, null);
        idle();
        TestSupport.openNote(main, "Shopping List 1");
        // The note text now has a line equal to ||# and a line with || inside it, and a title
        // starts with ||. The export then uses ||#% as its separator, a line that none of these
        // equal, and has no bare || line.
        main.noteEditText.setText("a || b\n||#\n");

        menu(main, R.id.action_export_all_notes);
        String all = clip(main);
        assertEquals(3, all.split("\n\\|\\|#%\n", -1).length - 1);
        assertFalse(all.contains("\n||\n"));

        // Deleting all notes first makes the import's three notes the only ones, so the counts and
        // lookups below find the reimported copies.
        menu(main, R.id.action_delete_all);
        TestSupport.yes(TestSupport.latestDialog());
        assertEquals(0, noteFiles(main));
        importClipboard(main);
        assertEquals("3 notes imported", TestSupport.message(TestSupport.latestDialog()));
        assertEquals(3, NoteStore.getNoteCount(main));
        assertTrue(NoteStore.indexOfDisplayName("||Trip") >= 0);
        // The renamed note keeps its ten items, and Shopping List 1 keeps its exact text with both
        // lines that look like separators.
        assertEquals(10, NoteStore.notes.get(NoteStore.indexOfDisplayName("||Trip")).itemLabels.length);
        assertEquals("a || b\n||#\n", NoteStore.notes.get(NoteStore.indexOfDisplayName("Shopping List 1")).note);
    }

    // Rule: empty input, a wrong header and a missing note section are reported.
    @Test
    public void importReportsEmptyInputWrongHeaderAndMissingNotes() {
        MainActivity main = TestSupport.startMain();

        setClip(main, "");
        importClipboard(main);
        assertTrue(TestSupport.message(TestSupport.latestDialog()).contains("Empty input"));

        // A header line of 2 in place of 1 is rejected, even though a well-formed note section
        // follows it.
        setClip(main, "2\n||\nTitled\n50\n0\n00000010\nbody\n");
        importClipboard(main);
        assertTrue(TestSupport.message(TestSupport.latestDialog()).contains("Unexpected data start"));

        setClip(main, "1\n0Hello\n");
        importClipboard(main);
        assertTrue(TestSupport.message(TestSupport.latestDialog()).contains("Unexpected data start"));
        assertFalse("phrases only come with a note section", PhraseManager.getInstance(main).phrases.containsKey("Hello"));
    }

    // Rule: no versions are pruned while restoring; a note with five or fewer keeps them all.
    @Test
    public void versionPruningWaitsForTheRestoreAndKeepsFiveOrFewer() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity main = controller.get();
        String[] notes = NoteStore.getNoteNames(main);
        // Note 0 gets seven version files and note 1 three, each named as the note file plus a
        // number.
        for (int i = 1; i <= 7; i++) { write(main, notes[0] + (1700000000000L + i), 1_000_000_000_000L - i * 1000L); }
        for (int i = 1; i <= 3; i++) { write(main, notes[1] + (1700000000000L + i), 1_000_000_000_000L); }

        TestSupport.openNote(main, NoteStore.getNote(0).title);
        // Asking for the most recent version starts another screen. A stop while that request is
        // open prunes nothing.
        menu(main, R.id.action_version_most_recent);
        Intent restore = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        assertEquals("nothing pruned while restoring", 7, versions(main, notes[0]).size());

        controller.restart().start().resume();
        // After the cancel result comes back, the next stop may prune. Note 1 keeps all three of
        // its versions, and note 0's own file is still there.
        shadowOf(main).receiveResult(restore, Activity.RESULT_CANCELED, null);
        idle();
        controller.pause().stop();
        assertEquals(3, versions(main, notes[1]).size());
        assertTrue(new File(main.getFilesDir(), notes[0]).exists());
    }

    // Rule: scroll records are "%05d%05d" + file name, read back on start and pruned with their notes.
    @Test
    public void scrollRecordsLoadSerializeAndPrune() {
        MainActivity main = TestSupport.startMain();
        String[] notes = NoteStore.getNoteNames(main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Records for the two notes, one for a file name that no note has, and one string too
        // short for the two five-digit fields.
        Set<String> stored = new HashSet<>(Arrays.asList("0012000045" + notes[0], "0000700008" + notes[1],
                "0000100002a000101000000_9.chknote", "12345"));
        prefs.edit().putStringSet(SCROLL_KEY, stored).commit();

        TestSupport.freshInstall();
        NotePrefs.loadPreferences(main);
        // Loading gives four records. The short string becomes a record with zero offsets, which
        // serializes as ten zeros.
        assertEquals(4, NotePrefs.scrollPositions.size());
        Set<String> expected = new HashSet<>(stored);
        expected.remove("12345");
        expected.add("0000000000");
        assertEquals(expected, NotePrefs.serializeScrollPositions());

        ActivityController<MainActivity> controller = TestSupport.launchMain();
        main = controller.get();
        // The stop stores only the records whose file names belong to notes, so the unknown name
        // and the zero record are dropped.
        controller.pause().stop();
        assertEquals(new HashSet<>(Arrays.asList("0012000045" + notes[0], "0000700008" + notes[1])),
                prefs.getStringSet(SCROLL_KEY, null));

        controller.restart().start().resume();
        TestSupport.openNote(main, NoteStore.getNote(NoteStore.indexOfName(main, notes[1])).title);
        // The second note's record 0000700008 gives a vertical scroll of 8, which is the second
        // five-digit field.
        assertEquals(8, main.noteEditText.getScrollY());
        menu(main, R.id.action_delete_current);
        TestSupport.yes(TestSupport.latestDialog());
        // Deleting that note removes its record from the stored set at once, without waiting for a
        // stop.
        assertEquals(new HashSet<>(Arrays.asList("0012000045" + notes[0])), prefs.getStringSet(SCROLL_KEY, null));
    }
}
