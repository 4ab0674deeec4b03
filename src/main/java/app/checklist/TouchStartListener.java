package app.checklist;

import android.view.MotionEvent;
import android.view.View;

import i0.f0_2;

import zenveren.chknote.PhraseConfigActivity;
import zenveren.chknote.SortNotesActivity;

/**
 * Starts a drag when a handle is pressed; mode 0 goes to PhraseConfigActivity and any other mode
 * to SortNotesActivity.
 */
public final class TouchStartListener implements View.OnTouchListener {
    public final int mode;

    public final i0.G_2 owner;
    public final f0_2 holder;

    public TouchStartListener(final i0.G_2 pla, final f0_2 vh, final int mode) {
        this.mode = mode;
        owner = pla;
        holder = vh;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (mode) {
            case 0:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((PhraseConfigActivity) ((PhraseListAdapter) owner).activity).touchHelper.q((PhraseViewHolder) holder);
                }
                break;
            default:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((SortNotesActivity) ((PhraseListAdapter) owner).activity).touchHelper.q((NoteViewHolder) holder);
                }
                break;
        }
        // Returning false lets the touch go on to the view's own handling.
        return false;
    }
}
