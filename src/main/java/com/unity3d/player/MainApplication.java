/*
 * Declares the app's Application class, which adds nothing to its parent's startup.
 */
package com.unity3d.player;

import com.mob.moblink.unity.MobLinkUnityApplication;

public class MainApplication extends MobLinkUnityApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
