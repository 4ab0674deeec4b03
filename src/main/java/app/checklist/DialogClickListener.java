/*
 * Runs the confirmed action of a dialog, chosen by mode. Modes 0 to 4 expect a MainActivity owner,
 * and any other mode expects a PhraseConfigActivity. Each branch casts owner without checking, so
 * the mode given at construction must match the activity that built the dialog.
 */
package app.checklist;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import zenveren.chknote.MainActivity;
import zenveren.chknote.PhraseConfigActivity;
import zenveren.chknote.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // 0 - MainActivity: Open help for exporting notes.
    // 1 - MainActivity: Paste clipboard contents as importable notes.
    // 2 - MainActivity: Open help for importing notes.
    // 3 - MainActivity: Change default note to the selected one.
    // 4 - MainActivity: Delete all note files and show an empty note.
    // Other - PhraseConfigActivity: Delete all phrases.
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity owner;

    public DialogClickListener(final androidx.appcompat.app.AppCompatActivity owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0:
            {
                final MainActivity act = (MainActivity)owner;
                act.openHelp("exportmanually");
                break;
            }
            case 1:
            {
                final MainActivity act = (MainActivity)owner;
                final ClipboardManager cbm = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cbm) {
                    final ClipData data = cbm.getPrimaryClip();
                    // Only the first clip item is read. If there is no clip, no item or no text,
                    // importNotes gets null instead.
                    final ClipData.Item item = (null != data) ? data.getItemAt(0) : null;
                    if ((null != item) && (null != item.getText())) MainActivity.importNotes(act, item.getText().toString());
                    else MainActivity.importNotes(act, null);
                }
                else MainActivity.importNotes(act, null);
                break;
            }
            case 2:
            {
                final MainActivity act = (MainActivity)owner;
                act.openHelp("importmanually");
                break;
            }
            case 3:
            {
                // Here which is taken as the chosen note's index in the dialog's list and stored
                // as the default note.
                dialog.dismiss();
                final MainActivity act = (MainActivity)owner;
                NotePrefs.setDefaultNoteInt(act, which);
                act.showNote(null);
                break;
            }
            case 4:
            {
                // Delete all notes.
                (((MainActivity)owner)).showEmptyNote();
                final MainActivity act = (MainActivity)owner;
                int nrDeleted = 0;
                // File.list returns null on an I/O error, which the check below treats as nothing
                // to delete.
                final String[] fileNames = act.getFilesDir().list(new ChknoteFileFilter(2));
                if (null != fileNames) {
                    for (final String file : fileNames) {
                        // A file that fails to delete is logged and left out of the count shown in
                        // the toast.
                        if (!act.deleteFile(file)) NoteStore.logError("deleteAllNotes. Failed delete " + file + ".");
                        else nrDeleted += 1;
                    }
                }
                // Clearing the in-memory list keeps it from still listing the deleted notes.
                NoteStore.notes.clear();
                // str_180 is a format string that takes the number of deleted files.
                Toast.makeText(act, String.format(act.getString(R.string.str_180), nrDeleted), Toast.LENGTH_SHORT).show();
                act.refreshUi();
                // This runs after the list is cleared and the UI refreshed, so the names passed
                // reflect the deletion.
                NotePrefs.pruneStoredState(act, NoteStore.getNoteNames(act));
                act.reportExportError(false);
                break;
            }
            default:
            {
                // Any mode outside 0 to 4 clears every phrase and sets phrasesChanged so the
                // activity knows the list differs from what it had.
                final PhraseConfigActivity act = (PhraseConfigActivity)owner;
                act.phraseAdapter.items.clear();
                act.phraseAdapter.notifyDataSetChanged();
                act.phrasesChanged = true;
                break;
            }
        }
    }
}
