/*
 * Holds the shared in-memory list of notes and the helpers around it. loadNotes reads every
 * accepted file in the app's files directory, sorts the notes and sets loaded. Most lookups call
 * it first when nothing is loaded yet. Edits mark a note with saveSucceeded false, and flushNotes
 * later writes those notes. Errors from many of these steps are collected in errorLog instead of
 * being thrown.
 */
package app.checklist;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.util.NoteComparator;

import zenveren.chknote.MainActivity;

/**
 * Only static members are used; the class is abstract and has no instance state.
 */
public abstract class NoteStore {

    public static final String lineSeparator = System.getProperty("line.separator");
    /**
     * This stays false until the first loadNotes call. flushNotes does nothing while it is false.
     */
    public static boolean loaded = false;
    public static final String fieldSeparator = "||";
    
    // This is a list of the notes to display.
    public static final ArrayList<NoteFile> notes = new ArrayList<NoteFile>();
    // Error logging for a lot of the functionality here.
    public static boolean hasError = false;
    /**
     * Messages are appended separated by single spaces and are never cleared here.
     */
    public static final StringBuilder errorLog = new StringBuilder();

    /**
     * A null message is still recorded, with placeholder text, so hasError never becomes true
     * without an entry.
     */
    public static void logError(final String error) {
        hasError = true;
        if (null != error) errorLog.append(error);
        else errorLog.append("Null error string!?");
        errorLog.append(" ");
    }

    // Invents a file name for a new note.
    public static String newNoteFileName(final MainActivity act) {
        String timeString;
        File f;
        // The name is "a", then twelve digits of the current time to the second, then "_" and a
        // counter, then ".chknote".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        final Date currentDate = Calendar.getInstance().getTime();
        final long timeInMilliseconds = currentDate.getTime();
        // A date object only by itself for formatting.
        final Date forFormatting = new Date(timeInMilliseconds);

        // Count up the suffix until the file name is free.
        int i = 1;
        while (true) {
            timeString = "a";
            timeString = timeString + dateFormat.format(forFormatting);
            timeString = timeString + "_" + i + ".chknote";

            f = act.getFileStreamPath(timeString);
            // Two notes made within the same second get names ending _1.chknote and _2.chknote,
            // because the counter rises until no file with that name exists.
            if (f.exists()) ++i;
            else return timeString;
        }
    }

    /**
     * This returns file names, in the current sort order, not titles.
     */
    public static String[] getNoteNames(final android.content.Context context) {
        if (!loaded) loadNotes(context);
        final String[] arr = new String[notes.size()];
        for (int i = 0; i < notes.size(); i++) arr[i] = notes.get(i).fileName;
        return arr;
    }

    // The title at currentPosition is marked with an asterisk.
    public static String[] getNoteDisplayNames(final MainActivity act, final int currentPosition) {
        if (!loaded) loadNotes(act);
        final String[] arr = new String[notes.size()];
        for (int i = 0; i < notes.size(); i++) {
            if (i == currentPosition) arr[i] = "*" + notes.get(i).title;
            else arr[i] = notes.get(i).title;
        }
        return arr;
    }

    /**
     * Unlike most lookups here, this does not load the notes first. It returns null for an index
     * out of range.
     */
    public static NoteFile getNote(final int pos) {
        if ((pos < 0) || (pos >= notes.size())) return null;
        return notes.get(pos);
    }

    public static String getNoteName(final MainActivity act, final int pos) {
        if (!loaded) loadNotes(act);
        if ((pos < 0) || (pos >= notes.size())) return "";
        return notes.get(pos).fileName;
    }

