/*
 * Socket address identified by a lowercase name, whose text form is "local:" followed by the name.
 * Equality, hashing and ordering all use the name alone.
 */
package unnamed;

import java.net.SocketAddress;

public final class NetSocketAddress extends SocketAddress implements Comparable {

    private static final long serialVersionUid = 4644331421130916435L;

    public static final NetSocketAddress anyAddress = new NetSocketAddress("ANY");
    
    private final String name;
    private final String address;

    public NetSocketAddress(io.netty.channel.Channel channel) {
        StringBuilder builder = new StringBuilder(16);
        builder.append("local:E");
        // the added high bit keeps the hex at a fixed width; its leading digit is then overwritten by ':'
        builder.append(Long.toHexString(((Object) channel).hashCode() & 0xFFFFFFFFL | 0x100000000L));
        builder.setCharAt(7, ':');
        name = builder.substring(6);
        address = builder.toString();
    }

    public NetSocketAddress(String id) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        // Trimming and lowercasing make " Foo " and "foo" the same address, so anyAddress has the
        // name any.
        id = id.trim().toLowerCase();
        if (id.isEmpty()) {
            throw new IllegalArgumentException("empty id");
        }
        name = id;
        address = "local:" + id;
    }

    public String getName() { return name; }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so the method returns false.
        if (!(obj instanceof NetSocketAddress)) {
            return false;
        }
        return name.equals(((NetSocketAddress) obj).name);
    }

    public int compareName(NetSocketAddress netAddr) {
        return name.compareTo(netAddr.name);
    }

    @Override
    public String toString() {
        return address;
    }

    /**
     * The argument is cast without a check, so any argument that is not a NetSocketAddress throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareName((NetSocketAddress) o);
    }
}
