package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash images in order, stepping on a 50 ms timer or on a key press. After the last
 * logo it calls EndSplash with endState.
 */
public final class SplashCanvas extends Canvas
{
	/*
	===============
	Constructor
	===============
	*/
	
	public SplashCanvas( int first_id, boolean no_intro, byte end_sequence )
	{
		// Enable fullscreen mode
		this.setFullScreenMode( true );
		
		// Set post-splash action
		endState = end_sequence;
		
		// In game state 20, pick the end state from save data availability
		if( Globals.getGameState( ) == 20 )
		{
			// In game state 20 the end state comes from save data and overrides end_sequence: 7
			// with no save available, otherwise 20.
			if( SaveData.isAvailable( ) == false )
			{
				endState = 7;
			}
			else
			{
				endState = 20;
			}
		}
		
		// endState must already be set here, because a first_id above 4 makes nextSplash finish
		// immediately.
		start( first_id );
	}

	/*
	===============
	Constructor (default)
	===============
	*/
	
	public SplashCanvas( )
	{
		// Enable fullscreen mode
		this.setFullScreenMode( true );
		
		// Start on the first splash screen
		start( 1 );
	}

	/*
	===============
	start
	===============
	*/
	
	private void start( int first_id )
	{
		// Start off at the requested index
		splashIndex = first_id;
		
		// update screen dimensions
		Globals.screenWidth = (short) this.getWidth( );
		Globals.screenHeight = (short) this.getHeight( );
		
		// update center of screen
		Globals.centerX = (short) ( Globals.screenWidth / 2 );
		// Integer halving, for example a width of 176 gives a centerX of 88. Menu drawing reads
		// these shared values.
		Globals.centerY = (short) ( Globals.screenHeight / 2 );

		// create the animation timer
		animTimer = new Timer( );
		// The task is scheduled with no initial delay, so it may run before nextSplash loads the
		// first image. paint handles that case by drawing the text fallback.
		animTask = new TimerTask( )
		{
			private final SplashCanvas splash;
			{
				this.splash = SplashCanvas.this;
			}
			
			// Runs on the timer thread about 20 times a second. While the shared timing is paused,
			// elapsed time stays fixed and the splash does not advance.
			public final void run( )
			{
				// Update frame timing
				Globals.updateTiming( );

				// Current game time
				long current_time = Globals.getElapsedTime( );
				
				// Check timer state
				if( SplashCanvas.getStartTime( this.splash ) == 0 )
				{
					// A startTime of 0 means the delay has not started, so it begins on the first
					// tick after nextSplash. If elapsed time is still 0, the next tick tries
					// again.
					SplashCanvas.setStartTime( this.splash, current_time );
				}
				// If grace time has elapsed, advance to the next splash
				else if( current_time - SplashCanvas.getSplashDelay( this.splash ) > SplashCanvas.getStartTime( this.splash ) )
				{
					// Reset grace timer
					SplashCanvas.setStartTime( this.splash, current_time );
					
					// Advance to next splash screen
					SplashCanvas.advanceSplash( this.splash );
					// For example, with startTime 1000 and delay 3000, the splash advances once
					// elapsed time passes 4000. No repaint is done on that tick.
					return;
				}
				
				// Update display
				this.splash.repaint( );
			}
		};
		
		// Schedule animation
		animTimer.schedule( animTask, 0, 50 );

		// Load the first splash screen
		nextSplash( );
	}
	
	/*
	===============
	nextSplash
	
	Returns true if there is a next splash, false otherwise.
	===============
	*/
	
