/*
 * Shows a browsable carousel of the images held in AMAMIDlet.images, with the current one chosen
 * by the shared AMAMIDlet.imageIndex and centred on screen over a centred background animation.
 * Key codes -4 and -3, or taps on the next and prev buttons, step the index forward or back with
 * wrap-around and swap the displayed image in place. Keys -6 and -5, when app data is present,
 * hand the URL at the same index to the platform and then end the application, while -7 returns to
 * the menu state.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.GameCanvas;
import com.garsazo.engine.Event;
import com.garsazo.engine.Rect;
import com.garsazo.engine.Resources;
import com.garsazo.lcdui.Layout;
import com.garsazo.lcdui.Image;
import com.garsazo.sapi.ImageView;
import com.garsazo.sapi.SceneNode;
import com.garsazo.sapi.LayoutPanel;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PackSelectState extends State{

	public static int stateId = GameState.register( factory() );
	
	/**
	 * Read once at class initialisation; key code -7 switches to it.
	 */
	private static int backStateId = MenuState.stateId;
	
	ImageView prevButton, nextButton, packView;
	
	public static final StateFactory factory(){
		return new StateFactory(){
			public State create() {
				return new PackSelectState();
			}
		};
	}

	protected void initBackground() {
		backgroundId = 1901;
	}
	
	public void enter()
	{
		keyMask = 23;
		
		Layout bgAnim = (Layout)Resources.get( 1809 );
		
		Rect bgRect = bgAnim.getCell( 0, 0 ).getBounds();
		
		// Half the overflow of the background cell beyond the screen, negated below to centre it,
		// e.g. a 260-high cell on a 240-high screen is moved up by 10.
		int xoff = ( bgRect.width - GameConfig.screenWidth ) >> 1;
		int yoff = ( bgRect.height - GameConfig.screenHeight ) >> 1;
		
		bgRect.translate( -xoff, -yoff );
		
		// background
		SceneNode background = new LayoutPanel( bgAnim, bgRect );
		root.add( background );
		background.align( 7, true );
		
		// previous button
        Rect   prevBounds = new Rect( 0, 0, Resources.getImage( 526 ).width, Resources.getImage( 526 ).height );
        prevButton = new ImageView( prevBounds, Resources.getImage( 526 ) );
        prevButton.bounds.translate( 0, GameConfig.screenHeight / 2 );
        root.add( prevButton );
        prevButton.align( 4, true );
        
        // next button
        Rect   nextBounds = new Rect( 0, 0, Resources.getImage( 527 ).width, Resources.getImage( 527 ).height );
        nextButton = new ImageView( nextBounds, Resources.getImage( 527 ) );
        // Placed flush with the right edge at half the screen height: x is the screen width minus
        // the button width.
        nextButton.bounds.translate( GameConfig.screen.width - nextButton.bounds.width, GameConfig.screenHeight / 2 );
        root.add( nextButton );
        nextButton.align( 8, true );
        
        // imageIndex lives on AMAMIDlet rather than this instance, so the screen reopens on the
        // last image viewed.
        Image image = (Image)AMAMIDlet.images.elementAt( AMAMIDlet.imageIndex );
        Rect imageBounds = new Rect( ((GameConfig.screen.width - image.width)/2), ((GameConfig.screen.height - image.height)/2), image.width, image.height);
		packView = new ImageView( imageBounds, image );
		root.add( packView );
		packView.align( Graphics.HCENTER | Graphics.VCENTER, true );
        
        setSoftKeys( 1114 + LevelSelectState2.idOffset, 1098 + LevelSelectState2.idOffset );
                 
        GameCanvas.keyPressedState.addListener( this );
        GameCanvas.addListener( this );
	}
	
	/**
	 * Removes both listeners added in enter.
	 */
	public void exit()
	{
		GameCanvas.keyPressedState.removeListener( this );
		GameCanvas.removeListener( this );
	}
	
	public void handleEvent( Event event )
    {
		if ( event.dispatcher == GameCanvas.keyPressedState )
        {
            switch ( event.intValue )
            {
                case -7:
                {
                    GameState.switchTo( backStateId, true );
                    break;
                }
                case -6:
                case -5:
                {
                	// Without app data these keys do nothing. With it, the URL at imageIndex is
                	// requested from the platform; a failed request is only printed, and
                	// destroyApp runs either way.
                	if ( AMAMIDlet.hasAppData )
                	{
                		try {
                            ( (MIDlet)AMAMIDlet.instance ).platformRequest( AMAMIDlet.appUrls.elementAt( AMAMIDlet.imageIndex ).toString() );
                        } catch ( Exception e ) {
                                e.printStackTrace();
                        }
                		AMAMIDlet.instance.destroyApp( true );
                		return;
                	}
                	break;
                }
                case -4:
                {
                	// Wraps past the end: with 4 paths, index 3 becomes 4, which is above 3, so it
                	// resets to 0. The bound comes from imagePaths while the image is read from
                	// images, so images must hold at least as many entries as imagePaths.
                	AMAMIDlet.imageIndex++;
                	if ( AMAMIDlet.imageIndex > AMAMIDlet.imagePaths.size() - 1 ) AMAMIDlet.imageIndex = 0;
                	
                	Image image = (Image)AMAMIDlet.images.elementAt( AMAMIDlet.imageIndex );
                    Rect imageBounds = new Rect( ((GameConfig.screen.width - image.width)/2), ((GameConfig.screen.height - image.height)/2), image.width, image.height);
                	// The bounds are replaced rather than resized, so each image is centred at its
                	// own size; the following calls then refresh the scene with the new image.
                	packView.bounds = imageBounds;
                	
                	packView.image = image;
                	packView.invalidate();
                	GameCanvas.updateScene();
                	GameCanvas.repaintAndWait();
                	
                	break;
                }
                case -3:
                {
                	AMAMIDlet.imageIndex--;
                	// Wraps below zero to the last index, e.g. 0 becomes the path count minus 1.
                	if ( AMAMIDlet.imageIndex < 0 ) AMAMIDlet.imageIndex = AMAMIDlet.imagePaths.size() - 1;
                	
                	Image image = (Image)AMAMIDlet.images.elementAt( AMAMIDlet.imageIndex );
                    Rect imageBounds = new Rect( ((GameConfig.screen.width - image.width)/2), ((GameConfig.screen.height - image.height)/2), image.width, image.height);
                	packView.bounds = imageBounds;
                	packView.image = image;
                	packView.invalidate();
                	GameCanvas.updateScene();
                	GameCanvas.repaintAndWait();
                	break;
                }
            }
        }
		
		// Pointer presses are tested against both buttons' bounds and perform the same step and
		// redraw as key codes -3 and -4.
		if ( event.dispatcher == GameCanvas.pointerPressedState )
        {
			if ( prevButton.bounds.contains( event.x, event.y ) )
			{
				AMAMIDlet.imageIndex--;
            	if ( AMAMIDlet.imageIndex < 0 ) AMAMIDlet.imageIndex = AMAMIDlet.imagePaths.size() - 1;
            	
            	Image image = (Image)AMAMIDlet.images.elementAt( AMAMIDlet.imageIndex );
                Rect imageBounds = new Rect( ((GameConfig.screen.width - image.width)/2), ((GameConfig.screen.height - image.height)/2), image.width, image.height);
            	packView.bounds = imageBounds;
            	packView.image = image;
            	packView.invalidate();
            	GameCanvas.updateScene();
            	GameCanvas.repaintAndWait();
			}
			
			if ( nextButton.bounds.contains( event.x, event.y ) )
			{
				AMAMIDlet.imageIndex++;
            	if ( AMAMIDlet.imageIndex > AMAMIDlet.imagePaths.size() - 1 ) AMAMIDlet.imageIndex = 0;
            	
            	Image image = (Image)AMAMIDlet.images.elementAt( AMAMIDlet.imageIndex );
                Rect imageBounds = new Rect( ((GameConfig.screen.width - image.width)/2), ((GameConfig.screen.height - image.height)/2), image.width, image.height);
            	packView.bounds = imageBounds;
            	
            	packView.image = image;
            	packView.invalidate();
            	GameCanvas.updateScene();
            	GameCanvas.repaintAndWait();
			}
        }
    }
	
}
