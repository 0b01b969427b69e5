/*
 * Shows one page for a game stage, built from layout 1798: a stage icon plus either scrollable
 * text or a choice menu. Callers choose the page with enterLevel, enterLevelFlagged or
 * enterCustomLevel. These store the return state, stage and content in static fields and then
 * switch here, and enter reads those statics. When the content overflows, up and down buttons
 * appear, and a timer restores their normal images after a key or drag has highlighted one.
 * Confirm either replaces the content with a result text and marks the page finished, or leaves
 * for the stored return state.
 */
package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.sapi.TextBox;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;

import usercode.GameData;
import usercode.controls.ChoiceMenu;

public final class LevelState2 extends State {
    public static int stateId = GameState.register(createFactory());

    /**
     * Stage icons indexed by stage, so stage must be 0..5 when enter runs.
     */
    private final int[] iconIds = new int[] {
        645, 643, 644,
        646, 647, 648
    };
    
    /**
     * Sized to cover row 0 of the layout. The content and the scroll buttons are its children.
     */
    private LayoutPanel scene;
    private TextBox pageText;
    private ChoiceMenu choiceMenu;
    private ImageView upButton;
    private ImageView downButton;
    /**
     * Created only by addScrollButtons, so it stays null when the content fits.
     */
    private Timer timer;
    /**
     * -1 means the scroll direction for pointer drags is not yet fixed. The next drag sets
     * it from the sign of dy, and it then stays until reset to -1.
     */
    private byte dragDirection = -1;
    /**
     * These statics outlive any one instance. Each enter* call overwrites the ones it takes.
     * enterCustomLevel leaves textId unchanged, and the other two leave choiceImageIds and
     * choiceLabels unchanged.
     */
    private static int stage;
    /**
     * Text shown for stages 0, 2, 4 and 5, and for any finished page.
     */
    private static int textId;
    /**
     * State that confirm switches to when this page is left.
     */
    private static int returnState;
    private static int[] choiceImageIds;
    private static Text[] choiceLabels;
    /**
     * A finished page uses the result font, hides the scroll buttons and leaves on the next
     * confirm.
     */
    private static boolean finished;
    /**
     * Kept so handleEvent can place the result text in cell 4.
     */
    private Layout layoutData;
    
    public static final StateFactory createFactory() {
        return new StateFactory() {
            public State create() {
                return new LevelState2();
            }
        };    
    }
    
    protected void initBackground() {
        backgroundId = 1903;
    }
    
    public void enter() {
        keyMask = 23;
        
        ImageView backdrop = new ImageView(GameConfig.screen, Resources.getImage(660));
        root.add(backdrop);
        
        layoutData = (Layout)Resources.get(1798);
        int maxWidth = 0, maxHeight = 0, cellCount;
        // cellCount holds the number of cells in row 0.
        cellCount = layoutData.getCellCount(0);        
        for(int x = 0; x < cellCount; x++) {
            Rect cellRect = layoutData.getCell(0, x).getBounds();
            // The scene rect starts at 0,0, so the largest right and bottom edges give its size.
            // Cells ending at x 100 and x 180 give a width of 180.
            if(maxWidth < cellRect.getRight()) maxWidth = cellRect.getRight();            
            if(maxHeight < cellRect.getBottom()) maxHeight = cellRect.getBottom();            
        }
        
        scene = new LayoutPanel(layoutData, new Rect(0, 0, maxWidth, maxHeight));
        // Cell 3 shows the stage icon whatever the content is.
        layoutData.getCell(0, 3).setImage(Resources.getImage(iconIds[stage]));
        // Stages 0, 2, 4 and 5 show the text named by textId. Stages 1 and 3 show the choice
        // menu. Any other stage leaves cell 4 empty.
        if(stage == 0 || stage == 4 || stage == 5 || stage == 2) {
            // A finished page uses the same font as the result text in handleEvent, and its
            // scroll buttons stay hidden.
            if(finished) {
                pageText = new TextBox(layoutData.getCell(0, 4).getBounds(), Resources.getText(textId),
                        (Font)Resources.get(1075), 18);
                scene.add(pageText);
                // The buttons are made only when the text overflows and are hidden at once here,
                // so a finished page shows none even when its text scrolls.
                if(pageText.getMaxScroll() != 0) addScrollButtons();
                hideScrollButtons();
            } else {
                pageText = new TextBox(layoutData.getCell(0, 4).getBounds(), Resources.getText(textId),
                        (Font)Resources.get(1073), 18);
                scene.add(pageText);
                if(pageText.getMaxScroll() != 0) addScrollButtons();
            }
        } else if(stage == 3 || stage == 1) {
            if(finished) {
                pageText = new TextBox(layoutData.getCell(0, 4).getBounds(), Resources.getText(textId),
                        (Font)Resources.get(1075), 18);
                scene.add(pageText);
                if(pageText.getMaxScroll() != 0) addScrollButtons();
                hideScrollButtons();
            } else {
                // Uses the arrays stored by the last enterCustomLevel call.
                choiceMenu = new ChoiceMenu(layoutData.getCell(0, 4).getBounds(), choiceImageIds, choiceLabels);
                scene.add(choiceMenu);
                if(choiceMenu.isScrollable()) addScrollButtons();                
            }
        }
        root.add(scene);
        scene.align(3, true);
        setSoftKeys(1102 + LevelSelectState2.idOffset, -1);
        // Repeat events are handled like presses, so a held arrow key scrolls repeatedly.
        GameCanvas.keyPressedState.addListener(this);
        GameCanvas.keyRepeatState.addListener(this);
        GameCanvas.addListener(this);
    }
    
