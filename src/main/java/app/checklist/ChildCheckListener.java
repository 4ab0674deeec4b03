/*
 * Keeps a note's stored child check states in step with the check boxes shown for it. The box's
 * tag is the item index. itemKinds of that index gives the parent's index when it is 0 or more,
 * and marks the item as a parent when it is -2 or -1. After a user press, the parent box is
 * redrawn from NoteStore, and then the add button is refreshed.
 */
package app.checklist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import zenveren.chknote.MainActivity;

public final class ChildCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final int position;
    public final View view;

    public ChildCheckListener(final MainActivity activity, final int position, final View view) {
        this.activity = activity;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The tag must be an Integer item index; the parent box is later found in the same view by
        // its Integer tag.
        int chk = (Integer) buttonView.getTag();
        // Parent check boxes (kinds -2 and -1) are not handled here.
        if (buttonView.isFocusable() && (NoteStore.notes.get(position).itemKinds[chk] != -2) && (NoteStore.notes.get(position).itemKinds[chk] != -1)) {
            NoteStore.setChildChecked(position, chk, isChecked);

            // When the user pressed a child, bring its parent check box in line with the children.
            if ((NoteStore.notes.get(position).itemKinds[chk] >= 0) && buttonView.isPressed()) {
                final int parent = NoteStore.notes.get(position).itemKinds[chk];
                CheckBox parentCb = (CheckBox)view.findViewWithTag(parent);
                boolean isP;
                if (null != parentCb) {
                    // This is true when any child of the parent is checked. For example, if
                    // children 3 and 5 sit under parent 2 and only 5 is checked, the result is
                    // true.
                    isP = NoteStore.isChildChecked(position, parent);
                    if (parentCb.isChecked() != isP) {
                        NoteStore.setChildChecked(position, parent, isP);
                        parentCb.setChecked(isP);
                    }
                } else {
                    // The parent box may not be in the view, so this is logged and the child state
                    // stays stored.
                    NoteStore.logError("onCheckedChanged child. Parent null: " + position + " " + chk + " " + parent);
                }
            }
            activity.updateAddButton(position);
        }
    }
}
