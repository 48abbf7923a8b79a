// Stand-in for Google Play's com.google.android.play.core.assetpacks.AssetPackStates (Play asset delivery): the
// states of the packs asked for, by name, and their total size.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public final class AssetPackStates {
    private final long totalBytes;
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(long totalBytes, Map<String, AssetPackState> packStates) {
        this.totalBytes = totalBytes;
        this.packStates = packStates;
    }

    public long totalBytes() {
        return totalBytes;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