    /**
     * Opens the page unfinished, so the first confirm can show the result text.
     */
    public static final void enterLevel(int nextState, int pageTextId, int stageIndex) {
        returnState = nextState;    
        textId = pageTextId;
        stage = stageIndex;        
        finished = false;
        GameState.switchTo(stateId, false);
    }
    
    /**
     * Lets the caller set finished. With true, the page opens with the result font and hidden
     * buttons, and one confirm leaves.
     */
    public static final void enterLevelFlagged(int nextState, int pageTextId, int stageIndex, 
                                               boolean completed) {
        returnState = nextState;
        textId = pageTextId;
        stage = stageIndex;
        finished = completed;
        GameState.switchTo(stateId, false);
    }
    
    /**
     * Stores the choice menu data for stages 1 and 3. textId keeps whatever an earlier call
     * stored.
     */
    public static final void enterCustomLevel(int nextState, int[] imageIds, Text[] labels, 
                                              int stageIndex) {
        returnState = nextState;
        stage = stageIndex;
        choiceImageIds = imageIds;
        choiceLabels = labels;     
        finished = false;
        GameState.switchTo(stateId, false);
    }
    
    /**
     * Both rects use the up image's size, so the two images are expected to match.
     */
    private final void addScrollButtons() {
        Image upImage = Resources.getImage(565);
        Image downImage = Resources.getImage(567);

        // Subtraction binds tighter than >>, so this centres the button: a scene width of 200 and
        // an image width of 20 give x = 90. The up button sits 20 above mid-height, and the down
        // button sits on the bottom edge.
        upButton = new ImageView(new Rect(scene.bounds.width - upImage.width >> 1,
                                       (scene.bounds.height / 2) - 20, 
                                       upImage.width, upImage.height), upImage);
        downButton = new ImageView(new Rect(scene.bounds.width - upImage.width >> 1,
                                      scene.bounds.height - upImage.height, 
                                      upImage.width, upImage.height), downImage);

        scene.add(upButton);
        scene.add(downButton);
        
        // Each call makes a new timer, and enter calls this method at most once.
        timer = new Timer(200, false);
        timer.tickEvent.addListener(this);
    }
    
    private final void hideScrollButtons() {
        // The null checks cover pages whose content fits, where no buttons were made.
        if(upButton != null) upButton.setVisible(false);
        if(downButton != null) downButton.setVisible(false);
    }
    
    public void exit() {        
        // Null when no buttons were made. Otherwise it is stopped and dropped so it stops ticking
        // after the page is left.
        if(timer != null) {
            timer.stop();
            timer = null;
        }        
        GameCanvas.keyPressedState.removeListener(this);
        GameCanvas.keyRepeatState.removeListener(this);
        GameCanvas.removeListener(this);
    }
    
