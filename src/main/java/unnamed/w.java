package unnamed;

import javax.microedition.media.Player;

/**
 * Sound setting.
 */
public class w
{
    /** Music on. */
    public static boolean a;
    /** The sound effect playing, null when none. */
    public static Player effectPlayer;

    /** Stops the sound effect. */
    public static void a()
    {
        if(effectPlayer!=null)
        {
            effectPlayer.close();
            effectPlayer=null;
        }
    }
}
