/*
 * RecyclerView row holder whose title text and handle image fields stay null until assigned.
 */
package app.checklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NoteViewHolder
extends RecyclerView.ViewHolder {
	public TextView titleView;
	public ImageView handle;

	public NoteViewHolder(View itemView) {
		super(itemView);
	}
}
