package tasks;

import zenveren.chknote.NoteConfigActivity;

/**
 * Posted on the note configuration list to scroll it to row pos once the list is laid out.
 */
public final class ScrollToPositionRunnable implements Runnable {
    public final int pos;
    public final NoteConfigActivity activity;

    public ScrollToPositionRunnable(int pos, int mode, NoteConfigActivity activity) {
        this.pos = pos;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.setSelection(pos);
    }
}
