package usercode.states;

import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.InputEvent;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.engine.Ticker;
import com.garsazo.lcdui.Animation;
import com.garsazo.lcdui.Picture;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.ImageNode;
import com.garsazo.sapi.ViewNode;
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

/**
 * One round of play: a board, a countdown ticking once per second, a lives display and a direction
 * pad. Progress is kept in the static GameData, so re-showing this state after a round starts the
 * next attempt from that data.
 */
public final class LevelState extends State{

    public static int stateId = GameState.register( factory() );
    
    private TimerLabel timerLabel;
    
    // level resource ids, indexed by level and round
    private int[][] levelIds = { 
            { 1810, 1811, 1812 }, 
            { 1813, 1814, 1815 }, 
            { 1816, 1817, 1818 },
            { 1819, 1820, 1821 } };
    
    private Ticker countdownTimer;
    
    /**
     * Static so that it carries over into the next instance created by GameState.show; it selects
     * the between-rounds dialog.
     */
    private static boolean retryPending = false;
    
    private BoardScreen navButtons;
    /**
     * Set by onRoundEnd, and it blocks a second death event from ending the round again.
     */
    private boolean roundActive = false;
    
    public static final StateFactory factory() {
        return new StateFactory() {
            public State create() {
                return new LevelState();
            }
        };
    }
    
    ArrowPad hud;
    
    
    protected void initState()
    {
        sceneId = 1909;
    }

    public void enter()
    {
        flags = 23;
    	
    	Animation bgAnim = (Animation)Resources.getObject( 1809 );
    	
    	Rect bgRect = bgAnim.frame( 0, 0 ).bounds();
    	
    	int xoff = ( bgRect.width - GameConfig.width ) >> 1;
		int yoff = ( bgRect.height - GameConfig.height ) >> 1;
		
		bgRect.translate( -xoff, -yoff );
		
		ViewNode background = new ViewNode( bgAnim, bgRect );
		
    	background.setLayer( 3 );
        
        // Indexed by currentLevel, which must be 0 to 3, and roundIndex, which must be 0 to 2.
        navButtons = new BoardScreen( GameConfig.screen, levelIds[ GameData.currentLevel][ GameData.roundIndex ], 
        		GameData.introPending );
        
        // Cleared right after the board has used it, so the branch further down that reads
        // introPending is never taken.
        GameData.introPending = false;
        
        navButtons.setLayer( 3 );
        navButtons.winEvent.addListener( this );
        navButtons.deathEvent.addListener( this );
        timerLabel = new TimerLabel( GameConfig.screen );
        timerLabel.setLayer( 12 );
        Picture heart = (Picture)Resources.getObject( 712 );
        int offset = heart.width * 2;
        for ( int i = 0; i < GameData.lives; i++ )
        {
            // Each heart is spaced two heart widths from the last. A lives value of 0 draws no
            // hearts, so the division by lives is never reached.
            Rect heartRect = new Rect( timerLabel.slot.bounds.x + offset * i, timerLabel.slot.bounds.y, timerLabel.slot.bounds.width / GameData.lives, timerLabel.slot.bounds.height );
            ImageNode hpHeart = new ImageNode( heartRect, heart );
            timerLabel.group.add( hpHeart );
        }
        
        // adding components to the scene
        scene.add( background );
        scene.add( navButtons );
        scene.add( timerLabel );
        
        // countdown timer
        countdownTimer = new Ticker( 1000, true );
        countdownTimer.tickEvent.addListener( this );

        // introShown[3] marks whether the four-page intro dialog has been seen; it is shown once
        // only.
        if ( GameData.introShown[3] == 0 )
        {
        	Dialog.show( stateId, new int[] { 703, 699, 752, 710 }, new Text[] { Resources.getText( 1620+Config.textOffset ), Resources.getText( 1622+Config.textOffset ), Resources.getText( 1624+Config.textOffset ), Resources.getText( 1626+Config.textOffset ) }, 3 );
        	GameData.introShown[3] = 1;
        }
        else if ( retryPending )
        {
            Dialog.show( stateId, ( 1176 + GameData.roundIndex ), 3, true );
            goTo( 1102 + Config.textOffset, 1098 + Config.textOffset );
        }
        else if ( GameData.introPending )
        	goTo( 1102 + Config.textOffset, 1098 + Config.textOffset );
        
        countdownTimer.start();
        // Called once at once so the label shows the full time before the first tick, which also
        // takes one second off.
        updateTimer();
        createHud();
        GameCanvas.keyPressedState.addListener( this );
        
        goTo( 1102 + Config.textOffset, 1098 + Config.textOffset );
        
        SoundManager.play( 1789, Player.LOOP_INFINITE );
        
    }
    
    public void resume() {
        if ( hud != null ) 
        {
        	hud.reset();
        }
    	
        goTo( 1102 + Config.textOffset, 1098 + Config.textOffset );
    }

    
    public void resize( Rect prevBounds, Rect newBounds )
    {
        super.resize( prevBounds, newBounds );
        updateLayout();
        
    }
    
