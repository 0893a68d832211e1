/*
 * Builds a new frame from an earlier one plus a byte-coded delta read from a DataReader. The copy
 * constructor duplicates the extent and the values array, and decode then applies any index/value
 * overrides to that copy, so the source frame's array is not written.
 */
package unnamed;

import java.util.Arrays;

public final class FrameDataCopy {

    public FrameDataCopy(FrameDataCopy frame) {
        extent = frame.extent;
        if (frame.values != null) {
            this.values = new int[frame.values.length];
            System.arraycopy(frame.values, 0, this.values, 0, this.values.length);
        }

    }

    public static FrameDataCopy decode(FrameDataCopy frame, DataReader buffer) {
        FrameDataCopy copy = new FrameDataCopy(frame);
        int flags = buffer.readByte();
        // bit 0: a list of (index, value) overrides follows
        boolean hasOverrides = (flags & 1) != 0;

        if (hasOverrides) {
            int count = buffer.readByte();
            for(int i = 0; i < count; ++i) {
                int index = buffer.readByte();
                int value = buffer.readShort();
                // Grows the array just enough to hold the index, so an override at index 5 on a
                // 3-element array yields 6 elements, the new ones zero.
                if (copy.values == null || index >= copy.values.length) {
                    copy.values = Arrays.copyOf(copy.values != null ? copy.values : new int[0], index + 1);
                }
                copy.values[index] = (short)value;
            }
        }



        return copy;
    }

    public int extent;

    public int[] values;

}
