// Stand-in for Unity's own asset-pack manager interface (com.unity3d.player.d in the Unity player): the methods
// com.unity3d.player.a implements.
package com.unity3d.player;

import android.app.Activity;

interface d {
    /** Removes a pack. */
    void b(String pack);

    /** Asks the states of the packs. */
    void a(String[] packs, IAssetPackManagerStatusQueryCallback callback);

    /** Downloads the packs, reporting each state. */
    void a(String[] packs, IAssetPackManagerDownloadStatusCallback callback);

    /** Cancels the packs' downloads. */
    void a(String[] packs);

    /** Unregisters a listener returned by a(IAssetPackManagerDownloadStatusCallback). */
    void a(Object listener);

    /** Asks the user to allow downloads over mobile data. */
    void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    /** The pack's assets folder, or "" if it has none. */
    String a(String pack);

    /** Registers a state listener; the answer is passed to a(Object) to unregister it. */
    Object a(IAssetPackManagerDownloadStatusCallback callback);
}
