package unnamed;

import javax.microedition.lcdui.Display;

import game.CMIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game's MIDlet in MicroEmulator in this JVM without a window, sends keys
 * through the emulator's display and counts the game's frames.
 */
final class Game
{
    /**
     * These are device key codes as the game reads them. Positive codes are characters, as in
     * tap('0').
     */
    static final int UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, FIRE=-5, SOFT_LEFT=-6, BACK=-7;

    private static boolean started;

    /** Starts the game once per JVM and waits until the title menu's selector shows. */
    static void start() throws Exception
    {
        if(!started)
        {
            started=true;
            // App classes come from the system class loader, so the tests read the very static
            // fields the game uses. The 240x320 screen is what the tests' coordinates assume.
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.CMIDlet"});
            waitFor("the sound question", 22);
        }
    }

    /** Runs code on the emulator's event thread, between two frames, and waits for it. */
    static void run(Runnable code) throws InterruptedException
    {
        // A one-element array lets the lambda report back, since it can capture only effectively
        // final locals.
        final boolean[] done={false};
        Display.getDisplay(CMIDlet.instance).callSerially(() -> {
            code.run();
            done[0]=true;
        });
        // After 5 s the wait fails instead of hanging on a stuck event thread.
        long deadline=System.currentTimeMillis()+5000;
        while(!done[0] && System.currentTimeMillis()<deadline)
        {
            Thread.sleep(5);
        }
        if(!done[0])
        {
            throw new AssertionError("the event thread did not run the code");
        }
    }

    /** Enters a state between two frames, as the game would. */
    static void enter(int state) throws InterruptedException
    {
        run(() -> MainCanvas.setState(state));
    }

    /** Waits n frames of the game loop. */
    static void frames(int n) throws InterruptedException
    {
        int start=Windows.frameTick;
        // The deadline allows 200 ms a frame plus 2 s, so frames(5) waits at most 3 s. Running out
        // is not an error, so callers must assert for themselves.
        long deadline=System.currentTimeMillis()+n*200L+2000;
        while(Windows.frameTick-start<n && System.currentTimeMillis()<deadline)
        {
            Thread.sleep(5);
        }
    }

    /** Presses a key for two frames. */
    static void tap(int keyCode) throws InterruptedException
    {
        // The key is held over two frames so a frame surely reads it, and one more frame lets the
        // release be handled.
        press(keyCode);
        frames(2);
        release(keyCode);
        frames(1);
    }

    /** Holds key bits for exactly one frame (for keys the game reads while held). */
    static void holdOneFrame(int bits) throws InterruptedException
    {
        // This sets the game's bits directly, without going through key codes.
        run(() -> Keys.pendingBits|=bits);
        frames(1);
        run(() -> Keys.pendingBits&=~bits);
        frames(1);
    }

    static void press(int keyCode)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits up to 30 s for a state; fails with what was waited for. */
    static void waitFor(String what, int state) throws InterruptedException
    {
        long deadline=System.currentTimeMillis()+30000;
        while(MainCanvas.state!=state && System.currentTimeMillis()<deadline)
        {
            Thread.sleep(10);
        }
        if(MainCanvas.state!=state)
        {
            throw new AssertionError("waited for "+what+" (state "+state+"), state is "+MainCanvas.state);
        }
    }

    /** A new game into play on map 0 (from the sound question, music off, when just started). */
    static void newGame() throws Exception
    {
        if(!started)
        {
            start();
            tap(BACK);
            waitFor("the title menu", 2);
        }
        enter(26);
        frames(2);
        tap(BACK);
        waitFor("play", 4);
        frames(2);
    }
}
