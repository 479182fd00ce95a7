/*
 * Site image projection; querySiteImage reads the blob at index 1.
 */
package app.db;

import android.provider.BaseColumns;

public abstract class SiteImageColumns implements BaseColumns {
    public static final String[] SITE_IMAGE_COLUMNS = {"siteExternalId", "image"};
}
