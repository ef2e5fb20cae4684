package unnamed;

/**
 * Debug switches and checks.
 */
public class ao
{
    /** Log the active actor count. */
    public static boolean a=false;
    /** Log the key bits. */
    public static boolean c=false;
    /** The '*', '#' and '0' debug keys raise the player's stats (off in play). */
    public static boolean debugKeys=false;
    /** Active actor count. */
    public static int f;

    public static void a(boolean cond, String msg)
    {
        if(!cond)
        {
            System.out.println("ASSERT: "+msg);
        }
    }

    /** Counts an activation. */
    public static void a()
    {
        f++;
    }

    public static void a(String s)
    {
        System.out.println(s);
    }
}
