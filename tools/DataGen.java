import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes every data file, placeholder image and the silent music of the game from the tables
 * below. Run as a single-file program: java tools/DataGen.java OUTDIR
 *
 * OUTDIR/bin/res.bin, animation.bin, map.bin: lists of sections (UTF name, int byte length,
 * bytes); the layout of each section is documented at its reader (unnamed.GameData, SpriteSheet, MapFile, Items, HeroTables, Events).
 * OUTDIR/bin/help_about.bin: int count + UTF strings for help, then the same for about.
 * OUTDIR/img/*.png: flat single-colour placeholders. OUTDIR/snd/0.mid: a silent MIDI file.
 */
public class DataGen
{
    // ---- event opcodes (unnamed.Events) ----
    static final int END=0, DIALOG=1, CHOICE=2, IFCHOICE=3, TASKS=4, PAN=5, SCENE=6, MOVE=7,
            ACTION=8, MAP=9, SETVAR=10, IFVAR=11, TASK=12, HUD=13, COUNTDOWN=14, FLASH=15,
            SPAWN=16, IFTASK=18;

    // ---- dialog text sign kinds ----
    static final int LINE_BREAK=0, PERFORM=1, STYLE=2, RESTORE=3;

    // ---- actor types (record word 0; index into "types") ----
    static final int T_PLAYER=0, T_SCENE=1, T_DIRECTOR=2, T_NPC=3, T_MONSTER=4, T_DOOR=5,
            T_TRIGGER=6, T_KEPT_MONSTER=7;

    // ---- actor flags (record word 2) ----
    static final int RELOAD_ONLY=2, ALWAYS=4, DRAWN=8, KEPT=16;

    // ---- trigger modes (record word 21) ----
    static final int TALK=0, TOUCH=1;

    /**
     * Short.MIN_VALUE, the lowest value writeShort keeps intact; it fills reward slots that give
     * nothing.
     */
    static final int UNUSED=-32768;

    // =====================================================================================
    // Animations
    // =====================================================================================

    /** One animation: every frame is the region (0,0,w,h) of its own flat sheet. */
    record Anim(int id, String image, int w, int h, int dx, int dy, int[][] actions) {}

    /** Actions of a character: {frames, ticks per frame}. */
    static final int[][] CHARACTER_ACTIONS={
        {2, 3},  // 0 stand
        {4, 2},  // 1 walk
        {2, 2},  // 2 jump
        {3, 2},  // 3 attack
        {2, 2},  // 4 hurt
        {4, 3},  // 5 die
    };

    /** res.bin "anim": the title. */
    static final Anim[] TITLE_ANIMS={
        new Anim(0, "title", 240, 320, -120, -160, new int[][]{{12, 2}, {1, 2}}), // 0 intro, 1 idle
    };

    /** animation.bin "anim": everything a map shows. */
    static final Anim[] MAP_ANIMS={
        new Anim(1, "hero",     24, 40, -12, -40, CHARACTER_ACTIONS),
        new Anim(2, "npc",      24, 40, -12, -40, CHARACTER_ACTIONS),
        new Anim(3, "wolf",     32, 24, -16, -24, CHARACTER_ACTIONS),
        new Anim(4, "door",     32, 48, -16, -48, CHARACTER_ACTIONS),
        new Anim(5, "trigger",  16, 16,  -8, -16, CHARACTER_ACTIONS),
        new Anim(6, "portrait", 48, 48, -24, -48, new int[][]{{1, 3}, {1, 3}}), // 0 elder, 1 hero
    };

    // =====================================================================================
    // Images (besides the animation sheets): name, width, height, colour
    // =====================================================================================

