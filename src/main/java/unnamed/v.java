package unnamed;

/**
 * An item definition: kind 0 task item, 1 consumable, 2 equipment. y holds the table.
 */
public class v
{
    public short kind, id;
    public String name;
    /** Shop price and effect (heal amount, attack or defence bonus). */
    public int price, value;

    /**
     * The definition of item id of the kind, or null. id is an int because MainCanvas passes
     * the int task fields af.l and af.n.
     */
    public static v a(short kind,int id)
    {
        int index=y.indexOf(kind, id);
        return index<0 ? null : y.items[index];
    }

    public String d()
    {
        return name;
    }
}
