/*
 * Holds one checklist note in memory and converts it to and from a line-based text file in the
 * app's private storage. loadFile resets every note field, then parseNote fills them from the
 * stream. saveFile clears writeBuffer, has serialize rebuild the whole text in it, and writes it
 * out. The four item arrays are parallel, indexed together by checkbox position, and a child's
 * kind holds its parent's index. loadSample fills the same fields with built-in examples or an
 * empty untitled note instead of reading a file, and failures are reported through
 * NoteStore.logError.
 */
package app.checklist;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

import zenveren.chknote.MainActivity;

public final class NoteFile
{
    /**
     * Joins note lines in parseNote; serialize writes the note back as stored, so this separator
     * becomes part of the saved note text.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public String title;
    /**
     * Shared by every saveFile call and cleared before each serialize, so only the current note is
     * written.
     */
    public final StringBuilder writeBuffer;
    /**
     * Name of the file inside the app's private storage, passed to openFileInput and
     * openFileOutput.
     */
    public String fileName;
    /**
     * Kept within 0 to 100; parseNote rejects a file whose second line falls outside that range.
     */
    public int ratio;

    /**
     * The seven flags fill positions 1, 2, 3, 5, 6, 7 and 8 of the options line, and position 4
     * holds style.
     */
    public boolean optionOne;
    public boolean optionTwo;
    public boolean optionThree;
    public boolean optionFour;
    public boolean optionFive;
    public boolean optionSix;
    public boolean optionSeven;

    /**
     * itemLabels, itemChecked, itemNotes and itemKinds form parallel arrays of one length, or are
     * all null for a note without checkboxes; serialize walks itemChecked and reads the others at
     * the same position.
     */
    public String[] itemLabels;
    public String note;
    /**
     * Set from the outcome of loadFile and saveFile; it becomes false after a read, write or close
     * that failed.
     */
    public boolean saveSucceeded;
    public boolean modified;
    /**
     * Written as one digit in the options line. parseNote maps '1' to '4' (the five spacing
     * styles) back to a style; any other character gives 0.
     */
    public int style;
    public boolean[] itemChecked;
    public String[] itemNotes;
    /**
     * -10 is a standalone checkbox, -1 and -2 are parents (written as digit 0 or 1 after the type
     * character), and 0 or more is a child holding its parent's index in these arrays.
     */
    public int[] itemKinds;

    /**
     * These are the same defaults loadFile restores before reading: ratio 50, optionSix on, every
     * other flag off, and no checkboxes.
     */
    public NoteFile() {
        title = "";
        fileName = "";
        ratio = 50;
        optionOne = false;
        optionTwo = false;
        optionThree = false;
        optionFour = false;
        optionFive = false;
        optionSix = true;
        optionSeven = false;
        style = 0;
        itemLabels = null;
        itemChecked = null;
        itemNotes = null;
        itemKinds = null;
        note = "";
        saveSucceeded = true;
        modified = false;
        writeBuffer = new StringBuilder();
    }

