/*
 * Reads the bytes written so far from a DataReader as a signed big integer, raises it to 65537
 * modulo RsaParams.modulus(), and rewinds the reader.
 */
package unnamed;

import java.math.BigInteger;
import java.security.spec.RSAKeyGenParameterSpec;

public final class RsaCipher {
  public static byte[] process(DataReader buffer) {
    int length = buffer.position;
    buffer.position = 0;
    byte[] block = new byte[length];
    buffer.readBytes(length, 0, block);
    BigInteger value = new BigInteger(block);
    byte[] encrypted = value.modPow(RSAKeyGenParameterSpec.F4, RsaParams.modulus()).toByteArray();
    buffer.position = 0;
    return encrypted;
  }
}
