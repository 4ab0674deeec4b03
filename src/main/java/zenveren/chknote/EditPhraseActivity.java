/*
 * Edits one phrase and whether it is a timestamp phrase, reading both from the launching intent's
 * extras and returning them in the result intent. Save and the back key return data only after
 * validatePhrase passes; otherwise an error dialog is shown and the screen stays open. Cancel
 * returns RESULT_CANCELED with no data.
 */
package zenveren.chknote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.checklist.NoteStore;

public class EditPhraseActivity extends AppCompatActivity {

    // Phrase Edit Text
    public EditText phraseInput;
    // checkbox for timestamp phrases
    public CheckBox timestampCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_phrase);

        phraseInput = (EditText) findViewById(R.id.editPhrase);
        timestampCheckBox = (CheckBox) findViewById(R.id.checkBoxTimestampPhrase);

        // Initialize the phrase to edit and timestamp checkbox.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phraseInput.setText(extras.getString("EDIT_PHRASE_ACTIVITY_PHRASE", ""));
            timestampCheckBox.setChecked(extras.getBoolean("EDIT_PHRASE_ACTIVITY_TIMESTAMP", false));
        }
    }

    @Override
    public final void onBackPressed() {
        // Set the result
        if (validatePhrase()) {
            buildResult();
            super.onBackPressed();
        }
    }

    // Process UI button clicks
    public void onButtonClicked(View view) {

        int id = view.getId();

        if (id == R.id.buttonPhraseSave) { // save
            if (validatePhrase()) {
                buildResult();
                finish();
            }
        } else if (id == R.id.buttonPhraseCancel) { // cancel.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.buttonPhraseConfHelp) { // help.
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("HELP_ACTIVITY_ANCHOR_KEY", "configurephrase");
            startActivity(intent);
        }
    }

    public final void buildResult() {
        // Build result
        Intent intent = new Intent();
        intent.putExtra("EDIT_PHRASE_ACTIVITY_PHRASE", phraseInput.getText().toString());
        intent.putExtra("EDIT_PHRASE_ACTIVITY_TIMESTAMP", timestampCheckBox.isChecked());
        setResult(Activity.RESULT_OK, intent);
    }

    public final void showError(String errMsg) {
        AlertDialog.Builder errDialog = new AlertDialog.Builder(this);
        errDialog.setMessage(errMsg);
        errDialog.setTitle("Error");
        // A null listener still lets the OK button close the dialog.
        errDialog.setPositiveButton(getString(R.string.button_ok),
                null
        );
        errDialog.setCancelable(true);
        errDialog.create().show();
    }

    // return false to indicate error
    public final boolean validatePhrase() {
        String phrase = phraseInput.getText().toString();
        // A phrase of only spaces counts as empty, although buildResult returns the text
        // untrimmed.
        if (phrase.trim().isEmpty()) {
            showError("Empty phrase not allowed");
            return false;
        }
        if (timestampCheckBox.isChecked()) {
            // formatTimestamps is a trial run: the one-element array works as an output flag, the
            // returned string becomes the dialog message on error, and otherwise the formatted
            // text is discarded.
            boolean error_flag[] = {false};
            String errMsg = NoteStore.formatTimestamps(phrase, error_flag);
            if (error_flag[0]) {
                showError(errMsg);
                return false;
            }
        }

        return true;
    }
}
