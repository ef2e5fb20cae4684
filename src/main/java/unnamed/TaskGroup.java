package unnamed;

/**
 * A task group (the list MainCanvas shows for MainCanvas.taskSelect, 1-based). GameData.loadTasks() fills TaskGroup.allGroups.
 */
public class TaskGroup
{
    /**
     * null until GameData.loadTasks() assigns it.
     */
    public static TaskGroup[] allGroups;

    /** Number of tasks in the group. */
    public int taskCount;
    /** Task ids, padded with the first id to at least 3 entries. */
    public int[] taskIds;
}
