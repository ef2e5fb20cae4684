/*
 * Runs the whole game as one full-screen canvas state machine: run() calls repaint and
 * serviceRepaints about every 50 ms, and paint() dispatches on the integer state to an update
 * method followed by a paint method, drawing only if the update left the state unchanged. setState
 * is the one place a screen changes, running the leave hook of the old state and the enter hook of
 * the new one. Map changes go through switchMap, the loading state 3 and a worker thread that
 * steps advanceLoadStep to 100, after which applyNextAction starts a new game, restores a save or
 * completes a door entry according to nextAction. During play, 120 actor slots are chained into an
 * active list and a free list, and updateActorsLogic activates or deactivates actor definitions
 * each frame by comparing 256-px chunk masks and boxes with the camera area. Key callbacks set and
 * clear bits in Keys.pendingBits, which the update methods test and then consume with
 * Keys.clearPending.
 */
package unnamed;

import com.belritro.j2me.ConvKeyCanvas;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas extends ConvKeyCanvas implements Runnable
{
    /**
     * Also placed in actors[0] by resetActors; createActorOfType leaves a slot that holds this
     * object alone instead of replacing it with a plain Actor.
     */
    public static Hero player=new Hero();
    
    /**
     * Current screen; paint() switches on it. Change it only through setState so the leave and
     * enter hooks run.
     */
    public static int state;
    /**
     * Screen held before the last setState call. Help, about, sound and no-save screens return
     * with setState(prevState), and that call overwrites prevState with the screen being left.
     */
    public static int prevState;
    
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    
    public static boolean paused=false;
    public static SharedManager sharedManager=SharedManager.getInstance();
    public static GameData resourceLoader=GameData.getInstance();

    public static MapView mapView;  
    /**
     * When set, drawHud asks mapView to redraw the minimap before drawing it; nothing in this
     * class sets or clears it.
     */
    public static boolean needRepaint=false;
    public static MainCanvas instance;
    public static ah operatorSdk;
       
    /**
     * Shared counter: on the title menu it counts frames and wraps once it passes 6; while
     * isFading is set it holds the remaining countdown in milliseconds, which paintWorld lowers by
     * 50 each frame, e.g. 60000 lasts 1200 frames, about a minute at the 50 ms frame time.
     */
    public static int frameCounter=0;
    /**
     * Turns on the countdown drawn by paintWorld; paintWorld clears it when the time runs out and
     * initMainMenu clears it on entering the title screen.
     */
    public static boolean isFading=false;
    /**
     * While set, the countdown stays on screen but frameCounter is not lowered, so the time stands
     * still.
     */
    public static boolean skipFade=false;
    /**
     * Frames since the intro (state 26) began; updateIntro turns a page every 31 frames and ends
     * the intro once the count passes 248.
     */
    public static int timer=0;
    public static String []introLines;
    public static String []storyLines;
    public static String []endingLines;
    
    public static Animation titleSprite;

    public static Image bgImage;
    public static Image selectorImage;
    public static Image fmgbImage;
    
    /**
     * Y of the title-menu selector; the fmgb decorations are drawn 6 px above it.
     */
    public static int buttonY=283;
    /**
     * Entries map by position to the cases of handleMenuInput. moveMenuCursor steps over null or
     * empty entries, so the cursor never rests on index 2 while it is null.
     */
    public static String [] menuItems={"开始游戏", "继续游戏", null, "设置", "帮助", "关于", "退出"};
    /**
     * Pause-menu entries of state 7; positions match the cases in updateMainMenu.
     */
    public static final String [] subMenuItems={"继续游戏", "游戏帮助", "游戏设置", "回主菜单"};
    /**
     * Cursor shared by the title menu, the pause menu and the sound menu; each of their enter
     * hooks resets or sets it.
     */
    public static int menuIndex;
    /**
     * While set, handleMenuInput only waits for key 8192 to close the message box and ignores the
     * menu.
     */
    public static boolean showingDialog;
    public static String noSaveText="没 有 存 档。";
    /**
     * Set by handleMenuInput when a new game is chosen while a save exists; paintMenu then
     * switches to the warning screen 100, which clears it on either answer.
     */
    public static boolean confirmNewGame;
    public static String newGameWarning="新游戏将删除存档!";
    /**
     * Height of the black bands drawn by drawBorders on the help, about and confirm screens;
     * titles sit 5 px above its lower edge.
     */
    public static final int panelY=Fonts.lineHeight+10;
        
    /**
     * Load progress 0..100 written by the loader thread; each value of interest to advanceLoadStep
     * triggers one loading task.
     */
    private static int loadStep;
    /**
     * Progress shown on screen. updateLoading raises it by at most one per frame and never past
     * loadStep, so the bar moves smoothly even when the thread jumps ahead.
     */
    private static int loadProgress;
    
    /**
     * Camera pan speed for state 17 in 8.8 fixed point: 1280 moves 5 px per frame.
     */
    public static int moveSpeed=1280;    
    /**
     * Per-frame camera displacement in 8.8 fixed point, split from moveSpeed by the pan angle.
     */
    public static int stepX;
    public static int stepY;
    /**
     * Pan destination in 8.8 fixed point. It must be set before setState(17), because
     * computeCameraMove reads it in the enter hook.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Current pan position of the screen centre in 8.8 fixed point; stepCamera adds the step each
     * frame.
     */
    public static int curX;
    public static int curY;
    /**
     * Frames of panning left; stepCamera hands over to state 16 when it reaches 0.
     */
    public static int stepsLeft;
    /**
     * Chooses what applyNextAction does once a map is loaded: 0 sets up a new game, 1 applies the
     * loaded save, 2 finishes a door entry.
     */
    public static byte nextAction;
    
    /**
     * Private and never reassigned here, so loadMapScene always activates actor definition 0
     * through it.
     */
    private static int tipPage=0;
    /**
     * Hints shown on the loading screen; initLoading picks one per load.
     */
    private static final String [] gameTips={
    "在跳跃过程中再执行次跳跃操作为二段跳。",
    "暴击可以产生很高的攻击。",
    "'0'键为进入随身商店。",
    "多使用传送宝石，可以让您更快捷的到达目的地！",
    "宝石打造有一定得成功率，成功的话每升一级会有非常可观的属性加成，失败会降级",
    "快捷键使用的物品是物品栏只加生命或法力的物品，从小的开始使用。",
    "提高你的技能等级才能获得更高的技能杀伤力。",
    "武器，防具，饰品可以通过打造界面利用相应的宝石提高物品等级，记住只有穿在身上的装备，才可以打造。"
    };
    
    /**
     * Index into gameTips chosen by initLoading.
     */
    private static int tipChoice=-1;
    private static Image loadingImage=null;
    private static Image loadingBar=null;
    /**
     * Counts loading-screen frames; initLoading resets it and drawLoadingScene increments it.
     */
    public static int loadingFrames=0;
    
    /**
     * Wrapped lines shared by the help, about and loading screens; each enter hook refills it and
     * the leave hooks null it.
     */
    public static String[] textLines;
    /**
     * Page count found by the last drawPagedText call. The help and about key handlers read it, so
     * their first frame uses the value from the previous draw.
     */
    private static int pageCount;
    /**
     * Current page of the help or about text; drawPagedText folds it back into range.
     */
    public static int pageIndex=0;
    /**
     * Top-left of the pause-menu window opened by initOptionsMenu; paintMainMenu lays the entries
     * out from dialogY.
     */
    private static int dialogX;
    private static int dialogY;
    /**
     * Frame counter for the blinking shop hint under the pause menu.
     */
    public static int blinkTimer=0;
    
    public static Image needSoundImage;
    public static Image choseImage;
    
    private static Image hintImage=null;
    private static Image statusImage=null;
    private static Image menuImage=null;
    
    public static boolean ready=true;
    /**
     * Pixels by which paintGameHud lifts the menu and status images above the bottom edge.
     */
    public static int menuOffset=0;
    
    /**
     * Set by the caller before setState(15). Modes 0, 2 and 3 use the bottom text window and mode
     * 1 the centred one; mode 2 advances by itself and paintDialog draws no text for it.
     */
    public static short dialogMode;
    /**
     * Id passed to Events.findActiveActor; the actor found performs the actions that code-1 signs
     * in the text ask for.
     */
    public static short dialogId;
    /**
     * Decides the portrait side: 1 puts it at x 200, any other value at x 30. In modes 0 and 3 a
     * non-zero value also flips it.
     */
    public static short dialogStyle;
    /**
     * Action index handed to createSubSprite for the portrait; -1 means no portrait.
     */
    public static short dialogTarget;
    /**
     * Index into Events.dialogTexts and Events.dialogSigns for the text shown.
     */
    public static short dialogIndex;
    public static Actor dialogActor;
    private static String dialogText;
    /**
     * Triplets of (character index, code, data) marking line breaks, actor actions and style
     * changes inside dialogText.
     */
    private static short[] dialogSigns;
    private static int dialogColor;
    /**
     * Colour of the last drawn character. updateDialog copies it into dialogColor, so a new page
     * starts in the colour the previous page ended in.
     */
    private static int savedColor;
    /**
     * Range of the text drawn on the current page. Drawing lowers charEnd to the first character
     * that did not fit, and the key handlers start the next page there.
     */
    private static int charStart;
    private static int charEnd;
    /**
     * {0, x, y, width, height} of the text window; index 0 is not read by the drawing code.
     */
    private static int[] dialogBox;
    /**
     * Same layout for the list window of the choice screen in state 18.
     */
    private static int[] dialogBoxInfo;
    /**
     * Frames waited without a key in dialog mode 2; at 19 the key bit is set automatically.
     */
    private static int blinkCounter;
    
    public static int lastChoice;
    /**
     * Highlighted choice, 0 based; updateChoiceInput wraps it at both ends.
     */
    public static int choiceIndex;
    private static String[] choices;
    private static String infoText;
    /**
     * Index into GameData.choicePrompts, choicePromptSigns, choiceEntries and chosenIndices for
     * the current choice.
     */
    public static byte taskIndex;
    private static short[] infoSigns;    
    /**
     * Number of visible choice rows, 2 or 3, as stored by setChoiceRange.
     */
    private static byte choiceStart;
     
    /**
     * choiceEnd is the total number of choices and choiceScroll the first visible row.
     */
    private static byte choiceEnd;    
    private static byte choiceScroll;
    /**
     * Portrait animation of the dialog; createSubSprite builds it and releaseDialog releases it.
     */
    public static Animation subSprite;
    
    /**
     * Intro page drawn by paintSkipScreen: 0 and 1 pick the first two texts, anything larger the
     * third.
     */
    public static int aboutPage=0;
    /**
     * Counts 31-frame ticks of the intro; its value modulo 3 chooses fade-out, page turn or
     * nothing.
     */
    public static int aboutTimer=0;
    /**
     * 1 fades from black, 2 fades to black, -1 means no fade; paintFade moves fadeAlpha 8 per
     * frame.
     */
    public static byte fadeMode;
    public static short fadeAlpha=255;    
    private static Image pauseImage;
    
    /**
     * Blocks both key presses and releases; inputIgnored blocks only presses.
     */
    public static boolean inputLocked;
    public static boolean inputIgnored=false;    
    /**
     * Loop condition of run(); clearing it ends the loop and exitGame destroys the MIDlet.
     */
    public static boolean appRunning=true;
        
    /**
     * Animation ids of the map being loaded, listed at step 25 of advanceLoadStep and loaded at
     * step 59.
     */
    private static int [] animData;               
    /**
     * Ids from SpriteSheet.animationIdsNotInCurrentMap(lastMapId), released at step 1 of loading.
     */
    private static int[] mapData;
    
    /**
     * Map that was left; while it is -1, step 1 of loading releases no previous-map animations.
     */
    public static int lastMapId=-1;
    /**
     * Map being played; switchMap sets it before loading and drawHud uses it to index mapNames.
     */
    public static int currentMap=0;
    
    /**
     * Doubly linked lists over the 120 slots: each slot is either in the active list headed by
     * firstActive or in the free list headed by firstFree, and -1 ends a list.
     */
    public static int[] nextActorIndex=new int[120];
    public static int[] prevActorIndex=new int[120];
    
    /**
     * Heads of the active and free slot lists, -1 when a list is empty.
     */
    public static int firstActive;
    public static int firstFree;
    
    /**
     * Per-frame draw order links built by drawActors, sorted by drawDepth.
     */
    public static int[] sortedNext=new int[120];
    
    /**
     * Shared iteration cursor: loops store the next slot here before calling into an actor, so the
     * actor can be unlinked during its own update.
     */
    public static int sortCursor;
    
    /**
     * Per actor definition, the slot it occupies, or -1 when it is not active.
     */
    public static short[] actorSlot;
    /**
     * Per actor definition, the chunk bitmask of its box from computeMaskForRect, built once in
     * loadMapScene.
     */
    public static long[] actorMask;
    
    public static Actor[] actors=new Actor[120];
    
    /**
     * Runs once when the class loads, before any map has been read.
     */
    static
    {
        MapView.resetCurrentView();
    }
    
    /**
     * Type id used by createActorOfType when it is asked for a negative actor index;
     * setAzFromActor sets it and createActorOfType resets it to -1 after one use.
     */
    public static int pendingType=-1;      
    
    /**
     * Screen-flash countdown used by drawWorld: with shakeTimer 6 and shakePeriod 2 the screen is
     * filled with shakeColor on three frames (after it drops to 4, 2 and 0), then the timer keeps
     * counting below zero with no effect.
     */
    public static int shakeTimer;
    public static int shakePeriod=2;    
    public static int shakeColor=0xffffff;
    /**
     * Indexed by currentMap in drawHud and trimmed there, so only the inner spacing of each name
     * shows.
     */
    public static String [] mapNames={ 
    "幽 冥 深 渊",//0
    "神 界 某 处",//1
    "狂  神  殿",//2
    "神 殿 外 围",//3
    "蛮 荒 之 地",//4
    " 小   径 ",//5
    " 盆   地 ",//6
    " 盆   地 ",//7
    "禁 地 外 围",//8
    " 禁   地 ",//9
    "赤  血  河",//10
    "赤  血  河",//11
    "赤  血  河",//12
    "深 渊 甬 道",//13
    "赤 血 深 渊",//14
    "幽  冥  山",//15
    "幽  冥  山",//16
    "幽  冥  殿",//17        
    };
     
    /**
     * Makes the next mapView.followCamera call redraw the whole view; the callers clear it right
     * after.
     */
    public static boolean needRedraw=true;
    /**
     * Scene group being played, an index into the GameData.sceneGroup arrays, or -1 when none
     * plays.
     */
    public static int activeMapIndex;
    
    /**
     * Step within the scene group; -1 makes the next updateScriptScene call enterScene first.
     */
    public static int scriptIndex;
    /**
     * Frame counter of the scene; in slow mode the script advances when it is a multiple of 3.
     */
    public static int scriptTimer;
   
    /**
     * Actor definition that exitScene disables when the scene ends.
     */
    public static int sceneIndex;
    /**
     * Actor whose attribute 0x400f chooses how the camera behaves during the scene; enterScene and
     * updateScriptScene read it without a null check.
     */
    public static Actor scriptActor;
    
    /**
     * Door entry values stored by enterMapWithScript and used by applyNextAction case 2 once the
     * new map has loaded.
     */
    private static int spawnX;
    private static int spawnY;
    private static int spawnDir;
    private static boolean useEvent;
    
    /**
     * Keys are packStateKey values written as decimal strings; values are short arrays whose order
     * follows Actor.keptAttributes().
     */
    public static Hashtable savedStates=new Hashtable<Object, Object>();    
    
    /**
     * [0] HUD frame, [1] HP bar, [2] MP bar, [3] experience bar, all loaded by loadHudImages.
     */
    public static Image [] hudImages;
    /**
     * Four orientations of one border image, made in loadHudImages.
     */
    public static Image [] borderImages;
    
    private static Image smallNumImage=null;
    public static Image goldNumImage=null;
    private static Image goldImage=null;

    private static int hudY=0;
    /**
     * drawHud lowers it each frame while a task tip is pending and shows the tip only once it goes
     * below 0.
     */
    public static int hudDelay=0; 
    
    /**
     * Per-task counters; drawHud shows them against the goal for tasks 4, 5, 9 and 10.
     */
    public static int [] taskProgress=new int[20];
    
    /**
     * Set by hideNotify; while true, paint shows only the pause screen and skips every update.
     */
    private static boolean pendingPause=false;
    /**
     * Filled by readHelpInfo; only element 0 of each array is wrapped and shown.
     */
    public static String[] helpLines;
    public static String[] aboutLines;
    
    public static String helpPath="/bin/help_about.bin";
    /**
     * 1-based group number; initTaskSelect reads TaskGroup.allGroups[taskSelect-1].
     */
    public static int taskSelect;
    /**
     * taskOffset is the first listed task and taskRow the highlighted row 0..2, so the selected
     * task is taskIds[taskOffset+taskRow].
     */
    public static TaskGroup taskGroup;
    public static int taskOffset=0;//起始显示任务
    public static int taskRow=0;
    public static boolean confirmingTask;//是否显示确认是否接任务
    public static int confirmChoice;//是否选择
    public static boolean taskDone;//是否已经接受了该任务
    public static boolean taskCompleted;//是否完成了该任务
    public static boolean taskAccepted;//是否接受了该任务
    /**
     * Two pages after handing a task in: the hand-in text, then the reward list; closing the
     * second calls Events.handInTask.
     */
    public static boolean taskRewardShown;
    public static boolean taskRewardLast;
    
    /**
     * Boxes use the layout {0, x, y, width, height}; index 0 is not read.
     */
    public static int []confirmBox={0, 45, 125, 150, 70};
    public static int []taskBox={0, 10, 230, 220, 80};
    /**
     * List window 12 small-font characters wide, centred horizontally, and centred on y 160 with a
     * height of three lines plus 8, but at least 64.
     */
    public static int []taskDialogBox={0, (240-12*Fonts.charWidth)/2, 160-Math.max(Fonts.lineHeight*3+8, 64)/2, 240-(240-12*Fonts.charWidth), Math.max(Fonts.lineHeight*3+8, 64)};

    /**
     * Y offset of the scrolling task description; it starts at the detail box height and
     * drawTaskDetail lowers it 2 px per frame.
     */
    public static int taskScrollX;
    
    public static String confirmText="接受此任务吗？";
   
    private static Font dialogFont;        
    /**
     * Cleared by readSwitchFlag when the switch file allows it; checkNotEmulator only refuses to
     * start a game while it is true.
     */
    private static boolean blockedOnSimulator=true;
   
    /**
     * Builds the canvas: loads type, choice, task, item and hero tables, sets state 0, starts the
     * game thread and reads the help text.
     */
    public MainCanvas()
    {
        setFullScreenMode(true);
        TextMetrics.init();
        try 
        {
            // If the class named by this byte string can be loaded, appRunning is cleared and the
            // constructor returns before loading any data or starting the game thread, so paint
            // draws nothing. If loading it throws, the exception is ignored and start-up
            // continues.
            if(Class.forName(new String(new byte[] { 88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110 })) == null || Class.forName(new String(new byte[] { 88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110 })) != null)           
            {
                appRunning=false;//错误信息，无法启动
                return;
            }
        } 
        catch (Exception localException) 
        {
        }

        resourceLoader.loadTypesAndStyles();        
        // Built with the 240 x 320 screen size used throughout this class.
        operatorSdk=new ah(240, 320);
        ah.a(1, 2, 6, 7);
        operatorSdk.a(true, false, true, CMIDlet.instance);    
        // State 0 loads the logo images; paint then runs the logo sequence until it moves on to 22
        // or 2.
        setState(0);
        
        //初始化
        Events.loadVariableKinds();
        resourceLoader.loadChoices();
        resourceLoader.loadTasks();
        Items.load();
        
        new RandomSeed();
        
        HeroTables.load();
        
        // Music starts off; the sound prompt of state 22 or the logo sequence sets it later.
        SoundSetting.musicOn=false;
        isEmulator();
       
        instance=this;
        
        // The frame loop starts here; instance is assigned just before it.
        new Thread(this).start();
        // Fills helpLines and aboutLines, which the enter hooks of states 9 and 10 wrap.
        readHelpInfo();
    }
    
    /**
     * Switches screens: records prevState, drops closing windows, runs the leave hook of the old
     * state, stores the new state, then runs its enter hook. Calling it with the current state
     * runs both hooks again, and states without a hook just change.
     */
    public static final void setState(int targetState)
    {
        //record last state.
        prevState=state;
        
        Windows.dropClosingWindows();
        // Leave hooks free what the matching enter hooks set up, e.g. leaving 2 releases the title
        // animation and leaving 3 drops the loading images and windows.
        switch(prevState)
        {
            case 0:
                break;
                
            case 2://主菜单
                releaseMenu();
                break;
                
            case 3:
                releaseLoading();
                break;
                
            case 4:
                break;
                
            // Leaving the pause menu closes the window initOptionsMenu opened.
            case 7:
                showOptionsDialog();
                break;
                
            case 9://帮助
                resetHelpPage();
                break;
                
            case 10://关于
                resetAboutPage();
                break;
                
            case 14://任务
                releaseTaskSelect();
                break;
                
            case 15:
                releaseDialog();
                break;
                    
            case 16:
                clearMapFlag();
                break;
            
            case 18:
                releaseTaskMenus();
                break;
                
            case 22:
                clearImages();
                break;
                
            case 24:
                break;
                
            case 26:
                clearTextLines();
                break;             
        }
            
        // Assigned only after the leave hooks, so anything they call still sees the old state.
        state = targetState;
        
        switch(state)
        {
            case 0:
                loadLogoImages();               
                break;
                
            case 2:
                initMainMenu();
                break;
                
            case 3:
                initLoading();
                break;
                
            case 4:
                loadHintImages();
                break;
                
            case 7:
                initOptionsMenu();
                break;
              
            case 9:
                loadTipText();
                break;
                
            case 10:
                loadAboutText();
                break;
                
            case 11:
                //触发剧情
                ah.d();                
                break;
                
            case 14:                
                initTaskSelect();
                break;
                
            case 15:
                initDialogBox();
                break;            
            
            // Entering 17 computes the pan from targetX and targetY, so those must be set before
            // this call.
            case 17:
                computeCameraMove();
                break;
                
            case 18:
                initTaskDialog();
                break;
                
            case 21:
                setSoundMenuIndex();
                break;
                
            case 22:
                loadNeedSoundImages();
                break;
                
            // State 24 only builds pending map sprite images; paint neither updates nor draws in
            // it.
            case 24:
                SpriteSheet.createPendingImages(GameData.mapSpriteSheets);
                break;
                
            case 26:
                loadIntroText();
                break;                
        } 
        // Set on every screen change so the minimap is redrawn afterwards.
        MapView.minimapRedrawPending=true;
    }
    
    private static void clearTextLines()
    {
        textLines=null;
    }
    
    /**
     * Prepares the three intro pages for state 26, wrapped with the small font at 200, 210 and 200
     * px, and starts a fade from black.
     */
    private static void loadIntroText()
    {
        // timer, aboutPage and aboutTimer drive the 31-frame page cycle in updateIntro and must
        // start from 0.
        timer=0;
        
        aboutPage=0;
        aboutTimer=0;
        
        setFade((byte)1);
        
        introLines=Util.wrapText("诸神的战争持续不断，已经延续上千年。其中尤以光信仰对立的光明女神和暗黑女神之间的战争最为激烈。", Fonts.smallFont, 200);
        
        storyLines=Util.wrapText("仇恨的力量足以让高高在上的女神也失去理智。在暗黑女神和战神的联手强攻下，连连败退的光明女神终于打开封印，释放出让诸神闻风丧胆的杀戮机器——狂神！", Fonts.smallFont, 210);
        
        endingLines=Util.wrapText("被封印囚禁万年的狂神，带着刻骨之恨，冲破封印，开始对封印他的战神，暗黑女神和冥神展开复仇计划！整个神界顿时一片血雨腥风！", Fonts.smallFont, 200);
    }
    
    private static void clearImages()
    {
        needSoundImage=null;
        choseImage=null;
    }
    
    /**
     * Loads both images when either is missing; leaving state 22 drops them again through
     * clearImages.
     */
    private static void loadNeedSoundImages()
    {
        if(needSoundImage==null || choseImage==null)        
        {
            needSoundImage=Util.loadImage("needSound");
            choseImage=Util.loadImage("chose");
        }            
    }
    
    private static void loadPauseImage()
    {
        if(pauseImage==null)
        {
            pauseImage=Util.loadImage("pause");
        }
    }    
    
    private static void loadLogoImages()
    {
        //加载图片
            Util.loadImage("logo_1");
            Util.loadImage("logo_2");
            Util.loadImage("logo_3");
    }
    
    /**
     * Enter hook of the title menu: plays music if enabled, resets the counters, and loads the
     * title animation, selector and decoration images as needed.
     */
    private static void initMainMenu()
    {
        //是否有音乐
        if(SoundSetting.musicOn)
        {     	
            //循环播放
            Music.play(0,-1);	 
        }
        
        // isFading is cleared so paintWorld's countdown is off when a game is next entered.
        frameCounter=0;
        skipFade=false;
        isFading=false;        
     
        ah.a(menuItems, 2);
        
        // The title animation is read from /bin/res.bin only while titleSprite is null;
        // releaseMenu nulls it on leaving, so each visit reloads it.
        if(titleSprite==null)
        {
            SpriteSheet.loadAnimations("/bin/res.bin", new int []{0},GameData.titleAnimations,GameData.titleSpriteSheets);
            titleSprite=new Animation(GameData.titleAnimations[0]);
            titleSprite.setAction(0);
            titleSprite.screenX=120;
            titleSprite.screenY=160;
            SpriteSheet.createPendingImages(GameData.titleSpriteSheets);
        }
        
        if(selectorImage==null)
        selectorImage=Util.loadImage("selected");
        
        if(fmgbImage==null)
        fmgbImage=Util.loadImage("fmgb");
        
        // Each visit starts with the cursor on the first entry.
        menuIndex=0;
    }
    
    /**
     * Leave hook of state 2: drops the title animation and its sprite sheets, which initMainMenu
     * reloads on the next visit.
     */
    private static void releaseMenu()
    {
        titleSprite=null;
        SpriteSheet.releaseAnimations(new int[]{0}, GameData.titleAnimations, GameData.titleSpriteSheets);
        frameCounter=0;
        menuIndex=0;
    }
    
    /**
     * Per-frame update of the title menu: count, move the cursor, then act on a confirm.
     */
    private static void updateMenu()
    {
        frameCounter++;//帧数++
        moveMenuCursor(menuItems);
        handleMenuInput(menuIndex);
    }
    
    /**
     * Draws the title screen. When the animation is loaded, the selector appears only once its
     * loop action plays.
     */
    private static void paintMenu(Graphics gr)
    {
        clearScreen(gr, 0);
        if(titleSprite!=null)
        {
            // Action 0 plays once; when it reports status 4, the sprite is switched to action 1.
            if(titleSprite.currentAction==0 && titleSprite.hasStatus(4))
            titleSprite.setAction(1);
            titleSprite.drawAtPosition(gr);//绘制title
            titleSprite.advance();//帧前进
            if(titleSprite.currentAction==1)
            drawSelectedItem(gr, 120, buttonY);
        }
        else
        {
            // Without a title sprite, bgImage, the selector and the fmgb image are drawn, the
            // latter at x 65 and mirrored (transform 2) at x 175.
            gr.drawImage(bgImage, 0, 0, 0);
            drawSelectedItem(gr, 120, buttonY);
            gr.drawImage(fmgbImage, 65, buttonY-6, 17);
            gr.drawRegion(fmgbImage, 0, 0, fmgbImage.getWidth(), fmgbImage.getHeight(),
            2, 175, buttonY-6, 17);
        }
        // Keeps the menu's frame count in 0..6.
        if(frameCounter>6)
        frameCounter=0;
        Windows.drawTitleMenuWindows(gr);
        if(showingDialog)
        Util.drawMessageBox(gr, noSaveText, null, "返回", 0, 0);
        
        // confirmNewGame is set in the same frame by handleMenuInput; switching here leaves state
        // 2 through releaseMenu and shows the delete-save warning of state 100.
        if(confirmNewGame)
        setState(100);
    }
    
    /**
     * Moves menuIndex up on bits 5 (1|4, the bits other screens use for up and left) and down on
     * 10 (2|8), wrapping at both ends and stepping over null or empty entries. The skip loops do
     * not wrap, so items must not have null or empty entries at the first or last index.
     */
    public static final void moveMenuCursor(String [] items)
    {
        if(Keys.isPending(5))//方向键
        {
            Keys.clearPending();
            // With menuItems, moving up from 3 lands on 2, which is null, so the loop continues to
            // 1; moving down from 1 skips 2 and lands on 3.
            menuIndex=(menuIndex==0)?items.length-1:--menuIndex;
            while(items[menuIndex]==null||items[menuIndex].equals(""))--menuIndex;
        }
        else if(Keys.isPending(10))
        {
            Keys.clearPending();
            menuIndex=(menuIndex==items.length-1)?0:++menuIndex;
            while(items[menuIndex]==null||items[menuIndex].equals(""))++menuIndex;
        }
    }
    
    /**
     * Acts on the title menu's confirm key for the selected entry; while the no-save message is
     * showing, only key 8192 is handled and it closes the message.
     */
    public static final void handleMenuInput(int selected)
    {
        if(showingDialog)
        {
            if(Keys.isPending(8192))
            {
                Keys.clearPending();
                showingDialog=false;
            }            
        }
        else if(Keys.isPending(20480))
        {
            // 20480 is the sum of bits 16384 and 4096, which other screens test separately.
            Keys.clearPending();
            switch(selected)
            {
                // New game: read the switch file, refuse on a blocked emulator, then ask before
                // overwriting an existing save or go straight to the intro.
                case 0:
                    // 读取开关
                    readSwitchFlag();
                    
                    if (!checkNotEmulator()){
                        return;
                    }
                                            
                    if(SaveGame.saveExists()) 
                        confirmNewGame=true;
                    else
                        setState(26);
                    break;
                        
                case 1:                
                    // 读取开关
                    readSwitchFlag();
                    
                    if (!checkNotEmulator()){
                        return;
                    }
                                            
                    // The first record store must load before the second is read; success loads
                    // the saved map with nextAction 1, failure shows the no-save screen 9999.
                    if(SaveGame.load("CL_GAME_TL", 1))
                    {
                        SaveGame.load("CL_GAME_RL", 1);

                        nextAction=1;
                        switchMap(currentMap);                    
                    }
                    else
                    {
                        setState(9999);
                    }
                    break;
                    
                // Calls platformRequest with ah.e, ignores any exception, then ends the game loop.
                case 2:
                    Keys.clearPending();
                    try
                    {
                        //调用平台功能
                        ((MIDlet) CMIDlet.instance).platformRequest(ah.e);                        
                    }
                    catch(Exception e)
                    {
                        
                    }
                    //退出游戏
                    appRunning=false;
                    break;
                    
                case 3:
                    setState(21);
                    break;
                    
                case 4:         
                    setState(9);
                    break;
                    
                case 5:
                    setState(10);
                    break;
                    
                // Exit: state 8 runs the ah exit sequence in paint before the game loop ends.
                case 6:                
                    setState(8);
                    ah.a(0);
            }
        }
    }    
        
    /**
     * Draws the soft-key labels at the bottom corners, the left one anchored TOP|LEFT and the
     * right one TOP|RIGHT, one line above the bottom edge; a null label is skipped.
     */
    public static final void drawSoftKeys(Graphics g, String leftText, String rightText, int textColor, int outlineColor)
    {
        g.setClip(0, 0, 240, 320);
        
        if(leftText!=null)
        {  
            Util.drawOutlinedText(g, leftText, 0, 320-Fonts.lineHeight, 20, textColor, outlineColor);
        }
        
        if(rightText!=null)
        {
            Util.drawOutlinedText(g, rightText, 240, 320-Fonts.lineHeight, 24, textColor, outlineColor);
        }
    }
    
    /**
     * Fills a full-width horizontal band and restores the full-screen clip afterwards.
     */
    public static final void fillBand(Graphics g, int color, int y, int height)
    {
        g.setClip(0, y, 240, height);
        g.setColor(color);
        g.fillRect(0, y, 240, height);
        g.setClip(0, 0, 240, 320);
    }
    
    /**
     * Draws black bands of the given height at the top and bottom of the screen, each edged with
     * three grey lines: the top band's lines sit just below it, the bottom band's lines on its
     * first row and the two rows above.
     */
    public static final void drawBorders(Graphics g, int height)
    {
        // 上边border
        
        fillBand(g, 0, 0, height);
        
        g.setColor(0xadc1c7);
        g.drawLine(0, height+2, 240, height+2);
        
        g.setColor(0xc4ccce);
        g.drawLine(0, height+1, 240, height+1);
        
        g.setColor(0xd9e2e5);
        g.drawLine(0, height, 240, height);
        
        // 底边border
        
        fillBand(g, 0, 320-height, height);
        
        g.setColor(0xadc1c7);
        g.drawLine(0, 320-height, 240, 320-height);
        
        g.setColor(0xc4ccce);
        g.drawLine(0, 320-height-1, 240, 320-height-1);
        
        g.setColor(0xd9e2e5);
        g.drawLine(0, 320-height-2, 240, 320-height-2);
    }
    
    /**
     * Starts a worker thread that calls advanceLoad until loadStep reaches 100. An exception is
     * printed and ends the thread, leaving loadStep below 100, so updateLoading never calls
     * applyNextAction.
     */
    private static void startLoadingThread()
    {
        new Thread()
        {
            public final void run()
            {
                 try
                {
                    while(getLoadStep() < 100)
                    {
                        advanceLoad();          
                    }                   
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }    
            }
        }.start();
    }
    
    /**
     * Enter hook of state 17: starts the pan at the screen centre of the current view and splits
     * moveSpeed into x and y steps toward targetX and targetY.
     */
    private static void computeCameraMove()
    {
        // View position plus half the screen (120, 160) gives the centre, shifted left by 8 into
        // the same fixed-point form as the target.
        curX=(Camera.viewX+120)<<8;
        curY=(Camera.viewY+160)<<8;
        // Angle of the vector from the current centre to the target, used by Util to split
        // moveSpeed.
        int angle = Util.angleOf(targetX-curX, targetY-curY);
    
        stepX=Util.xComponent(moveSpeed, angle);
        stepY=Util.yComponent(moveSpeed, angle);
        
        // A non-positive speed is reset to 1280 before stepsLeft is computed, so the division
        // below uses that value.
        if(moveSpeed<=0)
        {
            moveSpeed=1280;
        }
        // The distance comes from Util.distance on whole pixels, and the result is truncated. The camera can
        // stop up to one step short of the target.
        stepsLeft=Util.distance(Math.abs(curX-targetX)>>8, Math.abs(curY-targetY)>>8)/(moveSpeed>>8);
    }
    
    /**
     * Per-frame update of state 17: moves the camera one step and updates the scene. For example,
     * 100 px at 5 px per step gives 20 frames of panning before state 16 resumes the event.
     */
    private void stepCamera()
    {
        if(stepsLeft==0)
        {
            setState(16);
            return;
        }
        
        stepsLeft--;
        curX+=stepX;
        curY+=stepY;
        Camera.setTargetAndJump(curX>>8, curY>>8);
        // Actors keep updating during the pan; in state 17 updateActorsLogic moves every actor
        // except the player.
        updateScene();//刷新场景所有对象
    }
    
    private void paintCamera(Graphics g) 
    {
        paintWorld(g);        
    }

    /**
     * Rebuilds every actor slot and the per-actor chunk masks for the newly loaded map. It needs
     * GameData.actorRecords, GameData.actorRecordOffsets and GameData.actorRecordCount from the map data loaded in advanceLoadStep.
     */
    public static final void loadMapScene()
    {
        // Creates a fresh Actor in every slot and puts the hero in slot 0.
        resetActors(); 
        
        // Runs after resetActors because it writes slotIndex on the new actor objects.
        initActorList();
             
        // All definitions start inactive; each mask is computed once from the definition's stored
        // box.
        for(int j=0; j<GameData.actorRecordCount; j++) 
        {
            actorSlot[j]=-1;
            readActorBox(j, Actor.scratchBox);
            actorMask[j]=computeMaskForRect(Actor.scratchBox);
        }   
        
        Actor.W=0;
        Camera.easingReady=false;
        Windows.resetOnMapLoad();
        
        // Activates definition 0 with reload true, so createActorOfType does not skip it.
        activateActor(tipPage, true);
        
        player.afterActivation();
        Monster.provoked=false;        
        player.messages.removeAllElements();
        FloatingText.effects.removeAllElements();
        
        Events.running=false;
        player.focusCamera();
        Camera.moveTowardTarget(false);
        Events.actingActorCount=0;
        Events.movingActorCount=0;        
        needRedraw=true;
        
        Windows.cinematicBarTargetHeight=0;
        Windows.cinematicBarHeight=0;
        Keys.clearPending();
        // Passes needRedraw, which is true here, so the whole view is drawn for the new camera
        // position.
        mapView.followCamera(Camera.viewX, Camera.viewY, needRedraw);
        System.gc();
        
        GameMenu.player=player;
        
        // One logic pass activates the actors in view before the first frame is painted.
        updateActorsLogic();
    }
    
    /**
     * Runs once when updateLoading sees loading finish. It loads the map scene, applies the
     * new-game, save or door case, then resets per-map variables and pending keys.
     */
    public static final void applyNextAction()
    {
        switch(nextAction)
        {
            case 0:
                Items.resetBag();
                // setState(4) runs before loadMapScene, so the state-4 enter hook builds sprite
                // images and HUD images first.
                setState(4);
                loadMapScene();
                player.setNewGameStats();
                player.applyEquipment();
                ready=true;
                break;
                
            // Saved stats and position override the new map's defaults, and the map's stored actor
            // states are restored after the scene is built.
            case 1:
                loadMapScene();
                player.copyFromSave(SaveGame.loadedPlayer);
                player.positionX=SaveGame.loadedPlayer.positionX;
                player.positionY=SaveGame.loadedPlayer.positionY;
                player.focusCamera();
                Camera.moveTowardTarget(false);
                restoreStates(currentMap);
                setState(4);
                break;
                
            // Door entry: the hero is placed at the spawn point stored by enterMapWithScript,
            // faces the stored direction, and starts idle.
            case 2:
                GameMenu.passingThroughDoor=true;
                loadMapScene();
                // GameMenu.passingThroughDoor is raised only around this call, so the side effects of player.restoreAfterDoor are scoped
                // to the map change.
                player.restoreAfterDoor(player.stats[37], false);
                GameMenu.passingThroughDoor=false;                
                // The spawn point from enterMapWithScript overrides where loadMapScene placed the
                // hero.
                player.placeAt(spawnX, spawnY);
                player.faceDirection(player.directionFromCode(spawnDir));
                player.setActionAndDirection(0, -1, true);
                
                updateActorsLogic();
                restoreStates(currentMap);
                player.focusCamera();
                Camera.moveTowardTarget(false);
                if(useEvent)
                {
                    //启动事件
                    setState(16);
                }
                else
                {
                    // Without a queued event the game resumes in state 4.
                    setState(4);
                }
                break;
        }    
        // Entries of Events.variables whose kind in Events.variableKinds is 2 are reset on every map entry.
        for (int i=0;i<Events.variables.length;i++){
            if(Events.variableKinds[i]==2)
            Events.variables[i]=0;
        }
        // Key presses made during loading are discarded.
        Keys.clearPending();
        Camera.moveTowardTarget(false);
        mapView.requestMinimapRedraw();
    }
    
    /**
     * Enter hook of state 3: picks a loading tip, loads HUD and loading images, resets the
     * progress values and starts the loader thread.
     */
    private static void initLoading()
    {
        // Draws up to gameTips.length-1+6; values past the last tip fold onto tips 1, 4 and 7, two
        // values each, so those three come up more often than the others.
        if((tipChoice=Util.randomInRange(0, gameTips.length-1+6))>gameTips.length-1)
        {
            switch(tipChoice-gameTips.length)
            {
                case 0:
                case 1:
                    tipChoice=1;
                    break;                              
                
                case 2:
                case 3:
                    tipChoice=4;
                    break;

                case 4:
                case 5:
                    tipChoice=7;
                    break;
            }
        }
        
        textLines=null;
        textLines=Util.wrapText(gameTips[tipChoice], Fonts.smallFont, 220);
        
        SoundSetting.stopSoundEffect();
        
        // HUD images are loaded here because play follows directly after loading.
        loadHudImages();
        
        // loadStep must be back at 0 before the thread starts; otherwise the thread would see the
        // 100 left by the previous load and exit at once.
        loadStep=0;	
        loadProgress=0;

        if(loadingImage==null)
        {
            loadingImage=Util.loadImage("loading");
        }
        if(loadingBar==null)
        {
            loadingBar=Util.loadImage("jinducao");
        }
        loadingFrames=0;
        
        startLoadingThread();    
    }
    
    /**
     * Leave hook of state 3; loadingBar is kept for the next load.
     */
    private static void releaseLoading()
    {
        textLines=null;
        loadingImage=null;
        Windows.clearAllWindows();        
    }    
    
    public static final int getLoadStep()
    {
    	return loadStep;
    }
    
    public final static int advanceLoad()
    {
    	return advanceLoadStep();
    }
    
    /**
     * Per-frame update of state 3. For example, with loadStep 40 the shown progress climbs to 40
     * and then waits; only when both reach 100 does applyNextAction run, and resetting
     * loadProgress stops it running again.
     */
    private static void updateLoading()
    {
        loadProgress++;
        loadProgress=Math.min(loadStep, loadProgress);
        if(loadProgress>=100 && loadStep>=100)
        {
            loadProgress=0;
            applyNextAction();
        }
    }
    
    private static void drawLoadingScene(Graphics g)
    {
        clearScreen(g, 0);
        
        g.setColor(0x7badff);
        g.drawString("游戏提示", 120, 106, 17);
        Util.drawLines(textLines, 120, 106+Fonts.lineHeight+20, 0,0xffffff,33);
        
        // Filled width in pixels: at 50 % it is 120 of the 240-px screen.
        int progressWidth=(loadProgress*240)/100;
        	
        loadingFrames++;		
        // The percentage number is drawn 21 px left of the filled edge, above the bar.
        Util.drawNumber(g, smallNumImage, loadProgress+"",progressWidth-21, 312-loadingImage.getHeight(), 36, 0x10);
        // The clip limits the three loadingImage copies to the filled part, so the bar grows from
        // left to right.
        g.setClip(0, 290, progressWidth, 30);
        
        g.drawImage(loadingImage, 0, 315, 36);
        g.drawImage(loadingImage, 240, 315, 40);        
        g.drawImage(loadingImage, 120, 315, 33);
        
        g.setClip(0, 0, 240, 320);
        // loadingBar is drawn after the clip is reset, over the full width.
        g.drawImage(loadingBar, 0, 318, 36);
    }
    
    private static void paintLoadingView(Graphics g)
    {
        drawLoadingScene(g);
    }  
    
    /**
     * Enter hook of state 9: wraps the first help string at 220 px.
     */
    public static final void loadTipText()
    {
        textLines=null;
        textLines=Util.wrapText(helpLines[0], Fonts.smallFont, 220);
    }
    
    public static final void resetHelpPage()
    {
        textLines=null;
        pageIndex=0;
    }
    
    /**
     * Back returns to the previous screen; keys 8 and 4 turn pages within 0..pageCount-1. Every
     * pending key is consumed each frame.
     */
    public static final void updateHelp()
    {
        if(Keys.isPending(8192))
        {
            Keys.clearPending();
            setState(prevState);
        }
        
        if(Keys.isPending(8))
        {
            if (pageIndex<pageCount-1)
            {
                pageIndex++;
            }
        }
        else if(Keys.isPending(4))
        {
            if(pageIndex>0)
            {
                pageIndex--;
            }
        }      
        Keys.clearPending();
    }			

    /**
     * Help screen: bordered panel with a title, the current page, and the back label on the right
     * soft key.
     */
    public static final void paintHelp(Graphics g)
    {
        clearScreen(g, 0);
        drawBorders(g, panelY);
        Util.drawOutlinedText(g, "帮助", 120, panelY-5, 33, 0xffcf00, 0xffffffff);

        drawPagedText(g);

        drawSoftKeys(g,"",Fonts.softKeyLabels[1],0xffcf00,0);
    }
    
    /**
     * Draws one page of eight lines from textLines with page arrows. Example: 17 lines give
     * (16/8)+1 = 3 pages; an empty array gives (-1/8)+1 = 1 page, since integer division truncates
     * toward zero.
     */
    private static void drawPagedText(Graphics g)
    {
        pageCount=((textLines.length-1)/8)+1;
        // An out-of-range index is folded back into range with a modulo.
        if(pageIndex>=pageCount || pageIndex<0)
        {
            pageIndex=(pageIndex+pageCount)%pageCount;
        }
        int startIndex=pageIndex*8;
        // Lines are spaced 3 px more than the font line height.
        int lineHeight=Fonts.lineHeight+3;
        
        for(int i=0; i<8;i++)
        {
            if(startIndex+i>=textLines.length)
                break;
            
            Util.drawOutlinedText(g, textLines[startIndex+i], 120, panelY+8+lineHeight*i, 0x11, 0xffcf00, 0xffffffff);
        }
        // Arrows show only when a previous or next page exists.
        if(pageIndex!=0)
            Util.drawOutlinedText(g, "<<", 105, 295, 0x11, 0xffcf00, 0xffffffff);
        
        if(pageIndex!=pageCount-1)
            Util.drawOutlinedText(g, ">>", 135, 295, 0x11, 0xffcf00, 0xffffffff);
    }
    
    public static final void loadAboutText()
    {
        textLines=null;
        textLines=Util.wrapText(aboutLines[0], Fonts.smallFont, 220);
    }
    
    public static final void resetAboutPage()
    {
        textLines=null;
        pageIndex=0;
    }
    
    /**
     * Same key handling as updateHelp; pageCount is shared, so it reflects the last drawPagedText
     * call.
     */
    public static final void updateAbout()
    {
        if(Keys.isPending(8192))
        {
            Keys.clearPending();
            setState(prevState);
        }
        
        if(Keys.isPending(8))
        {
            if (pageIndex<pageCount-1)
            {
                pageIndex++;
            }
        }
        else if(Keys.isPending(4))
        {
            if(pageIndex>0)
            {
                pageIndex--;
            }
        }
        Keys.clearPending();
    }
    
    public static final void paintAbout(Graphics g)
    {
        clearScreen(g, 0);
        drawBorders(g, panelY);
        Util.drawOutlinedText(g, "关于", 120, panelY-5, 33, 0xffcf00, 0xffffffff);

        drawPagedText(g);

        drawSoftKeys(g,"",Fonts.softKeyLabels[1],0xffcf00,0);
    }
      
    /**
     * Enter hook of the pause menu (state 7): resets the cursor, stops sound effects and opens its
     * window sized for the four entries.
     */
    public static final void initOptionsMenu()
    {
        menuIndex=0;
        
        SoundSetting.stopSoundEffect();
        
        dialogX=60;
        // Vertically centres a box of one row per submenu item, each Fonts.lineHeight+5 tall, plus 20 px.
        dialogY=(320-subMenuItems.length*(Fonts.lineHeight+5)-20)/2;
        // The window is 120 px wide at x 60 and one row of Fonts.lineHeight+5 per entry plus 10 px
        // tall; its id is kept for showOptionsDialog to close.
        Windows.mainWindowId=Windows.openWindow(dialogX, dialogY, 120, subMenuItems.length*(Fonts.lineHeight+5)+10, 1, -1879048192, 3);
    }
    
    public static final void showOptionsDialog()
    {
        Windows.closeWindow(Windows.mainWindowId);
    }
    
    /**
     * Pause menu update: continue, help, sound settings or return to the title, with back resuming
     * play.
     */
    public static final void updateMainMenu()
    {
        // Key 16 opens the event/task screen only while the player's first stat (stats[0]) is above
        // zero.
        if (Keys.isPending(16)&&player.stats[0] > 0)
        {
            // 可切换到任务栏
            GameMenu.openTab((byte)0);
            GameMenu.openPage(11);
            GameMenu.cursor = 0;
            setState(20);
            Keys.clearPending();
        }
        else
        {
            moveMenuCursor(subMenuItems);
            if(Keys.isPending(20480))
            {
                Keys.clearPending();
                switch(menuIndex)
                {
                    // Continue resumes the screen that opened the menu only when that was 4 or 16.
                    // After visiting help from here, prevState is 9 when the menu returns, so this
                    // picks 4.
                    case 0:
                        //进入游戏
                        if(prevState!=4 && prevState!=16)
                            setState(4);
                        else
                            setState(prevState);
                        break;

                    case 1:
                        setState(9);    
                        break;

                    case 2:            
                        setState(21);            
                        break;

                    // Going to 99 asks for confirmation before the map is released.
                    case 3:
                        //返回主菜单
                        setState(99);
                        break;                

                }
            }
            else if(Keys.isPending(8192))
            {
                // Back always resumes play in state 4.
                Keys.clearPending();
                setState(4);
            }	
        }
    }
    
    /**
     * Draws the world, then the pause entries once all windows have finished opening, with the
     * selected entry in red, soft keys, and a blinking shop hint.
     */
    public static final void paintMainMenu(Graphics g)
    {
        paintWorld(g);
        g.setClip(0, 0, 240, 320);
        // Entries wait until the window's opening animation is done.
        if(!Windows.allWindowsOpen) 		{
            return;
        }
        int color = 0;
        for(int i=0; i<subMenuItems.length; i++)
        {
            if(menuIndex==i)
            {
                color=0xff000c;
            }
            else
            {
                color=0xffcf00;
            }
            Util.drawOutlinedText(g, subMenuItems[i], 120, dialogY+6+(Fonts.lineHeight+5)*i, 17, color, 0x8d560f);
        }
        drawSoftKeys(g, "确定", "返回", 0x0, 0xFFFFFF);
        
        // Nine-frame blink: counts 1..7 are blue, 8 is white, and at 9 the counter resets to 0 and
        // that frame draws the hint in black.
        blinkTimer++;
        int blinkColor = 0;
        
        if (blinkTimer > 8) {
            blinkTimer=0;
        } else if (blinkTimer > 7) {
            blinkColor=0xffffff;
        } else {
            blinkColor = 0x04a4e8;
        }
        
        if(blinkTimer>99999999)
        {
            blinkTimer=0;
        }
        
        Util.drawOutlinedText(g, "按0键进入随身的商店",120, 317, 33,blinkColor,0x0);
    }
    
    /**
     * Death screen: back releases the map, including its animations, and returns to the title.
     */
    private static void updateDeathScreen()
    {
        if(Keys.isPending(8192))
        {
            Keys.clearPending();
            releaseMapData(true);
            setState(2);
        }
    }
    
    private static void paintDeathScreen(Graphics g)
    {
        clearScreen(g, 0);
        Util.drawOutlinedText(g,"你已经死亡。", 120, 160, 33, 0xffcf00, 0x8d560f);
        drawSoftKeys(g,null,"返回", 0xffcf00, -1);
    }
    
    /**
     * Enter hook of state 21: puts the cursor on the current setting, 0 for music on and 1 for
     * off.
     */
    private static void setSoundMenuIndex()
    {
        if(SoundSetting.musicOn)
            menuIndex=0;
        else
            menuIndex=1;       
    }

    /**
     * Option 0 turns music on and any other option turns it off; both confirm and back return to
     * the previous screen.
     */
    private static void updateSoundMenu()
    {
        moveMenuCursor(SoundMenu.options);
        if(Keys.isPending(20480))
        {
            Keys.clearPending();
            
            if(menuIndex==0)
            {
                SoundSetting.musicOn=true;
                Music.play(0);             
            }
            else
            {
                SoundSetting.musicOn=false;
                Music.stop();
            }
            setState(prevState);
        }
        else
        {
            if(Keys.isPending(8192))
            {
                Keys.clearPending();
                setState(prevState);
            }
        }
    }

    private static void paintSoundMenu(Graphics g)
    {
        clearScreen(g, 0);
        
        for(int i=0; i<SoundMenu.options.length; ++i)
        {
            Util.drawOutlinedText(g, SoundMenu.options[i], 120, 106+(Fonts.lineHeight+5)*i, 17, 0, 0xffffff);
        }
        Util.drawOutlinedText(g, SoundMenu.options[menuIndex], 120, 106+(Fonts.lineHeight+5)*menuIndex, 17, 0x00ff00, 0xffffff);
        drawSoftKeys(g,"确定","取消", 0, 0xffffff);
    }
    
    /**
     * Sound prompt after the logo: confirm starts music, back turns it off and drops the prompt
     * images, and both go to the title.
     */
    private static void updateRestartConfirm()
    {
        if(Keys.isPending(20480))//确定键
        {
            Keys.clearPending();
            SoundSetting.musicOn=true;
            Music.play(0);
            setState(2);
            if(!SaveGame.saveExists())
                menuIndex=0;
        }
        else if(Keys.isPending(8192))
        {
            Keys.clearPending();
            needSoundImage=null;
            choseImage=null;
            SoundSetting.musicOn=false;
            setState(2);
            if(!SaveGame.saveExists())
                menuIndex=0;
        }
    }

    /**
     * Draws the prompt image centred, then the two halves of the chose image in the bottom-left
     * and bottom-right corners as soft-key labels.
     */
    private static void paintRestartConfirm(Graphics g)
    {
        clearScreen(g, 0);
        g.drawImage(needSoundImage, 120, 160, 3);
        g.setColor(0xffcf00);
        g.drawRegion(choseImage, 0, 0, choseImage.getWidth()/2, choseImage.getHeight(), 0, 0, 320, 36);
        g.drawRegion(choseImage, choseImage.getWidth()/2, 0, choseImage.getWidth()/2, choseImage.getHeight(), 0, 240, 320, 0x28);
    }

    /**
     * Enter hook of state 4: clears the stun flag, builds pending map sprite images and loads the
     * three HUD hint images once.
     */
    private static void loadHintImages()
    {
        Hero.stunned=false;
        SpriteSheet.createPendingImages(GameData.mapSpriteSheets);
        
        // Only hintImage is tested; the three images are always loaded together.
        if(hintImage==null)
        {
            hintImage=Util.loadImage("tishi");
            statusImage=Util.loadImage("shuxing");
            menuImage=Util.loadImage("caidan");
        }
    }
    
    /**
     * One frame of play logic: update the scene, send a dead hero to state 23, and let the skip
     * key finish a scene.
     */
    private static void updateGameLogic()
    {   
        // Captured before updateScene, which may end the scene; the skip key only works if a scene
        // was already playing at the start of the frame.
        boolean hasMapScripts=activeMapIndex>=0;
        updateScene();
        
        if(Hero.dead)
        {
            Keys.clearPending();
            setState(23);
            return;
        }
        maybeFinishScene(hasMapScripts); 
    }
    
    /**
     * Per-frame update of state 4: a position trigger, play logic, then menu and quick-potion
     * keys, all gated on stats[0] > 0.
     */
    private static void updateGameInput()
    {  
        // On map 2, under the ah values tested here, walking left of x 210000 (about 820 px, as
        // positions are 8.8 fixed point) hands over to state 11.
        if(ah.g==2 && !ah.f && currentMap==2)
        {
            if(player.positionX<210000)
            {
                setState(11);
            }
        }       
        updateGameLogic();  
        
        // Key 4096 opens the pause menu, 8192 the game menu at page 0, and 16 the task tab of the
        // game menu.
        if(Keys.isPending(4096) && player.stats[0] > 0)
        {
            Keys.clearPending();
            setState(7);//设置
        }
        else
        if(Keys.isPending(8192)&&player.stats[0] > 0)
        {
            Keys.clearPending();
            setState(20);  
            GameMenu.openPage(0);
            GameMenu.cursor=0;
        }
        else if(Keys.isPending(16)&&player.stats[0] > 0)
        {
            GameMenu.openTab((byte)0);
            GameMenu.openPage(11);
            GameMenu.cursor = 0;
            setState(20);
            Keys.clearPending();
        } 
        
        // Quick heal: item ids 4096 to 4099 are tried in order and the first that succeeds stops
        // the chain; a message appears if HP is already full or none can be used.
        if (Keys.isPending(1024)&&player.stats[0] > 0){
            if (player.stats[0]>=player.stats[1]){
                player.showMessage(0, "血已满", (byte)1);
            }else if (!player.useItem(4096)&&
                    !player.useItem(4097)&&
                    !player.useItem(4098)&&
                    !player.useItem(4099)){
                player.showMessage(0, "药品不足", (byte)1);
            }
        }
        
        // Quick mana works the same with item ids 4100 to 4103.
        if (Keys.isPending(2048)&&player.stats[0] > 0){
            if (player.stats[2]>=player.stats[3]){
                player.showMessage(0, "魔法已满", (byte)1);
            }else {
                if(player.useItem(4100))
                {
                    return;
                }else if (player.useItem(4101)){
                    return;
                }else if (player.useItem(4102)){
                    return;
                }else if (player.useItem(4103)){
                    return;
                }else{
                    player.showMessage(0, "没有魔法药剂了", (byte)1);
                }
            }
        }
    }
    
    /**
     * Draws the world, then the hint image centred on the bottom edge and the menu and status
     * images in the bottom corners, lifted by menuOffset.
     */
    private static void paintGameHud(Graphics g)
    {
        paintWorld(g);
        g.drawImage(hintImage, 120, 320, 33);
        g.drawImage(menuImage, 0, 320-menuOffset, 36);
        g.drawImage(statusImage, 240, 320-menuOffset, 40);
    }
    
    /**
     * Formats milliseconds as hours, minutes and seconds, leaving out zero hours or minutes.
     * Example: 3725000 gives 3725 s, then 1 hour with 125 left, then 2 minutes with 5 left:
     * "1小时2分5秒". Zero gives "0秒".
     */
    private static String formatTime(long time)
    {
        // time is in milliseconds
        String result="";
        long seconds=time/1000;
        
        if(seconds/3600>0)
        {
            result+=(seconds/3600)+"小时";
            seconds=seconds%3600;
        }
        if(seconds/60>0)
        {
            result+=(seconds/60)+"分";
            seconds=seconds%60;
        }
        result+=(seconds)+"秒";
        
        return result;
    }
    
    /**
     * Draws a full game frame: tiles, actors and HUD, windows above actors, floating text and
     * cinematic bars, then the countdown when enabled.
     */
    public static final void paintWorld(Graphics g)
    {
        clearScreen(g, 0);
        Windows.setFullScreenClip();//设定clip
        // drawWorld also applies the screen-flash effect and draws the HUD in most states.
        drawWorld(g);
        Windows.drawWindowsOverActors(g);
        FloatingText.drawAndAge(g);
        Windows.drawCinematicBars(g);
        
        // countdown: when it runs out the death screen is shown
        if (isFading)
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString(formatTime(frameCounter), 235, 10, Graphics.TOP|Graphics.RIGHT);
            
            if (!skipFade)
            {
                frameCounter-=50;
            }
            if (frameCounter<0)
            {
                isFading=false;
                setState(23);
            }
        }
    }
    
    /**
     * Per-frame update of state 19, a scripted scene: keys are discarded so the player cannot act,
     * then actors and the script advance and the view follows the camera.
     */
    private void updateMapFrame()
    {
        Keys.clearPending();
        
        updateActorsLogic();
        updateScriptScene();
        
        mapView.followCamera(Camera.viewX, Camera.viewY, needRedraw);
        needRedraw=false;
    }
    
    private void paintMapFrame(Graphics g)
    {
        paintWorld(g);
    }
    
    /**
     * Enter hook of state 18: loads the prompt, its signs and the choices for taskIndex, then
     * opens the prompt window at the bottom and the list window in the middle.
     */
    private static void initTaskDialog()
    {
        infoText=GameData.choicePrompts[taskIndex];
        infoSigns=GameData.choicePromptSigns[taskIndex];
        choices=GameData.choiceEntries[taskIndex];        
        charStart=0;
        charEnd=infoText.length();
        
        // Three or more choices show three rows, otherwise two, so the list needs at least two
        // entries.
        if(choices.length>=3)
            setChoiceRange((byte)3, (byte)choices.length);
        else
            setChoiceRange((byte)2, (byte)choices.length);
        
        int windowX=10;
        int windowY=230;
        int windowWidth=220;
        int windowHeight=80;
        int windowStyle=6;
        
        Windows.mainWindowId=Windows.openWindow(windowX, windowY, windowWidth, windowHeight, windowStyle, Windows.dialogFillColor, 3);
        dialogBox=new int[] {0, windowX, windowY, windowWidth, windowHeight};
        
        windowX=50;
        // Height uses the font of screenGraphics, the Graphics saved by the last paint call: three
        // lines plus 8 px, but at least 64, centred on y 160.
        windowHeight=Math.max(screenGraphics.getFont().getHeight()*3+8, 64);
        windowY=160-windowHeight/2;
        windowWidth=140;
        windowStyle=6;

        // The list window's id is kept separately so releaseTaskMenus can remove both windows.
        Windows.listWindowId=Windows.openWindow(windowX, windowY, windowWidth, windowHeight, windowStyle, Windows.dialogFillColor, 3);
        dialogBoxInfo=new int[] {0, windowX, windowY, windowWidth, windowHeight};
        
        Keys.clearPending();
    }
    
    /**
     * Leave hook of state 18: removes both windows and discards pending keys.
     */
    private static void releaseTaskMenus()
    {
        Keys.clearPending();
        Windows.removeWindow(Windows.mainWindowId);
        Windows.removeWindow(Windows.listWindowId);        
    }
    
    /**
     * Sets the visible row count and total, and puts the cursor and scroll back at the top.
     */
    private static void setChoiceRange(byte start, byte end)
    {
        choiceStart=start;
        choiceEnd=end;
        choiceIndex=0;
        choiceScroll=0;
    }
    
    /**
     * Choice screen update: keys 1 and 2 move the cursor with scrolling and wrap, key 8 pages the
     * prompt text, and key 16384 records the choice and returns to the event runner.
     */
    private static void updateChoiceInput()
    {
        updateActors();
        
        // Input waits until the windows have finished opening; actors keep animating meanwhile.
        if(!Windows.allWindowsOpen)
            return;
        if(Keys.isPending(1))
        {
            choiceIndex--;
            
            // Moving the cursor above the window scrolls the window up by one.
            if(choiceIndex < choiceScroll)
            {
                choiceScroll--;
            }
            // Wrapping up from the top shows the last rows. With 4 choices and 3 rows the cursor
            // goes to 3 and the scroll to 4-3 = 1, showing rows 1..3.
            if(choiceIndex==-1)
            {
                choiceIndex=choices.length-1;
                choiceScroll=(byte)(choiceEnd-choiceStart);
            }                
            Keys.clearPending();
        }
        else if(Keys.isPending(2))
        {
            choiceIndex++;
            // Moving down onto a hidden row scrolls by one while rows remain. With 4 choices and 3
            // rows, going from 2 to 3 raises the scroll to 1; going past 3 wraps to 0 below.
            if((choiceIndex >= choiceStart)&&(choiceIndex <= choiceEnd))
            {
                if(choiceScroll+choiceStart<choiceEnd)
                {
                    choiceScroll++;
                }
            }
            if(choiceIndex==choices.length)
            {
                choiceIndex=0;
                choiceScroll=0;
            }
            Keys.clearPending();
        }
        // charEnd was trimmed by the last drawRichText, so a partial page continues from there and
        // a final page restarts from the beginning.
        if(Keys.isPending(8))
        {
            if(charEnd==infoText.length())
            {
                charStart=0;
                charEnd=infoText.length();
            }
            else
            {
                charStart=charEnd;
                charEnd=infoText.length();
            }
            Keys.clearPending();
        }
        if(Keys.isPending(16384)&& choiceIndex !=-1)
        {
            // The chosen index is stored per task in GameData.chosenIndices for the script to read once state 16
            // runs.
            GameData.chosenIndices[taskIndex]=choiceIndex;
            setState(16);
            Keys.clearPending();
        }
    }
    
    /**
     * Draws the world, then, once the windows are open, four lines of prompt text and the visible
     * choices.
     */
    private static void paintChoice(Graphics g)
    {
        paintWorld(g);
        if(Windows.allWindowsOpen)
        {
            // An outline colour of -1 draws the text without an outline.
            drawRichText(g, infoText, infoSigns, 4, dialogBox, -1);
            drawChoiceItems(g, dialogBoxInfo,0xfccda4, 0);
        }        
    }
    
    /**
     * Draws choiceStart rows from choiceScroll, each Fonts.lineHeight tall from 3 px under the box
     * top; the highlighted choice uses 0xffff.
     */
    private static void drawChoiceItems(Graphics g,int []box ,int foreColor,int outlineColor)
    {
        int startX=box[1];
        int startY=box[2]+3;
        int maxWidth=box[3];
        int lineSpacing=Fonts.lineHeight;
        
        for(int i=choiceScroll; i<choiceStart+choiceScroll;i++)
        {
            if(choiceIndex ==i)
            {
                Util.drawTextInBox(g, choices[i], startX, startY+lineSpacing*(i-choiceScroll), maxWidth, Fonts.lineHeight, 0xffff, outlineColor);
            }
            else
            {
                Util.drawTextInBox(g, choices[i], startX, startY+lineSpacing*(i-choiceScroll), maxWidth, Fonts.lineHeight, foreColor,outlineColor);
            }
        }
    }
    
    /**
     * Draws text from charStart to charEnd character by character, applying signs, wrapping at the
     * box's right edge and stopping after lineCount lines. It lowers charEnd where the page ends,
     * or raises it to the text length once the last character is drawn.
     */
    private static void drawRichText(Graphics g, String text, short[] signs, int lineCount, int [] box, int outlineColor)
    {
        int startX=box[1];
        int startY=box[2]+3;
        
        char character;
        int linesDrawn=0;
        boolean isNewLine=false;
        g.setColor(0xfccda4);
        g.setFont(Fonts.smallFont);       
    
        for(int index=charStart; index<charEnd; ++index)
        {

            int signCount=0;
            isNewLine=false;
            // signs holds (index, code, data) triplets; only the first triplet for a character
            // applies because of the break below.
            for(int s=0; s<signs.length/3; ++s)
            {
                if(index==signs[signCount+0])
                {
                    // Code 0 forces a new line, code 2 switches colour and font to style data,
                    // code 3 returns to style 0; code 1 has no effect in this method.
                    switch(signs[signCount+1])
                    {
                        case 0:
                            isNewLine=true;
                            break;

                        case 1:
                            break;
                            
                        case 2:
                            short data=signs[signCount+2];                        
                            g.setColor(getColorForStyle(data));
                            g.setFont(getFontForStyle(data));
                            break;

                        case 3:
                            g.setColor(getColorForStyle(0));
                            g.setFont(getFontForStyle(0));
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = "+signs[signCount+1]);
                            break;
                    }
                    break;
                }
                else
                {
                    signCount+=3;                
                }
            }

            character=text.charAt(index);
            // A character wraps when it would cross box[1]+box[3]; with a box at x 10 and width
            // 220, a 12-px character at x 222 would reach 234 and moves to the next line.
            if(isNewLine || startX+g.getFont().charWidth(character)>box[1]+box[3])
            {
                ++linesDrawn;
                startX=box[1];
                startY+=Fonts.lineHeight;
                // Setting charEnd to this index makes the loop stop at its next check, and the
                // next page starts with this character.
                if(linesDrawn>=lineCount)
                {
                    charEnd=index;
                    continue;
                }
            }
            
            savedColor=g.getColor();
        // The four 1-px offset copies in outlineColor form the outline; a negative colour skips
        // them.
        if (outlineColor>=0) {	
            g.setColor(outlineColor);
            g.drawChar(character, startX+1, startY, Graphics.TOP|Graphics.LEFT);
            g.drawChar(character, startX-1, startY, Graphics.TOP|Graphics.LEFT);
            g.drawChar(character, startX, startY+1, Graphics.TOP|Graphics.LEFT);
            g.drawChar(character, startX, startY-1, Graphics.TOP|Graphics.LEFT);
        }
            g.setColor(savedColor);
            g.drawChar(character, startX, startY, Graphics.TOP|Graphics.LEFT);

            startX+=g.getFont().charWidth(character);

            // Reaching the last character marks the page as final, which the key handlers test
            // through charEnd == text length.
            if(index==text.length()-1)
            {
                charEnd=text.length();
            }
        }
    }
    
    /**
     * Creates the dialog portrait once per dialog from GameData.portraitAnimationId, at y 242, the
     * top of the bottom dialog window; -1 for the action or a negative portrait id means no
     * portrait.
     */
    public static final void createSubSprite(int animeIndex)
    {
        if(animeIndex==-1 || GameData.portraitAnimationId<0)
        {
            return;
        }
        
        short data=GameData.portraitAnimationId;
        int x=30;
        if(dialogStyle==1)
        {
            x=200;
        }
        
        // An existing portrait is kept; releaseDialog clears it when the dialog ends.
        if(subSprite==null)
        {
            subSprite=new Animation(GameData.mapAnimations[data], x, 242, animeIndex);
        }
    }
    
    /**
     * Enter hook of state 15: picks the actor, text and signs, creates the portrait, resets the
     * page range and colour, and opens the window for dialogMode.
     */
    private static void initDialogBox()
    {
        dialogActor=Events.findActiveActor(dialogId);
        dialogText=Events.dialogTexts[dialogIndex];
        dialogSigns=Events.dialogSigns[dialogIndex];
        createSubSprite(dialogTarget);
        charStart=0;
        charEnd=dialogText.length();
        dialogColor=0xffff;       //对话框字体颜色 
        
        int xWindow,yWindow,wWindow,hWindow,bgStyle,fillColor;
        // Modes 0, 2 and 3 share the bottom 220 x 64 window; any other mode than these and 1 opens
        // no window and leaves dialogBox as it was.
        switch(dialogMode)
        {            
            case 2:
            case 0:
            case 3:
                xWindow=10;
                yWindow=242;
                wWindow=220;
                hWindow=64;
                bgStyle=6;
                fillColor=Windows.dialogFillColor;
                Windows.mainWindowId=Windows.openWindow(xWindow, yWindow, wWindow, hWindow, bgStyle, fillColor, 3);
                dialogBox=new int[] {0, xWindow, yWindow, wWindow, hWindow};
            	break;
            
            // Mode 1 uses a 200 x 80 window in the middle of the screen.
            case 1:
            	xWindow=20;
                yWindow=120;
                wWindow=200;
                hWindow=80;
                bgStyle=6;
                fillColor=Windows.dialogFillColor;
                
                Windows.mainWindowId=Windows.openWindow(xWindow, yWindow, wWindow, hWindow, bgStyle, fillColor, 3);
                dialogBox=new int[] {0, xWindow, yWindow, wWindow, hWindow};
            	break;
        }
    }
    
    /**
     * Leave hook of state 15: drops the dialog references and releases the portrait.
     */
    private static void releaseDialog()
    {
        if(dialogActor!=null)
        {
            dialogActor=null;
        }
        dialogText=null;
        dialogSigns=null;
        dialogBox=null;
        if(subSprite!=null)
        {
            subSprite.release();
            subSprite=null;
        }
    }
    
    /**
     * Updates only the actors already active, without activating or deactivating any; the dialog
     * and choice screens use it so actors keep animating behind the text.
     */
    public static final void updateActors()
    {
        // The next slot is read before update() so the actor may be removed during its update.
        for(int i=firstActive; i>=0; i=sortCursor) 
        {
            sortCursor=nextActorIndex[i];            
            Actor local=actors[i];
            local.update();
        }
    }
    
    /**
     * Dialog update: in mode 2 it presses the key by itself after a delay; a key press then shows
     * the next page or closes the window and resumes the event runner in state 16.
     */
    private static void updateDialog()
    {
        updateActors();
        // Input waits until the window has finished opening.
        if(!Windows.allWindowsOpen) 
        {
            return;
        }
        
        switch(dialogMode)
        {
            
            // Mode 2 advances on its own: after 19 frames without the key it sets the key bit in
            // Keys.pendingBits itself, and the press check below handles it as a real press.
            case 2:
                // auto-advance: simulate the key press after a delay
                if(Keys.isPending(16384))
                {
                    blinkCounter=0;
                }
                else
                {
                    blinkCounter++;
                    // The key bit is set on the 19th frame without a press, since the counter must
                    // exceed 18.
                    if(blinkCounter>18)
                    {
                        blinkCounter=0;
                        Keys.pendingBits|=0x4000;
                    }
                }
                break;
            default:
                break;
        }
        if(Keys.isPending(16384))
        {
            // charEnd equals the text length only after drawDialogText has reached the last
            // character, so the window closes only after the final page has been drawn.
            if(charEnd==dialogText.length())
            {
                Windows.closeWindow(Windows.mainWindowId);
                setState(16);
            }
            else
            {
                charStart=charEnd;                
                charEnd=dialogText.length();                
                // The next page resumes in the colour the previous page ended in.
                dialogColor=savedColor;
            }
            Keys.clearPending();
        }
    }
    
    /**
     * Draws the world and then the dialog: modes 0 and 3 add the portrait, mode 1 only the text,
     * and mode 2 draws nothing over the world.
     */
    private static void paintDialog(Graphics g)
    {
        paintWorld(g);
        switch(dialogMode)
        {
            case 0:
            case 3:
                if(dialogStyle==0)
                {
                    if(Windows.allWindowsOpen)
                    {
                        if(subSprite!=null)
                        {
                            drawSpriteFrame(g, subSprite);
                        }
                        drawDialogText(g, 2, -1, dialogBox, 0);
                    }
                }
                else
                {
                    // A non-zero dialogStyle makes the portrait face the other way.
                    if(Windows.allWindowsOpen)
                    {                        
                        if(subSprite!=null)
                        {
                            subSprite.facing=-1;
                            drawSpriteFrame(g, subSprite);
                        }
                        drawDialogText(g, 2, -1, dialogBox, 0);
                    }
                }
                break;
            case 1:
                if(Windows.allWindowsOpen)
                {
                    drawDialogText(g,2,-1,dialogBox,0);
                }
                break;
            case 2:
                return;         
        }
    }
    
    /**
     * Dialog version of drawRichText: 4 px padding, starts in dialogColor, itemId above 0 fills a
     * red highlight bar on that row, and yPixleAnm is the number of lines per page.
     */
    public static final void drawDialogText(Graphics g,int yPixleAnm,int itemId,int [] bounds,int outlineColor)
    {
        int startX=bounds[1]+4;
        int startY=bounds[2]+4;
        int linesDrawn=0;
    
        char character;    
        if(itemId>0) 
        {
            g.setColor(0xff0000);
            g.fillRect(startX, startY+itemId*Fonts.lineHeight, bounds[3], Fonts.lineHeight);
        }
        
        g.setColor(dialogColor);    
        g.setFont(Fonts.smallFont);       
        
        for(int index=charStart; index<charEnd; ++index)
        {

            int signCount=0;
            boolean isNewLine=false;
            for(int s=0; s<dialogSigns.length/3; ++s)
            {
                if(index==dialogSigns[signCount+0])
                {
                    switch(dialogSigns[signCount+1])
                    {
                        case 0:
                            isNewLine=true;
                            break;

                        // Because paint redraws the page every frame, a code-1 sign calls
                        // performAction with data-1 on every frame the page is shown.
                        case 1:
                            if(dialogActor!=null)
                            {
                            	dialogActor.performAction(dialogSigns[signCount+2]-1);
                            }
                            break;

                        case 2:
                            short data=dialogSigns[signCount+2];                        
                            g.setColor(getColorForStyle(data));
                            g.setFont(getFontForStyle(data));
                            break;

                        case 3:
                            g.setColor(getColorForStyle(0));
                            g.setFont(getFontForStyle(0));
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = "+dialogSigns[signCount+1]);
                            break;
                    }
                    break;
                }
                else
                {
                    signCount+=3;                
                }
            }

            character=dialogText.charAt(index);
            if(isNewLine || startX+g.getFont().charWidth(character)>bounds[1]+bounds[3])
            {
                ++linesDrawn;
                startX=bounds[1]+4;
                startY+=Fonts.lineHeight;
                // Setting charEnd here ends the loop; updateDialog starts the next page at this
                // character.
                if(linesDrawn>=yPixleAnm)
                {
                    charEnd=index;
                    continue;
                }
            }
            
            savedColor=g.getColor();
        if (outlineColor>=0) {	
            g.setColor(outlineColor);
            g.drawChar(character, startX+1, startY, Graphics.TOP|Graphics.LEFT);
            g.drawChar(character, startX-1, startY, Graphics.TOP|Graphics.LEFT);
            g.drawChar(character, startX, startY+1, Graphics.TOP|Graphics.LEFT);
            g.drawChar(character, startX, startY-1, Graphics.TOP|Graphics.LEFT);
        }
            g.setColor(savedColor); 
            g.drawChar(character, startX, startY, Graphics.TOP|Graphics.LEFT);

            startX+=g.getFont().charWidth(character);

            if(index==dialogText.length()-1)
            {
                charEnd=dialogText.length();
            }
        }
        // Stored so updateDialog can carry the current colour into the next page.
        savedColor=g.getColor();
    }
    
    public static final Font getFontForStyle(int dataSource)
    {
        // Style rows in GameData.textStyles are (colour type, font type). A font type outside 0..2 falls back to
        // Fonts.smallFont.
        short typeData=GameData.textStyles[dataSource][1];
        Font font=Fonts.smallFont;
        switch(typeData)
        {
            case 0:
                font=Fonts.smallFont;
                break;
            case 1:
                font=Fonts.smallBoldFont;
                break;
            case 2:
                font=Fonts.largeFont;
                break;
        }        
        return font;
    }   
    
    public static final int getColorForStyle(int dataSource)
    {
        short typeData=GameData.textStyles[dataSource][0];
        int color=0;
        switch(typeData)
        {
            case 0:
                color=0xffffff;
                break;
            default:
                // Colour type 0 is white; any other type indexes Fonts.styleColors and must be within its
                // length.
                color=Fonts.styleColors[typeData];        
        }
        return color;
    }
    
    /**
     * Returns 20 for index 0 and Fonts.spacings[index] for any other index, which must be within
     * that array.
     */
    public static final int getSpacing(int dataSource)
    {
        int spacing=0;
        switch(dataSource)
        {
            case 0:
                spacing=20;
                break;
            default :
                spacing=Fonts.spacings[dataSource];
        
        }
        return spacing;
    }
    
    /**
     * Advances and draws one frame. Returns true once the sprite reports hasStatus(4), which paintMenu
     * also uses as the end-of-animation test.
     */
    public static final boolean drawSpriteIfAlive(Graphics g,Animation sprite)
    {
        if(sprite==null)
        {
            return false;
        }
        
        // Advances before drawing, unlike drawSpriteFrame, which draws first.
        sprite.advance();
        sprite.drawAtActor(g, null);
        if(sprite.hasStatus(4))
        {
            return true;
        }
        return false;
    }
    
    public static final void drawSpriteFrame(Graphics g,Animation sprite)
    {
        // Pending map sprite images are built first so the sprite has images to draw.
        SpriteSheet.createPendingImages(GameData.mapSpriteSheets);
        if(sprite==null)
        {
            return;
        }
        
        sprite.drawAtPosition(g);
        sprite.advance();
    }
    
    /**
     * Leave hook of state 16: stops the event runner and drops pending keys.
     */
    private static void clearMapFlag()
    {
        Events.running=false;
        Keys.clearPending();
    }
    
    /**
     * State 16 update: runs the current event, which may switch to another state.
     */
    private static void resetMapState()
    {
        Events.runCurrentEvent();
    }
    
    private static void paintMapState(Graphics g)
    {
        paintWorld(g);
    }
    
    /**
     * Called through repaint by run() each frame. It saves the Graphics for other methods, shows
     * the pause screen while paused, and otherwise runs the current state's update then paint; if
     * the update changed the state, nothing is drawn in this call.
     */
    public final void paint(Graphics canvas)
    {
        // After a start-up refusal or exit request, nothing is drawn.
        if(!appRunning)
        {
            return;
        }
        Graphics local=canvas;
        // Saved for code outside paint, e.g. initTaskDialog measures its window with this font.
        screenGraphics=canvas;
        directGraphics=DirectUtils.getDirectGraphics(local);
        // Advances the window animation tick once per paint.
        Windows.frameTick=Windows.nextFrameTick();
        local.setFont(Fonts.smallFont);

        // releasePause clears pendingPause on a back key; the pause screen is drawn only if it is
        // still set, and no update runs while paused.
        if(pendingPause)
        {
            releasePause();
            
            if(pendingPause)
                paintPause(local);
            return;
        }
        
        switch(state)
        {
            // Logo sequence: once the ah.b flag is raised it is cleared, the music setting is
            // copied from ah.c, and the game goes to the sound prompt 22 when ah.g is 0, else to
            // the title.
            case 0:
                ah.b();
                if(0==state)
                {
                    if(ah.b)
                    {
                        ah.b=false;
                        SoundSetting.musicOn=ah.c;
                        if(ah.g==0)
                        {
                            setState(22);
                            return;
                        }
                        setState(2);
                        return;
                    }
                    ah.a(local);   
                }
                break;
                
            case 2:
                updateMenu();
                if(state==2)
                {
                    paintMenu(local);
                    return;
                }
                break;
                
            case 3:
                updateLoading();
                if(state==3)
                {
                    paintLoadingView(local);
                    return;
                }
                break;
                
            case 4:
                updateGameInput();
                if(state==4)
                {
                    paintGameHud(local);
                    return;
                }
                break;
                
            case 7:
                updateMainMenu();
                if(state==7)
                {
                    paintMainMenu(local);
                    return;
                }
                break; 
                
            // Exit sequence: appRunning takes the result of ah.c(), and a raised ah.b flag returns
            // to the title instead.
            case 8:
                Keys.clearPending();
                appRunning=ah.c();
                if(8==state)
                {
                    if(ah.b)
                    {
                        ah.b=false;
                        setState(2);
                        return;
                    }
                    ah.c(local);
                }
                break;
                
            case 9:
                updateHelp();
                if(state==9)
                {
                    paintHelp(local);
                    return;
                }
                break;
                
            case 10:
                updateAbout();
                if(state==10)
                {
                    paintAbout(local);
                    return;
                }
                break;
                
            // When the ah.b flag is raised, the hero is moved 20000 units right, e.g. positionX
            // 200000 becomes (220000>>8) = 859 px, and play resumes.
            case 11:              
                Keys.clearPending();
                ah.a();
                if(11==state)
                {
                    if(ah.b)
                    {
                        ah.b=false;                        
                        int x=(player.positionX+20000)>>8;
                        int y=player.positionY>>8;
                        player.placeAt(x, y);
                        setState(4);
                        return;
                    }
                    ah.b(local);
                }                
                break;
                
            // Unlike most states, the task screen paints without returning early.
            case 14://任务选择  
                updateTaskMenu();
                if(14==state)
                {
                    paintTaskMenu(local);
                }
                break;
                
            case 15:
                updateDialog();
                if(state==15)
                {
                    paintDialog(local);
                    return;
                }
                break;
                
            case 16:
                resetMapState();
                if(state==16)
                {
                    paintMapState(local);
                    return;
                }
                break;
                
            case 17:
                stepCamera();
                if(state==17)
                {
                    paintCamera(local);
                    return;
                }
                break;
                
            case 18:
                 updateChoiceInput();
                if(state==18)
                     paintChoice(local);
                break;
                
            case 19:
                updateMapFrame();
                if(state==19)
                {
                    paintMapFrame(local);
                    return;
                }
                break; 
                
            case 20:
                updateEvent();
                if(state==20)
                {
                    paintEvent(local);
                    return;
                }
                break;
                
            case 21:
                updateSoundMenu();
                if(state==21)
                {
                    paintSoundMenu(local);
                    return;
                }
                break;
                
            case 22:
                updateRestartConfirm();
                if(state==22)
                {
                    paintRestartConfirm(local);
                    return;
                }
                break;
                
            case 23:
                updateDeathScreen();      
                if(state==23)
                {
                    paintDeathScreen(local);
                    return;
                }
                break;
                
            // Nothing is updated or drawn while state 24 lasts.
            case 24:
                if(state==24)
                {
                    return;
                }
                break;
                
            case 26:
                updateIntro();
                if(state==26)
                {
                    paintSkipScreen(local);
                    return;
                }
                break;
                
            case 99:
                updateReturnConfirm();
                if(state==99)
                {
                    paintReturnConfirm(local);
                    return;
                }
                break;
                
            case 100:
                updateDeleteConfirm();
                if(state==100)
                {
                    paintDeleteConfirm(local);
                    return;
                }
                break;
                
            case 9999:
                updateNoSave();
                if(state==9999)
                {
                    paintNoSave(local);
                    return;
                }
                break; 
        }
    }

    /**
     * Draws the current intro page with the fade overlay and a skip label on the right soft key.
     */
    private void paintSkipScreen(Graphics g)
    {
        // System face, bold style, small size.
        g.setFont(Font.getFont(0, 1, 8));
        // TextMetrics may ask for the intro font's height plus 5 instead of Fonts.lineHeight.
        int height=TextMetrics.useIntroLineHeight?TextMetrics.introFontHeight+5:Fonts.lineHeight;
        // Pages 0 and 1 have their own text; every later page shows the last text.
        if(aboutPage==0)
        {
            for(int i=0; i<introLines.length; i++)
            {
                Util.drawOutlinedText(g, introLines[i], 120, 106+height*i, Graphics.BASELINE|Graphics.HCENTER, 0x0, 0xffffff);
            }
        }
        else if(aboutPage==1)
        {
            for(int i=0; i<storyLines.length; i++)
            {
                Util.drawOutlinedText(g, storyLines[i], 120, 106+height*i, Graphics.BASELINE|Graphics.HCENTER, 0x0, 0xffffff);
            }
        }
        else
        {
            for(int i=0; i<endingLines.length; i++)
            {
                Util.drawOutlinedText(g, endingLines[i], 120, 106+height*i, Graphics.BASELINE|Graphics.HCENTER, 0x0, 0xffffff);
            }
        }         
        paintFade(g);
        drawSoftKeys(g, null, "跳过", 0x000000, 0xFFFFFF);
    }
    
    /**
     * Intro timing: every 31 frames aboutTimer rises. At 31 the screen fades out, at 62 it fades
     * in on page 1, at 124 it fades out, at 155 page 2 appears, and at 248 a further page turn
     * still shows the last text. The intro ends after frame 248 or on key 8192.
     */
    private void updateIntro()
    {
        timer++;
        // The fade-out started at a tick lasts 31 frames, reaching alpha 248, just before the page
        // turn resets it to 255.
        if(timer%31==0)
        {
            aboutTimer++;
            if(aboutTimer%3==1)
            {
                setFade((byte)2);
            }
            else if(aboutTimer%3==2)                
            {
                setFade((byte)1);
                aboutPage++;
            }
        }        
        // Skipping or finishing resets all game data and loads map 0 as a new game.
        if(timer>248 || Keys.isPending(8192))
        {
            Keys.clearPending();            
            GameMenu.hudTaskId=-1;
            
            resetGameData();
            
            nextAction=0;
            switchMap(0);
            // switchMap stored the old map in lastMapId; it is overwritten here with 0, the map
            // being loaded, so step 1 of loading releases animations that map 0 does not use.
            lastMapId = currentMap;
        }
    }
    
    /**
     * Mode 2 starts transparent and darkens; any other mode starts opaque black and brightens.
     */
    public static final void setFade(byte mode)
    {
        if(mode==2)
        {
            fadeAlpha=0;            
        }
        else
        {
            fadeAlpha=255;            
        }
        fadeMode=mode; 
    }

    /**
     * Draws the black overlay and moves alpha 8 per frame; after 32 frames the value leaves 0..255
     * and the fade switches off (mode -1).
     */
    public static final void paintFade(Graphics g)
    {
        switch(fadeMode)
        {
            case 1:
                // 255 drops to 247 on the first frame; the overlay's alpha is placed in the top
                // byte of an ARGB black.
                fadeAlpha-=8;                            
                if(fadeAlpha>=0)
                    Util.fillTranslucent(g, 0, 0, 240, 320, fadeAlpha<<24|0x000000);
                else
                    fadeMode=-1;
                break;
                
            case 2:
                fadeAlpha+=8;
                if(fadeAlpha<=255)
                    Util.fillTranslucent(g, 0, 0, 240, 320, fadeAlpha<<24|0x000000);
                else
                    fadeMode=-1;
                break;
        }
    }
    
    /**
     * Back key leaves the pause screen and restarts the music if it is enabled.
     */
    private void releasePause()
    {
        if(Keys.isPending(8192))
        {
            pendingPause=false;
            Keys.clearPending();
                    
            if(SoundSetting.musicOn)
            {
               Music.play(0);
            }
        }
    }
    
    private void paintPause(Graphics gr)
    {
        clearScreen(gr, 0x262325);
        gr.drawImage(pauseImage, 120, 160, 3);
        Util.drawOutlinedText(gr, "返回", 237, 317, 40, 0x000000, 0xffffff);
    }
    
    private void paintNoSave(Graphics gr)
    {
        clearScreen(gr, 0);
        Util.drawOutlinedText(gr, "没有存档", 120, 160, 33, 0x0, 0xffffff);
        drawBorders(gr, panelY);
        drawSoftKeys(gr, null, "返回", 0x0, 0xffffff);
    }
    
    /**
     * Back returns to the screen that opened the no-save message.
     */
    private void updateNoSave()
    {
        if(Keys.isPending(8192))
        {
            Keys.clearPending();
            setState(prevState);
        }       
    }
    
    private void paintDeleteConfirm(Graphics gr)
    {
        clearScreen(gr, 0);
        Util.drawOutlinedText(gr, newGameWarning, 120, 160, 33, 0x0, 0xffffff);
        drawBorders(gr, panelY);
        drawSoftKeys(gr, "确定", "返回", 0x0, 0xffffff);
    }
    
    /**
     * Confirm deletes both save record stores and starts the intro; back returns to the title.
     * Both answers clear confirmNewGame.
     */
    private void updateDeleteConfirm()
    {
        if(Keys.isPending(20480))
        {
            Keys.clearPending();
            try
            {
                // A RecordStoreException, e.g. when a store does not exist, is ignored and the new
                // game still starts.
                RecordStore.deleteRecordStore("CL_GAME_TL");
                RecordStore.deleteRecordStore("CL_GAME_RL");
            }
            catch(RecordStoreException ex)
            {
                
            }
            
            confirmNewGame=false;
            setState(26);
            
        }
        else if(Keys.isPending(8192))
        {
            Keys.clearPending();
            confirmNewGame=false;
            setState(2);
        }       
    }
    
    private void paintReturnConfirm(Graphics gr)
    {
        clearScreen(gr, 0);
        Util.drawOutlinedText(gr, "是否返回主菜单", 120, 160, 33, 0x0, 0xffffff);
        drawBorders(gr, panelY);
        drawSoftKeys(gr, "确定", "返回", 0x0, 0xffffff);        
    }
    
    /**
     * Confirm releases the map with its animations and goes to the title; back reopens the pause
     * menu.
     */
    private void updateReturnConfirm()
    {
        if(Keys.isPending(20480))
        {
            Keys.clearPending();                        
            releaseMapData(true);
            setState(2);            
        }
        else if(Keys.isPending(8192))
        {
            Keys.clearPending();
            setState(7);
        }
    }
    
    /**
     * Key-press callback: debug keys first, then, unless input is locked or ignored, the key's bit
     * is set and a code of 7 or -7 ends a pending pause.
     */
    public final void keyPressgw(int key)  
    {
        // debug keys: '*', '#' and '0' raise the player's stats while Debug.debugKeys is on
        if (Debug.debugKeys && key==42) {
            player.stats[0]+=50;
            player.stats[1]+=50;
            player.stats[2]+=50;
            player.stats[3]+=50;
        }
        if (Debug.debugKeys && key==35) {
            player.stats[19]+=1;
            player.stats[4]+=20;
            player.stats[5]+=50;
            player.stats[6]+=5;
        }
        if (Debug.debugKeys && key==48) {
            player.gainGold(10000);
            player.stats[36]+=500;
        }
        // Locked or ignored input also discards keys already pending.
        if(inputLocked||inputIgnored)
        {
            Keys.clearPending();
            return;
        }
        
        // Converts the device key code into a Keys bit; pressKey ORs it into Keys.pendingBits.
        int keyType = Keys.bitOfKeyCode(key);

        ah.a(key);
        pressKey(keyType);
        
        key=Math.abs(key);
        
        // The bit was already set above; a key with code 7 or -7 then resumes, restarts music if
        // it is on, discards pending keys and resets ah.a from 1 to 0.
        if(pendingPause)
        {
            if(key==7)
            {   
                if(SoundSetting.musicOn)
                    Music.play(0);
                pendingPause=false;
                Keys.clearPending();
                if(ah.a==1)
                {
                    ah.a=0;
                }                     
            }
            return; 
        }
    }
    
    /**
     * Sets the bit in Keys.pendingBits; with Debug.logKeyBits set, a press marker is printed
     * before the bits.
     */
    public static final void pressKey(int keyType)
    {
        Keys.pendingBits|=keyType;
        if(Debug.logKeyBits)
        {                
            System.out.print("press -----> ");
        }        
        Keys.printBits(Keys.pendingBits);
     }
    
    /**
     * Only inputLocked blocks releases, so while inputIgnored is set, releases still clear their
     * bits.
     */
    public final void keyReleasgw(int key)
    {
        if(inputLocked)
        {
            return;
        }
        int keyType=Keys.bitOfKeyCode(key);
        releaseKey(keyType);
    }
    
    /**
     * Clears the bit from Keys.pendingBits and prints the bits as pressKey does.
     */
    public static final void releaseKey(int keyType)
    {
        Keys.pendingBits&=~keyType;
        if(Debug.logKeyBits)
        {                
            System.out.print("release <----- ");            
        }        
        Keys.printBits(Keys.pendingBits);
    }
    
    /**
     * Game loop: about one frame every 50 ms. If a frame takes longer, the next one starts
     * immediately.
     */
    public final void run()
    {
        long startTime=0;

        //游戏循环
        while(appRunning)
        {
            // Deadline for this frame, taken before any work so update and drawing time count
            // toward the 50 ms.
            startTime=System.currentTimeMillis()+50;
            // Key presses are refreshed before repaint so this frame's update sees them.
            Keys.updateNewPresses();
            {
                repaint();//执行
                // Waits for paint to finish, so updates never overlap.
                serviceRepaints();
                //限制帧率                                                                                                        
                while(startTime > System.currentTimeMillis()) 
                {
                    Thread.yield();
                }
            }
        }
        if(!appRunning)
        {
            exitGame();
        }
    }
    
    /**
     * Called once run's loop ends; destroyApp(true) closes the MIDlet.
     */
    public static final void exitGame()
    {
        CMIDlet.instance.destroyApp(true);
    }    
    
    /**
     * Fills the whole 240 x 320 screen and leaves the clip at full screen.
     */
    public static final void clearScreen(Graphics gr, int color)
    {
        gr.setColor(color);
        gr.setClip(0, 0, 240, 320);
        gr.fillRect(0, 0, 240, 320);
    }
    
    /**
     * One loading step, called repeatedly by the loader thread. Only steps 1, 15, 25, 59 and 96 do
     * work; the others just count, spreading the progress bar over the work. The value returned is
     * the new step.
     */
    private static int advanceLoadStep()
    {
        long freeMemory=0;
        
        // Step 1 releases the previous map, keeping animation resources, then releases
        // previous-map animations the new map does not list.
        if(loadStep==1)
        {
            if(loadStep==1)
            {
                // The old map is released without its animation resources. The previous map's
                // animations are then reloaded by id, so shared ones stay in GameData.mapAnimations/GameData.mapSpriteSheets.
                releaseMapData(false);

                if(lastMapId!=-1)
                {
                    mapData=SpriteSheet.animationIdsNotInCurrentMap(lastMapId);
                    SpriteSheet.releaseAnimations(mapData, GameData.mapAnimations, GameData.mapSpriteSheets);
                }
                
                System.gc();        
            }
        }
        else if (loadStep==15){
            // Step 15 reads the map and its events; the free-memory difference is printed as the
            // memory the map took.
            freeMemory=Runtime.getRuntime().freeMemory();
            MapFile mapFile=MapFile.create();
            mapFile.load(currentMap, "/bin/map.bin");
            mapView=new MapView(mapFile);
            System.out.println("Map Mem  :"+((freeMemory-Runtime.getRuntime().freeMemory())/1023)+"k");
            Events.loadMapEvents(currentMap);
        }
        else if (loadStep==25)
        {
            // Step 25 lists the animations the map needs, which step 59 loads.
            animData=SpriteSheet.animationIdsOfMap(currentMap);
        }
        else if (loadStep==59)
        {
            freeMemory=Runtime.getRuntime().freeMemory();
            SpriteSheet.loadAnimations("/bin/animation.bin", animData, GameData.mapAnimations, GameData.mapSpriteSheets);
            SpriteSheet.createPendingImages(GameData.mapSpriteSheets);
            System.out.println("Animation Mem  :"+((freeMemory-Runtime.getRuntime().freeMemory())/1023)+"k");
            loadStep=59;
        }
        else if (loadStep==96)
        {
            freeMemory=Runtime.getRuntime().freeMemory();        
            // Step 96 reads the map's actors and scenes, which loadMapScene needs once loading
            // ends.
            resourceLoader.loadMapActorsAndScenes(currentMap);//场景
            MapView.updateMinimapScale(currentMap);
            System.out.println("Scenes+Script Mem  :"+((freeMemory-Runtime.getRuntime().freeMemory())/1023)+"k");
        }
        // Counting on after step 99 reaches 100, which ends the thread's loop and lets
        // updateLoading finish.
        loadStep++;
        return loadStep;
    }   
    
    /**
     * True when any bit of flag is set in GameData.itemFlags.
     */
    public static final boolean hasItemFlag(byte flag)
    {
        if((GameData.itemFlags&flag)!=0)
            return true;
        return false;
    }
    
    /**
     * Drops the current map's actor records, actor tables, scene groups, events and the player's
     * menu animation. With animRes true it also releases all animations, sprite sheets and the
     * tileset; with false, those stay for the next map to reuse.
     */
    public static final void releaseMapData(boolean animRes)
    {
        GameData.actorRecords=null;
        GameData.actorRecordOffsets=null;
        actorSlot=null;
        actorMask=null;
        if(mapView!=null)
        {
            MapView.current.releaseImages(animRes);
        }
        // Does nothing unless animRes is true.
        releaseAnimations(animRes);

        GameData.sceneGroupSteps=null;
        GameData.sceneGroupActorCounts=null;
        GameData.sceneGroupActorIds=null;
        GameData.sceneGroupTracks=null;
        // -1 in these indices means no scene group, step or scene actor.
        activeMapIndex=-1;
        scriptIndex=-1;
        sceneIndex=-1;
        Events.mapEvents=null;
        Events.entryEvent=null;
        Events.dialogTexts=null;
        
        if(GameMenu.playerAnimation!=null){
            GameMenu.playerAnimation.release();
            GameMenu.playerAnimation=null;
        }
        
        System.gc();
    }
    
    /**
     * Releases every map animation slot, every map sprite sheet and the tileset image when animRes
     * is true, leaving the arrays full of nulls.
     */
    public static final void releaseAnimations(boolean animRes)
    {
        if(animRes)
        {
            for(int ai=0;ai<GameData.animationSlotCount;ai++)
            {
                if(GameData.mapAnimations[ai]!=null)
                {
                    GameData.mapAnimations[ai].release();
                    GameData.mapAnimations[ai]=null;
                    System.out.println("DEBUG >>　realse animation["+ai+"].");
                }
            }
        
            for(int ai=0;ai<GameData.mapSpriteSheets.length;ai++)
            {
                if(GameData.mapSpriteSheets[ai]!=null)
                {
                    GameData.mapSpriteSheets[ai].release();
                    GameData.mapSpriteSheets[ai]=null;
                }
            }
            MapFile.tilesetImage=null;
        }
    }

    public static final short getActorType(int actorIndex)
    {
        if(actorIndex<0)
            return -1;
        // Each actor record in GameData.actorRecords starts at GameData.actorRecordOffsets[index]: word 0 is the type, word 2 the flags,
        // and words 10..13 the box (readActorBox).
        int offset=0+GameData.actorRecordOffsets[actorIndex];
        short actorType=GameData.actorRecords[offset];
        return actorType;
    }
    
    /**
     * Sets pendingType from the record's type through GameData.typeIds, for the next
     * createActorOfType call with a negative index.
     */
    public static final void setAzFromActor(int actorIndex)
    {
        pendingType=GameData.typeIds[getActorType(actorIndex)];
    }
    
    /**
     * Takes the head of the free list for an actor definition (or a negative index for an actor
     * with no record) and, if the actor accepts its setup, moves the slot to the head of the
     * active list and returns it; otherwise returns null and the slot stays free.
     */
    public static final Actor activateActor(int actorIndex, boolean reload)
    {
        // Debug.check states the preconditions: a free slot exists and the definition is not
        // already active.
        Debug.check(firstFree>=0, "No available actor shells!");
        Debug.check(actorIndex<0 || actorSlot[actorIndex]<0, "actor #"+actorIndex+" has been already activated.");
        
        short currentFreeSlot=(short) firstFree;
        // May return without replacing the slot's object; setUpFromRecord below is then called on
        // whatever the slot holds.
        createActorOfType(actorIndex, currentFreeSlot, reload);
        
        if(currentFreeSlot<0)
            return null;
        
        Actor newActor=null;
        // Only a successful setup links the slot; a refusal leaves both lists untouched.
        if(actors[currentFreeSlot].setUpFromRecord(currentFreeSlot, actorIndex, reload))
        {
            if(actorIndex>=0) 
            {
                actorSlot[actorIndex]=currentFreeSlot;
            }
            
            // Example: free list 5→6 and active list 3→0 become free list 6 and active list 5→3→0,
            // with prevActorIndex[6] set to -1 and prevActorIndex[3] set to 5.
            firstFree=nextActorIndex[currentFreeSlot];
            if(firstFree>=0) 
            {
                prevActorIndex[firstFree]=-1;
            }
            nextActorIndex[currentFreeSlot]=firstActive;
            if(firstActive>=0)
            {
                prevActorIndex[firstActive]=currentFreeSlot;
            }
            firstActive=currentFreeSlot;
            Debug.countActivation();   
            newActor=actors[currentFreeSlot];
        }
        
        return newActor;
    }
    
    /**
     * Puts a new object of the right class into a slot: Npc, Monster or plain Actor by type id. It
     * returns early, leaving the slot as it was, for a negative index without reload, a record
     * with flag bit 2 without reload, or a negative type id.
     */
    public static final void createActorOfType(int actorIndex, int slotId,boolean reload)
    {
        short actorType=0;
        int typeId=0;
        if(actorIndex<0 && !reload)
        {
            return; 
        }
        if(actorIndex>=0) 
        {
            int offset=2+GameData.actorRecordOffsets[actorIndex];
            short actorFlags=GameData.actorRecords[offset];
            // Flag bit 2 keeps a definition from being re-created by the per-frame activation;
            // updateActorsLogic clears it on leaving view when bits 64 and 2 are both set.
            if((actorFlags&2)!=0 && !reload)
            {
                return;
            }
            offset=0+GameData.actorRecordOffsets[actorIndex];
            actorType=GameData.actorRecords[offset];
            typeId=GameData.typeIds[actorType];
        }
        else
        typeId=pendingType;
        
        // A negative entry in GameData.typeIds, or no pendingType, means no actor is created.
        if(typeId<0)
        {
            return;
        }
        
        // The listed type ids become Npcs with yellow names or Monsters with orange-red names;
        // every other id becomes a plain Actor.
        switch(typeId)
        {
            case 3:case 7:case 8:case 9:case 103:case 104:case 112:case 149:
            case 188:case 202:case 203:case 204: case 1000:
                
                actors[slotId]=new Npc();
                actors[slotId].nameColor=16776960;
                break;
                
            case 4:case 100:case 101:case 102:case 105:case 110:case 111:
                actors[slotId]=new Monster();
                actors[slotId].nameColor=0xff4500;   
                break;
               
            default:
                // The hero object is kept in its slot rather than replaced.
                if(actors[slotId]!=player)
                    actors[slotId]=new Actor();
        }
        
        // slotIndex -1 marks the object as not yet set up; pendingType is consumed so a later call
        // does not reuse it.
        actors[slotId].slotIndex=-1;
        if(pendingType>=0)
        {
            pendingType=-1;
        }
    }
    
    /**
     * The argument is a slot number, not a definition id. If canLeave() agrees to leave, the slot is
     * unlinked from the active list and pushed onto the front of the free list.
     */
    public static final Actor deactivateActor(int actorIndex)
    {
        if(actors==null||actors[actorIndex]==null)
        {
            return null;
        }
        int actorId=actors[actorIndex].definitionId;
        Debug.check(((actorId<0)?true:actorSlot[actorId]>=0), "actor "+actorId+" has not been activated yet.");
        Actor removedActor=null;
        
        // An actor may refuse to leave; it then stays active and null is returned.
        if(actors[actorIndex].canLeave())
        {
            removedActor=actors[actorIndex];
            if(actorId>=0) 
            {
                actorSlot[actorId]=-1;
            }
            
            // Standard unlink: the previous slot (or firstActive when there is none) skips this
            // slot, and the next slot points back to this slot's predecessor.
            if(prevActorIndex[actorIndex]>=0)
            {
                nextActorIndex[prevActorIndex[actorIndex]]=nextActorIndex[actorIndex];
            }
            else
            {
                firstActive=nextActorIndex[actorIndex];                
            }
            if(nextActorIndex[actorIndex]>=0)
            {
                prevActorIndex[nextActorIndex[actorIndex]]=prevActorIndex[actorIndex];
            }
            
            prevActorIndex[actorIndex]=-1;
            // The freed slot goes to the front of the free list, so the next activation reuses it
            // first.
            nextActorIndex[actorIndex]=firstFree;
            if(firstFree>=0) 
            {
                prevActorIndex[firstFree]=(short) actorIndex;
            }
            firstFree=(short) actorIndex;
            Debug.activeActorCount--;
            
            if(Debug.logActorCount)
            {
                Debug.log(" -- _active_actors_count "+Debug.activeActorCount);
            }
        }
        return (removedActor);
    }
    
    /**
     * Returns the actor for a definition, activating it with reload true first if needed, which
     * lets scenes bring in actors outside the camera area.
     */
    public static final Actor getOrActivateActor(int actorIndex)
    {
        if(actorSlot[actorIndex]<0)
        {
            Actor actor=activateActor(actorIndex, true);
            actor.afterActivation();
        }
        return actors[actorSlot[actorIndex]];
    }
    
    /**
     * Draws the map layer for the current view, windows meant to sit under actors, the optional
     * screen flash, the actors, and the HUD outside states 20, 24 and 15.
     */
    public static final void drawWorld(Graphics gr)
    {
        mapView.drawTiles(gr, Camera.viewX, Camera.viewY);
        Windows.drawWindowsUnderActors(gr);        
        // The flash fills the screen before actors are drawn, so actors remain visible over it.
        if(shakeTimer-->0 && shakeTimer%shakePeriod==0)
        {
            clearScreen(gr, shakeColor);
        }
        drawActors(gr);
        if(state!=20&&state!=24&&state!=15) drawHud(gr);
    }
    
    /**
     * Inserts each visible actor into a list sorted by ascending drawDepth, so lower depths are drawn
     * first and later ones cover them. Actors with equal depth keep reverse activation order.
     * Negative depth is not drawn.
     */
    public static final void drawActors(Graphics gr)
    {
        int head=-1;
        int prev=-1;
        int cur=head;

        // insert visible actors into a list sorted by depth
        for(int i=firstActive; i>=0; i=nextActorIndex[i]) 
        {
            int depth=actors[i].drawDepth;
            
            // The depth test and the flag mask must both pass for an actor to be drawn.
            if(depth>=0 && actors[i].hasFlags(-2147483640)) 
            {
                cur=head;                                
                prev=-1;
                
                // Walks past strictly smaller depths, so a new actor goes before existing ones of
                // equal depth. Active order a(5), b(2), c(5) gives draw order b, c, a.
                while(cur>=0&&actors[cur].drawDepth<depth)
                {
                    prev=cur;
                    cur=sortedNext[cur];
                }
                
                if(prev < 0) 
                {
                    head=i;
                }
                else
                {
                    sortedNext[prev]=i;
                }
                sortedNext[i]=cur;
            }
        }
        
        // sortCursor doubles as the draw cursor, and each actor's overlay is drawn right after it.
        sortCursor=head;
        while(sortCursor>=0)
        {
            actors[sortCursor].draw(gr);
            mapView.drawActorOverlay(actors[sortCursor]);
            sortCursor=sortedNext[sortCursor];
        }
    }
    
    /**
     * Runs actor logic, then moves the camera by the scene script, without easing in state 17, or
     * with easing only while no actor is moving by script, and redraws the view.
     */
    public static final void updateScene()
    {
        updateActorsLogic();

        // A playing scene group lets updateScriptScene steer the camera instead.
        if(activeMapIndex>=0)
        {
            updateScriptScene();
        }
        else if(state==17)
        {
            Camera.moveTowardTarget(false);
        }
        else
        {
            Camera.moveTowardTarget((Events.movingActorCount<=0));
        }
        mapView.followCamera(Camera.viewX, Camera.viewY, needRedraw);
        needRedraw=false;
    }
    
    private static void resetActors()
    {
        for(int i=0; i<actors.length; i++)
        {
            // A new Actor is made for every slot, so the sprite check below only matters if the
            // constructor sets sprite.
            actors[i]=new Actor();
            if(actors[i].sprite!=null)
            {                
                actors[i].sprite.release();
                actors[i].sprite=null;
            }
        }
        
        // The hero survives map loads; its sprite is cleared and it always goes back into slot 0.
        if(player==null)
        {
            player=new Hero();
        }
        player.sprite=null;
        actors[0]=player;
    }
    
    /**
     * Chains all 120 slots into the free list 0→1→…→119 with an empty active list.
     */
    private static void initActorList()
    {
        if(Debug.logActorCount)
        {             
            Debug.activeActorCount=0;            
        }
        
        for(int i=0; i<120; i++)
        {
            nextActorIndex[i]=(short) (i+1);
            prevActorIndex[i]=(short) (i-1);
            actors[i].slotIndex=-1;
        }
        
        // Closes both ends of the chain: slot 0 has no predecessor and slot 119 no successor.
        prevActorIndex[0]=-1;
        nextActorIndex[119]=-1;
        firstActive=-1;
        firstFree=0;
    }
    
    private static void updateActorsLogic()
    {
        // For each actor definition an actor is active when flag bit 4 is set, or when its chunk
        // mask meets the current view's mask and its box overlaps Camera.activationBox. The cheap mask test runs
        // before the box test.
        long currentMask=computeMaskForRect(Camera.activationBox);
        // Definitions are visited from last to first; activation pushes each slot on the front of
        // the active list, so the lowest index ends up first.
        for(int i=GameData.actorRecordCount-1; i>=0; i--)
        {
            short flags;
            boolean alwaysActive=((flags=GameData.actorRecords[2+GameData.actorRecordOffsets[i]])&4)==4;
            boolean maskHit=(actorMask[i]&currentMask)!=0;
            boolean inActiveZone=Util.boxesOverlap(Camera.activationBox, readActorBox(i, Actor.scratchBox));//actor的活动区域包含人物本身                        
            boolean isVisible=alwaysActive||(maskHit&&inActiveZone);
            
            boolean isInvisible=!isVisible;

            short slot=actorSlot[i];
            if(isVisible)
            {
                Actor actor=null;
                // reload false makes createActorOfType skip definitions marked with flag bit 2.
                if(slot<0&&(actor=activateActor(i, false))!=null)
                {
                    actor.afterActivation();
                }
            } 
            else if(isInvisible) //激活范围之外才需要注销                        
            {
                Actor actor=null;
                if((slot>=0)&&(actor=deactivateActor(slot))!=null)
                {
                    actor.afterLeaving();
                }
                
                // Clearing bit 2 of a definition with bits 64 and 2 both set lets
                // createActorOfType create it again the next time it comes into view.
                if((flags&66)==66)
                {
                    Actor.setDefinitionAttribute(i, (short)2, flags&~2);
                }
            }                      
        }
        
        // Scene actors are stepped by their track only while a scene group is playing.
        boolean inScene=(scriptIndex>=0)&&(activeMapIndex>=0);
        
        for(int slotIndex=firstActive; slotIndex>=0; slotIndex=sortCursor)
        {
            sortCursor=nextActorIndex[slotIndex];
            Actor local=actors[slotIndex];
            // Scene actors, actors moving by script, and actors acting by script each get their
            // own step; everything else updates, moves and collides normally.
            if(inScene && local.sceneTrack>=0)
            {
                local.update();
                local.sceneStep();
            }
            else if(Events.movingActorCount>0&&local.scriptMoving && state!=19)
            {
                local.update();
                local.moveStep();            
                // When the last scripted move ends and the event actor is waiting, the event
                // runner resumes in state 16 and the rest of the list waits until the next frame.
                if(!Events.areActorsMoving() && Events.eventActor!=null && Events.eventActor.eventWaiting)
                {
                    setState(16);
                    return;
                }
            }
            else if(Events.actingActorCount>0&&local.scriptActing && state!=19)
            {
                local.actionStep();            
                if(!Events.areActorsActing() && Events.eventActor!=null && Events.eventActor.eventWaiting)
                {
                    setState(16);
                    return;
                }
            }
            else
            {   
                // Frozen monsters skip their update but still move and collide below.
                if(!Monster.frozen || !(local instanceof Monster))
                {
                    if(local==player && player.blinkFrames-->0)
                    {    
                        player.updateBlink();
                    }
                    local.update();
                }
                // During a camera pan every actor but the player keeps moving.
                if(state==17)
                {
                    if(local!=player)
                    {    
                        local.move();
                        local.collideWithTiles();
                    }
                }
                else
                {
                    // While event actors act or move, reaching the player ends the pass, so the
                    // player and the actors after it are not moved this frame.
                    if((Events.actingActorCount>0 || Events.movingActorCount>0) && local==player)
                    {
                        return;
                    }
                    
                    local.move();
                    local.collideWithTiles();
                    // A collision may start an event; the pass stops once state 16 is set.
                    if(state==16) return;                         
                    // The camera follows Camera.followedActor when set, otherwise the player.
                    if(Camera.followedActor!=null)
                    {
                        Camera.followedActor.focusCamera();
                    }
                    else if(player==local)
                    {
                        player.focusCamera();
                    }
                }
            }
        }
    }
    
    /**
     * Builds a bitmask of the 256-px map chunks a pixel box touches, one bit per chunk in rows of
     * chunksX+1. Example: a 1000 x 600 map has 4 x 3 chunks; the box (300,100)-(600,300) covers
     * columns 1..2 of rows 0..1, giving bits 1, 2, 5 and 6, mask 0x66. Only 64 chunks fit in a
     * long, so the map must span at most 64 chunks for the bits to stay distinct.
     */
    public static final long computeMaskForRect(short[] boundsArray)
    {
        int left=0;
        int top=0;
        int right=0;
        int bottom=0;
        long mask=0;

        // Index of the last chunk column and row; right and bottom are clamped to them and left
        // and top to 0.
        int chunksX=MapView.current.pixelWidth-1>>8;
        int chunksY=MapView.current.pixelHeight-1>>8;
        
        if((right=boundsArray[2]>>8)>chunksX)
        {
            right=chunksX;
        }
        if((bottom=boundsArray[3]>>8)>chunksY)
        {
            bottom=chunksY;
        }
        if((top=boundsArray[1]>>8)<0)
        {
            top=0;
        }
        if((left=boundsArray[0]>>8)<0)
        {
            left=0;
        }
        
        int x=left;
        int stride=chunksX+1;
        // First bit of the top row; each row moves it up by stride.
        long bit=1L<<(top*stride);
        
        for(int y=top; y<=bottom; y++, bit<<=stride)
        {
            for(x=left; x<=right; x++)
            {
                mask|=(bit<<x);
            }
        }
        return mask;
    }
    
    public static final short[] readActorBox(int actorIndex, short[] bounds)
    {       
        // Copies the four box words (left, top, right, bottom) into bounds and returns that same
        // array. Actor.scratchBox is reused as a shared scratch box.
        System.arraycopy(GameData.actorRecords, GameData.actorRecordOffsets[actorIndex]+10, bounds, 0, 4);
        return bounds;
    }
    
    /**
     * Returns the first scene group whose actor id list contains sceneId, or -1 when none does.
     */
    public static final int findMapIndex(int sceneId)
    {
        for(int i=0; i<GameData.sceneGroupCount; i++)
        {
            for(int j=0; j<GameData.sceneGroupActorCounts[i]; j++)
            {    
                if(GameData.sceneGroupActorIds[i][j]==sceneId)
                {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Starts the scene group in activeMapIndex: clears the scene track of every active actor, then
     * activates each listed actor and puts it on its track at keyframe 0.
     */
    public static final void enterScene()
    {
        for(int i=firstActive; i>=0; i=nextActorIndex[i])
        {
            actors[i].sceneTrack=-1;//imposible id
        }
        
        scriptIndex=0;
        scriptTimer=0;
        
        // Listed actors are activated even outside the camera area.
        for(int i=0; i<GameData.sceneGroupActorCounts[activeMapIndex]; i++) 
        {
            int actorId=GameData.sceneGroupActorIds[activeMapIndex][i];
            Actor actor=getOrActivateActor(actorId);
            actor.sceneTrack=i;             
            actor.sceneKeyframe=0;
            actor.sceneStep();
        }
        
        // scriptActor must be set before entering. getAttribute(0x400f) values 0 and 1 switch Windows to mode 0,
        // and exitScene sets mode 3.
        if(scriptActor.getAttribute(0x400f)==0 || scriptActor.getAttribute(0x400f)==1)
        {
            Windows.setCinematicBars(0);
        }
    }
    
    /**
     * Ends the scene: clears the scene indices, disables the scene's actor if it is active, sets
     * the cinematic bars to mode 3 and gives control back to the player if it took part.
     */
    public static final void exitScene()
    {
        activeMapIndex=-1;
        scriptIndex=-1;
        scriptTimer=-1;                

        // sceneIndex must still hold the scene's actor definition here; it is reset right after.
        int slot=actorSlot[sceneIndex];
        if(slot>=0)
        {
            actors[slot].setEnabled(false);
        }        
        sceneIndex=-1;
        scriptActor=null;
        
        Windows.setCinematicBars(3);
        
        // The hero's scene state is cleared, its action reset to idle, its flags masked down, and
        // the CONTROL and GRAVITY flags set again.
        if(player.sceneTrack>=0)
        {
            player.resetAfterScene();
            player.setActionAndDirection(0, -1, true);
            player.stateFlags&=0x300000ff;
            player.setFlagBits(Actor.CONTROL|Actor.GRAVITY);
        }
    }
    
    /**
     * Runs scene updates in a loop until exitScene clears the indices, so the rest of the scene
     * plays out within one frame. Each updateScene call must advance the script for the loop to
     * end.
     */
    public static final void finishScene()
    {
        while(((activeMapIndex>=0)&&(scriptIndex>=0)))
        {
            updateScene();
        }
    }
    
    /**
     * Skips the rest of the scene on key 4096 when the scene actor's attribute 0x400f is 0 and a
     * scene was playing at the start of the frame.
     */
    public static final void maybeFinishScene(boolean inScene)
    {
        if((scriptActor!=null && scriptActor.getAttribute(0x400f)==0)
           &&inScene //场景状态下才能跳过
           &&Keys.isPending(4096))
        {
            finishScene();
            Keys.clearPending();
        }
    }
    
    public static final void updateScriptScene()
    {
        // The first call after a scene is chosen only enters it; stepping starts on the next call.
        if(scriptIndex<0)
        {
            enterScene();
            return;
        }            
        
        // With Windows.slowSceneSteps the script advances one step every third frame; otherwise it advances one step
        // per frame, and the timer still moves by 3.
        if(Windows.slowSceneSteps)
        {
            ++scriptTimer;
            if((scriptTimer%3)==0)
            {
                ++scriptIndex;
            }
        }
        else
        {
            scriptTimer+=3;
            ++scriptIndex;
        }
        
        // After the last step the scene ends; in state 19, play returns to the screen that started
        // it. With 30 steps this takes 30 frames, or 90 in slow mode.
        if(scriptIndex>=GameData.sceneGroupSteps[activeMapIndex])
        {
            exitScene();
            if(state==19)
                setState(prevState);
        }
        else if(scriptActor.getAttribute(0x400f)==2 || scriptActor.getAttribute(0x400f)==1)
        {
            // Attribute values 2 and 1 ease the camera toward its current target; 1 also keeps it
            // on the player.
            Camera.moveTowardTarget(true);            
            if(scriptActor.getAttribute(0x400f)==1)
            {
                player.focusCamera();
            }
        }
        else
        { 
            // Other values make the camera follow the scene actor, easing only at keyframe 0.
            Camera.targetPointX=(scriptActor.positionX>>8);
            Camera.targetPointY=(scriptActor.positionY>>8);
            if(scriptActor.sceneKeyframe==0)
                Camera.moveTowardTarget(true);
            else
                Camera.moveTowardTarget(false);
        }
    }
    
    public static final void enterMapWithScript(int mapIndex, int positionX, int positionY, int directionCode, boolean autoTrigger)
    {        
        // HP and MP are kept in GameMenu so they carry over. Actor states are saved and the persistent
        // ones stored under the current map before switching.
        if(player.messages.size()>0) 
            player.messages.removeAllElements();
        if(FloatingText.effects.size()>0) 
            FloatingText.effects.removeAllElements();
        
        GameMenu.hpKeptOverDoor=player.stats[0];
        GameMenu.mpKeptOverDoor=player.stats[2];
        spawnX=positionX;
        spawnY=positionY;
        spawnDir=directionCode;
        useEvent=autoTrigger;
        // Live actor values are written into their records first, so spawnSavedActors reads
        // current data; both run while currentMap is still the map being left, so the saved states
        // are filed under it.
        saveActorStates();        
        spawnSavedActors(currentMap);
        nextAction=2;
        switchMap(mapIndex);      
    }
    
    /**
     * Records the map being left, selects the new one and starts loading; nextAction must already
     * be set.
     */
    public static final void switchMap(int mapIndex)
    {
        lastMapId=currentMap;
        currentMap=mapIndex;
        setState(3);
    }
    
    /**
     * Writes flags, position in whole pixels, direction and action of qualifying active actors
     * back into their definition records, so they survive the map being released.
     */
    public static final void saveActorStates()
    {
        for(int i=firstActive; i>=0; i=nextActorIndex[i])
        {
            Actor local=null;
            if((local=actors[i])!=null 
                && local.hasFlags(-2147483628))
            {
                Actor.setDefinitionAttribute(local.definitionId, (short)2, local.stateFlags);
                // Positions are stored shifted right by 8 and restoreStates shifts them back.
                Actor.setDefinitionAttribute(local.definitionId, (short)8, local.positionX>>8);
                Actor.setDefinitionAttribute(local.definitionId, (short)9, local.positionY>>8);
                Actor.setDefinitionAttribute(local.definitionId, (short)7, local.currentDirection);//dir
                Actor.setDefinitionAttribute(local.definitionId, (short)3, local.currentAction);   //act
            }
        }
    }
    
    public static final void spawnSavedActors(int mapId)
    {
        byte [][] ids=null;
        for(int i=GameData.actorRecordCount-1; i>=0; i--)
        {
            short flags;
            boolean alwaysActive=((flags=GameData.actorRecords[2+GameData.actorRecordOffsets[i]])&4)==4;
            boolean once=(flags&16)==16;
            
            // Only actors that are both always active (bit 4) and marked 16 are stored. Values are
            // read from the record at the offsets listed in ids[0], then from the actor's
            // variables listed in ids[1].
            if(alwaysActive && once && (ids=Actor.keptAttributes())!=null)
            {
                short[] stateData=new short[(ids[0]==null?0:ids[0].length) +
                (ids[1]==null?0:ids[1].length)];
                int dataCount=0;
                
                if(ids[0]!=null)
                {
                    for(int j=0, k=ids[0].length; j<k; j++)
                    {
                        stateData[dataCount++]=GameData.actorRecords[(ids[0][j]&0xFF)+GameData.actorRecordOffsets[i]];
                    }
                }
                // Variable values are read only from an active actor; otherwise that part of the
                // array stays 0.
                if(ids[1]!=null && actorSlot[i]>=0)
                {
                    for(int j=0, k=ids[1].length; j<k; j++)
                    {
                        stateData[dataCount++]=(short)actors[actorSlot[i]].stats[ids[1][j]];
                    }
                }
                // One entry per definition and map; saving again under the same key replaces the
                // earlier array.
                saveStateData(0, mapId, i, stateData);
            }
        }
    }
    
    /**
     * Example: type 0, map 3, index 17 gives (3<<24)|17 = 50331665. Type 2 or 3 sets bit 31,
     * giving a negative number that restoreStates still decodes, since it masks after shifting.
     */
    public static final int packStateKey(int type,int objectId,int varId)
    {
        // type in bits 30-31, map id in bits 24-29, index in the low 24 bits
        int keyValue =  
                ((type&0x03)<<30|
                 (objectId&0x0000003f)<<24|
                (varId&0x00FFFFFF));
        return keyValue;
    }
    
    /**
     * Keys are stored as decimal strings of the packed value.
     */
    public static final void saveStateData(int type,int objectId,int varId,short [] values)
    {
        savedStates.put(String.valueOf(packStateKey(type,objectId,varId)), values);
    }
    
    /**
     * Restores every saved type-0 actor state filed under mapId into the matching active actors,
     * consuming each array in the order spawnSavedActors wrote it: record attributes first, then
     * variables.
     */
    private static final void restoreStates(int mapId)
    {
        Enumeration e=savedStates.keys();
        while(e.hasMoreElements())
        {
            String key;
            // Bits 24..29 of the parsed key hold the map id.
            if(mapId==((Integer.parseInt(key=(String)e.nextElement()))>>24&0x3f))
            {
                int type=(Integer.parseInt(key)>>30)&0x03;
                int id=(Integer.parseInt(key))&0x00FFFFFF;
                
                short [] datas=(short[]) savedStates.get(key);
                
                switch(type)
                {

                    case 0:
                        if(actorSlot[id]<0)
                        {
                            System.out.println("永久性对象没有全局激活，actorId = "+id);
                            // A saved definition that is not active stops the restore for this
                            // map, leaving any remaining entries unapplied.
                            return;
                        }
                        Actor actor=actors[actorSlot[id]];
                        byte[][] rs=null;
                        if(actor!=null && actor.hasFlags(-2147483628)  
                                &&(rs=Actor.keptAttributes())!=null)
                        {
                            int i=0;
                            //属性
                            if(rs[0]!=null)
                            {
                                for(int m=0, n=rs[0].length; m<n; m++)
                                {
                                    // Each record value is written back to the definition; flags,
                                    // position, direction and action are also applied to the live
                                    // actor.
                                    short val=datas[i++];
                                    Actor.setDefinitionAttribute(actor.definitionId, rs[0][m], val);
                                    if(rs[0][m]==2)
                                    {
                                        actor.stateFlags=val;
                                    }
                                    else if(rs[0][m]==8)
                                    {
                                        // Positions were stored in whole pixels and go back to 8.8
                                        // fixed point here.
                                        actor.positionX=val<<8;//别忽略了定点数
                                    }
                                    else if(rs[0][m]==9)
                                    {
                                        actor.positionY=val<<8;
                                    }
                                    else if(rs[0][m]==7)
                                    {
                                        actor.currentDirection=val;//相对应人物朝向
                                        actor.setDirection(actor.currentDirection);
                                    }
                                    else if(rs[0][m]==3)
                                    {
                                        actor.currentAction=val;//行为
                                        actor.setAction(actor.currentAction);
                                    }
                                }
                            }
                            // An actor whose restored flags match this mask is disabled and its
                            // variables are not restored.
                            if(actor.hasFlags(-2147483520))
                            {                            
                                actor.setEnabled(false);
                                continue;
                            }
                            //变量
                            if(rs[1]!=null)
                            {
                                // Variables come from the tail of the same array, in the order
                                // given by Actor.keptAttributes().
                                for(int m=0, n=rs[1].length; m<n; m++)
                                {
                                    actor.stats[rs[1][m]]=datas[i++];
                                }
                            }                                
    System.out.println("更改对象，actorID = "+actor.definitionId);
                        }
                        break;
                    
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Loads each HUD image only when it is missing, so repeated loads cost nothing once all are
     * present.
     */
    public static final void loadHudImages()
    {
        if(hudImages==null)
        {
            hudImages=new Image[4];
        }        
        if(smallNumImage==null)
        {
            smallNumImage=Util.loadImage("smallnum");
        }
        if(goldImage==null)
        {
            goldImage=Util.loadImage("gold");
        }
        if(goldNumImage==null)
        {
            goldNumImage=Util.loadImage("goldnum");
        }
        if(hudImages[0]==null)
        {
            hudImages[0]=Util.loadImage("ui");
        }
        if(hudImages[1]==null)
        {
            hudImages[1]=Util.loadImage("hp");
        }
        if(hudImages[2]==null)
        {
            hudImages[2]=Util.loadImage("mp");
        }
        if(hudImages[3]==null)
        {
            hudImages[3]=Util.loadImage("exp");
        }
        if(borderImages==null)
        {
            borderImages=new Image[4];
        }
        // The base border is loaded once; the other three are copies with transforms 6, 5 and 7
        // (rotate 270, rotate 90, mirror and rotate 90).
        if(borderImages[0]==null)
        {
            borderImages[0]=Util.loadImage("border");
            
            int width=borderImages[0].getWidth();
            int height=borderImages[0].getHeight();
            borderImages[1]=Image.createImage(borderImages[0], 0, 0, width, height, 6);
            borderImages[2]=Image.createImage(borderImages[0], 0, 0, width, height, 5);
            borderImages[3]=Image.createImage(borderImages[0], 0, 0, width, height, 7);
        }
    }
    
    /**
     * Draws the HP, MP and experience bars under the HUD frame, the experience text, gold, the map
     * name, an optional task tip, and the minimap.
     */
    public static final void drawHud(Graphics g)
    {
        hudY=45;
        Hero hero=player;
        
        if(hudImages[0]!=null)
        {
            int hpWidth;
            int mpWidth;
            int expWidth;
        
            // 血
            if(hudImages[1]!=null){
                // Example: a 100 px bar at 30 of 120 gives 25 px. The divisor stats[1] must be
                // non-zero, as must stats[3] and stats[11] below.
                hpWidth=hudImages[1].getWidth()*hero.stats[0]/hero.stats[1];
                if(hpWidth >= hudImages[1].getWidth())
                    hpWidth=hudImages[1].getWidth();
                g.drawRegion(hudImages[1], 0, 0, hpWidth, hudImages[1].getHeight(), 0, 60, 15, 0);
            }
            // 魔
            if(hudImages[2]!=null){
                mpWidth=hudImages[2].getWidth()*hero.stats[2]/hero.stats[3];
                if(mpWidth >= hudImages[2].getWidth())
                    mpWidth=hudImages[2].getWidth();
                g.drawRegion(hudImages[2], 0, 0, mpWidth, hudImages[2].getHeight(), 0, 59, 26, 0);
            }
            if(hudImages[3]!=null){
                // Experience bar fill is stats[35] out of stats[11], clamped to the image width
                // like the others.
                expWidth=hudImages[3].getWidth()*hero.stats[35]/hero.stats[11];
                if(expWidth >= hudImages[3].getWidth())
                    expWidth=hudImages[3].getWidth();
                g.drawRegion(hudImages[3], 0, 0, expWidth, hudImages[3].getHeight(), 0, 49, 37, 0);
            }
            // The frame is drawn after the bars so it covers their edges.
            g.drawImage(hudImages[0], 0, 0, 0x14);
            Util.drawNumber(g, smallNumImage, player.expText, 49+hudImages[3].getWidth()/2, 43, 0x24, 0x10);
        
            g.drawImage(goldImage, 0, hudImages[0].getHeight(), 0x14);
            Util.drawNumber(g, goldNumImage,player.gold+"",goldImage.getWidth()+3,hudImages[0].getHeight()+3, 0x14, 0x0a);
        
            //地图名称
            Util.drawOutlinedText(g, mapNames[currentMap].trim(), 220, hudY, 0x18, 0xF2F185, 0xAA571A);
            
            //显示剧情
            if(GameMenu.hudTaskId!=-1&&hudDelay--<0)
            {
                // The tip normally sits near the bottom; when the hero's screen y is below it and
                // the hero's action is not 6 or 10, it moves under the HUD frame instead.
                int tasktipY=300-Fonts.lineHeight;
                if((hero.positionY>>8)- Camera.viewY> tasktipY && hero.currentAction!=6 && hero.currentAction!=10)
                    tasktipY=hudImages[0].getHeight()+15;
                Util.fillTranslucent(g, 0, tasktipY-5, 240, Fonts.lineHeight+5, 0xCC190E2C);
                Task task=Task.allTasks[GameMenu.hudTaskId];
                String taskTip=null;
                // Tasks 4, 5, 9 and 10 show a counter. The goal is parsed once from the task text
                // into GameMenu.hudTaskGoal, and 0 means not yet parsed.
                if(GameMenu.hudTaskId==4||GameMenu.hudTaskId==5||GameMenu.hudTaskId==9||GameMenu.hudTaskId==10){
                    int progress= taskProgress[GameMenu.hudTaskId];
                    if (GameMenu.hudTaskGoal==0) { //初始化任务总目标
                        GameMenu.hudTaskGoal = parseNumber(task.description);
                    }
                    // Progress is capped at the goal for display. With goal 15 and progress 20 the
                    // tip reads 15/15 with the not-yet-handed-in label.
                    if(progress>=GameMenu.hudTaskGoal)
                        taskTip=task.name+"任务进度："+GameMenu.hudTaskGoal+"/"+GameMenu.hudTaskGoal+"(未提交)";
                    else
                        taskTip=task.name+"任务进度："+progress+"/"+GameMenu.hudTaskGoal+"(未完成)";
                }else{
                    taskTip=task.name+task.description+(task.status==1?"(未完成)":"(未提交)");
                }
                
                TextBox.drawText(g, taskTip, new Rect(10, tasktipY, 220, Fonts.lineHeight+5), 0xFFF6BA, -1);
            }
        }
        
        if(needRepaint)
            mapView.redrawMinimap(g);
        mapView.drawMinimap(Camera.targetPointX, Camera.targetPointY, g);
        mapView.drawMinimapActors(g);
    }
    
    // 将文本内数字拿出来
    public static final int parseNumber(String text)
    {
        // Joins every digit in the text into one number: "3只狼和5只熊" gives 35, text with no digits
        // gives 0, and more digits than an int holds makes Integer.parseInt throw.
        String val="";
        char[] chars=text.toCharArray();
        for(int i=0;i<chars.length;i++)
        {
            if(chars[i]>='0'&&chars[i]<='9')
            {
                val+=chars[i];
            }
        }
        int num=0;
        if(!val.trim().equals(""))
        {
            num=Integer.parseInt(val);
        }
        return num;
    }
    
    /**
     * Clears game variables, task statuses, stats, kill count, task progress and saved actor
     * states for a new game, then sets the starting equipment from hero table row 1.
     */
    public static final void resetGameData()
    {
        for(int i=0; i<Events.variables.length; i++)    
            Events.variables[i]=0;        

        for(int i=0; i<Task.allTasks.length; ++i)
        {
            if(Task.allTasks[i]!=null)
                Task.allTasks[i].status=0;
        }   
        
        GameStats.reset();        
        Hero.monstersKilled=0;

        //任务值
        for(int i=0; i<taskProgress.length; i++)
        {
            taskProgress[i]=0;
        }

        // Saved actor states from a previous game must not leak into the new one.
        savedStates.clear();
        
        SaveGame.equipment[0]=Item.find((short)2, HeroTables.rows[1][3]);
        SaveGame.equipment[1]=Item.find((short)2, HeroTables.rows[1][5]);
    }
    
    /**
     * State 20 hands both update and drawing to GameMenu.
     */
    private static void updateEvent()
    {
        GameMenu.updateMenu();
    }
    
    private static void paintEvent(Graphics gr)
    {
        GameMenu.drawMenu(gr);
    }

    public final void showNotify(){}
    
    /**
     * When the canvas is hidden outside states 24, 11 and 8, music stops and the game pauses until
     * the back key or key 7 is pressed.
     */
    public final void hideNotify()
    {
        if(state!=24 && state!=11 && state!=8)
        {
            if(SoundSetting.musicOn)
            {
               Music.stop();
            }
            pendingPause=true;
            loadPauseImage();
        }
        // In state 11 any pause already pending is cancelled.
        if(state==11)
        {
            pendingPause=false;
        }
        
    }
    
    /**
     * Reads the help file: an int count, that many UTF strings for help, then another count and
     * strings for about. On any error the message is printed and the arrays keep what was read so
     * far.
     */
    public final void readHelpInfo()
    {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(helpPath));
        try
        {
            int len=dis.readInt();
            helpLines=new String[len];
            
            for(int i=0; i<len; i++)
            {
                helpLines[i]=dis.readUTF();
                System.out.println(helpLines[i]);
            }
            
            len=dis.readInt();
            aboutLines=new String[len];
            
            for(int i=0; i<len; i++)
            {
                aboutLines[i]=dis.readUTF();
                System.out.println(aboutLines[i]);
            }
            dis.close();
        }
        catch(Exception e)
        {
            System.out.println("readHelpAboutInfo() "+e.getMessage());
        }
    }
    
    /**
     * Enter hook of state 14: selects the task group, resets the list position and opens the
     * detail and list windows.
     */
    private static void initTaskSelect()
    {
        Keys.clearPending();
        taskGroup=TaskGroup.allGroups[taskSelect-1];        
        taskOffset=0;//起始显示任务
        taskRow=0;
        Windows.mainWindowId=Windows.openWindow(taskBox[1],  taskBox[2], taskBox[3], taskBox[4], 6, Windows.dialogFillColor, 3);
        
        // The description starts scrolled down by the box height and moves up from there.
        taskScrollX=taskBox[4];
        Windows.listWindowId=Windows.openWindow(taskDialogBox[1], taskDialogBox[2], taskDialogBox[3], taskDialogBox[4], 6, Windows.dialogFillColor, 3);
    }
      
    private static void releaseTaskSelect()
    {
        Keys.clearPending();
        Windows.removeWindow(Windows.mainWindowId);
        Windows.removeWindow(Windows.listWindowId);
    }
    
    /**
     * Task screen update. It handles, in this order, the accept notice, the two hand-in pages, the
     * already-accepted and already-completed notices, the yes/no confirm, and the task list; every
     * pending key is consumed at the end.
     */
    private static void updateTaskMenu()
    {        
        if(taskAccepted)
        {
            if(Keys.isPending(16384))
            {
                taskAccepted=false;
                Windows.removeWindow(Windows.confirmWindowId);
                Windows.mainWindowId=Windows.openWindow(taskBox[1],  taskBox[2], taskBox[3], taskBox[4], 6, Windows.dialogFillColor, 3);
                
                Windows.listWindowId=Windows.openWindow(taskDialogBox[1], taskDialogBox[2], taskDialogBox[3], taskDialogBox[4], 6, Windows.dialogFillColor, 3);
            }
        }
        else if(taskRewardShown)
        {
            // Confirming the first hand-in page moves on to the reward list.
            if(Keys.isPending(16384))
            {
                taskRewardShown=false;
                taskRewardLast=true;
            }
        }
        else if(taskRewardLast)
        {
            if(Keys.isPending(16384))
            {
                taskRewardLast=false;
                Windows.removeWindow(Windows.confirmWindowId);
                Windows.mainWindowId=Windows.openWindow(taskBox[1],  taskBox[2], taskBox[3], taskBox[4], 6, Windows.dialogFillColor, 3);
                
                Windows.listWindowId=Windows.openWindow(taskDialogBox[1], taskDialogBox[2], taskDialogBox[3], taskDialogBox[4], 6, Windows.dialogFillColor, 3);
                // Closing the reward view hands the task id to Events.handInTask.
                Events.handInTask(taskGroup.taskIds[taskOffset+taskRow]);
            }
        }
        else if(taskDone)
        {
            if(Keys.isPending(16384))
            {
                taskDone=false;
            }
        }
        else if(taskCompleted)
        {
            if(Keys.isPending(16384))
            {
                taskCompleted=false;
            }
        }
        else if(confirmingTask)
        {
            if(Keys.isPending(1))
            {
                confirmChoice=0;
            }
            if(Keys.isPending(2))
            {
                confirmChoice=1;
            }
            if(Keys.isPending(16384))
            {
                // Yes (choice 0) marks the task accepted (status 1) and swaps the list windows for
                // the notice window; no just closes the question.
                switch(confirmChoice)
                {
                    case 0:
                        Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].status=1;                        
                        confirmingTask=false;
                        confirmChoice=0;
                        taskAccepted=true;
                        Windows.removeWindow(Windows.mainWindowId);
                        Windows.removeWindow(Windows.listWindowId);
                        Windows.confirmWindowId=Windows.openWindow(confirmBox[1],  confirmBox[2], confirmBox[3], confirmBox[4], 6, Windows.dialogFillColor, 3);
                        break;
                        
                    case 1:
                        confirmingTask=false;
                        confirmChoice=0;
                        break;
                }
            }
        }
        else
        {
            // Up and down also dismiss the accepted or completed notices while moving the cursor.
            if(Keys.isPending(1))
            {
                taskCompleted=false;
                taskDone=false;
                if(taskRow==0)
                {
                    if(taskOffset!=0)
                    {
                        taskOffset--;
                    }
                }
                else
                {
                    taskRow--;
                }
            }
            else if(Keys.isPending(2))
            {
                taskCompleted=false;
                taskDone=false;
                // The cursor moves within three rows and then scrolls. With 5 tasks it stops at
                // row 2 with offset 2, showing tasks 3 to 5.
                if((taskOffset+taskRow+1)<taskGroup.taskCount)
                {
                    if(taskRow<2)
                    {
                        taskRow++;
                    }
                    else
                    {
                        taskOffset++;
                    }
                }
            }
            if(Keys.isPending(16384))
            {
                // Status 0 asks to accept, 99 starts the hand-in and becomes 100, 100 shows the
                // completed notice, and any other status the already-accepted notice.
                if(Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].status==0)
                {
                    confirmingTask=true;
                }
                else if(Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].status==99)
                {
                    Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].status=100;
                    taskRewardShown=true;
                    Windows.removeWindow(Windows.mainWindowId);
                    Windows.removeWindow(Windows.listWindowId);
                    Windows.confirmWindowId=Windows.openWindow(confirmBox[1],  confirmBox[2], confirmBox[3], confirmBox[4], 6, Windows.dialogFillColor, 3);
                }
                else if(Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].status==100)
                {
                    taskCompleted=true;
                }
                else
                {
                    taskDone=true;
                }    
            }
            // Back resumes the event runner in state 16.
            if(Keys.isPending(8192))
            {               
                setState(16);
            }
        }
        // A handled press is consumed, so one press takes one step.
        Keys.clearPending();
    }
    
    /**
     * Draws the world, then either the text of the current notice page or the task list with its
     * detail, once the windows are open.
     */
    private static void paintTaskMenu(Graphics gr)
    {
        paintWorld(gr);        
        if(Windows.allWindowsOpen)
        {
            if(taskAccepted)
            {
                gr.setColor(0xff0000);
                drawBoxText(gr, Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].acceptText, confirmBox, 0xffff00, 0xffff00,false);
            }
            else if(taskRewardShown)
            {
                gr.setColor(0xff0000);
                drawBoxText(gr, Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]].handInText, confirmBox, 0xffff00, 0xffff00,false);
            }
            else if(taskRewardLast)
            {
                gr.setColor(0xff0000);
                drawBoxText(gr, "获得奖励："+buildRewardText(taskGroup.taskIds[taskOffset+taskRow]), confirmBox, 0xffff00, 0xffff00,false);
            }
            else
            {
                drawTaskList(gr, taskDialogBox, 0xffffff, 0xffff);
                drawTaskDetail(gr, taskBox, 0xffffff, 0xffff);
            }
        }        
   }
    
    /**
     * Lists up to two stat rewards, a consumable and a task item, separated by commas; -32768
     * marks an unused reward. Example: stat 4 with amount 10 and two of a consumable gives
     * "攻击力+10,<name>X2".
     */
    public static final String buildRewardText(int taskid)
    {
        Task task=Task.allTasks[taskid];
        String tempStr="";
        if(task.firstRewardStat!=-32768)
        {
            
            switch(task.firstRewardStat)
            {
                case 1:
                    tempStr+="最大生命+"+task.firstRewardAmount;
                    break;
                    
                case 3:
                    tempStr+="最大魔法+"+task.firstRewardAmount;
                    break;
                    
                case 4:                    
                    tempStr+="攻击力+"+task.firstRewardAmount;
                    break;
                    
                case 5:
                    tempStr+="防御力+"+task.firstRewardAmount;
                    break;
                case 14:
                    tempStr+="金钱+"+task.firstRewardAmount;
                    break;
                case 19:
                    tempStr+="等级+"+task.firstRewardAmount;
                    break;
                case 35:
                    tempStr+="经验值+"+task.firstRewardAmount;
                    break;
            }    
        }
       
        if(task.secondRewardStat!=-32768)
        {
            // tempStr remains the literal "" until something is appended, so this reference test
            // tells whether a comma is needed.
            if(tempStr != "") tempStr+=",";
            switch(task.secondRewardStat)
            {
                case 1:
                    tempStr+="最大生命+"+task.secondRewardAmount;
                    break;
                    
                case 3:
                    tempStr+="最大魔法+"+task.secondRewardAmount;
                    break;
                case 4:                    
                    tempStr+="攻击力+"+task.secondRewardAmount;
                    break;
                    
                case 5:
                    tempStr+="防御力+"+task.secondRewardAmount;
                    break;
                case 14:
                    tempStr+="金钱+"+task.secondRewardAmount;
                    break;
                case 19:
                    tempStr+="等级+"+task.secondRewardAmount;
                    break;
                case 35:
                    tempStr+="经验值+"+task.secondRewardAmount;
                    break;
            }
        }
        
        if(task.rewardConsumableId!=-32768)
        {
            if(tempStr != "") tempStr+=",";
            // The item name comes from Item.find with kind 1 for consumables and kind 0 for task
            // items.
            Item item=Item.find((short)1, task.rewardConsumableId);
            tempStr+=item.getName()+"X"+task.rewardConsumableCount;
        }
        
        if(task.rewardTaskItemId!=-32768)
        {
            if(tempStr != "") tempStr+=",";
            Item item=Item.find((short)0, task.rewardTaskItemId);
            tempStr+=item.getName()+"X"+task.rewardTaskItemCount;
        }
        
        return tempStr;
    }
    /**
     * Draws up to three task names from taskOffset, 20 px apart, numbered from 1 and marked main
     * or side line; the selected row uses frontColor, finished tasks grey, others outlineColor.
     */
    public static final void drawTaskList(Graphics gr,int []bounds,int frontColor,int outlineColor)
    {
        for(int i=0; i<3; i++)
        {
            Task task=null;
            // The task is looked up before the bound check, so taskIds must have entries up to
            // taskOffset+2.
            task=Task.allTasks[taskGroup.taskIds[taskOffset+i]];
            if((taskOffset+i)>=taskGroup.taskCount)
                return;
            
            String t="";
            if(task.category==0)
            {
                t=(taskOffset+i+1)+".主线:"+task.name;
            }
            else
            {
                t=(taskOffset+i+1)+".支线:"+task.name;
            }
            
            if(taskRow==i)
            {
                gr.setColor(frontColor);
                gr.drawString(t, bounds[1], bounds[2]+i*20, 0);
            }
            else if(task.status==100)//完成了的任务
            {
                gr.setColor(125, 125, 125);
                gr.drawString(t, bounds[1], bounds[2]+i*20, 0);
            }
            else
            {
                gr.setColor(outlineColor);
                gr.drawString(t, bounds[1], bounds[2]+i*20, 0);
            }
        }
        
    }
    
    /**
     * Shows the accepted or completed notice, the yes/no question, or the selected task's
     * description, status and rewards scrolling upward inside the box.
     */
    public static final void drawTaskDetail(Graphics gr,int []bounds,int frontColor,int outlineColor)
    {
        if(taskDone)
        {
            gr.setColor(outlineColor);
            gr.drawString("你已经接受了这个任务！", bounds[1], bounds[2], 0);
            return;
        }
        else if(taskCompleted)
        {
            gr.setColor(outlineColor);
            gr.drawString("你已经完成了这个任务！", bounds[1], bounds[2], 0);
            return;
        }
        else if(confirmingTask)
        {
            gr.setColor(outlineColor);
            gr.drawString(confirmText, bounds[1], bounds[2], 0);
            switch(confirmChoice)
            {
                case 0:
                    gr.setColor(frontColor);
                    gr.drawString("是", bounds[1], bounds[2]+20, 0);
                    gr.setColor(outlineColor);
                    gr.drawString("否", bounds[1], bounds[2]+40, 0);
                    break;
                case 1:
                    gr.setColor(outlineColor);
                    gr.drawString("是", bounds[1], bounds[2]+20, 0);
                    gr.setColor(frontColor);
                    gr.drawString("否", bounds[1], bounds[2]+40, 0);
                    break;
            }
            return;
        }
                
        Task task=Task.allTasks[taskGroup.taskIds[taskOffset+taskRow]];
        String t="";
        switch(task.status)
        {
            case 0:
                t="未接受";
                break;
                
            case 1:
                t="未完成";
                break;
                
            case 99:
                t="已完成,未提交";
                break;
                
            case 100:
                t="已完成";
                break;                
        }
        // Each '|' starts a new line in drawWrappedText.
        t=task.description+"|"+"任务状态："+t;
        t+="|任务奖励：|"+buildRewardText(taskGroup.taskIds[taskOffset+taskRow]);
        gr.setColor(outlineColor);
        // The offset drops 2 px per frame. Once the text has scrolled past its own height it
        // restarts from the box height; with six 16-px lines (108 px) and a box 80 tall this takes
        // about 95 frames.
        int totalY=drawWrappedText(gr, t, taskScrollX-=2, bounds, 20);
        if((-taskScrollX)>totalY-bounds[2])
        {
            taskScrollX=bounds[4];
        }
    }
    
    /**
     * Draws text inside a clipped box, breaking lines at '|' or when the next character would pass
     * the width. It returns the y just below the last line, without offsetY; anchors other than 20
     * and 17 draw nothing but still advance y.
     */
    public static final int drawWrappedText(Graphics gr,String text,int offsetY,int []bounds,int anchor)
    {
        int charWidthSum=0;
        String textToDraw=null;
        int startX=bounds[1];
        int startY=bounds[2];
        int maxWidth=bounds[3];
        
        int y=0;
        int x=0;
        int rowBeginIndex=0;
        
        for(int i=0; i<text.length(); i++)
        {
            charWidthSum+=gr.getFont().charWidth(text.charAt(i));
            
            // A '|' ends the current line and is not drawn.
            if(text.charAt(i)=='|')
            {
                textToDraw=text.substring(rowBeginIndex, i-1+1);
                rowBeginIndex=i+1;
                charWidthSum=0;
            }
            else if(charWidthSum>maxWidth) //如果超出本行处理
            {
                // Stepping back one character makes the overflowing character start the next line.
                i--;
                textToDraw=text.substring(rowBeginIndex, i+1);
                charWidthSum=0;
                rowBeginIndex=i+1;
            }
            else if(i==text.length()-1)
            {
                textToDraw=text.substring(rowBeginIndex, i+1);
                charWidthSum=0;
            }
            
            // The clip is set to the box only while a line is drawn, then reset to full screen.
            if(textToDraw!=null) //需要处理换行
            {
                gr.setClip(bounds[1], bounds[2], bounds[3], bounds[4]);
                switch(anchor)
                {
                    case 20:
                        gr.drawString(textToDraw, startX, startY+offsetY, anchor);
                        break;
                    case 17: //中间， 
                        x=bounds[1]+bounds[3]/2;
                        gr.drawString(textToDraw, x, startY+offsetY, anchor);
                        break;
                }
                // Lines are spaced by the font height plus 2 px.
                startY+=gr.getFont().getHeight()+2;
                y=startY;
                textToDraw=null;
                startX=bounds[1];//重置
                gr.setClip(0, 0, 240, 320);//取消限制
            }
        }
        return y;
    }
    
    /**
     * Draws text in the box with the small plain system font, breaking lines at '#' or before the
     * width minus 4 px is reached, one font height apart from 2 px below the top.
     */
    public static final void drawBoxText(Graphics gr,String text,int []bounds,int frontColor,int outlineColor,boolean useFrontColor)
    {
        dialogFont=Font.getFont(0, 0, 8);
        int startY=0;
        int start=0;
        int end=0;
        int stringHeight=dialogFont.getHeight();
        
        int startX=bounds[1];//x
        int width=bounds[3];//w
        startY=bounds[2];//y
        int flag=0;// 是否以换行符分隔
        int lineX=startX+2;
        
        gr.setClip(bounds[1], bounds[2], bounds[3], bounds[4]);
        gr.setFont(dialogFont);
        gr.setColor(frontColor);
        boolean lastLineFlag=false;
        
        int line=0;
        while(lastLineFlag==false)
        {
            // Grows the line one character at a time until it no longer fits, the text ends, or a
            // '#' follows.
            while(dialogFont.stringWidth(text.substring(start, end))<width-4)
            {
                end++;
                if(end>text.length())
                {
                    lastLineFlag=true;
                    break;
                }
                else if(end<text.length() && text.charAt(end)=='#')
                {
                    flag=1;//使用换行符
                    break;
                }
            }
            // Without a '#', end went one character too far and is moved back to the last
            // character that fit; at the end of the text this makes end equal to the length.
            if(flag == 0) //如果没有以换行分隔，则回退一个字符
            {
                end=end-1;
            }
            if(useFrontColor)
            {
                drawOutlinedText(gr, text.substring(start, end), lineX, startY+line*stringHeight+2, frontColor, outlineColor, 0);
            }
            else
            {
                Text.drawText(gr, text.substring(start, end), lineX, startY+line*stringHeight+2, 20, frontColor);
            }
            // The '#' itself is skipped and not drawn.
            if(flag==1) //使用换行分隔
            {
                end++;//跳过换行符
            }
            start=end;
            line++;
            flag=0;
        }
    }

    /**
     * The four 1-px offset copies are drawn in frontColor and the centred copy in outlineColor.
     */
    private static void drawOutlinedText(Graphics gr,String text,int x,int y,int frontColor,int outlineColor,int anchor)
    {
        gr.setColor(frontColor);
        Text.drawText(gr, text, x-1, y, anchor, frontColor);
        Text.drawText(gr, text, x+1, y, anchor, frontColor);
        Text.drawText(gr, text, x, y-1, anchor, frontColor);
        Text.drawText(gr, text, x, y+1, anchor, frontColor);
        Text.drawText(gr, text, x, y, anchor, outlineColor);
    }
    
    /**
     * 在模拟器上且开关未关闭时阻止进入游戏
     */
    private static boolean checkNotEmulator(){
        
        // readSwitchFlag must run first; it decides blockedOnSimulator from the switch file.
        if (isEmulator() && blockedOnSimulator) {
            System.out.println("不能在模拟器上运行");
            return false;
        }
        
        return true;
    }
    
    /**
     * Reads the first byte of /bin/switch.bin; on a read error the message is printed and
     * blockedOnSimulator keeps its value, true at start.
     */
    public static final void readSwitchFlag(){
        try
        {
            DataInputStream dis=new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin")); 
            byte switchByte=dis.readByte();
            // Only a byte equal to 57 lets the game start when isEmulator reports true.
            blockedOnSimulator = (switchByte==57)?false:true;
        } catch (Exception e){
            System.out.println(">>ERROR! ！！！！没有正确导入【switch】文件！！！！检查此文件");
        }
    }
    
    /**
     * Returns true when the class named by the first byte string can be loaded, or otherwise when
     * Runtime.totalMemory() reports exactly 8000000; a ClassNotFoundException just leaves the
     * result false.
     */
    public static final boolean isEmulator()
    {
        boolean emulator = false;
        try
        {
            if(Class.forName(new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116 })) != null)
                emulator = true;
        }
        catch(ClassNotFoundException e) {}
        try
        {
            if(emulator && Class.forName(new String(new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 })) != null)
                emulator = true;
        }
        catch(ClassNotFoundException e) {}
        if(!emulator && Runtime.getRuntime().totalMemory() == 8000000L)
            emulator = true;
        return emulator;
    }
    
    /**
     * Draws the selector image's row for the current menu entry, centred at midX: the image holds
     * 14-px rows, one per entry, so entry 3 is taken from y 42.
     */
    private static void drawSelectedItem(Graphics g2,int midX,int startY){
        int selectedW;
        int drawX;
        int drawY;
        
        selectedW=selectorImage.getWidth();
        drawX=midX;
        drawY=startY;
        int [] menuAxisArray=computeVisibleIndices(menuItems, menuIndex, 1);
        for(int i=0; i<menuAxisArray.length; i++)
        {
            if(menuAxisArray[i]==menuIndex)
            {
                // With one visible block, the only index returned is menuIndex, so this draws
                // exactly one row.
                g2.drawRegion(selectorImage, 0, menuAxisArray[i]*14, selectedW, 14, 0, drawX, drawY, 17);}
        }
    }
    
    /**
     * Returns blockNum menu indices centred on menuIndex, wrapping at both ends and stepping past
     * null entries, or null if there are fewer items than blocks. Example: 7 items, index 0, 3
     * blocks give 6, 0, 1; index 6 gives 5, 6, 0.
     */
    public static final int[] computeVisibleIndices(String [] menuItems,int menuIndex,int blockNum)
    {
        if(menuItems.length<blockNum)
        {
            return null;
        }
        
        int [] indices=new int[blockNum];
        
        // An index before the start wraps to the end; one past the end becomes 0, since length
        // minus (length) is 0.
        for(int i=0; i<indices.length; i++)
        {
            if(i+(menuIndex-(blockNum/2))<0)
            {
                indices[i]=menuItems.length+i+(menuIndex-(blockNum/2));
            }
            else if(i+(menuIndex-(blockNum/2))>menuItems.length-1)
            {
                indices[i]=(menuItems.length-(i+(menuIndex-(blockNum/2))));
            }
            else
            {
                indices[i]=i+(menuIndex-(blockNum/2));//选择的菜单在中
            }
        }
        
        // Second pass: a null entry, or an index not above its predecessor, moves the index
        // forward, and an index past the end is pulled back by length-1.
        for(int j=0; j<indices.length; j++)
        {
            if(j>=1)
            {
                if(menuItems[indices[j]]==null || indices[j-1]%menuItems.length>=indices[j] && indices[j]!=0)
                {
                    if(indices[j-1]%menuItems.length>=indices[j] && indices[j]!=0)
                        indices[j]=indices[j-1]+1;
                    else    
                        indices[j]++;
                }
            }
            else
            { 
                if(menuItems[indices[j]]==null)
                { 
                    indices[j]++;
                }
            }
            
            if(indices[j]>menuItems.length-1)
            {
                indices[j]-=(menuItems.length-1);
            }
        }
        return indices;
    }      
}
