package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import mwnw.duke2.Duke2;

/**
 * Static state shared by every screen and by the timer threads. There is no synchronisation.
 */
public final class Globals
{
	/*
	===============
	Data members
	===============
	*/
	
	/* Release Version */
	
	// Known releases
	public static int VERSION_1_0_0	= 0;
	/**
	 * Not final. checkVersion and restartTimer compare these by value.
	 */
	public static int VERSION_1_0_1	= 1;
	public static int VERSION_1_0_2	= 2;

	// Default version
	public static int version = Globals.VERSION_1_0_0;

	/* Main */
	
	// Save data
	public static SaveData loader = null;
	
	// Midlet
	public static Duke2 midlet = null;
	
	// Display
	public static Display display = null;
	private static Canvas currentCanvas = null;
	/**
	 * 0 means no canvas, 1 the game canvas and 2 the splash canvas. The typed getters return null
	 * unless the type matches.
	 */
	private static byte screenType = 0;

	// Random number generator
	public static Random random = null;
	
	/* Screen data */
	
	// Screen dimensions
	public static short screenWidth = 0;
	public static short screenHeight = 0;
	
	// Center
	public static short centerX = 0;
	public static short centerY = 0;
	
	/* Sound */
	
	// Sound
	public static boolean soundEnabled = true;
	
	// Settings and progress
	public static boolean vibrationEnabled = false;
	public static byte difficulty = 0;
	public static byte unlockedLevel = 0;
	
	/* Map data and game progress */
	
	// Game state
	private static byte gameState = 2;
	
	// Keys
	public static byte KEY_SOFT_LEFT	= -1;
	public static byte KEY_SOFT_RIGHT	= -4;
	public static byte KEY_IGNORED		= -11;
	public static byte KEY_UP			= -59;
	public static byte KEY_DOWN			= -60;
	public static byte KEY_LEFT			= -61;
	public static byte KEY_RIGHT		= -62;
	public static byte KEY_FIRE			= -26;
	
	/* Error handling */
	
	public static String errorMessage = "";

	/* Timing */
	
	// These must be checked to determine whether a restart is from a suspended state or not.
	public static boolean timingPaused = false;
	
	/* Level */
	
	public static Level level = null;
	
	/* Active sub-routines */
	
	public static Hud2 player = null;
	public static Particles enemies = null;
	public static DialogScene dialogScreen = null;
	public static Progress progress = null;
	public static Dialog effects = null;
	public static Hud statsScreen = null;
	
	/* State data */
	
	public static boolean hidden = false;
	public static boolean exitRequested = false;

	/* Timing */

	// Current time frame
	public static long frameDelta = 1;

	// Current timestamp
	private static long lastFrameTime = 0;
	private static long elapsedTime = 0;
	
	// Pause elapsed
	private static long pausedTime = 0;
	/**
	 * Holds 0 while timing is running, otherwise the moment the pause began.
	 */
	private static long pauseStart = 0;

	/*
	===============
	checkVersion
	
	Determines the release from the MIDlet-Version property.
	===============
	*/

	public static void checkVersion( )
	{
		String sMIDletVersion;

		// Check MIDlet version
		sMIDletVersion = Globals.midlet.getAppProperty( "MIDlet-Version" );
		
		// No version property?
		if( sMIDletVersion == null )
		{
			return;
		}
		// Version 1.0.0
		else if( sMIDletVersion.compareTo( "1.0.0" ) == 0 )
		{
			version = VERSION_1_0_0;
			return;
		}
		// Version 1.0.1
		else if( sMIDletVersion.compareTo( "1.0.1" ) == 0 )
		{
			version = VERSION_1_0_1;
			return;
		}
		// Version 1.0.2
		else if( sMIDletVersion.compareTo( "1.0.2" ) == 0 )
		{
			version = VERSION_1_0_2;
			return;
		}
	}

	/*
	===============
	unloadGame
	===============
	*/
	
	public static void unloadGame( )
	{
		boolean paused = false;
		
		// Pause the game canvas
		if( getGameScreen( ) != null )
		{
			getGameScreen( ).setPaused( true );
			paused = true;
		}

		// Discard level data
		level = null;
		
		// Release the enemies
		if( enemies != null )
		{
			enemies.release( );
		}

		// Close the effects
		if( effects != null )
		{
			effects.close( );
		}
		
		// Reset dialog screen
		if( dialogScreen != null )
		{
			dialogScreen.reset( );
		}
		
		// Set player state to 20
		if( player != null )
		{
			player.state = 20;
		}
		
		// Collect renderer-related objects
		System.gc( );
		
		// Update the game canvas state
		if( paused )
		{
			// Runs only when the game canvas was paused above.
			getGameScreen( ).setActive( false );
		}
	}
	
	/*
	===============
	setGameScreen
	===============
	*/
	
	public static void setGameScreen( GameCanvas new_screen )
	{
		// The previous canvas is not cleaned up here, so callers run clearScreen first.
		currentCanvas = new_screen;
		screenType = 1;
	}
	
	/*
	===============
	setSplashScreen
	===============
	*/
	
	public static void setSplashScreen( SplashCanvas new_screen )
	{
		currentCanvas = new_screen;
		screenType = 2;
	}
	
	/*
	===============
	getGameScreen
	===============
	*/
	
	public static GameCanvas getGameScreen( )
	{
		if( screenType == 1 )
		{
			return (GameCanvas) currentCanvas;
		}
		
		return null;
	}
	
	/*
	===============
	getSplashScreen
	===============
	*/
	
	public static SplashCanvas getSplashScreen( )
	{
		if( screenType == 2 )
		{
			return (SplashCanvas) currentCanvas;
		}
		
		return null;
	}
	