    /**
     * Fills the note with built-in example 1 to 4; any other id gives an empty note titled with
     * the first free Untitled number. Fields a branch does not assign keep their previous values.
     */
    public final void loadSample(String fileName, int sampleId) {
        String prefix;
        this.fileName = fileName;
        if (sampleId == 1) {
            this.title = "Shopping List 1";
            this.ratio = 60;
            this.itemLabels = new String[13];
            this.itemChecked = new boolean[13];
            this.itemNotes = new String[13];
            this.optionThree = true;
            this.itemKinds = new int[13];
            // Every checkbox starts standalone, and the lines below turn a few into parents and
            // children.
            for (int j = 0; j < this.itemKinds.length; j+= 1) {
                this.itemKinds[j] = -10;
            }

            this.itemLabels[0] = "Bread";
            this.itemLabels[1] = "Butter";
            this.itemLabels[2] = "Milk";
            this.itemLabels[3] = "Fruit";
            // Fruit becomes a parent of kind -2, and the four items after it name index 3 as their
            // parent.
            this.itemKinds[3] = -2;
            this.itemLabels[4] = "Apples";
            this.itemKinds[4] = 3;
            this.itemLabels[5] = "Bananas";
            this.itemKinds[5] = 3;
            this.itemLabels[6] = "Nectarines";
            this.itemKinds[6] = 3;
            this.itemLabels[7] = "Oranges";
            this.itemKinds[7] = 3;
            this.itemLabels[8] = "Vegetables";
            this.itemKinds[8] = -2;
            this.itemLabels[9] = "Beans";
            // Beans to Tomatoes are children of Vegetables at index 8.
            this.itemKinds[9] = 8;
            this.itemLabels[10] = "Carrots";
            this.itemKinds[10] = 8;
            this.itemLabels[11] = "Radish";
            this.itemKinds[11] = 8;
            this.itemLabels[12] = "Tomatoes";
            this.itemKinds[12] = 8;
            prefix = "";
            // In developer mode the note text gets a short tag naming the sample.
            if (MainActivity.developerMode)
                prefix = "SL 1. ";

            this.note = prefix + "Example note with some checkboxes arranged as parent/child.";
        } else if (sampleId == 2){
            this.title = "Shopping List 2";
            this.ratio = 60;
            this.itemLabels = new String[13];
            this.itemChecked = new boolean[13];
            this.itemNotes = new String[13];
            this.optionTwo = true;
            this.itemKinds = new int[13];
            for (int j = 0; j < this.itemKinds.length; j+= 1) {
                this.itemKinds[j] = -10;
            }

            this.itemLabels[0] = "Bread";
            this.itemLabels[1] = "Butter";
            this.itemLabels[2] = "Milk";
            this.itemLabels[3] = "Fruit";
            this.itemKinds[3] = -2;
            this.itemLabels[4] = "Apples";
            this.itemKinds[4] = 3;
            this.itemLabels[5] = "Bananas";
            this.itemKinds[5] = 3;
            this.itemLabels[6] = "Nectarines";
            this.itemKinds[6] = 3;
            this.itemLabels[7] = "Oranges";
            this.itemKinds[7] = 3;
            this.itemLabels[8] = "Vegetables";
            this.itemKinds[8] = -2;
            this.itemLabels[9] = "Beans";
            this.itemKinds[9] = 8;
            this.itemLabels[10] = "Carrots";
            this.itemKinds[10] = 8;
            this.itemLabels[11] = "Radish";
            this.itemKinds[11] = 8;
            this.itemLabels[12] = "Tomatoes";
            this.itemKinds[12] = 8;
            prefix = "";
            if (MainActivity.developerMode)
                prefix = "SL 2. ";

            this.note = prefix + "Example note with checkboxes arranged in double columns.";
        } else if (sampleId == 3) {
            this.title = "Before Journey";
            this.ratio = 70;
            this.itemLabels = new String[10];
            this.itemChecked = new boolean[10];
            this.itemNotes = new String[10];
            this.itemKinds = new int[10];
            this.style = 3;
            for (int j = 0; j < this.itemKinds.length; j+= 1) {
                this.itemKinds[j] = -10;
            }

            this.itemLabels[0] = "Turn off the water";
            this.itemLabels[1] = "Close all windows";
            // This extra info is saved as "Some extra info here.__NL__" and turns back into the
            // trailing newline on load.
            this.itemNotes[1] = "Some extra info here.\n";
            this.itemLabels[2] = "Pull the curtains";
            this.itemLabels[3] = "Look for forgotten stuff in the garden";
            this.itemLabels[4] = "Give the flowers plenty of water";
            this.itemLabels[5] = "Make sure there are no birds in the shed";
            this.itemLabels[6] = "Lock the shed";
            this.itemLabels[7] = "Lock the house";
            this.itemLabels[8] = "Make sure the gate is closed";
            this.itemLabels[9] = "Leave a spare key to the neighbours";
            prefix = "";
            if (MainActivity.developerMode) {
                prefix = "BJ. ";
            }
            this.note = prefix + "Example note with much extra spacing between the checkboxes.\n" + "The * on the 2'nd checkbox indicates that long-clicking it, will show extra info.";
        } else if (sampleId == 4) {
            this.title = "Test 300 chk";
            this.ratio = 75;
            this.optionTwo = true;
            this.itemLabels = new String[300];
            this.itemChecked = new boolean[300];
            this.itemNotes = new String[300];
            this.itemKinds = new int[300];
            for (int j = 0; j < this.itemKinds.length; j+= 1) {
                // Labels run from ChkBox 001 to ChkBox 300, zero-padded to three digits, so
                // position j holds number j + 1.
                this.itemLabels[j] = String.format(Locale.US, "ChkBox %03d", new Object[]{(j + 1)});
                // Index 0 is the parent, indexes 1 to 29 (labels 002 to 030) point to it with kind
                // 0, and index 30 onward stands alone.
                if (j == 0) {
                    this.itemKinds[j] = -2;
                } else if (j < 1 || j > 29) {
                    this.itemKinds[j] = -10;
                } else {
                    this.itemKinds[j] = 0;
                }
            }

            prefix = "";
            if (MainActivity.developerMode) {
                prefix = "300. ";
            }
            this.note = prefix + "Chk 2 to 30 are children to chk 1.";
        } else {
            // Pick the first "Untitled N" title that is not in use yet.
            int j = 0;
            String candidate;
            do {
                j+= 1;
                candidate = "Untitled " + j;
            } while (NoteStore.indexOfDisplayName(candidate) >= 0);

            // The loop ends at the first number for which NoteStore.indexOfDisplayName returns a
            // negative index; for example, it gives Untitled 3 when Untitled 1 and 2 are taken.
            this.title = candidate;
            this.ratio = 50;
            this.itemLabels = null;
            this.itemChecked = null;
            this.itemNotes = null;
            this.itemKinds = null;
            this.note = "";
        }
    }

