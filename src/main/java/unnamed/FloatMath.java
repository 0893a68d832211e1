/*
 * Float helpers for UV coordinates: wrapping a value into 0..1, picking the face a direction
 * points at, and computing cube, cylinder and sphere mappings. Each mapping method shifts the
 * point by an integer origin, rotates it with a 3x3 row-major matrix, derives u and v, applies an
 * optional quarter-turn rotation and writes the pair into the supplied array, which it returns.
 */
package unnamed;

public final class FloatMath {
    /**
     * Steps by whole units until the value lands in 0..1: -0.25 gives 0.75 and 2.5 gives 0.5,
     * while 2.0 stops at 1.0 because only values above 1 are reduced.
     */
    public static float wrapUnit(float value) {
        if (value >= 0.0F) {
            if (value <= 1.0F) {
                return value;
            }
        }

        while(value < 0.0F) {
            ++value;
        }

        while(value > 1.0F) {
            --value;
        }

        return value;
    }

    /**
     * Negative input is mirrored first, so -2.75 gives 0.75; values already in 0..1 are kept, so
     * 1.0 returns 1.0 while 2.0 returns 0.
     */
    public static float fractionalPart(float value) {
        if (value >= 0.0F) {
            if (value <= 1.0F) {
                return value;
            }
        }

        if (value < 0.0F) {
            value *= -1.0F;
        }

        return value - (float)((int)value);
    }

    public static int majorAxisFace(float x, float y, float z, int flags) {
        float absX;
        if (x < 0.0F) {
            absX = -1.0F * x;
        } else {
            absX = x;
        }

        float absY;
        if (y < 0.0F) {
            absY = -1.0F * y;
        } else {
            absY = y;
        }

        float absZ;
        if (z < 0.0F) {
            absZ = -1.0F * z;
        } else {
            absZ = z;
        }

        // Faces are 0/1 for +y/-y, 2/3 for +z/-z and 4/5 for +x/-x. y or z wins only when its
        // magnitude strictly exceeds both others, and every tie falls through to x; (0.2, -0.9,
        // 0.3) gives 1.
        if (absX < absY && absY > absZ) {
            if (y > 0.0F) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (absZ > absX) {
                if (absY < absZ) {
                    if (z > 0.0F) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }

            if (x > 0.0F) {
                return 4;
            } else {
                return 5;
            }
        }
    }

    public static float[] cubeMapUv(int face, float[] uv, int rotation, int originY, int originZ, float x, int originX, int uIndex, float[] matrix, float offsetZ, float z, float y, float offsetX, float offsetY) {
        y -= (float)originY;
        z -= (float)originZ;
        x -= (float)originX;
        float tx = matrix[2] * z + (matrix[0] * x + matrix[1] * y);
        float ty = matrix[5] * z + (matrix[4] * y + matrix[3] * x);
        float tz = matrix[7] * y + x * matrix[6] + z * matrix[8];
        float u;
        float v;
        // Each face uses two rotated axes, negated where needed, plus the offsets and 0.5, so the
        // origin maps to 0.5.
        if (face != 0) {
            if (face != 1) {
                if (face == 2) {
                    u = offsetX + -tx + (float)0.5;
                    v = offsetY + -ty + (float)0.5;
                } else if (face == 3) {
                    v = offsetY + -ty + (float)0.5;
                    u = tx + offsetX + (float)0.5;
                } else if (face == 4) {
                    u = offsetZ + tz + (float)0.5;
                    v = -ty + offsetY + (float)0.5;
                } else {
                    u = offsetZ + -tz + (float)0.5;
                    v = offsetY + -ty + (float)0.5;
                }
            } else {
                u = tx + offsetX + (float)0.5;
                v = offsetZ + tz + (float)0.5;
            }
        } else {
            v = offsetZ + -tz + (float)0.5;
            u = offsetX + tx + (float)0.5;
        }

        // Rotation 1 turns (u, v) into (-v, u), 2 negates both and 3 gives (v, -u); other values
        // leave them unchanged.
        if (rotation == 1) {
            float previousU = u;
            u = -v;
            v = previousU;
        } else if (rotation == 2) {
            v = -v;
            u = -u;
        } else if (rotation == 3) {
            float previousU = u;
            u = v;
            v = -previousU;
        }

        // v is stored first, so a uIndex of 1 overwrites it with u.
        uv[1] = v;
        uv[uIndex] = u;
        return uv;
    }

    public static float[] cylindricalUv(int originX, float[] matrix, int rotation, float offsetV, int originY, float y, float scaleU, int originZ, float z, float[] uv, float x, int flags) {
        y -= (float)originY;
        z -= (float)originZ;
        x -= (float)originX;
        float tx = matrix[0] * x + matrix[1] * y + matrix[2] * z;
        float ty = z * matrix[5] + (matrix[3] * x + matrix[4] * y);
        float tz = matrix[8] * z + (y * matrix[7] + matrix[6] * x);
        // atan2 gives an angle in -π..π around the rotated y axis, mapped to 0..1; a point on +z
        // gives 0.5.
        float u = (float)Math.atan2(tx, tz) / (float)(Math.PI * 2) + (float)0.5;
        if (scaleU != (float)1) {
            u *= scaleU;
        }

        // The height along the rotated y axis becomes v directly, shifted by 0.5 and offsetV.
        ty = ty + (float)0.5 + offsetV;
        if (rotation != 1) {
            if (rotation == 2) {
                ty = -ty;
                u = -u;
            } else if (rotation == 3) {
                float previousU = u;
                u = ty;
                ty = -previousU;
            }
        } else {
            float previousU = u;
            u = -ty;
            ty = previousU;
        }

        uv[0] = u;
        uv[1] = ty;
        return uv;
    }

    public static float[] sphericalUv(float[] uv, int originX, float x, int originY, float z, float y, float[] matrix, int originZ, boolean option, int rotation, float offsetV) {
        y -= (float)originY;
        z -= (float)originZ;
        x -= (float)originX;
        float tx = z * matrix[2] + (x * matrix[0] + matrix[1] * y);
        float ty = matrix[5] * z + (x * matrix[3] + matrix[4] * y);
        float tz = matrix[8] * z + (y * matrix[7] + matrix[6] * x);
        // A point at the origin gives length 0 and a NaN v.
        float length = (float)Math.sqrt((ty * ty + tx * tx + tz * tz));
        float u = (float)Math.atan2(tx, tz) / (float)(Math.PI * 2) + (float)0.5;
        // asin of ty/length gives a latitude in -π/2..π/2, mapped to 0..1 before offsetV; a point
        // straight up the rotated y axis gives 1.0.
        float v = (float)Math.asin(ty / length) / (float)Math.PI + (float)0.5 + offsetV;
        if (rotation != 1) {
            if (rotation != 2) {
                if (rotation == 3) {
                    float previousU = u;
                    u = v;
                    v = -previousU;
                }
            } else {
                v = -v;
                u = -u;
            }
        } else {
            float previousU = u;
            u = -v;
            v = previousU;
        }

        uv[0] = u;
        uv[1] = v;
        return uv;
    }
}
