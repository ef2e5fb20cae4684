package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The item table and the bag of owned items (counts, saved with the game by SaveGame).
 */
public class Items
{
    /** Every item definition. */
    public static Item[] items;
    /** Owned count of items[i]. */
    public static int[] counts;

    /**
     * res.bin "items": short n; per item: short kind, short id, UTF name, short price,
     * short value.
     */
    public static void load()
    {
        try
        {
            DataInputStream in=GameData.openSection("/bin/res.bin", "items");
            items=new Item[in.readShort()];
            for(int i=0; i<items.length; i++)
            {
                Item item=new Item();
                item.kind=in.readShort();
                item.id=in.readShort();
                item.name=in.readUTF();
                item.price=in.readShort();
                item.value=in.readShort();
                items[i]=item;
            }
            in.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
        // Counts match the table one to one and all start at 0. They are created only after a
        // successful load.
        counts=new int[items.length];
    }

    /**
     * The bag of a new game: 3 small HP potions and 2 small MP potions.
     */
    public static void resetBag()
    {
        for(int i=0; i<counts.length; i++)
            counts[i]=0;
        // If the table has no such entry, add does nothing and the bag starts without it.
        add(1, 4096, 3);
        add(1, 4100, 2);
    }

    public static int count(int kind,int id)
    {
        int index=indexOf(kind, id);
        return index<0 ? 0 : counts[index];
    }

    /**
     * Adds n of an item (n may be negative; the count stays at least 0).
     */
    public static void add(int kind,int id,int n)
    {
        int index=indexOf(kind, id);
        // An item not in the table is ignored.
        if(index>=0)
            counts[index]=Math.max(0, counts[index]+n);
    }

    static int indexOf(int kind,int id)
    {
        // Linear scan in table order; the first match is returned.
        for(int i=0; i<items.length; i++)
        {
            if(items[i].kind==kind && items[i].id==id)
                return i;
        }
        return -1;
    }
}
