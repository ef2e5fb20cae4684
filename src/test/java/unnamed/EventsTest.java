/*
 * Runs event tests in name order on one shared game with monsters frozen, each test starting from
 * the map, tasks and variables the previous one left. The helpers place the hero, page dialogs
 * with fire, walk to a choice entry, and read the private choiceScroll by reflection. Progress is
 * checked through MainCanvas.state: 4 is play, 14 the task list, 15 a dialog, 17 a pan, 18 a
 * choice, 19 a scene and 23 the death screen. Dialog colours are checked by drawing the text onto
 * a black image and scanning its pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Events (dialogs, choices, tasks, pans, waits, scenes, doors, countdown), from a new game on map 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest
{
    static Hero hero;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.newGame();
        hero=MainCanvas.player;
        // Frozen monsters cannot hurt the hero or block him while the events run.
        Monster.frozen=true;
    }

    /** A test that failed in the task list leaves it, so the next ones start in play. */
    static void place(int px) throws Exception
    {
        // The 30 frames let any door or trigger at the new spot fire before the caller goes on.
        Game.run(() -> hero.placeAt(px, 288));
        Game.frames(30);
    }

    /** Fire until the open dialog (its text) closes; returns the number of presses. */
    static int pageThrough() throws Exception
    {
        int text=MainCanvas.dialogIndex;
        int presses=0;
        // Stops when the dialog closes (state leaves 15) or moves on to another text, or after 8
        // presses, so a stuck dialog cannot loop forever.
        for(; presses<8 && MainCanvas.state==15 && MainCanvas.dialogIndex==text; presses++)
        {
            Game.frames(4);
            Game.tap(Game.FIRE);
        }
        Game.frames(2);
        return presses;
    }

    /** Talks to the elder for the first time (again) and pages both dialogs up to his choice. */
    static void elderChoice() throws Exception
    {
        // Resetting variable 0 makes the elder run his first-talk branch again, with both dialogs
        // and then the choice.
        Game.run(() -> Events.variables[0]=0);
        place(215);
        Game.tap(Game.FIRE);
        Game.waitFor("the elder's dialog", 15);
        pageThrough();
        pageThrough();
        Game.waitFor("the elder's choice", 18);
        Game.frames(4);
    }

    static void pick(int entry) throws Exception
    {
        // Each DOWN moves down one entry, so this relies on the choice opening at entry 0.
        for(int i=0; i<entry; i++)
        {
            Game.tap(Game.DOWN);
        }
        Game.tap(Game.FIRE);
    }

    static int choiceScroll() throws Exception
    {
        // choiceScroll is private, so it is read as a static byte through reflection.
        Field f=MainCanvas.class.getDeclaredField("choiceScroll");
        f.setAccessible(true);
        return f.getByte(null);
    }

    /** A pixel of rows top..bottom has the hue (text is antialiased): 0 cyan, 1 red, 2 white. */
    static boolean hasColour(Image img, int hue, int top, int bottom)
    {
        // Reads one 240-pixel row at a time; text is antialiased, so a single pixel of clear
        // colour is enough for a match.
        int[] row=new int[240];
        for(int y=top; y<bottom; y++)
        {
            img.getRGB(row, 0, 240, 0, y, 240, 1);
            for(int px : row)
            {
                int red=(px>>16)&255, green=(px>>8)&255, blue=px&255;
                // Cyan has almost no red and equal green and blue; red has green under a third of
                // red and green equal to blue; white has three equal channels above 160.
                if(hue==0 ? red<16 && green>160 && Math.abs(green-blue)<8
                        : hue==1 ? red>160 && green<red/3+8 && Math.abs(green-blue)<8
                        : red>160 && red==green && green==blue)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void a_talkingShowsDialogsWithPortraitsSignsAndPages() throws Exception
    {
        place(215);
        Game.tap(Game.FIRE);
        Game.waitFor("the elder's dialog", 15);
        Game.frames(4);
        // Actor ids are shorts; the elder is id 1.
        Actor elder=Events.findActiveActor((short)1);
        assertSame(elder, MainCanvas.dialogActor);
        assertEquals(0, MainCanvas.dialogIndex);
        assertNotNull("the portrait", MainCanvas.subSprite);
        // Style 0 puts the portrait on the left at x 30, facing 1, showing action 0.
        assertEquals(30, MainCanvas.subSprite.screenX);
        assertEquals(1, MainCanvas.subSprite.facing);
        assertEquals("the elder's face", 0, MainCanvas.subSprite.currentAction);
        // The whole text on a black image: the line breaks after "醒了。", 封印 is red, the rest white after it.
        Image img=Image.createImage(240, 320);
        Game.run(() -> {
            Graphics g=img.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Drawn onto a black image, so any non-black pixel comes from the text; the elder's
            // action is set back to 0 afterwards.
            MainCanvas.drawDialogText(g, 9, -1, new int[] {0, 0, 0, 220, 300}, -1);
            elder.setAction(0);
        });
        // The first line must end at the break after the first 10 characters, with one pixel of
        // slack for antialiasing.
        int firstLine=Fonts.smallFont.stringWidth(Events.dialogTexts[0].substring(0, 10));
        assertTrue("line 1 ends at the break", rightmost(img, 4, 4+Fonts.lineHeight)<=4+firstLine+1);
        assertTrue("the text starts cyan", hasColour(img, 0, 4, 4+Fonts.lineHeight));
        assertFalse(hasColour(img, 1, 4, 4+Fonts.lineHeight));
        assertTrue("封印 in style 1 (red)", hasColour(img, 1, 4+Fonts.lineHeight, 320));
        assertTrue("restored to style 0 (white)", hasColour(img, 2, 4+Fonts.lineHeight, 320));
        // A long text for the hero's dialog: more than one page, whatever the font.
        Game.run(() -> Events.dialogTexts[1]=Events.dialogTexts[1]+Events.dialogTexts[3]+Events.dialogTexts[3]+Events.dialogTexts[3]);
        boolean performed=false;
        int pages=0;
        // Pages the elder's dialog while it is open, checking after every 3 frames whether the
        // elder shows action 3.
        while(pages<8 && MainCanvas.state==15 && MainCanvas.dialogIndex==0)
        {
            Game.frames(3);
            performed|=elder.currentAction==3;
            Game.tap(Game.FIRE);
            pages++;
        }
        assertTrue("危在 makes the elder attack (action 4-1)", performed);
        Game.waitFor("the hero's dialog", 15);
        Game.frames(4);
        assertEquals(1, MainCanvas.dialogIndex);
        assertSame(hero, MainCanvas.dialogActor);
        // Style 1 puts the portrait at x 200 and mirrors it with facing -1.
        assertEquals("style 1: the portrait on the right", 200, MainCanvas.subSprite.screenX);
        assertEquals("mirrored", -1, MainCanvas.subSprite.facing);
        assertEquals("the hero's face", 1, MainCanvas.subSprite.currentAction);
        assertTrue("paged by fire", pageThrough()>=2);
        Game.waitFor("the elder's choice", 18);
    }

    static int rightmost(Image img, int top, int bottom)
    {
        // Returns -1 when every pixel in the rows is black.
        int[] row=new int[240];
        int max=-1;
        for(int y=top; y<bottom; y++)
        {
            img.getRGB(row, 0, 240, 0, y, 240, 1);
            for(int x=0; x<240; x++)
            {
                if((row[x]&0xffffff)!=0)
                {
                    max=Math.max(max, x);
                }
            }
        }
        return max;
    }

    @Test
    public void b_choiceScrollsWrapsAndItsResultBranches() throws Exception
    {
        // The choice left open by test a is used here.
        Game.frames(4);
        assertEquals(4, GameData.choiceEntries[0].length);
        for(int i=0; i<3; i++)
        {
            Game.tap(Game.DOWN);
        }
        assertEquals(3, MainCanvas.choiceIndex);
        // Only three rows fit, so index 3 scrolls the window down by one; wrapping back to 0
        // resets the scroll to 0.
        assertEquals("three rows show: the window scrolled", 1, choiceScroll());
        Game.tap(Game.DOWN);
        assertEquals("wraps to the top", 0, MainCanvas.choiceIndex);
        assertEquals(0, choiceScroll());
        Game.tap(Game.UP);
        assertEquals("wraps to the bottom", 3, MainCanvas.choiceIndex);
        assertEquals(1, choiceScroll());
        // Entry 3 (离开) runs no branch, so the event ends and no task is shown in the HUD.
        Game.tap(Game.FIRE);
        Game.waitFor("play after 离开", 4);
        assertEquals(3, GameData.chosenIndices[0]);
        assertFalse("no branch ran: the event ended", Events.busy());
        assertEquals(-1, GameMenu.hudTaskId);
    }

    @Test
    public void c_taskListAcceptsTasksAndTheHudShowsOne() throws Exception
    {
        elderChoice();
        pick(0);
        Game.waitFor("the task list", 14);
        Game.frames(4);
        // The first fire asks for confirmation, the second accepts, and the third applies status 1
        // to task 0.
        Game.tap(Game.FIRE);
        assertTrue("asks first", MainCanvas.confirmingTask);
        assertFalse("fire held two frames does not answer", MainCanvas.taskAccepted);
        Game.tap(Game.FIRE);
        assertTrue(MainCanvas.taskAccepted);
        Game.tap(Game.FIRE);
        assertEquals(1, Task.allTasks[0].status);
        // BACK closes the list, and the HUD then shows task 0.
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
        assertEquals("HUD 1 shows the first accepted task", 0, GameMenu.hudTaskId);
    }

    @Test
    public void d_cameraPansToAPointAndBackIntoTheEvent() throws Exception
    {
        elderChoice();
        pick(1);
        Game.waitFor("the pan", 17);
        Game.waitFor("the centred dialog after the pan", 15);
        assertEquals(1, MainCanvas.dialogMode);
        assertNull(MainCanvas.subSprite);
        // viewX is the screen's left edge, so centring on 700 gives about 700 - 120 = 580, within
        // 5 pixels.
        assertTrue("at 700: "+Camera.viewX, Camera.viewX>=700-120-5);
        pageThrough();
        Game.waitFor("play after the pan back", 4);
        // Back on the hero at 240, the edge returns to about 120.
        assertTrue("back at 240: "+Camera.viewX, Camera.viewX<=240-120+5);
        assertFalse(Events.busy());
    }

    @Test
    public void e_sceneMovesItsActorsUnderBarsAndSkipsToTheRestOfTheEvent() throws Exception
    {
        elderChoice();
        pick(2);
        Game.waitFor("the scene in play", 4);
        Game.frames(6);
        // Actor 7 belongs to the scene's group and only exists while the scene runs.
        Actor walker=Events.findActiveActor((short)7);
        assertNotNull("the group's actors come in", walker);
        assertEquals(40, Windows.cinematicBarTargetHeight);
        int atFirst=walker.positionX>>8;
        int camera=Camera.viewX;
        Game.frames(6);
        // The walker starts beyond x 300 and moves right along its track.
        assertTrue("on its track", (walker.positionX>>8)>atFirst && atFirst>300);
        assertTrue("the camera follows the director", Camera.viewX>camera);
        assertTrue(Events.busy());
        // SOFT_LEFT skips the scene: the track jumps to its end (x 550 or more), the bars go out
        // and the rest of the event, dialog 3, follows.
        Game.tap(Game.SOFT_LEFT);
        Game.waitFor("the dialog after the scene", 15);
        assertEquals(3, MainCanvas.dialogIndex);
        assertTrue("the track played to its end", (walker.positionX>>8)>=550);
        assertEquals(-1, MainCanvas.activeMapIndex);
        assertEquals("the bars go out", 0, Windows.cinematicBarTargetHeight);
        pageThrough();
        Game.waitFor("play", 4);
        // At x 80 the camera is far away, so the scene's actor is removed.
        place(80);
        assertNull("an ordinary actor again: it left with the camera away", Events.findActiveActor((short)7));
    }

    @Test
    public void f_doorKeepsHpAndMpLoadsMapOneAndRunsItsEntryEvent() throws Exception
    {
        Actor king=Events.findActiveActor((short)4);
        Game.run(() -> {
            // hurt(9999, 0) kills the king; the loop waits up to 60 frames for dead bit 128.
            Monster.frozen=false;
            ((Monster)king).hurt(9999, 0);
        });
        for(int i=0; i<60 && (king.stateFlags&128)==0; i++)
        {
            Game.frames(1);
        }
        Game.run(() -> {
            Monster.frozen=true;
            // Odd hp and mp values show that the door to map 1 carries them across unchanged.
            hero.stats[0]=123;
            hero.stats[2]=45;
        });
        assertTrue("the wolf king is dead", (king.stateFlags&128)!=0);
        // The door at x 930 loads map 1 with the hero at x 60 and runs its entry event.
        place(930);
        Game.waitFor("map 1's entry dialog", 15);
        assertEquals(1, MainCanvas.currentMap);
        assertEquals("shown centred", 1, MainCanvas.dialogMode);
        assertEquals(2, MainCanvas.dialogIndex);
        assertEquals(60, hero.positionX>>8);
        assertEquals(123, hero.stats[0]);
        assertEquals(45, hero.stats[2]);
        // Animation 5 (the trap) is released on the map change, while animation 1 (the hero) stays
        // loaded.
        assertNull("the trap's animation is released", GameData.mapAnimations[5]);
        assertNotNull("the hero's is kept", GameData.mapAnimations[1]);
        pageThrough();
        Game.waitFor("play", 4);
        // The entry event sets variable 2 once its dialog is paged.
        assertEquals(1, Events.variables[2]);
    }

    @Test
    public void g_merchantWaitsForHisWalkAndActionSpawnsAWolfThenPlaysAScene() throws Exception
    {
        place(455);
        Game.tap(Game.FIRE);
        Game.waitFor("the merchant's dialog", 15);
        // Talking to the merchant completes talk task 0, which test c accepted.
        assertEquals("the talk task is done", 99, Task.allTasks[0].status);
        pageThrough();
        Actor merchant=Events.findActiveActor((short)5);
        boolean walked=false;
        boolean acted=false;
        for(int i=0; i<300 && MainCanvas.state!=15; i++)
        {
            // Within 300 frames the event has to wait for the walk below x 560 and then for action
            // 3 at x 560 before dialog 1 opens.
            walked|=Events.areActorsMoving() && merchant.scriptMoving && (merchant.positionX>>8)<560;
            acted|=Events.areActorsActing() && merchant.currentAction==3 && (merchant.positionX>>8)==560;
            Game.frames(1);
        }
        assertTrue("waited for the walk", walked);
        assertTrue("then for the action", acted);
        assertEquals(1, MainCanvas.dialogIndex);
        int copies=0;
        // Walks the active list; a monster with a negative definition id is a spawned copy, and
        // exactly one must exist.
        for(int i=MainCanvas.firstActive; i>=0; i=MainCanvas.nextActorIndex[i])
        {
            copies+=(MainCanvas.actors[i] instanceof Monster && MainCanvas.actors[i].definitionId<0)?1:0;
        }
        assertEquals("one more wolf", 1, copies);
        pageThrough();
        Game.waitFor("the scene in state 19", 19);
        Game.frames(4);
        assertEquals("the bars", 40, Windows.cinematicBarTargetHeight);
        // During the scene in state 19, the camera target must lie within one pixel of the hero.
        assertTrue("the camera on the player", Math.abs(Camera.targetPointX-(hero.positionX>>8))<=1);
        Game.waitFor("play", 4);
        assertEquals("the merchant is back", 480, Events.findActiveActor((short)5).positionX>>8);
        assertFalse(Events.busy());
        assertEquals("the HUD shows the done task", 0, GameMenu.hudTaskId);
    }

    @Test
    public void h_doorBackRestoresTheDeadWolfKing() throws Exception
    {
        // The door at x 20 leads back to map 0; the loop waits up to 400 frames for play there,
        // with the hero at 880.
        place(20);
        for(int i=0; i<400 && !(MainCanvas.currentMap==0 && MainCanvas.state==4); i++)
        {
            Game.frames(1);
        }
        assertEquals(0, MainCanvas.currentMap);
        assertEquals(880, hero.positionX>>8);
        Actor king=Events.findActiveActor((short)4);
        assertNotNull(king);
        // The king killed in test f is restored dead and not drawn.
        assertTrue("still dead", (king.stateFlags&128)!=0);
        assertFalse("not drawn", king.hasFlags(-2147483640));
    }

    @Test
    public void i_handingInShowsTheRewardThenGivesIt() throws Exception
    {
        Game.run(() -> {
            // With exp at 0, the 50 exp reward is visible on its own.
            hero.stats[35]=0;
            // Status 99 marks task 4 done but not handed in, so it can be handed in below.
            Task.allTasks[4].status=99;
        });
        int money=hero.gold;
        int potions=Items.count(1, 4097);
        int attack=hero.stats[4];
        int maxHp=hero.stats[1];
        place(215);
        Game.tap(Game.FIRE);
        Game.waitFor("the task list on a later talk", 14);
        Game.frames(4);
        // Three fires step from the hand-in text to the reward view and then to the payout; gold
        // stays unchanged until the last one.
        Game.tap(Game.FIRE);
        assertTrue("the hand-in text", MainCanvas.taskRewardShown);
        Game.tap(Game.FIRE);
        assertTrue("the reward view", MainCanvas.taskRewardLast);
        assertEquals(money, hero.gold);
        Game.tap(Game.FIRE);
        assertEquals(100, Task.allTasks[0].status);
        assertEquals(money+100, hero.gold);
        assertEquals(50, hero.stats[35]);
        assertEquals(potions+2, Items.count(1, 4097));
        assertEquals(1, Items.count(0, 0));
        assertEquals("the HUD drops the finished task", -1, GameMenu.hudTaskId);
        // DOWN selects task 4; its hand-in adds 5 attack and 20 max hp.
        Game.tap(Game.DOWN);
        for(int i=0; i<3; i++)
        {
            Game.tap(Game.FIRE);
        }
        assertEquals(100, Task.allTasks[4].status);
        assertEquals(attack+5, hero.stats[4]);
        assertEquals(maxHp+20, hero.stats[1]);
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
    }

    @Test
    public void j_trapFlashesStartsTheCountdownOnceAndZeroKills() throws Exception
    {
        place(300);
        // Approaching from x 300 and then placing the hero at 400 walks him onto the trap.
        Game.run(() -> hero.placeAt(400, 288));
        Game.waitFor("the trap's message", 15);
        assertTrue("the screen flashes", MainCanvas.shakeTimer>0);
        assertTrue(MainCanvas.isFading);
        // The countdown starts between 85000 and 90000 frames.
        assertTrue(MainCanvas.frameCounter>85000 && MainCanvas.frameCounter<=90000);
        pageThrough();
        Game.waitFor("play", 4);
        place(300);
        Game.run(() -> hero.placeAt(400, 288));
        for(int i=0; i<30; i++)
        {
            Game.frames(1);
            // The trap fires only once, so no dialog opens on the second pass, while the countdown
            // keeps falling below 87000.
            assertNotEquals("the trap does nothing the second time", 15, MainCanvas.state);
        }
        assertTrue("the countdown runs on", MainCanvas.frameCounter<87000);
        // Setting the counter to 100 lets it reach zero quickly, which opens the death screen
        // (state 23).
        Game.run(() -> MainCanvas.frameCounter=100);
        Game.waitFor("the death screen at zero", 23);
    }
}
