/*
 * Two outcomes of an item search step: do nothing, or close the search.
 */
package com.solvonex.client;

public enum ItemSearchAction {
	NOTHING,
	CLOSE_ITEM_SEARCH
}
