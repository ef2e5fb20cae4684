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
 * ints (the bag, y.counts), short weapon id, short armour id (-1 none), int count + ints (r.h),
 * int count + ints (task statuses, -1 for no task), int count + ints (taskProgress), int HUD task.
 * CL_GAME_RL: int count, then per state UTF key, int count + shorts.
 */
public final class l
{
    /** The loaded player. */
    public static s b_2;
    /** Equipped weapon and armour. */
    public static v[] c=new v[2];

    private static final String MAIN="CL_GAME_TL";
    private static final String STATES="CL_GAME_RL";

    /** A save exists. */
    public static boolean a()
    {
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
    public static boolean b(String store, int record)
    {
        try
        {
            RecordStore rs=RecordStore.openRecordStore(store, false);
            byte[] data=rs.getRecord(record);
            rs.closeRecordStore();
            DataInputStream in=new DataInputStream(new ByteArrayInputStream(data));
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
            return false;
        }
    }

    private static void readMain(DataInputStream in) throws java.io.IOException
    {
        MainCanvas.currentMap=in.readInt();
        b_2=new s();
        b_2.j_2=in.readInt()<<8;
        b_2.k=in.readInt()<<8;
        readInts(in, b_2.K);
        b_2.bv=in.readInt();
        b_2.updateExpText();
        readInts(in, y.counts);
        c[0]=v.a((short)2, in.readShort());
        c[1]=v.a((short)2, in.readShort());
        readInts(in, r.h);
        int count=in.readInt();
        for(int i=0; i<count; i++)
        {
            int status=in.readInt();
            if(i<af.a.length && af.a[i]!=null)
            {
                af.a[i].b=status;
            }
        }
        readInts(in, MainCanvas.taskProgress);
        b.p=in.readInt();
        b.q=0;
    }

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
        MainCanvas.savedStates.clear();
        int count=in.readInt();
        for(int i=0; i<count; i++)
        {
            String key=in.readUTF();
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
            s player=MainCanvas.player;
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            DataOutputStream out=new DataOutputStream(bytes);
            out.writeInt(MainCanvas.currentMap);
            out.writeInt(player.j_2>>8);
            out.writeInt(player.k>>8);
            writeInts(out, player.K);
            out.writeInt(player.bv);
            writeInts(out, y.counts);
            out.writeShort(c[0]==null?-1:c[0].id);
            out.writeShort(c[1]==null?-1:c[1].id);
            writeInts(out, r.h);
            out.writeInt(af.a.length);
            for(int i=0; i<af.a.length; i++)
            {
                out.writeInt(af.a[i]==null?-1:af.a[i].b);
            }
            writeInts(out, MainCanvas.taskProgress);
            out.writeInt(b.p);
            write(MAIN, bytes.toByteArray());

            MainCanvas.saveActorStates();
            MainCanvas.spawnSavedActors(MainCanvas.currentMap);
            bytes=new ByteArrayOutputStream();
            out=new DataOutputStream(bytes);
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
