package unnamed;

/**
 * Public holder for a level entity's sprite id, world coordinates, type and visibility. Each
 * coordinate is limited to the short range, -32768 to 32767.
 */
public final class Position
{
	/*
	===============
	Variables
	===============
	*/

	/* Coordinates */

	// Sprite id and world X and Y coordinates
	public short spriteId = 0;
	public short x = 0;
	public short y = 0;
	
	// Entity type
	public byte type = 0;
	
	// Is object visible?
	public boolean visible = true;

	/*
	===============
	Constructor
	===============
	*/

	public Position( )
	{
	}
};
