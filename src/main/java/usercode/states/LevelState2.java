package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.sapi.TextBox;
import com.garsazo.utils.GameConfig;

import usercode.GameData;
import usercode.controls.ChoiceMenu;

/**
 * Shows one page for a stage: scrolling text or a choice menu in layout cell 4, with optional
 * scroll indicator buttons. The static fields below are filled by the enter* methods just before
 * switching here, and enter() reads them.
 */
public final class LevelState2 extends com.garsazo.states.State {
    public static int stateId = com.garsazo.states.GameState.register(createFactory());

    /**
     * Indexed by stage in enter(), so stage must be 0..5 or the lookup throws.
     */
    private final int[] iconIds = new int[] {
        645, 643, 644,
        646, 647, 648
    };
    
    private LayoutPanel scene;
    private TextBox menuPanel;
    private ChoiceMenu choiceMenu;
    private ImageView startButton;
    private ImageView exitButton;
    private com.garsazo.engine.Timer timer;
    /**
     * -1 means the scroll direction for pointer drags is not yet fixed. The next drag sets
     * it from the sign of dy, and it then stays until reset to -1.
     */
    private byte pressState = -1;
    /**
     * These statics outlive any one instance. Each enter* call overwrites the ones it takes.
     * enterCustomLevel leaves subtype unchanged, and the other two leave choices and choiceLabels
     * unchanged.
     */
    private static int stage;
    private static int subtype;
    private static int returnState;
    private static int[] choices;
    private static com.garsazo.utils.Text[] choiceLabels;
    private static boolean finished;
    private com.garsazo.lcdui.Layout layoutData;
    
    /**
     * Returns a new instance on every call, so instance fields such as the buttons and timer start
     * out null.
     */
    public static final com.garsazo.states.StateFactory createFactory() {
        return new com.garsazo.states.StateFactory() {
            public com.garsazo.states.State create() {
                return new LevelState2();
            }
        };    
    }
    
    protected void initBackground() {
        backgroundId = 1903;
    }
    
    /**
     * Listeners added here must match the removals in exit().
     */
    public void enter() {
        keyMask = 23;
        
        ImageView backdrop = new ImageView(GameConfig.screen, com.garsazo.engine.Resources.getImage(660));
        root.add(backdrop);
        
        layoutData = (com.garsazo.lcdui.Layout)com.garsazo.engine.Resources.get(1798);
        int maxWidth = 0, maxHeight = 0, y;
        // y holds the number of cells in row 0.
        y = layoutData.getCellCount(0);        
        for(int x = 0; x < y; x++) {
            Rect cellRect = layoutData.getCell(0, x).getBounds();
            // The panel starts at 0,0, so the largest right and bottom edges give a size that
            // covers every cell. For example, cells ending at right 120 and 176 give width 176.
            if(maxWidth < cellRect.getRight()) maxWidth = cellRect.getRight();            
            if(maxHeight < cellRect.getBottom()) maxHeight = cellRect.getBottom();            
        }
        
        scene = new LayoutPanel(layoutData, new Rect(0, 0, maxWidth, maxHeight));
        com.garsazo.lcdui.Image iconImage = com.garsazo.engine.Resources.getImage(iconIds[stage]);
        layoutData.getCell(0, 3).setImage(iconImage);
        // Stages 0, 2, 4 and 5 show the text named by subtype. Stages 1 and 3 show the choice
        // menu. Any other stage leaves cell 4 empty.
        if(stage == 0 || stage == 4 || stage == 5 || stage == 2) {
            // A finished page uses the same font as the result text in handleEvent, and its
            // scroll buttons stay hidden.
            if(finished) {
                menuPanel = new TextBox(layoutData.getCell(0, 4).getBounds(), com.garsazo.engine.Resources.getText(subtype),
                        (com.garsazo.lcdui.Font)com.garsazo.engine.Resources.get(1075), 18);
                scene.add(menuPanel);
                if(menuPanel.getMaxScroll() != 0) addChoiceButtons();
                hideButtons();
            } else {
                menuPanel = new TextBox(layoutData.getCell(0, 4).getBounds(), com.garsazo.engine.Resources.getText(subtype),
                        (com.garsazo.lcdui.Font)com.garsazo.engine.Resources.get(1073), 18);
                scene.add(menuPanel);
                // Buttons and timer exist only when the text overflows its cell.
                if(menuPanel.getMaxScroll() != 0) addChoiceButtons();
            }
        } else if(stage == 3 || stage == 1) {
            if(finished) {
                menuPanel = new TextBox(layoutData.getCell(0, 4).getBounds(), com.garsazo.engine.Resources.getText(subtype),
                        (com.garsazo.lcdui.Font)com.garsazo.engine.Resources.get(1075), 18);
                scene.add(menuPanel);
                if(menuPanel.getMaxScroll() != 0) addChoiceButtons();
                hideButtons();
            } else {
                // Built from the arrays that only enterCustomLevel sets.
                choiceMenu = new ChoiceMenu(layoutData.getCell(0, 4).getBounds(), choices, choiceLabels);
                scene.add(choiceMenu);
                if(choiceMenu.isScrollable()) addChoiceButtons();                
            }
        }
        root.add(scene);
        scene.align(3, true);
        setSoftKeys(1102 + LevelSelectState2.idOffset, -1);
        GameCanvas.keyPressedState.addListener(this);
        GameCanvas.keyRepeatState.addListener(this);
        GameCanvas.addListener(this);
    }
    
