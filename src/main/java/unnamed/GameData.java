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
public class GameData
{
    /** Actor records of the current map, flat; record i starts at actorRecordOffsets[i]; actorRecordCount records. */
    public static short[] actorRecords;
    public static int[] actorRecordOffsets;
    public static int actorRecordCount;

    /** Scene groups: sceneGroupCount groups, sceneGroupSteps, sceneGroupActorCounts, sceneGroupActorIds, sceneGroupTracks[g][j]. */
    public static int sceneGroupCount;
    public static int[] sceneGroupSteps;
    public static int[] sceneGroupActorCounts;
    public static short[][] sceneGroupActorIds;
    public static short[][][] sceneGroupTracks;

    /** Choices: choiceEntries, choicePrompts, choicePromptSigns (triples), chosenIndices. */
    public static String[][] choiceEntries;
    public static String[] choicePrompts;
    public static short[][] choicePromptSigns;
    public static int[] chosenIndices;

    /** Text style rows (colour type, font type). */
    public static short[][] textStyles;

    /** Animation slots by id: map animations mapAnimations/mapSpriteSheets, title animation titleAnimations/titleSpriteSheets. */
    public static int animationSlotCount=16;
    public static Animation[] mapAnimations=new Animation[animationSlotCount];
    public static SpriteSheet[] mapSpriteSheets=new SpriteSheet[animationSlotCount];
    public static Animation[] titleAnimations=new Animation[1];
    public static SpriteSheet[] titleSpriteSheets=new SpriteSheet[1];

    /** Type value (record word 0) to type id. */
    public static short[] typeIds;
    /** Portrait animation id of the current map, <0 none. */
    public static short portraitAnimationId=-1;
    /** Item flag bits (MainCanvas.hasItemFlag). */
    public static int itemFlags;

    private static GameData instance;

    public static GameData getInstance()
    {
        if(instance==null)
            instance=new GameData();
        return instance;
    }

    /**
     * Returns a stream over the bytes of section name of the file at path.
     */
    public static DataInputStream openSection(String path,String name) throws IOException
    {
        // getResourceAsStream gives null for a missing resource; it is turned into an IOException
        // so callers handle a single kind of failure.
        InputStream raw=GameData.class.getResourceAsStream(path);
        if(raw==null)
            throw new IOException("missing "+path);
        DataInputStream in=new DataInputStream(raw);
        try
        {
            // Sections are scanned in file order and every skipped section is still read in full.
            // The first section with the name wins, so a later duplicate is never returned.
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
            // The loop ends only by return or by an exception. Running off the end of the file (an
            // EOFException from readUTF) and any other read error are both reported as a missing
            // section.
            throw new IOException("no section "+name+" in "+path);
        }
        finally
        {
            // Closing in finally also runs on the return path. The returned stream reads a
            // separate byte array, so it stays usable after the file is closed.
            in.close();
        }
    }

    /**
     * The caller writes "throw fail(ex)" so the compiler sees the method end there. Only the
     * message survives in the RuntimeException.
     */
    private static RuntimeException fail(IOException ex)
    {
        ex.printStackTrace();
        return new RuntimeException(ex.getMessage());
    }

