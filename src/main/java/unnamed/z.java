package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Hero tables. Row 0 growth per level {maxHP, maxMP, attack, defence, expPercent}; row 1 the new
 * hero {level, maxHP, maxMP, weaponId, attack, armourId, defence, crit, expNext, money}.
 */
public class z
{
    public static short[][] A;

    /**
     * res.bin "hero": short rows; per row short len + len shorts.
     */
    public static void a()
    {
        try
        {
            DataInputStream in=ar.openSection("/bin/res.bin", "hero");
            A=new short[in.readShort()][];
            for(int i=0; i<A.length; i++)
            {
                A[i]=new short[in.readShort()];
                for(int k=0; k<A[i].length; k++)
                    A[i][k]=in.readShort();
            }
            in.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }
}
