package mwnw.duke2;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Globals;
import unnamed.Menu;
import unnamed.SaveData;
import unnamed.SoundManager;
import unnamed.SplashCanvas;

/**
 * MIDlet entry point. The constructor fills the shared Globals state, and the lifecycle methods
 * move the display between the splash canvas and the game canvas held in Globals.
 */
public class Duke2 extends MIDlet
{
	/*
	===============
	Constructor
	===============
	*/
	
	public Duke2()
	{
		// Initialize global variables
		Globals.display = Display.getDisplay( this );
		Globals.timingPaused = false;
		// Must be set before checkVersion, which reads the app property through Globals.midlet.
		Globals.midlet = this;
		// Leaves Globals.version at VERSION_1_0_0 when the property is missing or matches no
		// listed release.
		Globals.checkVersion( );
		
		dukeMidlet = this;

		// Initialize randomizer
		Globals.random = new Random( );

		// Seed the random number generator
		Globals.random.setSeed( System.currentTimeMillis( ) );
		
		// Initialize data loader
		try
		{
			// May exit the MIDlet if the record store cannot be opened. Any exception from opening
			// or loading is passed to showError.
			initData( );
			Globals.loader.loadAll( );
		}
		catch( Exception loadError )
		{
			Globals.showError( loadError.getMessage( ) );
		}
		
		// Load sounds
		SoundManager.loadAll( );
		
		// Load shared menu data
		Menu.loadFonts( "/font_base.png", "/font_high.png" );
		Menu.loadBackground( "/menu/duke_generic.png" );
		Menu.loadSelector( "/menu/menu_selector.png" );
	}
	
	/*
	===============
	initData
	===============
	*/
	
	private void initData( )
	{
		// Closes a store left open by an earlier call before a new one replaces it, so only one
		// store is ever held open.
		if( Globals.loader != null )
		{
			Globals.loader.closeStore( );
			Globals.loader = null;
			System.gc( );
		}
		
		Globals.loader = new SaveData( );
		
		// Exit if the store cannot be opened
		if( Globals.loader.openStore( ) == false )
		{
			// destroyApp releases sounds and the store and then calls notifyDestroyed.
			ExitMIDlet( );
		}
	}
	
	/*
	===============
	startApp
	===============
	*/
	
	public void startApp( )
	{
		// Start playing the splash screen sequence if entering for the first time.
		if( Globals.timingPaused == false )
		{
			// The first entry is recognised because timingPaused is still false.
			// setTimingPaused(true) is what sets it, so a resume after a pause takes the branch
			// below.
			StartSplash( 1, false, (byte) 2 );
		}
		// Otherwise, handle resuming from a suspended or paused state.
		else
		{
			if( Globals.getCurrentCanvas( ) != null )
			{
				// Shows the same canvas again instead of building a new one, so game or splash
				// state survives the pause.
				Globals.display.setCurrent( Globals.getCurrentCanvas( ) );
				
				if( Globals.getGameScreen( ) != null )
				{
					Globals.getGameScreen( ).setActive( false );
				}
				else if( Globals.getSplashScreen( ) != null )
				{
					// Undoes the stopSplash call made in pauseApp and resumes the shared timing.
					Globals.getSplashScreen( ).restartTimer( );
				}
			}
		}
		
		// Clear hibernation flag (allows game to update again).
		Duke2.appPaused = false;
	}
	
	/*
	===============
	StartSplash
	===============
	*/
	
	public void StartSplash( int from_screen, boolean no_intro, byte end_tag )
	{
		// Free canvas object.
		Globals.clearScreen( );
		
		// Collect discarded screens.
		System.gc( );
		
		// Play splash screen sequence.
		Globals.setSplashScreen( new SplashCanvas( from_screen, no_intro, end_tag ) );
		
		// Show animation canvas.
		Globals.display.setCurrent( Globals.getCurrentCanvas( ) );
	}
	
	/*
	===============
	EndSplash
	===============
	*/
	
