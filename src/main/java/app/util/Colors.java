/*
 * Shared colour constants, each computed once at class load from RGB components or a hex string
 * through android.graphics.Color.
 */
package app.util;

import android.graphics.Color;

public abstract class Colors {

	public static final int BLUE = Color.rgb(0, 128, 255);
	public static final int PURPLE = Color.parseColor("#ba68c8");
	public static final int LIGHT_CYAN = Color.parseColor("#e0f7fa");
	public static final int LIGHT_YELLOW = Color.parseColor("#fffde7");
	public static final int LAVENDER = Color.parseColor("#F5CCFD");
}
