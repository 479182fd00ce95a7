/*
 * Lets the user swipe some rows of ListFragment's list away, painting a blue strip behind a left
 * swipe. A completed swipe removes the post from the fragment's items and tells the adapter. It
 * then starts a DeleteItemTask carrying the swipe direction, which decides the stored freshness.
 */
package app.ui.itemlist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Post;
import app.util.Colors;

import app.util.DbUtils;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
	public final ListFragment owner;

	public SwipeDeleteCallback(ListFragment owner, int dragDirs, int swipeDirs) {
		super(dragDirs, swipeDirs);
		this.owner = owner;
	}

	@Override
	public int getSwipeDirs(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder) {
		ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder) viewHolder;
		// Only today items or posts of type 10 keep the swipe directions given to the constructor;
		// every other row returns 0 and cannot be swiped.
		if (DbUtils.isTodayItem(holder.getAdapterPosition(), holder.item.postId)
				|| holder.item.type == 10)
			return super.getSwipeDirs(recyclerView, viewHolder);
		else
			return 0;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Returning false ignores drags, even though UP and DOWN were enabled.
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// Remove the item
		ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder) viewHolder;
		Post item = holder.item;
		// Looks the post up by object in the current list rather than relying on the holder's
		// position.
		int position = owner.items.indexOf(item);
		if (position != -1)
			owner.items.remove(position);
		if (owner.adapter != null)
			owner.adapter.notifyItemRemoved(position);
		owner.new DeleteItemTask(direction).execute(item);
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
			boolean isCurrentlyActive) {

		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

			View itemView = viewHolder.itemView;

			Paint p = new Paint();
			if (dX > 0) {
				p.setColor(Color.TRANSPARENT);
				c.drawRect((float) itemView.getLeft(),
						(float) itemView.getTop(), dX,
						(float) itemView.getBottom(), p);
			} else {
				p.setColor(Colors.BLUE);
				// For a left swipe dX is negative; e.g. dX -120 on a row whose right edge is at
				// 1080 fills x 960 to 1080, the strip the row has uncovered.
				c.drawRect((float) itemView.getRight() + dX,
						(float) itemView.getTop(),
						(float) itemView.getRight(),
						(float) itemView.getBottom(), p);
			}
		}
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
				isCurrentlyActive);
	}
}
