package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Device text metrics.
 */
public class TextMetrics
{
    /** Height of the small bold font (the intro lines' font). */
    public static int introFontHeight;
    /** The intro lines use a+5 as their line height. */
    public static boolean useIntroLineHeight=true;

    public static void init()
    {
        // The arguments are FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL.
        introFontHeight=Font.getFont(0, 1, 8).getHeight();
    }
}
