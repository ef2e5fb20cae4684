/*
 * Walks through a new game and the world on map 0 in one shared session, run in name order. a
 * enters the intro (state 26), which resets the game, loads (state 3) and plays (state 4). The
 * later methods move the player with placePlayer and check the camera, jumps, actor activation,
 * draw order, the HUD, messages, keys and menus. In name order l runs before m, so the return to
 * the title menu is checked before the death screen starts a new game. Monsters stay frozen
 * throughout.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, loading and the world, from the state the title menu enters behind the emulator check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest
{
    /**
     * BACK on the sound question reaches the title menu with the music off.
     */
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.start();
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        // Frozen monsters leave the player alone while the world is tried.
        Monster.frozen=true;
    }

    /** Puts the player at x on the ground of the current map and lets the camera follow. */
    static void placePlayer(int px) throws Exception
    {
        // y 288 is the ground on map 0. Thirty frames let the camera settle on the new position.
        Game.run(() -> MainCanvas.player.placeAt(px, 288));
        Game.frames(30);
    }

    @Test
    public void a_introPagesFadeThenResetTheGameAndLoadMapZero() throws Exception
    {
        // Nonzero task, variable and progress values show that the intro's reset clears them.
        Game.run(() -> {
            Task.allTasks[0].status=100;
            Events.variables[0]=1;
            MainCanvas.taskProgress[4]=3;
        });
        Game.enter(26);
        Game.frames(3);
        // Entering the intro starts a fade (fadeMode 1). After 70 frames the second page is
        // showing.
        assertEquals(1, MainCanvas.fadeMode);
        Game.frames(70);
        assertTrue("the second page shows", MainCanvas.aboutPage>=1);
        // Setting timer to 245 jumps close to the end of the intro, which moves on to loading.
        Game.run(() -> MainCanvas.timer=245);
        Game.waitFor("loading", 3);
        Game.frames(1);
        assertEquals(0, Task.allTasks[0].status);
        assertEquals(0, Events.variables[0]);
        assertEquals(0, MainCanvas.taskProgress[4]);
        // The starting weapon comes from HeroTables.rows[1][3]. Stat 4 is rows[1][4] plus that
        // item's value.
        assertSame(Item.find((short)2, HeroTables.rows[1][3]), SaveGame.equipment[0]);
        assertNotNull(MainCanvas.textLines);
        Game.waitFor("play", 4);
        Game.frames(2);
        assertEquals(0, MainCanvas.currentMap);
        // Map 0 is 960 px wide, and the player starts at x 80.
        assertEquals(960, MapView.current.pixelWidth);
        assertEquals(80, MainCanvas.player.positionX>>8);
        assertNotNull("the map's animations are loaded", GameData.mapAnimations[1]);
        assertEquals(3, unnamed.Items.count(1, 4096));
        assertEquals(HeroTables.rows[1][4]+Item.find((short)2, HeroTables.rows[1][3]).value, MainCanvas.player.stats[4]);
    }

    @Test
    public void c_playerWalksAndTheCameraFollowsInsideTheMap() throws Exception
    {
        placePlayer(80);
        // The camera is the player's x minus 120, clamped to 0..720 (960-240). At 80 that gives
        // -40, clamped to 0; 350 gives 230; 900 gives 780, clamped to 720.
        assertEquals("clamped at the left edge", 0, Camera.viewX);
        // Ten frames holding RIGHT must cover at least 20 px.
        Game.press(Game.RIGHT);
        Game.frames(10);
        Game.release(Game.RIGHT);
        Game.frames(2);
        int walked=(MainCanvas.player.positionX>>8)-80;
        assertTrue("walked "+walked, walked>=20);
        placePlayer(350);
        assertEquals("centred on the player", 350-120, Camera.viewX);
        placePlayer(900);
        assertEquals("clamped at the right edge", 960-240, Camera.viewX);
    }

    /** The player's highest point (least y) until he is back on the ground, or 80 frames. */
    static int highestUntilLanded(int ground) throws Exception
    {
        // y grows downward, so the highest point is the least y. The loop runs at least 10 frames
        // so it does not stop before the jump leaves the ground, and at most 80.
        int top=MainCanvas.player.positionY;
        for(int i=0; i<80 && (i<10 || MainCanvas.player.positionY!=ground); i++)
        {
            Game.frames(1);
            top=Math.min(top, MainCanvas.player.positionY);
        }
        return top;
    }

    @Test
    public void d_jumpAndADoubleJumpOnANewPressInTheAir() throws Exception
    {
        placePlayer(600);
        int ground=MainCanvas.player.positionY;
        // Key '1' jumps. A second tap two frames into the jump, while in the air, must climb above
        // the single jump's top.
        Game.tap('1');
        int top=highestUntilLanded(ground);
        assertTrue("jumped", top<ground);
        assertEquals("landed on the ground", ground, MainCanvas.player.positionY);
        Game.tap('1');
        Game.frames(2);
        Game.tap('1');
        int doubleTop=highestUntilLanded(ground);
        assertTrue("the second jump goes higher", doubleTop<top);
        assertEquals(ground, MainCanvas.player.positionY);
    }

    @Test
    public void e_actorsComeAndGoByTheirBoxesAndChunkMasks() throws Exception
    {
        // A negative actorSlot entry means the actor is inactive. The player's position decides
        // which actors are active.
        placePlayer(80);
        assertTrue("the wolf at 520 is out of reach", MainCanvas.actorSlot[3]<0);
        assertTrue("the elder at 240 is active", MainCanvas.actorSlot[1]>=0);
        assertTrue("the always-active wolf king is active", MainCanvas.actorSlot[4]>=0);
        placePlayer(500);
        assertTrue(MainCanvas.actorSlot[3]>=0);
        placePlayer(880);
        assertTrue("the elder left", MainCanvas.actorSlot[1]<0);
        // 960x320 map: 4 chunks a row, 2 rows.
        assertEquals(1L<<1, MainCanvas.computeMaskForRect(new short[] {300, 10, 310, 20}));
        // Chunks are 240x160, and bit row*4+column marks each one. x 300 at y 10 is column 1 of
        // row 0, bit 1. Columns 0 to 2 of row 1 are bits 4 to 6 (0x70). A rectangle past every
        // edge clamps to all 8 bits (0xff).
        assertEquals(0x70L, MainCanvas.computeMaskForRect(new short[] {0, 300, 600, 310}));
        assertEquals(0xffL, MainCanvas.computeMaskForRect(new short[] {-50, -50, 5000, 5000}));
    }

    @Test
    public void f_actorsAreDrawnByDepthThePlayerLast() throws Exception
    {
        // sortedNext links the actors in drawing order. The player is in slot 0 and comes last
        // (-1), right after the elder, whose depth is lower.
        placePlayer(240);
        Game.frames(2);
        int elder=MainCanvas.actorSlot[1];
        assertTrue(elder>=0);
        assertEquals("the player is drawn after the elder", 0, MainCanvas.sortedNext[elder]);
        assertEquals(-1, MainCanvas.sortedNext[0]);
        assertTrue(MainCanvas.player.drawDepth>MainCanvas.actors[elder].drawDepth);
    }

    @Test
    public void g_hudShowsTheBarsFromTheStats() throws Exception
    {
        Hero hero=MainCanvas.player;
        // With HP at half, a pixel at x 62 in the HP bar and one at x 150 must differ in colour,
        // filled against empty.
        Image screen=Image.createImage(240, 320);
        int[] full=new int[1];
        int[] empty=new int[1];
        Game.run(() -> {
            hero.stats[0]=hero.stats[1]/2;
            GameMenu.hudTaskId=-1;
            MainCanvas.drawHud(screen.getGraphics());
        });
        screen.getRGB(full, 0, 1, 62, 17, 1, 1);
        screen.getRGB(empty, 0, 1, 150, 17, 1, 1);
        assertNotEquals("half the HP bar is filled", full[0], empty[0]);
        Game.run(() -> {
            hero.gainExp(5);
            Task.allTasks[4].status=1;
            GameMenu.hudTaskId=4;
            MainCanvas.drawHud(screen.getGraphics());
            MainCanvas.drawHud(screen.getGraphics());
        });
        // expText is stats[35], a slash, then stats[11]. The kill task's goal, 3, comes from task
        // 4's text.
        assertEquals(hero.stats[35]+"/"+hero.stats[11], hero.expText);
        assertEquals("the kill task's goal is parsed from its text", 3, GameMenu.hudTaskGoal);
        Game.run(() -> {
            // Restores full HP and clears the task, so the later methods start from a plain HUD.
            hero.stats[0]=hero.stats[1];
            GameMenu.hudTaskId=-1;
            Task.allTasks[4].status=0;
        });
    }

    @Test
    public void h_messagesShowOverThePlayerForAWhile() throws Exception
    {
        // A message queued on the player is gone within 35 frames.
        Game.run(() -> MainCanvas.player.showMessage(0, "测试", (byte)1));
        assertEquals(1, MainCanvas.player.messages.size());
        Game.frames(35);
        assertEquals(0, MainCanvas.player.messages.size());
    }

    @Test
    public void i_shopKeyAndRawStarAndHashAddNoMoneyOrStats() throws Exception
    {
        // Key '0' must only open the shop. Taps at the bottom-left and bottom-right touch cells
        // must change neither gold, maximum HP nor level.
        int money=MainCanvas.player.gold;
        int hp=MainCanvas.player.stats[1];
        int level=MainCanvas.player.stats[19];
        Game.tap('0');
        Game.waitFor("the shop that key 0 opens", 20);
        assertEquals("the debug keys are off", money, MainCanvas.player.gold);
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(20, 300);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(20, 300);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(220, 300);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(220, 300);
        Game.frames(2);
        assertEquals(hp, MainCanvas.player.stats[1]);
        assertEquals(level, MainCanvas.player.stats[19]);
    }

    @Test
    public void j_optionsMenuInPlay() throws Exception
    {
        // BACK closes the options menu. DOWN then FIRE opens help (state 9), BACK returns to the
        // options menu, and FIRE then resumes play.
        Game.tap(Game.SOFT_LEFT);
        Game.waitFor("the options menu", 7);
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
        Game.tap(Game.SOFT_LEFT);
        Game.waitFor("the options menu", 7);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.waitFor("help from the options menu", 9);
        Game.tap(Game.BACK);
        Game.waitFor("the options menu", 7);
        Game.tap(Game.FIRE);
        Game.waitFor("play again", 4);
    }

    @Test
    public void m_deathShowsTheDeathScreenThenTheTitleMenu() throws Exception
    {
        // HP 0 leads to the death screen (state 23). BACK goes to the title menu and releases the
        // map's actor records, and the next new game clears Hero.dead.
        Game.newGame();
        Game.run(() -> MainCanvas.player.stats[0]=0);
        Game.waitFor("the death screen", 23);
        assertTrue(Hero.dead);
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        assertNull("the map is released", GameData.actorRecords);
        Game.newGame();
        assertFalse("a new game starts alive", Hero.dead);
    }

    @Test
    public void l_returnToTheTitleMenuAsksFirst() throws Exception
    {
        // The question (state 99) is answered twice: BACK cancels back to the options menu, and
        // FIRE confirms, which releases the map on the way to the title menu.
        Game.tap(Game.SOFT_LEFT);
        Game.waitFor("the options menu", 7);
        for(int i=0; i<3; i++)
        {
            Game.tap(Game.DOWN);
        }
        Game.tap(Game.FIRE);
        Game.waitFor("the question", 99);
        Game.tap(Game.BACK);
        Game.waitFor("the options menu again", 7);
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        Game.waitFor("the question", 99);
        Game.tap(Game.FIRE);
        Game.waitFor("the title menu", 2);
        assertNull(GameData.actorRecords);
    }
}
