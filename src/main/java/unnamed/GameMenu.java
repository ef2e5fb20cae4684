package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu (state 20). Page 0 shows the player's status, the bag with its counts and the
 * equipment, uses a potion and saves the game; page 11 is the shop. Back returns to play.
 */
public final class GameMenu
{
    /** The player. */
    public static Hero player;
    /** The player's sprite on the status page (released with the map). */
    public static Animation playerAnimation;
    /** HP and MP kept over a door, applied while passingThroughDoor is set. */
    public static int hpKeptOverDoor;
    public static int mpKeptOverDoor;
    public static boolean passingThroughDoor;
    /** Task shown on the HUD (-1 none) and its parsed goal (0 not yet parsed). */
    public static int hudTaskId=-1;
    public static int hudTaskGoal;
    /** Cursor. */
    public static int cursor;

    private static int page;
    private static String message;
    /** Entries of the page: item indexes into Items.items, -1 for "save". */
    private static int[] entries=new int[0];

    /** Tab: the menu starts afresh, the cursor on top and no message. */
    public static void openTab(byte menuTab)
    {
        cursor=0;
        message=null;
    }

    /** Page: 0 the player's status, items and save; 11 the shop. */
    public static void openPage(int menuPage)
    {
        page=menuPage;
        message=null;
        // Created only while none exists, so reopening a page keeps the running animation rather
        // than restarting it.
        if(playerAnimation==null && player!=null && player.sprite!=null)
        {
            playerAnimation=new Animation(player.sprite);
        }
    }

    /** Lists what the page offers: owned usable items and save on page 0, the potions on sale in the shop. */
    private static void listEntries()
    {
        int count=0;
        // One slot more than the table, to leave room for the save entry.
        int[] list=new int[Items.items.length+1];
        for(int j=0; j<Items.items.length; j++)
        {
            Item item=Items.items[j];
            // The shop lists every consumable, owned or not; page 0 lists only those with a count
            // above 0.
            if(item.kind==1 && (page==11 || Items.counts[j]>0))
            {
                list[count++]=j;
            }
        }
        if(page==0)
        {
            // The save entry is always last and is marked by -1.
            list[count++]=-1;
        }
        entries=new int[count];
        System.arraycopy(list, 0, entries, 0, count);
        // Using the last potion of a kind shrinks the list, so the cursor is pulled back to the
        // last entry. On page 0 the save entry keeps count at least 1.
        if(cursor>=count)
        {
            cursor=count-1;
        }
    }

    public static void updateMenu()
    {
        listEntries();
        // Back is tested first, so a frame with back and another key pending only leaves the menu.
        if(Keys.isPending(8192))
        {
            Keys.clearPending();
            MainCanvas.setState(4);
            return;
        }
        if(Keys.isPending(1) || Keys.isPending(2))
        {
            // Up adds length-1 instead of subtracting 1, which keeps the result non-negative: with
            // 4 entries, up from 0 gives 3.
            cursor=(cursor+(Keys.isPending(1)?entries.length-1:1))%entries.length;
            // All pending bits are dropped, so only one handled key acts per frame.
            Keys.clearPending();
        }
        if(Keys.isPending(16384))
        {
            Keys.clearPending();
            int entry=entries[cursor];
            if(entry<0)
            {
                message=unnamed.SaveGame.save()?"游戏已保存":"保存失败";
            }
            else if(page==11)
            {
                buy(Items.items[entry]);
            }
            else
            {
                message=player.useItem(Items.items[entry].id)?"使用了"+Items.items[entry].getName():"不能使用";
            }
        }
    }

    /** Buys one: money is taken and the item goes into the bag. */
    private static void buy(Item item)
    {
        // Money is never taken below 0 by a purchase.
        if(player.gold<item.price)
        {
            message="金钱不足";
            return;
        }
        player.gold-=item.price;
        Items.add(item.kind, item.id, 1);
        message="购买了"+item.getName();
    }

    public static void drawMenu(Graphics g)
    {
        MainCanvas.clearScreen(g, 0x101828);
        MainCanvas.drawBorders(g, MainCanvas.panelY);
        Util.drawOutlinedText(g, page==11?"商店":"人物", 120, MainCanvas.panelY-5, Graphics.BOTTOM|Graphics.HCENTER, 0xffcf00, 0);
        int top=MainCanvas.panelY+8;
        int line=Fonts.lineHeight+2;
        if(page==0)
        {
            if(playerAnimation!=null)
            {
                playerAnimation.screenX=210;
                playerAnimation.screenY=top+50;
                playerAnimation.drawAtPosition(g);
                // One animation step per drawn frame.
                playerAnimation.advance();
            }
            String[] status={
                "等级："+player.stats[19],
                "生命："+player.stats[0]+"/"+player.stats[1]+"  魔法："+player.stats[2]+"/"+player.stats[3],
                "攻击："+player.stats[4]+"  防御："+player.stats[5]+"  暴击："+player.stats[6]+"%",
                "经验："+player.expText+"  金钱："+player.gold,
                "武器："+name(unnamed.SaveGame.equipment[0])+"  防具："+name(unnamed.SaveGame.equipment[1])};
            for(int j=0; j<status.length; j++)
            {
                Util.drawOutlinedText(g, status[j], 8, top+line*j, Graphics.TOP|Graphics.LEFT, 0xffffff, -1);
            }
            top+=line*status.length+6;
            // Task items are shown; they are not used from here.
            for(int j=0; j<Items.items.length; j++)
            {
                // Only task items (kind 0) are listed here. Consumables appear among the entries
                // below.
                if(Items.items[j].kind==0 && Items.counts[j]>0)
                {
                    Util.drawOutlinedText(g, Items.items[j].getName()+" X"+Items.counts[j], 8, top, Graphics.TOP|Graphics.LEFT, 0xa0a0a0, -1);
                    top+=line;
                }
            }
        }
        else
        {
            Util.drawOutlinedText(g, "金钱："+player.gold, 8, top, Graphics.TOP|Graphics.LEFT, 0xffffff, -1);
            top+=line+4;
        }
        for(int j=0; j<entries.length; j++)
        {
            String text;
            if(entries[j]<0)
            {
                text="保存游戏";
            }
            else
            {
                Item item=Items.items[entries[j]];
                text=item.getName()+(page==11?"  "+item.price+"金":"")+"  X"+Items.counts[entries[j]];
            }
            Util.drawOutlinedText(g, text, 16, top+line*j, Graphics.TOP|Graphics.LEFT, j==cursor?0xff000c:0xffcf00, -1);
        }
        if(message!=null)
        {
            Util.drawOutlinedText(g, message, 120, 290-Fonts.lineHeight, Graphics.TOP|Graphics.HCENTER, 0x00ff00, 0);
        }
        MainCanvas.drawSoftKeys(g, "确定", "返回", 0xffcf00, 0);
    }

    private static String name(Item item)
    {
        return item==null?"无":item.getName();
    }
}
