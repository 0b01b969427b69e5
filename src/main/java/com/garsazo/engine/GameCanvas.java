/*
 * Receives key and pointer input from the platform, buffers it, and turns it into events on shared
 * KeyState objects; it also hit-tests pointer presses against a SceneNode tree and paints that
 * tree on request. The platform callbacks only append to small fixed-size queues, which drop their
 * oldest entry when full. dispatchKeys and dispatchPointers drain those queues, update the
 * held-direction flags and the pointer hit path, and push events. repaintAndWait paints once into
 * a non-empty viewport, blocks until paint has finished, then empties the viewport. All state is
 * static and is reached through the single instance returned by getInstance.
 */
package com.garsazo.engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.garsazo.lcdui.Painter;
import com.garsazo.sapi.SceneNode;
import com.garsazo.states.GameState;
import com.garsazo.utils.FrameUtil;
import com.garsazo.utils.GameConfig;

/**
* GameCanvas class
* This class links all main or root engine
* class for processing the lcdui screen events.
*
*/

public final class GameCanvas extends Canvas 
{
   /**
    * Set lazily by getInstance; repaintAndWait calls repaint on it, so getInstance must have run
    * first.
    */
   public static GameCanvas instance;

   /**Variable declarations for the current screen*/
   public GameLoop gameLoop = null;
   /**
    * Root of the tree that paint renders and that dispatchPointers hit-tests; its bounds follow
    * the screen size through resizeAll.
    */
   public static SceneNode rootScene;

   /**
    * Area repainted by the next repaintAndWait; a zero width or height makes that call do nothing,
    * and the call resets it to zero size afterwards.
    */
   public static final Rect viewport = new Rect(0,0,0,0);

   
   /**
    * Held-state flags for the four direction codes -1 to -4, set on press and cleared on release
    * by dispatchKeys; repeats leave them unchanged.
    */
   public static boolean upKeyDown = false;
   public static boolean downKeyDown = false;
   public static boolean leftKeyDown = false;
   public static boolean rightKeyDown = false;
    
   /**Variable declarations for the states of the keys*/	  
   public static final KeyState keyPressedState = new KeyState();
   public static final KeyState keyRepeatState = new KeyState();
   public static final KeyState keyReleasedState = new KeyState();
   
   /**Variable declarations for the states of the pointer*/
   public static final KeyState pointerPressedState = new KeyState();
   public static final KeyState pointerReleasedState = new KeyState();
   public static final KeyState pointerDraggedState = new KeyState();
   /**Hit path of the last pointer press: node hash codes and node origins*/
   public static int[] pathIds;
   public static int[] pathX;
   public static int[] pathY;
   /**
    * Fired by resizeAll with copies of the screen rectangle taken before and after the resize.
    */
   public static final KeyState frameState = new KeyState();
   
   
   /**
    * Queue of (keyCode, eventType) pairs, so its 20 slots hold at most 10 key events.
    */
   private static int[] keyBuffer = new int[20];
   
   /**
    * Number of pairs in keyBuffer, not number of ints.
    */
   static int keyCount = 0;
	
   /**
    * Latest drag position packed as x<<16 | y, or -1 when none is waiting; repeated drags
    * overwrite it, so only the last one is queued.
    */
   public static int pendingDrag  = -1;
   /**
    * Packed position of the previous press or drag, used to compute drag deltas.
    */
   public static int lastPointer = -1;

   /**
    * Queue of five ints per pointer event (type, x, y, dx, dy), so at most 5 events.
    */
   private static int[] pointerBuffer = new int[25];
   public static int pointerCount        = 0;
   
