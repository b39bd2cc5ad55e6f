package unnamed;

/**
 * Public holder for world coordinates, facing and visibility. Each coordinate is limited to the
 * short range, -32768 to 32767.
 */
public final class Position
{
	/*
	===============
	Variables
	===============
	*/

	/* Coordinates */

	// World X, Y, and Z coordinates
	public short coordX = 0;
	public short coordY = 0;
	public short coordZ = 0;
	
	// Direction
	public byte facing = 0;
	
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
