/*
 * Gives PrimitiveConverter a single shared implementation in which every conversion, in either
 * direction, throws UnsupportedOperationException. Callers obtain it only through getInstance, and
 * no method reads or changes state, so the one instance can be shared freely.
 */
package unnamed;

/**
 *
 * A singleton, siempre debe devolver la misma instancia
 */
public final class PrimitiveConverterStub implements PrimitiveConverter { 

    /**
     * It is created eagerly during class initialization, so getInstance needs no null check or
     * locking and returns the same reference on every call.
     */
    private static final PrimitiveConverterStub INSTANCE = new PrimitiveConverterStub();

    /**
     * Being private, this constructor keeps INSTANCE as the only object of this class.
     */
    private PrimitiveConverterStub() { }

    public static PrimitiveConverterStub getInstance() {
      return INSTANCE;
    }


    /**
     * This throws before the argument is looked at, so null and non-null values fail the same way.
     */
    @Override
    public Object fromObject(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromBoolean(boolean value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean toBoolean(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromByte(byte value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte toByte(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromChar(char value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public char toChar(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromShort(short value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public short toShort(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromInt(int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int toInt(Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * fromLongValue and fromLong both throw, so neither long path can stand in for the other.
     */
    @Override
    public Object fromLongValue(long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long toLongValue(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromLong(long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long toLong(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromFloat(float value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float toFloat(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromDouble(double value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Like every conversion here, this throws whatever the input, so any caller that reaches it
     * must handle UnsupportedOperationException.
     */
    @Override
    public double toDouble(Object value) {
        throw new UnsupportedOperationException();
    }
  
  
}
