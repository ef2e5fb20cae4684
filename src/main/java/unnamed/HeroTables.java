package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Hero tables. Row 0 growth per level {maxHP, maxMP, attack, defence, expPercent}; row 1 the new
 * hero {level, maxHP, maxMP, weaponId, attack, armourId, defence, crit, expNext, money}.
 */
public class HeroTables
{
    public static short[][] rows;

    /**
     * res.bin "hero": short rows; per row short len + len shorts.
     */
    public static void load()
    {
        try
        {
            DataInputStream in=GameData.openSection("/bin/res.bin", "hero");
            // Hero reads row 0 up to index 4 and row 1 up to index 9, so the file needs at least
            // two rows of those lengths.
            rows=new short[in.readShort()][];
            for(int i=0; i<rows.length; i++)
            {
                rows[i]=new short[in.readShort()];
                for(int k=0; k<rows[i].length; k++)
                    rows[i][k]=in.readShort();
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
