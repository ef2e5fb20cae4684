package unnamed;

import java.util.Random;

/**
 * Created once at start: seeds the random generator.
 */
public class RandomSeed
{
    public RandomSeed()
    {
        // Time seeded. randomInRange makes its own generator if this never ran.
        Util.random=new Random(System.currentTimeMillis());
    }
}
