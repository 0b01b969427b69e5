/*
 * Runs timed question cards for the stage 4 page. Each card is an ItemMenu picked from
 * LevelConstants by stage, progress and round, and a repeating timer counts GameData.timeLeft down
 * on a label. Any answer, correct or not, ends the card. Three cards or a timeout end an attempt,
 * which records points and time and then shows a LevelState2 result page. After three attempts the
 * stage is marked done and ResultScreen is shown. On entry the state first switches to LevelState2
 * for the intro or for the current result page.
 */
package usercode.states;

import com.garsazo.engine.Event;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Layout;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;

import usercode.GameData;
import usercode.LevelTable;
import usercode.controls.ItemMenu;
import usercode.controls.TimerLabel;

public final class ResultState extends State implements LevelConstants {
    public static int stateId = GameState.register(createFactory());
    /**
     * Indexed by GameData.currentStage, so it must be 0..3.
     */
    private static final int backgroundIds[] = {
        1913,
        1914,
        1915,
        1916
    };
    LayoutPanel scene;
    ItemMenu activeCard;
    TimerLabel timerLabel;
    Timer timer;
    
    public static final StateFactory createFactory() {
        return new StateFactory() {
            public State create()  {
                return new ResultState();
            }
        };
    }
    
    protected void initBackground() {
        // currentStage must be 0..3, or this throws.
        backgroundId = backgroundIds[GameData.currentStage];
    }
    
    public void enter() {
        keyMask = 23;
        Layout layoutData = (Layout)Resources.get(1822);
        scene = new LayoutPanel(layoutData, layoutData.getCell(0, 0).getBounds());
        root.add(scene);
        scene.align(3, true);
        timerLabel = new TimerLabel(GameConfig.screen);
        root.add(timerLabel);
        timerLabel.align(12, true);
        // The first card is built before the timer starts. Building it also takes one from
        // timeLeft through updateTimer.
        rebuildCard();
        timer = new Timer(1000, true);
        timer.tickEvent.addListener(this);
        timer.start();
        GameCanvas.keyPressedState.addListener(this);
        // The intro page appears only on the first entry, recorded in introShown[4]. Later entries
        // open the finished result page for the current progress.
        if(GameData.introShown[4] == 0) {
            LevelState2.enterLevel(stateId, 1632 + LevelSelectState2.idOffset, 4);
            GameData.introShown[4] = 1;            
        } else {
            LevelState2.enterLevelFlagged(stateId, 1176 + GameData.stage4Progress, 4, true);
            setSoftKeys(1108 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset);
        }
        SoundManager.play(1788, -1);
    }
    
    public void resume() {
        rebuildCard();
        setSoftKeys(1108 + LevelSelectState2.idOffset,
                 1098 + LevelSelectState2.idOffset);
    }
    public void exit() {
        timer.stop();
        timer = null;
        GameCanvas.keyPressedState.removeListener(this);
    }
    
    private final void rebuildCard() {
        if(activeCard != null) {
            // The old card is released and dropped before the next one is built.
            activeCard.release();
            activeCard = null;
        }
        // three stages per level, three rounds per stage
        int cardId = GameData.currentStage*3*3 +
                     GameData.stage4Progress*3 + GameData.round;       
        activeCard = new ItemMenu(new Rect(0, GameConfig.contentArea.y,
                                           GameConfig.min(GameConfig.screenWidth, GameConfig.screenHeight),
                                           GameConfig.contentArea.height),
                                           LevelConstants.cardData[cardId], LevelConstants.cardChoices[cardId],
                                           !GameData.restoreSaved);
        // Cleared after the first card, so only the card built right after a restore receives
        // false.
        GameData.restoreSaved = false;
        activeCard.transition.addListener(this);
        root.insert(activeCard, 1);
        activeCard.align(3, true);
        showCorrectCount();
        updateTimer();
        root.invalidate();
    }
    
    public void handleEvent(Event e) {
        if(e.dispatcher == GameCanvas.keyPressedState) {
            switch(e.intValue) { 
                case -7:
                    MenuState.open((byte) 2);
                    break;
            }
        } else if(e.dispatcher == (activeCard.transition)) {
            // A point is counted only when the payload matches GameData.correctAnswer, but any
            // answer ends the card.
            if(((Text)e.payload).equals(GameData.correctAnswer)) {
                GameData.correctCount++;
                showCorrectCount();
            }
            finishAttempt(false);
        } else if(e.dispatcher == (timer.tickEvent)) {
            updateTimer();            
        }
    }
    
    private final void showCorrectCount() {
        timerLabel.setCounterText(new Text(
                Resources.getText(1140 + LevelSelectState2.idOffset).getString()
                + GameData.correctCount));                
    }
    
    private final void updateTimer() {
        // At zero the attempt ends by timeout, and no time is shown.
        if(GameData.timeLeft == 0){
            finishAttempt(true);
            return;
        }
        int minutes = GameData.timeLeft/60;
        int seconds = GameData.timeLeft%60;
        timerLabel.setText(new Text("" +
            (minutes > 9 ? ("" + minutes) : ("0" + minutes)) + ":" +
            (seconds > 9 ? ("" + seconds) : ("0" + seconds))));
        GameData.timeLeft--;
        timerLabel.setWarning(false, GameData.timeLeft <= 10);
    }
    
    private final void finishAttempt(boolean timeOut) {
        GameData.round++;
        // Rounds 0 to 2 each get a card. The third answer or a timeout ends the attempt.
        if(GameData.round < 3 && !timeOut) rebuildCard();
        else {
            // recordResult runs before stage4Progress is incremented, so it writes the slots of
            // the attempt just played.
            recordResult();
            GameData.stage4Progress++;
            GameData.correctCount = 0;
            GameData.timeLeft = LevelTable.timeLimits[GameData.currentStage];
            GameData.round = 0;
            // While fewer than three attempts are done, the finished result page for the next
            // attempt is shown. The third attempt resets progress to 0 and reports the game3
            // scores.
            if(GameData.stage4Progress < 3) LevelState2.enterLevelFlagged(stateId, 1176 + GameData.stage4Progress, 4, true);
            else {
                GameData.stage4Progress = 0;
                GameData.setStageProgress((byte) 3);
                ResultScreen.show(QuizState.stateId,
                                  LevelTable.game3Points(GameData.currentStage),
                                  LevelTable.game3Bonus(GameData.currentStage),
                                  4);
            }
        }
    }
    
    public void recordResult() {
        int timePoints = 0;
       
        // The 8 time points are given only when at least 5 remain.
        if(GameData.timeLeft >= 5) timePoints = 8;
        
        int correctPoints = GameData.correctCount * 10;
        // Each attempt fills two slots. Progress 1 writes the correct-answer points to slot 2 and
        // the time points to slot 3, and 3 correct answers give 30.
        GameData.points[GameData.currentStage][GameData.stage4Progress<<1] = correctPoints;
        GameData.points[GameData.currentStage][(GameData.stage4Progress<<1)+1] = timePoints;
        GameData.correctCount = 0;
        // The time used is the stage's limit minus the time left.
        GameData.times[GameData.currentStage][GameData.stage4Progress] = LevelTable.timeLimits[GameData.currentStage] - GameData.timeLeft;
        System.out.println("LEVEL POINTS: " + 
                GameData.points[GameData.currentStage][GameData.stage4Progress<<1]);
        System.out.println("BONUS POINTS: " + 
                GameData.points[GameData.currentStage][(GameData.stage4Progress<<1)+1]);
    }
}
