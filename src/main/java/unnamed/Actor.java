package unnamed;

/**
 * Plain data record. The stats field initialiser runs before the constructor body, so stats exists
 * when its width is set to 2.
 */
public final class Actor
{
	/*
	===============
	Constructor
	===============
	*/
	
	public Actor( )
	{
		// Default block width
		this.stats.width = 2;
	}

	/*
	===============
	Variables
	===============
	*/

	// Graphics
	public Sprite model = null;

	// AI data
	public long lastTime;
	/**
	 * Stored as long like Globals elapsed time. The byte timers below hold only -128 to 127.
	 */
	public long startTime;
	public long endTime;

	// Level
	public byte level;

	// Player points
	public int score;

	// Current health
	public short hitPoints;
	
	// World x
	public short x;
	
	// World y of the feet
	public short y;

	// Movement speed
	public short speed;

	// Enemy, player, or neutral
	public byte team;

	// Current state
	public byte state;

	// Feature enabled?
	public byte flags = 0;

	// Actor type
	public byte kind = 0;

	// Animation direction
	public byte direction;

	// Animation frame
	public byte animFrame;

	// Animation speed
	public byte animSpeed;

	// Pain delay
	public byte hitTimer;

	// Weapon strength
	public short damage;
	
	// Facing (0 faces left)
	public byte facing;
	
	// Jump animation
	public byte jumpTimer;
	
	// Paralysis
	public byte stunTimer;
	
	// item stack
	public byte ammo;
	
	// item weight
	public short weight;
	
	// flagged for removal
	public boolean dead = false;
	
	// Flame effect
	public Flamethrower animator;
	public short spawnDelay;

	// Active flag
	public boolean active = false;

	// Block data
	public Block stats = new Block( );
};
