package ui.widget;

import android.widget.AbsListView;
import android.widget.PopupWindow;

/**
 * Runs the popup's resize task when the user starts a touch scroll.
 */
public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final ListPopup owner;

    public PopupScrollListener(ListPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        DropdownRunnable run = this.owner.resizeRunnable;
        PopupWindow popup = this.owner.popup;
        if (scrollState == 1) {
            if (popup.getInputMethodMode() == 2) {
                return;
            }
            if (popup.getContentView() != null) {
                this.owner.handler.removeCallbacks(run);
                run.run();
            }
        }
    }
}
