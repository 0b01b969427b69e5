/*
 * Shows an explanation screen for the game mode held in the static mode field: a full-screen
 * background, a scroll dialog whose text depends on the mode, and two arrow images pinned to the
 * dialog's corners. setMode stores the mode and switches to this state, so the mode is set before
 * enter builds the dialog. Key code -7 opens the menu, passing 1 when app data is present and 0
 * otherwise.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Event;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.ImageView;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import usercode.controls.ScrollDialog;

public final class ModeSelectState extends State {
	
    public static byte MODE_A = 0;
    
    public static byte MODE_B = 1;
    
    /**
     * Read by enter; a dialog is only created for MODE_A and MODE_B, so enter relies on one of
     * them being set.
     */
    public static byte mode;
    
    public static int stateId = GameState.register( factory() );
    
    private ScrollDialog modeDialog;

    public static final StateFactory factory() {
        return new StateFactory() {
            public State create() {
                return new ModeSelectState();
            }
        };
    }

    protected void initBackground() {
        backgroundId = 1902;
    }

    public void enter() {
        
        keyMask = 23;
        
		// background
        ImageView backNode = new ImageView( GameConfig.screen, Resources.getImage( 696 ) );
        root.add( backNode );
        
        // menu dialog
        if ( mode == MODE_A )
        	modeDialog = new ScrollDialog( GameConfig.contentArea, Resources.getText( 1136 + LevelSelectState2.idOffset ) );
        else if ( mode == MODE_B )
        	modeDialog = new ScrollDialog( GameConfig.contentArea, Resources.getText( 1134 + LevelSelectState2.idOffset ) );
            
        root.add( modeDialog );
        modeDialog.align( 3 , true);
        
        Image leftArrow = Resources.getImage( 561 );
        Image leftRing = Resources.getImage( 539 );
        // The left arrow sits on the dialog's bottom-left corner, shifted left by the amount its
        // image is wider than the ring image so a ring-width part overlaps the dialog, e.g. a
        // 30-wide arrow and a 20-wide ring start 10 pixels left of the dialog.
        Rect leftArrowBounds = new Rect( modeDialog.bounds.x - ( leftArrow.width-leftRing.width ), modeDialog.bounds.getBottom()- leftRing.height, leftArrow.width, leftArrow.height );
        
        Image rightArrow = Resources.getImage( 563 );
        Image rightRing = Resources.getImage( 539 );
        // The right arrow mirrors this at the top-right corner: a ring width inside the right edge
        // and raised by the amount the arrow is taller than the ring.
        Rect rightArrowBounds = new Rect( modeDialog.bounds.getRight()-rightRing.width, modeDialog.bounds.y - (rightArrow.height - rightRing.height), rightArrow.width, rightArrow.height );
        
        ImageView leftArrowNode = new ImageView( leftArrowBounds, leftArrow );
        ImageView rightArrowNode = new ImageView( rightArrowBounds, rightArrow );
    
        root.add( leftArrowNode );
        root.add( rightArrowNode );
        
        // add callback for game loop input handler
        GameCanvas.keyPressedState.addListener( this );
        GameCanvas.addListener( this );
        
        setSoftKeys( -1, 1098 + LevelSelectState2.idOffset );
    }

   
    
    public void handleEvent( Event event ) {
    
        if ( event.dispatcher == GameCanvas.keyPressedState ) {
            switch ( event.intValue ) {
            
                case -7: {
                    MenuState.open( ( AMAMIDlet.hasAppData ) ? (byte) 1 : (byte) 0 );
                    break;
                }
            }
        }
    }

    /**
     * Static entry point for this screen; the mode is stored before switchTo so the new instance's
     * enter reads it.
     */
    public static final void setMode( byte mode ) {
        ModeSelectState.mode = mode;
        GameState.switchTo( stateId, true );
    }
    
    public void exit()
    {
        GameCanvas.keyPressedState.removeListener( this );
    }

}
