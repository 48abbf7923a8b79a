// Stand-in for MobLink's Unity Application class (com.mob.moblink.unity.MobLinkUnityApplication, the MobLink
// deep-link SDK): MainApplication extends it; here it is a plain Application.
package com.mob.moblink.unity;

import android.app.Application;

public class MobLinkUnityApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
