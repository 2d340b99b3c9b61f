/*
 * Stand-in for Unity's player, the host that loads this plug-in; Unity brings the real class.
 * Only the member that the plug-in reads: whoever plays Unity's part sets the current activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
