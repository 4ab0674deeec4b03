package app.util;

import java.util.Comparator;

import app.checklist.NoteFile;

/**
 * Orders notes by title, ignoring case, for alphabetical sorting.
 */
public final class NoteComparator implements Comparator<NoteFile> {
    public NoteComparator(final int mode) {
    }

    @Override
    public int compare(final NoteFile a, final NoteFile b) {
        return a.title.compareToIgnoreCase(b.title);
    }
}
