// Stand-in for Google Play's com.google.android.play.core.assetpacks.AssetPackManager (Play asset delivery, not on
// Maven Central): the members com.unity3d.player.a calls, over an in-memory pack store. Packs are declared with
// addPack; fetch moves a pack through PENDING and DOWNLOADING to COMPLETED on a background thread and tells the
// registered listeners each state. Status and error numbers are Play's public constants.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Play's AssetPackManager is an interface obtained from AssetPackManagerFactory, whereas here it
 * is a final class with one shared instance and an extra static addPack that Play does not have.
 */
public final class AssetPackManager {
    // AssetPackStatus
    private static final int PENDING = 1;
    private static final int DOWNLOADING = 2;
    private static final int COMPLETED = 4;
    private static final int CANCELED = 6;
    private static final int NOT_INSTALLED = 8;
    // AssetPackErrorCode
    private static final int PACK_UNAVAILABLE = -2;

    /** Time between two download steps of the stand-in. */
    private static final long STEP_MS = 40;

    static final AssetPackManager INSTANCE = new AssetPackManager();

    private static final class Pack {
        final long totalBytes;
        int status = NOT_INSTALLED;
        long downloaded;
        int run; // bumped by each fetch, cancel and remove, so a stale download thread stops

        Pack(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    private final Map<String, Pack> packs = new HashMap<>();
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /** Listeners are told on one thread, in the order the states changed. */
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "assetpack-events");
        thread.setDaemon(true);
        return thread;
    });

    private AssetPackManager() {
    }

    /** Declares (or declares again, not installed) a pack the store can deliver. */
    public static void addPack(String name, long totalBytes) {
        synchronized (INSTANCE) {
            INSTANCE.packs.put(name, new Pack(totalBytes));
        }
        deleteFolder(folder(name));
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AssetPackStates> getPackStates(List<String> names) {
        RuntimeExecutionException unknown = unknown(names);
        return unknown != null ? Task.failed(unknown) : Task.completed(states(names));
    }

    /** Starts downloading the packs not yet completed; progress comes to the listeners. */
    public Task<AssetPackStates> fetch(List<String> names) {
        synchronized (this) {
            RuntimeExecutionException unknown = unknown(names);
            if (unknown != null) return Task.failed(unknown);
            for (String name : names) {
                Pack pack = packs.get(name);
                if (pack.status == COMPLETED || pack.status == PENDING || pack.status == DOWNLOADING) continue;
                pack.status = PENDING;
                pack.downloaded = 0;
                int run = ++pack.run;
                Thread thread = new Thread(() -> download(name, pack, run), "assetpack-" + name);
                thread.setDaemon(true);
                thread.start();
            }
            return Task.completed(states(names));
        }
    }

    /** Cancels the packs being downloaded. */
    public synchronized AssetPackStates cancel(List<String> names) {
        Map<String, AssetPackState> map = new LinkedHashMap<>();
        long total = 0;
        for (String name : names) {
            Pack pack = packs.get(name);
            if (pack == null) continue;
            if (pack.status == PENDING || pack.status == DOWNLOADING) {
                pack.status = CANCELED;
                pack.run++;
                tell(state(name, pack));
            }
            map.put(name, state(name, pack));
            total += pack.totalBytes;
        }
        return new AssetPackStates(total, map);
    }

    /** Removes a pack's files; it is then not installed. */
    public Task<Void> removePack(String name) {
        synchronized (this) {
            Pack pack = packs.get(name);
            if (pack == null) return Task.failed(unavailable(name));
            pack.status = NOT_INSTALLED;
            pack.downloaded = 0;
            pack.run++;
        }
        deleteFolder(folder(name));
        return Task.completed(null);
    }

    /** The user always allows downloads over mobile data here. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Task.completed(Activity.RESULT_OK);
    }

    /** The location of a completed pack, else null. */
    public synchronized AssetPackLocation getPackLocation(String name) {
        Pack pack = packs.get(name);
        if (pack == null || pack.status != COMPLETED) return null;
        return new AssetPackLocation(folder(name).getAbsolutePath());
    }

    private void download(String name, Pack pack, int run) {
        if (!step(name, pack, run, PENDING, 0)) return;
        for (int percent = 25; percent <= 100; percent += 25) {
            sleep();
            if (!step(name, pack, run, DOWNLOADING, pack.totalBytes * percent / 100)) return;
        }
        sleep();
        folder(name).mkdirs();
        step(name, pack, run, COMPLETED, pack.totalBytes);
    }

    /** Moves the pack to a state and tells the listeners; false once the download was canceled or restarted. */
    private synchronized boolean step(String name, Pack pack, int run, int status, long downloaded) {
        if (pack.run != run || packs.get(name) != pack) return false;
        pack.status = status;
        pack.downloaded = downloaded;
        tell(state(name, pack));
        return true;
    }

    /** Queues the state for the listeners; called under the lock, so the queue keeps the order of changes. */
    private void tell(AssetPackState state) {
        events.execute(() -> {
            for (AssetPackStateUpdateListener listener : listeners) listener.onStateUpdate(state);
        });
    }

    private RuntimeExecutionException unknown(List<String> names) {
        for (String name : names) {
            if (!packs.containsKey(name)) return unavailable(name);
        }
        return null;
    }

    private static RuntimeExecutionException unavailable(String name) {
        return new RuntimeExecutionException(PACK_UNAVAILABLE, "Asset pack unavailable: " + name);
    }

    private AssetPackStates states(List<String> names) {
        Map<String, AssetPackState> map = new LinkedHashMap<>();
        long total = 0;
        for (String name : names) {
            Pack pack = packs.get(name);
            map.put(name, state(name, pack));
            total += pack.totalBytes;
        }
        return new AssetPackStates(total, map);
    }

    private static AssetPackState state(String name, Pack pack) {
        return new AssetPackState(name, pack.status, 0, pack.downloaded, pack.totalBytes);
    }

    private static File folder(String name) {
        // The packs live under the JVM's temp folder, not in the app's own storage as Play's
        // delivered packs do.
        return new File(System.getProperty("java.io.tmpdir"), "assetpacks/" + name);
    }

    private static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) deleteFolder(file);
        folder.delete();
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
