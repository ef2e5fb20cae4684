package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loaded data: the global tables of /bin/res.bin and the actors and scene groups of the current
 * map from /bin/map.bin. tools/DataGen.java writes every section read here.
 *
 * A .bin file (all but help_about.bin) is a list of sections: UTF name, int byte length, bytes.
 */
public class ar
{
    /** Actor records of the current map, flat; record i starts at y[i]; w records. */
    public static short[] x;
    public static int[] y;
    public static int w;

    /** Scene groups: z groups, A steps, B actor counts, C actor ids, D[g][j] tracks. */
    public static int z;
    public static int[] A;
    public static int[] B;
    public static short[][] C;
    public static short[][][] D;

    /** Choices: F entries, H prompts, I prompt signs (triples), J chosen index. */
    public static String[][] F;
    public static String[] H;
    public static short[][] I;
    public static int[] J;

    /** Text style rows (colour type, font type). */
    public static short[][] K;

    /** Animation slots by id: map animations o/p, title animation q/r. */
    public static int c=16;
    public static ak[] o=new ak[c];
    public static ab[] p=new ab[c];
    public static ak[] q=new ak[1];
    public static ab[] r=new ab[1];

    /** Type value (record word 0) to type id. */
    public static short[] h_2;
    /** Portrait animation id of the current map, <0 none. */
    public static short l=-1;
    /** Item flag bits (MainCanvas.hasItemFlag). */
    public static int v;

    private static ar instance;

    public static ar a()
    {
        if(instance==null)
            instance=new ar();
        return instance;
    }

    /**
     * Returns a stream over the bytes of section name of the file at path.
     */
    public static DataInputStream openSection(String path,String name) throws IOException
    {
        InputStream raw=ar.class.getResourceAsStream(path);
        if(raw==null)
            throw new IOException("missing "+path);
        DataInputStream in=new DataInputStream(raw);
        try
        {
            while(true)
            {
                String sectionName=in.readUTF();
                byte[] bytes=new byte[in.readInt()];
                in.readFully(bytes);
                if(sectionName.equals(name))
                    return new DataInputStream(new ByteArrayInputStream(bytes));
            }
        }
        catch(IOException ex)
        {
            throw new IOException("no section "+name+" in "+path);
        }
        finally
        {
            in.close();
        }
    }

    private static RuntimeException fail(IOException ex)
    {
        ex.printStackTrace();
        return new RuntimeException(ex.getMessage());
    }

    /**
     * res.bin "types": short n; n shorts (h_2).
     * res.bin "styles": short n; n rows of 2 shorts (K).
     */
    public void b()
    {
        try
        {
            DataInputStream in=openSection("/bin/res.bin", "types");
            h_2=readShorts(in, in.readShort());
            in.close();

            in=openSection("/bin/res.bin", "styles");
            K=new short[in.readShort()][];
            for(int i=0; i<K.length; i++)
                K[i]=readShorts(in, 2);
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    /**
     * res.bin "choices": short n; per choice: UTF prompt (H), short count + count shorts of sign
     * triples (I), byte entries + UTF each (F).
     */
    public void d()
    {
        try
        {
            DataInputStream in=openSection("/bin/res.bin", "choices");
            int n=in.readShort();
            H=new String[n];
            I=new short[n][];
            F=new String[n][];
            J=new int[n];
            for(int i=0; i<n; i++)
            {
                H[i]=in.readUTF();
                I[i]=readShorts(in, in.readShort());
                F[i]=new String[in.readByte()];
                for(int k=0; k<F[i].length; k++)
                    F[i][k]=in.readUTF();
            }
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    /**
     * res.bin "tasks": short n (size of af.a); n records: short id (-1: empty slot, nothing
     * follows), byte c, UTF d, e, f, g, 8 shorts h..o (-32768 unused).
     * Then short groups; per group short count + count task ids (e.b).
     */
    public void e()
    {
        try
        {
            DataInputStream in=openSection("/bin/res.bin", "tasks");
            af.a=new af[in.readShort()];
            for(int i=0; i<af.a.length; i++)
            {
                int id=in.readShort();
                if(id<0)
                    continue;
                af task=new af();
                task.c=in.readByte();
                task.d=in.readUTF();
                task.e=in.readUTF();
                task.f=in.readUTF();
                task.g=in.readUTF();
                task.h=in.readShort();
                task.i=in.readShort();
                task.j=in.readShort();
                task.k=in.readShort();
                task.l=in.readShort();
                task.m=in.readShort();
                task.n=in.readShort();
                task.o=in.readShort();
                af.a[id]=task;
            }

            e.b=new e[in.readShort()];
            for(int g=0; g<e.b.length; g++)
            {
                e group=new e();
                group.e=in.readShort();
                // drawTaskList reads f[offset+2] before its bound check: pad to 3 entries.
                group.f=new int[Math.max(group.e, 3)];
                for(int k=0; k<group.f.length; k++)
                    group.f[k]=k<group.e ? in.readShort() : group.f[0];
                e.b[g]=group;
            }
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    /**
     * map.bin "actors"N: short w; per actor short len + len shorts (the record, see DataGen);
     * short portrait animation id (l); short z groups; per group: short steps (A), short count
     * (B), count shorts actor ids (C), then per actor short len + shorts track (D[g][j]),
     * keyframes of 5 shorts (step, x, y, action, direction).
     */
    public void a(int map)
    {
        try
        {
            DataInputStream in=openSection("/bin/map.bin", "actors"+map);
            w=in.readShort();
            y=new int[w];
            short[][] records=new short[w][];
            int total=0;
            for(int i=0; i<w; i++)
            {
                records[i]=readShorts(in, in.readShort());
                y[i]=total;
                total+=records[i].length;
            }
            x=new short[total];
            for(int i=0; i<w; i++)
                System.arraycopy(records[i], 0, x, y[i], records[i].length);
            // MainCanvas's per-definition lists (slot, chunk mask) are sized with the records.
            MainCanvas.actorSlot=new short[w];
            MainCanvas.actorMask=new long[w];

            l=in.readShort();

            z=in.readShort();
            A=new int[z];
            B=new int[z];
            C=new short[z][];
            D=new short[z][][];
            for(int g=0; g<z; g++)
            {
                A[g]=in.readShort();
                B[g]=in.readShort();
                C[g]=readShorts(in, B[g]);
                D[g]=new short[B[g]][];
                for(int j=0; j<B[g]; j++)
                    D[g][j]=readShorts(in, in.readShort());
            }
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    static short[] readShorts(DataInputStream in,int count) throws IOException
    {
        short[] values=new short[count];
        for(int i=0; i<count; i++)
            values[i]=in.readShort();
        return values;
    }
}
