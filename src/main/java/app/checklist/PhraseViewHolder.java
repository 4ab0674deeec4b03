package app.checklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import i0.f0_2;

/**
 * Views of one phrase row; PhraseListAdapter fills these fields in after construction.
 */
public final class PhraseViewHolder extends f0_2 {
    public TextView label;
    public ImageView handle;
    public ImageView deleteButton;

    public PhraseViewHolder(final View v) {
        super(v);
    }
}