    /**
     * res.bin "types": short n; n shorts (typeIds).
     * res.bin "styles": short n; n rows of 2 shorts (textStyles).
     */
    public void loadTypesAndStyles()
    {
        try
        {
            DataInputStream in=openSection("/bin/res.bin", "types");
            // readShort is signed; a negative count makes readShorts throw
            // NegativeArraySizeException, which this catch does not take.
            typeIds=readShorts(in, in.readShort());
            in.close();

            in=openSection("/bin/res.bin", "styles");
            textStyles=new short[in.readShort()][];
            for(int i=0; i<textStyles.length; i++)
                textStyles[i]=readShorts(in, 2);
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    /**
     * res.bin "choices": short n; per choice: UTF prompt (choicePrompts), short count + count shorts of sign
     * triples (choicePromptSigns), byte entries + UTF each (choiceEntries).
     */
    public void loadChoices()
    {
        try
        {
            DataInputStream in=openSection("/bin/res.bin", "choices");
            int n=in.readShort();
            choicePrompts=new String[n];
            choicePromptSigns=new short[n][];
            choiceEntries=new String[n][];
            // One chosen index per choice, all starting at 0.
            chosenIndices=new int[n];
            for(int i=0; i<n; i++)
            {
                choicePrompts[i]=in.readUTF();
                choicePromptSigns[i]=readShorts(in, in.readShort());
                // readByte is signed, so a choice can hold at most 127 entries.
                choiceEntries[i]=new String[in.readByte()];
                for(int k=0; k<choiceEntries[i].length; k++)
                    choiceEntries[i][k]=in.readUTF();
            }
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    /**
     * res.bin "tasks": short n (size of Task.allTasks); n records: short id (-1: empty slot, nothing
     * follows), byte category, UTF name, description, acceptText, handInText, 8 shorts of rewards (-32768 unused).
     * Then short groups; per group short count + count task ids (TaskGroup.allGroups).
     */
    public void loadTasks()
    {
        try
        {
            DataInputStream in=openSection("/bin/res.bin", "tasks");
            Task.allTasks=new Task[in.readShort()];
            for(int i=0; i<Task.allTasks.length; i++)
            {
                int id=in.readShort();
                // A negative id leaves Task.allTasks[i] null. Otherwise id, not i, is the slot, so
                // records may come in any order, but an id of n or more is out of bounds.
                if(id<0)
                    continue;
                Task task=new Task();
                task.category=in.readByte();
                task.name=in.readUTF();
                task.description=in.readUTF();
                task.acceptText=in.readUTF();
                task.handInText=in.readUTF();
                task.firstRewardStat=in.readShort();
                task.firstRewardAmount=in.readShort();
                task.secondRewardStat=in.readShort();
                task.secondRewardAmount=in.readShort();
                task.rewardConsumableId=in.readShort();
                task.rewardConsumableCount=in.readShort();
                task.rewardTaskItemId=in.readShort();
                task.rewardTaskItemCount=in.readShort();
                Task.allTasks[id]=task;
            }

            TaskGroup.allGroups=new TaskGroup[in.readShort()];
            for(int g=0; g<TaskGroup.allGroups.length; g++)
            {
                TaskGroup group=new TaskGroup();
                group.taskCount=in.readShort();
                // drawTaskList reads f[offset+2] before its bound check: pad to 3 entries.
                group.taskIds=new int[Math.max(group.taskCount, 3)];
                for(int k=0; k<group.taskIds.length; k++)
                    group.taskIds[k]=k<group.taskCount ? in.readShort() : group.taskIds[0];
                TaskGroup.allGroups[g]=group;
            }
            in.close();
        }
        catch(IOException ex)
        {
            throw fail(ex);
        }
    }

    /**
     * map.bin "actors"N: short actorRecordCount; per actor short len + len shorts (the record, see DataGen);
     * short portrait animation id; short sceneGroupCount; per group: short steps, short count
     * (sceneGroupActorCounts), count shorts actor ids, then per actor short len + shorts track (sceneGroupTracks[g][j]),
     * keyframes of 5 shorts (step, x, y, action, direction).
     */
    public void loadMapActorsAndScenes(int map)
    {
        try
        {
            DataInputStream in=openSection("/bin/map.bin", "actors"+map);
            actorRecordCount=in.readShort();
            actorRecordOffsets=new int[actorRecordCount];
            // Record lengths are known only while reading, so records are collected first and then
            // copied into one flat array.
            short[][] records=new short[actorRecordCount][];
            int total=0;
            for(int i=0; i<actorRecordCount; i++)
            {
                records[i]=readShorts(in, in.readShort());
                // Offsets are running totals: lengths 3, 5, 2 give offsets 0, 3, 8 and 10 shorts
                // in all.
                actorRecordOffsets[i]=total;
                total+=records[i].length;
            }
            actorRecords=new short[total];
            for(int i=0; i<actorRecordCount; i++)
                System.arraycopy(records[i], 0, actorRecords, actorRecordOffsets[i], records[i].length);
            // MainCanvas's per-definition lists (slot, chunk mask) are sized with the records.
            MainCanvas.actorSlot=new short[actorRecordCount];
            MainCanvas.actorMask=new long[actorRecordCount];

            // The read order here must match the order DataGen writes: records, portrait id, then
            // scene groups.
            portraitAnimationId=in.readShort();

            sceneGroupCount=in.readShort();
            sceneGroupSteps=new int[sceneGroupCount];
            sceneGroupActorCounts=new int[sceneGroupCount];
            sceneGroupActorIds=new short[sceneGroupCount][];
            sceneGroupTracks=new short[sceneGroupCount][][];
            for(int g=0; g<sceneGroupCount; g++)
            {
                sceneGroupSteps[g]=in.readShort();
                sceneGroupActorCounts[g]=in.readShort();
                sceneGroupActorIds[g]=readShorts(in, sceneGroupActorCounts[g]);
                sceneGroupTracks[g]=new short[sceneGroupActorCounts[g]][];
                for(int j=0; j<sceneGroupActorCounts[g]; j++)
                    sceneGroupTracks[g][j]=readShorts(in, in.readShort());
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
        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        short[] values=new short[count];
        for(int i=0; i<count; i++)
            values[i]=in.readShort();
        return values;
    }
}
