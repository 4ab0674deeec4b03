package zenveren.chknote;

import M.F_2;
import M.g_2;

import V.d;

import a.n_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.CheckItemHolder;
import app.checklist.DialogClickListener;
import app.checklist.NoOpDialogListener;
import app.checklist.PhraseItem;
import app.checklist.PhraseListAdapter;

import g.b_2;
import g.i_2;

import i0.u_2;

import J.j_2;

import java.util.ArrayList;
import java.util.Locale;

import k.h;

import app.menu.m_2;
import app.menu.w_2;

import storage.NoteStorage;

/**
 * Screen for editing the phrase list. Edits go through EditPhraseActivity under request code 106.
 * Changes are saved on pause, or before a revert reloads storage.
 */
public class PhraseConfigActivity extends i_2 {
    /**
     * Holds an item id from the clicked row's tag, not a list index. It is resolved through
     * findItemById and indexOfItemId.
     */
    public static int clickedPosition;
    /**
     * Either this or phrasesChanged being true triggers a save. Both are cleared after every save
     * and in onCreate.
     */
    public static boolean globalConfigDirty = false;
    // 0 = edit the clicked phrase, 1 = add a phrase, 2 = add a copy after the clicked phrase
    public static int editMode = -1;
    public RecyclerView phraseList;
    public PhraseListAdapter phraseAdapter;
    public u_2 touchHelper;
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
                if (phrase == null )
                    phrase = " ";
                timestamp = data.getBooleanExtra(timeKey, false);
                PhraseItem cpi = null;
                // Editing and copying both need the clicked item and its current index. If either
                // is not found, the result is dropped after a toast.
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
                    if (!phrase.equals(cpi.text )) {
                        cpi.text = data.getStringExtra(phraseKey);
                        changes = true;
                    }
                    if ( timestamp != cpi.timeTemplate ) {
                        cpi.timeTemplate = data.getBooleanExtra(timeKey, false);
                        changes = true;
                    }
                    // Only a real difference marks the list changed, so reopening and confirming
                    // an unchanged phrase causes no save.
                    if ( changes ) {
                        phraseAdapter.a.d(cpiPos);
                        phrasesChanged = true;
                    }
                } else if ( editMode == 1 ) {
                    // The size is taken before the add, so it is exactly the index of the appended
                    // item.
                    int newPhrasePos = phraseAdapter.items.size();
                    PhraseItem newPhrase = new PhraseItem( phrase, timestamp);
                    phraseAdapter.items.add(newPhrase);
                    phraseAdapter.a.e(newPhrasePos);
                    phrasesChanged = true;
                } else if ( editMode == 2 ) {
                    PhraseItem newPhrase = new PhraseItem( phrase, timestamp);
                    // The copy goes right after the clicked item. For example, clicked at index 2
                    // means inserted at 3, and later items move down one.
                    phraseAdapter.items.add(cpiPos+1, newPhrase);
                    phraseAdapter.a.e(cpiPos+1);
                    phrasesChanged = true;
                }
            }
        }
    }
    /**
     * Only the row's "more" button opens the popup. Its tag must be an Integer item id, and it
     * becomes the target of later popup actions.
     */
    public void onConfPhraseViewClick( View view ) {
        if (view.getId() == R.id.phraseMore ) {
            // Any exception while building or showing the popup, including a non-Integer tag, is
            // swallowed, so the click does nothing.
            try {
                clickedPosition = (int) view.getTag();
                G0.i_2 popupMenu = new G0.i_2(PhraseConfigActivity.this, view);
                popupMenu.d_2 = this;
                new h(this).inflate(R.menu.phrase_item_popup, (m_2) popupMenu.b);
                w_2 popupHelper = (w_2) popupMenu.c;
                if (!popupHelper.b()) {
                    if (popupHelper.e == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.d(0, 0, false, false);
                }
            } catch( Exception e) {
                // do nothing
            }
        }
    }
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        n_2.a(this);
        setContentView(R.layout.activity_phrase_config);
        View layout_phraseConfig = findViewById(R.id.layout_phraseConfig);
        F_2.u(layout_phraseConfig, new g_2(8));
        phraseList = findViewById(R.id.phraseList);
        phraseList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        phraseList.setLayoutManager(llm);
        // get activity SupportActionBar
        d ab = l();
        if ( ab != null ) {
            ab.Q(true);
        }
        // Flags are cleared after loading, so the initial load never counts as a change.
        loadPhrases();
        phrasesChanged = false;
        globalConfigDirty = false;
        // The drag callback takes the adapter that loadPhrases created, so it must come after
        // loading.
        CheckItemHolder callback = new CheckItemHolder(phraseAdapter);
        touchHelper = new u_2(callback);
        touchHelper.g(phraseList);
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
            // Revert first writes any pending changes, then reloads storage and rebuilds the list
            // from it.
            if ( phrasesChanged || globalConfigDirty ) {
                // save current data
                NoteStorage.getInstance(this).saveNotes(PhraseConfigActivity.this, phraseAdapter.items, true );
                phrasesChanged = false;
                globalConfigDirty = false;
            }
            NoteStorage.getInstance(this).reload(PhraseConfigActivity.this);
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
        // Saves only when something changed. Clearing the flags keeps a second pause from saving
        // again.
        if ( phrasesChanged || globalConfigDirty ) {
            // save current data
            NoteStorage.getInstance(this).saveNotes(PhraseConfigActivity.this, phraseAdapter.items, true );
            phrasesChanged = false;
            globalConfigDirty = false;
        }
        super.onPause();
    }
    public final void confirmClearPhrases() {
        int phraseCount = phraseAdapter.items.size();
        // With no phrases only a toast is shown. With more than one, a yes/no dialog asks before
        // clearing.
        if (phraseCount == 0) {
            Toast.makeText(this, "There are no phrases", Toast.LENGTH_SHORT).show();
        } else if (phraseCount > 1) {
            j_2 dlgBuilder = new j_2(this);
            b_2 params = (b_2) dlgBuilder.g_3;
            String dlgTitle = this.getResources().getString(R.string.dialog_title_warning);
            params.d = dlgTitle;
            params.f = params.a.getText(R.string.dialog_message_really_clear);
            String yesText = this.getString(R.string.dialog_positive_yes);
            DialogClickListener dlgClickListener = new DialogClickListener(this, 5);
            params.g = yesText;
            params.h = dlgClickListener;
            String noText = this.getString(R.string.dialog_negative_no);
            NoOpDialogListener nodClickListener = new NoOpDialogListener(4);
            params.i = noText;
            params.j = nodClickListener;
            dlgBuilder.a().show();
        } else {
            confirmClearPhrases();
        }
    }
    public final void loadPhrases() {
        PhraseItem.nextId = 0;
        ArrayList items = new ArrayList<>();
        NoteStorage noteStorage = NoteStorage.getInstance(this);
        noteStorage.loadPhraseItems(items);
        // Each load creates a new adapter and sets it on the list in place of the previous one.
        phraseAdapter = new PhraseListAdapter(items, PhraseConfigActivity.this);
        phraseList.setAdapter(phraseAdapter);
        phraseAdapter.a.b();
    }
    /**
     * In modes 0 and 2 the editor is prefilled from the clicked item. In mode 1 it opens with an
     * empty phrase and the timestamp off. The answer arrives in onActivityResult under 106.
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
