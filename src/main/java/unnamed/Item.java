package unnamed;

/**
 * An item definition: kind 0 task item, 1 consumable, 2 equipment. Items holds the table.
 */
public class Item
{
    public short kind, id;
    public String name;
    /** Shop price and effect (heal amount, attack or defence bonus). */
    public int price, value;

    /**
     * The definition of item id of the kind, or null. id is an int because MainCanvas passes
     * the int task fields Task.rewardConsumableId and Task.rewardTaskItemId.
     */
    public static Item find(short kind,int id)
    {
        // An unknown kind and id pair gives null. If the table repeats a pair, the first one is
        // found.
        int index=Items.indexOf(kind, id);
        return index<0 ? null : Items.items[index];
    }

    public String getName()
    {
        return name;
    }
}
