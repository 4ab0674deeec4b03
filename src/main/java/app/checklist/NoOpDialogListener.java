/*
 * Dialog click listener that takes no action for any button or item. onClick and every private
 * handler have empty bodies, and the constructor's code value is only stored in a public field.
 */
package app.checklist;

import android.content.DialogInterface;

/**
 * OnClickListener that intentionally ignores all callbacks.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public final int code;

    public NoOpDialogListener(int code) {
        this.code = code;
    }

    private void onItemClick(DialogInterface dialog, int which) {
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
    }

    private void onDismissClick(DialogInterface dialog, int which) {
    }

    private void onCancelClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
