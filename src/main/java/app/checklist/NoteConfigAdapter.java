/*
 * Binds the CheckItem list of the note configuration screen to note_config_row rows, reusing rows
 * through a RowHolder kept in each row's tag. The summary text depends on the item type, and the
 * colours depend on the selected flag.
 */
package app.checklist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenveren.chknote.NoteConfigActivity;
import zenveren.chknote.R;

/**
 * Shows each CheckItem as a title and a one-line summary, with a green background for selected
 * items.
 */
public final class NoteConfigAdapter extends ArrayAdapter<CheckItem> {

    public final NoteConfigActivity activity;
    public final List<CheckItem> items;

    public NoteConfigAdapter(final NoteConfigActivity context, final ArrayList<CheckItem> array) {
        super(context, R.layout.note_config_row, array);
        this.activity = context;
        items = array;
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {

        RowHolder holder = null;
        CheckItem item = null;
        // A position past the list returns the given row unchanged, which can be null when no row
        // is being recycled.
        if ((null == items) || (items.size() <= position)) return row;

        item = getItem(position);

        // Only a freshly inflated row gets a new holder. A recycled row must come from this
        // adapter, so its tag is a RowHolder.
        if (null == row) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.note_config_row, parent, false);
            holder = new RowHolder();
            holder.title = (TextView)row.findViewById(R.id.config_title);
            holder.summary = (TextView)row.findViewById(R.id.config_summary);
            row.setTag(holder);
        }
        else {
            holder = (RowHolder)row.getTag();
        }

        if (null == item) return row;

        holder.title.setText(item.name);
        // Line breaks in extraInfo become spaces so the summary stays on one line. For example,
        // type 2 with "a\nb" shows "<Child> a b".
        if ((null != item.extraInfo) && (!item.extraInfo.isEmpty())) {
            if (item.type == 1) holder.summary.setText("<Parent> " + item.extraInfo.replace("\n", " "));
            else if (item.type == 2) holder.summary.setText("<Child> " + item.extraInfo.replace("\n", " "));
            else holder.summary.setText("" + item.extraInfo.replace("\n", " "));
        }
        else {
            if (item.type == 1) holder.summary.setText("<Parent>");
            else if (item.type == 2) holder.summary.setText("<Child>");
            else holder.summary.setText("");
        }
        // Both branches set every colour, so a recycled row that was green for a selected item
        // turns white again when the item is not selected.
        if (item.selected) {
            holder.title.setBackgroundColor(Color.GREEN);
            holder.summary.setBackgroundColor(Color.GREEN);
            holder.title.setTextColor(Color.BLACK);
            holder.summary.setTextColor(Color.BLACK);
        }
        else {
            holder.title.setBackgroundColor(Color.WHITE);
            holder.summary.setBackgroundColor(Color.WHITE);
            holder.title.setTextColor(Color.BLACK);
            holder.summary.setTextColor(Color.BLACK);
        }

        return row;
    }
}
