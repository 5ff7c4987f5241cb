/*
 * Holds two drawable resource IDs as constants, each set once in a static initializer.
 */
package app.resources;

/**
 * リソースIDの定数
 */
public final class ResIds {
    public static final int drawableId;
    public static final int drawableAltId;

    static {
        drawableId = 2131165482;
        drawableAltId = 2131165547;
    }
}
