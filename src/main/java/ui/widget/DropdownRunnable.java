package ui.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Hides the list selection of a popup's dropdown (kind 0) or shows the popup again
 * when its list holds more items than it displays (other kinds).
 */
public final class DropdownRunnable implements Runnable {
    public final int kind;
    public final ListPopup owner;

    public DropdownRunnable(ListPopup owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The popup is shown again only when the list holds more items than visible rows and at most
     * maxItemCount rows are shown. Input method mode INPUT_METHOD_NOT_NEEDED lets it show over
     * the soft keyboard.
     */
    private void run0() {
        ListPopup popup = this.owner;
        View list = popup.dropDownList;
        if (list != null && list.isAttachedToWindow() && popup.dropDownList.getCount() > popup.dropDownList.getChildCount()
                && popup.dropDownList.getChildCount() <= popup.maxItemCount) {
            popup.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.show();
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> {
                // Before the dropdown list exists this does nothing.
                DropdownListView list = this.owner.dropDownList;
                if (list != null) {
                    list.setListSelectionHidden(true);
                    list.requestLayout();
                }
            }
            default -> run0();
        }
    }
}
