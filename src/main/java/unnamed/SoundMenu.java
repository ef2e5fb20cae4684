/*
 * Holds the sound menu's two labels, sound on and sound off.
 */
package unnamed;

/**
 * Sound menu.
 */
public class SoundMenu
{
    public static String[] options={"开启声音", "关闭声音"};
}
