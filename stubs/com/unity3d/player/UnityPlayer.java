package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (Unity is the host and is not rebuilt): only the activity that
 * the game runs in, which AdToAppUnity reads.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
