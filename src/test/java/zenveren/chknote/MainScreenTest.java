/*
 * Robolectric tests of the main screen: the example notes and phrases made on a first start,
 * opening notes from the dialog and from the link panel, making, copying and deleting notes,
 * checking and folding checklist items, writing text on pause with a version file, the
 * checked-first option and the splitter between list and text. Helpers read the screen back as
 * plain values, such as the visible checkbox labels with their marks, the action-bar title and the
 * .chknote files on disk, so each test compares against literal lists and file contents. The last
 * test writes a note file by hand and checks how the states of parents and children read from it
 * are shown and saved again.
 */
package zenveren.chknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenveren.chknote.TestSupport.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.checklist.NoteFile;
import app.checklist.NoteLinkSpan;
import app.checklist.NotePrefs;
import app.checklist.NoteStore;
import app.checklist.PhraseItem;
import phrases.PhraseManager;

/** The main screen's notes, checkboxes, text and splitter, and the parent/child rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Titles of the example notes, in the order the open-note dialog lists them.
     */
    private static final List<String> EXAMPLES = Arrays.asList("Before Journey", "Shopping List 1", "Shopping List 2");

    // ---- helpers ----

    /** A finger down and up on the view. */
    private static void tap(View view) {
        // Both events share one down time and land at (2, 2) inside the view. The one-second idle
        // runs the click handling and any work it posts before the caller reads the screen.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void drag(View view, float fromY, float toY) {
        // A vertical drag at x 3 from fromY to toY in a single move event, using coordinates local
        // to the view that gets the events.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 3, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 3, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 3, toY, 0));
        TestSupport.idle();
    }

    /**
     * Only visible checkboxes count, so the children of a folded parent drop out of the lists the
     * tests compare.
     */
    private static List<CheckBox> boxes(MainActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.chkLayout);
        List<CheckBox> result = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof CheckBox && v.getVisibility() == View.VISIBLE) result.add((CheckBox) v);
        }
        return result;
    }

    /** The checkboxes as the screen shows them, "[x] label" or "[ ] label", top to bottom. */
    private static List<String> shown(MainActivity activity) {
        List<String> result = new ArrayList<>();
        for (CheckBox box : boxes(activity)) result.add((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
        return result;
    }

    /**
     * Matches the exact label text, including markers such as < or *. It returns null when no
     * visible box matches, so a tap that follows would fail.
     */
    private static CheckBox box(MainActivity activity, String label) {
        for (CheckBox box : boxes(activity)) if (label.contentEquals(box.getText())) return box;
        return null;
    }

    private static int indent(CheckBox box) {
        // Left margin of the box's RelativeLayout params, which the parent/child test reads as a
        // child's indent.
        return ((RelativeLayout.LayoutParams) box.getLayoutParams()).leftMargin;
    }

    private static String title(MainActivity activity) {
        // The action-bar title as a string; the tests expect it to be empty when no note is open.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static NoteFile current(MainActivity activity) {
        // The note at the stored default index, which is the note the screen shows.
        return NoteStore.getNote(NotePrefs.getDefaultNoteInt(activity));
    }

    private static List<String> noteFiles(Context context) {
        List<String> names = new ArrayList<>();
        // Version files are left out because their names go on past .chknote.
        for (String name : context.getFilesDir().list()) if (name.endsWith(".chknote")) names.add(name);
        return names;
    }

    private static List<String> dialogItems(android.app.Dialog dialog) {
        ListAdapter adapter = ((AlertDialog) dialog).getListView().getAdapter();
        List<String> items = new ArrayList<>();
        // Row texts of a list dialog, taken from its adapter's items.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private static int phraseCount(Context context) {
        // Number of stored phrases, read through PhraseManager.getPhrases.
        List<PhraseItem> items = new ArrayList<>();
        PhraseManager.getInstance(context).getPhrases(items);
        return items.size();
    }

    // ---- the actions ----

    /** the example notes and phrases are made once; the open-note list and the note links are offered. */
    @Test
    public void firstStart_makesExamplesOnceAndOffersThem() {
        MainActivity activity = TestSupport.startMain();
        assertEquals(3, noteFiles(activity).size());
        assertEquals(" 3 example notes created", ShadowToast.getTextOfLatestToast());
        android.app.Dialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Open Note", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        assertEquals(EXAMPLES, dialogItems(dialog));
        assertEquals(View.VISIBLE, activity.quickOpenPanel.getVisibility());
        assertEquals("Before Journey  Shopping List 1  Shopping List 2", activity.summaryText.getText().toString());
        // No note is open yet, so the title is empty while the open-note dialog waits for a
        // choice.
        assertEquals("", title(activity));
        assertEquals(3, phraseCount(activity));

        // The user clears the phrases; a second start of the app makes neither notes nor phrases again.
        PhraseManager.getInstance(activity).importPhrases(activity, new ArrayList<>(), true);
        MainActivity again = TestSupport.startMain();
        assertEquals(3, noteFiles(again).size());
        assertEquals(3, NoteStore.getNoteCount(again));
        assertEquals(0, phraseCount(again));
    }

    /** a note opened from the dialog or from a link shows its title, checkboxes and text. */
    @Test
    public void openNote_fromDialogAndFromLink() {
        MainActivity activity = TestSupport.startMain();
        TestSupport.openNote(activity, "Before Journey");
        assertEquals("Before Journey", title(activity));
        List<String> boxes = shown(activity);
        assertEquals(10, boxes.size());
        assertEquals("[ ] Turn off the water", boxes.get(0));
        // The * ends the label of the item that has extra info, as the note's own text explains.
        assertEquals("[ ] Close all windows*", boxes.get(1));
        assertEquals("Example note with much extra spacing between the checkboxes.\n"
                + "The * on the 2'nd checkbox indicates that long-clicking it, will show extra info.\n",
                activity.noteEditText.getText().toString());
        assertTrue(activity.noteEditText.isEnabled());

        // The summary text has one NoteLinkSpan per title; clicking the span over Shopping List 1
        // opens that note.
        Spanned links = (Spanned) activity.summaryText.getText();
        int at = links.toString().indexOf("Shopping List 1");
        NoteLinkSpan[] spans = links.getSpans(at, at + 1, NoteLinkSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(activity.summaryText);
        TestSupport.idle();
        assertEquals("Shopping List 1", title(activity));
        // Fruit < is a parent row shown unfolded; the fold test shows its folded form Fruit >.
        assertEquals("[ ] Fruit <", shown(activity).get(3));
        assertEquals("Example note with some checkboxes arranged as parent/child.\n", activity.noteEditText.getText().toString());
    }

    /** "Untitled N" is made, written, opened, and its configuration screen opened. */
    @Test
    public void newBlankNote_isMadeOpenedAndConfigured() throws Exception {
        MainActivity activity = TestSupport.startMain();
        menu(activity, R.id.action_new_blank_note);
        assertEquals("Untitled 1", title(activity));
        assertEquals(NoteConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, noteFiles(activity).size());
        // A blank note's file begins with its title, then 50 and 0 on the next lines, and the new
        // note shows no checkboxes.
        assertTrue(TestSupport.read(activity, current(activity).fileName).startsWith("Untitled 1\n50\n0\n"));
        assertTrue(shown(activity).isEmpty());
        assertTrue(activity.summaryText.getText().toString().contains("Untitled 1"));

        // The number after Untitled goes up with each new blank note.
        menu(activity, R.id.action_new_blank_note);
        assertEquals("Untitled 2", title(activity));
        assertEquals(NoteConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, noteFiles(activity).size());
    }

    /** the copy is named " - copy", then " - copy 2", holds the same content, and is configured. */
    @Test
    public void copyNote_namesCopiesAndKeepsContent() throws Exception {
        MainActivity activity = TestSupport.startMain();
        NoteFile original = TestSupport.openNote(activity, "Before Journey");
        // Checking an item before copying shows that the copy keeps checked states as well as
        // text.
        tap(box(activity, "Pull the curtains"));
        menu(activity, R.id.action_copy_note);
        assertEquals("Before Journey - copy", title(activity));
        assertEquals(NoteConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[x] Pull the curtains", shown(activity).get(2));
        String copied = TestSupport.read(activity, current(activity).fileName);
        // The copy's file equals the original's file except for its first line, the title.
        assertEquals(TestSupport.read(activity, original.fileName).replaceFirst("^Before Journey\n", "Before Journey - copy\n"), copied);
        assertTrue(copied.contains("\n1Pull the curtains\n"));

        // A second copy of the same note gets the suffix - copy 2, because - copy is taken.
        TestSupport.openNote(activity, "Before Journey");
        menu(activity, R.id.action_copy_note);
        assertEquals("Before Journey - copy 2", title(activity));
        assertEquals(5, noteFiles(activity).size());
    }

    /** delete the current note after a yes (a no keeps it), and all notes after a yes, with a count. */
    @Test
    public void deleteCurrentAndDeleteAll_afterYes() {
        MainActivity activity = TestSupport.startMain();
        NoteFile note = TestSupport.openNote(activity, "Before Journey");
        File file = new File(activity.getFilesDir(), note.fileName);

        menu(activity, R.id.action_delete_current);
        android.app.Dialog confirm = TestSupport.latestDialog();
        assertEquals("Delete the note \"Before Journey\"?", TestSupport.message(confirm));
        // The negative button leaves both the file and the open note in place.
        TestSupport.clickButton(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertEquals("Before Journey", title(activity));

        menu(activity, R.id.action_delete_current);
        TestSupport.yes(TestSupport.latestDialog());
        // After a yes, the note's file is gone, no note is open, and the link panel lists the two
        // other notes.
        assertFalse(file.exists());
        assertEquals(2, noteFiles(activity).size());
        assertEquals("", title(activity));
        assertTrue(shown(activity).isEmpty());
        assertEquals("Shopping List 1  Shopping List 2", activity.summaryText.getText().toString());

        menu(activity, R.id.action_delete_all);
        confirm = TestSupport.latestDialog();
        assertEquals("Delete all notes?", TestSupport.message(confirm));
        TestSupport.yes(confirm);
        assertTrue(noteFiles(activity).isEmpty());
        // The toast counts the notes deleted: two here, because one was already removed.
        assertEquals("2 notes deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.summaryText.getText().toString());
    }

    /** check a child and its parent follows; a parent click folds/unfolds; mark all and none. */
    @Test
    public void checkItems_parentFollowsChildren_foldAndMark() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity activity = controller.get();
        NoteFile note = TestSupport.openNote(activity, "Shopping List 1");
        assertEquals(Arrays.asList("[ ] Bread", "[ ] Butter", "[ ] Milk", "[ ] Fruit <", "[ ] Apples", "[ ] Bananas",
                "[ ] Nectarines", "[ ] Oranges", "[ ] Vegetables <", "[ ] Beans", "[ ] Carrots", "[ ] Radish",
                "[ ] Tomatoes"), shown(activity));

        // Checking Apples and Bananas checks Fruit. Unchecking only Apples leaves Fruit checked;
        // unchecking Bananas as well clears it.
        tap(box(activity, "Apples"));
        tap(box(activity, "Bananas"));
        assertTrue(box(activity, "Fruit <").isChecked());
        tap(box(activity, "Apples"));
        assertTrue("a parent shows checked while any child is", box(activity, "Fruit <").isChecked());
        tap(box(activity, "Bananas"));
        assertFalse(box(activity, "Fruit <").isChecked());
        tap(box(activity, "Milk"));
        assertTrue(box(activity, "Milk").isChecked());

        // With Apples checked again, a click on Fruit < folds it: its four children leave the
        // visible list and the label turns to Fruit >.
        tap(box(activity, "Apples"));
        tap(box(activity, "Fruit <"));
        assertEquals(Arrays.asList("[ ] Bread", "[ ] Butter", "[x] Milk", "[x] Fruit >", "[ ] Vegetables <", "[ ] Beans",
                "[ ] Carrots", "[ ] Radish", "[ ] Tomatoes"), shown(activity));
        controller.pause();
        String file = TestSupport.read(activity, note.fileName);
        assertTrue(file, file.contains("\n1Milk\n50Fruit\n9Apples\n8Bananas\n"));
        controller.resume();
        TestSupport.idle();

        // Clicking the folded parent unfolds it, and Apples comes back still checked.
        tap(box(activity, "Fruit >"));
        assertEquals("[x] Fruit <", shown(activity).get(3));
        assertEquals("[x] Apples", shown(activity).get(4));

        // Mark all checks every visible box and sets itemChecked at both ends of the item list, 0
        // and 12.
        menu(activity, R.id.action_mark_all);
        for (String s : shown(activity)) assertTrue(s, s.startsWith("[x] "));
        assertTrue(note.itemChecked[0] && note.itemChecked[12]);
        menu(activity, R.id.action_mark_none);
        for (String s : shown(activity)) assertTrue(s, s.startsWith("[ ] "));
        // The boxes' listeners carry the marks into the note (parents are worked out from their children).
        for (int i = 0; i < note.itemChecked.length; i++) if (note.itemKinds[i] != -1 && note.itemKinds[i] != -2) assertFalse(note.itemLabels[i], note.itemChecked[i]);
    }

    /** an edit of the text is written when the screen pauses, the file before it kept as a version. */
    @Test
    public void editText_writtenOnPauseWithVersion() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity activity = controller.get();
        NoteFile note = TestSupport.openNote(activity, "Before Journey");
        String before = TestSupport.read(activity, note.fileName);

        activity.noteEditText.getText().append("Pack the bags.");
        assertEquals("written only on pause", before, TestSupport.read(activity, note.fileName));
        controller.pause();

        String after = TestSupport.read(activity, note.fileName);
        assertTrue(after, after.endsWith("will show extra info.\nPack the bags."));
        // Versions are named as the note file plus more characters. Exactly one appears, and it
        // holds the text from before the edit.
        List<String> versions = new ArrayList<>();
        for (String name : activity.getFilesDir().list()) {
            if (name.startsWith(note.fileName) && !name.equals(note.fileName)) versions.add(name);
        }
        assertEquals(1, versions.size());
        assertEquals(before, TestSupport.read(activity, versions.get(0)));
    }

    /** option one from the menu shows checked items first and "^" before the title. */
    @Test
    public void optionOne_checkedFirstWithCaret() throws Exception {
        MainActivity activity = TestSupport.startMain();
        NoteFile note = TestSupport.openNote(activity, "Shopping List 1");
        tap(box(activity, "Milk"));
        tap(box(activity, "Carrots"));

        // Turning option one on puts ^ before the title and sorts checked rows first. Here that is
        // Milk, then the checked parent Vegetables with its checked child Carrots, then the
        // unchecked Bread.
        menu(activity, R.id.action_prefix_labels_ximes_option_one);
        assertEquals("^Shopping List 1", title(activity));
        assertEquals(Arrays.asList("[x] Milk", "[x] Vegetables <", "[x] Carrots", "[ ] Bread"), shown(activity).subList(0, 4));
        // The fourth line of the file starts with 1 while the option is on, and with 0 once it is
        // turned off again.
        assertTrue(TestSupport.read(activity, note.fileName).startsWith("Shopping List 1\n60\n13\n1"));

        menu(activity, R.id.action_prefix_labels_ximes_option_one);
        assertEquals("Shopping List 1", title(activity));
        // With the option off, Bread is back at the top in its stored order.
        assertEquals("[ ] Bread", shown(activity).get(0));
        assertTrue(TestSupport.read(activity, note.fileName).startsWith("Shopping List 1\n60\n13\n0"));
    }

    /** dragging the splitter moves the share of list and text; at a limit the splitter goes. */
    @Test
    public void splitterDrag_changesShare() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity activity = controller.get();
        NoteFile note = TestSupport.openNote(activity, "Before Journey");
        // The root's height is the scale for the drag distances below.
        int height = activity.noteRootView.getHeight();
        assertTrue("laid out", height > 0);

        // Up by 25.5 % of the height: the list's share goes from 70 to 45.
        drag(activity.splitter, height, height - height * 0.255f);
        // note.ratio is the list's share. The list's weight takes that share and the text's weight
        // the rest, 45 and 55 here, and the pause writes the ratio as the file's second line.
        assertEquals(45, note.ratio);
        assertEquals(45f, ((LinearLayout.LayoutParams) activity.checklistScroll.getLayoutParams()).weight, 0f);
        assertEquals(55f, ((LinearLayout.LayoutParams) activity.noteEditText.getLayoutParams()).weight, 0f);
        assertEquals(View.VISIBLE, activity.splitter.getVisibility());
        controller.pause();
        assertTrue(TestSupport.read(activity, note.fileName).startsWith("Before Journey\n45\n"));
        controller.resume();
        TestSupport.idle();

        // Far down: the list takes it all and the splitter is gone.
        drag(activity.splitter, 0, height * 3f);
        // A drag far past the view gives the list a share of 100. The splitter is hidden and the
        // text's weight drops to 0.
        assertEquals(100, note.ratio);
        assertEquals(View.GONE, activity.splitter.getVisibility());
        assertEquals(0f, ((LinearLayout.LayoutParams) activity.noteEditText.getLayoutParams()).weight, 0f);
    }

    // ---- the parent/child rules ----

    /** A note file as the app reads it: a parent shows checked exactly when a child is (whatever the file says). */
    @Test
    public void parentChildRules_fromFile() throws Exception {
        TestSupport.freshInstall();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "rules.chknote"))) {
            // The hand-written file has the parents Open and Stale, each followed by one child
            // line, Kid and Late kid, and ends with the note text Text.
            out.write(("Rules\n50\n4\n00000010\n41Open\n9Kid\n51Stale\n8Late kid\nText")
                    .getBytes(StandardCharsets.UTF_8));
        }
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity activity = controller.get();
        NoteFile note = TestSupport.openNote(activity, "Rules");

        // Open shows checked because Kid is, and Stale shows unchecked because Late kid is not.
        // Late kid is indented 40, as a child.
        assertEquals(Arrays.asList("[x] Open <", "[x] Kid", "[ ] Stale <", "[ ] Late kid"), shown(activity));
        assertEquals(40, indent(box(activity, "Late kid")));

        tap(box(activity, "Late kid"));
        assertEquals(Arrays.asList("[x] Open <", "[x] Kid", "[x] Stale <", "[x] Late kid"), shown(activity));
        controller.pause();
        assertTrue(TestSupport.read(activity, note.fileName).startsWith("Rules\n50\n4\n00000010\n51Open\n9Kid\n51Stale\n9Late kid\n"));
    }
}
