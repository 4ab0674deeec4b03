/*
 * Checks, on Robolectric's Android runtime, the note rules that need no screen: the line format
 * that NoteFile.serialize writes and parseNote reads, loading and saving files in the app's
 * private files directory, NoteStore's time templates, sorting, flushing and child-state lookups,
 * the pruning of stored sort keys, and PhraseManager's stored phrases. Text goes either straight
 * through parseNote via a StringReader, or is written with openFileOutput and read back with
 * loadFile or NoteStore.loadNotes. NoteStore, NotePrefs and PhraseManager keep static state that
 * the tests set by hand, so each test starts from TestSupport.freshInstall followed by a
 * preference load.
 */
package zenveren.chknote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checklist.NoteFile;
import app.checklist.NotePrefs;
import app.checklist.NoteStore;
import app.checklist.PhraseItem;
import phrases.PhraseManager;

/** The plain rules the screens rest on: the note file format, time templates, sorting, saving, phrases. */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

    /**
     * The parser joins body lines with this separator and ends the last line with a plain \n, so
     * expectations of read-back note text are built from it rather than from \n alone.
     */
    private static final String LS = NoteFile.LINE_SEPARATOR;

    /** One line of each item code 0 to B, the option flags 1,0,1, style 2, 1,0,0,1, and two lines of text. */
    private static final String EVERY_TYPE = "T\n40\n13\n10121001\n"
            + "0p0\n1p1\n2p2\nn2\n3p3\na__NL__b\n"
            + "40P4\n8c5\n9c6\n"
            + "51P7\nAc8\nn8\nBc9\nn9__NL__\n"
            + "60P10\nn10\n71P11\nn11\n8c12\n"
            + "first line\nsecond";

    /**
     * The Robolectric application; files written through it land in getFilesDir, where loadFile,
     * saveFile and NoteStore.loadNotes look them up by name.
     */
    private Context context;

    @Before
    public void setUp() {
        // Must come first: the preference load below reads whatever state this call leaves.
        TestSupport.freshInstall();
        context = RuntimeEnvironment.getApplication();
        // Reads the preferences of the fresh install (alphabetical sorting on).
        NotePrefs.loadPreferences(context);
    }

    /**
     * Returns parseNote's status as these tests read it: 1 when the whole text was read, 2 when
     * the stopAt line ended the note, -1 or -3 on a read error, -2 on an error in a note that a
     * separator ends; a null stopAt reads to the end of the text.
     */
    private static int parse(NoteFile note, String text, String stopAt) {
        return note.parseNote(new BufferedReader(new StringReader(text)), stopAt, false);
    }

    /**
     * Asserts a full read (status 1), with the input as the failure message so a broken case names
     * its text.
     */
    private static NoteFile parsed(String text) {
        NoteFile note = new NoteFile();
        assertEquals(text, 1, parse(note, text, null));
        return note;
    }

    /**
     * Writes UTF-8 bytes to a private file in the app's files directory, where the note loaders
     * find it by name.
     */
    private void writeFile(String name, String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String readFile(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A note with only file name and title set; every other field keeps NoteFile's defaults.
     */
    private static NoteFile note(String fileName, String title) {
        NoteFile note = new NoteFile();
        note.fileName = fileName;
        note.title = title;
        return note;
    }

    /**
     * Titles in the current order of NoteStore.notes, for checking sort and load order.
     */
    private static List<String> titles() {
        List<String> list = new ArrayList<>();
        for (NoteFile n : NoteStore.notes) list.add(n.title);
        return list;
    }

    @Test
    public void everyItemTypeIsWrittenAndReadBackThroughTheNoteFile() throws Exception {
        NoteFile note = note("t.chknote", "T");
        note.ratio = 40;
        note.optionOne = true;
        note.optionThree = true;
        note.style = 2;
        note.optionFour = true;
        note.optionSix = false;
        note.optionSeven = true;
        note.itemLabels = new String[]{"p0", "p1", "p2", "p3", "P4", "c5", "c6", "P7", "c8", "c9", "P10", "P11", "c12"};
        note.itemChecked = new boolean[]{false, true, false, true, false, false, true, true, false, true, false, true, false};
        // A newline inside extra info is written as __NL__ so the info stays on one line, as
        // a__NL__b in EVERY_TYPE shows.
        note.itemNotes = new String[]{null, "", "n2", "a\nb", null, null, null, null, "n8", "n9\n", "n10", "n11", null};
        // -10 marks a plain item, -1 and -2 the two parent kinds; zero or more is the index of the
        // item's parent, so c5 under P4 holds 4.
        note.itemKinds = new int[]{-10, -10, -10, -10, -1, 4, 4, -2, 7, 7, -1, -2, 11};
        note.note = "first line\nsecond";

        StringBuilder text = new StringBuilder();
        note.serialize(text);
        assertEquals(EVERY_TYPE, text.toString());

        // Cleared first so the assertion proves this save set it.
        note.saveSucceeded = false;
        note.saveFile(context);
        assertTrue(note.saveSucceeded);
        assertEquals(EVERY_TYPE, readFile(new File(context.getFilesDir(), "t.chknote")));

        NoteFile back = new NoteFile();
        assertTrue(back.loadFile("t.chknote", context, false));
        assertTrue(back.saveSucceeded);
        assertEquals("t.chknote", back.fileName);
        assertEquals("T", back.title);
        assertEquals(40, back.ratio);
        assertArrayEquals(new boolean[]{true, false, true, true, false, false, true},
                new boolean[]{back.optionOne, back.optionTwo, back.optionThree, back.optionFour,
                        back.optionFive, back.optionSix, back.optionSeven});
        assertEquals(2, back.style);
        assertArrayEquals(note.itemLabels, back.itemLabels);
        assertArrayEquals(note.itemChecked, back.itemChecked);
        assertArrayEquals(note.itemKinds, back.itemKinds);
        // An empty extra info writes no extra line and reads back as none.
        assertArrayEquals(new String[]{null, null, "n2", "a\nb", null, null, null, null, "n8", "n9\n", "n10", "n11", null},
                back.itemNotes);
        // The last body line gains \n on read because it is longer than three characters.
        assertEquals("first line" + LS + "second\n", back.note);
        assertFalse(NoteStore.hasError);
    }

    /**
     * The options line is read digit by digit: 01131111 gives option one off, two and three on,
     * style 3, and four to seven on.
     */
    @Test
    public void optionFlagsLineSetsOptionsAndStyleAndAShortLineKeepsTheDefaults() throws Exception {
        writeFile("a.chknote", "A\n50\n0\n01131111\ntext");
        writeFile("b.chknote", "B\n50\n0\n1\n");
        NoteFile note = new NoteFile();
        assertTrue(note.loadFile("a.chknote", context, false));
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, true},
                new boolean[]{note.optionOne, note.optionTwo, note.optionThree, note.optionFour,
                        note.optionFive, note.optionSix, note.optionSeven});
        assertEquals(3, note.style);
        assertEquals(0, note.itemLabels.length);

        // The same object loads a note whose options line holds only option one: the rest are
        // the defaults again, not the values of the note loaded before.
        assertTrue(note.loadFile("b.chknote", context, false));
        assertEquals("B", note.title);
        // Only option one comes from the line; option six stays on and the others off as defaults,
        // and the style goes back to 0.
        assertArrayEquals(new boolean[]{true, false, false, false, false, true, false},
                new boolean[]{note.optionOne, note.optionTwo, note.optionThree, note.optionFour,
                        note.optionFive, note.optionSix, note.optionSeven});
        assertEquals(0, note.style);
        // A file that ends right after the options line has an empty body.
        assertEquals("", note.note);

        // The fourth digit is the style; 1 and 4 are kept, while 5 falls back to 0.
        assertEquals(1, parsed("S\n50\n0\n0001").style);
        assertEquals(4, parsed("S\n50\n0\n0004").style);
        assertEquals(0, parsed("S\n50\n0\n0005").style);
    }

    /**
     * A child code (8 to B) before any parent becomes a plain item with the same check mark and
     * extra info, so B turns into 3 and 8 into 0. A child's kind is the index of the nearest
     * parent above it, even past a plain row: a1 follows plain yet gets 2, A's index. A parent's
     * second digit gives its kind, not its check mark: 41B is kind -2 and unchecked.
     */
    @Test
    public void childrenLinkToTheNearestParentAboveAndAChildBeforeAnyParentIsPlain() {
        NoteFile note = parsed("R\n50\n7\n00000010\nBorphan\ninfo\n8orphan2\n40A\n0plain\n9a1\n41B\nAb1\nextra\nnote");
        assertArrayEquals(new String[]{"orphan", "orphan2", "A", "plain", "a1", "B", "b1"}, note.itemLabels);
        assertArrayEquals(new int[]{-10, -10, -1, -10, 2, -2, 5}, note.itemKinds);
        assertArrayEquals(new boolean[]{true, false, false, false, true, false, false}, note.itemChecked);
        // info and extra are taken as extra lines of their items, so only note is left as the
        // body.
        assertArrayEquals(new String[]{"info", null, null, null, null, null, "extra"}, note.itemNotes);
        assertEquals("note\n", note.note);

        // The orphans are written back as the plain checkboxes they became.
        StringBuilder text = new StringBuilder();
        note.serialize(text);
        assertEquals("R\n50\n7\n00000010\n3orphan\ninfo\n0orphan2\n40A\n0plain\n9a1\n41B\nAb1\nextra\nnote\n", text.toString());
    }

    @Test
    public void badHeaderOrItemLinesFailTheReadAndTheNoteIsLeftOut() throws Exception {
        // Boundary values pass: ratio 0 here, then ratio 100 with an item count of 1000; each
        // failing case below goes one step past such a limit or breaks a line.
        assertEquals(1, parse(new NoteFile(), "T\n0\n0\n0", null));
        assertEquals(1000, parsed("T\n100\n1000\n0").itemLabels.length);

        String[][] bad = {
                {"T\n101\n0\n0", "-1", "Read error. Ratio. Line: 2"},
                {"T\nhalf\n0\n0", "-3", "Read failed line 2:"},
                {"T\n50\n1001\n0", "-1", "Read error. Chk count. Line: 3"},
                {"T\n50\n0\n\ntext", "-1", "Read error. Extra. Line: 4"},
                {"T\n50\n2\n0\n2a\nextra\nCb", "-1", "Read error (C901). Line: 7"},
                {"T\n50\n1\n0\n\n", "-1", "Read error (C901). Line: 5"},
                {"T\n50\n1\n0\n4xP", "-1", "Read error (C902). Line: 5"},
        };
        for (String[] c : bad) {
            // The error flag and log are static, so they are reset for each case to tie the
            // assertions to that input.
            NoteStore.hasError = false;
            NoteStore.errorLog.setLength(0);
            assertEquals(c[0], Integer.parseInt(c[1]), parse(new NoteFile(), c[0], null));
            assertTrue(c[0], NoteStore.hasError);
            assertTrue(c[0] + " -> " + NoteStore.errorLog, NoteStore.errorLog.toString().contains(c[2]));
        }

        writeFile("good.chknote", "Good\n50\n0\n00000010\ntext");
        writeFile("bad.chknote", "Bad\n150\n0\n00000010\ntext");
        NoteFile note = new NoteFile();
        // Ratio 150 makes loadFile return false and leaves saveSucceeded false; a file that does
        // not exist also returns false.
        assertFalse(note.loadFile("bad.chknote", context, false));
        assertFalse(note.saveSucceeded);
        assertFalse(note.loadFile("missing.chknote", context, false));
        // Loading all notes keeps only the one that parses; the bad file is left out of
        // NoteStore.notes.
        NoteStore.loadNotes(context);
        assertEquals(Arrays.asList("Good"), titles());
    }

    /**
     * One reader holds three notes split by ||. B fails on ratio 200 and returns -2, yet the
     * reader ends up past B's separator, since C then reads from its own title to the end and
     * returns 1.
     */
    @Test
    public void separatorEndsANoteWithTwoOrMinusTwoAndTheNextNoteReadsOn() {
        BufferedReader reader = new BufferedReader(new StringReader(
                "A\n50\n1\n00000010\n1x\nnote A\n||\n"
                        + "B\n200\n0\n00000010\nbad\n||\n"
                        + "C\n50\n0\n00000010\nlast"));
        NoteFile a = new NoteFile();
        assertEquals(2, a.parseNote(reader, "||", false));
        assertEquals("A", a.title);
        assertArrayEquals(new String[]{"x"}, a.itemLabels);
        assertEquals("note A\n", a.note);

        NoteFile b = new NoteFile();
        assertEquals(-2, b.parseNote(reader, "||", false));

        NoteFile c = new NoteFile();
        assertEquals(1, c.parseNote(reader, "||", false));
        assertEquals("C", c.title);
        assertEquals("last\n", c.note);
    }

    /**
     * abc has three characters and stays as it is, abcd gains \n, an empty body stays empty, and
     * body lines, blank ones included, are joined with the line separator.
     */
    @Test
    public void noteTextGetsATrailingNewlineOnlyWhenLongerThanThreeCharacters() {
        assertEquals("abc", parsed("T\n50\n0\n0\nabc").note);
        assertEquals("abcd\n", parsed("T\n50\n0\n0\nabcd").note);
        assertEquals("", parsed("T\n50\n0\n0\n").note);
        assertEquals("a" + LS + LS + "b\n", parsed("T\n50\n0\n0\na\n\nb").note);
    }

    /**
     * A <...> pattern is formatted as the current time, and every occurrence of that same pattern
     * gets the same value, while a different pattern such as <yyyy> stays as written. Text with no
     * <...> pair is formatted whole: quoted 'at' stays literal and HH>mm< keeps its > and <,
     * giving for example at 09>05<.
     */
    @Test
    public void timeTemplatesReplaceThePatternOrTheWholeTextAndReportABadPattern() {
        boolean[] err = {false};
        String twice = NoteStore.formatTimestamps("Done <HH:mm>, again <HH:mm>, not <yyyy>", err);
        Matcher m = Pattern.compile("Done (\\d\\d:\\d\\d), again (\\d\\d:\\d\\d), not <yyyy>").matcher(twice);
        assertTrue(twice, m.matches());
        assertEquals(m.group(1), m.group(2));
        assertTrue(NoteStore.formatTimestamps("HH:mm", err).matches("\\d\\d:\\d\\d"));
        assertTrue(NoteStore.formatTimestamps("'at' HH>mm<", err).matches("at \\d\\d>\\d\\d<"));
        assertFalse(err[0]);

        String bad = NoteStore.formatTimestamps("Done <qq>", err);
        assertTrue(err[0]);
        assertTrue(bad, bad.startsWith("Invalid timestamp: \"qq\""));

        // Cleared by hand: the checks above only show a failing call setting the flag, so a fresh
        // false lets this case prove itself.
        err[0] = false;
        bad = NoteStore.formatTimestamps("qq", err);
        assertTrue(err[0]);
        assertTrue(bad, bad.startsWith("Invalid timestamp: \"qq\""));
    }

    /**
     * With alphaSorting on, the keys are ignored and titles sort without regard to case, so Banana
     * lands between apple and cherry.
     */
    @Test
    public void notesSortAlphabeticallyIgnoringCaseOrByTheSortingKeys() {
        NoteStore.notes.add(note("a.chknote", "cherry"));
        NoteStore.notes.add(note("b.chknote", "Banana"));
        NoteStore.notes.add(note("c.chknote", "apple"));
        NoteStore.notes.add(note("d.chknote", "date"));

        NotePrefs.alphaSorting = true;
        NotePrefs.sortingKeys.addAll(Arrays.asList("d.chknote", "a.chknote"));
        NoteStore.sortNotes();
        assertEquals(Arrays.asList("apple", "Banana", "cherry", "date"), titles());

        // Custom order: the keyed notes first in key order, the others after them.
        NotePrefs.alphaSorting = false;
        NotePrefs.sortingKeys.clear();
        NotePrefs.sortingKeys.addAll(Arrays.asList("d.chknote", "b.chknote", "a.chknote"));
        NoteStore.sortNotes();
        assertEquals(Arrays.asList("date", "Banana", "cherry", "apple"), titles());
        assertFalse(NoteStore.hasError);
    }

    @Test
    public void childCheckedStateOfANonParentOrAMissingNoteIsFalseAndLogged() {
        NoteStore.notes.add(parsed("T\n50\n1\n00000010\n1plain"));
        // Item 0 is plain, so there is no child state to give: false, with a non-parent entry in
        // the log; note index 1 does not exist and is logged as invalid cn.
        assertFalse(NoteStore.isChildChecked(0, 0));
        assertTrue(NoteStore.errorLog.toString().contains("non-parent"));
        assertFalse(NoteStore.isChildChecked(1, 0));
        assertTrue(NoteStore.errorLog.toString().contains("invalid cn"));
    }

    /**
     * NoteStore.loaded gates the flush: while it is false nothing is written, so the file keeps
     * its old text even though the note is modified and unsaved.
     */
    @Test
    public void flushWritesUnsavedNotesOnceTheNotesAreLoaded() throws Exception {
        writeFile("a.chknote", "A\n50\n0\n00000010\nold text");
        writeFile("b.chknote", "B\n50\n0\n00000010\nb text");
        NoteFile a = new NoteFile();
        a.loadFile("a.chknote", context, false);
        a.note = "new text";
        a.saveSucceeded = false;
        a.modified = true;
        NoteStore.notes.add(a);

        NoteStore.flushNotes(context);
        assertEquals("A\n50\n0\n00000010\nold text", readFile(new File(context.getFilesDir(), "a.chknote")));

        // Once loaded is set, the modified note is written, saveSucceeded turns true and modified
        // false; the body is written as held, without the \n that a read adds.
        NoteStore.loaded = true;
        NoteStore.flushNotes(context);
        assertTrue(a.saveSucceeded);
        assertFalse(a.modified);
        File dir = context.getFilesDir();
        assertEquals("A\n50\n0\n00000010\nnew text", readFile(new File(dir, "a.chknote")));

        // Loading again takes the notes but not the version that the flush kept.
        NoteStore.loadNotes(context);
        assertEquals(Arrays.asList("A", "B"), titles());
        assertEquals("new text\n", NoteStore.notes.get(0).note);
    }

    @Test
    public void sortingKeysOfDeletedNotesAreDroppedAndTheRestPersist() {
        NotePrefs.sortingKeys.addAll(Arrays.asList("a.chknote", "gone.chknote", "b.chknote"));

        // Only keys that name one of the given files survive, and the result reaches stored
        // preferences.
        NotePrefs.pruneStoredState(context, new String[]{"a.chknote", "b.chknote"});

        // Resetting initialized and the key list makes loadPreferences read the keys back from
        // storage.
        NotePrefs.initialized = false;
        NotePrefs.sortingKeys.clear();
        NotePrefs.loadPreferences(context);
        assertEquals(Arrays.asList("a.chknote", "b.chknote"), NotePrefs.sortingKeys);
    }

    /**
     * importPhrases with true replaces the stored list and with false merges: a new text is
     * appended, while a text already stored keeps its place but takes the new time-template flag,
     * so Done: becomes a template.
     */
    @Test
    public void phrasesPersistAndImportReplacesOrAddsKeepingTheTimeTemplateFlag() {
        PhraseManager phrases = PhraseManager.getInstance(context);
        assertTrue(phrases.phrases.isEmpty());
        phrases.importPhrases(context, Arrays.asList(new PhraseItem("<HH:mm> ", true), new PhraseItem("Done: ", false)), true);
        phrases.importPhrases(context, Arrays.asList(new PhraseItem("Call ", false), new PhraseItem("Done: ", true)), false);

        // A new instance (a restart) reads them back from storage, in order, flags kept.
        PhraseManager.instance = null;
        List<PhraseItem> items = new ArrayList<>();
        PhraseManager.getInstance(context).getPhrases(items);
        assertEquals(3, items.size());
        assertEquals("<HH:mm> ", items.get(0).text);
        assertTrue(items.get(0).timeTemplate);
        assertEquals("Done: ", items.get(1).text);
        assertTrue(items.get(1).timeTemplate);
        assertEquals("Call ", items.get(2).text);
        assertFalse(items.get(2).timeTemplate);
        // Each map value is an options string whose first character 1 marks a time template, the
        // same test the loop further down applies.
        assertEquals("1", PhraseManager.getInstance(context).phrases.get("<HH:mm> "));

        // Replace drops the others; reload throws away what was not stored.
        PhraseManager.getInstance(context).importPhrases(context, Arrays.asList(new PhraseItem("Only", false)), true);
        // A change made only in memory is lost when reload reads storage.
        PhraseManager.getInstance(context).phrases.put("unsaved", "0");
        PhraseManager.getInstance(context).reload(context);
        assertEquals(Arrays.asList("Only"), new ArrayList<>(PhraseManager.getInstance(context).phrases.keySet()));

        PhraseManager.instance = null;
        // The examples are added beside the stored phrases and stored, since a fresh instance
        // still finds Only and at least one template among them.
        PhraseManager.getInstance(context).addExamplePhrases(context);
        PhraseManager.instance = null;
        boolean template = false;
        for (String options : PhraseManager.getInstance(context).phrases.values()) template |= options.charAt(0) == '1';
        assertTrue(template);
        assertTrue(PhraseManager.getInstance(context).phrases.containsKey("Only"));
    }
}
