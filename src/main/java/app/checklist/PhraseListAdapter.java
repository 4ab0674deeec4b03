/*
 * Backs a RecyclerView whose rows can be dragged by a handle. The constructor that is called fixes
 * the mode: mode 0 holds PhraseItem objects for the phrase screen, and mode 1 holds CharSequence
 * note titles for the sorting screen. The mode chooses the row layout and view holder type. Each
 * bind attaches a TouchStartListener, which starts a drag on the owning activity's touchHelper.
 */
package app.checklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zenveren.chknote.PhraseConfigActivity;
import zenveren.chknote.R;
import zenveren.chknote.SortNotesActivity;

/*
    Helper class to enable dragging list items in the phrase config and the note sorting activities.
*/
public final class PhraseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // PhraseItem objects for phrases, texts for notes.
    public final ArrayList items = new ArrayList();
    /**
     * This is typed as the common base so that TouchStartListener can cast it back to the activity
     * class that matches mode.
     */
    public AppCompatActivity activity = null;
    // 0 is for phrases, 1 is for notes.
    public final int mode;

    /**
     * The items are copied into this adapter's own list, so later changes to initList do not show
     * here.
     */
    public PhraseListAdapter(final ArrayList initList, final PhraseConfigActivity activity) {
        super();
        this.mode = 0;
        items.clear();
        items.addAll(initList);
        this.activity = activity;
    }

    public PhraseListAdapter(final ArrayList initList, final SortNotesActivity activity) {
        super();
        this.mode = 1;
        items.clear();
        items.addAll(initList);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        switch (mode) {
            // Both modes count the same list.
            default: return items.size();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (mode) {
            case 0:
                final PhraseViewHolder vh = (PhraseViewHolder) holder;
                // For example, a PhraseItem "Milk" that is not a time template shows "Milk" and
                // "Type: Text" on two lines.
                vh.label.setText(((PhraseItem) items.get(position)).text + (((PhraseItem) items.get(position)).timeTemplate ? "\nType: Time template" : "\nType: Text"));
                // The more button carries the phrase id, not the position, so it can be matched
                // with findItemById after rows are dragged.
                vh.moreButton.setTag(((PhraseItem) items.get(position)).id);

                // Each bind installs a new listener, replacing the one left by the row's previous
                // item.
                vh.handle.setOnTouchListener(new TouchStartListener(this, vh, mode));
                break;
            default:
                final NoteViewHolder nvh = (NoteViewHolder) holder;
                // In mode 1, items must be CharSequence titles.
                nvh.titleView.setText((CharSequence) items.get(position));

                nvh.handle.setOnTouchListener(new TouchStartListener(this, nvh, 1));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is ignored; the mode alone picks the layout.
        PhraseViewHolder pvh = null;
        NoteViewHolder nvh = null;
        View v = null;

        switch (mode) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phrase_row, parent, false);

                pvh = new PhraseViewHolder(v);
                pvh.handle = null;
                pvh.moreButton = null;
                pvh.label = v.findViewById(R.id.phrase_row_text);
                pvh.handle = v.findViewById(R.id.phrase_row_handle_img);
                pvh.moreButton = v.findViewById(R.id.phraseMore);

                return pvh;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_list_row, parent, false);

                nvh = new NoteViewHolder(v);
                nvh.handle = null;
                nvh.titleView = (TextView)v.findViewById(R.id.sort_notes_title);
                nvh.handle = (ImageView)v.findViewById(R.id.sort_notes_handle);

                return nvh;
        }
    }

    /**
     * This is only for mode 0. In mode 1 the cast to PhraseItem fails on the first item.
     */
    public PhraseItem findItemById(final int id) {
        for (final Object o : items) {
            final PhraseItem p = (PhraseItem) o;
            if (p.id == id) return p;
        }
        return null;
    }

    /**
     * Returns -1 when no phrase has the id. Like findItemById, it assumes mode 0.
     */
    public int indexOfItemId(final int id) {
        for (int i = 0; i < items.size(); i++) {
            if (((PhraseItem) items.get(i)).id == id) return i;
        }
        return -1;
    }
}
