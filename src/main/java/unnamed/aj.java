package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts and colours.
 */
public class aj
{
    /** Fonts for the text styles 0..2: small plain, small bold, large plain. */
    public static Font a=Font.getFont(0, 0, 8);
    public static Font b=Font.getFont(0, 1, 8);
    public static Font c=Font.getFont(0, 0, 16);
    /** Line height and width of one Chinese character of font a. */
    public static int d=a.getHeight();
    public static int e=a.charWidth('国');
    /** Spacings. */
    public static int[] f={20, 2, 4};
    /** Style colours. */
    public static int[] g={0xffffff, 0xff3030, 0x40ff40, 0xffff00, 0x40c0ff};
    /** Soft-key labels; k[1] is back. */
    public static String[] k={"确定", "返回"};
}
