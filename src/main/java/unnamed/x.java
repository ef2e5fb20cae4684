package unnamed;

/**
 * Camera. a,b is the target point and c,d the view origin, both in pixels; the view is 240x320 and
 * is kept inside the map. e is the activation box around the view that updateActorsLogic tests.
 */
public final class x
{
    public static int a;
    public static int b;
    public static int c;
    public static int d;
    public static short[] e=new short[4];
    /** False after a map load: the next easing move jumps instead. */
    public static boolean g;
    /** Actor the camera follows instead of the player, or null. */
    public static aq h;

    /** Extra margin of the activation box around the view. */
    private static final int MARGIN=32;

    /** Sets the target and jumps the view there. */
    public static void a(int targetX, int targetY)
    {
        a=targetX;
        b=targetY;
        a(false);
    }

    /** Moves the view toward the target: eased by a quarter of the distance, or at once. */
    public static void a(boolean ease)
    {
        int goalX=a-120;
        int goalY=b-160;
        if(ease && g)
        {
            c+=step(goalX-c);
            d+=step(goalY-d);
        }
        else
        {
            c=goalX;
            d=goalY;
        }
        g=true;
        if(u.a!=null)
        {
            c=Math.max(0, Math.min(c, u.a.a_2-240));
            d=Math.max(0, Math.min(d, u.a.b-320));
        }
        e[0]=(short)(c-MARGIN);
        e[1]=(short)(d-MARGIN);
        e[2]=(short)(c+240+MARGIN);
        e[3]=(short)(d+320+MARGIN);
    }

    private static int step(int distance)
    {
        int move=distance/4;
        if(move==0 && distance!=0)
        {
            move=distance>0?1:-1;
        }
        return move;
    }
}
