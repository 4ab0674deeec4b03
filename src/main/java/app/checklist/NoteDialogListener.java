/*
 * Handles a click in a MainActivity dialog according to kind. Kind 0 opens the configuration of
 * note param, and any other kind deletes that note from storage and from the shared NoteStore
 * list. After a delete the activity re-sorts, shows an empty note and redraws. It then offers the
 * open-note dialog if notes remain and quick open is off.
 */
package app.checklist;

import android.content.DialogInterface;

import zenveren.chknote.MainActivity;

/**
 * Combined listener for various MainActivity dialog callbacks.
 */
public final class NoteDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final int param;

    public NoteDialogListener(MainActivity activity, int param, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.param = param;
    }

    private void onDelete(DialogInterface dialog, int which) {
        int index = this.param;
        NoteFile note = null;
        // An out-of-range index is only logged, and the pruning and refresh below still run.
        if (index >= 0 && index < NoteStore.notes.size()) {
            note = NoteStore.notes.get(index);
        }
        if (note == null) {
            NoteStore.logError("deleteNote. Note " + index + " not found.");
        } else {
            // A failed file delete is logged, but the list entry is removed anyway.
            if (!this.activity.deleteFile(note.fileName)) {
                NoteStore.logError("deleteNote. Failed delete " + note.fileName + ".");
            }
            NoteStore.notes.remove(index);
        }
        NotePrefs.pruneStoredState(this.activity, NoteStore.getNoteNames(this.activity));
        this.activity.reportExportError(false);
        NoteStore.sortNotes();
        this.activity.showEmptyNote();
        this.activity.refreshUi();
        if (NoteStore.getNoteCount(this.activity) > 0) {
            MainActivity act = this.activity;
            if (!NotePrefs.isQuickOpen(act)) {
                act.showOpenNoteDialog();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> this.activity.openNoteConfig(this.param, false);
            default -> onDelete(dialog, which);
        }
    }
}
