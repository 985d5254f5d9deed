package app.resources;

/**
 * Holds two resource ids.
 */
public final class ResourceIdPair {
    /**
     * Compile-time constants that are copied into calling code; the two values differ by exactly
     * one.
     */
    public static final int firstResId   = 2131558454;
    public static final int secondResId  = 2131558455;
}
