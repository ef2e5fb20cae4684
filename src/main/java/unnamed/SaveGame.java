/*
 * Saves the game into two RMS record stores and reads it back. save fills the main store from the
 * player, bag, equipment, event variables and tasks. It then gathers the actors' saved states and
 * writes them to the second store. load opens one store by name and calls readMain or readStates
 * depending on whether the name equals MAIN. Every list goes out as an int count followed by its
 * values, so a reader can skip entries beyond its current array sizes and still stay aligned.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * Saves. Record store CL_GAME_TL holds the main data, CL_GAME_RL the saved actor states
 * (MainCanvas.savedStates), each in record 1.
 *
 * CL_GAME_TL: int map, int x px, int y px, int count + that many ints (K), int money, int count +
 * ints (the bag, Items.counts), short weapon id, short armour id (-1 none), int count + ints (Events.variables),
 * int count + ints (task statuses, -1 for no task), int count + ints (taskProgress), int HUD task.
 * CL_GAME_RL: int count, then per state UTF key, int count + shorts.
 */
public final class SaveGame
{
    /** The loaded player. */
    public static Hero loadedPlayer;
    /** Equipped weapon and armour. */
    public static Item[] equipment=new Item[2];

    private static final String MAIN="CL_GAME_TL";
    private static final String STATES="CL_GAME_RL";

    /** A save exists. */
    public static boolean saveExists()
    {
        // listRecordStores returns null when the suite owns no stores, hence the null test in the
        // loop condition.
        String[] names=RecordStore.listRecordStores();
        for(int i=0; names!=null && i<names.length; i++)
        {
            if(MAIN.equals(names[i]))
            {
                return true;
            }
        }
        return false;
    }

    /** Loads record of store into the game; false when there is none. */
    public static boolean load(String store, int record)
    {
        try
        {
            // With create set to false a missing store throws, and the catch below turns that into
            // a false result.
            RecordStore rs=RecordStore.openRecordStore(store, false);
            byte[] data=rs.getRecord(record);
            rs.closeRecordStore();
            DataInputStream in=new DataInputStream(new ByteArrayInputStream(data));
            // Any store name other than MAIN is parsed in the states format.
            if(MAIN.equals(store))
            {
                readMain(in);
            }
            else
            {
                readStates(in);
            }
            return true;
        }
        catch(Exception ex)
        {
            // Any failure, including a record that ends early, gives false; fields already
            // assigned by readMain keep their new values.
            return false;
        }
    }

    private static void readMain(DataInputStream in) throws java.io.IOException
    {
        MainCanvas.currentMap=in.readInt();
        loadedPlayer=new Hero();
        // Positions are stored in whole pixels and kept in memory with 8 fraction bits, so a saved
        // x of 100 becomes 25600.
        loadedPlayer.positionX=in.readInt()<<8;
        loadedPlayer.positionY=in.readInt()<<8;
        readInts(in, loadedPlayer.stats);
        loadedPlayer.gold=in.readInt();
        loadedPlayer.updateExpText();
        readInts(in, Items.counts);
        equipment[0]=Item.find((short)2, in.readShort());
        equipment[1]=Item.find((short)2, in.readShort());
        readInts(in, Events.variables);
        // Every stored status is read to keep the stream aligned, but it is only applied when that
        // task id exists in allTasks.
        int count=in.readInt();
        for(int i=0; i<count; i++)
        {
            int status=in.readInt();
            if(i<Task.allTasks.length && Task.allTasks[i]!=null)
            {
                Task.allTasks[i].status=status;
            }
        }
        readInts(in, MainCanvas.taskProgress);
        GameMenu.hudTaskId=in.readInt();
        GameMenu.hudTaskGoal=0;
    }

    /**
     * Reads all count values but stores only those that fit: count 5 into a 3-element array keeps
     * 3 and drops 2, while a smaller count leaves the array's tail unchanged.
     */
    private static void readInts(DataInputStream in, int[] values) throws java.io.IOException
    {
        int count=in.readInt();
        for(int i=0; i<count; i++)
        {
            int value=in.readInt();
            if(i<values.length)
            {
                values[i]=value;
            }
        }
    }

    private static void readStates(DataInputStream in) throws java.io.IOException
    {
        // Cleared first, so keys that are absent from the record do not carry over from the
        // current session.
        MainCanvas.savedStates.clear();
        int count=in.readInt();
        for(int i=0; i<count; i++)
        {
            String key=in.readUTF();
            // The length is an int but each value is a short.
            short[] values=new short[in.readInt()];
            for(int j=0; j<values.length; j++)
            {
                values[j]=in.readShort();
            }
            MainCanvas.savedStates.put(key, values);
        }
    }

    /** Writes both stores; the current map's persistent actors are stored first. */
    public static boolean save()
    {
        try
        {
            Hero player=MainCanvas.player;
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            DataOutputStream out=new DataOutputStream(bytes);
            out.writeInt(MainCanvas.currentMap);
            // Drops the 8 fraction bits, e.g. 25700>>8 writes 100.
            out.writeInt(player.positionX>>8);
            out.writeInt(player.positionY>>8);
            writeInts(out, player.stats);
            out.writeInt(player.gold);
            writeInts(out, Items.counts);
            // An empty slot is written as -1.
            out.writeShort(equipment[0]==null?-1:equipment[0].id);
            out.writeShort(equipment[1]==null?-1:equipment[1].id);
            writeInts(out, Events.variables);
            out.writeInt(Task.allTasks.length);
            for(int i=0; i<Task.allTasks.length; i++)
            {
                // A null task slot is written as -1, keeping the indices aligned with allTasks.
                out.writeInt(Task.allTasks[i]==null?-1:Task.allTasks[i].status);
            }
            writeInts(out, MainCanvas.taskProgress);
            out.writeInt(GameMenu.hudTaskId);
            // The main store is written before the states are built, so a later failure leaves a
            // new main record and makes save return false.
            write(MAIN, bytes.toByteArray());

            MainCanvas.saveActorStates();
            MainCanvas.spawnSavedActors(MainCanvas.currentMap);
            bytes=new ByteArrayOutputStream();
            out=new DataOutputStream(bytes);
            // The size goes first; the Hashtable's enumeration order is unspecified, and
            // readStates does not depend on it.
            out.writeInt(MainCanvas.savedStates.size());
            for(Enumeration keys=MainCanvas.savedStates.keys(); keys.hasMoreElements();)
            {
                String key=(String)keys.nextElement();
                short[] values=(short[])MainCanvas.savedStates.get(key);
                out.writeUTF(key);
                out.writeInt(values.length);
                for(int j=0; j<values.length; j++)
                {
                    out.writeShort(values[j]);
                }
            }
            write(STATES, bytes.toByteArray());
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException
    {
        out.writeInt(values.length);
        for(int i=0; i<values.length; i++)
        {
            out.writeInt(values[i]);
        }
    }

    private static void write(String store, byte[] data) throws Exception
    {
        RecordStore rs=RecordStore.openRecordStore(store, true);
        // A new store's first added record gets id 1, which matches setRecord(1) on later saves
        // and the record number load uses.
        if(rs.getNumRecords()==0)
        {
            rs.addRecord(data, 0, data.length);
        }
        else
        {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }
}
