/*
 * Marks the owning activity as having unsaved edits each time the watched text changes. The mode
 * picks which activity class the owner is cast to and which flags are set. afterTextChanged and
 * beforeTextChanged do nothing in either mode.
 */
package app.checklist;

import android.text.Editable;
import android.text.TextWatcher;

import zenveren.chknote.ConfigCheckboxesAsTextActivity;
import zenveren.chknote.NoteConfigActivity;

public final class CheckboxTextWatcher implements TextWatcher {
    // 0 is for ConfigCheckboxesAsTextActivity, 1 is for NoteConfigActivity.
    public final int mode;

    public final androidx.appcompat.app.AppCompatActivity owner;

    /**
     * The owner must be the activity class that matches mode, because onTextChanged casts it
     * directly; a mismatch throws ClassCastException on the first edit.
     */
    public CheckboxTextWatcher(final androidx.appcompat.app.AppCompatActivity owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        switch (mode) {
            case 0:
            {
                // Both needsSave and textChanged are set, so the activity can track whether
                // anything must be saved and whether the text itself was edited.
                ConfigCheckboxesAsTextActivity activity = (ConfigCheckboxesAsTextActivity)owner;
                activity.needsSave = true;
                activity.textChanged = true;
                break;
            }
            // Any mode other than 0 lands here, so values such as 2 behave like 1.
            default:
            {
                NoteConfigActivity activity = (NoteConfigActivity)owner;
                activity.configDirty = true;
                break;
            }
        }
    }
}
