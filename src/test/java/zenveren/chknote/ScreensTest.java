/*
 * Drives the app's secondary screens end to end on Robolectric, starting from the main screen.
 * Each step follows the real flow: a menu item or button on one activity starts another, open
 * picks up that intent and builds the target with it, the test works its views, and close tears
 * the finished screen down and hands its result back to the caller. Checks then look at what the
 * main screen shows, at the note files in the files directory and at preferences, often after
 * restart builds a new main activity to prove what was stored.
 */
package zenveren.chknote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import app.checklist.*;
import app.menu.*;
import phrases.PhraseManager;

/** The screens besides the main one, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The main screen under test; restart replaces it, and later steps must use the new one.
     */
    private MainActivity main;

    @Before
    public void start() {
        // The screens' statics as a new process has them.
        NoteConfigActivity.checkedMode = true;
        NoteConfigActivity.noteFileName = "";
        PhraseConfigActivity.globalConfigDirty = false;
        main = TestSupport.startMain();
    }

    /**
     * Runs the main looper's tasks due within 100 ms, so posted and briefly delayed work finishes
     * before the next assertion; most helpers that act call it.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // A new process: statics gone, files and preferences kept.
    private static MainActivity restart() {
        MainActivity m = TestSupport.startMain();
        settle();
        return m;
    }

    /**
     * Takes the caller's next started intent, so calls must follow the order in which screens were
     * started, and fails if that intent targets another class. Building with the same intent
     * passes its extras on, and setup takes the screen through create, start and resume.
     */
    private static <T extends Activity> ActivityController<T> open(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        settle();
        return c;
    }

    // The finished screen pauses and goes; its result reaches the caller.
    private static void close(ActivityController<?> screen, Activity caller) {
        Activity a = screen.get();
        // Fails unless the screen has already called finish.
        assertTrue(a.isFinishing());
        screen.pause().stop().destroy();
        // The screen's own intent lets the shadow find the request the caller made, so the
        // caller's result handler gets the code and data the screen set.
        shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        settle();
    }

    /**
     * Leaves through the action bar's Up item; the screen must finish on it for close to pass.
     */
    private static void up(ActivityController<?> screen, Activity caller) {
        menu(screen.get(), android.R.id.home);
        close(screen, caller);
    }

    private static void menu(Activity a, int id) {
        TestSupport.menu(a, id);
        settle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    /**
     * Taps each position in order; in list mode the taps build up a selection of several rows, as
     * the delete-all case at the end shows.
     */
    private static void row(NoteConfigActivity cfg, int... positions) {
        for (int p : positions) shadowOf(cfg.listView).performItemClick(p);
        settle();
    }

    private static List<String> phrases(PhraseConfigActivity p) {
        return ((List<?>) p.phraseAdapter.items).stream().map(item -> ((PhraseItem) item).text).collect(Collectors.toList());
    }

    /**
     * Only CheckBox children count, so other views in the checklist layout are skipped.
     */
    private static List<String> labels(MainActivity m) {
        List<String> labels = new ArrayList<>();
        ViewGroup layout = m.findViewById(R.id.chkLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CheckBox) labels.add(((CheckBox) layout.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * The view tagged with the item's index carries the item's indent as its left margin.
     */
    private static int indent(MainActivity m, int item) {
        return ((RelativeLayout.LayoutParams) m.findViewById(R.id.chkLayout).findViewWithTag(item).getLayoutParams()).leftMargin;
    }

    /**
     * The config screen opens on its options; listMode switches it to the row list with the
     * checkbox mode button.
     */
    private ActivityController<NoteConfigActivity> configure(boolean listMode) {
        menu(main, R.id.action_edit_note);
        ActivityController<NoteConfigActivity> c = open(main, NoteConfigActivity.class);
        if (listMode) click(c.get(), R.id.configureCheckboxModeButton);
        return c;
    }

    /**
     * Called right after a button that opens the row editor; the OK result goes back to the config
     * screen.
     */
    private static void nameRow(NoteConfigActivity cfg, String name) {
        ActivityController<EditCheckBoxActivity> e = open(cfg, EditCheckBoxActivity.class);
        type(e.get(), R.id.editCheckBoxName, name);
        click(e.get(), R.id.buttonEditCheckboxOk);
        close(e, cfg);
    }

    // Drags a row by its handle down to row to, a fifth of a row at a time, as a finger would.
    private static void drag(RecyclerView list, int handleId, int from, int to) {
        View row = list.getChildAt(from), handle = row.findViewById(handleId);
        // The touch point is the handle's centre, in the list's coordinates.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Five moves per row plus one: from 0 to 2 that is 11 moves, the last one 11/5 = 2.2 rows
        // down, just past the target row.
        int steps = (to - from) * 5 + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One extra round sends ACTION_UP at the last move's position, since min caps the offset
        // at steps.
        for (int s = 1; s <= steps + 1; s++) {
            int action = s <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Events are 20 ms apart with a settle after each, so the list handles every move
            // before the next.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, action, x, y + Math.min(s, steps) * row.getHeight() / 5f, 0));
            settle();
        }
    }

    private ActivityController<PhraseConfigActivity> openPhrases() {
        // The phrases menu works on the open note.
        TestSupport.openNote(main, "Before Journey");
        menu(main, R.id.action_manage_presets);
        Dialog pick = TestSupport.latestDialog();
        // The last entry of the list dialog this menu opens leads to the phrase screen, which open
        // then checks.
        TestSupport.clickItem(pick, ((AlertDialog) pick).getListView().getCount() - 1);
        return open(main, PhraseConfigActivity.class);
    }

    // Opens a phrase row's popup with its "more" button and clicks the entry with that title.
    private static void popup(PhraseConfigActivity p, int row, int title) {
        p.phraseList.getChildAt(row).findViewById(R.id.phraseMore).performClick();
        settle();
        // Popups are windows added to the window manager; the newest one is the last view added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(p.getWindowManager())).getViews();
        ArrayList<View> found = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(found, p.getString(title), View.FIND_VIEWS_WITH_TEXT);
        // The matched text sits in a ListView row, so its parent is the list to click through.
        ListView list = (ListView) found.get(0).getParent();
        list.performItemClick(found.get(0), list.getPositionForView(found.get(0)), 0);
        settle();
    }

    /**
     * The editor must open filled with shown; the new text is then saved and the result goes back
     * to the phrase screen.
     */
    private static void editPhrase(PhraseConfigActivity p, String shown, String text) {
        ActivityController<EditPhraseActivity> e = open(p, EditPhraseActivity.class);
        assertEquals(shown, text(e.get(), R.id.editPhrase));
        type(e.get(), R.id.editPhrase, text);
        click(e.get(), R.id.buttonPhraseSave);
        close(e, p);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void noteConfiguration_optionsSavedOnUpAndOnPause() throws Exception {
        String name = TestSupport.openNote(main, "Shopping List 1").fileName;
        ActivityController<NoteConfigActivity> c = configure(false);
        type(c.get(), R.id.noteConfigNameEditText, "Groceries");
        // Spinner positions map straight to values: position 30 becomes ratio 30 on the header's
        // second line and layout weight 30.
        select(c.get(), R.id.noteDefaultPercentSpinner, 30);
        // Position 2 appears as the style digit 2 in the options line.
        select(c.get(), R.id.noteDrawerChecklistSpinner, 2);
        select(c.get(), R.id.noteIndentSpinner, 3);
        for (int id : new int[] { R.id.optionDrawerClosingCheckbox, R.id.optionStrikethroughCheckbox, R.id.optionHidePercentCheckbox,
                R.id.optionHideSubsequentChildrenCheckbox, R.id.optionHideDetailsCheckbox, R.id.optionUseAlternateBackgroundCheckbox }) {
            click(c.get(), id);
        }
        up(c, main);
        assertEquals("Groceries", String.valueOf(main.getSupportActionBar().getTitle()));
        // Options three and six were on: each click turned one over.
        assertTrue(TestSupport.read(main, name).startsWith("Groceries\n30\n13\n01021101\n"));
        assertEquals(30f, ((LinearLayout.LayoutParams) main.checklistScroll.getLayoutParams()).weight, 0f);
        assertTrue(main.findViewById(R.id.hiddenElement) != null);
        // Indent position 3 gives a left margin of 30 to item 4, Apples, a child in this note.
        assertEquals(30, indent(main, 4));

        c = configure(false);
        select(c.get(), R.id.noteDefaultPercentSpinner, 80);
        // Back instead of Up: the 80 still reaches the file, which the restart below reads.
        c.get().onBackPressed();
        close(c, main);
        main = restart();
        NoteFile note = NoteStore.getNote(NotePrefs.getDefaultNoteInt(main));
        assertEquals("Groceries 80", note.title + " " + note.ratio);
        assertEquals(30, indent(main, 4));
    }

    @Test
    public void noteConfiguration_listModeEditsRowsAndKeepsAVersion() throws Exception {
        String name = TestSupport.openNote(main, "Shopping List 1").fileName;
        ActivityController<NoteConfigActivity> c = configure(true);
        NoteConfigActivity cfg = c.get();
        assertEquals(View.GONE, cfg.findViewById(R.id.noteConfigNameEditText).getVisibility());
        // From Bread, Butter, Milk: Bread moves down and is deleted, leaving Butter, Milk; Jam
        // goes in below Butter, a copy named Honey lands below Jam and moves up, and a blank row
        // goes in above Honey, giving Butter, blank, Honey, Jam, Milk.
        row(cfg, 0);
        // With the first row selected, editing works but there is no row above to move to.
        assertTrue(cfg.editButton.isEnabled() && !cfg.moveUpButton.isEnabled());
        click(cfg, R.id.configurationMoveSelectedDownButton);
        click(cfg, R.id.noteConfigDeleteCheckboxButton);
        row(cfg, 0);
        click(cfg, R.id.noteConfigInsertCheckboxBelowButton);
        nameRow(cfg, "Jam");
        click(cfg, R.id.noteConfigCopyCheckboxButton);
        nameRow(cfg, "Honey");
        click(cfg, R.id.configurationMoveSelectedUpButton);
        click(cfg, R.id.noteConfigInsertCheckboxAboveButton);
        nameRow(cfg, "");
        up(c, main);
        // A blank name comes back as a space.
        assertEquals(Arrays.asList("Butter", " ", "Honey", "Jam", "Milk", "Fruit <", "Apples"), labels(main).subList(0, 7));
        // Each edited row is written as a plain unchecked item, code 0.
        assertTrue(TestSupport.read(main, name).contains("\n0Butter\n0 \n0Honey\n0Jam\n0Milk\n41Fruit\n8Apples\n"));
        // Other files whose names start with the note's name are its kept versions; one holds the
        // rows as they were before this edit.
        String[] versions = main.getFilesDir().list((dir, n) -> n.startsWith(name) && !n.equals(name));
        assertEquals(1, versions.length);
        assertTrue(TestSupport.read(main, versions[0]).contains("\n0Bread\n0Butter\n0Milk\n"));
    }

    @Test
    public void editCheckbox_nameExtraInfoTypeAndStepping() throws Exception {
        String name = TestSupport.openNote(main, "Shopping List 1").fileName;
        ActivityController<NoteConfigActivity> c = configure(true);
        row(c.get(), 12);
        click(c.get(), R.id.noteConfigEditCheckboxButton);
        ActivityController<EditCheckBoxActivity> e = open(c.get(), EditCheckBoxActivity.class);
        assertFalse("no next row", e.get().findViewById(R.id.buttonEditCheckboxAdd).isEnabled());
        click(e.get(), R.id.buttonEditCheckboxOk);
        close(e, c.get());
        row(c.get(), 12, 0);
        click(c.get(), R.id.noteConfigEditCheckboxButton);
        e = open(c.get(), EditCheckBoxActivity.class);
        assertEquals("Bread", text(e.get(), R.id.editCheckBoxName));
        assertTrue(e.get().normalTypeRadio.isChecked());
        assertFalse("no previous row", e.get().findViewById(R.id.buttonEditCheckboxDel).isEnabled());
        type(e.get(), R.id.editCheckBoxName, "Cream");
        type(e.get(), R.id.editCheckBoxExtra, "low\nfat");
        click(e.get(), R.id.radioButtonEditCheckboxTypeNPC);
        // Add saves this row, and the config screen answers the result by opening the editor again
        // on the next row, Butter; Del then steps back to the previous row and shows the changes
        // just saved.
        click(e.get(), R.id.buttonEditCheckboxAdd);
        close(e, c.get());
        e = open(c.get(), EditCheckBoxActivity.class);
        assertEquals("Butter", text(e.get(), R.id.editCheckBoxName));
        click(e.get(), R.id.buttonEditCheckboxDel);
        close(e, c.get());
        e = open(c.get(), EditCheckBoxActivity.class);
        assertEquals("Cream low\nfat", text(e.get(), R.id.editCheckBoxName) + " " + text(e.get(), R.id.editCheckBoxExtra));
        // The NPC radio chosen before reads back as the parent type.
        assertTrue(e.get().parentTypeRadio.isChecked());
        click(e.get(), R.id.buttonEditCheckboxHelp);
        assertEquals("editcheckbox", shadowOf(e.get()).getNextStartedActivity().getStringExtra(HelpActivity.INTENT_ANCHOR_KEY));
        click(e.get(), R.id.buttonEditCheckboxOk);
        close(e, c.get());
        // Every editor the config screen started has been taken already, so OK on the last one
        // started nothing more.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        up(c, main);
        assertEquals("Cream* >", labels(main).get(0));
        // Stored as an unchecked parent with extra info (60), its two lines joined by __NL__.
        assertTrue(TestSupport.read(main, name).contains("\n60Cream\nlow__NL__fat\n0Butter\n"));
    }

    @Test
    public void labelsAsText_savedOnUpAndOnPause() throws Exception {
        String name = TestSupport.openNote(main, "Before Journey").fileName;
        // Checks item 1 before the text edit, so the file shows which label takes over the check
        // mark.
        main.findViewById(R.id.chkLayout).findViewWithTag(1).performClick();
        menu(main, R.id.action_manage_strings);
        ActivityController<ConfigCheckboxesAsTextActivity> c = open(main, ConfigCheckboxesAsTextActivity.class);
        assertTrue(text(c.get(), R.id.editCheckboxesText).startsWith("Turn off the water\nClose all windows\n"));
        type(c.get(), R.id.editCheckboxesText, "Passport\nTickets\n");
        up(c, main);
        // The second label keeps the second item's check mark and extra info.
        assertEquals(Arrays.asList("Passport", "Tickets*"), labels(main));
        // Tickets gets code 3: checked, with an extra-info line, both from the second item.
        assertTrue(TestSupport.read(main, name).startsWith("Before Journey\n70\n2\n00030010\n0Passport\n3Tickets\n"));

        // Line breaks only, left with Back: saved on pause, and no checkboxes are left.
        menu(main, R.id.action_manage_strings);
        c = open(main, ConfigCheckboxesAsTextActivity.class);
        // Blank lines make no items, so the count drops to 0.
        type(c.get(), R.id.editCheckboxesText, "\n\n");
        c.get().onBackPressed();
        close(c, main);
        main = restart();
        assertEquals(0, labels(main).size());
        assertTrue(TestSupport.read(main, name).startsWith("Before Journey\n70\n0\n"));
    }

    @Test
    public void sortNotes_customOrderByDraggingAndBackToAlphabetical() {
        menu(main, R.id.action_sort_notes);
        ActivityController<SortNotesActivity> c = open(main, SortNotesActivity.class);
        assertTrue(c.get().alphaSortButton.isChecked());
        // The note list stays hidden while alphabetical order is chosen.
        assertEquals(View.INVISIBLE, c.get().noteList.getVisibility());
        click(c.get(), R.id.custom_sort);
        assertEquals(View.VISIBLE, c.get().noteList.getVisibility());
        // Moves the first note, Before Journey, down to the third place.
        drag(c.get().noteList, R.id.sort_notes_handle, 0, 2);
        up(c, main);
        String custom = "Shopping List 1  Shopping List 2  Before Journey";
        // The summary joins the titles, in their current order, with two spaces.
        assertEquals(custom, main.summaryText.getText().toString());
        main = restart();
        assertEquals(custom, main.summaryText.getText().toString());

        menu(main, R.id.action_sort_notes);
        c = open(main, SortNotesActivity.class);
        assertTrue(c.get().customSortButton.isChecked());
        click(c.get(), R.id.alpha_sort);
        up(c, main);
        assertEquals("Before Journey  Shopping List 1  Shopping List 2", main.summaryText.getText().toString());
    }

    @Test
    public void restore_stepsThroughVersionsAndRestoresOne() throws Exception {
        String name = TestSupport.openNote(main, "Before Journey").fileName;
        String old = main.noteEditText.getText().toString();
        menu(main, R.id.action_version_most_recent);
        ActivityController<RestoreActivity> c = open(main, RestoreActivity.class);
        // With only the current file there is nothing to step through, so the screen shows a toast
        // and finishes at once.
        assertEquals("There are no old versions of this note.", ShadowToast.getTextOfLatestToast());
        close(c, main);

        main.noteEditText.setText("Edited text\n");
        menu(main, R.id.action_version_most_recent);
        c = open(main, RestoreActivity.class);
        RestoreActivity r = c.get();
        // The newest entry is the current text, so there is nothing newer to step to and nothing
        // to restore.
        assertEquals("Current\n ", text(r, R.id.dateView));
        assertTrue(text(r, R.id.noteView).endsWith("Edited text\n"));
        assertFalse(r.restoreButton.isEnabled() || r.nextButton.isEnabled());
        // One step back shows the version holding the text from before the edit; it is the only
        // one, so the back button turns off.
        click(r, R.id.prev_button);
        assertNotEquals("Current\n ", text(r, R.id.dateView));
        assertTrue(text(r, R.id.noteView).endsWith(old));
        assertFalse(r.prevButton.isEnabled());
        click(r, R.id.restore_button);
        close(c, main);
        // Restoring puts the old text in the editor and in the note file.
        assertEquals(old, main.noteEditText.getText().toString());
        assertTrue(TestSupport.read(main, name).endsWith(old));
        boolean kept = false;
        for (String n : main.getFilesDir().list((dir, n) -> n.startsWith(name) && !n.equals(name))) kept |= TestSupport.read(main, n).endsWith("Edited text\n");
        assertTrue("the text before the restore is kept as a version", kept);

        // With no file of the note left, it says so too and closes.
        for (String n : main.getFilesDir().list((dir, n) -> n.startsWith(name))) new File(main.getFilesDir(), n).delete();
        // With no file left the screen still opens and finishes itself, as close checks.
        menu(main, R.id.action_version_most_recent);
        close(open(main, RestoreActivity.class), main);
    }

    @Test
    public void phraseScreen_addEditCopyDeleteDrag_savedOnPause() {
        ActivityController<PhraseConfigActivity> c = openPhrases();
        PhraseConfigActivity p = c.get();
        assertEquals(Arrays.asList("<yyyy-MM-dd HH:mm> ", "Done: ", "To do: "), phrases(p));
        assertEquals("<yyyy-MM-dd HH:mm> \nType: Time template",
                ((TextView) p.phraseList.getChildAt(0).findViewById(R.id.phrase_row_text)).getText().toString());
        menu(p, R.id.phraseAdd);
        editPhrase(p, "", "Call home");
        // Rows are now template, Done, To do, Call home. Deleting row 1 removes Done; editing the
        // new row 1 turns To do into Later; copying row 2 opens the editor on Call home, saved at
        // the end as Call work.
        popup(p, 1, R.string.phrase_delete);
        popup(p, 1, R.string.phrase_edit);
        editPhrase(p, "To do: ", "Later: ");
        popup(p, 2, R.string.phrase_copy);
        editPhrase(p, "Call home", "Call work");
        // Saved on pause; the revert then sets a new adapter on the list: the drag moves its rows.
        c.pause().resume();
        menu(p, R.id.phraseRevert);
        drag(p.phraseList, R.id.phrase_row_handle_img, 0, 1);
        List<String> expected = Arrays.asList("Later: ", "<yyyy-MM-dd HH:mm> ", "Call home", "Call work");
        assertEquals(expected, phrases(p));
        menu(p, android.R.id.home);
        // Up, then the pause, stores the dragged order for the restart to read.
        c.pause().stop().destroy();

        main = restart();
        List<PhraseItem> stored = new ArrayList<>();
        PhraseManager.getInstance(main).getPhrases(stored);
        assertEquals(expected, stored.stream().map(item -> item.text).collect(Collectors.toList()));
        // Flags move with their texts: the template is now second.
        assertTrue(stored.get(1).timeTemplate && !stored.get(0).timeTemplate);
    }

    @Test
    public void phraseScreen_helpRevertAndReset() {
        ActivityController<PhraseConfigActivity> c = openPhrases();
        PhraseConfigActivity p = c.get();
        menu(p, R.id.phraseHelp);
        assertEquals("configurephrase", shadowOf(p).getNextStartedActivity().getStringExtra(HelpActivity.INTENT_ANCHOR_KEY));
        // Revert drops the change not saved yet and rebuilds the list from the store.
        popup(p, 0, R.string.phrase_delete);
        menu(p, R.id.phraseRevert);
        assertEquals(Arrays.asList("<yyyy-MM-dd HH:mm> ", "Done: ", "To do: "), phrases(p));

        menu(p, R.id.phraseReset);
        // With several phrases, reset asks first; yes empties the list, and the pause stores the
        // empty list.
        TestSupport.yes(TestSupport.latestDialog());
        assertEquals(0, phrases(p).size());
        c.pause().resume();
        assertEquals(0, PhraseManager.getInstance(p).phrases.size());

        // With exactly one phrase it goes at once, without asking.
        menu(p, R.id.phraseAdd);
        editPhrase(p, "", "Only");
        int dialogs = ShadowDialog.getShownDialogs().size();
        menu(p, R.id.phraseReset);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, phrases(p).size());
    }

    /**
     * The popup kind depends on screen width: the default qualifiers give the standard popup, a
     * screen 1280dp wide the cascading one; setQualifiers changes the configuration for the rest
     * of this test.
     */
    @Test
    public void popupMenu_cascadesOnlyOnWideScreens() {
        MenuBuilder menu = new MenuBuilder(main);
        View anchor = main.findViewById(R.id.toolbar);
        assertTrue(new MenuPopupHelper(main, menu, anchor, false, 0, 0).getPopup() instanceof StandardMenuPopup);
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        assertTrue(new MenuPopupHelper(main, menu, anchor, false, 0, 0).getPopup() instanceof CascadingMenuPopup);
    }

    @Test
    public void editPhrase_refusesEmptyPhraseAndBadTimePattern() {
        PhraseConfigActivity p = openPhrases().get();
        menu(p, R.id.phraseAdd);
        ActivityController<EditPhraseActivity> e = open(p, EditPhraseActivity.class);
        // Spaces alone count as an empty phrase.
        type(e.get(), R.id.editPhrase, "   ");
        click(e.get(), R.id.buttonPhraseSave);
        assertEquals("Empty phrase not allowed", message());
        // Back while the refusal is shown leaves the editor open.
        e.get().onBackPressed();
        assertFalse(e.get().isFinishing());
        type(e.get(), R.id.editPhrase, "Due <qq>");
        // Ticking the time-template box makes save check the pattern; qq is refused and the editor
        // stays open.
        click(e.get(), R.id.checkBoxTimestampPhrase);
        click(e.get(), R.id.buttonPhraseSave);
        assertTrue(message().startsWith("Invalid timestamp: \"qq\""));
        assertFalse(e.get().isFinishing());
        type(e.get(), R.id.editPhrase, "Due <HH:mm>");
        click(e.get(), R.id.buttonPhraseSave);
        close(e, p);
        // The new phrase is appended after the three examples and keeps its template flag.
        assertEquals("Due <HH:mm>", phrases(p).get(3));
        assertTrue(((PhraseItem) p.phraseAdapter.items.get(3)).timeTemplate);
    }

    @Test
    public void help_opensBundledPageAtTheSection() throws Exception {
        menu(main, R.id.action_help_export_import);
        HelpActivity help = open(main, HelpActivity.class).get();
        menu(help, android.R.id.home);
        assertTrue(help.isFinishing());
        // Every section a screen asks for is in the page.
        try (InputStream in = main.getAssets().open("help_web_page.xhtml")) {
            String page = new String(in.readAllBytes());
            for (String anchor : new String[] { "exportandimport", "exportmanually", "importmanually", "configurephrase",
                    "sorting", "configurenote", "editcheckbox", "editchkastext", "restorenote" }) {
                assertTrue(anchor, page.contains("id=\"" + anchor + "\""));
            }
        }
    }

    @Test
    public void about_versionFilesContactAndDebugCode() throws Exception {
        String name = TestSupport.openNote(main, "Before Journey").fileName;
        menu(main, R.id.action_about_help);
        ActivityController<AboutActivity> c = open(main, AboutActivity.class);
        PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        assertEquals("Checklist Notes v" + info.versionName, text(c.get(), R.id.appInfo));
        String details = text(c.get(), R.id.appDetails);
        assertTrue(details.contains("VersionCode: " + info.versionCode) && details.contains(name + "\n  Before Journey\n"));
        // Without developer mode the details leave out the delete links and the sorting section.
        assertFalse(details.contains("DEL") || details.contains("Sorting:"));
        TextView view = c.get().findViewById(R.id.appDetails);
        ((Spanned) view.getText()).getSpans(0, details.length(), FinishActivitySpan.class)[0].onClick(view);
        close(c, main);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "support@notes.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Checklist Notes v" + info.versionName, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu(main, R.id.action_about_help);
        c = open(main, AboutActivity.class);
        // The options reset menu asks for a code in a dialog's text field; entering this code and
        // confirming turns developer mode on and stores the code.
        menu(c.get(), R.id.resetOptions);
        Dialog code = TestSupport.latestDialog();
        ((EditText) ((ViewGroup) code.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("00002259");
        TestSupport.yes(code);
        assertTrue(MainActivity.developerMode);
        assertEquals("00002259", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_debug_code", ""));
        restart();
        assertTrue("the stored code is read on the next start", MainActivity.developerMode);
        // Recreated, the screen shows the developer details: a DEL link after the note's name,
        // plus scroll and sorting sections.
        view = c.recreate().get().findViewById(R.id.appDetails);
        details = view.getText().toString();
        assertTrue(details.contains(name + "  DEL\n") && details.contains("\nScrolls:\n") && details.contains("\n\nSorting:"));
        String shown = "";
        // After a type 0 span on this path, the latest dialog shows the file text with NL at each
        // line end; clicking the spans on this path also deletes the file, which then drops out of
        // the list.
        for (FileActionSpan span : ((Spanned) view.getText()).getSpans(0, details.length(), FileActionSpan.class)) {
            if (span.path.endsWith(name)) span.onClick(view);
            if (span.path.endsWith(name) && span.type == 0) shown = message();
        }
        assertTrue(shown.startsWith("Before JourneyNL\n70NL\n"));
        assertFalse(new File(main.getFilesDir(), name).exists() || view.getText().toString().contains(name));
    }

    @Test
    public void storedCustomOrder_keysFirstThenTheOtherNotes_onSortScreen() {
        // Custom sorting goes on with a key list of file names joined by ':'. The notes start in
        // alphabetical order, so index 2 is Shopping List 2 and index 0 is Before Journey, and the
        // unkeyed Shopping List 1 follows them.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_alphaSorting_key", false)
                .putString("pref_sorting_key", NoteStore.notes.get(2).fileName + ":" + NoteStore.notes.get(0).fileName).commit();
        main = restart();
        menu(main, R.id.action_sort_notes);
        SortNotesActivity sort = open(main, SortNotesActivity.class).get();
        assertTrue(sort.customSortButton.isChecked());
        assertEquals(Arrays.asList("Shopping List 2", "Before Journey", "Shopping List 1"), sort.noteAdapter.items);
    }

    @Test
    public void configSave_childrenFollowTheNearestParentOnly_blankNameAndNoRows() throws Exception {
        String name = TestSupport.openNote(main, "Shopping List 1").fileName;
        ActivityController<NoteConfigActivity> c = configure(true);
        row(c.get(), 2);
        // Milk moves below Fruit, so a plain row now sits between Fruit and its children.
        click(c.get(), R.id.configurationMoveSelectedDownButton);
        up(c, main);
        // A plain row between a parent and its children cuts them loose; the next parent keeps its own.
        assertTrue(TestSupport.read(main, name).contains("\n41Fruit\n0Milk\n0Apples\n0Bananas\n0Nectarines\n0Oranges\n41Vegetables\n8Beans\n"));
        main = restart();
        // Apples, item 4, lost its parent and its indent, while Beans, item 9, still sits under
        // Vegetables.
        assertEquals(0, indent(main, 4));
        assertEquals(40, indent(main, 9));

        // Reopened in list mode, the row selected before is selected again.
        c = configure(true);
        assertEquals("Milk", c.get().items.get(c.get().findSelectedIndex()).name);
        // Milk stays selected and these taps select every other row, so the delete empties the
        // note.
        row(c.get(), 0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        click(c.get(), R.id.noteConfigDeleteCheckboxButton);
        click(c.get(), R.id.configurePlainModeButton);
        // A name made of spaces is saved as <no name>.
        type(c.get(), R.id.noteConfigNameEditText, "  ");
        up(c, main);
        assertTrue(TestSupport.read(main, name).startsWith("<no name>\n60\n0\n"));
        assertEquals(0, labels(main).size());
    }
}
