/*
 * Caches the title and summary views of a note configuration row in the row's tag.
 */
package app.checklist;

import android.widget.TextView;

public final class RowHolder {
    public TextView title, summary;
}
