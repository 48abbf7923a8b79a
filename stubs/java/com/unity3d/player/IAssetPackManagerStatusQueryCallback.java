// Stand-in for Unity's IAssetPackManagerStatusQueryCallback (Unity player): the answer to a states query.
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
