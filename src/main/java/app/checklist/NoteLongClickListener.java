/*
 * Responds to a long press on a note item. If the item has note text, it shows that text in a
 * dialog; otherwise it opens the item's configuration.
 */
package app.checklist;

import android.app.AlertDialog;
import android.view.View;

import zenveren.chknote.MainActivity;
import zenveren.chknote.R;

public final class NoteLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final int position;

    public NoteLongClickListener(final MainActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(final View v) {
        // The view's tag is the item index i. Only position is range-checked below, so i must be a
        // valid index into itemNotes.
        final int i = (Integer) v.getTag();
        String noteText;
        if ((position >= 0) && (position < NoteStore.notes.size()) && (null != NoteStore.notes.get(position).itemNotes[i])) {
            noteText = NoteStore.notes.get(position).itemNotes[i];
        }
        else {
            noteText = NoteStore.lineSeparator;
            noteText = "";
        }

        // An empty string stored as the item's note also leads to the configuration screen, the
        // same as a null note.
        if (noteText.length() > 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(noteText);
            // NoteDialogListener receives the item index.
            builder.setPositiveButton(activity.getString(R.string.str_151), new NoteDialogListener(activity, i, 0));
            builder.setNegativeButton(activity.getString(R.string.str_125), new NoOpDialogListener(0));
            builder.show();
        }
        else {
            activity.openNoteConfig(i, false);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
