/*
 * Covers the in-game menu, the shop, and the save and continue round trip in one shared session,
 * run in name order. The methods build on each other: b starts the game, e writes the save and f
 * deletes it. Screens are read by handing GameMenu.drawMenu a Graphics that records every string
 * drawn. continueGame repeats what the title menu's continue entry does, past the emulator
 * refusal. Monsters stay frozen except while e kills the wolf king.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu, the shop, save and continue, from the states the title menu enters behind the check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSaveTest
{
    /**
     * BACK on the sound question leaves the music off and reaches the title menu. Monster.frozen
     * is static, so it holds for every game started later.
     */
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.start();
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        Monster.frozen=true;
    }

    /** The title menu's continue entry past the emulator check. */
    static void continueGame() throws Exception
    {
        // CL_GAME_RL is loaded only after CL_GAME_TL loads. switchMap then reloads currentMap as
        // the load restored it, and state 9999 is the no-save screen.
        Game.run(() -> {
            if(SaveGame.load("CL_GAME_TL", 1))
            {
                SaveGame.load("CL_GAME_RL", 1);
                MainCanvas.nextAction=1;
                MainCanvas.switchMap(MainCanvas.currentMap);
            }
            else
            {
                MainCanvas.setState(9999);
            }
        });
    }

    /** The text the in-game menu draws now, one string a line. */
    static String menuText() throws Exception
    {
        // Only drawString is recorded, one string per line. The other overridden drawing calls do
        // nothing.
        StringBuilder text=new StringBuilder();
        Graphics g=new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { text.append(s).append('\n'); }
            public void setColor(int color) {}
            public void setClip(int x, int y, int w, int h) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawLine(int x1, int y1, int x2, int y2) {}
            public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {}
        };
        // Drawing on the event thread reads the menu state between frames rather than during an
        // update.
        Game.run(() -> GameMenu.drawMenu(g));
        return text.toString();
    }

    /**
     * Takes the fourth options entry (three DOWNs), and FIRE on question state 99 confirms the
     * return to the title menu.
     */
    static void toTitleMenu() throws Exception
    {
        Game.tap(Game.SOFT_LEFT);
        Game.waitFor("the options menu", 7);
        for(int i=0; i<3; i++)
        {
            Game.tap(Game.DOWN);
        }
        Game.tap(Game.FIRE);
        Game.waitFor("the question", 99);
        Game.tap(Game.FIRE);
        Game.waitFor("the title menu", 2);
    }

    @Test
    public void a_continueWithoutASaveShowsNoSaveAndBackReturns() throws Exception
    {
        // Relies on the emulator's record store holding no save when the class starts.
        assertFalse(SaveGame.saveExists());
        continueGame();
        assertEquals(9999, MainCanvas.state);
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
    }

    @Test
    public void b_backOpensStatusBagAndEquipmentAndUsesAPotion() throws Exception
    {
        Game.newGame();
        Hero hero=MainCanvas.player;
        // HP (stats[0]) is set 60 below the maximum (stats[1]). The small red potion heals 50,
        // which leaves it 10 below.
        Game.run(() -> hero.stats[0]=hero.stats[1]-60);
        Game.tap(Game.BACK);
        Game.waitFor("the in-game menu", 20);
        String shown=menuText();
        // Every entry must appear among the drawn lines: level, gold, wooden sword, cloth armour,
        // potion counts 3 and 2, and the save entry.
        for(String part : new String[] {"等级："+hero.stats[19], "金钱："+hero.gold, "武器：木剑", "防具：布衣", "小红药  X3", "小蓝药  X2", "保存游戏"})
        {
            assertTrue(part+" in\n"+shown, shown.contains(part));
        }
        // FIRE on the first bag entry drinks a small red potion (item 4096), taking its count from
        // 3 to 2.
        Game.tap(Game.FIRE);
        assertEquals("the small red potion heals 50", hero.stats[1]-10, hero.stats[0]);
        assertEquals(2, Items.count(1, 4096));
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
    }

    @Test
    public void c_keyZeroOpensTheShopFromPlayAndOptionsAndBuys() throws Exception
    {
        // Key '0' opens the shop (state 20) straight from play, and the list shows the small red
        // potion at 20 gold with 2 held.
        Game.tap('0');
        Game.waitFor("the shop", 20);
        Hero hero=MainCanvas.player;
        int money=hero.gold;
        assertTrue(menuText().contains("小红药  20金  X2"));
        // The second entry, the medium red potion (item 4097), costs 50. Buying it lowers gold by
        // 50, adds one and shows a purchase message.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals(money-50, hero.gold);
        assertEquals(1, Items.count(1, 4097));
        assertTrue(menuText().contains("购买了中红药"));
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
        Game.tap(Game.SOFT_LEFT);
        Game.waitFor("the options menu", 7);
        // The same key also opens the shop from the options menu (state 7).
        Game.tap('0');
        Game.waitFor("the shop from the options menu", 20);
        assertTrue(menuText().startsWith("商店"));
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
    }

    @Test
    public void d_tooLittleMoneyBuysNothingAndSaysSo() throws Exception
    {
        Game.tap('0');
        Game.waitFor("the shop", 20);
        Hero hero=MainCanvas.player;
        // Gold 19 is one short of the 20 the small red potion costs. Gold and the count must stay
        // the same, and the shop says there is not enough money.
        Game.run(() -> hero.gold=19);
        Game.tap(Game.FIRE);
        assertEquals(19, hero.gold);
        assertEquals(2, Items.count(1, 4096));
        assertTrue(menuText().contains("金钱不足"));
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
    }

    @Test
    public void e_saveThenContinueRestoresPlayerBagTasksAndTheDeadWolfKing() throws Exception
    {
        Hero hero=MainCanvas.player;
        // actorSlot maps actor record 4, the wolf king, to its slot in actors. Monsters are
        // unfrozen only so the death can play out over frames, up to 100, until flag 128 is set.
        Actor king=MainCanvas.actors[MainCanvas.actorSlot[4]];
        Game.run(() -> {
            ((Monster)king).hurt(10000, 0);
            Monster.provoked=false;
            Monster.frozen=false;
        });
        for(int i=0; i<100 && !king.hasFlags(128); i++)
        {
            Game.frames(1);
        }
        Monster.frozen=true;
        assertTrue("the wolf king died", king.hasFlags(128));
        // Each saved value is set apart from its default, so the check after continuing can tell a
        // restore from a reset.
        Game.run(() -> {
            hero.placeAt(150, 288);
            hero.gold=1234;
            Events.variables[3]=7;
            Task.allTasks[4].status=1;
            MainCanvas.taskProgress[4]=2;
            GameMenu.hudTaskId=4;
            Items.add(1, 4103, 4);
            SaveGame.equipment[1]=Item.find((short)2, 3);
        });
        // The stats and bag are copied after a few frames, so the comparison uses what the game
        // holds when it saves.
        Game.frames(5);
        int[] stats=hero.stats.clone();
        int[] bag=Items.counts.clone();
        Game.tap(Game.BACK);
        Game.waitFor("the in-game menu", 20);
        // UP then FIRE picks the save entry, and the menu confirms the save.
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        assertTrue(menuText().contains("游戏已保存"));
        assertTrue(SaveGame.saveExists());
        Game.tap(Game.BACK);
        Game.waitFor("play", 4);
        toTitleMenu();
        // Another session: everything the save holds is different or gone.
        Game.run(() -> {
            // Everything the save should restore is overwritten, as in a fresh session, including
            // the saved map states.
            MainCanvas.currentMap=1;
            MainCanvas.savedStates.clear();
            hero.stats[19]=99;
            hero.gold=0;
            Arrays.fill(Items.counts, 0);
            Events.variables[3]=0;
            Task.allTasks[4].status=0;
            MainCanvas.taskProgress[4]=0;
            GameMenu.hudTaskId=-1;
            SaveGame.equipment[0]=SaveGame.equipment[1]=null;
        });
        continueGame();
        Game.waitFor("play after continue", 4);
        Game.frames(2);
        Hero loaded=MainCanvas.player;
        // Positions are fixed point with 8 fraction bits. 150 pixels is stored as 150<<8 = 38400,
        // and >>8 gives 150 back.
        assertEquals(0, MainCanvas.currentMap);
        assertEquals(150, loaded.positionX>>8);
        assertEquals(288, loaded.positionY>>8);
        assertArrayEquals(stats, loaded.stats);
        assertEquals(1234, loaded.gold);
        assertArrayEquals(bag, Items.counts);
        assertEquals("木剑", SaveGame.equipment[0].getName());
        assertEquals("皮甲", SaveGame.equipment[1].getName());
        assertEquals(7, Events.variables[3]);
        assertEquals(1, Task.allTasks[4].status);
        assertEquals(2, MainCanvas.taskProgress[4]);
        assertEquals(4, GameMenu.hudTaskId);
        int slot=MainCanvas.actorSlot[4];
        // A negative slot means the wolf king is not active. If it is active, it must carry the
        // dead flag 128 and not flag 8.
        assertTrue("the wolf king stays dead", slot<0 || MainCanvas.actors[slot].hasFlags(128));
        assertTrue(slot<0 || !MainCanvas.actors[slot].hasFlags(8));
    }

    @Test
    public void f_newGameOverASaveAsksThenBackKeepsItAndOkDeletesIt() throws Exception
    {
        toTitleMenu();
        // confirmNewGame makes the title menu ask first (state 100). BACK keeps the save, and
        // three frames later the question has not come back.
        Game.run(() -> MainCanvas.confirmNewGame=true);
        Game.waitFor("the question", 100);
        Game.tap(Game.BACK);
        Game.waitFor("the title menu", 2);
        assertTrue(SaveGame.saveExists());
        Game.frames(3);
        assertEquals("asked once", 2, MainCanvas.state);
        Game.run(() -> MainCanvas.confirmNewGame=true);
        Game.waitFor("the question", 100);
        Game.tap(Game.FIRE);
        Game.waitFor("the intro", 26);
        // MIDP's listRecordStores returns null when no store exists, so both the null and the
        // missing-name cases mean the save was deleted.
        String[] stores=RecordStore.listRecordStores();
        assertFalse(stores!=null && Arrays.asList(stores).contains("CL_GAME_RL"));
        assertFalse(SaveGame.saveExists());
    }
}
