/*
 * Lets the user edit one stored note's settings and its checklist rows, switching between an
 * options view and a list view with two toggle buttons. onCreate copies the note found by
 * NoteStore.getNote(noteIndex) into the widgets and into the items list. Edits change only those
 * in-memory copies and set the dirty flags, and saveNoteConfig and saveIndent write them back when
 * the user goes home or the activity pauses. Single rows are edited in EditCheckBoxActivity,
 * started with request code 105; the row is passed through its static editIndex and the result is
 * merged in onActivityResult. The public static fields keep the note index, mode and selection
 * across activity instances, so noteIndex has to be set before the activity starts.
 */
package zenveren.chknote;

import tasks.ScrollToPositionRunnable;

import insets.InsetsListener;
import androidx.core.view.ViewCompat;

import androidx.appcompat.app.ActionBar;

import androidx.activity.EdgeToEdge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.checklist.CheckItem;
import app.checklist.CheckboxTextWatcher;
import app.checklist.NoteFile;
import app.checklist.NoteConfigAdapter;
import app.checklist.NotePrefs;
import app.checklist.NoteStore;
import app.checklist.SpinnerSelectionListener;

/**
 * Activity for configuring the note.
 */
public class
NoteConfigActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /* static members */
    /** true shows the note options, false shows the checkbox list. */
    public static boolean checkedMode = true;

    /** index of the note being configured */
    public static int noteIndex = -1;

    /** selected checkbox index, remembered across pause */
    public static int selectedIndex = -1;

    public static String noteFileName = "";

    /** restore the remembered selection when the activity is created */
    public static boolean restorePending = true;

    public static String pendingText = "";

    /* retrieved and persistent configuration */
    public boolean configDirty = false; /* has config been changed? */
    /**
     * Set by delete, copy, insert and move, and by a changed row coming back from the editor.
     * saveNoteConfig writes the item arrays back only while it is true and otherwise keeps the
     * note's stored arrays.
     */
    public boolean listDirty = false; /* has config data been changed? */
    /**
     * Makes onPause and the home action call saveIndent, which clears it again; onCreate resets it
     * to false after loading the spinners.
     */
    public boolean indentDirty = false; /* has newly applied indent? */
    /**
     * Position of the note's default percent, found in onCreate. Since the entries run from "0" to
     * "100", the position equals the value.
     */
    public int percentIndex = 0;
    /**
     * Drawer spinner position, taken from note.style in onCreate.
     */
    public int typeIndex = 0;
    /**
     * Loaded from NotePrefs.childIndent in onCreate and not written back by this class; saveIndent
     * reads the spinner instead.
     */
    public int indentIndex = 0; /* indent value, steps of 10 */

    /* UI, data holders*/
    public TextView statusText;
    /**
     * The list of checklist rows. Its item clicks come back to onItemClick, and its row views are
     * updated in place by refreshVisibleItems.
     */
    public ListView listView;
    /**
     * Working copy of the note's rows, filled in onCreate and changed by every edit. Its positions
     * match the list view positions and EditCheckBoxActivity.editIndex.
     */
    public final ArrayList<CheckItem> items = new ArrayList<>();
    /**
     * Stays empty. Only the adapter built before the note is loaded wraps it, so the adapter field
     * still holds that adapter if the note can't be fetched.
     */
    public final ArrayList<CheckItem> tempItems = new ArrayList<>();

    /**
     * Checked while the options view is shown; onPause stores its state in checkedMode.
     */
    public ToggleButton plainModeToggle;
    public ToggleButton checkModeToggle;
    /**
     * Replaced in onCreate by an adapter over items once the note is loaded. Delete, copy and
     * insert call notifyDataSetChanged on it because they change the row count.
     */
    public NoteConfigAdapter adapter;
    public Button editButton;
    public Button deleteButton;
    public Button copyButton;
    public Button insertAboveButton;
    public Button insertBelowButton;
    public Button moveUpButton;
    public Button moveDownButton;

    /**
     * Saves the child checkbox indent chosen in the spinner to the preferences.
     */
    public final void saveIndent() { /* level multiplied by 10 */
        // Reads the indent spinner, whose entries from onCreate run from no indent at position 0
        // to the 90 entry at position 9.
        Spinner sp = findViewById(R.id.noteIndentSpinner);
        // A chosen position of 4 gives 40, the same value onCreate divides by 10 to select the
        // position again.
        int px = sp.getSelectedItemPosition()*10;

        // Loads the preferences first if that hasn't happened yet, so the in-memory values are
        // filled before childIndent is overwritten below.
        if (!NotePrefs.initialized)
            NotePrefs.loadPreferences(this);

        // Updates the in-memory value right away, so code reading NotePrefs.childIndent sees the
        // new indent without reloading.
        NotePrefs.childIndent = px;

        // The value is also written to the default shared preferences so it survives a restart.
        // apply writes in the background and reports no failure.
        SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(this).edit();

        prefs.putInt("pref_child_chk_indent", px);
        prefs.apply();

        // Clearing the flag keeps a following onPause from saving the same indent again.
        indentDirty = false;
    }

    /**
     * Gets data gracefully (checks for validity etc.), returned from EditCheckBoxActivity and
     * updates data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for 105 are handled, which is the request code editSelectedItem uses.
        if (requestCode != 105)
            return;

        // A cancelled editor or a missing result leaves the row untouched, and the row-by-row
        // editing chain stops here too.
        if (resultCode != RESULT_OK || null == data) {
            return;
        }

        // editIndex is static and was set before the editor started. If the index no longer fits
        // the list, the result is dropped with a toast instead of being written to another row.
        if (EditCheckBoxActivity.editIndex < 0
                || EditCheckBoxActivity.editIndex >= items.size()) {
            Toast.makeText(this, "Unexpected error: 101 ("
                    + EditCheckBoxActivity.editIndex + ")", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set only when a returned field differs from the row, so an unchanged result marks
        // nothing dirty.
        boolean modified = false;

        String xx;
        String yy;

        /* fetch returned data */
        if (data.hasExtra("EDIT_CHECKBOX_ACTIVITY_NAME")) {
            // Each field is compared only when the editor put its extra into the result; a missing
            // extra leaves that field as it was.
            xx = data.getStringExtra("EDIT_CHECKBOX_ACTIVITY_NAME");
            yy = items.get(EditCheckBoxActivity.editIndex).name;

            if (!xx.equals(yy)) {
                items.get(EditCheckBoxActivity.editIndex).name =
                        data.getStringExtra("EDIT_CHECKBOX_ACTIVITY_NAME");
                modified = true;
            }
        }

        if (data.hasExtra("EDIT_CHECKBOX_ACTIVITY_EXTRA_INFO")) {
            xx = data.getStringExtra("EDIT_CHECKBOX_ACTIVITY_EXTRA_INFO");
            yy = items.get(EditCheckBoxActivity.editIndex).extraInfo;
            boolean equal = false;

            // Null and empty text count as the same, so a returned "" over a stored null is no
            // change, while two non-empty strings are compared with equals. For example, a
            // returned "x" over a stored "" is not equal, and the row takes "x".
            if (null != xx && !xx.isEmpty()) {
                if (null != yy && !yy.isEmpty())
                    equal = xx.equals(yy);
                else
                    equal = false;
            } else if (null == yy || yy.isEmpty()) {
                equal = true;
            }

            if (!equal) {
                items.get(EditCheckBoxActivity.editIndex).extraInfo =
                        data.getStringExtra("EDIT_CHECKBOX_ACTIVITY_EXTRA_INFO");
                modified = true;
            }
        }

        // Type is 0 for a regular row, 1 for a progress item and 2 for a child of one, the same
        // codes onCreate derives from note.itemKinds.
        if (data.hasExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC")) {
            int xi = data.getIntExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC", 0);
            int yi = items.get(EditCheckBoxActivity.editIndex).type;

            if (xi != yi) {
                items.get(EditCheckBoxActivity.editIndex).type =
                        data.getIntExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC", 0);
                modified = true;
            }
        }

        // refreshVisibleItems redraws only the visible rows, which is enough because the row count
        // did not change.
        if (modified) {
            refreshVisibleItems();
            configDirty = true;
            listDirty = true;
        }

        // A rowStep of 0 ends here. Otherwise the selection moves on and the editor opens for the
        // next row.
        if (EditCheckBoxActivity.rowStep == 0
                || EditCheckBoxActivity.editIndex < 0
                || EditCheckBoxActivity.editIndex >= items.size()) {
            return;
        }

        items.get(EditCheckBoxActivity.editIndex).selected = false; /* deselect current */
        // EditCheckBoxActivity.rowStep is used as a step to a neighbouring row, and 0 ends the
        // chain. From row 3, a step of 1 selects row 4 and opens the editor again. If the step
        // leaves the list, nothing is selected, and editSelectedItem shows the invalid selection
        // warning.
        EditCheckBoxActivity.editIndex += EditCheckBoxActivity.rowStep; /* next item */

        if (EditCheckBoxActivity.editIndex >= 0
                && EditCheckBoxActivity.editIndex < items.size())
            items.get(EditCheckBoxActivity.editIndex).selected = true; /* select next item */

        refreshVisibleItems();
        updateButtons();
        // Opens the editor again for the newly selected row. Each accepted result with a non-zero
        // step therefore continues the chain through this method.
        editSelectedItem(); /* launch edit activity */
    }

    /**
     * Handles selection (check) on an item.
     */
    public void onCheckboxClicked(View view) {

        // Only marks the config dirty. The option values themselves are read from the check boxes
        // in saveNoteConfig, and clicks from other views change nothing.
        if (view.getId() == R.id.optionDrawerClosingCheckbox) {
            configDirty = true;
        } else if (view.getId() == R.id.optionStrikethroughCheckbox) {
            configDirty = true;
        } else if (view.getId() == R.id.optionHidePercentCheckbox) {
            configDirty = true;
        } else if (view.getId() == R.id.optionHideSubsequentChildrenCheckbox) {
            configDirty = true;
        } else if (view.getId() == R.id.optionHideDetailsCheckbox) {
            configDirty = true;
        } else if (view.getId() == R.id.optionUseAlternateBackgroundCheckbox) {
            configDirty = true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* apply theme */
        EdgeToEdge.enable(this);

        // Every findViewById below depends on this layout, so it must be set first.
        setContentView(R.layout.activity_note_config);

        View layoutMainView = findViewById(R.id.mainNoteConfig);
        // EdgeToEdge lets content extend behind the system bars, and the main view's window insets
        // are handed to an InsetsListener with the flag value as given.
        ViewCompat.setOnApplyWindowInsetsListener(layoutMainView,
                new InsetsListener(0b0111));

        // Row taps are routed to this activity's onItemClick.
        listView = findViewById(R.id.noteConfigChecklistView);
        listView.setOnItemClickListener(this);

        // Temporary adapter over the empty tempItems list. It isn't attached to the list view and
        // is replaced below when the note loads.
        adapter = new NoteConfigAdapter(this, tempItems);

        plainModeToggle = findViewById(R.id.configurePlainModeButton);
        checkModeToggle = findViewById(R.id.configureCheckboxModeButton);
        editButton = findViewById(R.id.noteConfigEditCheckboxButton);
        deleteButton = findViewById(R.id.noteConfigDeleteCheckboxButton);
        copyButton = findViewById(R.id.noteConfigCopyCheckboxButton);
        insertAboveButton = findViewById(R.id.noteConfigInsertCheckboxAboveButton);
        insertBelowButton = findViewById(R.id.noteConfigInsertCheckboxBelowButton);
        moveUpButton = findViewById(R.id.configurationMoveSelectedUpButton);
        moveDownButton = findViewById(R.id.configurationMoveSelectedDownButton);
        statusText = findViewById(R.id.noteConfigStatusTextView);

        // Only a creation that finds restorePending true marks the remembered row as selected, and
        // the flag is cleared at the end of onCreate. A remembered -1 or -2 matches no row.
        int currentlyOpenNote = restorePending ? selectedIndex : -1;

        // finish() only ends the activity after onCreate returns, so the rest of this method still
        // runs with noteIndex -1.
        if (noteIndex == -1) {
            Toast.makeText(this, "Missing intent data!!!", Toast.LENGTH_SHORT).show();
            finish();
        }

        // saveNoteConfig looks the note up again by noteIndex, so noteIndex must not change while
        // this activity is open.
        NoteFile note = NoteStore.getNote(noteIndex);

        ActionBar ab;
        ab = getSupportActionBar();

        // The title and the up arrow are set only when both the action bar and the note exist.
        if (null != ab && null != note) {
            ab.setTitle(note.title); /* note name as title */
            ab.setDisplayHomeAsUpEnabled(true);
        }

        /* load config into gui */
        if (null == note) {
            // With no note, the widgets keep their layout defaults, the list view gets no adapter,
            // and updateButtons isn't called here.
            NoteStore.logError("Configure. Failed fetching note " + noteIndex + "!");
            Toast.makeText(this,
                    "Error. Failed fetching note " + noteIndex + "!", Toast.LENGTH_LONG).show();
        } else {
            ((EditText)findViewById(R.id.noteConfigNameEditText)).setText(note.title);
            ((EditText)findViewById(R.id.noteConfigNameEditText)).setSelection(note.title.length());
            ((CheckBox)findViewById(R.id.optionDrawerClosingCheckbox)).setChecked(note.optionTwo);
            ((CheckBox)findViewById(R.id.optionStrikethroughCheckbox)).setChecked(note.optionThree);
            ((CheckBox)findViewById(R.id.optionHidePercentCheckbox)).setChecked(note.optionFour);
            ((CheckBox)findViewById(R.id.optionHideSubsequentChildrenCheckbox)).setChecked(note.optionFive);
            ((CheckBox)findViewById(R.id.optionHideDetailsCheckbox)).setChecked(note.optionSix);
            ((CheckBox)findViewById(R.id.optionUseAlternateBackgroundCheckbox)).setChecked(note.optionSeven);

            /* build list from 0 to 100 */
            Spinner spinner = findViewById(R.id.noteDefaultPercentSpinner);
            // Builds 101 entries, with position i holding the decimal text of i, so a percent and
            // its position are the same number.
            List<String> stringList = new ArrayList<>();

            for (int i=0; i<=100; ++i) {
                if (i == 0)
                    stringList.add("0");
                else if (i == 100)
                    stringList.add("100");
                else
                    stringList.add("" + i);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, stringList);
            arrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            // getPosition looks up the text of note.ratio, so a ratio of 75 selects position 75.
            percentIndex = arrayAdapter.getPosition("" + note.ratio);
            spinner.setSelection(percentIndex);

            spinner = findViewById(R.id.noteDrawerChecklistSpinner);

            // The position in this spinner is stored as note.style, so the order of the
            // entries must not change.
            stringList = new ArrayList<>(); /* import off is 0 */
            stringList.add(getString(R.string.drawer_import_off));
            stringList.add(getString(R.string.drawer_conservative_shallow));
            stringList.add(getString(R.string.drawer_aggresive_shallow));
            stringList.add(getString(R.string.drawer_conservative_deep));
            stringList.add(getString(R.string.drawer_aggresive_deep));

            arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, stringList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            typeIndex = note.style;
            spinner.setSelection(typeIndex);

            spinner = findViewById(R.id.noteIndentSpinner);

            // Ten entries, where position p stands for an indent of p times 10, matching
            // saveIndent.
            stringList = new ArrayList<>(); /* no indent is 0 */
            stringList.add(getString(R.string.app_indent_0));
            stringList.add(getString(R.string.app_indent_10));
            stringList.add(getString(R.string.app_indent_20));
            stringList.add(getString(R.string.app_indent_30));
            stringList.add(getString(R.string.app_indent_40));
            stringList.add(getString(R.string.app_indent_50));
            stringList.add(getString(R.string.app_indent_60));
            stringList.add(getString(R.string.app_indent_70));
            stringList.add(getString(R.string.app_indent_80));
            stringList.add(getString(R.string.app_indent_90));

            arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, stringList);
            arrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);

            // Same lazy load as in saveIndent, so childIndent comes from the stored preferences.
            if (!NotePrefs.initialized)
                NotePrefs.loadPreferences(this);

            indentIndex = NotePrefs.childIndent;
            // Integer division, so a stored 30 selects position 3.
            spinner.setSelection(indentIndex/10);

            // Clearing first avoids duplicate rows when the list is rebuilt.
            items.clear();

            // itemNotes and itemKinds are read with the same i, so all four arrays must be at
            // least as long as itemLabels.
            if (null != note.itemLabels && null != note.itemChecked) {
                for (int i=0; i<note.itemLabels.length; ++i) {
                    int type = 0; /* regular checkbox */

                    // Kinds -1 and -2 mark a progress item, a kind of 0 or more marks a child
                    // whose value is its progress item's index, and anything else, such as the -10
                    // that saveNoteConfig writes, becomes a regular row. For example, kinds -1, 0,
                    // -10 give types 1, 2, 0.
                    if (note.itemKinds[i] == -1
                            || note.itemKinds[i] == -2)
                        type = 1; /* progress item */
                    else if (note.itemKinds[i] >= 0)
                        type = 2; /* child of a progress item */

                    // The raw kind is kept as the row's progress value, so saveNoteConfig can
                    // write a -2 progress item back as -2 rather than -1.
                    items.add(new CheckItem(note.itemLabels[i], note.itemNotes[i],
                            type, note.itemChecked[i], note.itemKinds[i], i == currentlyOpenNote));
                }
            }

            // The list view shows the items list directly, so changes to items appear after
            // notifyDataSetChanged or refreshVisibleItems.
            adapter = new NoteConfigAdapter(this, items);
            listView.setAdapter(adapter);
            updateButtons();
        }

        /* bind buttons with toggle buttons on how to present operations */
        plainModeToggle.setText(R.string.canvas_mode);
        // The on and off texts are the same, so each toggle shows a fixed label and only its
        // checked state shows the mode.
        plainModeToggle.setTextOn(getResources().getString(R.string.canvas_mode));
        plainModeToggle.setTextOff(getResources().getString(R.string.canvas_mode));
        checkModeToggle.setText(R.string.list_mode);
        checkModeToggle.setTextOn(getResources().getString(R.string.list_mode));
        checkModeToggle.setTextOff(getResources().getString(R.string.list_mode));

        /* set listeners */
        final Spinner noteDefaultPercentSpinner = findViewById(R.id.noteDefaultPercentSpinner);

        // Each spinner gets its own listener, told apart by the value 0, 1 or 2 and given this
        // activity.
        noteDefaultPercentSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(
                0, this));

        // Name edits are watched by a CheckboxTextWatcher created with this activity and the value
        // 1.
        final EditText noteNameEditText = findViewById(R.id.noteConfigNameEditText);
        noteNameEditText.addTextChangedListener(new CheckboxTextWatcher(this, 1));

        final Spinner noteOptionsSpinner = findViewById(R.id.noteDrawerChecklistSpinner);
        noteOptionsSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(
                1, this));

        final Spinner noteIndentSpinner = findViewById(R.id.noteIndentSpinner);
        noteIndentSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(
                2, this));

        // Restores the mode kept in the static field, which onPause saved from the toggle.
        setCheckedMode(checkedMode);

        /* scroll to the remembered selection */
        if (!checkedMode)
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                // Runs only in list mode and for a remembered index inside the list. The scroll is
                // posted to the list view's queue, so it runs after onCreate returns.
                int posi = selectedIndex;
                if (posi < listView.getFirstVisiblePosition()
                        || posi > listView.getLastVisiblePosition())
                    listView.post(new ScrollToPositionRunnable(posi, 3, this));
            }

        // Clearing the flags after loading means only later user changes make onPause or the home
        // action save anything.
        restorePending = false;
        configDirty = false;
        listDirty = false;
        indentDirty = false;
    }

    /**
     * Manages creating activity action bar menus.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_configure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles clicks on list cells.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each tap toggles only that row, so several rows can be selected at once. Position i
        // indexes items directly because the adapter wraps that list.
        items.get(i).selected = !items.get(i).selected;
        refreshVisibleItems();
        updateButtons();
    }

    /**
     * Handles menu selections.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        final int MENU_HOME_ID = android.R.id.home;

        int id = item.getItemId();

        // Opens help at the "configurenote" anchor without saving here; pending changes are saved
        // by onPause when this activity leaves the foreground.
        if (id == R.id.action_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("HELP_ACTIVITY_ANCHOR_KEY", "configurenote");
            startActivity(intent);
            return true;
        }
        else if (id == MENU_HOME_ID) {
            // Saves pending changes before finishing. Both save methods clear their flags, so the
            // onPause that follows doesn't save again.
            if (configDirty)
                saveNoteConfig();

            if (indentDirty)
                saveIndent();

            // Hides the soft keyboard if a view has focus. Any failure is ignored because the
            // activity finishes right after.
            try {
                View view = this.getCurrentFocus();

                if (null != view) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (null != imm)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            } catch (Exception e) {
                /* can't do anything with this */
            }

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles pause, saves pending changes and remembers selection and mode.
     */
    @Override
    public final void onPause() {
        // Writes pending changes back whenever the activity leaves the foreground, including when
        // EditCheckBoxActivity or help opens.
        if (configDirty) {
            saveNoteConfig();
        }
        if (indentDirty) {
            saveIndent();
        }

        // Stores the single selected row, or -1 for none and -2 for several; onCreate restores
        // only values of 0 or more.
        selectedIndex = findSelectedIndex();
        // The options toggle state is kept so the next creation reopens the same view.
        checkedMode = plainModeToggle.isChecked();

        super.onPause();
    }

    /**
     * Handles taps on buttons.
     */
    public void onButtonClicked(View view) {

        // The mode buttons return early; all other buttons act on the checklist.
        if (view.getId() == R.id.configurePlainModeButton) {
            setCheckedMode(true);
            return;
        } else if (view.getId() == R.id.configureCheckboxModeButton) {
            setCheckedMode(false);
            return;
        }

        // Walks backwards so that removing a row doesn't shift the rows still to be visited. For
        // example, with rows a, b, c, d and b and c selected, c is removed at 2 and then b at 1,
        // leaving a and d.
        if (view.getId() == R.id.noteConfigDeleteCheckboxButton) {
            /* delete selected checkbox (items) from notes list */

            for (int i = items.size()-1; i >= 0; --i)
                if (items.get(i).selected)
                    items.remove(i);

            // A full refresh is needed here because the row count changed.
            adapter.notifyDataSetChanged();

            configDirty = true;
            listDirty = true;
            updateButtons();
        } else if (view.getId() == R.id.noteConfigEditCheckboxButton) {
            editSelectedItem();
        } else if (view.getId() == R.id.noteConfigInsertCheckboxAboveButton) {
            insertItem(true);
        } else if (view.getId() == R.id.noteConfigInsertCheckboxBelowButton) {
            insertItem(false);
        } else if (view.getId() == R.id.configurationMoveSelectedUpButton) {
            moveSelectedItem(true);
        } else if (view.getId() == R.id.configurationMoveSelectedDownButton) {
            moveSelectedItem(false);
        } else if (view.getId() == R.id.noteConfigCopyCheckboxButton) {
            // Copy needs exactly one selected row; -1 and -2 fall through to the warning.
            int idx = findSelectedIndex();

            if (idx >= 0 && idx < items.size()) {
                CheckItem item = new CheckItem(items.get(idx).name, items.get(idx).extraInfo,
                        items.get(idx).type, items.get(idx).checked,
                        items.get(idx).progress, false);
                // The clone goes right below the original, unselected, with the same name, extra
                // info, type, checked state and progress.
                items.add(idx + 1, item);
                adapter.notifyDataSetChanged();
                configDirty = true;
                listDirty = true;
            } else {
                Toast.makeText(this, R.string.noteConfigInvalidSelectionWarning,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Moving the selection to the clone makes editSelectedItem open the editor for the
            // clone rather than the original.
            items.get(idx).selected = false; /* deselect original item */
            items.get(idx+1).selected = true; /* select new item (clone) */
            updateButtons(); /* update button state */
            editSelectedItem(); /* fetch/edit clones details */
        }
    }

    /**
     * Inserts a new checkbox above or below the single selected item.
     */
    public final void insertItem(boolean insertAbove) {
        // -1 is accepted only when the list is empty; otherwise exactly one row must be selected.
        int idx = findSelectedIndex();

        if (items.size() > 0 && (idx < 0 || idx >= items.size())) {
            Toast.makeText(this, R.string.noteConfigInvalidSelectionWarning,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // For an empty list the new row goes to position 0.
        int insertAt = 0;
        if (items.size() > 0) {
            // For example, with row 2 selected, inserting above puts the new row at 2 and moves
            // the selected row to 3. Inserting below puts it at 3 and leaves the selected row at
            // 2.
            insertAt = insertAbove ? idx : idx + 1;
            if (insertAbove)
                ++idx; /* selected row moves below the inserted one */
        }

        /* new empty regular checkbox */
        items.add(insertAt, new CheckItem( "", "",
                0, false, -10, false));

        // Full refresh, because a row was added.
        adapter.notifyDataSetChanged();
        configDirty = true;
        listDirty = true;

        // A list of one row means the list was empty before, so idx is -1 and only the new row can
        // be selected.
        if (items.size() == 1)
            items.get(0).selected = true; /* when one and only */
        else {
            items.get(idx).selected = false; /* deselect previously selected row */
            items.get(insertAt).selected = true; /* select newly inserted */
        }

        updateButtons();
        editSelectedItem();
    }

    /**
     * Switches between the note options view (true) and the checkbox list view (false).
     */
    public final void setCheckedMode(boolean enable) {
        // The two toggles always show opposite states.
        plainModeToggle.setChecked(enable);
        checkModeToggle.setChecked(!enable);

        // true shows the name, the option check boxes, the default percent and the drawer setting
        // and hides the checklist; false does the reverse.
        findViewById(R.id.noteConfigNameLabelTextView).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.noteConfigNameEditText).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.noteConfigChecklistLabelTextView).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.optionDrawerClosingCheckbox).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.optionStrikethroughCheckbox).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.optionHidePercentCheckbox).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.optionHideSubsequentChildrenCheckbox).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.optionHideDetailsCheckbox).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.optionUseAlternateBackgroundCheckbox).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.noteDefaultPercentTextView).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.noteDefaultPercentLayout).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.note_drawer_config_label_text_view).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.note_drawer_config_spinner).setVisibility(enable ? View.VISIBLE : View.GONE);
        findViewById(R.id.noteConfigChecklistView).setVisibility(enable ? View.GONE : View.VISIBLE);
        findViewById(R.id.noteConfigChecklistTextView).setVisibility(enable ? View.GONE : View.VISIBLE);

        // The field is static, so the mode also carries into the next instance.
        checkedMode = enable;
    }

    /**
     * Enables or disables the buttons according to the current selection.
     */
    public final void updateButtons() {
        // Counts the selected rows. The enable rules below follow from this count and from whether
        // the first or last row is selected.
        int sels = 0;
        for (CheckItem item : items)
            if (item.selected)
                ++sels;

        boolean selectedIsUp = false;
        boolean selectedIsDown = false;

        if (sels > 0) {
            if (items.size() > 0 && items.get(0).selected)
                selectedIsUp = true;
            if (items.size() > 0 && items.get(items.size()-1).selected)
                selectedIsDown = true;
        }

        editButton.setEnabled(sels == 1);
        deleteButton.setEnabled(sels > 0);
        copyButton.setEnabled(sels == 1);
        // Up is disabled when the first row is selected and down when the last row is, even if
        // other selected rows could still move.
        moveUpButton.setEnabled(sels > 0 && !selectedIsUp);
        moveDownButton.setEnabled(sels > 0 && !selectedIsDown);
        // Inserting is allowed with one selected row, or with an empty list, where insertItem adds
        // at position 0.
        insertAboveButton.setEnabled(sels == 1 || items.size() == 0);
        insertBelowButton.setEnabled(sels == 1 || items.size() == 0);

        // One string is shown for zero or one selected rows and the other for two or more.
        statusText.setText(getString(sels <= 1 ?
                R.string.noteConfigSelectionStatusText : R.string.noteConfigEmptySelectionStatusText));
    }

    /**
     * Finds index of single currently selected item, or refuses (-2).
     *
     * @return index of selected (-1 means no selection), or -2 if invalid selection (several
     * items are selected).
     */
    public final int findSelectedIndex() {
        // idx follows the loop position, and rec holds the first selected position, or -1 while
        // none has been found.
        int idx = -1;
        int rec = -1;

        for (CheckItem item : items) {
            ++idx;

            if (item.selected) {
                if (rec == -1) {
                    rec = idx;
                } else { /* 2nd selection. refuse this */
                    // Stops at the second selected row. For example, selections at 1 and 3 give -2
                    // once index 3 is reached.
                    rec = -2;
                    break;
                }
            }
        }

        return rec;
    }

    /**
     * Launches dialog for fetching details about currently selected item.
     */
    public final void editSelectedItem() {
        // Only a single selection opens the editor. Several selected rows give the multi-edit
        // warning, and none gives the invalid selection warning.
        int selIndex = findSelectedIndex();

        if (selIndex >= 0 && selIndex < items.size()) {
            // Static fields pass the row index and the last-row flag to the editor, and
            // onActivityResult reads editIndex back to know which row to update.
            EditCheckBoxActivity.editIndex = selIndex;
            // The editor gets onLastRow true only when the selected row is the last one.
            EditCheckBoxActivity.onLastRow = selIndex == items.size()-1;

            Intent intent = new Intent(this, EditCheckBoxActivity.class);
            // onActivityResult reads back the same extra keys.
            intent.putExtra("EDIT_CHECKBOX_ACTIVITY_NAME",
                    items.get(selIndex).name);
            intent.putExtra("EDIT_CHECKBOX_ACTIVITY_EXTRA_INFO",
                    items.get(selIndex).extraInfo);
            intent.putExtra("EDIT_CHECKBOX_ACTIVITY_TYPE_NPC",
                    items.get(selIndex).type);
            // 105 is the request code that onActivityResult checks.
            startActivityForResult(intent, 105);
        } else if (selIndex == -2) {
            Toast.makeText(this, R.string.noteConfigNoMultiEditWarning,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.noteConfigInvalidSelectionWarning,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /* moves the selected items up or down by one step */
    public final void moveSelectedItem(boolean moveUp) {
        if (moveUp) {
            // Scanning forward for up, and backward for down, keeps a moved row from being met and
            // moved again. For example, with rows a, B, C, d and B and C selected, i of 1 swaps to
            // B, a, C, d, then i of 2 swaps to B, C, a, d.
            for (int i=0; i<items.size(); ++i)
                if (items.get(i).selected)
                    if (i > 0)
                        Collections.swap(items, i-1, i);
        } else {
            // A selected last row stays in place when moving down, as a selected first row does
            // when moving up.
            for (int i=items.size()-1; i>=0; --i)
                if (items.get(i).selected)
                    if (i < items.size()-1)
                        Collections.swap(items, i, i+1);
        }

        // Only the visible rows are rebound, since the row count stays the same; the note itself
        // is updated later through the dirty flags.
        refreshVisibleItems();
        configDirty = true;
        listDirty = true;
        updateButtons();
    }

    /**
     * Partially refresh the list, update only that what changes when dealing with selection.
     */
    public final void refreshVisibleItems() {
        // Visible positions are adapter positions, while child views are numbered from the first
        // visible one, hence the i-start offset.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        for (int i = start; i <= end; i++) {
            View view = listView.getChildAt(i-start);
            // The view that getView returns is ignored, so this only takes effect when the adapter
            // updates the passed view in place.
            if (view != null)
                listView.getAdapter().getView(i, view, listView);
        }
    }

    /**
     * Saves checklist configuration.
     */
    public final void saveNoteConfig() {
        NoteFile note;

        // With no note, returns before touching anything and leaves the dirty flags set.
        if (NoteStore.getNote(noteIndex) == null) {
            NoteStore.logError("Failed save config changes, note " + noteIndex + "!");
            return;
        }

        final Spinner noteDefaultPercentSpinner = findViewById(R.id.noteDefaultPercentSpinner);
        final Spinner noteOptionsSpinner = findViewById(R.id.noteDrawerChecklistSpinner);

        final int index = noteIndex;
        final String noteName = ((EditText)findViewById(R.id.noteConfigNameEditText)).getText().toString();
        // The selected text is one of "0" to "100", so it parses back to the percent; for example,
        // "75" gives 75.
        final int defaultPercent = Integer.parseInt(noteDefaultPercentSpinner.getSelectedItem().toString(), 10);
        final boolean twoColumns = ((CheckBox)findViewById(R.id.optionDrawerClosingCheckbox)).isChecked();
        final boolean sideBySide = ((CheckBox)findViewById(R.id.optionStrikethroughCheckbox)).isChecked();
        final boolean monospaceText = ((CheckBox)findViewById(R.id.optionHidePercentCheckbox)).isChecked();
        final boolean monospaceCheckboxes = ((CheckBox)findViewById(R.id.optionHideSubsequentChildrenCheckbox)).isChecked();
        final boolean markExtraInfo = ((CheckBox)findViewById(R.id.optionHideDetailsCheckbox)).isChecked();
        final boolean showAddButton = ((CheckBox)findViewById(R.id.optionUseAlternateBackgroundCheckbox)).isChecked();
        // The drawer spinner position is saved as note.style, the value onCreate selects again.
        final int options = noteOptionsSpinner.getSelectedItemPosition();

        /* items are saved only when the list was changed */
        final List<CheckItem> localItems = listDirty ? items : null;

        // The index is checked again against the note list before the entry is read.
        if (index < 0 || index >= NoteStore.notes.size())
            note = null;
        else
            note = NoteStore.notes.get(index);

        // The second lookup fails when the index is outside NoteStore.notes; only an error is
        // logged then.
        if (note == null) {
            NoteStore.logError("updateCnDefAndData. Note index " + index
                    + " (" + noteName + ") not found.");
        } else {
            /* config */
            note.saveSucceeded = false;

            // modified is set only when the row arrays are rewritten below.
            if (localItems != null)
                note.modified = true; /* items modified */

            // A name of only blanks, such as "   ", is stored as "<no name>".
            if (noteName.trim().isEmpty()) {
                note.title = "<no name>"; /* do not allow blanks */
            } else {
                note.title = noteName;
            }

            // Each check box goes to the option field it was loaded from in onCreate, so a round
            // trip keeps each option in place.
            note.ratio = defaultPercent;
            note.optionTwo = twoColumns;
            note.optionThree = sideBySide;
            note.optionFour = monospaceText;
            note.optionFive =  monospaceCheckboxes;
            note.optionSix = markExtraInfo;
            note.optionSeven = showAddButton;
            note.style = options;

            if (null != localItems) {

                // New arrays are built, so the note doesn't share its arrays with items.
                if (localItems.size() > 0) {
                    note.itemLabels = new String[localItems.size()];
                    note.itemChecked = new boolean[localItems.size()];
                    note.itemNotes = new String[localItems.size()];
                    note.itemKinds = new int[localItems.size()];

                    // Tracks the most recent progress item so each child can store its index; a
                    // regular row resets it.
                    int lastProgressIndex = -1;
                    for (int i=0; i<localItems.size(); ++i) {
                        note.itemLabels[i] = localItems.get(i).name;
                        note.itemChecked[i] = localItems.get(i).checked;
                        note.itemNotes[i] = localItems.get(i).extraInfo;

                        if (localItems.get(i).type == 1) {
                            lastProgressIndex = i;
                            // A progress row keeps -2 if it was loaded with -2 and otherwise gets
                            // -1, so new or copied type 1 rows with another progress value become
                            // -1.
                            note.itemKinds[i] = localItems.get(i).progress == -2 ?
                                -2 : -1;
                        } else if (localItems.get(i).type == 2
                                && lastProgressIndex >= 0) {
                                // For example, types 1, 2, 2 give kinds -1, 0, 0.
                                note.itemKinds[i] = lastProgressIndex;
                        } else {
                            // A type 2 row with no progress item before it since the last regular
                            // row is stored as regular. For example, types 1, 0, 2 give kinds -1,
                            // -10, -10, and onCreate reloads that last row as type 0.
                            note.itemKinds[i] = -10;
                            lastProgressIndex = -1;
                        }
                    }
                } else {
                    /* all items removed, clear the arrays */
                    note.itemLabels = null;
                    // With null arrays, onCreate loads no rows for this note.
                    note.itemChecked = null;
                    note.itemNotes = null;
                    note.itemKinds = null;
                }
            }
        }

        // The flags clear even when the second lookup found no note, so the same changes aren't
        // retried on pause.
        configDirty = false;
        listDirty = false;
    }

}