   /**
    * Volatile because repaintAndWait spins on it in one thread while paint sets it in the painting
    * thread.
    */
   public static volatile boolean paintDone	= true;
   public static boolean showLoading		= false;

   
   /**
    * Clip used by drawLoading; it keeps the last clipRect values seen, or zero before any were
    * seen.
    */
   private static int clipX,clipY,clipW,clipH;

   
   ////////////////////////////////////////////////////////////////////////////////
   public static final GameCanvas getInstance()
   {
      if (instance == null) instance = new GameCanvas();
      return instance;
   }

   
   ////////////////////////////////////////////////////////////////////////////////
   GameCanvas()
   {  
    	// event codes: 4 key pressed, 5 key repeated, 6 key released,
    	// 7 pointer pressed, 8 and 9 the later pointer events, 3 frame resize
    	keyPressedState.code = 4;
		keyPressedState.filterById = true;
		keyRepeatState.code = 5;
		keyRepeatState.filterById = true;
		keyReleasedState.code = 6;
		keyReleasedState.filterById = true;
		
		pointerPressedState.code = 7;
		pointerPressedState.filterById = true;
		pointerReleasedState.code = 9;
		pointerReleasedState.filterById = true;
		pointerDraggedState.code = 8;
		pointerDraggedState.filterById = true;
   	
		// The design size is set before setViewSize, so contentArea is centred inside the view at
		// once.
		GameConfig.designWidth = 202;
		GameConfig.designHeight = 202;
		GameConfig.contentArea = new Rect(0,0,GameConfig.designWidth,GameConfig.designHeight);
		
	  	setViewSize(this.getWidth(),this.getHeight());
	  	
	  	frameState.code = 3;
	  	
	    // Created after setViewSize, which guarantees GameConfig.screen is not null.
	    rootScene = new SceneNode(GameConfig.screen);
   }

   
   
   protected static final void resizeAll(int width, int height)
   {  
   		// A copy is taken because GameConfig.screen itself is resized in place; without it prev
   		// and next would be the same object.
   		frameState.event.prev = GameConfig.screen.copy();
   		setViewSize(width,height);
   		if(rootScene!=null)rootScene.bounds.setSize(width, height);
   		frameState.event.next = GameConfig.screen.copy();
   		frameState.fire();
   	
   }

    public final void sizeChanged(int w, int h) {
        // Only passes the new size on to the game loop; resizeAll does the actual resize and fires
        // frameState.
        GameLoop.requestResize(w,h);
    }

   private static final void setViewSize(int width, int height)
   {
	  GameConfig.screenWidth = width;
	  GameConfig.screenHeight = height;
	    
	 if(GameConfig.screen == null)
		  	GameConfig.screen = new Rect(0,0,width,height);
	   else
		 	GameConfig.screen.setSize(width, height);
	   
	   
	   // Alignment 3 centres contentArea both ways inside the screen; on a screen narrower than
	   // 202 its x becomes negative.
	   if(GameConfig.contentArea!=null)GameConfig.contentArea.alignWithin(3, GameConfig.screen);
   }

   
   protected final synchronized void hideNotify()
   {
      // Does nothing while gameLoop is null.
      if (gameLoop != null) gameLoop.pause();
   }
   
   protected final synchronized void showNotify()
   {
      if (gameLoop != null) gameLoop.resume();
   }   
   
   protected final void keyPressed(int keyCode)
   {
	   if(GameConfig.keysEnabled == false)return;
		
	   queueKey(keyCode,4);
   }
   
   protected final void keyRepeated(int keyCode)
   {
	   if(GameConfig.keysEnabled == false)return;
	   
	   queueKey(keyCode,5);
   }
   
