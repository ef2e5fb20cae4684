package unnamed;

/**
 * Keys: one bit per game key. 1 up, 2 down, 4 left, 8 right, 16 key 0 (shop), 32 jump,
 * 1024 HP potion, 2048 MP potion, 4096 left soft key, 8192 right soft key (back), 16384 fire/5.
 */
public class Keys
{
    /** Pending key bits: set on press, cleared on release or when a press is handled. */
    public static int pendingBits;
    // bits held last frame, and bits newly pressed this frame
    private static int lastBits;
    private static int newBits;

    /** Any bit of mask pending. */
    public static boolean isPending(int mask)
    {
        return (pendingBits&mask)!=0;
    }

    /** Drops all pending bits (a handled press is consumed). */
    public static void clearPending()
    {
        // newBits is cleared too, so pressed() is false for the rest of the frame.
        pendingBits=0;
        newBits=0;
    }

    /** Prints the key bits when Debug.logKeyBits is on. */
    public static void printBits(int bits)
    {
        if(Debug.logKeyBits)
        {
            System.out.println(Integer.toBinaryString(bits));
        }
    }

    /** Once a frame, before the update: finds the bits pressed since last frame; a held potion key is dropped. */
    public static void updateNewPresses()
    {
        // New means pending now but not last frame: last 4, now 4|32 gives 32. Below, 3072 is
        // 1024|2048: other bits are kept, and a potion bit is kept only when new.
        newBits=pendingBits&~lastBits;
        lastBits=pendingBits;
        // a potion key acts on the frame it is pressed only
        pendingBits&=newBits|~3072;
    }

    /** A bit of mask newly pressed this frame (not held from the frame before). */
    public static boolean pressed(int mask)
    {
        // True on one frame per press only.
        return (newBits&mask)!=0;
    }

    /** Bit of a key code after ConvKeyCanvas's table ('*' arrives as 55, '#' as 57, '7' as 49). */
    public static int bitOfKeyCode(int keyCode)
    {
        switch(keyCode)
        {
            // Negative codes and the digit codes 50, 56, 52, 54 (keys 2, 8, 4, 6) give the same
            // four directions.
            case -1:
            case 50:
                return 1;
            case -2:
            case 56:
                return 2;
            case -3:
            case 52:
                return 4;
            case -4:
            case 54:
                return 8;
            case 48:
                return 16;
            case 49:
                return 32;
            case 55:
                return 1024;
            case 57:
                return 2048;
            case -6:
                return 4096;
            case -7:
                return 8192;
            case -5:
            case 53:
                return 16384;
            default:
                // Any other code sets no bit.
                return 0;
        }
    }
}
