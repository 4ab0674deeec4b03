/*
 * Lets the user edit, add, copy, delete, clear and reorder the phrase list that PhraseManager
 * stores. Row clicks open a popup whose choice sets editMode and launches the editor, and
 * onActivityResult applies the returned text and timestamp flag to the adapter's items according
 * to that mode. The static clickedPosition and editMode carry the chosen phrase and action across
 * the editor round trip, so they must be set before startEditPhrase runs. Each change sets
 * phrasesChanged, and onPause writes the adapter's whole list back through PhraseManager only when
 * a flag is set.
 */
package zenveren.chknote;

import androidx.core.view.ViewCompat;
import insets.InsetsListener;

import androidx.appcompat.app.ActionBar;

import androidx.activity.EdgeToEdge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.RowDragCallback;
import app.checklist.DialogClickListener;
import app.checklist.NoOpDialogListener;
import app.checklist.PhraseItem;
import app.checklist.PhraseListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Locale;

import androidx.appcompat.view.menu.MenuBuilder;
import app.menu.MenuPopupHelper;

import phrases.PhraseManager;

/**
 * Screen for editing the phrase list. Edits go through EditPhraseActivity under request code 106.
 * Changes are saved on pause; a revert drops those not saved yet.
 */
public class PhraseConfigActivity extends AppCompatActivity implements MenuBuilder.Callback {
    /**
     * Holds the id read from the tapped row's tag, not a list index; findItemById and
     * indexOfItemId turn it into the item and its current index, so it still finds the phrase
     * after rows above it move.
     */
    public static int clickedPosition;
    /**
     * Either this or phrasesChanged being true triggers a save. Both are cleared after every save,
     * by a revert and in onCreate.
     */
    public static boolean globalConfigDirty = false;
    // 0 = edit the clicked phrase, 1 = add a phrase, 2 = add a copy after the clicked phrase
    public static int editMode = -1;
    public RecyclerView phraseList;
    public PhraseListAdapter phraseAdapter;
    public ItemTouchHelper touchHelper;
    /**
     * Set by edits, additions, copies and deletions made here; read with globalConfigDirty in
     * onPause to decide whether to save.
     */
    public boolean phrasesChanged = false;
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        String phrase;
        boolean timestamp;
        if (requestCode == 106 && data != null ) {
            int cpiPos = -1;
            if (resultCode == RESULT_OK ) {
                String phraseKey = "EDIT_PHRASE_ACTIVITY_PHRASE";
                String timeKey = "EDIT_PHRASE_ACTIVITY_TIMESTAMP";
                phrase = data.getStringExtra(phraseKey);
                // A missing phrase extra becomes a single space, so the equals check and new items
                // below get a non-null text.
                if (phrase == null )
                    phrase = " ";
                timestamp = data.getBooleanExtra(timeKey, false);
                PhraseItem cpi = null;
                // Edit and copy both need the clicked phrase and its current index; if either has
                // gone missing, a toast shows the id and nothing changes.
                if (editMode == 0 || editMode == 2) {
                    cpi = phraseAdapter.findItemById(clickedPosition);
                    if (cpi == null ) {
                        Toast.makeText(PhraseConfigActivity.this, String.format(Locale.US, "Unexpected error: cpi null (%d)", clickedPosition ), Toast.LENGTH_LONG).show();
                        return;
                    }
                    cpiPos = phraseAdapter.indexOfItemId(clickedPosition);
                    if (cpiPos < 0 ) {
                        Toast.makeText(PhraseConfigActivity.this, String.format(Locale.US, "Unexpected error: pos not found (%d)", clickedPosition ), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if ( editMode == 0 ) {
                    boolean changes = false;
                    // Fields are compared one by one so that an unchanged result neither redraws
                    // the row nor marks the list for saving.
                    if (!phrase.equals(cpi.text )) {
                        cpi.text = data.getStringExtra(phraseKey);
                        changes = true;
                    }
                    if ( timestamp != cpi.timeTemplate ) {
                        cpi.timeTemplate = data.getBooleanExtra(timeKey, false);
                        changes = true;
                    }
                    if ( changes ) {
                        phraseAdapter.notifyItemChanged(cpiPos);
                        phrasesChanged = true;
                    }
                } else if ( editMode == 1 ) {
                    // The new phrase goes at the end, so its index is the size before the add:
                    // with 5 items it lands at index 5.
                    int newPhrasePos = phraseAdapter.items.size();
                    PhraseItem newPhrase = new PhraseItem( phrase, timestamp);
                    phraseAdapter.items.add(newPhrase);
                    phraseAdapter.notifyItemInserted(newPhrasePos);
                    phrasesChanged = true;
                } else if ( editMode == 2 ) {
                    PhraseItem newPhrase = new PhraseItem( phrase, timestamp);
                    // The copy goes right after its source: a phrase at index 2 gives a copy at
                    // index 3, and later rows move down by one.
                    phraseAdapter.items.add(cpiPos+1, newPhrase);
                    phraseAdapter.notifyItemInserted(cpiPos+1);
                    phrasesChanged = true;
                }
            }
        }
    }
    /**
     * Click handler for phrase rows that reacts only to the row's phraseMore view. It stores the
     * row's tag as the clicked id and shows a popup of phrase_item_popup anchored on that view,
     * with this activity as callback so onMenuItemSelected gets the choice. Any exception, such as
     * a tag that is not an Integer, is caught and no popup appears.
     */
    public void onConfPhraseViewClick( View view ) {
        if (view.getId() == R.id.phraseMore ) {
            try {
                clickedPosition = (int) view.getTag();
                MenuBuilder popupMenu = new MenuBuilder(PhraseConfigActivity.this);
                popupMenu.setCallback(this);
                getMenuInflater().inflate(R.menu.phrase_item_popup, popupMenu);
                MenuPopupHelper popupHelper = new MenuPopupHelper(this, popupMenu, view, false, androidx.appcompat.R.attr.popupMenuStyle, 0);
                if (!popupHelper.isShowing()) {
                    if (popupHelper.anchorView == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.showAt(0, 0, false, false);
                }
            } catch( Exception e) {
                // do nothing
            }
        }
    }
    /**
     * Popup actions act on the phrase whose id is in clickedPosition.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Edit and copy only record the mode and open the editor; the change itself happens in
        // onActivityResult. Delete acts at once, looking up the current index of the clicked id
        // and doing nothing if the id is no longer in the list.
        int id = item.getItemId();
        if (id == R.id.phrase_popup_edit) {
            editMode = 0;
            startEditPhrase();
            return true;
        } else if (id == R.id.phrase_popup_copy) {
            editMode = 2;
            startEditPhrase();
            return true;
        } else if (id == R.id.phrase_popup_delete) {
            int pos = phraseAdapter.indexOfItemId(clickedPosition);
            if (pos >= 0) {
                phraseAdapter.items.remove(pos);
                phraseAdapter.notifyItemRemoved(pos);
                phrasesChanged = true;
            }
            return true;
        }
        return false;
    }
    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
    }
    @Override
    public final void onCreate(Bundle state) {
        // Order matters here: loadPhrases needs phraseList set up and creates phraseAdapter, and
        // the drag helper is built on that adapter, so it must come after loadPhrases.
        super.onCreate(state);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_phrase_config);
        View layout_phraseConfig = findViewById(R.id.layout_phraseConfig);
        ViewCompat.setOnApplyWindowInsetsListener(layout_phraseConfig, new InsetsListener(8));
        phraseList = findViewById(R.id.phraseList);
        phraseList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        phraseList.setLayoutManager(llm);
        // get activity SupportActionBar
        ActionBar ab = getSupportActionBar();
        if ( ab != null ) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        loadPhrases();
        // Loading is not a user change, and the static globalConfigDirty may still be set from an
        // earlier instance, so both flags start cleared.
        phrasesChanged = false;
        globalConfigDirty = false;
        RowDragCallback callback = new RowDragCallback(phraseAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(phraseList);
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_phrase_config, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item ) {
        int id = item.getItemId();
        if (id == R.id.phraseHelp)
        {
            Intent intent = new Intent(PhraseConfigActivity.this, HelpActivity.class);
            String hakey = "HELP_ACTIVITY_ANCHOR_KEY";
            intent.putExtra(hakey, "configurephrase");
            startActivity(intent);
            return true;
        }
        else if (id == R.id.phraseAdd)
        {
            editMode = 1;
            startEditPhrase();
            return true;
        }
        else if (id == R.id.phraseRevert)
        {
            // Revert drops any pending changes, then reloads storage and rebuilds the list from
            // it.
            if ( phrasesChanged || globalConfigDirty ) {
                phrasesChanged = false;
                globalConfigDirty = false;
            }
            // Storage is reloaded before the list is rebuilt, so the screen shows what was last
            // saved, not the in-memory phrases.
            PhraseManager.getInstance(this).reload(PhraseConfigActivity.this);
            loadPhrases();
            return true;
        }
        else if (id == R.id.phraseReset)
        {
            confirmClearPhrases();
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
        // Saves the adapter's items as they stand, in their current order, and clears both flags
        // so that a second pause without new changes does not write again.
        if ( phrasesChanged || globalConfigDirty ) {
            // save current data
            PhraseManager.getInstance(this).importPhrases(PhraseConfigActivity.this, phraseAdapter.items, true );
            phrasesChanged = false;
            globalConfigDirty = false;
        }
        super.onPause();
    }
    public final void confirmClearPhrases() {
        int phraseCount = phraseAdapter.items.size();
        // With no phrases only a toast is shown. With more than one, a yes/no dialog asks before
        // clearing. A single phrase is cleared at once, as the dialog's yes button would.
        if (phraseCount == 0) {
            Toast.makeText(this, "There are no phrases", Toast.LENGTH_SHORT).show();
        } else if (phraseCount > 1) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            String dlgTitle = this.getResources().getString(R.string.dialog_title_warning);
            dlgBuilder.setTitle(dlgTitle);
            dlgBuilder.setMessage(R.string.dialog_message_really_clear);
            String yesText = this.getString(R.string.dialog_positive_yes);
            // The listener gets this activity and the code 5; the same kind of listener is called
            // directly below for the single-phrase case.
            DialogClickListener dlgClickListener = new DialogClickListener(this, 5);
            dlgBuilder.setPositiveButton(yesText, dlgClickListener);
            String noText = this.getString(R.string.dialog_negative_no);
            NoOpDialogListener nodClickListener = new NoOpDialogListener(4);
            dlgBuilder.setNegativeButton(noText, nodClickListener);
            dlgBuilder.create().show();
        } else {
            new DialogClickListener(this, 5).onClick(null, 0);
        }
    }
    /**
     * Resets the static PhraseItem.nextId to 0 before PhraseManager fills a fresh list, then swaps
     * in a new adapter; phraseAdapter therefore refers to a different object after each call,
     * including after a revert.
     */
    public final void loadPhrases() {
        PhraseItem.nextId = 0;
        ArrayList items = new ArrayList<>();
        PhraseManager phraseManager = PhraseManager.getInstance(this);
        phraseManager.getPhrases(items);
        phraseAdapter = new PhraseListAdapter(items, PhraseConfigActivity.this);
        phraseList.setAdapter(phraseAdapter);
        phraseAdapter.notifyDataSetChanged();
    }
    /**
     * In add mode the editor gets an empty phrase and false; otherwise it is prefilled from the
     * clicked phrase, and it is not opened at all if that phrase cannot be found. The editor
     * reports back to onActivityResult under request code 106 with the same two extra keys.
     */
    public final void startEditPhrase() {
        // prepare new activity
        String phrase = "";
        boolean timestamp = false;
        if ( editMode != 1 ) {
            PhraseItem cp = phraseAdapter.findItemById(clickedPosition);
            if (cp == null ) {
                Toast.makeText(PhraseConfigActivity.this, String.format(Locale.US, "Unexpected error: cpi null (%d)", clickedPosition ), Toast.LENGTH_LONG).show();
                return;
            }
            phrase = cp.text;
            timestamp = cp.timeTemplate;
        }
        Intent intent = new Intent(PhraseConfigActivity.this, EditPhraseActivity.class);
        String phraseKey = "EDIT_PHRASE_ACTIVITY_PHRASE";
        intent.putExtra(phraseKey, phrase);
        String timeKey = "EDIT_PHRASE_ACTIVITY_TIMESTAMP";
        intent.putExtra(timeKey, timestamp);
        startActivityForResult(intent, 106);
    }
}
