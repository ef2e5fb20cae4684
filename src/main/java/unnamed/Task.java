package unnamed;

/**
 * A task. GameData.loadTasks() fills Task.allTasks from res.bin "tasks".
 */
public class Task
{
    /** Every task by id (null: no task with that id). */
    public static Task[] allTasks;

    /** Status: 0 not accepted, 1 accepted, 99 done not handed in, 100 finished. */
    public int status;
    /** 0 main, else side. */
    public int category;
    /** Name, description, text on accepting, text on handing in. */
    public String name, description, acceptText, handInText;
    /** Rewards: two stats raised by an amount, a kind-1 item and a kind-0 item with counts; -32768 unused. */
    public int firstRewardStat, firstRewardAmount, secondRewardStat, secondRewardAmount, rewardConsumableId, rewardConsumableCount, rewardTaskItemId, rewardTaskItemCount;
}