    public void handleEvent(Event event) {
        if(event.dispatcher == GameCanvas.keyPressedState ||
           event.dispatcher == GameCanvas.keyRepeatState) {
            switch(event.intValue) {
                case -6:
                case -5:
                    // For stages 0, 3, 4 and 5 the first press shows the result text for that
                    // stage's progress value and stays here. Stages 1 and 2 have no progress
                    // entry, so progress stays -1 and the press leaves at once.
                    if(!finished) {
                        // -1 marks the stages that have no progress value.
                        byte progress = -1;
                        switch(stage) {
                            case 3: progress = GameData.roundIndex; break;
                            case 5: progress = GameData.stage5Progress; break;
                            case 0: progress = GameData.currentLevel; break;
                            case 4: progress = GameData.stage4Progress; break;
                        }
                        if(progress != -1) {
                            if(choiceMenu != null) choiceMenu.setVisible(false);                            
                            else if(pageText != null) pageText.setVisible(false);
                            TextBox resultPanel = new TextBox(layoutData.getCell(0, 4).getBounds(),
                                            Resources.getText(1176 + progress),
                                            (Font)Resources.get(1075),
                                            18);
                            scene.add(resultPanel);
                            finished = true;
                            hideScrollButtons();
                            // This break leaves the key switch, so the first confirm stays on the
                            // page instead of switching to returnState.
                            break;
                        }
                    }
                    // Reached on a finished page, or for stages with no progress value.
                    GameState.switchTo(returnState, true);
                    break;
                case -2:
                    // Stages 1 and 3 always scroll the choice menu. Other stages scroll the text.
                    // -2 scrolls down and highlights the down button. -1 scrolls up and highlights
                    // the up button.
                    if(stage == 3 || stage == 1 || pageText == null) {
                        // On stage 1 or 3 without a menu, such as a finished page, the press does
                        // nothing.
                        if(choiceMenu != null) {
                            choiceMenu.scrollDown();
                            choiceMenu.invalidate();
                            updateScrollButtons(-2, true);
                        }
                    } else {
                        pageText.scrollDown();
                        pageText.invalidate();
                        updateScrollButtons(-2, true);
                    }
                    break;
                case -1:
                    if(stage == 3 || stage == 1 || pageText == null) {
                        if(choiceMenu != null) {
                            choiceMenu.scrollUp();
                            choiceMenu.invalidate();
                            updateScrollButtons(-1, true);
                        }
                    } else {
                        pageText.scrollUp();
                        pageText.invalidate();
                        updateScrollButtons(-1, true);
                    }
                    break;
            }
        } else if(event.dispatcher == GameCanvas.pointerDraggedState) {
            // A drag that lands on scrollable text or on a scrollable menu resets dragDirection to
            // -1, so the direction is set again from this drag's dy.
            if(pageText != null) {
                for(int line = 0; line < pageText.lineCount(); line++) {
                    if(pageText.bounds.contains(event.x, event.y)) {
                        if(line == pageText.lineCount()) break;
                        // Text that fits needs no scrolling, so the drag is ignored.
                        if(pageText.getMaxScroll() == 0) return;
                        else {
                            // A non-zero maxScroll means enter made the buttons, so the timer
                            // exists here.
                            timer.start();
                            dragDirection = -1;
                        }
                    }
                }
            } else if(choiceMenu != null) {
                for(int y = 0; y < choiceMenu.bounds.height; y++) {
                    if(choiceMenu.bounds.contains(event.x, event.y)) {
                        if(y == choiceMenu.toString().length()) break;
                        // Rows that fit need no scrolling, so the drag is ignored.
                        else if(!choiceMenu.isScrollable()) return;
                        else {
                            timer.start();
                            dragDirection = -1;
                        }
                    }
                }
            }                   
            // A drag outside the content keeps the previous direction.
            if(dragDirection == -1) {
                // A dy of zero counts as downward and sets the direction to 0.
                dragDirection = (byte)(event.dy > 0 ? 1 : 0);
            }            
            // A positive dy scrolls up, but only while dragDirection is 1.
            if(event.dy > 0 && dragDirection == 1) {
                if(stage == 3 || stage == 1 || pageText == null) {
                    if(choiceMenu != null) {
                        choiceMenu.scrollUp();
                        choiceMenu.invalidate();
                    }

                } else {
                    pageText.scrollUp();
                    pageText.invalidate();
                }
                updateScrollButtons(-1, true);
            } else if(dragDirection == 0) {
                if(stage == 3 || stage == 1 || pageText == null) {
                    if(choiceMenu != null) {
                        choiceMenu.scrollDown();
                        choiceMenu.invalidate();
                    }    
                } else {
                    pageText.scrollDown();
                    pageText.invalidate();                    
                }
                updateScrollButtons(-2, true);
            }               
        } else if(timer != null && event.dispatcher == timer.tickEvent) {
            // Each tick after a press restores both normal button images.
            updateScrollButtons(0, false);
        }
    }
    
    /**
     * A key of -1 highlights the up button and -2 the down button. A pressed value of false
     * restores both images.
     */
    private final void updateScrollButtons(int key, boolean pressed) {
        // For scrolling text or a scrolling menu, enter has made the buttons and the timer that
        // the code below uses.
        if(pageText != null && pageText.getMaxScroll() == 0) return;
        if(choiceMenu != null && !choiceMenu.isScrollable()) return;
        
        // Restarting the timer keeps the highlight for one more tick. Any key other than -1 or
        // -2 only restarts it.
        if(pressed) {
            timer.start();
            if(key == -1) {
                upButton.image = Resources.getImage(564);
            } else if(key == -2) {
                downButton.image = Resources.getImage(566);
            }
        } else {
            upButton.image = Resources.getImage(565);
            downButton.image = Resources.getImage(567);
        }
        root.invalidate();
    }
}
