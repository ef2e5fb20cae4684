package unnamed;

/**
 * Camera. (targetPointX, targetPointY) is the target point and (viewX, viewY) the view origin, both
 * in pixels; the view is 240x320 and is kept inside the map. activationBox is the activation box
 * around the view that updateActorsLogic tests.
 */
public final class Camera
{
    public static int targetPointX;
    public static int targetPointY;
    public static int viewX;
    public static int viewY;
    public static short[] activationBox=new short[4];
    /** False after a map load: the next easing move jumps instead. */
    public static boolean easingReady;
    /** Actor the camera follows instead of the player, or null. */
    public static Actor followedActor;

    /** Extra margin of the activation box around the view. */
    private static final int MARGIN=32;

    /** Sets the target and jumps the view there. */
    public static void setTargetAndJump(int targetX, int targetY)
    {
        targetPointX=targetX;
        targetPointY=targetY;
        moveTowardTarget(false);
    }

    /** Moves the view toward the target: eased by a quarter of the distance, or at once. */
    public static void moveTowardTarget(boolean ease)
    {
        // Centres the target in the 240x320 view.
        int goalX=targetPointX-120;
        int goalY=targetPointY-160;
        if(ease && easingReady)
        {
            viewX+=step(goalX-viewX);
            viewY+=step(goalY-viewY);
        }
        else
        {
            viewX=goalX;
            viewY=goalY;
        }
        // Set after any move, so only the first move after a map load jumps.
        easingReady=true;
        if(MapView.current!=null)
        {
            // Clamped after easing. On a map smaller than the view, the min goes negative and the
            // max pins the view to 0.
            viewX=Math.max(0, Math.min(viewX, MapView.current.pixelWidth-240));
            viewY=Math.max(0, Math.min(viewY, MapView.current.pixelHeight-320));
        }
        activationBox[0]=(short)(viewX-MARGIN);
        activationBox[1]=(short)(viewY-MARGIN);
        activationBox[2]=(short)(viewX+240+MARGIN);
        activationBox[3]=(short)(viewY+320+MARGIN);
    }

    private static int step(int distance)
    {
        // A quarter of the way, at least 1 pixel: distance 10 moves 2, and distance 3 moves 1, so
        // the goal is always reached.
        int move=distance/4;
        if(move==0 && distance!=0)
        {
            move=distance>0?1:-1;
        }
        return move;
    }
}
