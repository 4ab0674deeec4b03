/*
 * Holds the note position that a clickable title span switches to in the main activity.
 */
package app.checklist;

import android.text.style.ClickableSpan;
import android.view.View;

import zenveren.chknote.MainActivity;

// Allows a note title to be clicked to show that note.
public final class NoteLinkSpan extends ClickableSpan {

    public final MainActivity activity;
    public final int position;

    public NoteLinkSpan(final MainActivity activity, final int position) {
        super();
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(final View widget) {
        // The scroll positions are saved and pending edits flushed before the default note index
        // changes, so showNote(null) then shows the note at position.
        activity.saveScrollPositions();
        NoteStore.flushNotes(activity);
        NotePrefs.setDefaultNoteInt(activity, position);
        activity.showNote(null);
    }
}