    static final Object[][] IMAGES={
        {"logo_1",    240, 320, 0x202040},
        {"logo_2",    240, 320, 0x204020},
        {"logo_3",    240, 320, 0x402020},
        {"selected",  100,  98, 0x806000},  // 7 menu rows of 14 px
        {"fmgb",       16,  12, 0xc0a040},
        {"needSound", 200,  80, 0x303060},
        {"chose",     240,  20, 0x505050},  // left half "yes", right half "no"
        {"pause",     120,  40, 0x404040},
        {"loading",    80,  10, 0x606060},
        {"jinducao",  240,   6, 0x30a030},
        {"tishi",     240,  16, 0x383838},
        {"shuxing",    48,  20, 0x585830},
        {"caidan",     48,  20, 0x305858},
        {"smallnum",   96,   8, 0xe0e0e0},  // 16 cells of 6x8
        {"gold",       16,  12, 0xe0c000},
        {"goldnum",    80,  10, 0xf0d040},  // 10 cells of 8x10
        {"ui",        150,  45, 0x60282838},  // translucent: the bars under it show
        {"hp",        100,   6, 0xd02020},
        {"mp",        100,   6, 0x2040d0},
        {"exp",       100,   5, 0xd0d020},
        {"border",      8,   8, 0xa08040},
        {"tiles",      32,  16, 0x6a4a2a},  // tileset: tile 1 and tile 2, 16x16 each
    };

    /** Sheet colours by animation id. */
    static final int[] SHEET_COLOURS={0x101028, 0x3070e0, 0x40a040, 0x808080, 0x8a5a2a, 0xc04040, 0xb0a070};

    // =====================================================================================
    // res.bin tables
    // =====================================================================================

    /** Type value -> type id (GameData.typeIds). */
    static final int[] TYPES={
        0,    // 0 player
        1,    // 1 plain scene actor
        2,    // 2 director
        3,    // 3 NPC (Npc)
        4,    // 4 monster (Monster)
        7,    // 5 door (Npc)
        8,    // 6 trigger (Npc)
        100,  // 7 persistent monster (Monster)
    };

    /** Text styles {colour type, font type} (GameData.textStyles). */
    static final int[][] STYLES={
        {0, 0},  // 0 white, plain
        {1, 1},  // 1 red, bold
        {3, 0},  // 2 yellow, plain
        {4, 2},  // 3 blue, large
    };

    /** Choices: prompt, entries (the prompts carry no signs). */
    static final String[][] CHOICES={
        {"你想做什么？", "接受任务", "看看远方", "看一段往事", "离开"},  // 0 the elder
    };

    /** Tasks: id, c (0 main, 1 side), name, description, accept text, hand-in text. */
    static final Object[][] TASKS_TEXT={
        {0, 0, "寻找商人", "去神界找到商人并与他交谈",
            "长老：去神界找到商人，他有东西要交给你。", "长老：辛苦了，这是你的奖励。"},
        {4, 1, "消灭野狼", "消灭3只野狼",
            "野狼经常伤人，帮我消灭3只吧。", "野狼少多了，谢谢你！"},
    };
    /** Rewards per task (same order): stat h +i, stat j +k, item(kind 1) l x m, item(kind 0) n x o. */
    static final int[][] TASK_REWARDS={
        {35, 50,  14, 100,  4097, 2,       0, 1},       // EXP +50, money +100, 中红药 x2, 长老的信 x1
        {4, 5,    1, 20,    4100, 2,       UNUSED, UNUSED}, // attack +5, max HP +20, 小蓝药 x2
    };
    /**
     * One slot is written per id 0..TASK_SLOTS-1; a task whose id is not below this is never
     * written, and a free id writes only -1.
     */
    static final int TASK_SLOTS=5;  // size of Task.allTasks (ids 0..4)

    /** Task groups (1-based in the game): task ids. */
    static final int[][] TASK_GROUPS={
        {0, 4},  // 1 the elder's tasks
    };

    /** Event variables: kind (0 kept, 2 reset on every map entry). */
    static final int[] VAR_KINDS={
        0,  // 0 talked to the elder
        0,  // 1 trap triggered
        2,  // 2 map 1 entry message shown this visit
        0,  // 3 spare
    };

    /** Items: kind, id, name, price, value (heal amount, attack or defence). */
    static final Object[][] ITEMS={
        {0, 0,    "长老的信",   0,   0},
        {1, 4096, "小红药",    20,  50},
        {1, 4097, "中红药",    50, 120},
        {1, 4098, "大红药",   120, 300},
        {1, 4099, "特大红药", 300, 800},
        {1, 4100, "小蓝药",    20,  30},
        {1, 4101, "中蓝药",    50,  80},
        {1, 4102, "大蓝药",   120, 200},
        {1, 4103, "特大蓝药", 300, 500},
        {2, 0,    "木剑",      50,   5},
        {2, 1,    "布衣",      40,   3},
        {2, 2,    "铁剑",     300,  12},
        {2, 3,    "皮甲",     200,   8},
    };

