// Stands in for the game engine's login key settings (the server's RSA modulus).
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class RsaParams {
    private static final BigInteger MODULUS = BigInteger.probablePrime(1024, new SecureRandom());

    public static BigInteger modulus() {
        return MODULUS;
    }
}
