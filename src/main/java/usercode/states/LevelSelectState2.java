/*
 * Builds the level-select screen for GameData.currentStage: six game cells in a grid, each with
 * its icon, completion flag and score, plus a meter whose fill image follows the average score.
 * enter lays everything out and registers for key and pointer events, exit unregisters, and resize
 * moves the cells for a new screen size. Arrow keys and taps move the highlight, tracked by
 * selectedIndex. Confirming starts the selected game through targetStates. Once every game's
 * points for the stage reach 30, confirming instead advances currentStage and shows this screen
 * again, or on stage 3 opens the menu.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Listener;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.Layout;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.sapi.TextBox;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;

import usercode.GameData;
import usercode.LevelTable;
import usercode.controls.LevelCell;

public final class LevelSelectState2 extends State implements Listener {    
    /**
     * Cell index i also picks isGameCompleted(i), gameScores[i] and targetStates[i]. All of these
     * must keep the same order and length.
     */
    private final int[] gameIconIds = new int[] {
        646, 645, 648,
        647, 644, 643
    };
    /**
     * Indexed by GameData.currentStage, which must be 0..3. idOffset is read when the instance is built.
     */
    private final int[] titleIds = new int[] {
        1184 + idOffset, 1186 + idOffset, 
        1188 + idOffset, 1190 + idOffset
    };
    /**
     * Target state for each cell. handleEvent stores the cell index in GameData.selectedGame and
     * then switches to targetStates[selectedIndex].
     */
    private final int[] targetStates = new int[] {
        LevelState.stateId, QuestionState.stateId, OptionsState.stateId,
        ResultState.stateId, QuizState.stateId, CreditsState.stateId
    };    
    /**
     * One cell per icon, filled by enter. The key handlers wrap indexes modulo this length.
     */
    private LevelCell[] levelCells = new LevelCell[gameIconIds.length];
    private Rect cellBounds;
    private Image headerImage, footerImage;
    private ImageView meterBacking, meterFill;
    private int meterWidth, cellWidth, cellHeight;
    /**
     * Index of the highlighted cell. Every change clears the old cell's highlight before setting
     * the new one.
     */
    private byte selectedIndex = 0;

    /**
     * Added to text and soft-key resource ids here, in LevelState2 and in ResultState.
     */
    public static int idOffset = 0;
    public static Text levelTitle;    
    /**
     * Counts the cells built by the last enter and is reset there. The pointer handler tests only
     * cells below this count.
     */
    public int cellCount;    
    /**
     * Registers createFactory under this id when the class is initialised.
     */
    public static int stateId = GameState.register(createFactory());
    
    private int columns, rows;
    public int gapX, gapY;
    
    public static final StateFactory createFactory() {
        return new StateFactory() {
            public State create() {
                return new LevelSelectState2();
            }
        };
    }
    
    protected void initBackground() {
        backgroundId = 1906;
    }
    
    public void enter() {
        // Reset because enter counts the cells again as it builds them.
        cellCount = 0;
        keyMask = 23;
        int[] gameScores;
        // Each cell is the size of image 486 plus 10 in each direction.
        cellWidth = Resources.getImage(486).width + 10;
        cellHeight = Resources.getImage(486).height + 10;
        int averageScore = 0;
        gameScores = new int[] { 
            LevelTable.game0Bonus(GameData.currentStage) + LevelTable.game0Points(GameData.currentStage),
            LevelTable.game1Bonus(GameData.currentStage) + LevelTable.game1Points(GameData.currentStage),
            LevelTable.game2Bonus(GameData.currentStage) + LevelTable.game2Points(GameData.currentStage),
            LevelTable.game3Bonus(GameData.currentStage) + LevelTable.game3Points(GameData.currentStage),
            LevelTable.game4Bonus(GameData.currentStage) + LevelTable.game4Points(GameData.currentStage),
            LevelTable.game5Bonus(GameData.currentStage) + LevelTable.game5Points(GameData.currentStage)
        };
        for(int x = 0; x < gameScores.length; x++) averageScore += gameScores[x];
        // Integer division truncates, so scores summing to 359 give an average of 59.
        averageScore /= 6;
        ImageView backdrop = new ImageView(GameConfig.screen, Resources.getImage(489));
        root.add(backdrop);
        backdrop.align(60, true);
        headerImage = Resources.getImage(490);
        ImageView header = new ImageView(new Rect(0, 0, headerImage.width, headerImage.height), headerImage);
        root.add(header);
        header.align(16, true);
        Layout titleLayout = (Layout)Resources.get(1837);
        LayoutPanel titleArea = new LayoutPanel(titleLayout, GameConfig.contentArea);
        Font infoFont = (Font)Resources.get(1074);
        // The stage picks the title text, so a currentStage outside 0..3 throws here.
        levelTitle = Resources.getText(titleIds[GameData.currentStage]);
        levelTitle.normalize();
        titleArea.add(new TextBox(titleLayout.getCell(0, 0).getBounds(), levelTitle,
                                         infoFont, 18));
        // The title panel is attached to root only inside this branch, so the title and the
        // average percentage appear only when all six games are completed.
        if(allGamesCompleted()) {
            titleArea.add(new TextBox(titleLayout.getCell(0,2).getBounds(),
                                              new Text("" + averageScore + "%"),
                                              infoFont, 18));
            root.add(titleArea);
            titleArea.align(17, true);
        }
        footerImage = Resources.getImage(485);
        ImageView footer = new ImageView(new Rect(0, 0, footerImage.width, footerImage.height), footerImage);
        root.add(footer);
        footer.align(32, true);
        
        Image meterImage = Resources.getImage(479);
        meterWidth = meterImage.width;
        meterBacking = new ImageView(new Rect(0, 0, meterImage.width,
                                             meterImage.height), meterImage);
        root.add(meterBacking);
        meterBacking.align(10, true);
        meterFill = new ImageView(new Rect(0, 0, meterImage.width,
        meterImage.height), Resources.getImage(484 - (averageScore / 20)));
        meterBacking.add(meterFill);
        // At least one cell must fit beside the meter, or the % and / by columns below divide by
        // zero.
        columns = (GameConfig.screenWidth - meterWidth) / cellWidth;
        // Rows that fit below the header. This value only sets the vertical gap, because a cell's
        // row comes from i / columns.
        rows = (root.bounds.height - headerImage.height) / cellHeight;
        // Spare width is split into columns + 1 equal gaps. For example, width 240, meter 40 and
        // cell 60 give 3 columns and a gap of 5.
        gapX = (GameConfig.screenWidth - meterWidth - columns * cellWidth) / (columns + 1);
        // The same split, applied vertically below the header.
        gapY = (root.bounds.height - headerImage.height - rows * cellHeight) / (rows + 1);
        int x, y;
        for(int i = 0; i < gameIconIds.length; i++) {
            // A cell sits in column i % columns and row i / columns. With 3 columns, a gap of 5
            // and a cell width of 60, cell 4 lands in column 1 at x = 5 * 2 + 60 = 70, in row 1.
            x = gapX * ((i % columns) + 1) + (i % columns) * cellWidth;
            y = headerImage.height + gapY * ((i / columns) +  1) + (i / columns) * cellHeight;
            cellBounds = new Rect(x, y, cellWidth, cellHeight);
            levelCells[i] = new LevelCell(cellBounds, GameData.isGameCompleted((byte)i),
                                         gameIconIds[i], gameScores[i]);            
            root.add(levelCells[i]);
            cellCount++;
        }  
        // selectedIndex starts at 0 on a new instance, so the first cell is highlighted.
        levelCells[selectedIndex].setSelected(true);
        // exit removes both of these listeners again.
        GameCanvas.keyPressedState.addListener(this);
        GameCanvas.addListener(this);
        // The left soft key changes once all games are completed. Both ids shift by idOffset.
        setSoftKeys(allGamesCompleted() ? 1102 + idOffset :
                                1108 + idOffset,
                                1098 + idOffset);
        SoundManager.play(1793, -1);
    }
    
    public void exit() {         
        GameCanvas.keyPressedState.removeListener(this);
        GameCanvas.removeListener(this);
    }
    
    public void handleEvent(Event e) {
        if(e.dispatcher == GameCanvas.keyPressedState) {
            switch(e.intValue) {
                case -7:
                    MenuState.open((byte) 2);
                    break;
                case -6:
                case -5:
                    // meetsStatThreshold is checked before the selection, so once the stage
                    // passes, confirm ignores the highlighted cell. Stage 3 opens the menu with 1
                    // or 0 depending on AMAMIDlet.hasAppData, and lower stages move to the next
                    // stage.
                    if(GameData.currentStage == 3 &&
                       meetsStatThreshold()) {
                        MenuState.open(AMAMIDlet.hasAppData ?
                                    (byte) 1 :
                                    (byte) 0);
                        
                     } else if(meetsStatThreshold()) {
                        GameData.currentStage++;
                        // Switching to this state's own id shows the screen again for the new
                        // currentStage.
                        GameState.switchTo(stateId, true);                        
                    } else {
                        // Stored before the switch, so GameData holds the chosen index.
                        GameData.selectedGame = selectedIndex;
                        GameState.switchTo(targetStates[selectedIndex], true);                        
                    }
                    break;
                case -4:
                    levelCells[selectedIndex].setSelected(false);
                    // Right moves to the next cell and wraps from the last cell to the first.
                    selectedIndex = (byte)((selectedIndex + 1) % levelCells.length);
                    levelCells[selectedIndex].setSelected(true);
                    break;
                case -3:
                    levelCells[selectedIndex].setSelected(false);
                    // Adding the length before the modulo keeps the result non-negative. From cell
                    // 0 with six cells, (0 + 6 - 1) % 6 = 5.
                    selectedIndex = (byte)((selectedIndex + levelCells.length - 1) % levelCells.length);
                    levelCells[selectedIndex].setSelected(true);                    
                    break;
                case -2:
                    levelCells[selectedIndex].setSelected(false);
                    // Down jumps one row and wraps. With 3 columns, cell 4 goes to (4 + 3) % 6 =
                    // 1.
                    selectedIndex = (byte)((selectedIndex + columns) % levelCells.length);
                    levelCells[selectedIndex].setSelected(true);
                    break;
                case -1:
                    levelCells[selectedIndex].setSelected(false);
                    // Up jumps back one row. With 3 columns, cell 1 goes to (1 + 6 - 3) % 6 = 4.
                    selectedIndex = (byte)((selectedIndex + levelCells.length - columns) % levelCells.length);
                    levelCells[selectedIndex].setSelected(true);
                    break;
            }
        } else if(e.dispatcher == GameCanvas.pointerPressedState) {
            // A tap on an unselected cell only moves the highlight. A tap on the cell that is
            // already selected acts like confirm, with the same three outcomes.
            for(int i = 0; i < cellCount; i++)  {
                if(levelCells[i].bounds.contains(e.x, e.y)) {
                    if(selectedIndex != i) {                        
                        levelCells[selectedIndex].setSelected(false);
                        selectedIndex = (byte)i;
                        levelCells[selectedIndex].setSelected(true);                        
                    } else {
                         if(GameData.currentStage == 3 &&
                            meetsStatThreshold()) {
                             MenuState.open(AMAMIDlet.hasAppData ?
                                            (byte) 1 :
                                            (byte) 0);                        
                        } else if(meetsStatThreshold()) {
                            GameData.currentStage++;
                            GameState.switchTo(stateId, true);                        
                        } else {
                            GameData.selectedGame = selectedIndex;
                            GameState.switchTo(targetStates[selectedIndex], true);
                        }
                    }
                    // Returning after the first hit lets at most one cell react to a tap.
                    return;
                }                
            }
        }
    }
    
    /**
     * Recomputes the grid for the new size and moves the existing cells instead of rebuilding
     * them. Their width and height stay as enter set them.
     */
    public void resize(Rect before, Rect after) {
        super.resize(before, after);        
        columns = (GameConfig.screenWidth - meterWidth) / cellWidth;
        rows = (root.bounds.height - headerImage.height) / cellHeight;
        // These locals shadow the gapX and gapY fields, which keep the values from enter.
        int gapX = (GameConfig.screenWidth - meterWidth - columns * cellWidth) / (columns + 1);
        int gapY = (root.bounds.height - headerImage.height - rows * cellHeight) / (rows + 1);
        int x, y;
        for(int i = 0; i < gameIconIds.length; i++) {
            x = gapX * ((i % columns) + 1) + (i % columns) * cellWidth;
            y = headerImage.height + gapY * ((i / columns) +  1) + (i / columns) * cellHeight;            
            levelCells[i].bounds.y = y;
            levelCells[i].bounds.x = x;
        }        
    }

    /**
     * Tests games 0 to 5 by fixed index, matching the six cells.
     */
    private final boolean allGamesCompleted() {
        for(byte i = 0; i <= 5; i++)
            if(!GameData.isGameCompleted(i)) return false;
        return true;
    }
    
    /**
     * True only when each of the six games scores at least 30 points, without bonus, for
     * currentStage. The first game under 30 ends the check.
     */
    public static final boolean meetsStatThreshold() {
        if(LevelTable.game5Points(GameData.currentStage) < 30) return false;
        if(LevelTable.game4Points(GameData.currentStage) < 30) return false;
        if(LevelTable.game1Points(GameData.currentStage) < 30) return false;
        if(LevelTable.game0Points(GameData.currentStage) < 30) return false;
        if(LevelTable.game3Points(GameData.currentStage) < 30) return false;
        if(LevelTable.game2Points(GameData.currentStage) < 30) return false;
        return true;
    }
}
