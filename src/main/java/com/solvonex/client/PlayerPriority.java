/*
 * Four priority kinds that separate prioritized players, other players and the local player.
 */
package com.solvonex.client;

public enum PlayerPriority {
	PRIORITIZED_PLAYER,
	PLAYER_OTHER,
	PRIORITIZED_PLAYER_OTHER,
	SELF_PLAYER
}
