package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The tile map of one map.
 * map.bin "tiles"N: short cols, short rows, short tileSize, UTF tileset image name, then
 * cols*rows bytes row-major (0 air, 1 solid, 2 solid with another look).
 * Tile t (t>0) is drawn from the tileset region ((t-1)*tileSize, 0).
 */
public class MapFile
{
    /** The tileset image (released with the animations). */
    public static Image tilesetImage;

    public int cols, rows, tileSize;
    public byte[] tiles;

    public static MapFile create()
    {
        return new MapFile();
    }

    public void load(int map,String path)
    {
        try
        {
            DataInputStream in=GameData.openSection(path, "tiles"+map);
            cols=in.readShort();
            rows=in.readShort();
            tileSize=in.readShort();
            String imageName=in.readUTF();
            // Row-major with no padding: tile (col, row) sits at row*cols+col, so 20 cols by 15
            // rows is 300 bytes.
            tiles=new byte[cols*rows];
            in.readFully(tiles);
            in.close();
            // The tileset is loaded only while none is held and is shared by every map until
            // MapView.releaseImages(true) clears it.
            if(tilesetImage==null)
                tilesetImage=Image.createImage("/img/"+imageName+".png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            // Load failures become unchecked, so callers need no throws clause.
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Whether pixel (px, py) is in a solid tile. Outside the map the left, right and bottom are
     * solid and the top is air.
     */
    public boolean solidAt(int px,int py)
    {
        // The side and bottom tests run before the top test, so a point above the map but past its
        // left or right edge counts as solid.
        if(px<0 || py>=rows*tileSize || px>=cols*tileSize)
            return true;
        if(py<0)
            return false;
        // With tileSize 16, pixel (40, 20) is row 1, col 2, which is index cols+2.
        return tiles[(py/tileSize)*cols+px/tileSize]!=0;
    }
}
