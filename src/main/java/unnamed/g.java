package unnamed;

import java.util.Random;

/**
 * Created once at start: seeds the random generator.
 */
public class g
{
    public g()
    {
        n.random=new Random(System.currentTimeMillis());
    }
}
