/*
 * Wraps the Play Core asset pack manager as a single process-wide instance. It queries pack
 * states, fetches, removes and cancels packs, and reports results to callback interfaces. Each
 * answer is posted through a Handler to the looper of the thread that made the request, so the
 * callbacks run there. A download request first queries each pack's state: packs already ended or
 * in error are reported at once, and the rest go to fetchPack, which keeps one shared
 * StatusListener and a set of pending pack names. The listener drops each pack as it ends and is
 * unregistered once the set is empty, and both pieces of shared state are guarded by the
 * singleton's monitor.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class a implements d {
  /**
   * Relays progress from the asset pack manager to every added callback. It serves either as the
   * shared fetch listener or as a standalone listener returned by a(callback).
   */
  private final class StatusListener implements AssetPackStateUpdateListener {
    private HashSet callbacks;
    private Looper looper;

    public StatusListener(IAssetPackManagerDownloadStatusCallback callback) {
      // Uses the looper of the constructing thread, so updates run on that thread.
      this(callback, Looper.myLooper());
    }

    public StatusListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
      this.callbacks = new HashSet();
      this.callbacks.add(callback);
      this.looper = looper;
    }

    private synchronized void handleState(AssetPackState assetPackState) {
      // Stop tracking a pack once it is completed (4), failed (5) or unknown (0)
      if (assetPackState.status() == 4) {
        // The three end states share the same removal step. When the last pending pack ends, the
        // shared listener is unregistered and cleared, so the next fetch registers a new one. For
        // example, with pending {"x","y"}, "x" completing leaves {"y"}, and "y" failing leaves {}
        // and removes the listener.
        synchronized (a.instance) {
          a.this.pendingPacks.remove(assetPackState.name());
          if (a.this.pendingPacks.isEmpty()) {
            a.this.a(a.this.listener);
            a.this.listener = null;
          }
        }
      } else if (assetPackState.status() == 5) {
        synchronized (a.instance) {
          a.this.pendingPacks.remove(assetPackState.name());
          if (a.this.pendingPacks.isEmpty()) {
            a.this.a(a.this.listener);
            a.this.listener = null;
          }
        }
      } else if (assetPackState.status() == 0) {
        synchronized (a.instance) {
          a.this.pendingPacks.remove(assetPackState.name());
          if (a.this.pendingPacks.isEmpty()) {
            a.this.a(a.this.listener);
            a.this.listener = null;
          }
        }
      }

      // The update for this state is still posted after the unregister above, so the final status
      // reaches the callbacks.
      if (this.callbacks.size() == 0) return;

      // The callback set is cloned so that a later addCallback cannot change the set while the
      // posted runnable iterates it on the looper thread.
      new Handler(this.looper).post(new StatusUpdateRunnable((Set) this.callbacks.clone(), assetPackState.name(), assetPackState.status(), assetPackState.totalBytesToDownload(), assetPackState.bytesDownloaded(), assetPackState.transferProgressPercentage(), assetPackState.errorCode()));
    }

    public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
      this.callbacks.add(callback);
    }

    public final void onStateUpdate(Object assetPackState) {
      handleState((AssetPackState)assetPackState);
    }
  }

  private AssetPackManager assetPackManager;
  /**
   * listener is the active shared StatusListener, or null when no fetch is pending. pendingPacks
   * holds the names fetched and not yet ended, so fetching one name twice counts it only once.
   */
  private Object listener;
  private HashSet pendingPacks;
  private static a instance;

  private a(Context context) {
    // Only the factory a(Context) calls this, and it does so only while no instance exists.
    if (a.instance != null) throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");

    this.assetPackManager = AssetPackManagerFactory.getInstance(context);
    this.pendingPacks = new HashSet();
  }

  private void fetchPack(String assetDownloadPack, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    synchronized (a.instance) {
      // The first fetch creates and registers the shared listener with its looper. Later fetches
      // only add their callback, so those callbacks run on the first caller's looper.
      if(this.listener == null) {
        StatusListener listener = new StatusListener(callback, looper);
        this.assetPackManager.registerListener(listener);
        this.listener = listener;
      }else {
        ((StatusListener)this.listener).addCallback(callback);
      }
      // The name is recorded before the fetch starts, so a state update for it finds it in
      // pendingPacks.
      this.pendingPacks.add(assetDownloadPack);
      this.assetPackManager.fetch(Collections.singletonList(assetDownloadPack));
    }
  }

  public static d a(Context context) {
    // Creates the single instance lazily; the context is used only on the first call.
    if (a.instance == null) a.instance = new a(context);
    return a.instance;
  }

  @Override
  public final void b(String assetDownloadPack) {
    this.assetPackManager.removePack(assetDownloadPack);
  }

  @Override
  public final void a(String[] assetDownloadPackArray, IAssetPackManagerStatusQueryCallback statusQueryCallback) {
    // One state query covers all the names, and ResultListener answers it once.
    this.assetPackManager.getPackStates(Arrays.asList(assetDownloadPackArray)).addOnCompleteListener(new ResultListener(statusQueryCallback, assetDownloadPackArray));
  }

  @Override
  public final void a(String[] assetDownloadPackArray, IAssetPackManagerDownloadStatusCallback downloadStatusCallback) {
    // Each name gets its own query, so each result belongs to a single pack and can be reported or
    // fetched on its own.
    for (String name : assetDownloadPackArray) {
      this.assetPackManager.getPackStates(Collections.singletonList(name)).addOnCompleteListener(new ResultListenerSingle(downloadStatusCallback, name));
    }
  }

  @Override
  public final void a(String[] assetDownloadPackArray) {
    this.assetPackManager.cancel(Arrays.asList(assetDownloadPackArray));
  }

  @Override
  public final void a(Object listener) {
    // Objects that are not a StatusListener are ignored.
    if(!(listener instanceof StatusListener))return;
    this.assetPackManager.unregisterListener((StatusListener)listener);
  }

  @Override
  public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback dataConfirmationCallback) {
    // The dialog result reaches the callback through DataConfirmationListener.
    this.assetPackManager.showCellularDataConfirmation(activity).addOnSuccessListener(new DataConfirmationListener(dataConfirmationCallback));
  }

  @Override
  public final String a(String assetDownloadPack) {
    AssetPackLocation location = this.assetPackManager.getPackLocation(assetDownloadPack);
    // An empty string stands for a pack with no location.
    if(location == null)return "";
    return location.assetsPath();
  }

  @Override
  public final Object a(IAssetPackManagerDownloadStatusCallback callback) {
    // This listener is not stored in the listener field; the returned object is the handle to pass
    // to a(Object) to unregister it.
    StatusListener listener = new StatusListener(callback);
    this.assetPackManager.registerListener(listener);
    return listener;
  }

  private static final class ResultListener implements OnCompleteListener {

    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;

    public ResultListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames) {
      this.callback = callback;
      this.looper = Looper.myLooper();
      this.packNames = packNames;
    }

    public final void onComplete(Task task) {
      // Without a callback there is nothing to report, so the result is dropped.
      if (this.callback == null) return;

      AssetPackStates states = null;
      try {
        states = (AssetPackStates)task.getResult();
      }
      catch(RuntimeExecutionException e) {
        int error = e.getErrorCode();
        String msg = e.getMessage();
        // On failure, the first requested name that appears in the exception message is reported
        // alone, with status 0, that error code and total bytes 0. For example, names
        // {"base","maps"} with a message naming "maps" give ["maps"], [0], [error].
        for(String match : packNames) {
          if(msg.contains(match)) {
            new Handler(this.looper).post(new StatusQueryRunnable(this.callback, 0, new String[] {match}, new int[1], new int[] {error}));
            return;
          }
        }

        // If no name appears in the message, every requested name is reported with status 0 and
        // the same error code.
        int[] packStatuses = new int[packNames.length];
        int[] errorCodes = new int[packNames.length];

        for(int i = 0;i < packNames.length;i++) {
          packStatuses[i] = 0;
          errorCodes[i] = error;
        }
        new Handler(this.looper).post(new StatusQueryRunnable(this.callback, 0, packNames, packStatuses, errorCodes));
        return;
      }
      
      Map<String, AssetPackState> packStates = states.packStates();

      // The arrays are parallel: index i of names, statuses and error codes describes one pack.
      // They follow the map's iteration order, which may differ from the request order.
      String[] packNames = new String[packStates.size()];
      int[] packStatuses = new int[packStates.size()];
      int[] errorCodes = new int[packStates.size()];

      int index = 0;

      Iterator iterator = packStates.values().iterator();

      while(iterator.hasNext()) {
        AssetPackState packState = (AssetPackState)iterator.next();

        packNames[index] = packState.name();
        packStatuses[index] = packState.status();
        errorCodes[index] = packState.errorCode();
        ++index;
      }

      new Handler(this.looper).post(new StatusQueryRunnable(this.callback, states.totalBytes(), packNames, packStatuses, errorCodes));
    }
  }
  private static final class ResultListenerSingle implements OnCompleteListener {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;

    private String packName;

    public ResultListenerSingle(IAssetPackManagerDownloadStatusCallback callback, String packName) {
      this.callback = callback;
      this.looper = Looper.myLooper();
      this.packName = packName;
    }

    private void postStatus(String packName, int status, int errorCode, long total) {
      // Only a completed pack (status 4) reports bytes downloaded equal to the total; every other
      // status reports 0, and transfer progress is always 0.
      long downloaded = 0;
      if(status == 4) downloaded = total;

      new Handler(this.looper).post(new StatusUpdateRunnable(Collections.singleton(this.callback), packName, status, total, downloaded, 0, errorCode));
    }

    public final void onComplete(Task task) {
      AssetPackStates states = null;
      try {
        states = (AssetPackStates)task.getResult();
      }
      catch(RuntimeExecutionException e) {
        int error = e.getErrorCode();
        // A failed query reports the pack with status 0, the error code and total 0.
        postStatus(this.packName, 0, error, 0);
        return;
      }

      Map<String, AssetPackState> packStates = states.packStates();
      // An empty result produces no callback.
      if(packStates.size() == 0)return;

      Iterator iterator = packStates.values().iterator();

      while(iterator.hasNext()) {
        AssetPackState packState = (AssetPackState)iterator.next();
        // Packs with an error or in an end state are reported now. Any other state is handed to
        // fetchPack, and its later progress arrives through the shared StatusListener.
        if (packState.errorCode() != 0 || packState.status() == 4 || packState.status() == 5 || packState.status() == 0)
        {
          this.postStatus(packState.name(), packState.status(), packState.errorCode(), states.totalBytes());
          continue;
        }

        a.instance.fetchPack(packState.name(), this.callback, this.looper);
      }
    }
  }
  private static final class DataConfirmationListener implements OnSuccessListener {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;

    public DataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
      this.callback = callback;
      this.looper = Looper.myLooper();
    }

    private void notifyResult(Integer result) {
      // The result counts as confirmed only when the dialog result equals Activity.RESULT_OK; any
      // other result, such as RESULT_CANCELED, reports false.
      if(this.callback != null) new Handler(this.looper).post(new ConfirmationRunnable(this.callback, result == Activity.RESULT_OK));
    }

    public final void onSuccess(Object result) {
        notifyResult((Integer)result);
    }
  }
  private static final class StatusUpdateRunnable implements Runnable {
    private Set callbacks;
    private String packName;
    private int status;
    private long totalBytes;
    private long bytesDownloaded;
    private int transferProgress;
    private int errorCode;

    StatusUpdateRunnable(Set callbacks, String packName, int status, long size, long bytesDownloaded, int transferProgress, int errorCode) {
      this.callbacks = callbacks;
      this.packName = packName;
      this.status = status;
      this.totalBytes = size;
      this.bytesDownloaded = bytesDownloaded;
      this.transferProgress = transferProgress;
      this.errorCode = errorCode;
    }

    public final void run() {
      // Each callback in the set receives the same values.
      for (IAssetPackManagerDownloadStatusCallback callback : (Set<IAssetPackManagerDownloadStatusCallback>) this.callbacks) {
        callback.onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.transferProgress, this.errorCode);
      }
    }
  }
  private static final class StatusQueryRunnable implements Runnable {
    private IAssetPackManagerStatusQueryCallback callback;
    private long totalBytes;
    private String[] packNames;
    private int[] statuses;
    private int[] errorCodes;
    StatusQueryRunnable(IAssetPackManagerStatusQueryCallback callback, long totalBytes, String[] names, int[] status, int[] errorCode) {
      this.callback = callback;
      this.totalBytes = totalBytes;
      this.packNames = names;
      this.statuses = status;
      this.errorCodes = errorCode;
    }

    public final void run() {
      // All the parallel arrays are delivered in one call.
      this.callback.onStatusResult(this.totalBytes, this.packNames, this.statuses, this.errorCodes);
    }
  }
  private static final class ConfirmationRunnable implements Runnable {
    private boolean confirmed;
    private IAssetPackManagerMobileDataConfirmationCallback callback;

    ConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirmed) {
      this.callback = callback;
      this.confirmed = confirmed;
    }

    public final void run() {
      this.callback.onMobileDataConfirmationResult(confirmed);
    }
  }
}