    // Line 1: title, 2: ratio, 3: checkbox count, 4: option flags, then one line per
    // checkbox (plus an extra-info line for some types); the remaining lines are the note text.
    public final int parseNote(final BufferedReader br, final String stopAt, final boolean noMoreThanTitle)
    {
        // Returns 1 after reading to the end and 2 when the stopAt line ended an error-free read.
        // It returns -1 after a bad value, -2 when stopAt came after a bad value, and -3 on an
        // exception such as a non-numeric ratio or count. i counts every physical line read,
        // extra-info lines included.
        int state = 1, i = 0;
        final StringBuilder sb = new StringBuilder();
        int parentIdx = -1;
        int itemIdx = 0;
        int noteLines = 0;
        try {
            String secondLine, line;

            while((line = br.readLine()) != null){
                ++i;
                // The stopAt line is matched before any check and is never parsed itself; with a
                // null stopAt the read runs to the end of the stream.
                if (stopAt != null && stopAt.equals(line)){
                    if (state == 1)
                        state = 2;
                    if (state == -1)
                    {
                        state = -2;
                        break;
                    }
                    break;
                }
                // After an error the remaining lines are only consumed, while stopAt is still
                // watched for.
                if (state <= 0)
                    continue;
                // An empty first line gets a placeholder title. With noMoreThanTitle the read
                // stops here and returns 1, leaving the other fields as they were.
                if (i == 1){
                    title = line.length() == 0 ? "<no name?>" : line;
                    if (noMoreThanTitle)
                        break;
                } else if (i == 2){
                    // A non-numeric line throws NumberFormatException, which ends the read with
                    // -3.
                    ratio = Integer.parseInt(line, 10);
                    if (ratio < 0 || ratio > 100) {
                        NoteStore.logError(String.format(Locale.US, "Read error. Ratio. Line: %d", i));
                        state = -1;
                    }
                } else if (i == 3){
                    final int noOfItems = Integer.parseInt(line, 10);
                    if (noOfItems < 0 || noOfItems > 1000){
                        NoteStore.logError(String.format(Locale.US, "Read error. Chk count. Line: %d", i));
                        state = -1;
                        continue;
                    }
                    // The count sizes all four arrays, allowing up to 1000 checkboxes.
                    itemLabels = new String[noOfItems];
                    itemChecked = new boolean[noOfItems];
                    itemNotes = new String[noOfItems];
                    itemKinds = new int[noOfItems];

                } else if (i == 4) {
                    if (line.length() < 1) {
                        NoteStore.logError(String.format(Locale.US, "Read error. Extra. Line: %d", i));
                        state = -1;
                        continue;
                    }
                    // Each flag is on only for the character '1'; a shorter line leaves the later
                    // flags at their current values.
                    optionOne = line.charAt(0) == '1';
                    if (line.length() >= 2){
                        optionTwo = line.charAt(1) == '1';
                    }
                    if (line.length() >= 3){
                        optionThree = line.charAt(2) == '1';
                    }
                    if (line.length() >= 4){
                        if (line.charAt(3) == '1'){
                            style = 1;
                        } else if (line.charAt(3) == '2'){
                            style = 2;
                        } else if (line.charAt(3) == '3'){
                            style = 3;
                        } else if (line.charAt(3) == '4'){
                            style = 4;
                        } else {
                            style = 0;
                        }
                    }
                    if (line.length() >= 5){
                        optionFour = line.charAt(4) == '1';
                    }
                    if (line.length() >= 6) {
                        optionFive = line.charAt(5) == '1';
                    }
                    if (line.length() >= 7) {
                        optionSix = line.charAt(6) == '1';
                    }
                    if (line.length() >= 8){
                        optionSeven = line.charAt(7) == '1';
                    }

                } else if (itemIdx < itemLabels.length) {
                    final int j = itemIdx;
                    // The type character must be one of the twelve codes; anything else, including
                    // an empty line, marks the file bad.
                    if (line.length() < 1 || "0123456789AB".indexOf(line.charAt(0)) == -1){
                        NoteStore.logError(String.format(Locale.US, "Read error (C901). Line: %d", i));
                        state = -1;
                        continue;
                    }
                    // Odd codes (1, 3, 5, 7, 9, B) mean the checkbox is checked.
                    itemChecked[j] = ("13579B".indexOf(line.charAt(0)) > -1);
                    if ("4567".indexOf(line.charAt(0)) > -1){
                        if (line.length() >= 2 && (line.charAt(1) == '0' || line.charAt(1) == '1')){
                            // For parent lines the second character picks the kind and the label
                            // starts at index 2; for example, "51Fruit" is a checked parent of
                            // kind -2 labelled Fruit.
                            itemKinds[j] = line.charAt(1) == '0' ? -1 : -2;
                            itemLabels[j] = line.substring(2);
                            parentIdx = j;
                        } else {
                            NoteStore.logError(String.format(Locale.US, "Read error (C902). Line: %d", i));
                            parentIdx = j;
                            state = -1;
                        }
                    } else {
                        itemLabels[j] = line.substring(1);
                        // Codes 0 to 3 stand alone, while child codes 8 to B take the index of the
                        // last parent line seen, or stand alone if none came before; after Fruit
                        // at index 3, "8Apples" gets kind 3.
                        if ("0123".indexOf(line.charAt(0)) > -1 || parentIdx == -1){
                            itemKinds[j] = -10;
                        } else {
                            itemKinds[j] = parentIdx;
                        }
                    }
                    // These types are followed by a line with the checkbox's extra info.
                    if ("2367AB".indexOf(line.charAt(0)) > -1 && ((secondLine = br.readLine()) != null)){
                        // The extra-info line is counted in i so that error messages keep the
                        // physical line number; at the end of the stream the item simply has no
                        // extra info.
                        i++;
                        itemNotes[j] = secondLine.replace("__NL__", "\n");
                    }
                    itemIdx++;
                } else {
                    // Note lines are joined with LINE_SEPARATOR, with none placed before the
                    // first.
                    if (noteLines++ > 0)
                        sb.append(LINE_SEPARATOR);
                    sb.append(line);
                }
            }
            // A note longer than three characters gets back the newline that ends its last line:
            // "abcd" becomes "abcd\n" and "abcd\n\n" stays so, while "abc" stays as is.
            if (sb.length() > 3)
                sb.append('\n');
            note = sb.toString();
        } catch (Exception e) {
            NoteStore.logError(String.format(Locale.US, "Read failed line %d:%s", i, e.toString()));
            // Fields filled before the exception are left in place, and loadFile reports this as a
            // failed read.
            return -3;
        }
        return state;
    }

