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
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (popup.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED) {
                return;
            }
            if (popup.getContentView() != null) {
                this.owner.handler.removeCallbacks(run);
                run.run();
            }
        }
    }
}
