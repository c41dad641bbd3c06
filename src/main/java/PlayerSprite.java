import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Sprite
{
	//
	// tuning values (adjusted per difficulty)
	//

	public static int maxVelocityX = 589824;
	public static int maxVelocityY = 589824;
	/**
	 * 1024 is 1/64 of a pixel per step. Any speed below this is zeroed by step().
	 */
	private static int stopThreshold = 1024;
	private static int shotSpeed = 12;

	//
	// member data
	//

	// position data
	private int startX;
	private int startY;
	public int thrustX;
	public int thrustY;

	// movement data
	protected int fullEnergy;

	// player data
	public static int lives;
	public int weaponLevel;
	public int score;
	public int level;
	public int nextLifeScore;
	public int facing;
	public int directionCount;
	private int startTime;

	// flags
	public boolean hasTeleport;
	public boolean hasBomb;
	public boolean invulnerable;
	public boolean moving;

	// animation data
	public boolean animToggle;
	private int[][] shotFrames;
	private int[][] thrustFrames;
	private int[] shotDelays;

	// weapon data
	public int shotDelay;
	private int lastShotTime;
	public int shotsQueued;

	//
	// methods
	//

	public PlayerSprite(int x, int y, int numFrames, int[] frames, int[][] shotFrames, int[][] thrustFrames, int time, int energy, GameCanvas target)
	{
		super(x, y, numFrames, frames, null, true, true, time, true, energy, target);

		// set the difficulty-specific parameters
		switch (Game.difficulty)
		{
		case 0:
			//enter easy parameters
			maxVelocityX = 393216;
			maxVelocityY = 393216;
			stopThreshold = 1024;
			shotSpeed = 8;
			break;
		case 1:
			//enter medium parameters
			maxVelocityX = 458752;
			maxVelocityY = 458752;
			stopThreshold = 1024;
			shotSpeed = 10;
			break;
		case 2:
			//enter hard parameters
			maxVelocityX = 589824;
			maxVelocityY = 589824;
			stopThreshold = 1024;
			shotSpeed = 12;
			break;
		default:
			break;
		}

		// set the starting position
		startX = x;
		startY = y;

		// center the player on the screen
		screenX = (target.getWidth() - width) / 2;
		screenY = (target.getHeight() - height) / 2;

		// initialize movement data
		fullEnergy = energy;

		// initialize the animation data
		this.shotFrames = shotFrames;
		this.thrustFrames = thrustFrames;

		// initialize the player data
		lives = 2;
		score = 0;
		level = 1;
		nextLifeScore = 25000;

		// adjust the player data for a loaded game
		if (Game.continueGame)
		{
			level = Game.savedLevel;
			score = Game.savedScore;
			nextLifeScore = Game.savedNextLifeScore;
		}

		directionCount = 8;
		// reset runs before weaponLevel is set, so it must not decrease the weapon level here.
		reset(false, time, false);

		weaponLevel = 1;

		shotDelay = 125;

		// initialize the flags
		hasBomb = false;
		hasTeleport = false;

		// initialize the animation data
		shotDelays = new int[3];
		shotDelays[0] = 50;
		shotDelays[1] = 50;
		shotDelays[2] = 50;
		frameDelays = new int[3];
		frameDelays[0] = 50;
		frameDelays[1] = 50;
		frameDelays[2] = 50;
	}

	public final void reset(boolean fullReset, int time, boolean decreaseLevel)
	{
		lastTime = time;
		startTime = time;
		// Every reset starts inactive and invulnerable, which gives the player a grace period
		// after respawn.
		active = false;
		animToggle = true;
		moving = false;
		invulnerable = true;

		x = startX;
		y = startY;
		fixedX = x >> 16;
		fixedY = y >> 16;
		drawX = screenX;
		drawY = screenY;

		velocityX = 0;
		velocityY = 0;

		ticks = fullEnergy;
		facing = 0;
		frameIndex = 0;

		if (decreaseLevel)
		{
			weaponLevel--;

			// Losing a weapon level never goes below 1, and the shot delay returns to the level 1 value.
			if (weaponLevel < 1)
			{
				weaponLevel = 1;
			}

			shotDelay = 125;
		}

		lastShotTime = 0;
		shotsQueued = 0;
	}

	public final void updateMovement()
	{
		// update the player's velocity
		moving = false;
		// Coasting brakes each axis the facing points along by 1.0 per call. A value at or below
		// 1.0, including motion the opposite way, becomes zero.
		if (map.brakeHeld)
		{
			if ((facing > 0) && (facing < 4))
			{
				if (velocityX > 65536)
				{
					velocityX -= 65536;
				}
				else
				{
					velocityX = 0;
				}
			}

			if ((facing > 4) && (facing < 8))
			{
				if (velocityX < -65536)
				{
					velocityX += 65536;
				}
				else
				{
					velocityX = 0;
				}
			}

			if ((facing > 2) && (facing < 6))
			{
				if (velocityY > 65536)
				{
					velocityY -= 65536;
				}
				else
				{
					velocityY = 0;
				}
			}

			// Facings 0, 1 and 7 point north, which is negative Y.
			if (((facing >= 0) && (facing < 2)) || (facing == 7))
			{
				if (velocityY < -65536)
				{
					velocityY += 65536;
				}
				else
				{
					velocityY = 0;
				}
			}
		}

		// Each call adds 1.0 toward the facing, clamped to plus or minus the maximum. On hard, a
		// standing start reaches 9.0 after nine calls.
		if (map.thrustHeld)
		{
			if ((facing > 0) && (facing < 4))
			{
				if (velocityX < maxVelocityX - 65536)
				{
					velocityX += 65536;
				}
				else
				{
					velocityX = maxVelocityX;
				}
				moving = true;
			}

			if ((facing > 4) && (facing < 8))
			{
				if (velocityX > -maxVelocityX + 65536)
				{
					velocityX -= 65536;
				}
				else
				{
					velocityX = -maxVelocityX;
				}
				moving = true;
			}

			if ((facing > 2) && (facing < 6))
			{
				if (velocityY < maxVelocityY - 65536)
				{
					velocityY += 65536;
				}
				else
				{
					velocityY = maxVelocityY;
				}
				moving = true;
			}

			if (((facing >= 0) && (facing < 2)) || (facing == 7))
			{
				if (velocityY > -maxVelocityY + 65536)
				{
					velocityY -= 65536;
				}
				else
				{
					velocityY = -maxVelocityY;
				}
				moving = true;
			}
		}

		// rotate the player's facing
		if (map.leftHeld)
		{
			if (facing > 0)
			{
				facing--;
			}
			else
			{
				facing = directionCount - 1;
			}

			// Clearing the flag makes one press turn the player by one 45 degree step, wrapping 0
			// to 7 and back.
			map.leftHeld = false;
		}

		if (map.rightHeld)
		{
			if (facing < directionCount - 1)
			{
				facing++;
			}
			else
			{
				facing = 0;
			}

			map.rightHeld = false;
		}
	}

	public final void addScore(int s)
	{
		score += s;

		// Only one life is gained per call, even if several thresholds are passed. The threshold
		// doubles: 25000, 50000, 100000.
		if (score > nextLifeScore)
		{
			if (lives < 9)
			{
				lives++;
			}
			nextLifeScore <<= 1;
		}
	}

	public final void collectItem(Wanderer item)
	{
		// Only kinds below 6 award points.
		if (item.kind < 6)
		{
			addScore(item.points);
		}

		switch (item.kind)
		{
		case 0: // weapon item
			if (weaponLevel < 4)
			{
				weaponLevel++;

				if (weaponLevel == 3)
				{
					// Level 3 doubles the delay between shots to 250.
					shotDelay = 250;
				}
				else if (weaponLevel == 4)
				{
					AnimatedSprite.topWeaponCharge = 150;
				}
			}
			break;
		case 2: // bomb item
			hasBomb = true;
			break;
		case 3: // teleport item
			hasTeleport = true;
			break;
		case 4:
			ticks = fullEnergy;
			break;
		case 5: // extra life item
			if (lives < 9)
			{
				lives++;
			}

			break;
		default:
			break;
		}

		// Kind 7 is never consumed, so it stays in play after contact.
		if (item.kind != 7)
		{
			item.finished = true;
		}
	}

	public final void applyTeleport(int time)
	{
		if (hasTeleport)
		{
			hasTeleport = false;
			active = false;
			invulnerable = true;
			startTime = time;
			this.fixedX += map.randomInRange(0, map.worldWidth) << 16;
			this.fixedY += map.randomInRange(0, map.worldHeight) << 16;
			velocityX = 0;
			velocityY = 0;
		}
	}

	public final boolean spawnAttack(Vector shots, int time, boolean armOnly)
	{
		// initialize local variables
		int xShot = 0;
		int yShot = 0;
		int x = 0;
		int y = 0;

		// This call only arms shotsQueued, and only when it is zero. It never fires and never
		// counts toward the shot delay.
		if (armOnly)
		{
			if (shotsQueued == 0)
			{
				shotsQueued = 100000;
			}
			return false;
		}

		// don't fire the weapon if it was fired recently
		if (time - lastShotTime < shotDelay)
		{
			return false;
		}

		// drop back from the top weapon level once its counter has run out
		if (weaponLevel == 4 && AnimatedSprite.topWeaponCharge <= 0)
		{
			weaponLevel--;
		}

		// determine the weapon data index for the projectile graphic
		int type = (weaponLevel == 4) ? 0 : weaponLevel - 1;
		int[] shotImages = shotFrames[type];

		// calculate the projectile's starting position
		switch (facing)
		{
		case 0: // north
			yShot = -shotSpeed;
			x = (GameUtils.getImageWidth(frames[0]) - GameUtils.getImageWidth(shotImages[0])) / 2;
			y = -GameUtils.getImageHeight(shotImages[0]);
			break;
		case 1: // northeast
			// Diagonals split shotSpeed across both axes, so hard (12) gives 6 and 6.
			xShot = shotSpeed / 2;
			yShot = -shotSpeed / 2;
			x = GameUtils.getImageWidth(frames[0]);
			y = -GameUtils.getImageHeight(shotImages[0]);
			break;
		case 2: // east
			xShot = shotSpeed;
			x = GameUtils.getImageWidth(frames[0]);
			y = (GameUtils.getImageHeight(frames[0]) - GameUtils.getImageHeight(shotImages[0])) / 2;
			break;
		case 3: // southeast
			xShot = shotSpeed / 2;
			yShot = shotSpeed / 2;
			x = GameUtils.getImageWidth(frames[0]);
			y = GameUtils.getImageHeight(frames[0]);
			break;
		case 4: // south
			yShot = shotSpeed;
			x = (GameUtils.getImageWidth(frames[0]) - GameUtils.getImageWidth(shotImages[0])) / 2;
			y = GameUtils.getImageHeight(frames[0]);
			break;
		case 5: // southwest
			xShot = -shotSpeed / 2;
			yShot = shotSpeed / 2;
			x = -GameUtils.getImageWidth(shotImages[0]);
			y = GameUtils.getImageHeight(frames[0]);
			break;
		case 6: // west
			xShot = -shotSpeed;
			x = -GameUtils.getImageWidth(shotImages[0]);
			y = (GameUtils.getImageHeight(frames[0]) - GameUtils.getImageHeight(shotImages[0])) / 2;
			break;
		case 7: // northwest
			xShot = -shotSpeed / 2;
			yShot = -shotSpeed / 2;
			x = -GameUtils.getImageWidth(shotImages[0]);
			y = -GameUtils.getImageHeight(shotImages[0]);
			break;
		default:
			break;
		}

		// create the projectile
		AnimatedSprite shot = null;
		switch (weaponLevel)
		{
		case 1:
			shot = new AnimatedSprite(screenX + x, screenY + y, xShot, yShot, 1, 2, shotFrames[0], shotDelays, true, time);
			break;
		case 2:
			shot = new AnimatedSprite(screenX + x, screenY + y, xShot, yShot, 2, 2, shotFrames[1], shotDelays, true, time);
			break;
		case 3:
			shot = new AnimatedSprite(screenX + x, screenY + y, xShot, yShot, 3, 3, shotFrames[2], shotDelays, true, time);
			break;
		case 4: // fired from the center of the player, three times as fast
			int w = GameUtils.getImageWidth(frames[0]) / 2;
			int h = GameUtils.getImageHeight(frames[0]) / 2;
			shot = new AnimatedSprite(screenX + w, screenY + h, xShot * 3, yShot * 3, 1, 4, shotFrames[0], shotDelays, true, time);
			break;
		default:
			break;
		}

		// add the projectile to the list
		if (shot != null)
		{
			shots.addElement(shot);
		}

		// update the player's projectile starting time
		lastShotTime = time;

		return true;
	}

	public final boolean overlaps(int x, int y, int w, int h)
	{
		// Edges are inclusive, so touching rectangles count as overlapping.
		if ((this.drawX <= x + w) && (this.drawX + this.boundWidth >= x) && (this.drawY <= y + h) && (this.drawY + this.boundHeight >= y))
		{
			return true;
		}
		return false;
	}

	public final boolean step(int time)
	{
		super.step(time);

		int standardTime = time - startTime;

		// The player always stays at the screen center, recomputed from the map size each step.
		screenX = (map.getWidth() - width) / 2;
		screenY = (map.getHeight() - height) / 2;
		drawX = screenX;
		drawY = screenY;

		// Friction removes a tenth of the speed each step, so 9.0 (589824) drops to 530842.
		// Integer division stops shrinking small values, so the threshold below snaps them to
		// zero.
		velocityX -= velocityX / 10;

		if (Math.abs(this.velocityX) < stopThreshold)
		{
			this.velocityX = 0;
		}

		velocityY -= velocityY / 10;

		if (Math.abs(this.velocityY) < stopThreshold)
		{
			this.velocityY = 0;
		}

		if (invulnerable)
		{
			// Flips every step, so the shield image blinks between the two shadows.
			animToggle = !animToggle;

			// Invulnerability after a reset or teleport lasts 1200 time units from startTime.
			// While the cheat is active it never ends.
			if (standardTime > 1200 && !GameState.cheatActive)
			{
				active = true;
				animToggle = true;
				invulnerable = false;
			}
		}

		if (GameState.cheatActive)
		{
			active = false;
			invulnerable = true;
		}

		// thrustX/thrustY place the moving frame on the side opposite the facing.
		if (moving)
		{
			switch (this.facing)
			{
			case 0: // north
				thrustX = screenX + (width - GameUtils.getImageWidth(thrustFrames[facing][frameIndex])) / 2;
				thrustY = screenY + height;
				break;
			case 1: // northeast
				thrustX = screenX - (3 * GameUtils.getImageWidth(thrustFrames[facing][frameIndex])) / 4;
				thrustY = screenY + (3 * height) / 4;
				break;
			case 2: // east
				thrustX = screenX - GameUtils.getImageWidth(thrustFrames[facing][frameIndex]);
				thrustY = screenY + (height - GameUtils.getImageHeight(thrustFrames[facing][frameIndex])) / 2;
				break;
			case 3: // southeast
				thrustX = screenX - (3 * GameUtils.getImageWidth(thrustFrames[facing][frameIndex])) / 4;
				thrustY = screenY - (3 * GameUtils.getImageHeight(thrustFrames[facing][frameIndex])) / 4;
				break;
			case 4: // south
				thrustX = screenX + (width - GameUtils.getImageWidth(thrustFrames[facing][frameIndex])) / 2;
				thrustY = screenY - height;
				break;
			case 5: // southwest
				thrustX = screenX + (3 * width) / 4;
				thrustY = screenY - (3 * GameUtils.getImageHeight(thrustFrames[facing][frameIndex])) / 4;
				break;
			case 6: // west
				thrustX = screenX + width;
				thrustY = screenY + (height - GameUtils.getImageHeight(thrustFrames[facing][frameIndex])) / 2;
				break;
			case 7: // northwest
				thrustX = screenX + (3 * width) / 4;
				thrustY = screenY + (3 * height) / 4;
				break;
			default:
				break;
			}
		}

		return true;
	}

	public final void draw(Graphics target)
	{
		// When ticks is zero, nothing is drawn.
		if (ticks != 0)
		{
			// Half the size difference centers the larger shield image over the player.
			int padding = (GameUtils.getImageWidth(Game.shieldFrames[0]) - GameUtils.getImageWidth(frames[0])) / 2;

			GameUtils.drawSpriteFlags(target, frames[facing], screenX, screenY, 0);

			if (moving)
			{
				GameUtils.drawSpriteFlags(target, thrustFrames[facing][frameIndex], thrustX, thrustY, 0);
			}

			if (invulnerable)
			{
				int index = (animToggle) ? 0 : 1;
				GameUtils.drawSpriteFlags(target, Game.shieldFrames[index], screenX - padding, screenY - padding, 0);
			}
		}
	}
}
