/*
 * Plays a looping camera flight: a flat keyframe array of positions and angles is turned into
 * per-frame increments. step applies these to its own double-precision camera state and publishes
 * the rounded values into Client's static camera fields. The constructor picks one of four preset
 * paths, each tied to a base region and plane, and reset puts the camera on the first keyframe.
 * Each step call advances one frame and starts the next segment when the current one runs out. At
 * the end of a looping path it reloads the base region and heads back to keyframe zero.
 */
package unnamed;

import com.solvonex.client.Client;

import static java.lang.Math.abs;
import static java.lang.Math.pow;

public final class ParticleEmitter {

    /**
     * Region and plane restored when a looping path wraps around.
     */
    public int baseX;
    public int baseY;
    public int basePlane;
    private boolean looping;
    // Six ints per keyframe: x, y, z, yaw, pitch, duration (Integer.MIN_VALUE ends the path).
    public int[] keyframes;
    /**
     * The current camera pose is kept in doubles, so fractional per-frame steps add up without
     * rounding drift; both angles stay in [0, 2048).
     */
    private double cameraX;
    private double cameraY;
    private double cameraZ;
    private double cameraYaw;
    private double cameraPitch;
    /**
     * frameIndex is the next keyframe to head for. frameCount counts the frames left in the
     * current segment, and a value below 1 makes step load the next keyframe.
     */
    private int frameIndex;
    private int frameCount;
    /**
     * Per-frame increments for the current segment, set each time a segment starts.
     */
    private double dx;
    private double dy;
    private double dz;
    private double yawStep;
    private double pitchStep;
    private Client client;

    /**
     * Only stores the values; reset must be called afterwards to move the camera state onto the
     * new first keyframe.
     */
    public void configure(int x, int y, int plane, boolean looper, int[] frames) {
        this.baseX = x;
        this.baseY = y;
        this.basePlane = plane;
        this.looping = looper;
        this.keyframes = frames;
    }

    /**
     * The client is needed by step to set the plane, load regions, reset the camera and set the
     * loading stage.
     */
    public ParticleEmitter(Client client) {
        // one of four preset paths, chosen at random
        int type = (int) (Math.random() * 4.0);
        this.client = client;
        switch(type) {
            case 0: configure(
                    401, 424, 0, true, new int[] {
                    6711, 5920, -1901, 2032, 383,      0,
                    6597, 7213, -665, 2034, 128,        0,
                    6454, 8791, -715, 1983, 133,        0,
                    6452, 9108, -1017, 1951, 208,        0,
                    6131, 10220, -1420, 1794, 288,        0,
                    6135, 11541, -1420, 1277, 288,        0,
                    7432, 11543, -1420, 772, 288,        0,
                    7440, 10224, -1420, 256, 288,        0
            });
                break;
            // The last duration, negateOffset(4), is -3, which means automatic timing at four
            // times the normal frame count; the zero durations elsewhere mean automatic timing at
            // the normal count.
            case 1: configure(
                    375, 422, 0, true, new int[] {
                    7963, 6612, -425, 500, 128,0,
                    6431, 6612, -1073, 500, 128,0,
                    5792, 6612, -1145, 500, 128,0,
                    5792, 6612, -1145, 500, 128,0,
                    4500, 6612, -950, 500, 128,0,
                    2750, 6568, -1500, 556, 128,0,
                    2750, 6568, -1500, 2900,  150,negateOffset(4)
            });
                break;
            case 2: configure(
                    265, 489, 0, true, new int[] {
                    7963, 6612, -425, 500, 128,0,
                    6431, 6612, -1073, 500, 128,0,
                    5792, 6612, -1145, 500, 128,0,
                    5792, 6612, -1145, 500, 128,0,
                    4500, 6612, -950, 500, 128,0,
                    2750, 6568, -1500, 556, 128,0,
                    2750, 6568, -1500, 2900,  150,negateOffset(4)
            });
                break;
            case 3: configure(
                    209, 709, 0, true, new int[] {
                    7582, 9403, -759, 1033, 128,       0,
                    7581, 7931, -580, 1034, 128,       0,
                    6193, 6717, -675, 1033, 128,        0,
                    6193, 5966, -727, 1033, 128,        0,
                    5804, 6818, -983, 1130, 163,        0,
                    7262, 6806, -1153, 1418, 183,        0,
                    8317, 7593, -1388, 1683, 233,        0,
                    9258, 9134, -1765, 348, 311,        0,
                    7638, 9070, -1256, 475, 249,        0,
                    6660, 9037, -615, 459, 128,        0,
                    6089, 9581, -698, 635, 158,        0,
                    5578, 9715, -579, 650, 128,        0
            });
                break;
            default:
                break;
        }
        // reset places the camera on keyframe 0 at once, so the first step already heads for
        // keyframe 1.
        reset();
    }

    /**
     * Returns 1 - value, since ~value is -value - 1: 4 gives -3 and -3 gives 4, and applying it
     * twice gives back the input.
     */
    private static final int negateOffset(int value) {
        return ~value + 2;
    }

    // Shortest signed difference between two angles on a 2048-unit circle.
    private static double wrapDelta(double low, double high) {
        // With target 10 and current 2040, direct is -2030, wrap1 is 18 and wrap2 is -4078, so 18
        // is returned and the turn crosses 0 forwards. Ties fall back to direct.
        double direct = low - high;
        double wrap1 = 2048 - high + low;
        double wrap2 = low - high - 2048;
        double d1 = abs(direct);
        double d2 = abs(wrap1);
        double d3 = abs(wrap2);
        if (d1 < d2 && d1 < d3) {
            return direct;
        }
        if (d2 < d1 && d2 < d3) {
            return wrap1;
        }
        if (d3 < d1 && d3 < d2) {
            return wrap2;
        }
        return direct;
    }

