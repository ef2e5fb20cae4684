package unnamed;

/**
 * Shared manager; MainCanvas only keeps the one instance.
 */
public class ad
{
    private static ad instance;

    public static ad a()
    {
        if(instance==null)
        {
            instance=new ad();
        }
        return instance;
    }
}