    /**
     * Opens a text page that is not finished. nextState is where the second confirm press returns
     * to.
     */
    public static final void enterLevel(int nextState, int label, int currentStage) {
        returnState = nextState;    
        subtype = label;
        stage = currentStage;        
        finished = false;
        com.garsazo.states.GameState.switchTo(stateId, false);
    }
    
    /**
     * With completed true the page opens straight in its finished form, without buttons, and one
     * confirm press leaves.
     */
    public static final void enterLevelFlagged(int nextState, int label, int currentStage, 
                                               boolean completed) {
        returnState = nextState;
        subtype = label;
        stage = currentStage;
        finished = completed;
        com.garsazo.states.GameState.switchTo(stateId, false);
    }
    
    public static final void enterCustomLevel(int nextState, int[] ranks, com.garsazo.utils.Text[] people, 
                                              int currentStage) {
        returnState = nextState;
        stage = currentStage;
        choices = ranks;
        choiceLabels = people;     
        finished = false;
        com.garsazo.states.GameState.switchTo(stateId, false);
    }
    
    /**
     * Both rects use the start image's size, so the two images are expected to match.
     */
    private final void addChoiceButtons() {
        com.garsazo.lcdui.Image startImage = com.garsazo.engine.Resources.getImage(565);
        com.garsazo.lcdui.Image exitImage = com.garsazo.engine.Resources.getImage(567);

        // Subtraction binds tighter than the shift, so x is (sceneWidth - imageWidth) / 2. For
        // example, 176 and 32 give 72.
        startButton = new ImageView(new Rect(scene.bounds.width - startImage.width >> 1,
                                       (scene.bounds.height / 2) - 20, 
                                       startImage.width, startImage.height), startImage);
        exitButton = new ImageView(new Rect(scene.bounds.width - startImage.width >> 1,
                                      scene.bounds.height - startImage.height, 
                                      startImage.width, startImage.height), exitImage);

        scene.add(startButton);
        scene.add(exitButton);
        
        // Its tick restores the unpressed images, so a pressed highlight lasts until the next
        // tick.
        timer = new com.garsazo.engine.Timer(200, false);
        timer.tickEvent.addListener(this);
    }
    
    private final void hideButtons() {
        if(startButton != null) startButton.setVisible(false);
        if(exitButton != null) exitButton.setVisible(false);
    }
    
