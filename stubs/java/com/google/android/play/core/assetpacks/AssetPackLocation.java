// Stand-in for Google Play's com.google.android.play.core.assetpacks.AssetPackLocation (Play asset delivery): where a
// completed pack's assets are.
package com.google.android.play.core.assetpacks;

/**
 * Only assetsPath is kept here, while Play's class also has path() and packStorageMethod().
 */
public final class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
