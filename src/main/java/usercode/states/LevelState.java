/*
 * Runs one timed round of the board game: enter builds the background, the board chosen by stage
 * and round, a timer label with one heart per remaining life and an arrow pad, then starts a
 * one-second countdown. Board win and death events, countdown ticks, arrow directions and the menu
 * key all arrive through handleEvent. Every round end goes through onRoundEnd, which updates the
 * shared GameData counters and restarts this state through GameState.switchTo, so each new round
 * or retry gets a fresh instance while GameData and the static nextRoundPending carry state
 * across. After the third round of a stage the result screen is shown instead.
 */
package usercode.states;

import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Event;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Layout;
import com.garsazo.lcdui.Image;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import com.garsazo.utils.Text;
import usercode.GameData;
import usercode.LevelTable;
import usercode.controls.ArrowPad;
import usercode.controls.BoardScreen;
import usercode.controls.TimerLabel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class LevelState extends State{

    /**
     * Registered when the class is initialised; onRoundEnd passes this id to switchTo to restart
     * the state after each round.
     */
    public static int stateId = GameState.register( factory() );
    
    private TimerLabel timerLabel;
    
    // level resource ids, indexed by stage and round
    private int[][] levelIds = { 
            { 1810, 1811, 1812 }, 
            { 1813, 1814, 1815 }, 
            { 1816, 1817, 1818 },
            { 1819, 1820, 1821 } };
    
    /**
     * Created in enter with a 1000 ms period; each tick calls updateTimer. exit stops it and sets
     * it to null.
     */
    private Timer countdownTimer;
    
    /**
     * Static so that it carries over into the next instance created by GameState.switchTo; it
     * selects the between-rounds dialog.
     */
    private static boolean nextRoundPending = false;
    
    private BoardScreen board;
    /**
     * Set by onRoundEnd to its success flag, so a death event that arrives after a successful end
     * is ignored and the round is not ended twice.
     */
    private boolean roundOver = false;
    
    public static final StateFactory factory() {
        return new StateFactory() {
            public State create() {
                return new LevelState();
            }
        };
    }
    
    ArrowPad arrowPad;
    
    
    protected void initBackground()
    {
        backgroundId = 1909;
    }

    public void enter()
    {
        keyMask = 23;
    	
    	Layout bgAnim = (Layout)Resources.get( 1809 );
    	
    	Rect bgRect = bgAnim.getCell( 0, 0 ).getBounds();
    	
    	// Half the overflow of the background cell beyond the screen; translating by its negative
    	// centres the cell, e.g. a 300-wide cell on a 240-wide screen gives 30 and the cell starts
    	// at x = -30.
    	int xoff = ( bgRect.width - GameConfig.screenWidth ) >> 1;
		int yoff = ( bgRect.height - GameConfig.screenHeight ) >> 1;
		
		bgRect.translate( -xoff, -yoff );
		
		LayoutPanel background = new LayoutPanel( bgAnim, bgRect );
		
    	background.align( 3 , true);
        
        // Indexed by currentStage, which must be 0 to 3, and roundIndex, which must be 0 to 2.
        board = new BoardScreen( GameConfig.screen, levelIds[ GameData.currentStage][ GameData.roundIndex ],
        		GameData.restoreSaved );
        
        // Cleared right after the board has used it, so the branch further down that reads
        // restoreSaved is never taken.
        GameData.restoreSaved = false;
        
        board.align( 3 , true);
        board.winEvent.addListener( this );
        board.deathEvent.addListener( this );
        timerLabel = new TimerLabel( GameConfig.screen );
        timerLabel.align( 12 , true);
        Image heart = Resources.getImage( 712 );
        // Hearts are spaced two heart widths apart, e.g. a 12-pixel heart puts life i at 24*i from
        // the counter's left edge; each rect's width is the counter width split by the life count,
        // and the loop body never runs when lives is 0, so that division is only reached with
        // lives above 0.
        int offset = heart.width * 2;
        for ( int i = 0; i < GameData.lives; i++ )
        {
            Rect heartRect = new Rect( timerLabel.counterLabel.bounds.x + offset * i, timerLabel.counterLabel.bounds.y, timerLabel.counterLabel.bounds.width / GameData.lives, timerLabel.counterLabel.bounds.height );
            ImageView hpHeart = new ImageView( heartRect, heart );
            timerLabel.group.add( hpHeart );
        }
        
        // adding components to the scene
        root.add( background );
        root.add( board );
        root.add( timerLabel );
        
        // countdown timer
        countdownTimer = new Timer( 1000, true );
        countdownTimer.tickEvent.addListener( this );

        // The intro for slot 3 of introShown plays only on the first entry and is then marked as
        // shown; otherwise a restart after a won round shows the between-rounds dialog for the new
        // round, picked as 1176 plus the already advanced roundIndex.
        if ( GameData.introShown[3] == 0 )
        {
        	LevelState2.enterCustomLevel( stateId, new int[] { 703, 699, 752, 710 }, new Text[] { Resources.getText( 1620+LevelSelectState2.idOffset ), Resources.getText( 1622+LevelSelectState2.idOffset ), Resources.getText( 1624+LevelSelectState2.idOffset ), Resources.getText( 1626+LevelSelectState2.idOffset ) }, 3 );
        	GameData.introShown[3] = 1;
        }
        else if ( nextRoundPending )
        {
            LevelState2.enterLevelFlagged( stateId, ( 1176 + GameData.roundIndex ), 3, true );
            setSoftKeys( 1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset );
        }
        else if ( GameData.restoreSaved )
        	setSoftKeys( 1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset );
        
        countdownTimer.start();
        // Called once right away so the label shows the full time before the first tick, which also
        // takes one second off.
        updateTimer();
        createArrowPad();
        GameCanvas.keyPressedState.addListener( this );
        
        setSoftKeys( 1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset );
        
        SoundManager.play( 1789, -1 );
        
    }
    
    /**
     * Called when this state becomes active again; the arrow pad is reset and the soft keys set
     * again, and the null check skips the reset if enter has not yet created the pad.
     */
    public void resume() {
        if ( arrowPad != null ) 
        {
        	arrowPad.reset();
        }
    	
        setSoftKeys( 1102 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset );
    }

    
    public void resize( Rect prevBounds, Rect newBounds )
    {
        super.resize( prevBounds, newBounds );
        updateLayout();
        
    }
    
    /**
     * Relies on arrowPad having been created by createArrowPad; the pad goes bottom centre when
     * the screen is taller than wide and uses alignment 6 otherwise.
     */
    private final void updateLayout() 
    {
        if ( GameConfig.screenHeight > GameConfig.screenWidth )
        	arrowPad.align( Graphics.BOTTOM | Graphics.HCENTER, true );
        else
        	arrowPad.align( 6, true );
            
    }
    
    /**
     * Stops the countdown so its ticks no longer call updateTimer, drops the timer and removes the
     * key listener added in enter.
     */
    public void exit()
    {
        countdownTimer.stop();
        countdownTimer = null;
        GameCanvas.keyPressedState.removeListener( this );
    }

    
    public void handleEvent( Event event ) {

        if ( event.dispatcher == board.winEvent )
        {
            onRoundEnd( true, true );
            return;
        }
        
        else if ( event.dispatcher == board.deathEvent )
        {
            // With lives left a death is a failed attempt that costs a life; with none left the
            // round is closed through the success path without saving a score, so play moves on to
            // the next round with lives refilled to 3.
            if ( !roundOver )
            {
            	if ( GameData.lives > 0 )
            		onRoundEnd( false, false );
            	else onRoundEnd( true, false );
            }
            return;
        }

        else if ( event.dispatcher == GameCanvas.keyPressedState )
        {
            switch ( event.intValue )
            {
                case -7:
                {
                    MenuState.open( (byte) 2 );
                    return;
                }
            }
        }
        
        else if ( event.dispatcher == arrowPad.directionEvent )
        {
            board.setHeading( event.intValue );
            return;
        }
        

        else if ( event.dispatcher == countdownTimer.tickEvent )
        {
            updateTimer();
        }
    }

    private final void createArrowPad()
    {
        // finally add the arrow pad
        arrowPad = new ArrowPad();
        arrowPad.directionEvent.addListener( this );
        root.add( arrowPad );
        
        // and layout it
        
        updateLayout();
        arrowPad.setVisible(true);
        
    }

    /**
     * Formats timeLeft as mm:ss with zero padding, e.g. 75 becomes 01:15, and only then counts it
     * down by one, so the label shows the time before this tick. The warning flag is raised once
     * the decremented value is 10 or less.
     */
    private final void updateTimer()
    {
        int timerSeconds = ( GameData.timeLeft % 60 );
        int timerMins = GameData.timeLeft / 60;
        
        // At zero the round ends through the success path without a score, 00:00 is shown and the
        // countdown stops; onRoundEnd runs first, so the switch to the next instance is requested
        // before the label is updated.
        if ( GameData.timeLeft == 0 )
        {
            onRoundEnd( true, false );
            
            timerLabel.setText( new Text( "" +  ( timerMins > 9 ? "" + timerMins : "0" + timerMins ) + ":" + ( timerSeconds > 9 ? "" + timerSeconds : "0" + timerSeconds ) ) );
            
            countdownTimer.stop();
            
            return;
        }
        
        timerLabel.setText( new Text( "" +  (( timerMins > 9 ? "" + timerMins : "0" + timerMins ) + ":" + ( timerSeconds > 9 ? "" + timerSeconds : "0" + timerSeconds )) ) );
        GameData.timeLeft--;
        
        timerLabel.setWarning( false, ( GameData.timeLeft <= 10 ) );
    }
    
    /**
     * On success it optionally scores the finished round, refills lives to 3, resets the time to
     * the stage limit and advances roundIndex; on failure it only removes a life and restarts, so
     * the remaining time carries into the retry.
     */
    private final void onRoundEnd( boolean success, boolean saveResult  )
    {
        roundOver = success;
        
        if ( success )
        {
            // saveScore runs before roundIndex++ and the lives reset, so it indexes the round just
            // finished and its lives bonus uses the lives still left.
            if ( saveResult )
                saveScore();
            
            GameData.lives = 3;
            GameData.timeLeft = LevelTable.timeLimits[ GameData.currentStage ];
            GameData.roundIndex++;
            
            // After index 2 the stage is complete: the round counter wraps to 0, stage progress is
            // set to 0 and the result screen is shown with the stage's points and bonus, returning
            // to the level select state.
            if ( GameData.roundIndex >= 3 )
            {
                //cleanup
                GameData.roundIndex = 0;
                GameData.setStageProgress( (byte) 0 );
                
                ResultScreen.show( LevelSelectState.stateId, LevelTable.game0Points( GameData.currentStage ), LevelTable.game0Bonus( GameData.currentStage ), 3 );
                return;
            }
            
            // Read by the next instance's enter to show the between-rounds dialog.
            nextRoundPending = true;

            GameState.switchTo( stateId, true );
            return;
        }
        
        GameData.lives--;
        // Cleared so the restarted attempt does not show the between-rounds dialog.
        nextRoundPending = false;

        GameState.switchTo( stateId, true );
        return;
    }
    
    /**
     * Stores two cells per round in scores: index round*2 gets the stage's base points and
     * round*2+1 a bonus of 8 when at least 5 seconds remain plus 5 per life. For example round 1
     * with 12 seconds and 2 lives writes the base points at index 2 and 18 at index 3. The time
     * used is the stage limit minus timeLeft.
     */
    public void saveScore()
    {
        int timeBonus = ( GameData.timeLeft >= 5 ) ? 8 : 0;
        int livesBonus = GameData.lives * 5;
        
        GameData.scores[ GameData.currentStage ][ ( GameData.roundIndex << 1 ) ] = LevelTable.basePoints[ GameData.currentStage ];
        GameData.scores[ GameData.currentStage ][ ( GameData.roundIndex << 1 ) + 1 ] = timeBonus + livesBonus;
        
        GameData.roundTimeUsed[ GameData.currentStage ][ GameData.roundIndex ] = LevelTable.timeLimits[ GameData.currentStage ] - GameData.timeLeft;
        
        System.out.println( "LEVEL POINTS: "+ GameData.scores[ GameData.currentStage ][ ( GameData.roundIndex << 1 ) ] );
        System.out.println( "BONUS POINTS: "+ GameData.scores[ GameData.currentStage ][ ( GameData.roundIndex << 1 ) + 1 ] );
    }
    
    
}