	private synchronized boolean nextSplash( )
	{
		// cancel previous grace time
		startTime = 0;
		
		// check if the intro sequence is complete
		if( splashIndex > 4 )
		{
			// sequence complete; a key and the timer reaching the end together finish it once
			if( finished == false )
			{
				finish( );
			}
			
			// we cannot advance any further
			return false;
		}
		
		// if this is the last logo, increase update speed
		if( splashIndex == 4 )
		{
			// From the fourth image onward each logo stays for 1000 ms instead of 3000.
			splashDelay = 1000;
		}

		// load the splash image
		try
		{
			// Builds the resource name from the index, for example index 2 loads "/splash2.png".
			splashImage = Image.createImage( "/splash" + splashIndex + ".png" );
		}
		catch( IOException load_error )
		{
			// If loading fails, splashImage keeps its previous value, and the index still
			// advances.
			Globals.showError( load_error.getMessage( ) );
		}
		
		// advance to next splash screen id
		splashIndex++;
		
		// we advanced to the next splash
		return true;
	}

	/*
	===============
	stopSplash
	===============
	*/
	
	public static void stopSplash( )
	{
		// Pause timing until setTimingPaused( false ) is called
		Globals.setTimingPaused( true );
	}
	
	/*
	===============
	restartTimer
	===============
	*/
	
	public final void restartTimer( )
	{
		// Resume timer
		Globals.setTimingPaused( false );
		
		// Update time frame
		Globals.updateTiming( );

		// On versions 1.0.0 to 1.0.2, recreate the animation timer
		if( Globals.version == Globals.VERSION_1_0_2 || Globals.version == Globals.VERSION_1_0_1 || Globals.version == Globals.VERSION_1_0_0 )
		{
			// Destroy timer, if it exists
			if( animTimer != null )
			{
				// A cancelled Timer cannot be scheduled again and a TimerTask cannot be scheduled
				// twice, so both are rebuilt with the same tick logic.
				animTimer.cancel( );
				animTimer = null;
				
				// discard timer and task from memory
				animTask = null;
				System.gc( );
				
				// create timer
				animTimer = new Timer( );
	
				// create task
				animTask = new TimerTask( )
				{
					private final SplashCanvas splash;
					{
						this.splash = SplashCanvas.this;
					}
					
					public final void run( )
					{
						// Update frame timing
						Globals.updateTiming( );
	
						// Current game time
						long current_time = Globals.getElapsedTime( );
						
						// Check timer state
						if( SplashCanvas.getStartTime( this.splash ) == 0 )
						{
							SplashCanvas.setStartTime( this.splash, current_time );
						}
						// If grace time has elapsed, advance to the next splash
						else if( current_time - SplashCanvas.getSplashDelay( this.splash ) > SplashCanvas.getStartTime( this.splash ) )
						{
							// Reset grace timer
							SplashCanvas.setStartTime( this.splash, current_time );
							
							// Advance to next splash screen
							SplashCanvas.advanceSplash( this.splash );
							return;
						}
						
						// Update display
						this.splash.repaint( );
					}
				};
				
				// Schedule animation
				animTimer.schedule( animTask, 0, 50 );
			}
		}
		
		// Shorten grace time from the last logo onward
		if( splashIndex >= 4 )
		{
			// splashIndex holds the next image to load, so this also covers a resume while image 3
			// is showing.
			splashDelay = 1000;
		}
	}

	/*
	===============
	finish
	===============
	*/
	
	private void finish( )
	{
		// Indicate no further updates can be made
		finished = true;

		// Free splash timer
		this.animTimer.cancel( );
		// restartTimer rebuilds the timer only when animTimer is non-null, so nulling it keeps a
		// finished sequence from restarting.
		this.animTimer = null;
		
		// Free fallback timer
		if( this.fallbackTimer != null )
		{
			this.fallbackTimer.cancel( );
			this.fallbackTimer = null;
		}

		// Start next game sequence
		Globals.midlet.EndSplash( endState );
		
		// Discard splash data
		splashImage = null;
	}
	
	/*
	===============
	keyPressed
	===============
	*/
	
	public final void keyPressed( int code )
	{
		// Ignore this key
		if( code == Globals.KEY_IGNORED )
		{
			// A key press skips the rest of the current splash, except for this key.
			return;
		}

		// Skip to the next splash screen
		if( finished == false )
		{
			// nextSplash resets startTime, so the delay for the new image starts again on the next
			// tick.
			nextSplash( );
		}
	}
	
