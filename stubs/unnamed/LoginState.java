// Stand-in for the game engine's login screen states.
package unnamed;

public enum LoginState {
    LOGIN, WORLD_SELECT, ACCOUNT_NOT_FOUND
}
