// Stand-in for Google Play's com.google.android.play.core.assetpacks.AssetPackManagerFactory (Play asset delivery):
// hands out the one shared in-memory manager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    /**
     * The context goes unused in this stub, and every call gets the one shared manager.
     */
    public static AssetPackManager getInstance(Context context) {
        return AssetPackManager.INSTANCE;
    }
}