   protected final void keyReleased(int keyCode)
   {
	   if(GameConfig.keysEnabled == false)return;
	   
	   queueKey(keyCode,6);
   } //end keyReleased()
   
   
   ////////////////////////////////////////////////////////////////////////////////
   private static synchronized final void queueKey(int keyCode, int eventType)
   {
	   // When all 10 pairs are taken, every pair shifts two slots left, dropping the oldest, and
	   // the new pair lands in slots 18 and 19.
	   if(keyCount == 10)
	   {
		   for(int i=0;i<keyBuffer.length-2;i++)keyBuffer[i] = keyBuffer[i+2];
           keyCount--;
	       
	   }
	   
	   int index = keyCount*2;
	   keyBuffer[index++] = keyCode;
	   keyBuffer[index] = eventType;
	   keyCount++;
	   
   }
 
   
   ////////////////////////////////////////////////////////////////////////////////
   public static synchronized final void dispatchKeys()
   {	
	   // Input that arrives while keys are disabled is discarded rather than kept for later.
	   if(GameConfig.keysEnabled==false || keyCount == 0)
	   {
		   keyCount=0;
		   return;
	   }
	 
	   KeyState target = null;
	   int i,keyType,mappedKey,keyIndex=0;
	   
	   //key mapping mask of the current state
	   int keyMask = GameState.currentId == -1 ? 27 : GameState.currentState().keyMask;
	   
	   for(i=0;i<keyCount;i++,keyIndex+=2)
	   { 
		   target = null;
		   keyType = keyBuffer[keyIndex+1];
		   
		   mappedKey = mapKeyCode(keyBuffer[keyIndex],keyMask);
		   // Keys the mask does not map are skipped and change no flag.
		   if(mappedKey==-128)continue;
			
			switch(keyType)
		  	{
		  		case 4:
		  		{	
			  		target = keyPressedState;
			  		break; 
		  		}
		  		case 5:
		  		{	
			  		target = keyRepeatState;
			  		break;
		  		}
		  		case 6:
		  		{
			  		target = keyReleasedState;
			  		break;
		  		}
		  	}
		  
		  	if(target!=null)
		  	{
		  		if(keyType != 5)
		  		{
		  			boolean down = keyType==4;
		  			switch(mappedKey)
		  			{
		  				case -1: upKeyDown = down;break;
		  				case -2: downKeyDown = down;break;
		  				case -3: leftKeyDown = down;break;
		  				case -4: rightKeyDown = down;break;
		  			}
		  		}
			   target.event.intValue = mappedKey;
		  		target.pushEvent();
		  	}

	   }
	   // Synchronized together with queueKey, so a key queued during the loop cannot be lost by
	   // this reset.
	   keyCount = 0;
	   
   }
   
   
   
   ////////////////////////////////////////////////////////////////////////////////
   /**
    * Translates a device key code into the engine's key code according to
    * the given mapping mask.
    * 
    * @param keyCode - the keyCode received by keyPressed, keyRepeated or keyReleased.
    * @param keyMask - mapping mask: 1 keys -1..-4, 2 keys -5..-8, 16 pound and star,
    * 4 number keys mapped to directions, 8 number keys.
    * 
    * @return the translated key code, else -128.
    * 
    */
   private static final int mapKeyCode(int keyCode,int keyMask)
   {
      // Bits are tested in a fixed order and the first match wins; with mask 4|8, KEY_NUM2 returns
      // -1 (up) and not the digit, while KEY_NUM1 falls through to the number bit.
      if((keyMask & 1)!=0)
      {
		    switch(keyCode)
		    {
			    case -4:  			return -4;
			    case -3:  			return -3;
			    case -2:  			return -2;
			    case -1:  			return -1;
		    }
       }
    	
    	if((keyMask & 2)!=0)
    	{
    	     switch(keyCode)
    	     {
    	      case -8:return -8;
    	      case -7:return -7;
    	      case -6:return -6;
    	      case -5:return -5;
    	     }  
    	}
    	
    	
    	if((keyMask & 16)!=0)
    	{
    	     switch(keyCode)
    	     {
    	      case Canvas.KEY_POUND:return Canvas.KEY_POUND;
    	      case Canvas.KEY_STAR:return Canvas.KEY_STAR;
    	    
    	     }  
    	}
    	
		if((keyMask & 4)!=0)
		{
			switch(keyCode)
			{
			  	//number keys mapped to directions
			  	case Canvas.KEY_NUM2:	return -1;
			  	case Canvas.KEY_NUM4:	return -3;
			  	case Canvas.KEY_NUM5:	return -5;
			  	case Canvas.KEY_NUM6:	return -4;
			  	case Canvas.KEY_NUM8:	return -2;
			}
		}
     
      	if((keyMask & 8)!=0)
      	{
      	  	//numbers
      	  	if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
      	    {
      	   		return keyCode;
      		}	 
      	}
	   
   	  	//no mapping
   	  	return -128;
	
   }  
	
   
   