    /** Hero tables (HeroTables.rows). */
    static final int[][] HERO={
        // growth per level: maxHP, maxMP, attack, defence, expPercent
        {20, 10, 3, 2, 150},
        // new hero: level, maxHP, maxMP, weaponId, attack, armourId, defence, crit, expNext, money
        {1, 200, 100, 0, 10, 1, 5, 5, 100, 100},
    };

    // =====================================================================================
    // Maps
    // =====================================================================================

    static final int COLS=60, ROWS=20, TILE=16;

    /** One map: platform row and columns, animation ids, actors, scene groups, events, texts. */
    record GameMap(int platformRow, int platformFrom, int platformTo, int[] anims, int[][] actors,
            int portrait, SceneGroup[] groups, int entryEvent, short[][] events, Text[] texts) {}

    /**
     * ids and tracks run in the same order; each track is a run of 5-short keyframes {step, x, y,
     * action, dir}.
     */
    record SceneGroup(int steps, int[] ids, int[][] tracks) {}

    /**
     * signs holds flat triples of index, kind and data.
     */
    record Text(String text, short[] signs) {}

    /*
     * Actor rows. Columns:
     *   type, anim, flags, event, dir (0 right, 1 left), x, y (feet, px),
     *   HP, attack, defence, EXP, money, speed, kill task, trigger mode, camera mode
     * record() turns a row into the 23 record words (see record()).
     */
    static final int[][] MAP0_ACTORS={
        // type         anim flags                  evt dir  x    y    HP  atk def exp money spd task trig   cam
        {T_PLAYER,       1, DRAWN,                  -1, 0,  80, 288,   0,  0,  0,  0,  0,   3, -1, TALK,  0}, // 0 player
        {T_NPC,          2, DRAWN,                   0, 1, 240, 288,   0,  0,  0,  0,  0,   1, -1, TALK,  0}, // 1 elder
        {T_DOOR,         4, DRAWN,                   1, 0, 930, 288,   0,  0,  0,  0,  0,   0, -1, TOUCH, 0}, // 2 door to map 1
        {T_MONSTER,      3, DRAWN,                  -1, 1, 520, 288,  60, 12,  2, 30, 15,   2,  4, TALK,  0}, // 3 wolf
        {T_KEPT_MONSTER, 3, ALWAYS|DRAWN|KEPT,      -1, 1, 760, 288, 120, 18,  4, 80, 50,   2,  4, TALK,  0}, // 4 wolf king
        {T_TRIGGER,      5, DRAWN,                   2, 0, 400, 288,   0,  0,  0,  0,  0,   0, -1, TOUCH, 0}, // 5 trap
        {T_DIRECTOR,     5, RELOAD_ONLY,            -1, 0, 240, 288,   0,  0,  0,  0,  0,   0, -1, TALK,  0}, // 6 scene director
        {T_SCENE,        2, RELOAD_ONLY|DRAWN,      -1, 0, 300, 288,   0,  0,  0,  0,  0,   0, -1, TALK,  0}, // 7 scene actor
        {T_SCENE,        2, RELOAD_ONLY|DRAWN,      -1, 0, 340, 288,   0,  0,  0,  0,  0,   0, -1, TALK,  0}, // 8 scene actor
    };

    /**
     * The player's row is first on both maps.
     */
    static final int[][] MAP1_ACTORS={
        // type         anim flags                  evt dir  x    y    HP  atk def exp money spd task trig   cam
        {T_PLAYER,       1, DRAWN,                  -1, 0,  60, 288,   0,  0,  0,  0,  0,   3, -1, TALK,  0}, // 0 player
        {T_DOOR,         4, DRAWN,                   0, 0,  20, 288,   0,  0,  0,  0,  0,   0, -1, TOUCH, 0}, // 1 door to map 0
        {T_MONSTER,      3, DRAWN,                  -1, 1, 300, 288,  60, 12,  2, 30, 15,   2,  4, TALK,  0}, // 2 wolf
        {T_MONSTER,      3, DRAWN,                  -1, 1, 640, 288,  60, 12,  2, 30, 15,   2,  4, TALK,  0}, // 3 wolf
        {T_MONSTER,      3, DRAWN,                  -1, 1, 800, 288,  60, 12,  2, 30, 15,   2,  4, TALK,  0}, // 4 wolf
        {T_NPC,          2, DRAWN,                   1, 1, 480, 288,   0,  0,  0,  0,  0,   1, -1, TALK,  0}, // 5 merchant
        {T_DIRECTOR,     2, RELOAD_ONLY,            -1, 0, 480, 288,   0,  0,  0,  0,  0,   0, -1, TALK,  1}, // 6 scene director
    };

