/*
 * After each edit, copies the edited text into the NoteStore entry at noteIndex and marks that
 * note modified and not yet saved. The other TextWatcher callbacks are empty.
 */
package app.checklist;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that forwards changes to note.
 */
public final class NoteTextWatcher implements TextWatcher {
    public final int noteIndex;

    public NoteTextWatcher(int noteIndex) {
        this.noteIndex = noteIndex;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // An index past the list is ignored, and text equal to the stored note leaves both flags
        // as they were.
        if (noteIndex >= 0 && noteIndex < NoteStore.notes.size()) {
            NoteFile note = NoteStore.notes.get(noteIndex);
            if (!note.note.equals(text)) {
                note.saveSucceeded = false;
                note.modified = true;
                note.note = text;
            }
        }
    }
}
