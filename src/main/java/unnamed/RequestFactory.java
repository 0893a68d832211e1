/*
 * Contract for turning two addresses, a uid, a peer string and a compression flag into a
 * ResolvedRequest.
 */
package unnamed;

public interface RequestFactory {

    ResolvedRequest resolve(
        NetAddress source,
        NetAddress mask,
        int uid,
        String peer,
        boolean compressed
    );
}
