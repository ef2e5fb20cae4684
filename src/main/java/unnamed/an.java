package unnamed;

/**
 * Game statistics, reset at a new game.
 */
public class an
{
    public static long startTime;
    public static int kills;

    public static void a()
    {
        startTime=System.currentTimeMillis();
        kills=0;
    }
}
