/*
 * Holds at most one menu action, copied out of the Client's parallel menu arrays so it can run
 * later. capture stores it, and dispatch runs it once through Client.menuHandler and then clears
 * it.
 */
package com.solvonex.client;

public final class PendingAction
{
    public int option;
    public long timestamp;
    public int param1;
    public int param2;
    public String text;

    public static void capture(int index) {
        // A second capture before dispatch replaces the first, which then never runs.
        pending = new PendingAction();
        pending.option = Client.menuActionOptions[index];
        pending.timestamp = Client.menuActionTimestamps[index];
        pending.param1 = Client.menuActionFirstParams[index];
        pending.param2 = Client.menuActionSecondParams[index];
        pending.text = Client.menuActionTexts[index];
    }

    public static void dispatch() {
        if (pending == null) {
            return;
        }
        Client.menuHandler.performMenuAction(pending.option, pending.timestamp, pending.param1, pending.param2, pending.text);
        pending = null;
    }

    public static PendingAction pending;
}
