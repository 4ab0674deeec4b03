// Stands in for androidx.appcompat.widget.DropDownListView (package-private in appcompat): the list inside
// a ListPopup, whose selection can be hidden.
package ui.widget;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.R;

public class DropdownListView extends ListView {
    public boolean listSelectionHidden;

    public DropdownListView(Context context) {
        super(context, null, R.attr.dropDownListViewStyle);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    /** A list draws no selection in touch mode: a hidden selection is drawn the same way. */
    @Override
    public boolean isInTouchMode() {
        return this.listSelectionHidden || super.isInTouchMode();
    }
}
