/*
 * Holds shared colour constants; the class is abstract, so it is never instantiated.
 */
package app.util;

import android.graphics.Color;

public abstract class PaletteColors {

	/** The page background when the site sets no colour: plain white. */
	public static final int DEFAULT_BACKGROUND = Color.WHITE;
}
