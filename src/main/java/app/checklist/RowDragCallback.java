package app.checklist;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import zenveren.chknote.PhraseConfigActivity;

/**
 * Drags the rows of a PhraseListAdapter up and down.
 */
public final class RowDragCallback extends ItemTouchHelper.Callback
{
    public final PhraseListAdapter owner;

    public RowDragCallback(final PhraseListAdapter owner) {
        this.owner = owner;
    }

    // Rows are dragged up and down only; there is no swipe.
    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    // Swaps the two items. The sort screen reads the new order back in onPause; the phrase screen
    // is marked for saving.
    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder from, final RecyclerView.ViewHolder to) {
        final int fromPos = from.getBindingAdapterPosition();
        final int toPos = to.getBindingAdapterPosition();
        final PhraseListAdapter shown = (PhraseListAdapter) recyclerView.getAdapter();
        Collections.swap(shown.items, fromPos, toPos);
        shown.notifyItemMoved(fromPos, toPos);
        if (shown.mode == 0) PhraseConfigActivity.globalConfigDirty = true;
        return true;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }
}