	/*
	===============
	paint
	===============
	*/
	
	public final void paint( Graphics g )
	{
		// Nothing to draw once finished
		if( finished == true )
		{
			return;
		}

		// Set font styling to normal
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		
		// Track number of frames
		frameCount++;
			
		// Set clip bounds for current screen
		g.setClip( 0, 0, Globals.screenWidth, Globals.screenHeight );

		// The index already points past the shown image, so images 1 to 3 get a white background.
		// Image 4 leaves the index at 5 and is drawn on black with the loading frame.
		if( splashIndex <= 4 )
		{
			// For the logos, draw a white background
			g.setColor( 255, 255, 255 );
		}
		else
		{
			// For rendering a loading indicator, draw a black background
			g.setColor( 0, 0, 0 );
		}
		
		// Draw background for the splash screen
		g.fillRect( 0, 0, Globals.screenWidth, Globals.screenHeight );

		// If the splash screen loaded successfully, draw it native size
		if( splashImage != null )
		{
			// Past the last logo, show the loading indicator
			if( splashIndex > 4 )
			{
				// Draw themed border
				Menu.drawBackdrop( g );
				
				// Draw "Loading, please wait..." message
				Menu.drawText( g, "Loading, please wait...", Globals.centerX, Globals.screenHeight - 30, true, 1, false );
			}
			
			// Draw the splash screen
			g.drawImage( splashImage, Globals.centerX - ( splashImage.getWidth( ) / 2 ), Globals.centerY - ( splashImage.getHeight( ) / 2 ), 0 );
		}
		// Otherwise, fill the screen with text
		else
		{
			// Fill background with black.
			g.setColor( 0, 0, 0 );
			// Text fallback used when no image has loaded yet or loading failed. The title sits 14
			// pixels above the subtitle.
			g.fillRect( 0, 0, Globals.screenWidth, Globals.screenHeight );
			
			// Draw title text, if any
			if( title != null )
			{
				Menu.drawText( g, title, Globals.centerX, Globals.centerY - 14, true, 1, false );
			}

			// Draw subtitle text, if any
			if( subtitle!= null )
			{
				Menu.drawText( g, subtitle, Globals.centerX, Globals.centerY, true, 1, false );
			}
		}
	}
	
	/*
	===============
	hideNotify
	===============
	*/
	
	public final void hideNotify( )
	{
		// Stays set until Globals.clearHidden is called.
		Globals.hidden = true;
	}
	
	/*
	===============
	getStartTime
	===============
	*/
	
	public static long getStartTime( SplashCanvas splash )
	{
		return splash.startTime;
	}
	
	/*
	===============
	setStartTime
	===============
	*/
	
	public static long setStartTime( SplashCanvas splash, long start_time )
	{
		// Returns the value it stored.
		splash.startTime = start_time;
		return start_time;
	}
	
	/*
	===============
	getSplashDelay
	===============
	*/
	
	public static long getSplashDelay( SplashCanvas splash )
	{
		return splash.splashDelay;
	}
	
	/*
	===============
	advanceSplash
	===============
	*/
	
	public static boolean advanceSplash( SplashCanvas splash )
	{
		return splash.nextSplash( );
	}
	
	/*
	===============
	Variables
	===============
	*/
	
	// Timer
	public Timer animTimer;
	public TimerTask animTask;
	public Timer fallbackTimer = null;
	
	// Text shown when no splash image is loaded
	public String title = null;
	public String subtitle = null;
	
	// Elapsed time
	private long startTime = 0;
	/**
	 * Delay in milliseconds between splashes, measured on the shared elapsed time.
	 */
	private long splashDelay = 3000;
	private boolean finished = false;
	
	// Current splash image
	public int splashIndex = 1;
	/**
	 * Also released in finish, after EndSplash has run.
	 */
	private Image splashImage = null;
	
	// Frame counter
	public int frameCount = 0;
	
	// Action on finished
	public byte endState = 2;
};