    /**
     * Resets the note to defaults, opens fileName from the app's private storage and parses the
     * whole stream. Once the file has opened, it stores the result in saveSucceeded and returns
     * it; the result is true only when parsing gave a value above 0 and the close raised no error.
     * If the open fails, it logs and returns false before parsing.
     */
    public final boolean loadFile(final String fileName, final Context context, final boolean noMoreThanTitle){
        boolean b2 = true;
        boolean result = false;
        saveSucceeded = true;
        title = "";
        ratio = 50;
        optionOne = false;
        optionTwo = false;
        optionThree = false;
        optionFour = false;
        optionFive = false;
        optionSix = true;
        optionSeven = false;
        style = 0;
        itemLabels = null;
        itemChecked = null;
        itemNotes = null;
        itemKinds = null;
        note = "";
        this.fileName = fileName;
        FileInputStream fis;
        try {
            fis = context.openFileInput(fileName);
        } catch (Exception e){
            NoteStore.logError("Failed open file " + fileName + ":" + e.toString());
            return false;
        }
        final InputStreamReader isr = new InputStreamReader(fis);
        final BufferedReader br = new BufferedReader(isr);
        // With no stopAt the parse can return only 1, -1 or -3, so this test separates a clean
        // read from a rejected or failed one.
        if (parseNote(br, null, noMoreThanTitle) <= 0) {
            b2 = false;
        }
        if (!b2) {
            NoteStore.logError("Failed read file " + fileName + ".");
        }
        try {
            br.close();
            if (fis != null) {
                fis.close();
            }
            // Success needs both a good parse and a clean close; a close error keeps the result
            // false.
            result = b2;
        } catch (IOException e) {
            NoteStore.logError("Failed close file " + fileName + ". " + e.toString());
        }
        saveSucceeded = result;
        return result;
    }

