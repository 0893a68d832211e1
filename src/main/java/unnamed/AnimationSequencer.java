/*
 * Builds the model for a placed scene entity and, when a sequence id is given, animates it. The
 * constructor picks the sequence, may start at a random frame and phase, and copies the loader
 * settings from FrameFactory. Each nextState call advances frameIndex by the Client.loopCycle
 * ticks elapsed since lastClockTime. It then picks a loader, either from frameIds chosen by a
 * client variable or from spotId, and builds the model for the current frame.
 */
package unnamed;

import com.solvonex.client.Client;

public final class AnimationSequencer extends EntityBase {

	private int frameIndex;
	private final int[] frameIds;

	private final int varbitId;
	private final int varpId;
	private final int offsetX, offsetY;
	private final int tileX, tileY;

	private Animation sequenceDef;
	private int lastClockTime;

	public static Client client;

	private final int spotId;
	private final int worldX, worldY;
	private final boolean useGlobalTable;

	/**
	 * A varbit takes precedence over a varp; the varbit path extracts bits lowBit..highBit of its
	 * varp, e.g. lowBit 4 and highBit 6 give (value >> 4) & Client.bitMasks[2]. Returns null when
	 * the index is out of range or its entry is -1.
	 */
	private SequenceFrameLoader resolveFrame() {
		int index = -1;
		if (varbitId != -1 && varbitId < FrameDefinition.definitions.length) {
			FrameDefinition frameDef = FrameDefinition.definitions[varbitId];
			int groupIndex = frameDef.varp;
			int shift = frameDef.lowBit;
			int highBit = frameDef.highBit;
			int maskValue = Client.bitMasks[highBit - shift];
			index = Client.variables[groupIndex] >> shift & maskValue;
		} else if (varpId != -1 && varpId < Client.variables.length) {
			index = Client.variables[varpId];
		}
		if (index >= 0 && index < frameIds.length && frameIds[index] != -1) {
			return SequenceFrameLoader.forId(frameIds[index]);
		}
		return null;
	}

	@Override
	public ModelDefData nextState() {
		// Reset first so a null model never keeps the previous flag.
		modelFlag = false;
		int frameId = -1;
		if (sequenceDef != null) {
			int remaining = Client.loopCycle - lastClockTime;
			// Long pauses are capped at 100 ticks, but only for sequences with a positive loop
			// offset.
			if (remaining > 100 && sequenceDef.loopOffset > 0) {
				remaining = 100;
			}
			// advance by the elapsed cycles, stepping back by the loop offset at the end
			while (remaining > sequenceDef.getFrameDuration(frameIndex)) {
				remaining -= sequenceDef.getFrameDuration(frameIndex);
				frameIndex++;
				if (frameIndex < sequenceDef.frameCount) {
					continue;
				}
				frameIndex -= sequenceDef.loopOffset;
				// A wrap that lands outside the frame range ends the sequence, and frameId stays
				// -1.
				if (frameIndex < 0 || frameIndex >= sequenceDef.frameCount) {
					sequenceDef = null;
					break;
				}
			}
			// Keeps the leftover ticks, so time spent inside a partly shown frame is not lost.
			lastClockTime = Client.loopCycle - remaining;
			if (sequenceDef != null) {
				frameId = sequenceDef.primaryFrames[frameIndex];
			}
		}
		SequenceFrameLoader loader;
		if (frameIds != null) {
			loader = resolveFrame();
		} else {
			loader = useGlobalTable ? SequenceFrameLoader.forGlobalId(spotId) : SequenceFrameLoader.forId(spotId);
		}
		if (loader == null) {
			return null;
		}
		ModelDefData modelData = loader.buildModel(worldX, worldY, offsetX, offsetY, tileX, tileY, frameId);
		if (modelData != null) {
			modelFlag = modelData.modelFlag;
		}
		return modelData;
	}

	public AnimationSequencer(int spotId, int worldY, int worldX, int offsetY, int tileX, int offsetX, int tileY,
			int sequenceId, boolean randomStart, int variant) {
		this.spotId = spotId;
		this.worldX = worldX;
		this.worldY = worldY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.tileX = tileX;
		this.tileY = tileY;

		if (sequenceId != -1) {
			sequenceDef = Animation.animations[sequenceId];
			frameIndex = 0;
			lastClockTime = Client.loopCycle;
			// Only looping sequences get a random frame and a clock pushed back by up to one frame
			// duration, so that copies play out of phase.
			if (randomStart && sequenceDef.loopOffset != -1) {
				frameIndex = (int) (Math.random() * sequenceDef.frameCount);
				lastClockTime -= (int) (Math.random() * sequenceDef.getFrameDuration(frameIndex));
			}
		}
		SequenceFrameLoader loader = FrameFactory.create(this.spotId, variant);
		useGlobalTable = loader.useGlobalTable;
		varbitId = loader.varbitId;
		varpId = loader.varpId;
		frameIds = loader.frameIds;
	}
}
