package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the operator's game SDK (logo splash, sound question, "more games" link, exit
 * screen, billing point). It is an outside service and is not rebuilt here: this plain stand-in
 * lets the game run and always answers unpaid.
 */
public class ah
{
    /** 1 while its pause screen is up; the stand-in has none. */
    public static int a;
    /** Its current screen is done. */
    public static boolean b;
    /** Sound chosen on its screen: never, so the game asks itself. */
    public static boolean c;
    /** "More games" address: a setting that points at this machine. */
    public static String e="http://localhost/";
    /** Paid: stays false (only a test's own call may set it). */
    public static boolean f;
    /** SDK mode: 0, the game asks about sound itself (state 22); 2 would be the billing mode. */
    public static int g;

    private static final int FRAMES_PER_LOGO=10;
    private static final int BILLING_FRAMES=5;

    // what the game passed in
    private static int[] settings;
    private int width, height;
    private boolean[] options;
    private CMIDlet midlet;

    private static int splashFrame;
    private static boolean splashDone;
    private static int billingFrame;

    public ah(int w, int h)
    {
        width=w;
        height=h;
    }

    public void a(boolean a1, boolean a2, boolean a3, CMIDlet m)
    {
        options=new boolean[] {a1, a2, a3};
        midlet=m;
    }

    public static void a(int a1, int a2, int a3, int a4)
    {
        settings=new int[] {a1, a2, a3, a4};
    }

    /** Splash update: the three logos in turn, then b. */
    public static void b()
    {
        if(!splashDone && ++splashFrame>=3*FRAMES_PER_LOGO)
        {
            splashDone=true;
            b=true;
        }
    }

    /** Splash draw. */
    public static void a(Graphics gr)
    {
        clear(gr);
        int index=Math.min(splashFrame/FRAMES_PER_LOGO, 2)+1;
        Image logo=Util.loadImage("logo_"+index);
        gr.drawImage(logo, 120, 160, Graphics.HCENTER|Graphics.VCENTER);
    }

    /** The "more games" menu entry. */
    public static void a(String[] items, int index)
    {
        items[index]="更多游戏";
    }

    /** Every key code; 0 starts the exit screen, which c() ends at once, so nothing is kept. */
    public static void a(int key)
    {
    }

    /** Whether the app keeps running while the exit screen is up: no. */
    public static boolean c()
    {
        return false;
    }

    /** Exit screen draw. */
    public static void c(Graphics gr)
    {
        clear(gr);
    }

    /** Billing start. */
    public static void d()
    {
        billingFrame=0;
    }

    /** Billing update: ends unpaid after a few frames. */
    public static void a()
    {
        if(++billingFrame>=BILLING_FRAMES)
        {
            b=true;
        }
    }

    /** Billing draw. */
    public static void b(Graphics gr)
    {
        clear(gr);
        gr.setColor(0xffffff);
        gr.drawString("未付费", 120, 160, Graphics.HCENTER|Graphics.BASELINE);
    }

    private static void clear(Graphics gr)
    {
        gr.setClip(0, 0, 240, 320);
        gr.setColor(0);
        gr.fillRect(0, 0, 240, 320);
    }
}
