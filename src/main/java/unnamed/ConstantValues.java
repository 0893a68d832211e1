/*
 * Static helpers that rotate a cell position by quarter turns within positions 0 to 7 on each
 * axis, plus one large BigInteger constant. Rotation is masked to its low two bits, so 4 acts as 0
 * and -1 as 3.
 */
package unnamed;

import java.math.BigInteger;

public final class ConstantValues {

	public static final BigInteger VALUE = new BigInteger("101566722317848798248014687959657601323740223727645508224821723816416902684026406846398249960180009050768321930865552080652387514589913764616196595220224557462322945708886154678744727153781735842403034787634757576190376243992526606575664279157064046138939820798215976681078889059154007121945174504183443987469");

	public static int transformCoordX(int rotation, int x, int y) {
		rotation &= 0x3;
		if(rotation == 0)
			return y;
		if(rotation == 1)
			return x;
		if(rotation == 2)
			return 7 - y;
		return 7 - x;
	}
	
	/**
	 * Parameter order differs from transformCoordX: x comes first.
	 */
	public static int transformCoordY(int x, int rotation, int y) {
		rotation &= 0x3;
		if(rotation == 0)
			return x;
		if(rotation == 1)
			return 7 - y;
		if(rotation == 2)
			return 7 - x;
		return y;
	}
	
	/**
	 * Subtracting size minus one keeps a multi-cell block in range; rotation 2, x 2, width 3 gives
	 * 7 - 2 - 2 = 3.
	 */
	public static int transformCoordX4(int rotation, int height, int x, int y, int width) {
		rotation &= 0x3;
		if(rotation == 0)
			return x;
		if(rotation == 1)
			return y;
		if(rotation == 2)
			return 7 - x - (width - 1);
		return 7 - y - (height - 1);
	}
	
	public static int transformCoordY4(int x, int width, int rotation, int height, int y) {
		rotation &= 0x3;
		if(rotation == 0)
			return x;
		if(rotation == 1)
			return 7 - y - (height - 1);
		if(rotation == 2)
			return 7 - x - (width - 1);
		return y;
	}

}