	/*
	===============
	getCurrentCanvas
	===============
	*/
	
	public static Canvas getCurrentCanvas( )
	{
		return currentCanvas;
	}
	
	/*
	===============
	getGameAction
	===============
	*/
	
	public static int getGameAction( int key_code )
	{
		// Requires a current canvas.
		return currentCanvas.getGameAction( key_code );
	}
	
	/*
	===============
	clearScreen
	===============
	*/
	
	public static void clearScreen( )
	{		
		// Clean up current screen
		switch( screenType )
		{
			// Game canvas
			case 0x01:
					((GameCanvas) currentCanvas).setPaused( true );
					((GameCanvas) currentCanvas).stopTimer( );
					((GameCanvas) currentCanvas).releaseResources( );
				break;
			
			// Splash canvas
			case 0x02:
					// For the splash canvas this only pauses the shared timing.
					SplashCanvas.stopSplash( );
				break;
		}

		// Clear display
		currentCanvas = null;
		screenType = 0;
	}
	
	/*
	===============
	randomInt
	===============
	*/
	
	public static int randomInt( int max )
	{
		// max must be positive, and zero throws ArithmeticException. For example, 17 with max 5
		// gives 2.
		return Math.abs( random.nextInt( ) % max );
	}
	
	/*
	===============
	randomShort
	===============
	*/
	
	public static short randomShort( int max )
	{
		// The result fits the short cast only when max is 32768 or less.
		return (short) Math.abs( Globals.random.nextInt( ) % max );
	}
	
	/*
	===============
	setGameState
	===============
	*/
	
	public static void setGameState( byte state )
	{
		gameState = state;
	}
	
	/*
	===============
	getGameState
	===============
	*/
	
	public static byte getGameState( )
	{
		return gameState;
	}

	/*
	===============
	showError
	===============
	*/
	
	public static void showError( String error_message )
	{
		// Skip if the game state is already 24
		if( gameState == 24 )
		{
			// Keeps a second error from entering the error path again.
			return;
		}
		
		// Free game resources
		Globals.unloadGame( );
		
		// Show error message
		errorMessage = error_message;
		System.out.println( error_message );
		// Needs a current game canvas, because getGameScreen returns null for any other screen
		// type.
		getGameScreen( ).showMenu( 24 );
	}

	/*
	===============
	resetTiming
	===============
	*/
	
	public static void resetTiming( )
	{
		pausedTime = 0;
		pauseStart = 0;
		frameDelta = 1;
		lastFrameTime = 0;
		elapsedTime = 0;
		timingPaused = false;
	}
	
	/*
	===============
	clearHidden
	===============
	*/
	
	public static void clearHidden( )
	{
		if( hidden )
		{
			hidden = false;
		}
	}
	
	/*
	===============
	setTimingPaused
	===============
	*/
	
	public static void setTimingPaused( boolean state )
	{
		// Repeated pause calls keep the first pauseStart.
		if( state == true && timingPaused == false )
		{
			pauseStart = System.currentTimeMillis( );
			timingPaused = true;
		}
		else if( state == false && timingPaused == true )
		{
			// Calculate elapsed pause time
			pausedTime += System.currentTimeMillis( ) - pauseStart;
			// For example, pausing at 10000 ms and resuming at 12500 ms adds 2500 to pausedTime.
			pauseStart = 0;
			
			// Resume timing
			timingPaused = false;
		}
	}

	/*
	===============
	startTiming
	
	Resets the frame timestamp and pause time
	===============
	*/

	public static void startTiming( )
	{
		// Save game start time
		lastFrameTime = System.currentTimeMillis( );
		
		// Clear pause time
		pausedTime = 0;
		
		// reset pause time for next frame
		if( timingPaused )
		{
			// Don't update game while paused
			pauseStart = lastFrameTime;
		}
		else
		{
			// Zero marks timing as running.
			pauseStart = 0;
		}
	}
	
	/*
	===============
	updateTiming
	===============
	*/
	
	public static void updateTiming( )
	{
		// New time frame
		long currentFrameTime = System.currentTimeMillis( );
		
		// Calculate elapsed time
		frameDelta = currentFrameTime - Globals.lastFrameTime;
		
		// Don't allow the time frame to go below 1 millisecond
		if( frameDelta < 1 )
		{
			// Calls within the same millisecond still count 1 ms, so elapsed time never stalls.
			frameDelta = 1;
		}
		
		// Don't allow the time frame to exceed 1/10th of a second
		if( frameDelta > 100 )
		{
			// Caps a stall, so a 3 second gap adds only 100 ms. The first call, with lastFrameTime
			// 0, is also capped to 100.
			frameDelta = 100;
		}
		
		// Copy new timestamp
		lastFrameTime = currentFrameTime;

		// Accumulate elapsed time while not paused
		if( timingPaused == false )
		{
			// lastFrameTime still moves while paused, so resuming does not produce one large step.
			elapsedTime += frameDelta;
		}
	}

	/*
	===============
	getLastFrameTime
	===============
	*/
	
	public static long getLastFrameTime( )
	{
		return lastFrameTime;
	}

	/*
	===============
	getElapsedTime
	===============
	*/
	
	public static long getElapsedTime( )
	{
		return elapsedTime;
	}
	
	/*
	===============
	packRgb
	
	Returns a 0x00RRGGBB value to represent an RGB color set
	===============
	*/

	public static int packRgb( int r, int g, int b )
	{
		// Expects channels from 0 to 255, for example (255, 128, 0) gives 0xFF8000. Larger values
		// spill into the next channel.
		return ( ( r << 16 ) | ( g << 8 ) | b );
	}
}
