/*
 * Socket lifecycle states, listed from opened through bound, connected and closed.
 */
package unnamed;

public enum SocketState {
    OPEN,
    BOUND,
    CONNECTED,
    CLOSED
}