    /** Scene group 0 of map 0: tracks are keyframes {step, x, y, action, dir}. */
    static final SceneGroup MAP0_SCENE=new SceneGroup(40, new int[]{6, 7, 8}, new int[][]{
        {0, 240, 288, 0, 0,   40, 600, 288, 0, 0},  // 6 director: the camera goes right
        {0, 300, 288, 1, 0,   40, 560, 288, 1, 0},  // 7 walks right
        {0, 340, 288, 1, 0,   40, 600, 288, 1, 0},  // 8 walks right
    });

    /** Scene group 0 of map 1 (its director's camera mode is 1: on the player). */
    static final SceneGroup MAP1_SCENE=new SceneGroup(32, new int[]{6, 5}, new int[][]{
        {0, 480, 288, 0, 0},
        {0, 560, 288, 1, 1,   30, 480, 288, 1, 1,   31, 480, 288, 0, 1},  // 5 walks back, then stands
    });

    // ---- map 0 texts ----
    static final String ELDER_TEXT="年轻人，你终于醒了。狂神已冲破封印，神界危在旦夕！";
    /**
     * The array index is the text operand of DIALOG commands on this map.
     */
    static final Text[] MAP0_TEXTS={
        new Text(ELDER_TEXT, signs(                                      // 0 the elder
            sign(ELDER_TEXT, "狂神", LINE_BREAK, 0),
            sign(ELDER_TEXT, "封印", STYLE, 1),
            sign(ELDER_TEXT, "，神界", RESTORE, 0),
            sign(ELDER_TEXT, "危在", PERFORM, 4))),                      // the elder attacks (action 3)
        new Text("长老，我该怎么做？", signs()),                           // 1 the hero
        new Text("远方就是神界的入口。", signs()),                         // 2 after the pan
        new Text("万年前，众神在此封印了狂神。如今封印已经松动了……", signs()), // 3 after the scene
        new Text("机关被触动了！限时内离开这里！", signs()),               // 4 the trap
    };

    // ---- map 0 events ----
    static final short[] ELDER_FIRST_TALK=seq(
        SETVAR, 0, 1,
        DIALOG, 0, 0, 0, 0, 1,          // mode 0, style 0, elder portrait, text 0, elder speaks
        DIALOG, 0, 1, 1, 1, 0,          // portrait on the right: the hero, text 1, player speaks
        CHOICE, 0,
        ifChoice(0, 0, seq(TASKS, 1, HUD, 1, END)),
        ifChoice(0, 1, seq(
            PAN, 700, 200, 1280,
            DIALOG, 1, 0, -1, 2, 1,     // centred, text 2
            PAN, 240, 200, 1280,
            END)),
        ifChoice(0, 2, seq(
            SCENE, 6,
            DIALOG, 0, 0, 0, 3, 1,      // text 3
            END)),
        END);                            // "leave"
    /**
     * In event 0 these follow the ifVar block, whose body ELDER_FIRST_TALK ends with END.
     */
    static final short[] ELDER_LATER_TALK=seq(TASKS, 1, HUD, 1, END);

    /**
     * Event index is what an actor's evt column names: events 0, 1 and 2 belong to actors 1, 2 and
     * 5.
     */
    static final short[][] MAP0_EVENTS={
        seq(ifVar(0, 0, ELDER_FIRST_TALK), ELDER_LATER_TALK),               // 0 elder (talk)
        seq(MAP, 1, 60, 288, 0, 1, END),                                    // 1 door to map 1
        seq(ifVar(1, 0, seq(                                                 // 2 trap (touch)
                SETVAR, 1, 1,
                FLASH, 10,
                COUNTDOWN, 90,
                DIALOG, 1, 0, -1, 4, -1)),                                   // centred, text 4
            END),
    };

    // ---- map 1 texts and events ----
    static final Text[] MAP1_TEXTS={
        new Text("长老让你来的？任务完成了，回去复命吧。", signs()),  // 0
        new Text("小心，野狼又来了！", signs()),                      // 1
        new Text("这里是神界某处……", signs()),                        // 2
    };

