package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet: creates the one MainCanvas and shows it.
 */
public class CMIDlet extends MIDlet
{
    /** The running instance. */
    public static CMIDlet instance;

    private MainCanvas canvas;

    public CMIDlet()
    {
        // Set in the constructor, so the running MIDlet can be reached before startApp has run.
        instance=this;
    }

    protected void startApp()
    {
        // startApp runs again after a pause; the canvas is made only once.
        if(canvas==null)
        {
            canvas=new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // Only signals the end to the platform; nothing is saved or released here.
        notifyDestroyed();
    }
}
