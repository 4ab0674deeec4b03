package app.checklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import i0.f0_2;

/**
 * Row holder for a note list entry; both views are null until assigned.
 */
public final class NoteViewHolder
extends f0_2 {
	public TextView titleView;
	public ImageView iconView;

	public NoteViewHolder(View itemView) {
		super(itemView);
	}
}
