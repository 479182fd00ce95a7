/*
 * Fixed table of icon presets, each pairing a platform or app drawable with a tint colour built
 * through android.graphics.Color or Colors.
 */
package app.util;

import android.graphics.Color;

import app.knowledge.ColorIcon;
import com.kd.quickinfo.R;

public class IconPresets {

	/**
	 * Two entries share Colors.BLUE, so a colour alone does not single out a preset, while each
	 * drawable appears only once.
	 */
	public static final ColorIcon[] ICONS = new ColorIcon[] {

			new ColorIcon(android.R.drawable.ic_dialog_info, Color.RED),
			new ColorIcon(R.drawable.ic_edit_black_24px, Color.rgb(255, 102, 0)),
			new ColorIcon(R.drawable.ic_freshness_fiber_new_black_24px, Color.MAGENTA),
			new ColorIcon(android.R.drawable.ic_dialog_email, Colors.BLUE),
			new ColorIcon(R.drawable.ic_menu_black_24px, Color.rgb(166, 172, 175)),
			new ColorIcon(R.drawable.ic_local_offer_black_24px, Color.rgb(178, 215, 50)),
			new ColorIcon(R.drawable.ic_person_black_24px, Color.rgb(255, 105, 180)),
			new ColorIcon(android.R.drawable.ic_notification_overlay, Colors.BLUE),
			new ColorIcon(android.R.drawable.ic_menu_help, Color.rgb(189, 94, 27)),
			new ColorIcon(android.R.drawable.ic_popup_reminder, Color.rgb(255, 191, 0)),
			new ColorIcon(android.R.drawable.ic_menu_gallery, Color.rgb(36, 148, 36)),
			new ColorIcon(R.drawable.ic_bookmark_white_24dp, Color.WHITE)
	};

}
