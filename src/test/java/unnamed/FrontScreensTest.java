/*
 * Drives the game's title screens in the emulator through the Game helper, one shared session for
 * the whole class. JUnit runs the methods in name order, so each starts where the one before left
 * off, mostly on the title menu (state 2). Keys go in through the emulator's display, and screens
 * are checked by polling MainCanvas.state. Fields are changed only inside Game.run, between two
 * frames. The last method, z_, closes the app, so it has to sort last.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import game.CMIDlet;

/** The front screens, from the program's start in MicroEmulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontScreensTest
{
    /**
     * Game.start is guarded by a flag, so the MIDlet starts once per JVM and this leaves it on the
     * sound question (state 22).
     */
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.start();
    }

    @Test
    public void a_splashThenSoundQuestionOkTurnsMusicOnAndBackLeavesItOff() throws Exception
    {
        // FIRE answers yes to the sound question. The music is on by the time the title menu
        // shows.
        Game.tap(Game.FIRE);
        Game.waitFor("the title menu", 2);
        assertTrue(SoundSetting.musicOn);
        // Asking again by entering state 22 directly shows that BACK switches the music off, not
        // merely leaves it as it was, since it was on before.
        Game.enter(22);
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        assertFalse(SoundSetting.musicOn);
    }

    @Test
    public void b_titleAnimationPlaysOnceThenTheSelectorMovesAndWraps() throws Exception
    {
        // Forty frames give the intro action time to finish once, so the sprite has moved to
        // action 1.
        Game.frames(40);
        assertEquals("the intro switches to its idle action", 1, MainCanvas.titleSprite.currentAction);
        assertEquals(0, MainCanvas.menuIndex);
        // The menu has seven entries, 0 to 6. Up from 0 wraps to 6, and down from 6 wraps back to
        // 0.
        Game.tap(Game.UP);
        assertEquals("up from the top wraps to the bottom", 6, MainCanvas.menuIndex);
        Game.tap(Game.DOWN);
        assertEquals(0, MainCanvas.menuIndex);
        Game.tap(Game.DOWN);
        Game.tap(Game.DOWN);
        assertEquals(2, MainCanvas.menuIndex);
    }

    @Test
    public void c_menuCursorSkipsAnEmptyEntryBothWays() throws Exception
    {
        // Entries 2 (null) and 3 (empty) both have to be skipped. Down (bit 2) from 1 lands on 4,
        // and up (bit 1) from 4 lands back on 1.
        String[] items={"a", "b", null, "", "e"};
        Game.run(() -> {
            MainCanvas.menuIndex=1;
            Keys.pendingBits=2;
            MainCanvas.moveMenuCursor(items);
        });
        assertEquals(4, MainCanvas.menuIndex);
        Game.run(() -> {
            Keys.pendingBits=1;
            MainCanvas.moveMenuCursor(items);
        });
        assertEquals(1, MainCanvas.menuIndex);
        // moveMenuCursor consumes the key bits it acts on, so pendingBits ends at 0.
        assertEquals(0, Keys.pendingBits);
    }

    @Test
    public void d_startAndContinueAreRefusedOnTheEmulator() throws Exception
    {
        // Entry 0 is start and entry 1 is continue. FIRE on either keeps the title menu (state 2)
        // and does not set confirmNewGame.
        Game.run(() -> MainCanvas.menuIndex=0);
        Game.tap(Game.FIRE);
        Game.frames(3);
        assertEquals(2, MainCanvas.state);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.frames(3);
        assertEquals(2, MainCanvas.state);
        assertFalse(MainCanvas.confirmNewGame);
    }

    @Test
    public void e_soundSettingsTurnMusicOnAndOff() throws Exception
    {
        // Entry 3 opens sound settings (state 21). UP then FIRE picks on, and DOWN then FIRE picks
        // off; each choice returns to the title menu.
        Game.run(() -> MainCanvas.menuIndex=3);
        Game.tap(Game.FIRE);
        Game.waitFor("sound settings", 21);
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        Game.waitFor("the title menu", 2);
        assertTrue(SoundSetting.musicOn);
        Game.run(() -> MainCanvas.menuIndex=3);
        Game.tap(Game.FIRE);
        Game.waitFor("sound settings", 21);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.waitFor("the title menu", 2);
        assertFalse(SoundSetting.musicOn);
    }

    @Test
    public void f_helpAndAboutArePagedEightLinesAPage() throws Exception
    {
        // Entry 4 is help (state 9) and entry 5 is about (state 10); both reset pageIndex to 0.
        Game.run(() -> MainCanvas.menuIndex=4);
        Game.tap(Game.FIRE);
        Game.waitFor("help", 9);
        int lines=MainCanvas.textLines.length;
        assertTrue("help needs more than one page", lines>8);
        // Pages hold 8 lines, so the last page is (lines-1)/8. For 20 lines that is 19/8 = 2, and
        // RIGHT stops there; five taps reach it for up to 48 lines.
        for(int i=0; i<5; i++)
        {
            Game.tap(Game.RIGHT);
        }
        assertEquals("paging stops at the last page", (lines-1)/8, MainCanvas.pageIndex);
        Game.tap(Game.LEFT);
        assertEquals((lines-1)/8-1, MainCanvas.pageIndex);
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        Game.run(() -> MainCanvas.menuIndex=5);
        Game.tap(Game.FIRE);
        Game.waitFor("about", 10);
        assertEquals(0, MainCanvas.pageIndex);
        assertTrue(MainCanvas.textLines.length>0);
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
    }

    @Test
    public void g_textIsWrappedToTheWidthKeepingEveryCharacter() throws Exception
    {
        // The text has no spaces, so wrapText must break between any two characters. Every line
        // must fit in 100 px, and joining the lines must give back exactly the input.
        String text="诸神的战争持续不断，已经延续上千年。其中尤以光信仰对立的光明女神和暗黑女神之间的战争最为激烈。";
        String[] lines=Util.wrapText(text, Fonts.smallFont, 100);
        StringBuffer joined=new StringBuffer();
        for(int i=0; i<lines.length; i++)
        {
            assertTrue(Fonts.smallFont.stringWidth(lines[i])<=100);
            joined.append(lines[i]);
        }
        assertTrue(lines.length>1);
        assertEquals(text, joined.toString());
    }

    @Test
    public void h_pauseShowsUntilBack() throws Exception
    {
        // hideNotify pauses the game. The menu's own frameCounter must hold still, while
        // Game.frames waits on Windows.frameTick and gives up at its deadline.
        Game.run(() -> MainCanvas.instance.hideNotify());
        int menuFrames=MainCanvas.frameCounter;
        Game.frames(5);
        assertEquals("the menu is not updated while paused", menuFrames, MainCanvas.frameCounter);
        Game.tap(Game.BACK);
        Game.frames(3);
        assertNotEquals(menuFrames, MainCanvas.frameCounter);
    }

    @Test
    public void i_keyTableAndTouchGridReachTheGameAsKeyBits() throws Exception
    {
        // State 24 reads no keys, so each bit stays until its key is released.
        Game.enter(24);
        // Each pair is a key code and the bit it sets: '*', '#', '7', '5', then the soft keys -6
        // and -7.
        int[][] keys={{42, 1024}, {35, 2048}, {55, 32}, {53, 16384}, {-6, 4096}, {-7, 8192}};
        for(int i=0; i<keys.length; i++)
        {
            Game.press(keys[i][0]);
            Game.frames(1);
            // Masking with the expected bit keeps other held bits from affecting the check.
            assertEquals("key "+keys[i][0], keys[i][1], Keys.pendingBits&keys[i][1]);
            Game.release(keys[i][0]);
            Game.frames(1);
            assertEquals(0, Keys.pendingBits&keys[i][1]);
        }
        // The touch grid sends raw codes: the middle cell is 5.
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(100, 150);
        // A press at (100,150) on the 240x320 screen hits the grid's middle cell, which sets the
        // same bit as key '5' (16384).
        Game.frames(1);
        assertEquals(16384, Keys.pendingBits&16384);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(100, 150);
        // Back to the title menu, which the later methods expect.
        Game.enter(2);
    }

    @Test
    public void z_exitClosesTheApp() throws Exception
    {
        // Entry 6 is exit. The sleep gives the emulator time to destroy the MIDlet, after which
        // its current MIDlet is no longer CMIDlet.instance.
        Game.run(() -> MainCanvas.menuIndex=6);
        Game.tap(Game.FIRE);
        Game.frames(3);
        Thread.sleep(300);
        assertFalse(MainCanvas.appRunning);
        assertNotSame("the MIDlet is destroyed", CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