	protected final void pointerPressed(int x, int y)
	{
		// Presses below the screen height are ignored.
		if((y <= GameConfig.screenHeight)) recordPointer(x, y, 7);
	}
	   
	protected final void pointerDragged(int x, int y)
	{
		pendingDrag = x << 16 | (y & 0xFFFF);
	}
	   
	protected final void pointerReleased(int x, int y)
	{
		if(pendingDrag >= 0)
		{
			// The waiting drag is queued before the release, so listeners see drag then release in
			// order.
			recordPointer(pendingDrag >> 16, pendingDrag & 0xFFFF, 8);
			pendingDrag = -1;
		}
		
		recordPointer(x, y, 9);
	}
	
	
	public static final void addListener(Listener listener)
	{
		pointerPressedState.addListener(listener);
		pointerReleasedState.addListener(listener);
		pointerDraggedState.addListener(listener);
	}
	
	public static final void removeListener(Listener listener)
	{
		pointerPressedState.removeListener(listener);
		pointerReleasedState.removeListener(listener);
		pointerDraggedState.removeListener(listener);	
	}
	
	private static final void recordPointer(int eventX, int eventY, int eventType)
	{
		if(pointerCount == 5)
		{
			// When five events are queued, everything shifts five slots left, dropping the oldest
			// event.
			for(int i=0;i<pointerBuffer.length-5;i++)pointerBuffer[i] = pointerBuffer[i+5];
			pointerCount--;
		}  
		
		int dx = 0;
		int dy = 0;
		
		if(eventType == 7)
		{
		   lastPointer = eventX << 16 | (eventY & 0xFFFF);
		}
		else if(eventType == 8)
		{
		   // Deltas are relative to the previous press or drag; a press at (10,20) then a drag to
		   // (15,28) gives dx 5, dy 8. Presses and releases carry zero deltas.
		   dx = eventX - (lastPointer >> 16);
		   dy = eventY - (lastPointer & 0xFFFF);
		   lastPointer = eventX << 16 | (eventY & 0xFFFF);
   		}
		   
		int index = pointerCount*5;
		pointerBuffer[index++] = eventType;
   		pointerBuffer[index++] = eventX;
   		pointerBuffer[index++] = eventY;
   		pointerBuffer[index++] = dx;
   		pointerBuffer[index] = dy;
   		pointerCount++;
		    
	}

   
   public static final void dispatchPointers()
   {
	   // A drag still waiting at dispatch time is queued now, so it is delivered this frame.
	   if(pendingDrag >= 0)
	   {
		   recordPointer(pendingDrag >> 16, pendingDrag & 0xFFFF, 8);
		   pendingDrag = -1;
	   }
		
	   
	   KeyState target = null;
	   
	   for(int i=0,index=0;i<pointerCount;i++,index+=5)
	   {
		  target = null;
		  
		  switch(pointerBuffer[index])
		  {
			case 7:
			{
				target = pointerPressedState;
				break;
			}
			case 8:
			{
				target = pointerDraggedState;
				break;
			}
			case 9:
			{
				target = pointerReleasedState;
				break;
			}
		  }
		  if(target!=null)
		  {
				target.event.x = pointerBuffer[index+1];
				target.event.y = pointerBuffer[index+2];
				target.event.dx = pointerBuffer[index+3];
				target.event.dy = pointerBuffer[index+4];
				target.pushEvent();
				if(target == pointerPressedState){
					
					// derive the hit node, if any
					SceneNode hit = rootScene;
					
					int localX = target.event.x - rootScene.bounds.x;
					int localY = target.event.y - rootScene.bounds.y;
						
					// Descends one level at a time, checking children from the highest index down
					// so the last enabled child containing the point wins; localX and localY stay
					// relative to the current node's origin.
					while(hit.childCount > 0)
					{
						int t = hit.childCount-1;
						for(;t>=0;t--) 
                        {
							if(hit.children[t].enabled && hit.children[t].bounds.contains(localX, localY))
							{
								hit = hit.children[t];
								localX -= hit.bounds.x;
								localY -= hit.bounds.y;
								break;
							}
						}
						// No child contains the point, so the current node is the deepest hit.
						if(t<0) break;
					}
					
					// fill hit array
					if(hit != rootScene)
					{
						pathIds = new int[hit.getDepth()+1];
						pathX = new int[pathIds.length];
						pathY = new int[pathIds.length];
						
						// Index 0 is the hit node, followed by each parent in turn; pathX and
						// pathY hold each node's screen origin. With root at 0, a child at 10 and
						// a grandchild at 5 inside it, a press at x 20 gives pathX 15, 10, 0.
						for(int h=0;hit!=null;hit = hit.parent)
						{
							pathIds[h] = hit.hashCode();
							pathX[h] = target.event.x-localX;
							pathY[h++] = target.event.y-localY;
							localX += hit.bounds.x;
							localY += hit.bounds.y;
						}
					}
					else pathIds = null;
				}
		  }
		  
	   }
	   pointerCount = 0;
	 	   
   }
   
