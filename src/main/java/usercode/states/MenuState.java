/*
 * Builds one menu state whose items depend on a static mode: the main menu in modes 0 and 1, and
 * the in-game menu in mode 2. open sets that mode and switches states, then enter reads it to
 * build a carousel of text ids. handleEvent turns the chosen index into a state switch. In mode 2
 * the id of the state that opened the menu is also kept, so Continue can return to it.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.Event;
import com.garsazo.engine.Rect;
import com.garsazo.states.GameState;
import com.garsazo.states.State;
import com.garsazo.states.StateFactory;
import com.garsazo.utils.GameConfig;
import usercode.controls.ItemCarousel;
import usercode.controls.TitleBanner;

/**
 * Main menu (mode 0, or 1 with app data, which adds More games) and the in-game menu (mode 2),
 * which opens over its caller and returns to it on Continue.
 */
public final class MenuState extends State {

    /**
     * Static so it outlives this instance: open writes it, and later enter and handleEvent read
     * it.
     */
    private static byte mode;

    /**
     * Written only by mode 2, and read only by the mode 2 branch of handleEvent.
     */
    private static int caller;

    /**
     * Registration runs when the class is initialised, so the id exists before open or another
     * state switches to it.
     */
    public static int stateId = GameState.register( factory() );

    private ItemCarousel carousel;

    public static final StateFactory factory() {
        return new StateFactory() {
            public State create() {
                return new MenuState();
            }
        };
    }

    /**
     * Mode 2 keeps the current state below the menu; the main menu modes replace every state.
     */
    public static final void open( byte mode ) {
        // Set before the switch because enter picks the item list from it.
        MenuState.mode = mode;
        if ( mode == 2 ) {
            // Read before switching, while currentId still names the state under the menu.
            caller = GameState.currentId;
            GameState.switchTo( stateId, false );
        } else {
            GameState.switchTo( stateId, true );
        }
    }

    protected void initBackground() {
        backgroundId = 1904;
    }

    public void enter() {
        keyMask = 23;
        int[] textIds;
        if ( mode == 2 )
            textIds = new int[] { 1150, 1152 };
        else if ( mode == 1 )
            textIds = new int[] { 1142, 1144, 1146, 1148 };
        else
            textIds = new int[] { 1142, 1144, 1146 };
        // Every id is shifted by the same offset, so with an offset of 0 the ids stay as listed.
        for ( int i = 0; i < textIds.length; i++ )
            textIds[i] += LevelSelectState2.idOffset;

        carousel = new ItemCarousel( new Rect( 0, 0, GameConfig.contentArea.width, GameConfig.contentArea.height ), textIds );
        root.add( carousel );
        carousel.align( 3, true );
        // Paired with the removal in exit, so a menu that has left stops receiving activations.
        carousel.activateSignal.addListener( this );

        // the in-game menu shows the current level's title at the top
        if ( mode == 2 )
            root.add( new TitleBanner( 0, 0 ) );
    }

    public void exit() {
        carousel.activateSignal.removeListener( this );
    }

    public void handleEvent( Event event ) {
        // Only activations from this carousel act; any other event is ignored.
        if ( event.dispatcher != carousel.activateSignal )
            return;
        if ( mode == 2 ) {
            // Index 0 is Continue and replaces the menu with its caller. The other index reopens
            // this state as the main menu, in mode 1 when app data exists and mode 0 otherwise.
            if ( carousel.selectedIndex == 0 )
                GameState.switchTo( caller, true );
            else
                open( AMAMIDlet.hasAppData ? (byte) 1 : (byte) 0 );
            return;
        }
        // Case 3 can only be chosen in mode 1, because mode 0 builds three items.
        switch ( carousel.selectedIndex ) {
            case 0:
                GameState.switchTo( LevelSelectState2.stateId, true );
                break;
            case 1:
                ModeSelectState.setMode( ModeSelectState.MODE_A );
                break;
            case 2:
                ModeSelectState.setMode( ModeSelectState.MODE_B );
                break;
            case 3:
                GameState.switchTo( PackSelectState.stateId, true );
                break;
        }
    }
}
