package app.checklist;

import android.view.View;
import android.widget.EditText;

import zenveren.chknote.MainActivity;

/**
 * The add-note button: appends the extra info of every checked item to the note text, each on its
 * own line. The note's text watcher then records it like any edit.
 */
public final class AddNoteListener implements View.OnClickListener {
    public final MainActivity activity;

    public AddNoteListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final NoteFile note = NoteStore.getNote(NotePrefs.getDefaultNoteInt(activity));
        if (null == note || null == note.itemNotes) return;
        final EditText editText = activity.noteEditText;
        final StringBuilder text = new StringBuilder(editText.getText());
        for (int i = 0; i < note.itemNotes.length; i++) {
            if (!note.itemChecked[i] || null == note.itemNotes[i] || note.itemNotes[i].isEmpty()) continue;
            if ((text.length() > 0) && (text.charAt(text.length() - 1) != '\n')) text.append('\n');
            text.append(note.itemNotes[i]);
        }
        editText.setText(text);
    }
}