    private final void updateLayout() 
    {
        if ( GameConfig.height > GameConfig.width )
        	hud.attach( Graphics.BOTTOM | Graphics.HCENTER, true );
        else
        	hud.attach( 6, true );
            
    }
    
    public void exit()
    {
        countdownTimer.stop();
        countdownTimer = null;
        GameCanvas.keyPressedState.removeListener( this );
    }

    
    public void handleEvent( InputEvent event ) {

        if ( event.source == navButtons.winEvent )
        {
            onRoundEnd( true, true );
            return;
        }
        
        else if ( event.source == navButtons.deathEvent )
        {
            // After a successful round end a late death is ignored. When no lives are left the
            // death goes down the success path with no score saved.
            if ( !roundActive )
            {
            	if ( GameData.lives > 0 )
            		onRoundEnd( false, false );
            	else onRoundEnd( true, false );
            }
            return;
        }

        else if ( event.source == GameCanvas.keyPressedState )
        {
            switch ( event.code )
            {
                case -7:
                {
                    MenuState.show( (byte) 2 );
                    return;
                }
            }
        }
        
        else if ( event.source == hud.directionEvent )
        {
            navButtons.setHeading( event.source.value );
            return;
        }
        

        else if ( event.source == countdownTimer.tickEvent )
        {
            updateTimer();
        }
    }

    private final void createHud()
    {
        // finally add the hud
        hud = new ArrowPad();
        hud.directionEvent.addListener( this );
        scene.add( hud );
        
        // and layout it
        
        updateLayout();
        hud.start();
        
    }

    private final void updateTimer()
    {
        // For example, 75 seconds left shows as "01:15".
        int timerSeconds = ( GameData.timeLeft % 60 );
        int timerMins = GameData.timeLeft / 60;
        
        // At zero the round ends before the label is written; the ticker halts so the round cannot
        // end twice.
        if ( GameData.timeLeft == 0 )
        {
            onRoundEnd( true, false );
            
            timerLabel.setText( new Text( "" +  ( timerMins > 9 ? "" + timerMins : "0" + timerMins ) + ":" + ( timerSeconds > 9 ? "" + timerSeconds : "0" + timerSeconds ) ) );
            
            countdownTimer.halt();
            
            return;
        }
        
        timerLabel.setText( new Text( "" +  (( timerMins > 9 ? "" + timerMins : "0" + timerMins ) + ":" + ( timerSeconds > 9 ? "" + timerSeconds : "0" + timerSeconds )) ) );
        // Decremented after display, so the label lags the stored value by one second.
        GameData.timeLeft--;
        
        timerLabel.setWarning( false, ( GameData.timeLeft <= 10 ) );
    }
    
    private final void onRoundEnd( boolean success, boolean handleStars  )
    {
        roundActive = success;
        
        if ( success )
        {
            if ( handleStars )
                saveScore();
            
            // A finished round resets lives and time for the next one.
            GameData.lives = 3;
            GameData.timeLeft = LevelTable.timeLimits[ GameData.currentLevel ];
            GameData.roundIndex++;
            
            // After the third round the level ends and progress is reset before the result screen.
            if ( GameData.roundIndex >= 3 )
            {
                //cleanup
                GameData.roundIndex = 0;
                GameData.resetProgress( (byte) 0 );
                
                ResultScreen.show( LevelSelectState.stateId, LevelTable.packName( GameData.currentLevel ), LevelTable.packTitle( GameData.currentLevel ), 3 );
                return;
            }
            
            retryPending = true;

            GameState.show( stateId, true );
            return;
        }
        
        // A failed round costs a life and replays the same round.
        GameData.lives--;
        retryPending = false;

        GameState.show( stateId, true );
        return;
    }
    
    public void saveScore()
    {
        // Bonus is 8 when at least 5 seconds remain, plus 5 for each life left; for example 2
        // lives with 20 seconds gives 18.
        int multiplier = ( GameData.timeLeft >= 5 ) ? 8 : 0;
        int shipMultiplier = GameData.lives * 5;
        
        // Each round takes two slots: base points at roundIndex*2 and the bonus at roundIndex*2+1.
        GameData.scores[ GameData.currentLevel ][ ( GameData.roundIndex << 1 ) ] = LevelTable.basePoints[ GameData.currentLevel ];
        GameData.scores[ GameData.currentLevel ][ ( GameData.roundIndex << 1 ) + 1 ] = multiplier + shipMultiplier;
        
        // stars holds the seconds spent on the round rather than a star count.
        GameData.stars[ GameData.currentLevel ][ GameData.roundIndex ] = LevelTable.timeLimits[ GameData.currentLevel ] - GameData.timeLeft;
        
        System.out.println( "LEVEL POINTS: "+ GameData.scores[ GameData.currentLevel ][ ( GameData.roundIndex << 1 ) ] );
        System.out.println( "BONUS POINTS: "+ GameData.scores[ GameData.currentLevel ][ ( GameData.roundIndex << 1 ) + 1 ] );
    }
    
    
}
