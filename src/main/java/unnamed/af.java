package unnamed;

/**
 * A task. ar.e() fills af.a from res.bin "tasks".
 */
public class af
{
    /** Every task by id (null: no task with that id). */
    public static af[] a;

    /** Status: 0 not accepted, 1 accepted, 99 done not handed in, 100 finished. */
    public int b;
    /** 0 main, else side. */
    public int c;
    /** Name, description, text on accepting, text on handing in. */
    public String d, e, f, g;
    /** Rewards: stat h +i, stat j +k, kind-1 item l x m, kind-0 item n x o; -32768 unused. */
    public int h, i, j, k, l, m, n, o;
}
