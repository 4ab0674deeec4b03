/*
 * Handles a click on a parent check box. It first sets the box back to match whether any child is
 * checked. It then switches the parent's kind between -2 and -1, marks the note unsaved and
 * redraws the note. The view's tag is the item index.
 */
package app.checklist;

import android.view.View;
import android.widget.CheckBox;

import zenveren.chknote.MainActivity;

public final class ParentCheckClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int position;
    public final View view;

    public ParentCheckClickListener(final MainActivity activity, final int position, final View view) {
        this.activity = activity;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(final View v) {
        final int chk = (Integer)v.getTag();
        ((CheckBox)v).setChecked(NoteStore.isChildChecked(position, chk));
        if ((position < 0) || (position >= NoteStore.notes.size())) {
            NoteStore.logError("onClick parent, invalid cn index: " + position + " " + chk);
            return;
        }
        if ((chk < 0) || (chk >= NoteStore.notes.get(position).itemKinds.length)) {
            NoteStore.logError("onClick parent, invalid chk index: " + position + " " + chk);
            return;
        }
        // This marks the note for the next NoteStore.flushNotes.
        NoteStore.notes.get(position).saveSucceeded = false;
        // Switch the parent between its two kinds.
        if (NoteStore.notes.get(position).itemKinds[chk] == -2) NoteStore.notes.get(position).itemKinds[chk] = -1;
        else if (NoteStore.notes.get(position).itemKinds[chk] == -1) NoteStore.notes.get(position).itemKinds[chk] = -2;
        // The note is redrawn in view so the check boxes reflect the new parent kind.
        activity.showNoteInGui(view, position);
    }
}
