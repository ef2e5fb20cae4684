package unnamed;

/**
 * Shared manager; MainCanvas only keeps the one instance.
 */
public class SharedManager
{
    private static SharedManager instance;

    public static SharedManager getInstance()
    {
        // The instance is created on first call; there is no locking.
        if(instance==null)
        {
            instance=new SharedManager();
        }
        return instance;
    }
}