    // First character of a checkbox line: 0/1 plain, 2/3 plain with extra info, 4/5 parent,
    // 6/7 parent with extra info, 8/9 child, A/B child with extra info; the odd one is checked.
    public final void serialize(StringBuilder result) {
        result.append(String.format(Locale.US, "%s\n%d\n%d\n", new Object[]{this.title, Integer.valueOf(this.ratio), Integer.valueOf(this.itemLabels != null ? this.itemLabels.length + 0 : 0 + 0)}));
        // Eight option digits in parseNote's order, with style in fourth place. Style must stay 0
        // to 4 to read back.
        result.append(String.format(Locale.US, "%d%d%d%d%d%d%d%d\n", new Object[]{Integer.valueOf(this.optionOne ? 1 : 0), Integer.valueOf(this.optionTwo ? 1 : 0), Integer.valueOf(this.optionThree ? 1 : 0), Integer.valueOf(this.style), Integer.valueOf(this.optionFour ? 1 : 0), Integer.valueOf(this.optionFive ? 1 : 0), Integer.valueOf(this.optionSix ? 1 : 0), Integer.valueOf(this.optionSeven ? 1 : 0)}));
        // itemChecked sets the loop length, so itemKinds, itemLabels and itemNotes must be at
        // least as long.
        if (this.itemChecked != null) {
            for (int i = 0; i < this.itemChecked.length; i += 1) {
                int kind = itemKinds[i];
                if (kind == -10){
                    // A null or empty extra info writes no second line, which matches parseNote
                    // reading a second line only for codes 2, 3, 6, 7, A and B.
                    if (itemNotes[i] == null || itemNotes[i].isEmpty()){
                        result.append(String.format("%c%s\n", this.itemChecked[i] ? '1' : '0', itemLabels[i]));
                    } else {
                        result.append(String.format("%c%s\n", this.itemChecked[i] ? '3' : '2', itemLabels[i]));
                        result.append(NoteText.encodeNewlines(itemNotes[i]));
                        result.append("\n");
                    }
                } else if(kind == -1 || kind == -2){
                    if (itemNotes[i] == null || itemNotes[i].isEmpty()){
                        // The digit after the type character records the kind, 1 for -2 and 0 for
                        // -1; for example, an unchecked -2 parent Fruit becomes "41Fruit".
                        result.append(String.format("%c%c%s\n", this.itemChecked[i] ? '5' : '4', itemKinds[i] == -2 ? '1' : '0', itemLabels[i]));
                    } else {
                        result.append(String.format("%c%c%s\n", this.itemChecked[i] ? '7' : '6', itemKinds[i] == -2 ? '1' : '0', itemLabels[i]));
                        result.append(NoteText.encodeNewlines(itemNotes[i]));
                        result.append("\n");
                    }
                } else if (kind >= 0) {
                    if (itemNotes[i] == null || itemNotes[i].isEmpty()){
                        // The parent index is not written. On reading, a child attaches to the
                        // nearest parent line above it, so children must follow their parent in
                        // array order to keep their link.
                        result.append(String.format("%c%s\n", this.itemChecked[i] ? '9' : '8', itemLabels[i]));
                    } else {
                        result.append(String.format("%c%s\n", this.itemChecked[i] ? 'B' : 'A', itemLabels[i]));
                        result.append(NoteText.encodeNewlines(itemNotes[i]));
                        result.append("\n");
                    }
                } else {
                    // Any other kind is logged, and no line is written for that item.
                    NoteStore.logError(String.format(Locale.US, "serializeForFileOutput \"%s\" invalid type: %d", new Object[]{itemLabels[i], kind}));
                }
            }
        }
        // The note goes last, as is; parseNote takes every line after the checkbox entries as note
        // text.
        result.append(note);
    }

