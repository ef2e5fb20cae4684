package unnamed;

/**
 * Debug switches and checks.
 */
public class Debug
{
    /** Log the active actor count. */
    public static boolean logActorCount=false;
    /** Log the key bits. */
    public static boolean logKeyBits=false;
    /** The '*', '#' and '0' debug keys raise the player's stats (off in play). */
    public static boolean debugKeys=false;
    /** Active actor count. */
    public static int activeActorCount;

    public static void check(boolean cond, String msg)
    {
        if(!cond)
        {
            // Only prints; execution goes on after a failed check.
            System.out.println("ASSERT: "+msg);
        }
    }

    /** Counts an activation. */
    public static void countActivation()
    {
        // Nothing here resets the count.
        activeActorCount++;
    }

    public static void log(String s)
    {
        System.out.println(s);
    }
}