    static final short[][] MAP1_EVENTS={
        seq(MAP, 0, 880, 288, 1, 0, END),                                   // 0 door to map 0
        seq(ifTask(0, 1, seq(                                                // 1 merchant (talk)
                TASK, 0, 99,
                DIALOG, 0, 0, -1, 0, 5,
                HUD, 1)),
            MOVE, 1, 5, 560,
            ACTION, 1, 5, 3,
            SPAWN, 3, 40, 0,
            DIALOG, 0, 0, -1, 1, 5,
            SCENE, 6,
            END),
        seq(COUNTDOWN, 0,                                                    // 2 entry: the trap's countdown stops,
            ifVar(2, 0, seq(                                                 //   and once a visit
                SETVAR, 2, 1,
                DIALOG, 1, 0, -1, 2, -1)),
            END),
    };

    /**
     * portrait 6 is the portrait animation id; map 1's entry event 2 is its MAP1_EVENTS[2], while
     * map 0 writes -1. Map 1 lists no animation 5 because it has no trigger actor.
     */
    static final GameMap[] MAPS={
        new GameMap(14, 20, 26, new int[]{1, 2, 3, 4, 5, 6}, MAP0_ACTORS, 6,
            new SceneGroup[]{MAP0_SCENE}, -1, MAP0_EVENTS, MAP0_TEXTS),
        new GameMap(13, 30, 36, new int[]{1, 2, 3, 4, 6}, MAP1_ACTORS, 6,
            new SceneGroup[]{MAP1_SCENE}, 2, MAP1_EVENTS, MAP1_TEXTS),
    };

    // =====================================================================================
    // Help and about (element 0 is the whole text; '\n' breaks a line)
    // =====================================================================================

    static final String HELP=
        "【操作说明】\n"
        + "方向键或2、4、6、8键：移动，在菜单中移动光标。\n"
        + "5键或确认键：确定、攻击、与人物交谈。\n"
        + "1键：跳跃，在空中再按一次可以二段跳。\n"
        + "0键：打开商店。\n"
        + "*键：使用生命药水。\n"
        + "#键：使用魔法药水。\n"
        + "左软键：打开选项菜单，观看剧情时跳过场景。\n"
        + "右软键：返回，游戏中打开菜单。\n"
        + "【游戏提示】\n"
        + "与人物交谈可以接受任务，完成后回去提交便能获得奖励。"
        + "消灭怪物可以获得经验和金钱，升级后各项属性都会提升。"
        + "药水可以在商店购买，危急时别忘了使用。";

    static final String ABOUT=
        "横版动作角色扮演游戏\n"
        + "版本：1.0\n"
        + "游戏中的图片与音乐均为占位素材。\n"
        + "感谢你的游玩！";

    // =====================================================================================
    // Writers
    // =====================================================================================

    public static void main(String[] args) throws IOException
    {
        // With no argument, output goes to target/classes.
        File out=new File(args.length>0 ? args[0] : "target/classes");
        File bin=new File(out, "bin");
        File img=new File(out, "img");
        File snd=new File(out, "snd");
        // The mkdirs results are ignored; a directory that could not be made shows up as an
        // exception when its file is opened.
        bin.mkdirs();
        img.mkdirs();
        snd.mkdirs();

        writeFile(new File(bin, "res.bin"), DataGen::writeRes);
        writeFile(new File(bin, "animation.bin"), file -> section(file, "anim", o -> writeAnims(o, MAP_ANIMS)));
        writeFile(new File(bin, "map.bin"), DataGen::writeMaps);
        writeFile(new File(bin, "help_about.bin"), DataGen::writeHelpAbout);

        for(Object[] image : IMAGES)
            writePng(new File(img, image[0]+".png"), (Integer)image[1], (Integer)image[2], (Integer)image[3]);
        for(Anim anim : TITLE_ANIMS)
            writePng(new File(img, anim.image()+".png"), anim.w(), anim.h(), SHEET_COLOURS[anim.id()]);
        for(Anim anim : MAP_ANIMS)
            writePng(new File(img, anim.image()+".png"), anim.w(), anim.h(), SHEET_COLOURS[anim.id()]);

        writeFile(new File(snd, "0.mid"), DataGen::writeSilentMidi);
    }

    interface Body { void write(DataOutputStream out) throws IOException; }

