package app.widgets;

/**
 * Holds one view id.
 */
public final class ResourceIdHolder {
    /**
     * Takes the value of R.id.nav_postbox_text and cannot be reassigned afterwards.
     */
    public static final int resId = R.id.nav_postbox_text;
}
