/*
 * Binds each Post in a list to a row that shows its title, a tinted icon, and a background and
 * text colour. onBindViewHolder takes the icon from DbUtils.iconForPriority when freshness is
 * neither 0 nor 1, and otherwise through bindFreshness. It then picks one of four ItemStyle
 * presets. RowClickListener calls bindFreshness again on a tap. The adapter holds the same items
 * list that ListFragment and SwipeDeleteCallback edit directly.
 */
package app.ui.itemlist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.knowledge.ColorIcon;
import app.knowledge.PostUtils;
import app.model.Post;
import app.util.Colors;
import app.util.IconPresets;

import com.kd.quickinfo.R;

import app.util.DbUtils;

import java.util.List;

/**
 * Binds Post rows. Icon and colours depend on freshness, type, freshness trail and whether the row
 * is a today item.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Pair of colours applied to a row: the card_area background and the content text.
	 */
	public static class ItemStyle {
		public int backgroundColor;
		public int textColor;

		public ItemStyle(int backgroundColor, int textColor) {
			this.backgroundColor = backgroundColor;
			this.textColor = textColor;
		}
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public final View itemView;
		public final TextView contentView;
		public ImageView freshnessImage;
		public Post item;

		public ItemViewHolder(View view) {
			super(view);
			itemView = view;
			contentView = view.findViewById(R.id.content);
			freshnessImage = view.findViewById(R.id.freshnessImageView);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + contentView.getText() + "'";
		}
	}

	/**
	 * Shared presets chosen in onBindViewHolder; their fields are not final, so changing one
	 * recolours every row bound with it afterwards.
	 */
	public static final ItemStyle defaultStyle = new ItemStyle(Color.WHITE,
			Color.BLUE);
	public static final ItemStyle styleLevel3 = new ItemStyle(
			Colors.LIGHT_CYAN, Color.DKGRAY);
	public static final ItemStyle styleLevel2 = new ItemStyle(
			Colors.LIGHT_YELLOW, Color.DKGRAY);
	public static final ItemStyle styleToday = new ItemStyle(Colors.PURPLE,
			Color.WHITE);

	/**
	 * Same list object the fragment builds; rows are read from it by position, and getItemCount
	 * treats null as empty.
	 */
	public final List<Post> items;
	public final ListFragment.ListInteractionListener listener;

	public ItemAdapter(List<Post> items, ListFragment.ListInteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.fragment_item_kedar, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder genHolder,
			final int position) {

		// onCreateViewHolder only ever creates ItemViewHolder, so this cast holds.
		ItemViewHolder holder = (ItemViewHolder) genHolder;
		holder.item = items.get(position);
		holder.contentView.setText(items.get(position).title);

		// Items with a priority icon
		int freshness = holder.item.freshness;
		// Clears any icon left from a recycled row; a row with freshness 0 or 1 that is neither a
		// today item nor of a type other than 10 ends with no icon.
		holder.freshnessImage.setImageDrawable(null);
		if (freshness != 1 && freshness != 0) {
			ColorIcon icon = DbUtils.iconForPriority(freshness);
			holder.freshnessImage.setImageResource(icon.resourceId);
			holder.freshnessImage.setColorFilter(icon.color);
		} else {
			if (DbUtils.isTodayItem(position, holder.item.postId)
					|| holder.item.type != 10)
				bindFreshness(holder, position);
		}

		// Text styles
		TextView tv = holder.itemView.findViewById(R.id.content);
		Post p = holder.item;
		int freshnessTrail = p.freshnessTrail;
		// Precedence is today, then freshness trail 3, then 2, then default. A today row with
		// freshness trail 3 is still purple with white text.
		ItemStyle style = DbUtils.isTodayItem(position, p.postId) ? styleToday
				: freshnessTrail == 3 ? styleLevel3 :
						freshnessTrail == 2 ? styleLevel2 : defaultStyle;
		holder.itemView.findViewById(R.id.card_area).
				setBackgroundColor(style.backgroundColor);
		tv.setTextColor(style.textColor);

		// The listener keeps the position from this bind, not a live adapter position.
		holder.itemView.setOnClickListener(new RowClickListener(this, holder, position));
	}

	/**
	 * Chooses the icon in three steps: postId -2 takes preset 4, a today item takes preset 11, and
	 * anything else takes the preset indexed by the category PostUtils derives from the title, so
	 * that category must be a valid index into IconPresets.ICONS.
	 */
	public final void bindFreshness(final ItemViewHolder holder, int position) {
		ColorIcon icon;
		if (holder.item.postId == -2)
			icon = IconPresets.ICONS[4];
		else if (DbUtils.isTodayItem(position, holder.item.postId))
			icon = IconPresets.ICONS[11];
		else {
			int category = PostUtils.categoryForTitle(holder.item.title);
			icon = IconPresets.ICONS[category];
		}
		holder.freshnessImage.setImageResource(icon.resourceId);
		holder.freshnessImage.setColorFilter(icon.color);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows instead of failing.
		return items == null ? 0 : items.size();
	}
}