    /**
     * Writes the serialized note to fileName in private storage, replacing earlier content, and
     * sets saveSucceeded true only when both the write and the closes succeed. If the file cannot
     * be opened, it logs and returns with saveSucceeded unchanged.
     */
    public final void saveFile(Context context) {
        BufferedWriter writer;
        OutputStreamWriter writer1;
        FileOutputStream fos;
        boolean b = false;
        boolean written;
        StringBuilder sb = writeBuffer;
        try {
            fos = context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
            writer1 = new OutputStreamWriter(fos);
            writer = new BufferedWriter(writer1);
        } catch (IOException e) {
            NoteStore.logError("Failed open out file " + this.fileName + "," + this.title + ": " + e.toString() + ".");
            return;
        }

        try {
            // Clearing first matters because writeBuffer is shared across saves; without it, the
            // previous text would be written again ahead of this one.
            sb.setLength(0);
            this.serialize(sb);
            writer.write(sb.toString());
            written = true;
        } catch (Exception e) {
            written = false;
            NoteStore.logError("Failed write file " + this.fileName + "," + this.title + ": " + e.toString() + ".");
        }
        try {
            // Closing the BufferedWriter flushes its buffered text, so a write error can surface
            // here, and that case also leaves the save marked failed.
            writer.close();
            writer1.close();
            if (fos != null) {
                fos.close();
            }
            b = written;
        } catch (IOException e) {
            NoteStore.logError("Failed close out file " + this.fileName + "," + this.title + ": " + e.toString() + ".");
        }
        this.saveSucceeded = b;
    }
}
