// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): a message sent to a game object
// is delivered by printing it.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