    static void writeFile(File file, Body body) throws IOException
    {
        // try-with-resources closes the file even when body throws, which can leave a partly
        // written file behind.
        try(DataOutputStream out=new DataOutputStream(new FileOutputStream(file)))
        {
            body.write(out);
        }
    }

    /** A section: UTF name, int byte length, bytes. */
    static void section(DataOutputStream file, String name, Body body) throws IOException
    {
        // The body is buffered first because its byte length has to be written before its bytes.
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        // writeUTF stores modified UTF-8 and throws if a string exceeds 65535 bytes; most CJK
        // characters take 3 bytes each.
        file.writeUTF(name);
        file.writeInt(bytes.size());
        bytes.writeTo(file);
    }

    static void writeRes(DataOutputStream file) throws IOException
    {
        section(file, "anim", o -> writeAnims(o, TITLE_ANIMS));
        // Written with a count; the index is the type value stored in record word 0.
        section(file, "types", o -> writeShorts(o, TYPES, true));
        section(file, "styles", o -> {
            o.writeShort(STYLES.length);
            // No per-row count, so each STYLES row must stay two values long.
            for(int[] row : STYLES)
                writeShorts(o, row, false);
        });
        section(file, "choices", o -> {
            o.writeShort(CHOICES.length);
            for(String[] choice : CHOICES)
            {
                o.writeUTF(choice[0]);
                // The prompt's sign count, always 0 here.
                o.writeShort(0);  // no signs
                // Written as a byte, so a choice may hold at most 255 entries.
                o.writeByte(choice.length-1);
                for(int i=1; i<choice.length; i++)
                    o.writeUTF(choice[i]);
            }
        });
        section(file, "tasks", o -> {
            // Task slots and their entries are followed by the group list in the same section.
            o.writeShort(TASK_SLOTS);
            for(int id=0; id<TASK_SLOTS; id++)
            {
                int row=taskRow(id);
                // A free slot writes -1 and nothing more; a used slot writes its id, then the
                // fields below.
                o.writeShort(row<0 ? -1 : id);
                if(row<0)
                    continue;
                Object[] t=TASKS_TEXT[row];
                o.writeByte((Integer)t[1]);
                for(int k=2; k<6; k++)
                    o.writeUTF((String)t[k]);
                // Exactly the 8 reward shorts with no count, so every TASK_REWARDS row must keep 8
                // values.
                writeShorts(o, TASK_REWARDS[row], false);
            }
            o.writeShort(TASK_GROUPS.length);
            for(int[] group : TASK_GROUPS)
                writeShorts(o, group, true);
        });
        section(file, "vars", o -> {
            // One byte per variable, in variable-index order.
            o.writeShort(VAR_KINDS.length);
            for(int kind : VAR_KINDS)
                o.writeByte(kind);
        });
        section(file, "items", o -> {
            o.writeShort(ITEMS.length);
            for(Object[] item : ITEMS)
            {
                // Ids such as 4096 and prices and values are shorts, so each must stay at or below
                // 32767.
                o.writeShort((Integer)item[0]);
                o.writeShort((Integer)item[1]);
                o.writeUTF((String)item[2]);
                o.writeShort((Integer)item[3]);
                o.writeShort((Integer)item[4]);
            }
        });
        section(file, "hero", o -> {
            o.writeShort(HERO.length);
            // Rows differ in length (5 and 10), so each carries its own count.
            for(int[] row : HERO)
                writeShorts(o, row, true);
        });
    }

    /**
     * Linear search where the first row wins, so a duplicated task id hides the later row.
     */
    static int taskRow(int id)
    {
        for(int i=0; i<TASKS_TEXT.length; i++)
            if((Integer)TASKS_TEXT[i][0]==id)
                return i;
        return -1;
    }

    /** "anim": short count; per animation: short id, UTF image, byte actions; per action: byte
     *  frames; per frame 7 shorts sx, sy, w, h, dx, dy, ticks. */
    static void writeAnims(DataOutputStream o, Anim[] anims) throws IOException
    {
        o.writeShort(anims.length);
        for(Anim anim : anims)
        {
            o.writeShort(anim.id());
            o.writeUTF(anim.image());
            o.writeByte(anim.actions().length);
            for(int[] action : anim.actions())
            {
                // The frame count is a byte; every frame repeats the full sheet region with the
                // action's ticks.
                o.writeByte(action[0]);
                for(int f=0; f<action[0]; f++)
                    writeShorts(o, new int[]{0, 0, anim.w(), anim.h(), anim.dx(), anim.dy(), action[1]}, false);
            }
        }
    }

