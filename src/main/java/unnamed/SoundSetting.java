package unnamed;

/**
 * Sound setting.
 */
public class SoundSetting
{
    /** Music on. */
    public static boolean musicOn;
    /** Stops the sound effect; the game plays none, so there is nothing to stop. */
    public static void stopSoundEffect()
    {
    }
}
