// Stand-in for the Unity engine's player (Unity is not served): UnitySendMessage prints each
// message the app sends to the game's scripts as "<object> <method> <message>" on standard output.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + " " + method + " " + message);
        System.out.flush();
    }
}
