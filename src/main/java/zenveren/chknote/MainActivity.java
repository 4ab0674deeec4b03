/*
 * Runs the main screen, which shows one selected note as a checklist panel and a free-text panel
 * with a draggable bar between them, lists note titles for quick opening, and routes the options
 * menu to edit, copy, delete, sort, restore, export and import actions. Notes live in the static
 * NoteStore list and settings in the static NotePrefs. The selected note exists only as the
 * default-note index in NotePrefs, so most actions read that index, change the store, then call
 * showNote or showEmptyNote to rebuild the views. Pending note changes are flushed before menu
 * actions, on pause and on destroy, and scroll positions are saved per note before switching.
 * Other screens are started for a result, and the request code decides how onActivityResult
 * refreshes the view.
 */
package zenveren.chknote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import app.checklist.NotePrefs;
import app.checklist.NoteFile;
import app.checklist.LabelRange;
import app.checklist.ChknoteFileFilter;
import app.checklist.NoteStore;
import app.checklist.PhraseItem;
import app.checklist.DialogClickListener;
import app.checklist.NoteLinkSpan;
import app.checklist.NoteFileFilter;
import app.checklist.ChildCheckListener;
import app.checklist.NoteLongClickListener;
import app.checklist.ParentCheckClickListener;
import app.checklist.NoteTextWatcher;
import app.checklist.NoteDialogListener;
import app.checklist.NoOpDialogListener;
import app.checklist.TouchHandler;
import app.checklist.PhraseDialogListener;
import app.checklist.AddNoteListener;

import insets.InsetsListener;

import phrases.PhraseManager;

public class MainActivity extends AppCompatActivity
{
    /**
     * These view references are filled once in onCreate from the content layout and stay null
     * until then; showNoteInGui and clearNoteView look the same views up again under the root view
     * they are given.
     */
    public View noteRootView = null;
    public ScrollView checklistScroll = null;
    public EditText noteEditText = null;
    public View splitter = null;
    public TextView summaryText = null;
    public FloatingActionButton addNoteButton = null;
    public View quickOpenToggle = null;
    public View quickOpenPanel = null;

    /**
     * Set just before the restore screen is started, and cleared when any started screen returns a
     * result; while it is set, onStop leaves old backup and version files in place.
     */
    public boolean restoring = false;

    /**
     * Base padding of a checkbox, read once from the first checkbox drawn with a non-zero style,
     * with -999 meaning not yet read. The fields are static, so the values last for the life of
     * the process and every later styled checkbox adds its extra spacing to the same base.
     */
    public static int cachedPaddingLeft = -999;
    public static int cachedPaddingRight = -999;
    public static int cachedPaddingTop = -999;
    public static int cachedPaddingBottom = -999;

    /**
     * Set in onCreate from the stored debug code. When it is on, export and import keep earlier
     * error log entries, reportExportError shows errors without being forced, and
     * createExampleNotes adds a fourth sample.
     */
    public static boolean developerMode;

