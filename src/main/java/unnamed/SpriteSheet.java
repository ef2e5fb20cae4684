package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The sprite-sheet image of one animation (images[id] for anims[id]), and the static loaders of
 * the animation tables.
 */
public class SpriteSheet
{
    /** Image name under /img/ (without .png). */
    public String name;
    /** The sheet, null while pending or released. */
    public Image image;

    public SpriteSheet(String name)
    {
        this.name=name;
    }

    /** Releases the image. */
    public void release()
    {
        image=null;
    }

    /**
     * Section "anim": short count; per animation: short id, UTF image name, byte actions;
     * per action: byte frames; per frame 7 shorts: sx, sy, w, h, dx, dy, duration (ticks).
     * Builds anims[id] for every id in ids not yet loaded; its image stays pending until
     * a(images).
     */
    public static void loadAnimations(String path,int[] ids,Animation[] anims,SpriteSheet[] images)
    {
        try
        {
            DataInputStream in=GameData.openSection(path, "anim");
            int count=in.readShort();
            for(int n=0; n<count; n++)
            {
                int id=in.readShort();
                String imageName=in.readUTF();
                // Counts are signed bytes; a negative count makes the array allocation throw.
                short[][] actions=new short[in.readByte()][];
                for(int a=0; a<actions.length; a++)
                {
                    // Each frame is 7 shorts, so 3 frames are 21 shorts.
                    actions[a]=new short[in.readByte()*7];
                    for(int k=0; k<actions[a].length; k++)
                        actions[a][k]=in.readShort();
                }
                // Every record is read in full before any skip, which keeps the stream aligned for
                // the next one.
                if(!contains(ids, id) || anims[id]!=null)
                    continue;
                // An existing sheet is reused; its image is created later by createPendingImages.
                if(images[id]==null)
                    images[id]=new SpriteSheet(imageName);
                anims[id]=new Animation(actions, images[id]);
            }
            in.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Creates the images still pending.
     */
    public static void createPendingImages(SpriteSheet[] images)
    {
        for(int i=0; i<images.length; i++)
        {
            SpriteSheet sheet=images[i];
            if(sheet==null || sheet.image!=null)
                continue;
            try
            {
                sheet.image=Image.createImage("/img/"+sheet.name+".png");
            }
            catch(IOException ex)
            {
                System.out.println("no image "+sheet.name);
                // Mark as tried with a 1x1 image, so it is not retried every frame.
                sheet.image=Image.createImage(1, 1);
            }
        }
    }

    /**
     * Releases the animations ids and their images (each animation owns its image).
     */
    public static void releaseAnimations(int[] ids,Animation[] anims,SpriteSheet[] images)
    {
        // null means there is nothing to release.
        if(ids==null)
            return;
        for(int i=0; i<ids.length; i++)
        {
            int id=ids[i];
            // The null checks make a duplicate id in ids harmless.
            if(anims[id]!=null)
            {
                anims[id].release();
                anims[id]=null;
            }
            if(images[id]!=null)
            {
                images[id].release();
                images[id]=null;
            }
        }
    }

    /**
     * map.bin "anims"N: short count + count shorts, the animation ids map N uses.
     */
    public static int[] animationIdsOfMap(int map)
    {
        try
        {
            DataInputStream in=GameData.openSection("/bin/map.bin", "anims"+map);
            int[] ids=new int[in.readShort()];
            for(int i=0; i<ids.length; i++)
                ids[i]=in.readShort();
            in.close();
            return ids;
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * The ids oldMap uses that the current map does not.
     */
    public static int[] animationIdsNotInCurrentMap(int oldMap)
    {
        int[] oldIds=animationIdsOfMap(oldMap);
        int[] newIds=animationIdsOfMap(MainCanvas.currentMap);
        int count=0;
        // Sized for the worst case, then trimmed. Old {1,2,3} with new {2} gives {1,3}.
        int[] result=new int[oldIds.length];
        for(int i=0; i<oldIds.length; i++)
        {
            if(!contains(newIds, oldIds[i]))
                result[count++]=oldIds[i];
        }
        int[] trimmed=new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Linear search; the id lists are short.
     */
    private static boolean contains(int[] ids,int id)
    {
        for(int i=0; i<ids.length; i++)
        {
            if(ids[i]==id)
                return true;
        }
        return false;
    }
}
