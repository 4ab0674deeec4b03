package app.checklist;

import java.io.File;
import java.io.FilenameFilter;

public final class NoteFileFilter implements FilenameFilter {

    // 0 - Files starting with the given string that are not note files.
    // 1 - All files with the given Note's file name as the prefix.
    public final int mode;
    // Keep the string or the object as the Object reference here.
    public final Object target;

    public NoteFileFilter(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean accept(File dir, String name) {
        switch (mode) {
            case 0:
                // Mode 0 keeps only side files such as renamed backups, whose names no longer end
                // in ".chknote".
                return name.startsWith((String) target) && !name.endsWith(".chknote");
            default:
                // Mode 1 matches the note file itself as well as the files that carry its name as
                // a prefix.
                return name.startsWith(((NoteFile) target).fileName);
        }
    }
}
