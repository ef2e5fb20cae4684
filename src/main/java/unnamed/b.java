package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu (state 20). Page 0 shows the player's status, the bag with its counts and the
 * equipment, uses a potion and saves the game; page 11 is the shop. Back returns to play.
 */
public final class b
{
    /** The player. */
    public static s b;
    /** The player's sprite on the status page (released with the map). */
    public static ak c_2;
    /** HP and MP kept over a door, applied while i is set. */
    public static int g_2;
    public static int h;
    public static boolean i;
    /** Task shown on the HUD (-1 none) and its parsed goal (0 not yet parsed). */
    public static int p=-1;
    public static int q;
    /** Cursor. */
    public static int l;

    private static int page;
    private static String message;
    /** Entries of the page: item indexes into y.items, -1 for "save". */
    private static int[] entries=new int[0];

    /** Tab: the menu starts afresh, the cursor on top and no message. */
    public static void a(byte menuTab)
    {
        l=0;
        message=null;
    }

    /** Page: 0 the player's status, items and save; 11 the shop. */
    public static void a(int menuPage)
    {
        page=menuPage;
        message=null;
        if(c_2==null && b!=null && b.d_2!=null)
        {
            c_2=new ak(b.d_2);
        }
    }

    /** Lists what the page offers: owned usable items and save on page 0, the potions on sale in the shop. */
    private static void listEntries()
    {
        int count=0;
        int[] list=new int[y.items.length+1];
        for(int j=0; j<y.items.length; j++)
        {
            v item=y.items[j];
            if(item.kind==1 && (page==11 || y.counts[j]>0))
            {
                list[count++]=j;
            }
        }
        if(page==0)
        {
            list[count++]=-1;
        }
        entries=new int[count];
        System.arraycopy(list, 0, entries, 0, count);
        if(l>=count)
        {
            l=count-1;
        }
    }

    public static void a()
    {
        listEntries();
        if(m.e(8192))
        {
            m.a();
            MainCanvas.setState(4);
            return;
        }
        if(m.e(1) || m.e(2))
        {
            l=(l+(m.e(1)?entries.length-1:1))%entries.length;
            m.a();
        }
        if(m.e(16384))
        {
            m.a();
            int entry=entries[l];
            if(entry<0)
            {
                message=unnamed.l.save()?"游戏已保存":"保存失败";
            }
            else if(page==11)
            {
                buy(y.items[entry]);
            }
            else
            {
                message=b.A(y.items[entry].id)?"使用了"+y.items[entry].d():"不能使用";
            }
        }
    }

    /** Buys one: money is taken and the item goes into the bag. */
    private static void buy(v item)
    {
        if(b.bv<item.price)
        {
            message="金钱不足";
            return;
        }
        b.bv-=item.price;
        y.add(item.kind, item.id, 1);
        message="购买了"+item.d();
    }

    public static void a(Graphics g)
    {
        MainCanvas.clearScreen(g, 0x101828);
        MainCanvas.drawBorders(g, MainCanvas.panelY);
        n.a(g, page==11?"商店":"人物", 120, MainCanvas.panelY-5, Graphics.BOTTOM|Graphics.HCENTER, 0xffcf00, 0);
        int top=MainCanvas.panelY+8;
        int line=aj.d+2;
        if(page==0)
        {
            if(c_2!=null)
            {
                c_2.a=210;
                c_2.b=top+50;
                c_2.a(g);
                c_2.e();
            }
            String[] status={
                "等级："+b.K[19],
                "生命："+b.K[0]+"/"+b.K[1]+"  魔法："+b.K[2]+"/"+b.K[3],
                "攻击："+b.K[4]+"  防御："+b.K[5]+"  暴击："+b.K[6]+"%",
                "经验："+b.aW+"  金钱："+b.bv,
                "武器："+name(unnamed.l.c[0])+"  防具："+name(unnamed.l.c[1])};
            for(int j=0; j<status.length; j++)
            {
                n.a(g, status[j], 8, top+line*j, Graphics.TOP|Graphics.LEFT, 0xffffff, -1);
            }
            top+=line*status.length+6;
            // Task items are shown; they are not used from here.
            for(int j=0; j<y.items.length; j++)
            {
                if(y.items[j].kind==0 && y.counts[j]>0)
                {
                    n.a(g, y.items[j].d()+" X"+y.counts[j], 8, top, Graphics.TOP|Graphics.LEFT, 0xa0a0a0, -1);
                    top+=line;
                }
            }
        }
        else
        {
            n.a(g, "金钱："+b.bv, 8, top, Graphics.TOP|Graphics.LEFT, 0xffffff, -1);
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
                v item=y.items[entries[j]];
                text=item.d()+(page==11?"  "+item.price+"金":"")+"  X"+y.counts[entries[j]];
            }
            n.a(g, text, 16, top+line*j, Graphics.TOP|Graphics.LEFT, j==l?0xff000c:0xffcf00, -1);
        }
        if(message!=null)
        {
            n.a(g, message, 120, 290-aj.d, Graphics.TOP|Graphics.HCENTER, 0x00ff00, 0);
        }
        MainCanvas.drawSoftKeys(g, "确定", "返回", 0xffcf00, 0);
    }

    private static String name(v item)
    {
        return item==null?"无":item.d();
    }
}
