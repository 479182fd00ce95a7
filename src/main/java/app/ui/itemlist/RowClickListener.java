/*
 * Handles a tap on a row: when the adapter has a listener, it clears the row's icon, redraws the
 * icon through bindFreshness unless the post's type is 10, and reports the post.
 */
package app.ui.itemlist;

import android.view.View;

public class RowClickListener implements View.OnClickListener {
	public final ItemAdapter.ItemViewHolder holder;
	public final ItemAdapter adapter;
	public final int position;

	public RowClickListener(ItemAdapter adapter, ItemAdapter.ItemViewHolder holder, int pos) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = pos;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			// Update freshness/old status
			holder.freshnessImage.setImageDrawable(null);
			if (holder.item.type != 10)
				adapter.bindFreshness(holder, position);

			adapter.listener.onItemClicked(holder.item);
		}
	}
}