    public void exit() {        
        // Dropping the timer keeps a late tick from matching the check in handleEvent.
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
            int action = event.intValue;
            switch(action) {
                case -6:
                case -5:
                    // For stages 0, 3, 4 and 5 the first press shows the result text for that
                    // stage's progress value and stays here. Stages 1 and 2 have no progress
                    // entry, so id stays -1 and the press leaves at once.
                    if(!finished) {
                        byte id = -1;
                        switch(stage) {
                            case 3: id = GameData.roundIndex; break;
                            case 5: id = GameData.stage5Progress; break;
                            case 0: id = GameData.currentLevel; break;
                            case 4: id = GameData.stage4Progress; break;
                        }
                        if(id != -1) {
                            if(choiceMenu != null) choiceMenu.setVisible(false);                            
                            else if(menuPanel != null) menuPanel.setVisible(false);
                            TextBox resultPanel = new TextBox(layoutData.getCell(0, 4).getBounds(),
                                            com.garsazo.engine.Resources.getText(1176 + id),
                                            (com.garsazo.lcdui.Font)com.garsazo.engine.Resources.get(1075),
                                            18);
                            scene.add(resultPanel);
                            // Stays true until the next enter* call resets it, so the next press
                            // falls through to switchTo.
                            finished = true;
                            hideButtons();
                            // Leaves the outer switch, skipping the state change below.
                            break;
                        }
                    }
                    com.garsazo.states.GameState.switchTo(returnState, true);
                    break;
                case -2:
                    // Stages 1 and 3 always scroll the choice menu. Other stages scroll the text.
                    // -2 scrolls down and highlights the exit button. -1 scrolls up and highlights
                    // the start button.
                    if(stage == 3 || stage == 1 || menuPanel == null) {
                        if(choiceMenu != null) {
                            choiceMenu.scrollDown();
                            choiceMenu.invalidate();
                            updateButtons(-2, true);
                        }
                    } else {
                        menuPanel.scrollDown();
                        menuPanel.invalidate();
                        updateButtons(-2, true);
                    }
                    break;
                case -1:
                    if(stage == 3 || stage == 1 || menuPanel == null) {
                        if(choiceMenu != null) {
                            choiceMenu.scrollUp();
                            choiceMenu.invalidate();
                            updateButtons(-1, true);
                        }
                    } else {
                        menuPanel.scrollUp();
                        menuPanel.invalidate();
                        updateButtons(-1, true);
                    }
                    break;
            }
        } else if(event.dispatcher == GameCanvas.pointerDraggedState) {
            if(menuPanel != null) {
                for(int x = 0; x < menuPanel.lineCount(); x++) {
                    if(menuPanel.bounds.contains(event.x, event.y)) {
                        if(x == menuPanel.lineCount()) break;
                        // Text that fits needs no scrolling, so the drag is ignored.
                        if(menuPanel.getMaxScroll() == 0) return;
                        else {
                            timer.start();
                            pressState = -1;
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
                            pressState = -1;
                        }
                    }
                }
            }                   
            // A drag outside the content keeps the previous direction.
            if(pressState == -1) {
                pressState = (byte)(event.dy > 0 ? 1 : 0);
            }            
            // A positive dy scrolls up, but only while pressState is 1.
            if(event.dy > 0 && pressState == 1) {
                if(stage == 3 || stage == 1 || menuPanel == null) {
                    if(choiceMenu != null) {
                        choiceMenu.scrollUp();
                        choiceMenu.invalidate();
                    }

                } else {
                    menuPanel.scrollUp();
                    menuPanel.invalidate();
                }
                updateButtons(-1, true);
            } else if(pressState == 0) {
                if(stage == 3 || stage == 1 || menuPanel == null) {
                    if(choiceMenu != null) {
                        choiceMenu.scrollDown();
                        choiceMenu.invalidate();
                    }    
                } else {
                    menuPanel.scrollDown();
                    menuPanel.invalidate();                    
                }
                updateButtons(-2, true);
            }               
        } else if(timer != null && event.dispatcher == timer.tickEvent) {
            updateButtons(0, false);
        }
    }
    
    /**
     * Past these two checks the buttons and timer are used unguarded, so they must exist whenever
     * the content scrolls.
     */
    private final void updateButtons(int action, boolean pressed) {
        if(menuPanel != null && menuPanel.getMaxScroll() == 0) return;
        if(choiceMenu != null && !choiceMenu.isScrollable()) return;
        
        // Restarting the timer keeps the highlight for one more tick. Any action other than -1 or
        // -2 only restarts it.
        if(pressed) {
            timer.start();
            if(action == -1) {
                startButton.image = com.garsazo.engine.Resources.getImage(564);
            } else if(action == -2) {
                exitButton.image = com.garsazo.engine.Resources.getImage(566);
            }
        } else {
            startButton.image = com.garsazo.engine.Resources.getImage(565);
            exitButton.image = com.garsazo.engine.Resources.getImage(567);
        }
        root.invalidate();
    }
}
