/*
 * Holds the label, drag handle and more button of a phrase row, which
 * PhraseListAdapter.onCreateViewHolder fills in after constructing it.
 */
package app.checklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PhraseViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public ImageView handle;
    public ImageView moreButton;

    public PhraseViewHolder(final View v) {
        super(v);
    }
}
