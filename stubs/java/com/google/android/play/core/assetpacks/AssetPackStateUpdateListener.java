// Stand-in for Google Play's com.google.android.play.core.assetpacks.AssetPackStateUpdateListener (Play asset
// delivery). com.unity3d.player.a implements onStateUpdate(Object), so here the state is passed as Object; it is
// always an AssetPackState.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(Object state);
}
