/*
 * Lets the user choose between alphabetical note sorting and a custom order set by dragging
 * titles, and saves both to shared preferences. onCreate builds the title list from the saved
 * sorting keys, which are file names, followed by any note names the keys lack, and shows the list
 * only in custom mode. onPause compares the dragged order with the list as built, maps titles back
 * to file names through NoteStore and stores them as the new sorting keys, and separately saves
 * the alphabetical flag if it changed. The titles in the list are matched by text, so the mapping
 * depends on NoteStore.notes being loaded.
 */
package zenveren.chknote;

import androidx.core.view.ViewCompat;
import insets.InsetsListener;

import androidx.appcompat.app.ActionBar;

import androidx.activity.EdgeToEdge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.checklist.RowDragCallback;
import app.checklist.NotePrefs;
import app.checklist.NoteFile;
import app.checklist.NoteStore;
import app.checklist.PhraseListAdapter;

public class SortNotesActivity extends AppCompatActivity {
    public final static int defaultSortMode = 0;
    public RecyclerView noteList;
    public PhraseListAdapter noteAdapter;
    public ItemTouchHelper touchHelper;
    /**
     * Titles in the order they were shown when the screen opened; onPause compares the adapter's
     * items against it to detect a custom reorder.
     */
    public final ArrayList<String> sortedTitles = new ArrayList<>();
    public RadioButton alphaSortButton;
    public RadioButton customSortButton;
    /**
     * Both radio buttons come here, and the alpha button's checked state alone decides the mode.
     */
    public void onButtonClicked( View view ) {
        int id = view.getId();
        if ( id == R.id.alpha_sort || id == R.id.custom_sort ) {
            setAlphaSortMode(alphaSortButton.isChecked());
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_sort_notes);
        View layout_sortNotes = findViewById(R.id.layout_sortNotes);
        ViewCompat.setOnApplyWindowInsetsListener(layout_sortNotes, new InsetsListener(10));
        noteList = findViewById(R.id.noteList);
        alphaSortButton = findViewById(R.id.alpha_sort);
        customSortButton = findViewById(R.id.custom_sort);
        noteList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        noteList.setLayoutManager(llm);
        // get activity SupportActionBar
        ActionBar ab = getSupportActionBar();
        if ( ab != null ) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        sortedTitles.clear();
        if (!NotePrefs.initialized)
            NotePrefs.loadPreferences(this);
        // Works on a copy so that NotePrefs.sortingKeys is unchanged until onPause saves it. Names
        // missing from the keys are appended in getNoteNames order: keys b, a with names a, b, c
        // give b, a, c.
        List<String> cpNote = new ArrayList<>(NotePrefs.sortingKeys);
        List<String> arrayAsList = Arrays.asList(NoteStore.getNoteNames(SortNotesActivity.this));
        List<String> intList = new ArrayList<>(arrayAsList);
        for (String intTmp : intList) {
            if (!cpNote.contains(intTmp)) {
                cpNote.add(intTmp);
            }
        }
        // Each file name is turned into its note's title by a linear scan; a name with no matching
        // note gets an empty title.
        for (String file : cpNote) {
            String title = "";
            if (!NoteStore.loaded)
                NoteStore.loadNotes(this);
            for (int idx = 0; idx < NoteStore.notes.size(); idx++) {
                if (NoteStore.notes.get(idx).fileName.equals(file)) {
                    title = NoteStore.notes.get(idx).title;
                    break;
                }
            }
            sortedTitles.add(title);
        }
        noteAdapter = new PhraseListAdapter(sortedTitles, SortNotesActivity.this);
        noteList.setAdapter(noteAdapter);
        noteAdapter.notifyDataSetChanged();
        if (!NotePrefs.initialized)
            NotePrefs.loadPreferences(this);
        // Sets both radios and the list's visibility from the saved preference before dragging is
        // enabled.
        setAlphaSortMode(NotePrefs.alphaSorting);
        RowDragCallback callback = new RowDragCallback(noteAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(noteList);
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_sort_notes, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item ) {
        int id = item.getItemId();
        if (id == R.id.sortHelp)
        {
            Intent intent = new Intent( SortNotesActivity.this, HelpActivity.class );
            String hakey = "HELP_ACTIVITY_ANCHOR_KEY";
            intent.putExtra(hakey, "sorting");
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
    @Override
    public final void onPause() {
        if (!NotePrefs.initialized)
            NotePrefs.loadPreferences(SortNotesActivity.this);
        // Both changes are checked before either is saved; each is written with apply only if it
        // differs from what is stored.
        boolean alphaChanged = NotePrefs.alphaSorting != alphaSortButton.isChecked();
        boolean customChanged = !sortedTitles.equals(noteAdapter.items);
        if ( alphaChanged ) {
            boolean newValue = alphaSortButton.isChecked();
            // save alpha sort preference
            if (!NotePrefs.initialized)
                NotePrefs.loadPreferences(this);
            NotePrefs.alphaSorting = newValue;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SortNotesActivity.this);
            SharedPreferences.Editor ed = prefs.edit();
            String prefKey = "pref_alphaSorting_key";
            ed.putBoolean(prefKey, newValue);
            ed.apply();
        }
        // Each title is mapped to the file name of the first note with that title. Titles with no
        // match yield an empty name and are left out, and duplicate titles all map to the same
        // first note.
        if ( customChanged ) {
            // pull the sorted titles from adapter
            List<String> keys = new ArrayList<>();
            for (int idx = 0; idx < noteAdapter.items.size(); idx++) {
                String title = "";
                if (idx >= 0 && idx < noteAdapter.items.size() )
                    title = (String) noteAdapter.items.get(idx);
                String fn = "";
                if (!NoteStore.loaded)
                    NoteStore.loadNotes(SortNotesActivity.this);
                for (int jdx = 0; jdx < NoteStore.notes.size(); jdx++) {
                    if (NoteStore.notes.get(jdx).title.equals(title)) {
                        fn = NoteStore.notes.get(jdx).fileName;
                        break;
                    }
                }
                if (fn != null && !fn.isEmpty()) {
                    keys.add( fn );
                }
            }
            if (!NotePrefs.initialized)
                NotePrefs.loadPreferences(SortNotesActivity.this);
            // The shared key list is replaced in place, and then its serialized form is stored
            // under pref_sorting_key.
            NotePrefs.sortingKeys.clear();
            NotePrefs.sortingKeys.addAll( keys );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SortNotesActivity.this);
            SharedPreferences.Editor ed = prefs.edit();
            String prefKey = "pref_sorting_key";
            String prefValue = NotePrefs.serializeSortingKeys();
            ed.putString(prefKey, prefValue);
            ed.apply();
        }

        super.onPause();
    }
    /**
     * Keeps the two radios opposite to each other and hides the list in alphabetical mode;
     * INVISIBLE keeps the list's space in the layout.
     */
    public final void setAlphaSortMode( boolean newValue ) {
        if ( alphaSortButton.isChecked() != newValue )
            alphaSortButton.setChecked( newValue );
        if ( customSortButton.isChecked() == newValue )
            customSortButton.setChecked( !newValue );
        noteList.setVisibility( newValue ? View.INVISIBLE : View.VISIBLE );
    }
}
