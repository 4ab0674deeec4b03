/*
 * Lets the user edit a note's item labels as plain text, one label per line. The note is chosen by
 * the static noteIndex, which must be set before the activity starts; onCreate fills the editor
 * from NoteStore and attaches a CheckboxTextWatcher. The needsSave and textChanged flags steer
 * saving: saveConfig runs from the up arrow and from onPause when needsSave is set, and replaces
 * the labels only when textChanged is set, resizing the per-item checked, notes and kinds arrays
 * to the new count. Flags are cleared after a save, so leaving through the up arrow does not save
 * again in onPause.
 */
package zenveren.chknote;

import androidx.core.view.ViewCompat;
import insets.InsetsListener;

import androidx.appcompat.app.ActionBar;

import androidx.activity.EdgeToEdge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import app.checklist.CheckboxTextWatcher;
import app.checklist.NoteFile;
import app.checklist.NoteStore;

public class ConfigCheckboxesAsTextActivity extends AppCompatActivity {

    /**
     * Used to put each label on its own line when the editor is filled.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    // note index to be edited. if -1, this is not initialized properly.
    public static int noteIndex = -1;

    // modification changed on updateCheckboxesList
    public boolean needsSave = false;
    // if note text was changed
    public boolean textChanged = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_config_checkboxes_astext);

        // Apply window insets to main container
        View mainContainer = findViewById(R.id.checkboxAsTextConfig);
        ViewCompat.setOnApplyWindowInsetsListener(mainContainer, new InsetsListener(4));

        // note index was not initialized. Should not happen
        if (noteIndex == -1) {
            Toast.makeText(this, "Missing intent data!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
        // getNote may return null; the checks below then leave the title unset, log the failure
        // and leave the editor empty.
        NoteFile theNote = NoteStore.getNote(noteIndex);

        ActionBar cfgActionBar = getSupportActionBar();
        if (cfgActionBar != null && theNote != null) {
            cfgActionBar.setTitle(theNote.title);
            cfgActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (theNote == null) {
            NoteStore.logError(String.format("Configure. Failed fetching note %d!", noteIndex));
            Toast.makeText(this, String.format("Error. Failed fetching note %d!", noteIndex), Toast.LENGTH_LONG).show();
        }


        StringBuilder sb = new StringBuilder();
        // Every label, the last included, is followed by a separator; split drops trailing empty
        // strings, so this trailing break does not come back as a blank label on save.
        if (theNote != null && theNote.itemLabels != null) {
            for (String iCheckBox: theNote.itemLabels) {
                sb.append(iCheckBox).append(lineSeparator);
            }
        }
        ((EditText) findViewById(R.id.editCheckboxesText)).setText(sb.toString());

        TextView checkboxesText = (EditText) findViewById(R.id.editCheckboxesText);
        if (checkboxesText != null) {
            // The watcher is attached only after the initial text is set, so filling the editor
            // does not pass through it.
            checkboxesText.addTextChangedListener(new CheckboxTextWatcher(this, 0));
        }

        needsSave = false;
        textChanged = false;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Construct the action bar.
        getMenuInflater().inflate(R.menu.configuration_astext, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help_editAsText) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("HELP_ACTIVITY_ANCHOR_KEY", "editchkastext");
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) { // back to app by go back button
            // Saving runs before finish; saveConfig clears needsSave, so the onPause that follows
            // finish does not save a second time.
            if (needsSave)
                saveConfig();
            // Check if no view has focus. Close virtual keyboard.
            try {
                // The keyboard is hidden through the focused view's window token; with no focused
                // view there is nothing to hide, and any exception here is ignored so finish still
                // runs.
                View currentFocus = this.getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            } catch (Exception ignored) {
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // Covers leaving by other routes, such as the back key or switching apps, so pending
        // changes are stored before the activity can be destroyed.
        if (needsSave) { // go to save
            saveConfig();
        }
        super.onPause();
    }


    public final void saveConfig() {
        // update note and view, request save
        if (NoteStore.getNote(noteIndex) == null) {
            NoteStore.logError("Failed save config changes, note " + noteIndex + "!");
            return;
        }
        int index = noteIndex;
        String editedText = null;
        // pickup new checkbox list only if edited
        if (textChanged) {
            // The editor is read only when textChanged is set; otherwise editedText stays null and
            // the existing labels are left untouched.
            editedText = ((EditText) findViewById(R.id.editCheckboxesText)).getText().toString();
        }
        NoteFile theNote = null;
        // noteIndex is a public static, so it is bounds-checked against NoteStore.notes again
        // before the note is fetched.
        if (index >= 0 && index < NoteStore.notes.size()) {
            theNote = NoteStore.notes.get(index);
        }
        if (theNote == null) {
            NoteStore.logError("updateCnDef. Note index " + index + " not found.");
        } else {
            // saveSucceeded is cleared on every call that finds the note, even with no edited
            // text; modified is set only when new labels are applied.
            theNote.saveSucceeded = false;
            if (editedText != null) {
                theNote.modified = true;
                // split takes a regular expression and drops trailing empty strings: with a
                // separator of \n, "a\nb\n" gives two labels, text made only of separators gives
                // none, and empty text gives one empty label.
                String[] labels = editedText.split(NoteStore.lineSeparator);
                if (labels.length > 0) {
                    // count drives the resizing below so each of the three parallel arrays ends
                    // with exactly one entry per label.
                    theNote.itemLabels = Arrays.copyOf(labels, labels.length);
                    int count = theNote.itemLabels.length;
                    // resize the per-item arrays, keeping existing values
                    if (theNote.itemChecked == null) {
                        theNote.itemChecked = new boolean[count];
                    } else if (theNote.itemChecked.length != count) {
                        // States are kept by position, not by label: going from 3 to 5 labels
                        // copies the first 3 and leaves entries 3 and 4 false; going from 5 to 2
                        // keeps only the first 2.
                        boolean[] checked = new boolean[count];
                        for (int i = 0; i < theNote.itemChecked.length && i < count; i++) {
                            checked[i] = theNote.itemChecked[i];
                        }
                        theNote.itemChecked = checked;
                    }
                    if (theNote.itemNotes == null) {
                        theNote.itemNotes = new String[count];
                    } else if (theNote.itemNotes.length != count) {
                        // Same positional copy as the checked states; slots past the old length
                        // stay null.
                        String[] extraInfo = new String[count];
                        for (int i = 0; i < theNote.itemNotes.length && i < count; i++) {
                            extraInfo[i] = theNote.itemNotes[i];
                        }
                        theNote.itemNotes = extraInfo;
                    }
                    // new items get the default value -10
                    if (theNote.itemKinds == null) {
                        theNote.itemKinds = new int[count];
                        for (int i = 0; i < theNote.itemKinds.length; i++) {
                            theNote.itemKinds[i] = -10;
                        }
                    } else if (theNote.itemKinds.length != count) {
                        // New slots are first filled with -10 and the old values copied over the
                        // front, so growing from 2 to 4 gives old0, old1, -10, -10.
                        int[] values = new int[count];
                        for (int i = 0; i < count; i++) {
                            values[i] = -10;
                        }
                        for (int i = 0; i < theNote.itemKinds.length && i < count; i++) {
                            values[i] = theNote.itemKinds[i];
                        }
                        theNote.itemKinds = values;
                    }
                } else {
                    // With no labels all four arrays are set to null together, not to empty
                    // arrays.
                    theNote.itemLabels = null;
                    theNote.itemChecked = null;
                    theNote.itemNotes = null;
                    theNote.itemKinds = null;
                }
            }
        }
        // Also reached when the bounds check fails, so that case is not retried by onPause; the
        // early return above leaves both flags set.
        needsSave = false;
        textChanged = false;
    }
}
