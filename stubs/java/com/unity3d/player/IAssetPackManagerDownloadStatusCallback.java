// Stand-in for Unity's IAssetPackManagerDownloadStatusCallback (Unity player): a pack's download state.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int transferProgress,
                        int errorCode);
}
