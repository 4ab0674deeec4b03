/*
 * Starts dragging a list row as soon as its handle is pressed, using the touchHelper of the
 * activity that owns the PhraseListAdapter.
 */
package app.checklist;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zenveren.chknote.PhraseConfigActivity;
import zenveren.chknote.SortNotesActivity;

public final class TouchStartListener implements View.OnTouchListener {
    public final int mode;

    public final RecyclerView.Adapter owner;
    public final RecyclerView.ViewHolder holder;

    /**
     * In mode 0, pla's activity must be a PhraseConfigActivity and vh a PhraseViewHolder. Any
     * other mode needs a SortNotesActivity and a NoteViewHolder.
     */
    public TouchStartListener(final RecyclerView.Adapter pla, final RecyclerView.ViewHolder vh, final int mode) {
        this.mode = mode;
        owner = pla;
        holder = vh;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (mode) {
            case 0:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((PhraseConfigActivity) ((PhraseListAdapter) owner).activity).touchHelper.startDrag((PhraseViewHolder) holder);
                }
                break;
            default:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((SortNotesActivity) ((PhraseListAdapter) owner).activity).touchHelper.startDrag((NoteViewHolder) holder);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so other touch handling still receives it.
        return false;
    }
}
