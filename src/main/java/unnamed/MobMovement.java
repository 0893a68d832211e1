/*
 * Holds an entity's movement and hitmark state. A short queue of up to ten tile positions, with a
 * run flag per entry, has its newest entry at index 0. addStep and addWaypoint push onto that
 * queue, and a far jump or teleport resets it and sets the pixel position directly. A four-slot
 * hitmark table is filled by addHitmark, which reuses expired slots.
 */
package unnamed;

import com.solvonex.client.Client;

public class MobMovement extends EntityBase {
	public int primaryValue;
	public int secondaryValue;
	public int targetIndex = -1;
	/**
	 * Ten slots; queuedSteps is capped at 9, so shifting up to index queuedSteps stays inside the
	 * array.
	 */
	public final int[] pathX;
	public final int[] pathY;
	public int animationId;
	public int walkSteps;
	public int viewDistance;
	public int spotId;
	public String name;
	public int maxSpeed;
	public int orientation;
	public int hitId;
	public int targetPlayer;
	public int stepDelay;
	public final int[] hitDamage;
	public final int[] hitType;
	public final int[] hitExpiry;
	public final int[] hitSlot;
	public int lookIndex;
	public int runFlag;
	public int idleTicks = -1;
	public int sequenceId;
	public int facingTarget;
	public boolean ifFlag;
	public int lastStep;
	public int lockTicks = -1;
	public int speedBonus;
	public int turnRate;
	public int pauseTicks;
	public int queuedSteps;
	public int moveMode = 2;
	public int currentAnimation;
	public int staticFlag;
	public int stopIndex = -1;
	public int continueTicks;
	public int thisCount;
	public int boolValue;
	public int instanceCount;
	public int defaultValue;
	public int floorLevel;
	public int doubleCount;
	public int importCount;
	public int maxDistance;
	public int privateCount;
	public int implementsCount;
	public int interfaceCount;
	public int scale;
	public boolean byteFlag0;
	public int pathLength;
	public int trueCount;
	public int classCount;
	public int charCount;
	public int gotoCount;
	public int forCount;
	public int floatCount;
	public int intCount;
	public int pixelX;
	public int pixelY;
	public int modelHeight;
	public int superCount;
	public final boolean[] runQueue;
	public int finalIndex;
	public int catchIndex;
	public int newIndex;
	public int tryIndex;
	public int constIndex;
	public int falseCount;
	public int caseCount;
	public int breakCount;
	public int voidCount;
	public int nullCount;

	public static final int SLOW_DELAY = 70;
	public static final int FAST_DELAY = 50;

	public static final int MIN_OFFSET = -10;

	public final void addWaypoint(int x, int y, boolean teleport) {
		if (currentAnimation != -1 && Animation.animations[currentAnimation].resetOnMove == 1) {
			currentAnimation = -1;
		}
		if (!teleport) {
			int dx = x - pathX[0];
			int dy = y - pathY[0];
			// Only a target within 8 tiles of the head on both axes is queued as a walk. Example:
			// from head (50,50), a waypoint at (58,42) is queued, while (59,50) resets the path.
			if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
				if (queuedSteps < 9) {
					queuedSteps++;
				}
				// Shifts older entries up one place to free index 0; at the cap of 9, the oldest
				// entry is overwritten.
				for (int i = queuedSteps; i > 0; i--) {
					pathX[i] = pathX[i - 1];
					pathY[i] = pathY[i - 1];
					runQueue[i] = runQueue[i - 1];
				}
				pathX[0] = x;
				pathY[0] = y;
				runQueue[0] = false;
				return;
			}
		}
		queuedSteps = 0;
		pathLength = 0;
		walkSteps = 0;
		pathX[0] = x;
		pathY[0] = y;
		// Tile times 128 plus half a tile per unit of scale. Example: tile 3 with scale 1 gives
		// 3*128+64 = 448.
		pixelX = pathX[0] * 128 + scale * 64;
		pixelY = pathY[0] * 128 + scale * 64;
	}

	public final void resetSteps() {
		queuedSteps = 0;
		pathLength = 0;
	}

	/**
	 * Reuses the first of the four slots whose expiry is at or before cycle. If all four are still
	 * live, the hit is dropped. Damage is scaled by Client.damageMultiplier.
	 */
	public final void addHitmark(int type, int damage, int cycle, int k) {
		for (int l = 0; l < 4; l++) {
			// Slots are scanned from 0, so the lowest-numbered expired slot wins.
			if(hitExpiry[l] <= cycle) {
				hitSlot[l] = k;
				hitDamage[l] = damage * Client.damageMultiplier;
				if(Client.newHitmarks) {
					hitType[l] = type;
					
					hitExpiry[l] = cycle + FAST_DELAY;
				} else {
					// With old-style hitmarks, type 0 becomes 1 for positive damage and stays 0
					// for zero or negative damage.
					if (type == 0) {
						if (damage > 0) {
							hitType[l] = 1;
						} else if (damage <= 0) {
							hitType[l] = 0;
						}
					} else {
						hitType[l] = type;
					}
					
					hitExpiry[l] = cycle + SLOW_DELAY;	
				}
				return;
			}
		}
	}

	public final void addStep(boolean run, int direction) {
		int x = pathX[0];
		int y = pathY[0];
		// Direction offsets (dx,dy): 0 (-1,+1), 1 (0,+1), 2 (+1,+1), 3 (-1,0), 4 (+1,0), 5
		// (-1,-1), 6 (0,-1), 7 (+1,-1). Any other value pushes a copy of the current head.
		if (direction == 0) {
			x--;
			y++;
		}
		if (direction == 1) {
			y++;
		}
		if (direction == 2) {
			x++;
			y++;
		}
		if (direction == 3) {
			x--;
		}
		if (direction == 4) {
			x++;
		}
		if (direction == 5) {
			x--;
			y--;
		}
		if (direction == 6) {
			y--;
		}
		if (direction == 7) {
			x++;
			y--;
		}
		// An animation whose resetOnMove is 1 is cancelled by movement, as in addWaypoint.
		if (currentAnimation != -1 && Animation.animations[currentAnimation].resetOnMove == 1) {
			currentAnimation = -1;
		}
		if (queuedSteps < 9) {
			queuedSteps++;
		}
		for (int i = queuedSteps; i > 0; i--) {
			pathX[i] = pathX[i - 1];
			pathY[i] = pathY[i - 1];
			runQueue[i] = runQueue[i - 1];
		}
		pathX[0] = x;
		pathY[0] = y;
		runQueue[0] = run;
	}

	public boolean isBusy() {
		return false;
	}

	public MobMovement() {
		pathX = new int[10];
		pathY = new int[10];
		animationId = -1;
		viewDistance = 32;
		spotId = -1;
		maxSpeed = 200;
		hitId = -1;
		targetPlayer = -1;
		hitDamage = new int[4];
		hitType = new int[4];
		hitExpiry = new int[4];
		hitSlot = new int[4];
		lookIndex = -1;
		facingTarget = -1;
		currentAnimation = -1;
		floorLevel = -1000;
		maxDistance = 100;
		scale = 1;
		byteFlag0 = false;
		runQueue = new boolean[10];
		finalIndex = -1;
		catchIndex = -1;
		newIndex = -1;
		tryIndex = -1;
	}
}
