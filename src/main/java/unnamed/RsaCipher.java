package unnamed;

import java.math.BigInteger;
import java.security.spec.RSAKeyGenParameterSpec;

public final class RsaCipher {
  public static byte[] process(DataReader buffer) {
    int len1 = buffer.position;
    buffer.position = 0;
    byte[] b1 = new byte[len1];
    buffer.readBytes(len1, 0, b1);
    // Signed big-endian parsing, so a set top bit gives a negative number.
    BigInteger b2 = new BigInteger(b1);
    BigInteger b3 = b2.modPow(RSAKeyGenParameterSpec.F4, RsaParams.modulus());
    byte[] b4 = b3.toByteArray();
    buffer.position = 0;
    return b4;
  }
}
