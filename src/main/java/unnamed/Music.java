package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Music: one MIDI track at a time from /snd/<track>.mid.
 */
public class Music
{
    private static Player player;
    // Set at the first failure (no audio device): reported once, then music stays off.
    private static boolean unavailable;

    /** Plays a track, loops times (-1 for ever, 0 once), stopping the one before. */
    public static void play(int track, int loops)
    {
        // Stopping first leaves at most one player, even when the new track fails.
        stop();
        // After one failure, music is never retried.
        if(unavailable)
        {
            return;
        }
        try
        {
            InputStream in=Music.class.getResourceAsStream("/snd/"+track+".mid");
            player=Manager.createPlayer(in, "audio/midi");
            // MicroEmulator's player prints its own failure and is left in no valid state.
            if(player==null || player.getState()<Player.UNREALIZED)
            {
                throw new MediaException("no MIDI device");
            }
            // setLoopCount takes -1 for forever and rejects 0, so 0 becomes 1 (play once).
            player.setLoopCount(loops==0?1:loops);
            player.start();
        }
        catch(Throwable t)
        {
            unavailable=true;
            System.out.println("music off: "+t);
            stop();
        }
    }

    public static void play(int track)
    {
        play(track, -1);
    }

    /** Stops and closes the music. */
    public static void stop()
    {
        if(player!=null)
        {
            try
            {
                // Close errors are ignored; the reference is dropped either way.
                player.close();
            }
            catch(Throwable t)
            {
            }
            player=null;
        }
    }
}