    private static final ColorStateList CKBX_TXT = new ColorStateList
    (
        new int[][]{ new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked } },
        new int[] { Color.parseColor("#cccccc"), Color.parseColor("#cccccc") }
    );

    /**
     * The splitter drag's press point, and the ratio it starts from: -1 until the first move reads it.
     */
    public int dragStartY;
    public int dragStartX;
    public int dragStartRatio = -1;

    /**
     * The watcher currently attached to the note text field, kept so it can be detached before the
     * text is replaced; it is null while no note is shown.
     */
    public NoteTextWatcher textWatcher = null;

    //<editor-fold desc="------- win_control ------- ">
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Handle window insets on the root view.
        View rootView = findViewById(R.id.baseView);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsListener(6));

        addNoteButton = findViewById(R.id.floatingActionButtonAddNote);
        // The add button starts in whatever state the layout gives it; updateAddButton and
        // clearNoteView show or hide it later.
        addNoteButton.setOnClickListener(new AddNoteListener(this));

        dragStartRatio = -1;

        checklistScroll = findViewById(R.id.chkScroll);
        noteEditText = findViewById(R.id.edtEditNote);
        noteRootView = findViewById(R.id.chkNoteEditor);
        splitter = findViewById(R.id.imgCnSplitter);
        summaryText = findViewById(R.id.txtNoteSummary);
        // LinkMovementMethod is what makes the NoteLinkSpan titles built in showNoteTitles respond
        // to taps.
        summaryText.setMovementMethod(LinkMovementMethod.getInstance());
        quickOpenToggle = findViewById(R.id.btnToggleQuick);
        quickOpenPanel = findViewById(R.id.noteSummaryPanel);

        // Preferences are loaded before anything reads NotePrefs. Developer mode is switched on
        // only when the stored debug code starts with the given prefix, and it is reset to false
        // on every create.
        NotePrefs.loadPreferences(this);
        developerMode = false;
        if (NotePrefs.debugCode.startsWith("00002259")) { developerMode = true; }

        // Notes are loaded before the default index is checked against them below.
        NoteStore.loadNotes(this);

        updateQuickOpenVisibility();

        // With no note selected the empty view is shown first. When there are no notes or quick
        // open is on, example notes are created and the open dialog is shown only on the very
        // first start; with quick open on, the titles are already listed on screen. Otherwise the
        // user is asked to pick a note. When a note is selected it is shown directly.
        boolean noDefaultNote = NotePrefs.getDefaultNoteInt(this) < 0;
        if (noDefaultNote)
        {
            showEmptyNote();
            if (NoteStore.getNoteCount(this) <= 0 || NotePrefs.isQuickOpen(this))
            {
                // Each write to a NotePrefs field is preceded by this initialized check, so the
                // in-memory settings are loaded before one of them is changed; the same guard
                // recurs wherever this class sets a NotePrefs field.
                if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }
                if (NotePrefs.firstAppStart)
                {
                    if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }

                    // The first-start flag is cleared both in memory and in the default shared
                    // preferences, so later launches skip example creation.
                    NotePrefs.firstAppStart = false;

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("pref_firstAppStart_key", false);
                    editor.apply();

                    createExampleNotes();
                    showOpenNoteDialog();
                }
            }
            else { showOpenNoteDialog(); }
        }
        else { showNote(null); }

        splitter.setOnTouchListener(new TouchHandler(0, this));

        if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }
        // Example phrases are added under a separate first-start flag, cleared and persisted in
        // the same way, so they are created independently of the example notes.
        if (NotePrefs.firstPhrasesAppStart)
        {
            if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }

            NotePrefs.firstPhrasesAppStart = false;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_firstPhrasesAppStart_key", false);
            editor.apply();

            PhraseManager.getInstance(this).addExamplePhrases(this);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem item;
        // has is true only when the default index points at an existing note, and it enables the
        // actions that work on the current note.
        boolean has = false;

        item = menu.findItem(R.id.action_quick_open_toggle);
        // In quick-open mode the titles are on screen, so the Open Note item is hidden and its
        // check state follows the stored preference.
        item.setChecked(NotePrefs.isQuickOpen(this));

        item = menu.findItem(R.id.action_open_note);
        item.setVisible(!NotePrefs.isQuickOpen(this));

        item = menu.findItem(R.id.action_prefix_labels_ximes_option_one);
        // mOpt1 becomes true when the current note has at least one checklist item; it enables
        // mark all, mark none and the option-one toggle, whose check mark then follows
        // note.optionOne. mTextIncluded is true when the ratio is below 100, that is, when the
        // text panel has some share of the space.
        boolean mOpt1 = false;
        boolean mNoteExists = false;
        boolean mTextIncluded = false;
        int noteCount = NoteStore.getNoteCount(null);
        if (noteCount > 0)
        {
            mNoteExists = true;
            int index = NotePrefs.getDefaultNoteInt(this);
            if (index >= 0 && index < NoteStore.getNoteCount(null))
            {
                has = true;
                NoteFile note = NoteStore.getNote(index);
                if (note != null)
                {
                    String[] itemLabels = note.itemLabels;
                    if (itemLabels != null && itemLabels.length > 0) { item.setEnabled(true); item.setChecked(note.optionOne); mOpt1 = true; }
                    if (note.ratio < 100) { mTextIncluded = true; }
                }
            }
        }

        // The two paste-position actions only move the cursor in the text field, so they are
        // disabled when the text panel is hidden.
        item = menu.findItem(R.id.action_paste_from_left);
        item.setEnabled(mTextIncluded);

        item = menu.findItem(R.id.action_paste_from_right);
        item.setEnabled(mTextIncluded);

        item = menu.findItem(R.id.action_mark_all);
        item.setEnabled(mOpt1);

        item = menu.findItem(R.id.action_mark_none);
        item.setEnabled(mOpt1);

        // A note with no items leaves the option-one toggle both disabled and unchecked,
        // overriding whatever state the menu resource gave it.
        if (!mOpt1) { item = menu.findItem(R.id.action_prefix_labels_ximes_option_one); item.setEnabled(false); item.setChecked(false); }

        // With notes in the store, Delete all is enabled. Otherwise the files directory is listed
        // with ChknoteFileFilter(1), and the item is enabled only if at least one file matches; a
        // null listing counts as zero.
        boolean deleteExists = true;
        if (!mNoteExists)
        {
            if (!NoteStore.loaded) { NoteStore.loadNotes(this); }
            File storage = getFilesDir();
            String[] notes = storage.list(new ChknoteFileFilter(1));
            int count = notes != null ? notes.length : 0;
            deleteExists = count > 0;
        }
        item = menu.findItem(R.id.action_delete_all);
        item.setEnabled(deleteExists);

        item = menu.findItem(R.id.action_edit_note);
        item.setEnabled(has);

        item = menu.findItem(R.id.action_open_note);
        item.setEnabled(mNoteExists);

        item = menu.findItem(R.id.action_copy_note);
        item.setEnabled(has);

        item = menu.findItem(R.id.action_delete_current);
        item.setEnabled(has);

        item = menu.findItem(R.id.action_manage_strings);
        item.setEnabled(has);

        item = menu.findItem(R.id.action_manage_presets);
        item.setEnabled(has);

        item = menu.findItem(R.id.action_sort_notes);
        // Sorting is offered only when there are at least two notes.
        item.setEnabled(NoteStore.getNoteCount(null) > 1);

        item = menu.findItem(R.id.action_export_all_notes);
        item.setEnabled(mNoteExists);

        item = menu.findItem(R.id.action_export_current_note);
        item.setEnabled(has);

        item = menu.findItem(R.id.action_version_most_recent);
        item.setEnabled(has);

        return true;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // The current note's scroll position is restored each time the activity becomes visible,
        // but only when the current index yields a non-empty file name.
        int index = NotePrefs.getDefaultNoteInt(MainActivity.this);
        String name = NoteStore.getNoteName(MainActivity.this, index);
        if (name != null && !name.isEmpty())
        {
            NotePrefs.restoreScrollPosition(name, checklistScroll, noteEditText, true);
        }
    }

    @Override
    public final void onPause()
    {
        // Pending note edits are written before the scroll positions are stored, and both happen
        // before the superclass pause.
        NoteStore.flushNotes(this);
        saveScrollPositions();
        super.onPause();
    }

    @Override
    public final void onDestroy()
    {
        NoteStore.flushNotes(this);
        super.onDestroy();
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        // Every stop hands the current note names to NotePrefs.pruneStoredState, so stored
        // per-note state is matched against the notes that exist now.
        NotePrefs.pruneStoredState(this, NoteStore.getNoteNames(this));

        Context ctx = getApplicationContext();

        // Cleanup is skipped while restoring is set, which covers the time the restore screen
        // started from the menu is in front.
        if (!restoring)
        {
            // Delete all but the five newest backups of each note.
            String[] notes = ctx.getFilesDir().list(new ChknoteFileFilter(3));
            if (notes != null)
            {
                for (String note : notes)
                {
                    // For each name from filter 3, the files that NoteFileFilter(0, name) matches
                    // are sorted by name and all but the last five are deleted. With eight files,
                    // indices 0 to 2 go and the five that sort last stay. A failed delete is
                    // ignored.
                    String[] files = ctx.getFilesDir().list(new NoteFileFilter(0, note));
                    if (files == null || files.length <= 5) { continue; }

                    Arrays.sort(files);
                    for (int i = 0; i < files.length - 5; i++)
                    {
                        File delFile = new File(ctx.getFilesDir(), files[i]);
                        delFile.delete();
                    }
                }
            }

            // Delete orphaned versions (note removed but versions left).
            String[] files = ctx.getFilesDir().list(new ChknoteFileFilter(4));
            if (files != null)
            {
                for (String v : files)
                {
                    // A file from filter 4 survives only if its name starts with one of the names
                    // in the first listing; when that listing is null, every such file is deleted.
                    boolean foundNote = false;
                    if (notes != null)
                    {
                        for (String n : notes)
                        {
                            if (v.startsWith(n))
                            {
                                foundNote = true;
                                break;
                            }
                        }
                    }

                    if (!foundNote)
                    {
                        File delFile = new File(ctx.getFilesDir(), v);
                        delFile.delete();
                    }
                }
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu action starts with pending changes flushed, so the screens and dialogs below
        // work with stored data.
        NoteStore.flushNotes(this);

        int id = item.getItemId();
        if (id == R.id.action_edit_note)
        {
            openNoteConfig(-1, false);
            return true;
        }

        if (id == R.id.action_version_most_recent)
        {
            int index = NotePrefs.getDefaultNoteInt(this);
            // Restore does nothing without a valid current note. restoring is set before launch so
            // onStop keeps backups while the restore screen is up, and result code 108 is then
            // handled the same way as the editor's 101.
            if (index < 0 || index >= NoteStore.getNoteCount(MainActivity.this)) { return true; }
            Intent intent = new Intent(MainActivity.this, RestoreActivity.class);
            intent.putExtra("RESTORE_ACTIVITY_NOTE_INDEX_KEY", index);
            restoring = true;
            startActivityForResult(intent, 108);
            return true;
        }

        if (id == R.id.action_delete_current)
        {
            // The index is read once and handed to the confirm listener, so the note deleted is
            // the one named in the message even if the selection changes while the dialog is open.
            final int index = NotePrefs.getDefaultNoteInt(MainActivity.this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.intent_delete_title));
            builder.setMessage(String.format(getResources().getString(R.string.intent_delete_confirm), NoteStore.getNoteTitle(null, index)));
            builder.setPositiveButton(getString(R.string.popup_ok), new NoteDialogListener(this, index, 1));
            builder.setNegativeButton(getString(R.string.popup_no), new NoOpDialogListener(1));
            builder.show();

            return true;
        }

        if (id == R.id.action_delete_all)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.intent_delete_title));
            builder.setMessage(getResources().getString(R.string.intent_delete_all_confirm));
            // Deleting every note happens only through DialogClickListener mode 4 after the user
            // confirms; the negative button goes to a NoOpDialogListener.
            builder.setPositiveButton(getString(R.string.popup_ok), new DialogClickListener(this, 4));
            builder.setNegativeButton(getString(R.string.popup_no), new NoOpDialogListener(2));
            builder.show();

            return true;
        }

        if (id == R.id.action_manage_strings)
        {
            Intent intent = new Intent(this, ConfigCheckboxesAsTextActivity.class);
            int index = NotePrefs.getDefaultNoteInt(MainActivity.this);
            if (index < 0 || index >= NoteStore.getNoteCount(MainActivity.this)) { return true; }
            // The checkbox-text screen receives its note through a static field instead of the
            // intent, and only for a valid index; request 104 reloads the note when it returns.
            ConfigCheckboxesAsTextActivity.noteIndex = index;
            startActivityForResult(intent, 104);
            return true;
        }

        if (id == R.id.action_open_note)
        {
            // The current note's scroll position is saved before another note can be picked.
            saveScrollPositions();
            showOpenNoteDialog();
            return true;
        }

        if (id == R.id.action_new_blank_note)
        {
            saveScrollPositions();

            // A blank note is made with sample index -1 and a fresh file name, saved at once, then
            // added and the list re-sorted. Its new position is found again by title because
            // sorting moves it. If the title is not found, the empty view is shown; otherwise the
            // note becomes current and the editor opens in new-note mode.
            if (!NoteStore.loaded) { NoteStore.loadNotes(this); }
            NoteFile newNote = new NoteFile();
            newNote.loadSample(NoteStore.newNoteFileName(this), -1);
            newNote.saveFile(MainActivity.this);
            NoteStore.notes.add(newNote);

            NoteStore.sortNotes();
            int nameIndex = NoteStore.indexOfDisplayName(newNote.title);

            reportExportError(false);
            refreshUi();

            if (nameIndex < 0) { showEmptyNote(); return true; }
            NotePrefs.setDefaultNoteInt(MainActivity.this, nameIndex);
            showNote(null);
            openNoteConfig(-1, true);
            return true;
        }

        if (id == R.id.action_export_all_notes)
        {
            exportNotes(-1);
            return true;
        }

        if (id == R.id.action_export_current_note)
        {
            exportNotes(NotePrefs.getDefaultNoteInt(this));
            return true;
        }

        if (id == R.id.action_example_notes)
        {
            createExampleNotes();
            if (!NotePrefs.isQuickOpen(MainActivity.this)) { showOpenNoteDialog(); }
            return true;
        }

        if (id == R.id.action_manage_presets)
        {
            // The dialog lists every phrase text followed by one extra entry for a new phrase, so
            // three stored phrases give four rows and a count of 4; the listener receives both the
            // array and that count.
            ArrayList<String> arrList = new ArrayList<>();

            ArrayList<PhraseItem> items = new ArrayList<>();
            PhraseManager.getInstance(this).getPhrases(items);
            for (PhraseItem timeItem : items) { arrList.add(timeItem.text); }

            arrList.add(getResources().getString(R.string.phrases_new));

            String[] strings = arrList.toArray(new String[arrList.size()]);

            int count = strings.length;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(strings, new PhraseDialogListener(this, count, strings));

            builder.show();
            return true;
        }

        if (id == R.id.action_quick_open_toggle)
        {
            // Android does not flip a checkable menu item by itself, so the state is toggled here,
            // then stored in memory and in preferences before the panel visibility and the menu
            // are refreshed.
            item.setChecked(!item.isChecked());

            boolean checked = item.isChecked();

            if (!NotePrefs.initialized) { NotePrefs.loadPreferences(MainActivity.this); }
            NotePrefs.quickOpen = checked;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_quickOpen_key", checked);
            editor.apply();

            updateQuickOpenVisibility();
            refreshUi();

            return true;
        }

        if (id == R.id.action_prefix_labels_ximes_option_one)
        {
            // The same manual toggle is used here. The new state is written to the current note
            // with saveSucceeded cleared, and the bar title gains or loses its leading "^" at
            // once. The view is then rebuilt so the checked-first ordering in showNoteInGui takes
            // effect.
            item.setChecked(!item.isChecked());

            int index = NotePrefs.getDefaultNoteInt(this);
            NoteFile note = NoteStore.getNote(index);
            if (note != null)
            {
                note.optionOne = item.isChecked();
                note.saveSucceeded = false;
                String t = note.optionOne ? "^" + note.title : note.title;
                ActionBar abc = getSupportActionBar();
                if (abc != null) { abc.setTitle(t); }
            }

            saveScrollPositions();
            NoteStore.flushNotes(MainActivity.this);
            showNote(null);
            return true;
        }

        if (id == R.id.action_sort_notes)
        {
            // Sorting changes indices, so the current note's file name is kept in tmp1, both in
            // memory and in preferences, and onActivityResult looks it up again for request 107.
            String tmp = NoteStore.getNoteName(MainActivity.this, NotePrefs.getDefaultNoteInt(MainActivity.this));

            if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }
            NotePrefs.tmp1 = tmp;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_tmp1_key", tmp);
            editor.apply();

            startActivityForResult(new Intent(MainActivity.this, SortNotesActivity.class), 107);

            return true;
        }

        if (id == R.id.action_import)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.dlg_import_title));
            builder.setMessage(getResources().getString(R.string.dlg_import_caption));
            // Both import buttons go to DialogClickListener, with mode 1 for OK and mode 2 for the
            // paste button.
            builder.setPositiveButton(getString(R.string.popup_ok), new DialogClickListener(this, 1));
            builder.setNegativeButton(R.string.options_import_paste, new DialogClickListener(this, 2));
            builder.show();
            return true;
        }

        if (id == R.id.action_about_help)
        {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivityForResult(intent, 103);
            return true;
        }

        if (id == R.id.action_help)
        {
            // A null tag opens the help screen without an anchor extra.
            openHelp(null);
            return true;
        }

        if (id == R.id.action_help_export_import)
        {
            openHelp("exportandimport");
            return true;
        }

        if (id == R.id.action_mark_all)
        {
            // Marking goes through the visible checkboxes; see setAllCheckboxes.
            setAllCheckboxes(true);
            return true;
        }

        if (id == R.id.action_mark_none)
        {
            setAllCheckboxes(false);
            return true;
        }

        if (id == R.id.action_copy_note)
        {
            saveScrollPositions();
            // A copy starts as a sample with a fresh file name. Its title gets " - copy", or " -
            // copy N" with N counting up from 2 until no note has that display title, so copying
            // "List" while "List - copy" exists gives "List - copy 2".
            int index = NotePrefs.getDefaultNoteInt(this);
            ArrayList<NoteFile> notes = NoteStore.notes;

            if (!NoteStore.loaded) { NoteStore.loadNotes(this); }
            int nameIndex = -1;
            NoteFile oldNote, newNote = new NoteFile();
            newNote.loadSample(NoteStore.newNoteFileName(this), -1);
            // An invalid index is only logged; nameIndex stays -1, so the empty view follows
            // below.
            if (index < 0 || index >= notes.size()) //Should not occur.
            {
                NoteStore.logError("copyNoteAndReorderList. " + index + " not valid");
            }
            else
            {
                oldNote = notes.get(index);
                int c = 0;
                String v;
                do
                {
                    c++;
                    if (c == 1) { v = " - copy"; } else { v = " - copy " + c; }
                    newNote.title = oldNote.title + v;
                }
                while (NoteStore.indexOfDisplayName(newNote.title) >= 0);
                // Ratio, text, every option flag and the style are copied. The four item arrays
                // are duplicated with Arrays.copyOf, so checking items in the copy leaves the
                // original's arrays unchanged.
                newNote.ratio = oldNote.ratio;
                newNote.note = oldNote.note;
                newNote.optionOne = oldNote.optionOne;
                newNote.optionTwo = oldNote.optionTwo;
                newNote.optionThree = oldNote.optionThree;
                newNote.optionFour = oldNote.optionFour;
                newNote.optionFive = oldNote.optionFive;
                newNote.optionSix = oldNote.optionSix;
                newNote.optionSeven = oldNote.optionSeven;
                newNote.style = oldNote.style;
                if (oldNote.itemLabels != null)
                {
                    newNote.itemLabels = Arrays.copyOf(oldNote.itemLabels, oldNote.itemLabels.length);
                    newNote.itemChecked = Arrays.copyOf(oldNote.itemChecked, oldNote.itemChecked.length);
                    newNote.itemNotes = Arrays.copyOf(oldNote.itemNotes, oldNote.itemNotes.length);
                    newNote.itemKinds = Arrays.copyOf(oldNote.itemKinds, oldNote.itemKinds.length);
                }

                // The copy is saved before it is added and sorted, then found again by its unique
                // title and opened in the editor in new-note mode, just like a blank note.
                newNote.saveFile(MainActivity.this);
                notes.add(newNote);
                NoteStore.sortNotes();
                nameIndex = NoteStore.indexOfDisplayName(newNote.title);
            }

            reportExportError(false);
            refreshUi();

            if (nameIndex < 0) { showEmptyNote(); return true; }
            NotePrefs.setDefaultNoteInt(this, nameIndex);
            showNote(null);
            openNoteConfig(-1, true);
            return true;
        }

        if (id == R.id.action_paste_from_left)
        {
            // These two actions only focus the text field and put the cursor at its start or end.
            // They fall through to the superclass call instead of returning true.
            noteEditText.requestFocus();
            noteEditText.setSelection(0);
        }
        else if (id == R.id.action_paste_from_right)
        {
            noteEditText.requestFocus();
            noteEditText.setSelection(noteEditText.getText().length());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning screen clears restoring, which lets onStop clean up files again.
        restoring = false;

        if (requestCode == 101 || requestCode == 108)
        {
            NoteStore.flushNotes(MainActivity.this);
            // pendingText holds the note title from before editing, set in openNoteConfig, so
            // showNote can tell whether the title changed and re-sort.
            showNote(NoteConfigActivity.pendingText);
            reportExportError(false);
            return;
        }

        if (requestCode == 104)
        {
            NoteStore.flushNotes(MainActivity.this);
            showNote(null);
            return;
        }

        if (requestCode == 107)
        {
            // After the sort screen the list is re-sorted and the titles are redrawn. The note
            // whose file name was stored in tmp1 is selected again, and if it no longer exists
            // nothing is selected.
            NoteStore.sortNotes();
            showNoteTitles();

            if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }
            int nameIndex = NoteStore.indexOfName(this, NotePrefs.tmp1);
            if (nameIndex >= 0)
            {
                NotePrefs.setDefaultNoteInt(MainActivity.this, nameIndex);
                showNote(null);
                return;
            }

            showEmptyNote();
            return;
        }

        if (requestCode == 103)
        {
            // When the About screen returns 1, a send intent is built with the app name and
            // version in its subject. Any failure, such as missing package info or no app to
            // handle the intent, is shown in an alert instead.
            if (resultCode == 1)
            {
                try
                {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pInfo.versionName;

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@notes.example" });

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " v" + versionName);
                    startActivity(emailIntent);
                }
                catch (Exception ex)
                {
                    showAlert("Error", ex.getMessage());
                }
            }
        }
    }
    //</editor-fold>

    // Reads notes and phrases from exported text and stores them.
    public static void importNotes(MainActivity activity, String input)
    {
        // Outside developer mode the error log is cleared first, so the final report covers only
        // this import.
        if (!developerMode) { NoteStore.hasError = false; NoteStore.errorLog.setLength(0); }
        int numImported = 0;

        if (input != null && !input.trim().isEmpty())
        {
            ArrayList<PhraseItem> pResult = new ArrayList<>();

            int numRead = 0; String cLine;
            // The text is read line by line from its bytes, and blank lines are skipped throughout
            // this first section.
            InputStream inputStream = new ByteArrayInputStream(input.getBytes());
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
            try
            {
                while (true)
                {
                    cLine = bReader.readLine();
                    // Reaching the end before any separator line leaves cLine empty. That skips
                    // note parsing and leads to the unexpected-start log below.
                    if (cLine == null) { cLine = ""; break; }
                    if (cLine.trim().length() == 0) { continue; }
                    numRead++;
                    // The first line that starts with the field separator ends the phrase section.
                    // That line is passed to parseNote as the first line of the notes. An extended
                    // separator from exportNotes still starts with the base one, so it is
                    // recognised here too.
                    if (cLine.startsWith(NoteStore.fieldSeparator)) { break; }
                    if (numRead == 1)
                    {
                        // The first counted line should be the "1" marker that exportNotes writes.
                        // A mismatch is logged, but reading goes on.
                        if (!cLine.trim().equals("1"))
                        {
                            NoteStore.logError("Import failed. Unexpected data start. Error 1. Length: " + input.length());
                        }
                    }
                    else
                    {
                        // Every later line before the separator is a phrase, with a flag character
                        // followed by its text. "1Lunch" becomes PhraseItem("Lunch", true), and a
                        // lone "0" gives empty text with false.
                        String tLine = cLine.length() > 1 ? cLine.substring(1) : "";
                        boolean tFlag = cLine.substring(0, 1).equals("1");
                        pResult.add(new PhraseItem(tLine, tFlag));
                    }
                }
            }
            catch (Exception ex)
            {
                NoteStore.logError("Import failed. Unexpected data start. " + ex.toString());
                try { bReader.close(); inputStream.close(); } catch (Exception ex2) {}
                // Marks a failed read.
                cLine = null;
            }

            if (cLine != null && cLine.length() != 0)
            {
                int result;
                // Each pass parses one note from the shared reader and saves it under a new file
                // name when the result is positive. The loop continues only while the result is 2
                // or -2, so -2 logs a failed note and goes on to the next, while any other value
                // stops.
                do
                {
                    NoteFile note = new NoteFile();
                    result = note.parseNote(bReader, cLine, false);
                    if (result > 0)
                    {
                        note.fileName = NoteStore.newNoteFileName(activity);
                        note.saveFile(activity);
                        numImported++;
                    }
                    else { NoteStore.logError("Import failed note " + (numImported + 1) + "."); }
                }
                while (result == 2 || result == -2);

                try
                {
                    bReader.close();
                    inputStream.close();
                }
                catch (Exception ex)
                {
                    NoteStore.logError("Import. Error closing file. " + ex.toString());
                }

                // Phrases are imported only once the note section has been reached; when no
                // separator line was found, they are dropped along with the notes.
                if (pResult.size() > 0) { PhraseManager.getInstance(activity).importPhrases(activity, pResult, false); }
            }
            else if (cLine != null)
            {
                NoteStore.logError("Import failed. Unexpected data start. Length: " + input.length());
                try { bReader.close(); inputStream.close(); } catch (Exception ex) {}
            }
        }
        else { NoteStore.logError("Import failed. Empty input. "); }

        activity.showAlert(activity.getString(R.string.dlg_import_title), String.format(activity.getString(R.string.dlg_import_imported), numImported));

        // The store is reloaded from the saved files so imported notes appear. The error report is
        // forced so problems are always shown, and nothing is selected afterwards.
        NoteStore.loadNotes(activity);
        activity.refreshUi();
        activity.reportExportError(true);
        activity.showEmptyNote();
    }

    /**
     * Hands the current note to the editor screen through NoteConfigActivity's static fields, then
     * starts it with request 101.
     */
    public final void openNoteConfig(int itemIndex, boolean newNote)
    {
        int index = NotePrefs.getDefaultNoteInt(this);
        NoteFile note = NoteStore.getNote(index);
        if (note == null) { return; }

        // A valid item index opens that item directly. Because && binds tighter than ||, the next
        // branch runs when a different, non-empty file name was configured last, or when newNote
        // is set; it switches to checked mode with no selection. If the same note is reopened in
        // checked mode, only the selection is cleared. Otherwise the previous selectedIndex is
        // kept.
        if (itemIndex >= 0 && itemIndex < note.itemLabels.length)
        {
            NoteConfigActivity.checkedMode = false;
            NoteConfigActivity.selectedIndex = itemIndex;
        }
        else if (!NoteConfigActivity.noteFileName.isEmpty() && !NoteConfigActivity.noteFileName.equals(note.fileName) || newNote)
        {
            NoteConfigActivity.checkedMode = true;
            NoteConfigActivity.selectedIndex = -1;
        }
        else if (NoteConfigActivity.checkedMode)
        {
            NoteConfigActivity.selectedIndex = -1;
        }
        // restorePending is set together with the note's index, file name and current title, and
        // pendingText later lets onActivityResult detect a rename.
        NoteConfigActivity.noteIndex = index;
        NoteConfigActivity.noteFileName = note.fileName;
        NoteConfigActivity.pendingText = NoteStore.getNoteTitle(this, index);
        NoteConfigActivity.restorePending = true;
        startActivityForResult(new Intent(this, NoteConfigActivity.class), 101);
    }

    // Called from onPause and before switching, creating or copying notes.
    public final void saveScrollPositions()
    {
        // Nothing is stored when there is no current note or its file name is empty.
        int index = NotePrefs.getDefaultNoteInt(this);
        NoteFile note = NoteStore.getNote(index);
        if (note == null) { return; }

        String fileName = note.fileName;
        if (fileName == null || fileName.isEmpty()) { return; }

        String title = note.fileName;

        // A hidden panel keeps position 0.
        int chkLoc = note.ratio == 0 ? 0 : checklistScroll.getScrollY();
        int txtLoc = note.ratio == 100 ? 0 : noteEditText.getScrollY();

        boolean updatedExisting = false;

        // Entries are keyed by the note's file name, with startPos holding the checklist scroll
        // and endPos the text scroll. A note with ratio 100 whose checklist is scrolled to 340 is
        // stored as (name, 340, 0).
        ArrayList<LabelRange> posList = NotePrefs.scrollPositions;

        // The list reference was taken before this load check, so it is the list NotePrefs held at
        // that moment.
        if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }

        LabelRange mPos = null;
        for (LabelRange item : posList) { if (title.equals(item.label)) { mPos = item; break; } }

        // Update existing.
        if (mPos != null)
        {
            if (chkLoc != mPos.startPos) { mPos.startPos = chkLoc; updatedExisting = true; }
            if (txtLoc != mPos.endPos) { mPos.endPos = txtLoc; updatedExisting = true; }
        }
        else // Add new entry for this note, only if a non-0 value.
        {
            if (chkLoc > 0 || txtLoc > 0)
            {
                mPos = new LabelRange();
                mPos.label = title;
                mPos.startPos = chkLoc;
                mPos.endPos = txtLoc;
                posList.add(mPos);
                updatedExisting = true;
            }
        }

        // The whole list is serialized and written to preferences only when an entry was changed
        // or added, so unscrolled notes never create entries.
        if (updatedExisting)
        {
            // Save.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putStringSet("pref_scrollPositions_key", NotePrefs.serializeScrollPositions());
            editor.apply();
        }
    }

    /**
     * Pending changes are flushed before the index is set to -1, which disables the note actions
     * the next time the menu is prepared. The bar title is then cleared and the views are emptied.
     */
    public final void showEmptyNote()
    {
        NoteStore.flushNotes(this);

        NotePrefs.setDefaultNoteInt(MainActivity.this, -1);
        refreshUi();

        ActionBar abc = getSupportActionBar();
        if (abc != null) { abc.setTitle(""); }

        View locEdRef = findViewById(R.id.chkNoteEditor);
        if (locEdRef != null) { clearNoteView(locEdRef); }
    }

    /**
     * The anchor extra is added only for a non-empty tag, so null and "" both open the help screen
     * at its start.
     */
    public final void openHelp(String tag)
    {
        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
        if (tag != null && !tag.isEmpty()) { intent.putExtra("HELP_ACTIVITY_ANCHOR_KEY", tag); }
        startActivity(intent);
    }

    /**
     * The OK button has no listener, so tapping it only closes the dialog, and the dialog can also
     * be cancelled.
     */
    public final void showAlert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.popup_ok), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * An index of -1 exports every note together with the phrases; any other index exports only
     * that note and no phrases.
     */
    public final void exportNotes(int index)
    {
        // With no notes, nothing is copied and only the alert is shown.
        if (NoteStore.getNoteCount(null) < 1)
        {
            showAlert(getString(R.string.main_action_export_all), getString(R.string.intent_no_notes_to_export));
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
        {
            // Outside developer mode the error log is cleared, so the check after copying reports
            // only this export.
            if (!developerMode) { NoteStore.hasError = false; NoteStore.errorLog.setLength(0); }
            StringBuilder builder = new StringBuilder();
            ArrayList<NoteFile> notes = NoteStore.notes;

            String line = NoteStore.lineSeparator;
            String sep = NoteStore.fieldSeparator;

            // Titles and item labels collide when they start with the separator, while note text
            // and item notes collide when they contain it anywhere. On a collision one character
            // from the list is appended and every note is checked again, so the separator becomes
            // sep plus "#", then plus "#%", and so on until nothing matches.
            int i = 0;
            boolean collision;
            do
            {
                collision = false;
                for (NoteFile check : notes)
                {
                    if (check.title.startsWith(sep) || check.note.contains(sep)) { collision = true; break; }
                    if (check.itemLabels != null)
                    {
                        for (int j = 0; j < check.itemLabels.length; j++)
                        {
                            if (check.itemLabels[j] != null && check.itemLabels[j].startsWith(sep)) { collision = true;  break; }
                        }
                    }

                    if (check.itemNotes != null)
                    {
                        for (int j = 0; j < check.itemNotes.length; j++)
                        {
                            String m = check.itemNotes[j];
                            if (m != null && m.contains(sep)) { collision = true; break; }
                        }
                    }
                }

                // Try next separator prefix (extra characters).
                if (collision)
                {
                    sep += "#%&|=-+?/".charAt(i);
                    i++; if (i >= 8) { i = 0; }
                }
            }
            while (collision);

            // The header is the "1" marker line, then the phrase lines when all notes are
            // exported, then one separator line.
            builder.append("1"); builder.append(line);
            if (index == -1)
            {
                ArrayList<PhraseItem> items = new ArrayList<>();
                PhraseManager.getInstance(this).getPhrases(items);
                for (PhraseItem timeItem : items)
                {
                    // Each phrase line is its flag character followed by its text, matching what
                    // importNotes reads back. These lines end with "\n" rather than the store's
                    // line separator.
                    builder.append(timeItem.timeTemplate ? "1" : "0");
                    builder.append(timeItem.text);
                    builder.append("\n");
                }
            }

            builder.append(sep); builder.append(line);

            int numExported = 0;
            for (int j = 0; j < notes.size(); j++)
            {
                // Export all or just the current note.
                if (index != -1 && index != j) { continue; }
                // Between notes, a line break is added only when the text does not already end
                // with one, followed by a separator line, so no blank line sits before the
                // separator.
                if (numExported > 0)
                {
                    String s = builder.toString();
                    if (!s.endsWith(line)) { builder.append(line); }
                    builder.append(sep);
                    builder.append(line);
                }
                NoteFile note = notes.get(j);
                note.serialize(builder);
                numExported++;
            }

            ClipData clip = ClipData.newPlainText("ChkNote", builder);
            clipboard.setPrimaryClip(clip);
            // Exporting all must match the store's note count, and a single export must produce
            // exactly one note. A mismatch or output shorter than 4 characters is logged.
            if ((index == -1 && numExported != NoteStore.getNoteCount(MainActivity.this)) ||
                    (index != -1 && numExported != 1) || numExported < 1)
            {
                NoteStore.logError("Unexpected number of notes to export: " + numExported);
            }
            else if (builder.length() < 4) { NoteStore.logError("Unexpected length of export data: " + builder.length()); }

            // Any logged error replaces the success dialog and is shown even outside developer
            // mode.
            if (NoteStore.hasError) { reportExportError(true); return; }

            AlertDialog.Builder build = new AlertDialog.Builder(this);
            if (index == -1) { build.setTitle(R.string.main_action_export_all); build.setMessage(R.string.intent_exported_caption); }
            else
            {
                build.setTitle(R.string.main_action_export_current);
                build.setMessage(String.format(getResources().getString(R.string.intent_export_one_exported_caption), NoteStore.getNoteTitle(null, index)));
            }
            build.setPositiveButton(R.string.popup_ok, new NoOpDialogListener(3));
            // The paste button hands the exported text path to DialogClickListener mode 0, while
            // OK only closes.
            build.setNegativeButton(R.string.options_import_paste, new DialogClickListener(this, 0));
            build.show();
        }
        else
        {
            showAlert("Error", "Unexpected error. clipboard null.");
        }
    }

    /**
     * Errors are shown only in developer mode or when forced, but they are always cleared, so a
     * later report never repeats old entries.
     */
    public final void reportExportError(boolean force)
    {
        if (NoteStore.hasError)
        {
            if (developerMode || force) { showAlert("Error", NoteStore.errorLog.toString()); }
            NoteStore.hasError = false;
            NoteStore.errorLog.setLength(0);
        }
    }

    public final void createExampleNotes()
    {
        if (!NoteStore.loaded) { NoteStore.loadNotes(MainActivity.this); }
        // Samples 1 to 3 are always created and sample 4 only in developer mode, so n is 3 or 4.
        // Each one gets a fresh file name and is saved before being added.
        int n = 0;
        for (int i = 1; i <= 4; i++)
        {
            if (i <= 3 || developerMode)
            {
                NoteFile note = new NoteFile();
                note.loadSample(NoteStore.newNoteFileName(MainActivity.this), i);
                note.saveFile(MainActivity.this);
                NoteStore.notes.add(note);
                n++;
            }
        }

        NoteStore.sortNotes();
        Toast.makeText(MainActivity.this, " " + n + " example notes created", Toast.LENGTH_SHORT).show();
        reportExportError(false);
        NoteStore.sortNotes();
        // After creating the samples nothing is selected, so the caller decides whether to show
        // the open dialog.
        showEmptyNote();
        refreshUi();
    }

    public final void showOpenNoteDialog()
    {
        // The display names are built with the current index passed in, and a pick is handled by
        // DialogClickListener mode 3.
        final String[] items = NoteStore.getNoteDisplayNames(MainActivity.this, NotePrefs.getDefaultNoteInt(this));
        if (items.length == 0)
        {
            Toast.makeText(MainActivity.this, "There are no notes.", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Open Note");
        builder.setItems(items, new DialogClickListener(this, 3));
        builder.show();
    }

    public final void showNote(String previousSelected)
    {
        NoteStore.flushNotes(this);

        int index = NotePrefs.getDefaultNoteInt(MainActivity.this);
        // A negative index means nothing is selected, so the empty view is shown instead.
        if (index < 0)
        {
            showEmptyNote();
            return;
        }

        // If the note title changed, re-sort and keep the note selected.
        if (previousSelected != null)
        {
            // When the title from before editing differs from the current one, the file name is
            // fetched before sorting and found again after it. For example, a rename from "Tasks"
            // to "Chores" moves the note, and the default index follows it.
            String sTitle = NoteStore.getNoteTitle(MainActivity.this, index);
            if (!previousSelected.equals(sTitle))
            {
                String fileName = NoteStore.getNoteName(MainActivity.this, NotePrefs.getDefaultNoteInt(MainActivity.this));
                NoteStore.sortNotes();
                index = NoteStore.indexOfName(MainActivity.this, fileName);
                NotePrefs.setDefaultNoteInt(MainActivity.this, index);
            }
        }

        refreshUi();
        // An index past the end is only logged, and the view is left as it was.
        if (index >= NoteStore.getNoteCount(MainActivity.this))
        {
            NoteStore.logError("Invalid note index.");
        }
        else
        {
            View locEdRef = findViewById(R.id.chkNoteEditor);
            if (locEdRef == null) { NoteStore.logError("Root view null."); }
            else
            {
                showNoteInGui(locEdRef, index);

                if (index >= 0 && index < NoteStore.notes.size())
                {
                    String t = "?";
                    NoteFile note = NoteStore.notes.get(index);
                    // The bar title gets a leading "^" when option one is on, and shows "?" if the
                    // list slot is null.
                    if (note != null) { t = note.optionOne ? "^" + note.title : note.title; }

                    ActionBar abc = getSupportActionBar();
                    if (abc != null) { abc.setTitle(t); }
                }

                String sTitle = NoteStore.getNoteName(MainActivity.this, index);
                // Scroll positions are restored by file name, the same key saveScrollPositions
                // writes.
                NotePrefs.restoreScrollPosition(sTitle, checklistScroll, noteEditText, false);
            }
        }

        // Errors collected while showing are cleared, and they are displayed only in developer
        // mode.
        reportExportError(false);
    }

    /**
     * Rebuilds the two panels for one note. It sets the split orientation and weights, redraws
     * every checkbox with its layout rules, and reloads the text field with a fresh watcher.
     */
    public final void showNoteInGui(View rootView, int noteIndex)
    {
        int j;

        if (!NoteStore.loaded) { NoteStore.loadNotes(this); }

        // Extra vertical padding per note style.
        int[] arrLevels = { 0, 15, 25, 35, 45 };
        // The add button is updated first, so it is already correct if the method returns early
        // below.
        updateAddButton(noteIndex);

        NoteFile note = null;
        if (noteIndex >= 0 && noteIndex < NoteStore.notes.size()) { note = NoteStore.notes.get(noteIndex); }
        if (note == null)
        {
            // A missing note is logged unless the index is 0 or below and the store is empty.
            if (noteIndex > 0 || !NoteStore.notes.isEmpty()) { NoteStore.logError("showNoteInGui. Note " + noteIndex + " not found."); }
            clearNoteView(rootView);
            return;
        }

        ScrollView scrollView = rootView.findViewById(R.id.chkScroll);
        if (scrollView == null)
        {
            NoteStore.logError("showNoteInGui. chkScroll " + noteIndex + " not found.");
            clearNoteView(rootView);
            return;
        }

        View splitter = rootView.findViewById(R.id.imgCnSplitter);
        if (splitter == null)
        {
            NoteStore.logError("showNoteInGui. imgCnSplitter " + noteIndex + " not found.");
            clearNoteView(rootView);
            return;
        }

        float scale = getResources().getDisplayMetrics().density;
        // The splitter is 6 dp thick, and adding 0.5 rounds to the nearest pixel, so at density
        // 2.0 the value is (int)12.5, which is 12 px.
        int dpWidth = (int)(6 * scale + 0.5f);

        RelativeLayout checkNoteList = rootView.findViewById(R.id.chkLayout);
        EditText editText;

        float strSplitWeight, editSplitWeight;
        LinearLayout.LayoutParams paramsSplitter, paramsCheck, paramsText;

        // The ratio runs from 0 to 100 and splits the space by weight. A ratio of 30 gives the
        // checklist weight 30 and the text weight 70.
        strSplitWeight = note.ratio;
        editSplitWeight = 100 - note.ratio;

        paramsCheck = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
        paramsSplitter = (LinearLayout.LayoutParams)splitter.getLayoutParams();

        // Without option three the panels stack vertically with a horizontal bar between them;
        // with it they sit side by side with a vertical bar.
        if (!note.optionThree)
        {
            ((LinearLayout)rootView).setOrientation(LinearLayout.VERTICAL);
            paramsSplitter.width = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsSplitter.height = dpWidth;
            paramsSplitter.gravity = Gravity.CENTER_HORIZONTAL;
            paramsCheck.width = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsCheck.height = 0; // *KEY* this height of 0
            paramsCheck.weight = strSplitWeight;
        }
        else
        {
            ((LinearLayout)rootView).setOrientation(LinearLayout.HORIZONTAL);
            paramsSplitter.width = dpWidth;
            paramsSplitter.height = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsSplitter.gravity = Gravity.CENTER_VERTICAL;
            paramsCheck.width = 0; // *KEY* this width of 0
            paramsCheck.height = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsCheck.weight = strSplitWeight;
        }

        splitter.setLayoutParams(paramsSplitter);
        splitter.requestLayout();
        scrollView.setLayoutParams(paramsCheck);

        // When displaying only one panel display splitter is inappropriate.
        boolean singlePanel = false;
        // When one panel takes the whole share, the splitter is hidden because there is nothing to
        // drag between.
        if (note.ratio == 0) { singlePanel = true; }
        else if (note.ratio == 100) { singlePanel = true; }
        splitter.setVisibility(singlePanel ? View.GONE : View.VISIBLE);

        if (checkNoteList != null)
        {
            // Old checkboxes and the column spacer are removed before rebuilding.
            if (checkNoteList.getChildCount() > 0) { checkNoteList.removeAllViews(); }

            if (note.itemLabels != null)
            {
                boolean wantChecked;

                CheckBox checkBox;

                RelativeLayout.LayoutParams paramsList;
                // chkBoxId counts the boxes added so far. lid and rid hold the id of the last box
                // placed in the left and right columns, and they are used to chain each new box
                // below the previous one.
                int indentLevel, chkBoxId = 0;
                int lid = 0, rid = 0;

                // With option one, checked items are shown in a first pass and unchecked ones in a second.
                for (int ml = 0; ml <= 1; ml++)
                {
                    for (j = 0; j < note.itemLabels.length; j++)
                    {
                        // In the first pass each parent's checked state is recomputed from its
                        // children. itemKinds of -1 or -2 marks a parent, and a value of 0 or more
                        // is the index of the item's parent. With item 0 of kind -1 and items 1
                        // and 2 of kind 0, checking item 2 makes item 0 checked, and the stored
                        // value is overwritten.
                        if (ml == 0 && (note.itemKinds[j] == -1 || note.itemKinds[j] == -2))
                        {
                            // A parent is checked when any of its children is checked.
                            note.itemChecked[j] = false;
                            for (int n = 0; n < note.itemKinds.length; n++)
                            {
                                if (note.itemKinds[n] == j)
                                {
                                    if (note.itemChecked[n]) { note.itemChecked[j] = true; break; }
                                }
                            }
                        }

                        // When showing order checked first, skip if wrong type.
                        if (note.optionOne)
                        {
                            // With option one, pass 0 draws only checked items and pass 1 only
                            // unchecked ones. Without it the loop breaks after pass 0, so every
                            // item is drawn once in stored order.
                            if (ml == 0 && !note.itemChecked[j]) { continue; }
                            if (ml == 1 && note.itemChecked[j]) { continue; }
                        }

                        // Children of a parent marked ">" are hidden.
                        int parent = note.itemKinds[j];
                        if (parent >= 0 && parent < note.itemKinds.length)
                        {
                            int parentKind = note.itemKinds[parent];
                            // A child whose parent has kind -1 gets no checkbox at all.
                            if ((parentKind == -1 || parentKind == -2) && parentKind == -1) { continue; }
                        }

                        checkBox = new CheckBox(this);

                        // With option six, items that have a note get a "*". Parents add " >" for
                        // kind -1 and " <" for kind -2, so "Bread" with a note and kind -2 shows
                        // "Bread* <".
                        if (note.optionSix && note.itemNotes[j] != null && !note.itemNotes[j].isEmpty())
                        {
                            if (note.itemKinds[j] == -2) { checkBox.setText(note.itemLabels[j] + "* <"); }
                            else if (note.itemKinds[j] == -1) { checkBox.setText(note.itemLabels[j] + "* >"); }
                            else { checkBox.setText(note.itemLabels[j] + "*"); }
                        }
                        else
                        {
                            if (note.itemKinds[j] == -2) { checkBox.setText(note.itemLabels[j] + " <"); }
                            else if (note.itemKinds[j] == -1) { checkBox.setText(note.itemLabels[j] + " >"); }
                            else{ checkBox.setText(note.itemLabels[j]); }
                        }
                        // A generated id is needed so the next box can be placed BELOW this one.
                        checkBox.setId(View.generateViewId());
                        if (note.optionFive) { checkBox.setTypeface(Typeface.MONOSPACE);  }
                        // The tag holds the item's index in the note arrays, which is what ties a
                        // box back to its item.
                        checkBox.setTag(j);
                        if (note.style > 0)
                        {
                            if (cachedPaddingLeft == -999)
                            {
                                cachedPaddingLeft = checkBox.getPaddingLeft();
                                cachedPaddingRight = checkBox.getPaddingRight();
                                cachedPaddingTop = checkBox.getPaddingTop();
                                cachedPaddingBottom = checkBox.getPaddingBottom();
                            }
                            // The extra padding is added to both top and bottom in raw pixels, so
                            // style 2 adds 25 to each. Style 0 keeps the checkbox's own padding.
                            checkBox.setPadding(cachedPaddingLeft, cachedPaddingTop + arrLevels[note.style], cachedPaddingRight, cachedPaddingBottom + arrLevels[note.style]);
                        }
                        wantChecked = note.itemChecked[j];
                        // The checked state is set before any listener is attached, so drawing the
                        // box does not trigger ChildCheckListener.
                        if (checkBox.isChecked() != wantChecked)
                        {
                            checkBox.setChecked(wantChecked);
                        }
                        checkBox.setOnCheckedChangeListener(new ChildCheckListener(MainActivity.this, noteIndex, rootView));
                        checkBox.setOnLongClickListener(new NoteLongClickListener(MainActivity.this, noteIndex));
                        // Parent boxes also get a click listener in addition to the checked-change
                        // and long-click listeners that every box gets.
                        if (note.itemKinds[j] == -1 || note.itemKinds[j] == -2) { checkBox.setOnClickListener(new ParentCheckClickListener(MainActivity.this, noteIndex, rootView)); }

                        paramsList = new RelativeLayout.LayoutParams
                        (
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        // With option two, boxes alternate by count parity: 0, 2, 4 go left of the
                        // centred spacer and 1, 3, 5 go right. Each is chained below the previous
                        // box in its own column, so box 2 sits under box 0 and box 3 under box 1.
                        if (note.optionTwo)
                        {
                            // Two columns, split at a hidden view in the centre.
                            if (checkNoteList.findViewById(R.id.hiddenElement) == null)
                            {
                                // The spacer is a zero-sized view centred horizontally, created
                                // once per rebuild, and both columns take their edge from it.
                                View mRules = new View(this);
                                mRules.setId(R.id.hiddenElement);
                                RelativeLayout.LayoutParams paramsArea = new RelativeLayout.LayoutParams
                                (
                                        0, 0
                                );
                                paramsArea.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                checkNoteList.addView(mRules, paramsArea);
                            }
                            if (chkBoxId % 2 == 0)
                            {
                                paramsList.addRule(RelativeLayout.LEFT_OF, R.id.hiddenElement);
                                paramsList.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                if (lid > 0) { paramsList.addRule(RelativeLayout.BELOW, lid); }
                                lid = checkBox.getId();
                            }
                            else
                            {
                                paramsList.addRule(RelativeLayout.RIGHT_OF, R.id.hiddenElement);
                                paramsList.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                if (rid > 0) { paramsList.addRule(RelativeLayout.BELOW, rid); }
                                rid = checkBox.getId();
                            }
                        }
                        else
                        {
                            // In a single column every box after the first is placed below the
                            // last one, and the first box has no rule, so it sits at the top.
                            if (chkBoxId > 0) { paramsList.addRule(RelativeLayout.BELOW, lid); }
                            lid = checkBox.getId();
                        }

                        // Items with a parent are indented.
                        indentLevel = note.itemKinds[j];
                        // A box with a parent has NotePrefs.childIndent added to its left margin.
                        // In the checked pass, or without option one, every child is indented.
                        if (indentLevel >= 0)
                        {
                            if (note.optionOne && ml == 1 && !note.itemChecked[j])
                            {
                                // In the unchecked section, indent only when the parent is unchecked too.
                                if (indentLevel >= note.itemChecked.length || !note.itemChecked[indentLevel])
                                {
                                    if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }
                                    paramsList.leftMargin += NotePrefs.childIndent;
                                }
                            }
                            else
                            {
                                if (!NotePrefs.initialized) { NotePrefs.loadPreferences(this); }
                                paramsList.leftMargin += NotePrefs.childIndent;
                            }
                        }

                        checkBox.setLayoutParams(paramsList);
                        checkNoteList.addView(checkBox);

                        chkBoxId++;
                    }

                    // Without option one there is no second pass.
                    if (!note.optionOne) { break; }
                }
            }
        }
        else { NoteStore.logError("showNoteInGui. Note " + noteIndex + " missing chk layout."); }

        View mView = rootView.findViewById(R.id.edtEditNote);
        if (mView != null) { editText = (EditText)mView; }
        else
        {
            NoteStore.logError("showNoteInGui. Note " + noteIndex + " missing EditText.");
            return;
        }

        // The old watcher is detached before the text is replaced, so loading a note is not
        // reported as an edit. A new watcher tied to noteIndex is attached only after setText.
        if (textWatcher != null) { editText.removeTextChangedListener(textWatcher); }
        textWatcher = null;

        Typeface typeface = null;
        // Option four switches the text field to a monospace font; otherwise the default font is
        // used.
        if (note.optionFour) { typeface = Typeface.MONOSPACE; } else { typeface = Typeface.DEFAULT; }
        editText.setTypeface(typeface);
        // The field is re-enabled here because clearNoteView disables it.
        editText.setEnabled(true);

        paramsText = (LinearLayout.LayoutParams)editText.getLayoutParams();

        // The text panel uses the same zero-size-plus-weight rule as the checklist, so the two
        // weights always add up to 100.
        if (!note.optionThree)
        {
            paramsText.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // *KEY* this height of 0 & weight attributes set relative size.
            paramsText.height = 0;
            paramsText.weight = editSplitWeight;
        }
        else
        {
            // *KEY* this width of 0 & weight attributes set relative size.
            paramsText.width = 0;
            paramsText.height = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsText.weight = editSplitWeight;
        }

        editText.setLayoutParams(paramsText);

        // For example, "abcd" is shown as "abcd\n", while "abc" and any text already ending in a
        // line break stay as they are.
        int cLen = note.note.length();
        String metaStr;
        // Texts longer than three characters get a trailing line break.
        if (cLen > 3 && !note.note.endsWith("\n")) { metaStr = note.note + "\n"; } else { metaStr = note.note; }

        editText.setText(metaStr);
        textWatcher = new NoteTextWatcher(noteIndex);
        editText.addTextChangedListener(textWatcher);
    }

    //<editor-fold desc="------- ui ------- ">

    public final void updateAddButton(int note_id)
    {
        // Show the button only when option seven is set and a checked item has a note.
        if (note_id >= 0 && note_id < NoteStore.notes.size())
        {
            NoteFile note = NoteStore.notes.get(note_id);
            if (note.optionSeven && note.itemNotes != null)
            {
                for (int i = 0; i < note.itemNotes.length; i++)
                {
                    // Unchecked items are skipped, and the scan stops at the first checked item
                    // with a non-empty note. If none is found, the button is hidden below.
                    if (!note.itemChecked[i]) { continue; }
                    String nts = note.itemNotes[i];
                    if (nts != null && !nts.isEmpty())
                    {
                        addNoteButton.show();
                        return;
                    }
                }
            }
        }

        addNoteButton.hide();
    }

    public final void refreshUi()
    {
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the enabled states follow
        // the current note.
        getDelegate().invalidateOptionsMenu();

        showNoteTitles();
    }

    public final void updateQuickOpenVisibility()
    {
        boolean quickOpen = NotePrefs.isQuickOpen(this);
        // The toggle and the title panel are shown or hidden together, and titles are rebuilt only
        // when they become visible.
        int v = quickOpen ? View.VISIBLE : View.GONE;

        if (quickOpenToggle != null) { quickOpenToggle.setVisibility(v); }
        if (quickOpenToggle != null) { quickOpenPanel.setVisibility(v); }

        if (quickOpen) { showNoteTitles(); }
    }

    public final void showNoteTitles()
    {
        // Each title gets a NoteLinkSpan with its list position, separated by two spaces. Titles
        // "A" and "B" give "A  B", with index 0 spanning 0 to 1 and index 1 spanning 3 to 4.
        String[] items = NoteStore.getNoteDisplayNames(this, -1);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0) { ssb.append("  "); } // separator

            int start = ssb.length();
            ssb.append(items[i]);

            ssb.setSpan(new NoteLinkSpan(MainActivity.this, i), start, ssb.length(), 0);
        }

        summaryText.setText(ssb);
    }

    public final void setAllCheckboxes(boolean state)
    {
        // Only visible CheckBox children are touched, so the column spacer is skipped. setChecked
        // fires each box's ChildCheckListener, so a bulk change follows the same path as a tap,
        // and boxes already in the wanted state are left alone.
        RelativeLayout checkNoteList = findViewById(R.id.chkLayout);
        if (checkNoteList != null)
        {
            for (int i = 0; i < checkNoteList.getChildCount(); i++)
            {
                View child = checkNoteList.getChildAt(i);
                if (child instanceof CheckBox)
                {
                    if (child.getVisibility() == View.VISIBLE)
                    {
                        CheckBox checkBox = (CheckBox)child;
                        if (checkBox.isChecked() != state) { checkBox.setChecked(state); }
                    }
                }
            }
        }
    }

    public final void clearNoteView(View mRef)
    {
        // The add button is hidden, all checkboxes and the spacer are removed, and the text field
        // loses its watcher before being emptied, so clearing is not recorded as an edit. The
        // field is then disabled until showNoteInGui enables it again.
        addNoteButton.hide();

        // Remove any existing buttons.
        RelativeLayout checkNoteList = mRef.findViewById(R.id.chkLayout);
        if (checkNoteList != null && checkNoteList.getChildCount() > 0) { checkNoteList.removeAllViews(); }

        View mView = mRef.findViewById(R.id.edtEditNote);
        EditText editText = null;
        if (mView != null) { editText = (EditText)mView; }

        if (editText != null)
        {
            if (textWatcher != null) { editText.removeTextChangedListener(textWatcher); }
            textWatcher = null;
            editText.setText("");
            editText.setEnabled(false);
        }
    }

    //</editor-fold>
}