	public static final void updateScene(){
		if(rootScene != null)rootScene.update();
	}
   
   ////////////////////////////////////////////////////////////////////////////////
   // used to invoke repaint in queue - remember that repaint does not invoke
   // paint immediately, instead waits for the next cycle, hence we need to hold
   // in a while to really know it will exit - serviceRepaints() is used for
   // that during halts.
   public static final void repaintAndWait() 
   {
	  	// The viewport must be set before each call, because the call empties it on exit.
	  	if(viewport ==null || viewport.width == 0 || viewport.height==0)return;
		paintDone = false;
		instance.repaint();
		instance.serviceRepaints();
	  
	  	// Spins until paint() sets paintDone, even if serviceRepaints returned earlier, unless the
	  	// canvas is hidden and no paint comes.
	  	while(paintDone == false && instance.isShown()) 
	  	{
	  		Thread.yield();
	  	}
	  
	  	// reset viewport, as we are not painting anymore
		viewport.setSize(0, 0);
		   
   }
	
	
	
   ////////////////////////////////////////////////////////////////////////////////
   // actual method called by system to paint the canvas 
	protected final synchronized void paint(Graphics g)
	{	
		// Paints requested by the system rather than by repaintAndWait find paintDone true and
		// draw nothing.
		if(paintDone)return;
		Painter.graphics = g;
		
		if (showLoading) 
		{
			drawLoading(g);
			// The loading screen is drawn for one paint only; the next requested paint renders the
			// scene.
			showLoading = false;
			
		}
		else 
	  	{	   
			viewport.applyClip(g);
			
			if(rootScene != null)rootScene.render();
			
			FrameUtil.endFrame();
	  	} 
		
		paintDone = true;
		
	}  
	 
	
	public static final void drawLoading(Graphics g) 
	{	
		if(GameConfig.clipRect != null)
		{
			clipX = GameConfig.clipRect.x;
   			clipY = GameConfig.clipRect.y;
  			clipW = GameConfig.clipRect.width;
  			clipH = GameConfig.clipRect.height;
		}
   
   		g.setClip(clipX,clipY,clipW,clipH);	   
   		g.setColor(GameConfig.clearColor);
   		g.fillRect(clipX,clipY,clipW,clipH);
		
	  	if(GameConfig.loadingFont == null)
	  	{
	  		g.setColor(0);
	  		// Text is centred horizontally and vertically; with clip 0,0,240,320 and a 16-pixel
	  		// font it is drawn at x 120, y 152.
	  		g.drawString(GameConfig.loadingText.getString(), clipX + clipW / 2, clipY + (clipH - Font.getDefaultFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	  	}
	  	else
	  	{
	  		if(GameConfig.loadingText!=null)
	  		{
	  			// With a custom font the text is centred horizontally but placed at the top of the
	  			// clip.
	  			Painter.drawText(GameConfig.loadingText, GameConfig.loadingFont, clipX + (clipW - GameConfig.loadingFont.measure(GameConfig.loadingText)) / 2, clipY, Graphics.TOP | Graphics.LEFT);
	  		}
	  	}
	  	
	}

	
}