    public static int indexOfName(final MainActivity act, final String n) {
        if (!loaded) loadNotes(act);
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).fileName.equals(n)) return i;
        }
        return -1;
    }

    /**
     * This does not trigger a load and returns the first match when titles repeat.
     */
    public static int indexOfDisplayName(final String n) {
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).title.equals(n)) return i;
        }
        return -1;
    }

    public static String getNoteTitle(final MainActivity act, final int pos) {
        // A null activity skips the load, so the result then depends on whatever list is already
        // held.
        if ((!loaded) && (null != act)) loadNotes(act);
        if ((pos < 0) || (pos >= notes.size())) return "";
        return notes.get(pos).title;
    }

    public static int getNoteCount(final android.content.Context context) {
        if (!loaded && (null != context)) loadNotes(context);
        return notes.size();
    }

    // "inFormat" is a SimpleDateFormat string.
    // Replace the first date string "<someformat>" (and any identical copies of it) with a
    // formatted date, using the <someformat> string. Only one date format is supported.
    public static String formatTimestamps(final String inFormat, final boolean[] err) {
        String fs;
        final int r1 = inFormat.indexOf('<');
        final int r2 = inFormat.indexOf('>');

        // Without a "<" followed later by a ">", the whole string is the pattern. For example,
        // ">x<" is formatted as a pattern in full.
        if ((r1 < 0) || (r2 <= r1)) {
            // No "<format>"; the whole string is the date format.
            try {
                final SimpleDateFormat dateFormat = new SimpleDateFormat(inFormat, Locale.US);
                final Date currentDate = Calendar.getInstance().getTime();
                final long timeInMilliseconds = currentDate.getTime();
                final Date forFormatting = new Date(timeInMilliseconds);
                final String time1 = dateFormat.format(forFormatting);
                return time1;
            } catch (IllegalArgumentException iae2) {
                fs = "Invalid timestamp: \"" + inFormat + "\" " + iae2.getMessage();
                // err must have at least one element. It is only set to true, never cleared, so
                // callers reset it.
                err[0] = true;
                return fs;
            }
        }
        // The text between the first "<" and the first ">" becomes the pattern. For example, "Due
        // <HH>" becomes "Due " followed by the two-digit hour.
        final String subString = inFormat.substring(r1 + 1, r2);
        final String removeString = inFormat.substring(r1, r2 + 1);
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat(subString, Locale.US);
            final Date currentDate = Calendar.getInstance().getTime();
            final long timeInMilliseconds = currentDate.getTime();
            final Date forFormatting = new Date(timeInMilliseconds);
            final String time1 = dateFormat.format(forFormatting);
            // String.replace replaces every identical copy of "<pattern>", not only the first.
            fs = inFormat.replace(removeString, time1);
        } catch (IllegalArgumentException iae) {
            fs = "Invalid timestamp: " + "\"" + subString + "\" " + iae.getMessage();
            err[0] = true;
        }
        return fs;
    }

    /**
     * Only parent indexes are accepted. The parent counts as checked when any item whose kind
     * equals chk is checked.
     */
    public static boolean isChildChecked(final int cn, final int chk) {
        if ((cn < 0) || (cn >= notes.size())) {
            logError("isChildChecked called for invalid cn: " + cn + " " + chk);
            return false;
        }
        final NoteFile note = notes.get(cn);
        if ((chk < 0) || (chk >= note.itemKinds.length)) {
            logError("isChildChecked called for invalid chk: " + cn + " " + chk);
            return false;
        }
        if ((note.itemKinds[chk] != -2) && (note.itemKinds[chk] != -1)) {
            logError("isChildChecked called for non-parent: " + cn + " " + chk);
            return false;
        }
        for (int i = 0; i < note.itemKinds.length; i++) {
            if (note.itemKinds[i] == chk) {
                if (note.itemChecked[i]) return true;
            }
        }
        return false;
    }

    // Saves pending changes, then loads all note files again and sorts them.
    public static void loadNotes(final android.content.Context context) {

        // Pending edits are written before the list is cleared, or they would be lost.
        flushNotes(context);
        notes.clear();

        String fileNames[] = null;
        NoteFile note = null;
        fileNames = context.getFilesDir().list(new ChknoteFileFilter(0));
        if (null != fileNames) {
            for (final String file : fileNames) {
                note = new NoteFile();
                // Files that fail to load are skipped silently here.
                if (note.loadFile(file, context, false)) {
                    notes.add(note);
                }
            }
        }
        sortNotes();
        loaded = true;
    }

    /**
     * chk is not range-checked, so it must be a valid item index.
     */
    public static void setChildChecked(final int cn, final int chk, final boolean isChecked) {
        if ((cn < 0) || (cn >= notes.size())) return;
        // An unchanged value returns early and leaves saveSucceeded as it was.
        if (notes.get(cn).itemChecked[chk] == isChecked) return;
        // This marks the note so the next flushNotes writes it.
        notes.get(cn).saveSucceeded = false;
        notes.get(cn).itemChecked[chk] = isChecked;
    }

    public static void sortNotes() {
        if (NotePrefs.alphaSorting) {
            Collections.sort(notes, new NoteComparator(2));
            return;
        }
        // Put the notes in the order of the stored sorting keys, one position per key that names a
        // note.
        try {
            // Here j is the next slot to fill. For notes [A,B,C] and keys [C,X,A], C is swapped to
            // slot 0, giving [C,B,A]. X matches nothing. A is then swapped to slot 1, giving
            // [C,A,B].
            for (int j = 0, i = 0; i < NotePrefs.sortingKeys.size(); i++) {
                for (int k = 0; k < notes.size(); k++) {
                    if (notes.get(k).fileName.equals(NotePrefs.sortingKeys.get(i))) {
                        if (j != k) Collections.swap(notes, j, k);
                        j++;
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            logError("Sorting: " + ex.toString());
        }
    }

    // Saves every note whose last save did not succeed. A modified note's old file is kept
    // under a new name first.
    public static void flushNotes(final android.content.Context context) {
        // Before the first load, the list does not hold the notes on disk, so nothing is written.
        if (!loaded) return;
        for (final NoteFile n : notes) {
            if (!n.saveSucceeded) {
                // The modified flag is cleared before the rename, so a note's old file is moved
                // aside only once per modification.
                if (n.modified) {
                    n.modified = false;
                    // Change existing file name if possible.
                    try {
                        final File f = new File(context.getFilesDir(), n.fileName);
                        final File f2 = new File(context.getFilesDir(),
                                n.fileName + String.valueOf(System.currentTimeMillis()));
                        if (!f.renameTo(f2)) logError("Restore 1. " + n.fileName);
                    }
                    catch (Exception ex) {
                        logError("Restore 2. " + n.fileName + ". " + ex.toString());
                    }
                }
                // saveFile runs whether or not the rename succeeded.
                n.saveFile(context);
            }
        }
    }
}
