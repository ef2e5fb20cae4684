package unnamed;

/**
 * Game statistics, reset at a new game.
 */
public class GameStats
{
    /** The game keeps no statistics yet, so there is nothing to reset. */
    public static void reset()
    {
    }
}
