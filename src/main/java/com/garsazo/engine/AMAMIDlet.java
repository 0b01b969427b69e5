package com.garsazo.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.garsazo.media.SoundManager;

/**
* AMAMIDlet class
* This class links all main or root engine
* class for processing the game.
*
*/

public class AMAMIDlet extends MIDlet 
{

    public static GameLoop gameLoop;
    public static GameCanvas gameCanvas;
    public static AMAMIDlet instance;
	
	//For the game Menu illustration
	public static boolean hasAppData=true;
	public static int appCount=0;	
	public static int imageIndex=0;
	public static Vector imagePaths=new Vector();
	public static Vector appTexts=new Vector();
	public static Vector appUrls=new Vector();
	public static Vector images=new Vector();	
	
	/*
	*Method : readResource()
	*Desc   : It reads the resource at the given path
	 * & returns its contents in the form of byte array.
	 * 
	 */
	private final byte[] readResource(String imagePath)
    {

        // Stays null if the resource cannot be read, because every exception is caught and
        // printed, so callers must handle a null result.
        byte[] b=null;
        ByteArrayOutputStream bout=null;
        InputStream is =null;
        try{
            bout=new ByteArrayOutputStream();
            is =getClass().getResourceAsStream(imagePath);

            byte[] buffer = new byte[1024];
            int count=0;

            // Copies the resource in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = is.read(buffer)) != -1)
            bout.write(buffer, 0, count);
            b= bout.toByteArray();
        }
        catch (Exception ex){ex.printStackTrace();}
        finally{
            // Each close has its own try, so a failure closing one stream still lets the other be
            // closed.
            try
            {
                if(bout!=null)
                bout.close();
            }
            catch (Exception ex){};
            try
            {
                if(is!=null)
                is.close();
            }
            catch (Exception ex){};
        }
        return b;
    }
	
	
	/*
	*Method : loadAppData()
	*Desc   : It reads the menu details (text, url and image) for each
	 * application from /gmg.txt and stores them in the vectors.
	 * Entries whose image is missing or whose text or url is empty
	 * are dropped.
	 * It loads the images to be displayed on the menu and
	 * stores them to the vector object(images). 
	 * 
	 */
	private final void loadAppData()
    {
        StringBuffer buffer;
        InputStream stream;

        // Without /gmg.txt the menu has no app data, and every later step is skipped.
        if((stream = getClass().getResourceAsStream("/gmg.txt"))==null)
        {
            System.out.println("stream null");
            hasAppData = false;
            return;
        }
        
        buffer = new StringBuffer();
        try
        {

            int data;
            String text;
            // Lines end at a carriage return (13). A following line feed stays in the buffer and
            // is removed by trim on the next line.
            while((data = stream.read()) != -1)
            {
                if(data == (char)13)
                {
                    text = new String(buffer);
                    text = text.trim();
                    // The value starts two characters after the key. For "apptext: Foo" it starts
                    // at index 0+1+7+1 = 9, which gives "Foo". The key may appear anywhere in the
                    // line, not only at its start.
                    if((text.startsWith("apptext") || text.indexOf("apptext") != -1))
                        appTexts.addElement(text.substring(text.indexOf("apptext")+1+"apptext".length()+1));
                    else if((text.startsWith("appurl") || text.indexOf("appurl") != -1))
                        appUrls.addElement(text.substring(text.indexOf("appurl")+1+"appurl".length()+1));
                    else if((text.startsWith("appimg") || text.indexOf("appimg") != -1))
                        imagePaths.addElement(text.substring(text.indexOf("appimg")+1+"appimg".length()+1));

                    buffer.delete(0,buffer.length());

                }
                else
                {
                    buffer.append((char)data);

                }


            }
            // read returns -1 again here, so a last line with no trailing carriage return is still
            // parsed.
            if(stream.read() ==-1)
            {
                text = new String(buffer);
                text = text.trim();
                if((text.startsWith("apptext") || text.indexOf("apptext") != -1))
                    appTexts.addElement(text.substring(text.indexOf("apptext")+1+"apptext".length()+1));
                else if((text.startsWith("appurl") || text.indexOf("appurl") != -1))
                    appUrls.addElement(text.substring(text.indexOf("appurl")+1+"appurl".length()+1));
                else if((text.startsWith("appimg") || text.indexOf("appimg") != -1))
                    imagePaths.addElement(text.substring(text.indexOf("appimg")+1+"appimg".length()+1));

                buffer.delete(0,buffer.length());
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
            try{stream.close();}catch (Exception ex){};
        }
        //image discrency checkup
        for(int i=0;i<imagePaths.size();i++)
        {
            // The three vectors are parallel by index, so an entry is removed from all of them
            // together, from each that is long enough to hold it. i-- rechecks the element that
            // shifted into slot i.
            if(imagePaths.elementAt(i) == null || (stream = getClass().getResourceAsStream("/"+imagePaths.elementAt(i).toString()))==null)
            {
                if(i<appTexts.size())
                appTexts.removeElementAt(i);
                if(i<appUrls.size())
                appUrls.removeElementAt(i);
                imagePaths.removeElementAt(i);
                i--;
            }
            else
                try{stream.close();}catch (Exception ex){}
        }

        //text discrency checkup
        for(int i=0;i<appTexts.size();i++)
        {
            if(appTexts.elementAt(i) == null || appTexts.elementAt(i).toString().length() == 0)
            {
                appTexts.removeElementAt(i);
                if(i<appUrls.size())
                appUrls.removeElementAt(i);
                if(i<imagePaths.size())
                imagePaths.removeElementAt(i);
                i--;
            }
        }


        //app url discrency checkup
        for(int i=0;i<appUrls.size();i++)
        {
            if(appUrls.elementAt(i) == null || appUrls.elementAt(i).toString().length() == 0)
            {
                if(i<appTexts.size())
                appTexts.removeElementAt(i);
                appUrls.removeElementAt(i);
                if(i<imagePaths.size())
                imagePaths.removeElementAt(i);
                i--;
            }
        }

        // If any list ends up empty, the menu data is disabled.
        if(appUrls.size() == 0 || imagePaths.size() == 0 || appTexts.size() == 0)
            hasAppData = false;
        else
        {
            appCount = appUrls.size();
            System.out.println("GMG APPS = "+appCount);
        }

        // loading the images necessary for the menu

        if(!hasAppData)
            return;
        // Images are added in imagePaths order, so images stays index-aligned with the other
        // vectors while every load succeeds.
        for(int i=0; i<imagePaths.size(); i++)
        {
            try
            {
                Image.createImage("/"+imagePaths.elementAt(imageIndex).toString());
                images.addElement(new com.garsazo.lcdui.Image(readResource("/"+imagePaths.elementAt(i).toString())));
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }


        }

    }
	/*
	*Method : AMAMIDlet()
	*Desc   : It loads the menu data and initializes the game
	 * Canvas,GameLoop,Thread.
	 * 
	 */
	public AMAMIDlet()
    {
		// Menu data is loaded before the canvas and loop are created.
		loadAppData();
        instance = this;
        gameCanvas = GameCanvas.getInstance();
        gameLoop = GameLoop.getInstance();

        // The loop thread is started with stopped false.
        GameLoop.stopped = false;
        new Thread(gameLoop).start();
		
    }
	
	/*
	*Method : startApp()
	*Desc   : It sets the game canvas as the current display
	           screen in full screen mode.
	 * 
	 */
	
    public final void startApp()
    {
		// Full-screen mode is set after the canvas becomes current.
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.setFullScreenMode(true);
    }
	
    public final void pauseApp()
    {
    }
	/*
	*Method : destroyApp()
	*Desc   : It releases the sound resources & notifies the
	 * application manager that the MIDlet is destroyed.
	 * 
	 */
    public final void destroyApp(boolean destroy)
    {
       // Sound resources are released before the application manager is told the MIDlet is
       // destroyed.
       SoundManager.release();
       notifyDestroyed();
    }

	}
