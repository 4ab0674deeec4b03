/*
 * Shows the saved versions of the note whose index arrives in the intent and can copy one of them
 * over that note in NoteStore. onCreate lists the note's version files, orders them oldest first
 * with the current file last, and loads each into the static versionNotes, with display text at
 * the same index in versionTexts. versionIndex points into both lists; the previous and next
 * buttons move it and showVersion redraws the views and buttons. Restoring copies fields from the
 * chosen version into NoteStore.notes and closes the screen; saving is left to other code.
 */
package zenveren.chknote;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.checklist.NoteFile;
import app.checklist.NoteFileFilter;
import app.checklist.NoteStore;

import insets.InsetsListener;

/**
 * Browses the stored versions of one note, oldest first with the current file last, and copies the
 * chosen version into the note held by NoteStore.
 */
public class RestoreActivity extends AppCompatActivity {
    /**
     * Static and shared by every instance; rebuilt in onCreate, and always the same length as
     * versionTexts, since a text is added for each loaded version.
     */
    public static final ArrayList<NoteFile> versionNotes = new ArrayList<>();
    public static final ArrayList<String> versionTexts = new ArrayList<>();
    public int noteIndex = -1;
    public int versionIndex = -1;
    public TextView dateView;
    public TextView noteView;
    public Button restoreButton;
    public Button prevButton;
    public Button nextButton;
    /**
     * Handles the restore, previous and next buttons. Restore finishes the activity whether or not
     * anything was copied: a missing note is logged, and an out-of-range versionIndex copies
     * nothing.
     */
    public void onButtonClicked_restore( View view ) {
        if ( view.getId() == R.id.restore_button ) {
            NoteFile restored = NoteStore.getNote(noteIndex);
            if (restored != null) {
                if (versionIndex >= 0 && versionIndex < versionNotes.size()) {
                    NoteFile versionNote = versionNotes.get(versionIndex);
                    NoteFile currentNote;
                    if (noteIndex < 0 || noteIndex >= NoteStore.notes.size())
                        currentNote = null;
                    else
                        currentNote = NoteStore.notes.get(noteIndex);
                    if (currentNote == null) {
                        String message = String.format(Locale.US, "updateCnDefAndDataFromCn. Note index %d not found.", noteIndex);
                        NoteStore.logError(message);
                    } else {
                        // saveSucceeded is cleared and modified is recomputed, so the restored
                        // note is treated as not yet saved.
                        currentNote.saveSucceeded = false;
                        // update modified status
                        boolean modified;
                        // The note counts as modified if its text differs, or, with equal text, if
                        // its labels or item notes differ. Checked states, kinds and other fields
                        // are not compared, so restoring a version that differs only in checked
                        // states leaves modified false.
                        if (currentNote.note.equals(versionNote.note)) {
                            modified = false;
                            if (!Arrays.equals(currentNote.itemLabels, versionNote.itemLabels) || !Arrays.equals(currentNote.itemNotes, versionNote.itemNotes)) {
                                modified = true;
                            }
                        } else
                            modified = true;
                        currentNote.modified = modified;

                        // update restored data
                        if (versionNote.itemLabels != null && versionNote.itemLabels.length > 0) {
                            currentNote.itemLabels = Arrays.copyOf(versionNote.itemLabels, versionNote.itemLabels.length);
                            currentNote.itemChecked = Arrays.copyOf(versionNote.itemChecked, versionNote.itemChecked.length);
                            currentNote.itemNotes = Arrays.copyOf(versionNote.itemNotes, versionNote.itemNotes.length);
                            currentNote.itemKinds = Arrays.copyOf(versionNote.itemKinds, versionNote.itemKinds.length);
                        } else {
                            currentNote.itemLabels = null;
                            currentNote.itemChecked = null;
                            currentNote.itemNotes = null;
                            currentNote.itemKinds = null;
                        }
                        if (!currentNote.note.equals(versionNote.note))
                            currentNote.note = versionNote.note;
                        String filteredTitle = versionNote.title;
                        // A blank or all-space title is stored as "<no name>".
                        if (filteredTitle.trim().isEmpty()) {
                            filteredTitle = "<no name>";
                        }
                        currentNote.title = filteredTitle;
                        currentNote.ratio = versionNote.ratio;
                        currentNote.optionOne = versionNote.optionOne;
                        currentNote.optionTwo = versionNote.optionTwo;
                        currentNote.optionThree = versionNote.optionThree;
                        currentNote.optionFour = versionNote.optionFour;
                        currentNote.optionFive = versionNote.optionFive;
                        currentNote.optionSix = versionNote.optionSix;
                        currentNote.optionSeven = versionNote.optionSeven;
                        currentNote.style = versionNote.style;
                    }
                }
            } else {
                String message = String.format(Locale.US, "Failed save config changes, note %d!", noteIndex);
                NoteStore.logError(message);
            }
            finish();
        }
        else if ( view.getId() == R.id.prev_button ) {
            // Previous and next only move the index; showVersion disables each button at its end
            // of the list.
            versionIndex--;
            showVersion();
        }
        else if ( view.getId() == R.id.next_button ) {
            versionIndex++;
            showVersion();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_restore);
        View layout_restoreAct = findViewById(R.id.layout_restoreAct);
        ViewCompat.setOnApplyWindowInsetsListener(layout_restoreAct, new InsetsListener(9));
        dateView = findViewById( R.id.dateView );
        noteView = findViewById( R.id.noteView );
        restoreButton = findViewById( R.id.restore_button );
        prevButton = findViewById( R.id.prev_button );
        nextButton = findViewById( R.id.next_button );
        // previous activity provides the note index
        Bundle extras = getIntent().getExtras();
        if ( extras == null ) {
            Toast.makeText(RestoreActivity.this, "Missing intent data!!!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The note index comes from the RESTORE_ACTIVITY_NOTE_INDEX_KEY extra, with -1 meaning it
        // was not supplied.
        noteIndex = extras.getInt("RESTORE_ACTIVITY_NOTE_INDEX_KEY", -1);
        if ( noteIndex == -1 ) {
            Toast.makeText(RestoreActivity.this, "Missing intent data!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
        NoteFile currentNote = NoteStore.getNote(noteIndex);
        // update activity toolbar name
        ActionBar ab = getSupportActionBar();
        if ( ab != null && currentNote != null) {
            ab.setTitle( currentNote.title );
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if ( currentNote != null ) {
            // Fewer than two matching files means only the current file exists, so there is
            // nothing to restore and the screen closes.
            String[] files = getFilesDir().list(new NoteFileFilter(1, currentNote));
            if ( files.length < 2 ) {
                Toast.makeText(RestoreActivity.this, "There are no old versions of this note.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Sorting puts a name before any longer name that starts with it and orders
            // equal-length digit suffixes by value. The first sorted name is dropped, everything
            // shifts down one, and the current note's file name takes the last place. For example,
            // x, x100, x200 becomes x100, x200, x.
            Arrays.sort(files);
            // copy the [1..length-1] to [0..length-2]
            System.arraycopy(files, 1, files, 0, files.length - 1);
            // then the file in current note class to the last element
            files[files.length-1] = currentNote.fileName;
            versionNotes.clear();
            versionTexts.clear();
            // Each file is loaded into its own NoteFile. A read failure shows a toast and calls
            // finish, but the loop goes on with the other files.
            for (String file : files) {
                NoteFile nf = new NoteFile();
                if (nf.loadFile(file, RestoreActivity.this, false)) {
                    versionNotes.add(nf);
                    // strings for the note view
                    StringBuilder text = new StringBuilder();
                    // Builds the text: each label with its item note after a space, each entry
                    // ending in a newline, then a blank line and the note text. A version without
                    // labels gets an empty text, even if it has note text.
                    if (nf.itemLabels != null) {
                        for (int idx = 0; idx < nf.itemLabels.length; idx++) {
                            if (text.length() > 0)
                                text.append("\n");
                            text.append(nf.itemLabels[idx]);
                            if (nf.itemNotes[idx] != null && nf.itemNotes[idx].length() > 0) {
                                text.append(" ").append(nf.itemNotes[idx]);
                                if (!nf.itemNotes[idx].endsWith("\n"))
                                    text.append("\n");
                            } else {
                                text.append("\n");
                            }
                        }
                        if (nf.note.length() > 0) {
                            if (text.length() > 0)
                                text.append("\n");
                            text.append(nf.note);
                        }
                    }
                    versionTexts.add(text.toString());
                } else {
                    Toast.makeText(RestoreActivity.this, "Failed reading " + file, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            // set initial state
            versionIndex = versionNotes.size() - 1;
            showVersion();
        }
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_restore, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item ) {
        final int id = item.getItemId();
        if (id == R.id.restoreHelp) {
            Intent intent = new Intent( RestoreActivity.this, HelpActivity.class );
            String hakey = "HELP_ACTIVITY_ANCHOR_KEY";
            intent.putExtra(hakey, "restorenote");
            startActivity( intent );
            return true;
        }
        else if (id == android.R.id.home )
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The entry whose file name equals the current note's shows as "Current". Any other entry must
     * have a longer name; the part after the current name is parsed in base 10 as milliseconds
     * since the epoch and shown as date and time in the default locale. If no label can be made,
     * the views are blanked and all buttons disabled. Restore and next are disabled on the last
     * entry, and previous on the first.
     */
    public final void showVersion() {
        // updates the buttons and views
        if ( versionIndex >= 0 && versionIndex < versionNotes.size() ) {
            NoteFile versionNote = versionNotes.get(versionIndex);
            NoteFile currentNote = NoteStore.getNote(noteIndex);
            if ( versionNote != null && currentNote != null ) {
                String version = null;
                if ( currentNote.fileName.equals(versionNote.fileName) ) { // Current version = last (loaded) file in list
                    version = "Current\n ";
                } else if ( versionNote.fileName.length() > currentNote.fileName.length() ) {
                    try {
                        long l = Long.parseLong(versionNote.fileName.substring( currentNote.fileName.length() ), 10);
                        Date prefix = new Date( l );
                        version = DateFormat.getDateInstance().format(prefix) + "\n" + DateFormat.getTimeInstance().format(prefix);
                    } catch (Exception e) {
                        // no version date: the views are cleared below
                    }
                }
                if ( version != null ) {
                    dateView.setText( version );
                    noteView.setText( versionTexts.get(versionIndex) );
                    noteView.setTextIsSelectable( true);
                    restoreButton.setEnabled(versionIndex < versionNotes.size() - 1);
                    prevButton.setEnabled(versionIndex > 0);
                    nextButton.setEnabled(versionIndex < versionNotes.size() - 1);
                    return;
                }
            }
        }
        dateView.setText( " \n " );
        noteView.setText( "" );
        restoreButton.setEnabled( false );
        prevButton.setEnabled( false );
        nextButton.setEnabled( false );
    }
}
