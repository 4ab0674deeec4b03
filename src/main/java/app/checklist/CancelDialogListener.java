/*
 * Dialog button handler that cancels its dialog, whichever button was pressed.
 */
package app.checklist;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
    }
}
