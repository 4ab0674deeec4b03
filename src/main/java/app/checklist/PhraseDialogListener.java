/*
 * Maps a pick in the phrase list to an action. The last row, index count - 1, opens
 * PhraseConfigActivity, and earlier rows insert phrases[which] at the editor selection. If the
 * phrase's options in PhraseManager begin with '1', it first goes through
 * NoteStore.formatTimestamps, and an error there shows an alert instead of inserting.
 */
package app.checklist;

import android.content.DialogInterface;
import android.content.Intent;


import phrases.PhraseManager;

import zenveren.chknote.MainActivity;
import zenveren.chknote.PhraseConfigActivity;

/**
 * Phrase selection dialog listener.  Inserts selected phrase into the note editor or
 * opens the phrase config activity.
 */
public final class PhraseDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int count;
    public final String[] phrases;

    public PhraseDialogListener(MainActivity activity, int count, String[] phrases) {
        this.activity = activity;
        this.count = count;
        this.phrases = phrases;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int listId = this.count;
        if (which >= 0 && which < listId - 1) {
            String phrase = this.phrases[which];
            String options = PhraseManager.getInstance(this.activity).phrases.get(phrase);
            if (options != null && !options.isEmpty() && options.charAt(0) == '1') {
                boolean[] error = new boolean[1];
                phrase = NoteStore.formatTimestamps(phrase, error);
                if (error[0]) {
                    this.activity.showAlert("Error", phrase);
                    return;
                }
            }
            MainActivity m = this.activity;
            int start = m.noteEditText.getSelectionStart();
            int end = m.noteEditText.getSelectionEnd();
            // Selection bounds can be -1 when there is no selection, so they are clamped to 0. A
            // backwards selection is swapped so that replace gets start <= end; for example start
            // 7 and end 3 becomes 3..7.
            if (start < 0) {
                start = 0;
            }
            if (end < 0) {
                end = 0;
            }
            if (start > end) {
                listId = end;
                end = start;
                start = listId;
            }
            m.noteEditText.getText().replace(start, end, phrase, 0, phrase.length());
            // listId is reused to hold the default note index, and that note is marked unsaved
            // after the insertion.
            listId = NotePrefs.getDefaultNoteInt(m);
            if (listId >= 0 && listId < NoteStore.getNoteCount(m)) {
                NoteStore.getNote(listId).saveSucceeded = false;
            }
        } else if (which == this.count - 1) {
            this.activity.startActivity(new Intent(this.activity, PhraseConfigActivity.class));
        }
    }
}
