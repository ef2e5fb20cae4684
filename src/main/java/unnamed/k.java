package unnamed;

/**
 * Sound menu.
 */
public class k
{
    public static String[] a={"开启声音", "关闭声音"};
}
