package unnamed;

/**
 * A task group (the list MainCanvas shows for MainCanvas.taskSelect, 1-based). ar.e() fills e.b.
 */
public class e
{
    public static e[] b;

    /** Number of tasks in the group. */
    public int e;
    /** Task ids, padded with the first id to at least 3 entries. */
    public int[] f;
}
