// Stand-in for Unity's IAssetPackManagerMobileDataConfirmationCallback (Unity player): the user's mobile data answer.
package com.unity3d.player;

public interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