    static void writeMaps(DataOutputStream file) throws IOException
    {
        for(int n=0; n<MAPS.length; n++)
        {
            GameMap map=MAPS[n];
            // The lambdas capture the per-iteration local map; the loop variable n could not be
            // captured. No map count is written, so maps are told apart only by the number in each
            // section name.
            section(file, "tiles"+n, o -> writeTiles(o, map));
            section(file, "anims"+n, o -> writeShorts(o, map.anims(), true));
            section(file, "actors"+n, o -> writeActors(o, map));
            section(file, "events"+n, o -> writeEvents(o, map));
        }
    }

    /** "tiles"N: short cols, rows, tileSize, UTF tileset, cols*rows bytes (0 air, 1 and 2 solid). */
    static void writeTiles(DataOutputStream o, GameMap map) throws IOException
    {
        o.writeShort(COLS);
        o.writeShort(ROWS);
        o.writeShort(TILE);
        o.writeUTF("tiles");
        for(int row=0; row<ROWS; row++)
            for(int col=0; col<COLS; col++)
            {
                int tile=0;
                // Rows 18 and 19 of 20 are ground; the platform range is inclusive, so map 0 gets
                // 7 tiles on row 14, from x 320 to 431 px.
                if(row>=18)
                    tile=1;  // ground
                else if(row==map.platformRow() && col>=map.platformFrom() && col<=map.platformTo())
                    tile=2;  // platform
                o.writeByte(tile);
            }
    }

    /** "actors"N: short count; records (short len + shorts); short portrait; scene groups. */
    static void writeActors(DataOutputStream o, GameMap map) throws IOException
    {
        o.writeShort(map.actors().length);
        for(int[] row : map.actors())
            writeShorts(o, record(row), true);
        o.writeShort(map.portrait());
        o.writeShort(map.groups().length);
        for(SceneGroup group : map.groups())
        {
            o.writeShort(group.steps());
            writeShorts(o, group.ids(), true);
            for(int[] track : group.tracks())
                writeShorts(o, track, true);
        }
    }

    /**
     * The 23 record words of an actor row:
     * 0 type, 1 anim, 2 flags, 3 action, 4 event, 5 body w, 6 body h, 7 dir, 8 x, 9 y,
     * 10..13 activation box (l, t, r, b), 14 HP, 15 attack, 16 defence, 17 EXP, 18 money,
     * 19 speed, 20 kill task, 21 trigger mode, 22 camera mode.
     */
    static int[] record(int[] row)
    {
        int type=row[0], anim=row[1], flags=row[2], x=row[5], y=row[6];
        Anim sheet=mapAnim(anim);
        int[] box;
        // Actors flagged ALWAYS, and the player, get the whole map (0, 0, 960, 320 here); others
        // get a box around their feet, e.g. x 240, y 288 gives 176, 168, 304, 304.
        if((flags&ALWAYS)!=0 || type==T_PLAYER)
            box=new int[]{0, 0, COLS*TILE, ROWS*TILE};  // the whole map
        else
            box=new int[]{x-64, y-120, x+64, y+16};
        // Word 3, the starting action, is always 0; body size comes from the animation's frame
        // size.
        return new int[]{
            type, anim, flags, 0, row[3], sheet.w(), sheet.h(), row[4], x, y,
            box[0], box[1], box[2], box[3],
            row[7], row[8], row[9], row[10], row[11], row[12], row[13], row[14], row[15]};
    }

    static Anim mapAnim(int id)
    {
        for(Anim anim : MAP_ANIMS)
            if(anim.id()==id)
                return anim;
        // Only MAP_ANIMS ids are accepted, so an actor cannot use the title animation.
        throw new IllegalArgumentException("no animation "+id);
    }

