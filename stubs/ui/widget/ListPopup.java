// Stands in for androidx.appcompat.widget.ListPopupWindow, which keeps to itself the list, window, handler
// and runnables that DropdownRunnable, PopupScrollListener, TouchHandler and SpinnerSelectionListener read.
// A PopupWindow holding a DropdownListView, shown below its anchor view.
package ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import app.checklist.SpinnerSelectionListener;
import app.checklist.TouchHandler;

public class ListPopup {
    public final Context context;
    public final PopupWindow popup;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DropdownRunnable resizeRunnable = new DropdownRunnable(this, 1);
    public final DropdownRunnable hideSelector = new DropdownRunnable(this, 0);
    public DropdownListView dropDownList;
    public int maxItemCount = Integer.MAX_VALUE;
    public ListAdapter adapter;
    public AdapterView.OnItemClickListener itemClickListener;
    public View anchorView;
    public int horizontalOffset;
    public int verticalOffset;
    public int gravity;

    public ListPopup(Context context, int popupStyleAttr) {
        this.context = context;
        this.popup = new PopupWindow(context, null, popupStyleAttr);
        // Modal: it takes the focus, and a touch outside dismisses it.
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.setTouchInterceptor(new TouchHandler(1, this));
    }

    public void show() {
        if (this.dropDownList == null) {
            this.dropDownList = new DropdownListView(this.context);
            this.dropDownList.setOnItemClickListener(this.itemClickListener);
            this.dropDownList.setOnItemSelectedListener(new SpinnerSelectionListener(3, this));
            this.dropDownList.setOnScrollListener(new PopupScrollListener(this));
            this.popup.setContentView(this.dropDownList);
        }
        if (this.dropDownList.getAdapter() != this.adapter) {
            this.dropDownList.setAdapter(this.adapter);
        }
        // As wide as the widest item and as high as all items (at most the room below or above the
        // anchor), plus the background's padding. The keyboard's room counts too unless the input
        // method is not needed (INPUT_METHOD_NOT_NEEDED, set by the resize runnable).
        int width = 0;
        int height = this.dropDownList.getDividerHeight() * (this.adapter.getCount() - 1);
        for (int i = 0; i < this.adapter.getCount(); i++) {
            View item = this.adapter.getView(i, null, this.dropDownList);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, item.getMeasuredWidth());
            height += item.getMeasuredHeight();
        }
        Rect padding = new Rect();
        if (this.popup.getBackground() != null) {
            this.popup.getBackground().getPadding(padding);
        }
        int room = this.popup.getMaxAvailableHeight(this.anchorView, this.verticalOffset, this.popup.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popup.setWidth(width + padding.left + padding.right);
        this.popup.setHeight(Math.min(height + padding.top + padding.bottom, room));
        if (this.popup.isShowing()) {
            this.popup.update(this.anchorView, this.horizontalOffset, this.verticalOffset, this.popup.getWidth(), this.popup.getHeight());
        } else {
            this.popup.showAsDropDown(this.anchorView, this.horizontalOffset, this.verticalOffset, this.gravity);
            this.dropDownList.setSelection(AdapterView.INVALID_POSITION);
        }
        if (this.dropDownList.isInTouchMode()) {
            this.hideSelector.run();
        }
    }
}
