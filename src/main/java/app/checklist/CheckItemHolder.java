package app.checklist;

import i0.s_2;

/**
 * Keeps a reference to the adapter that created this holder.
 */
public final class CheckItemHolder extends s_2
{
    public final PhraseListAdapter owner;

    public CheckItemHolder(final PhraseListAdapter owner) {
        a = -1;
        this.owner = owner;
    }
}
