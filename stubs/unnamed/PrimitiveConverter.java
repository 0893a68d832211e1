package unnamed;

/**
 * Stand-in for the third-party converter interface PrimitiveConverterStub implements: conversions between
 * objects and each primitive type.
 */
public interface PrimitiveConverter {
    Object fromObject(Object value);
    Object fromBoolean(boolean value);
    boolean toBoolean(Object value);
    Object fromByte(byte value);
    byte toByte(Object value);
    Object fromChar(char value);
    char toChar(Object value);
    Object fromShort(short value);
    short toShort(Object value);
    Object fromInt(int value);
    int toInt(Object value);
    Object fromLongValue(long value);
    long toLongValue(Object value);
    Object fromLong(long value);
    long toLong(Object value);
    Object fromFloat(float value);
    float toFloat(Object value);
    Object fromDouble(double value);
    double toDouble(Object value);
}
