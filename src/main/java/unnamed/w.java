package unnamed;

/**
 * Sound setting.
 */
public class w
{
    /** Music on. */
    public static boolean a;
    /** Stops the sound effect; the game plays none, so there is nothing to stop. */
    public static void a()
    {
    }
}
