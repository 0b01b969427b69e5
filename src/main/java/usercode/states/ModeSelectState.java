package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.InputEvent;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Picture;
import com.garsazo.sapi.ImageNode;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import usercode.controls.ScrollDialog;

/**
 * Screen that shows a single ScrollDialog whose text depends on the static mode. Callers set the
 * mode through setMode, which also opens this screen.
 */
public final class ModeSelectState extends State {
	
    public static byte MODE_A = 0;
    
    public static byte MODE_B = 1;
    
    public static byte mode;
    
    public static int stateId = GameState.register( factory() );
    
    private ScrollDialog modeButton;

    public static final StateFactory factory() {
        return new StateFactory() {
            public State create() {
                return new ModeSelectState();
            }
        };
    }

    protected void initState() {
        sceneId = 1902;
    }

    public void enter() {
        
        flags = 23;
        
		// background
        ImageNode backNode = new ImageNode( GameConfig.screen, (Picture)Resources.getObject( 696 ) );
        scene.add( backNode );
        
        // menu dialog
        if ( mode == MODE_A )
        	modeButton = new ScrollDialog( GameConfig.menuBounds, Resources.getText( 1136 + Config.textOffset ) );
        else if ( mode == MODE_B )
        	modeButton = new ScrollDialog( GameConfig.menuBounds, Resources.getText( 1134 + Config.textOffset ) );
            
        scene.add( modeButton );
        modeButton.setLayer( 3 );
        
        Picture leftArrow = Resources.getPicture( 561 );
        Picture leftRing = Resources.getPicture( 539 );        
        // The left arrow is aligned so its right part lines up with a ring-sized area at the
        // dialog's bottom-left corner, overhanging to the left by the width difference.
        Rect leftArrowBounds = new Rect( modeButton.bounds.x - ( leftArrow.width-leftRing.width ), modeButton.bounds.getBottom()- leftRing.height, leftArrow.width, leftArrow.height );
        
        Picture rightArrow = Resources.getPicture( 563 );
        Picture rightRing = Resources.getPicture( 539 );        
        // The right arrow mirrors this at the top-right corner, overhanging upward by the height
        // difference.
        Rect rightArrowBounds = new Rect( modeButton.bounds.getRight()-rightRing.width, modeButton.bounds.y - (rightArrow.height - rightRing.height), rightArrow.width, rightArrow.height );
        
        ImageNode leftArrowNode = new ImageNode( leftArrowBounds, leftArrow );
        ImageNode rightArrowNode = new ImageNode( rightArrowBounds, rightArrow );
    
        scene.add( leftArrowNode );
        scene.add( rightArrowNode );
        
        // add callback for game loop input handler
        GameCanvas.keyPressedState.addListener( this );
        GameCanvas.addListener( this );
        
        transition.setTransition( -1, 1098 + Config.textOffset );
    }

   
    
    public void handleEvent( InputEvent event ) {
    
        if ( event.source == GameCanvas.keyPressedState ) {
            switch ( event.code ) {
            
                case -7: {
                    // The byte passed to MenuState tells it whether app data is present, 1 if so
                    // and 0 if not.
                    MenuState.show( ( AMAMIDlet.hasAppData ) ? (byte) 1 : (byte) 0 );
                    break;
                }
            }
        }
    }

    /**
     * Stores the mode before showing the state, because enter reads it to choose the dialog text.
     */
    public static final void setMode( byte mode ) {
        ModeSelectState.mode = mode;
        GameState.show( stateId, true );
    }
    
    public void exit()
    {
        GameCanvas.keyPressedState.removeListener( this );
    }

}