	public void EndSplash( byte game_state )
	{
		// We cannot display the title screen until the splash screen graphics are unloaded.
		Globals.clearScreen( );
		// Runs after clearScreen so the splash image and timer can be reclaimed before the game
		// canvas allocates its menu data.
		System.gc( );
		
		// Create a new game canvas.
		Globals.setGameScreen( new GameCanvas( ) );
		// setGameScreen has just set screenType to 1, so this returns the new canvas and not null.
		GameCanvas game = Globals.getGameScreen( );

		// Initialize game canvas objects.
		game.initMenu( );
		 
		// Show menu 2.
		game.showMenu( 2 );
		
		// Show game canvas.
		Globals.display.setCurrent( game );
		
		// Activate game timer.
		game.setActive( true );
	}
	
	/*
	===============
	pauseApp
	===============
	*/
	
	public void pauseApp( )
	{
		// Hibernate the game so it won't call update or draw.
		Duke2.appPaused = true;
		
		// If currently playing the game, update the game canvas pause state.
		if( Globals.getGameScreen( ) != null )
		{
			Globals.getGameScreen( ).setPaused( true );
		}
		// Otherwise, if currently showing the splash screen, pause the timer.
		else if( Globals.getSplashScreen( ) != null )
		{
			// Pauses the shared timing, which stops elapsed time from growing. The splash timer
			// keeps ticking but cannot advance, and startApp resumes it through restartTimer.
			SplashCanvas.stopSplash( );
		}
	}
	
	/*
	===============
	destroyApp
	===============
	*/
	
	public void destroyApp( boolean conditional )
	{
		// Stop current sounds.
		SoundManager.stopAll( );
		
		// Close sound players.
		SoundManager.releasePlayers( );
		
		// The null check makes a repeat call harmless, because the store is closed only once.
		if( Globals.loader != null )
		{
			Globals.loader.closeStore( );
			Globals.loader = null;
			System.gc( );
		}

		// Notify system of destruction.
		this.notifyDestroyed( );
	}
	
	/*
	===============
	ExitMIDlet
	===============
	*/
	
	public void ExitMIDlet( )
	{
		// Release resources and terminate.
		this.destroyApp( true );
	}
	
	/*
	===============
	KillActiveMenu
	===============
	*/
	
	public void KillActiveMenu( )
	{
		if( form != null )
		{
			// Dropping the reference lets the following gc reclaim the control.
			form = null;
		}

		if( list != null )
		{
			list = null;
		}
		
		// Collect discarded objects.
		System.gc( );
	}
	
	/*
	===============
	StartGame
	===============
	*/
	
	public void StartGame( byte world_id )
	{
		// Free menu controls.
		KillActiveMenu( );
		
		// When changing from splash to game, free splash.
		if( Globals.getCurrentCanvas( ) != null && Globals.getCurrentCanvas( ) == Globals.getSplashScreen( ) )
		{
			// Clearing the splash leaves no current canvas, so the check below then builds a fresh
			// game canvas. The splash timer is stopped first, or it would end the sequence later
			// and replace the game.
			Globals.getSplashScreen( ).animTimer.cancel( );
			Globals.clearScreen( );
			System.gc( );
		}
		
		// Create a game canvas if none exists.
		if( Globals.getCurrentCanvas( ) == null )
		{
			// An existing game canvas is reused with its current state, and a new one is made only
			// when nothing is current.
			Globals.setGameScreen( new GameCanvas( ) );
			Globals.getGameScreen( ).initMenu( );
		}
		
		// Show game canvas.
		GameCanvas game = Globals.getGameScreen( );
		// Close an open menu so the level shows, and start game time as a level chosen in the
		// menus does.
		game.menu.clear( );
		Globals.resetTiming( );
		// The canvas is made current before enterLevel loads the world.
		Globals.display.setCurrent( game );
		
		// Enter game world.
		game.enterLevel( world_id, true );
		
		// Update game canvas state.
		game.setActive( false );
	}
	
	/*
	===============
	Variables
	===============
	*/
	
	// Menu controls
	private Form form;
	private List list;
	
	// Commonly used menu codes
	public static final int MENU_PREVIOUS = -1;
	
	// Hibernation flag.
	public static boolean appPaused = false;
	
	// Current midlet instance.
	public static MIDlet dukeMidlet = null;
}