    /** "events"N: short entry event; short n + events (short len + shorts); short n + texts
     *  (UTF, short count + count shorts of sign triples index, kind, data). */
    static void writeEvents(DataOutputStream o, GameMap map) throws IOException
    {
        // Events are written in the order of map.events(), since that order is their index.
        o.writeShort(map.entryEvent());
        o.writeShort(map.events().length);
        for(short[] event : map.events())
        {
            // The event length is a short count of commands, not a byte length.
            o.writeShort(event.length);
            for(short s : event)
                o.writeShort(s);
        }
        o.writeShort(map.texts().length);
        for(Text text : map.texts())
        {
            o.writeUTF(text.text());
            // The count is the number of shorts, three per sign triple, not the number of signs; a
            // text with two signs writes 6.
            o.writeShort(text.signs().length);
            for(short s : text.signs())
                o.writeShort(s);
        }
    }

    static void writeHelpAbout(DataOutputStream o) throws IOException
    {
        // One element each: the whole help text, then the whole about text.
        o.writeInt(1);
        o.writeUTF(HELP);
        o.writeInt(1);
        o.writeUTF(ABOUT);
    }

    /** A format-0 MIDI file with one track holding only its end. */
    static void writeSilentMidi(DataOutputStream o) throws IOException
    {
        // The header chunk is 6 bytes: format, track count and division.
        o.writeBytes("MThd");
        o.writeInt(6);
        o.writeShort(0);   // format 0
        o.writeShort(1);   // one track
        o.writeShort(96);  // ticks per quarter note
        o.writeBytes("MTrk");
        // Four track bytes: delta 0 followed by the end-of-track meta event FF 2F 00.
        o.writeInt(4);
        o.write(new byte[]{0x00, (byte)0xff, 0x2f, 0x00});  // end of track
    }

    static void writePng(File file, int w, int h, int rgb) throws IOException
    {
        // A non-zero top byte selects an ARGB image and is taken as alpha; "ui" at 0x60282838
        // fills with alpha 0x60, i.e. 96 of 255.
        boolean alpha=(rgb>>>24)!=0;
        BufferedImage image=new BufferedImage(w, h, alpha?BufferedImage.TYPE_INT_ARGB:BufferedImage.TYPE_INT_RGB);
        Graphics2D g=image.createGraphics();
        // The true argument keeps the top byte as alpha; otherwise it is ignored.
        g.setColor(new Color(rgb, alpha));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(image, "png", file);
    }

    static void writeShorts(DataOutputStream o, int[] values, boolean withCount) throws IOException
    {
        // Only variable-length lists are written with a leading count.
        if(withCount)
            o.writeShort(values.length);
        for(int v : values)
            o.writeShort(v);
    }

    // =====================================================================================
    // Event and text helpers
    // =====================================================================================

    /** Joins ints and short[] blocks into one command list. */
    static short[] seq(Object... parts)
    {
        List<Short> list=new ArrayList<>();
        for(Object part : parts)
        {
            if(part instanceof short[] block)
                for(short s : block)
                    list.add(s);
            else
                list.add((short)(int)(Integer)part);
        }
        short[] result=new short[list.size()];
        for(int i=0; i<result.length; i++)
            result[i]=list.get(i);
        return result;
    }

    /** Runs then only when variable var equals value (else skips it). */
    static short[] ifVar(int var, int value, short[] then)
    {
        // The length operand is the size of the finished then block, so nested helpers work
        // because the inner block is built first; ifVar(1, 0, block) writes IFVAR, 1, 0,
        // block.length, then the block.
        return seq(IFVAR, var, value, then.length, then);
    }

    /** Runs then only when choice choice picked entry value. */
    static short[] ifChoice(int choice, int value, short[] then)
    {
        // The length operand counts the shorts of then, as in ifVar.
        return seq(IFCHOICE, choice, value, then.length, then);
    }

    /** Runs then only when task id has status. */
    static short[] ifTask(int id, int status, short[] then)
    {
        // The length operand counts the shorts of then, as in ifVar.
        return seq(IFTASK, id, status, then.length, then);
    }

    /** A sign triple at the first character of marker in text. */
    static short[] sign(String text, String marker, int kind, int data)
    {
        // Marks the first occurrence only, as a UTF-16 char index; a marker that appears twice can
        // only sign its first place, and a missing one stops the build.
        int index=text.indexOf(marker);
        if(index<0)
            throw new IllegalArgumentException("no "+marker+" in "+text);
        return new short[]{(short)index, (short)kind, (short)data};
    }

    static short[] signs(short[]... triples)
    {
        // With no triples this returns an empty array, written as a count of 0.
        return seq((Object[])triples);
    }
}