    /**
     * Fifth power of the magnitude, used to build the 5-norm of a segment's movement.
     */
    private static double absPow5(double value) {
        value = abs(value);
        return value * value * value * value * value;
    }

    /**
     * Advances the camera by one frame. When the current segment is used up, the loop loads
     * keyframes until one gives a positive frame count, so the first frame of a new segment is
     * applied in the same call.
     */
    public void step() {
        boolean finished = false;
        while (frameCount < 1) {
            // length / 6 keyframes; a trailing partial group is ignored.
            int keycount = keyframes.length / 3 / 2;
            if (frameIndex < 0 || frameIndex >= keycount) {
                // Out of keyframes: a looping path restores the base plane and region, sets
                // loading stage 1, and next heads for keyframe 0 from wherever the camera is. A
                // non-looping path stays put, and since frameCount stays 0, every later call
                // returns here.
                if (looping && !finished) {
                    finished = true;
                    frameIndex = 0;
                    frameCount = 0;
                    if (client.plane != basePlane) {
                        client.plane = basePlane;
                    }
                    if (client.regionX != baseX || client.regionY != baseY) {
                        client.loadRegion(baseX, baseY);
                    }

                    client.setLoadingStage(1);
                }
                return;
            }
            // frameIndex * 6 written as two shifts, so keyframe 3 starts at 12 + 6 = 18.
            int index = (frameIndex << 2) + (frameIndex << 1);
            frameIndex++;
            // The sentinel duration makes this keyframe a jump rather than a glide: the camera is
            // reset, the plane is set from the z slot and the region is loaded from x and y.
            if (keyframes[index + 5] == Integer.MIN_VALUE) {
                client.resetCamera();
                if (client.plane != keyframes[index + 2]) {
                    client.plane = keyframes[index + 2];
                }
                if (client.regionX != keyframes[index + 0] || client.regionY != keyframes[index + 1]) {
                    client.loadRegion(keyframes[index + 0], keyframes[index + 1]);
                }
                client.setLoadingStage(1);
                return;
            }
            // Deltas are taken from the current camera state, not from the previous keyframe, so a
            // segment ends on its target.
            double vx = keyframes[index + 0] - cameraX;
            double vy = keyframes[index + 1] - cameraY;
            double vz = keyframes[index + 2] - cameraZ;
            double yaw = keyframes[index + 3] & 2047;
            double pit = keyframes[index + 4] & 2047;
            yaw = wrapDelta(yaw, cameraYaw);
            pit = wrapDelta(pit, cameraPitch);
            frameCount = keyframes[index + 5];
            if (frameCount < 1) {
                // non-positive duration: derive the frame count from the distance to travel
                int mode = negateOffset(frameCount);
                // mode is 1 - duration, so 0 gives 1 and -3 gives 4. The count is the 5-norm of
                // all deltas divided by 7.5: a move of 750 along x alone gives 100 frames, and 400
                // with duration -3.
                double dist = absPow5(vx) + absPow5(vy) + absPow5(vz) + absPow5(yaw) + absPow5(pit);
                frameCount = round(pow(dist, 0.2) / 7.5);
                // At least one frame, so the divisions below never divide by zero.
                if (frameCount < 1) {
                    frameCount = 1;
                }
                frameCount *= mode;
            }
            dx = vx / frameCount;
            dy = vy / frameCount;
            dz = vz / frameCount;
            yawStep = yaw / frameCount;
            pitchStep = pit / frameCount;
        }
        // Angles wrap into [0, 2048) after each increment, and the new pose is published every
        // frame.
        if (frameCount > 0) {
            cameraX += dx;
            cameraY += dy;
            cameraZ += dz;
            cameraYaw = wrap(cameraYaw + yawStep, 2048);
            cameraPitch = wrap(cameraPitch + pitchStep, 2048);
            applyPosition();
            frameCount--;
        }
    }

    /**
     * Java's % keeps the sign of the dividend, hence the fix-up: -5 wraps to 2043 with size 2048.
     */
    private static double wrap(double value, double size) {
        value %= size;
        if (value < 0) {
            value += size;
        }
        return value;
    }

    /**
     * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
     */
    private static int round(double value) {
        if (value < 0) {
            value -= 0.5;
        } else {
            value += 0.5;
        }
        return (int) value;
    }

    /**
     * Angles are masked to 11 bits, so a rounded 2048 becomes 0.
     */
    public void applyPosition() {
        Client.cameraX = round(cameraX);
        Client.cameraY = round(cameraY);
        Client.cameraZ = round(cameraZ);
        Client.cameraYaw = round(cameraYaw) & 0x7ff;
        Client.cameraPitch = round(cameraPitch) & 0x7ff;
    }

    /**
     * Starts at keyframe 1 because keyframe 0 is applied here directly as the start pose. With
     * fewer than six ints, the camera state is left as it was.
     */
    public void reset() {
        frameIndex = 1;
        frameCount = 0;
        if (keyframes.length < 6) {
            return;
        }
        cameraX = keyframes[0];
        cameraY = keyframes[1];
        cameraZ = keyframes[2];
        cameraYaw = keyframes[3] & 2047;
        cameraPitch = keyframes[4] & 2047;
        applyPosition();
    }

    public void onHide() {
    }
}
