package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts and colours.
 */
public class Fonts
{
    /** Fonts for the text styles 0..2: small plain, small bold, large plain. */
    public static Font smallFont=Font.getFont(0, 0, 8);
    public static Font smallBoldFont=Font.getFont(0, 1, 8);
    public static Font largeFont=Font.getFont(0, 0, 16);
    /** Line height and width of one Chinese character of font a. */
    public static int lineHeight=smallFont.getHeight();
    /**
     * Static fields initialise in textual order, so lineHeight and charWidth must stay below
     * smallFont, or they would read a null font.
     */
    public static int charWidth=smallFont.charWidth('国');
    /** Spacings. */
    public static int[] spacings={20, 2, 4};
    /** Style colours. */
    public static int[] styleColors={0xffffff, 0xff3030, 0x40ff40, 0xffff00, 0x40c0ff};
    /** Soft-key labels; softKeyLabels[1] is back. */
    public static String[] softKeyLabels={"确定", "返回"};
}
