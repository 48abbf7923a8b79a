/*
 * Each test adds a pack by name and size with AssetPackManager.addPack, makes calls on packs, and
 * compares texts built from what the callback interfaces report. Answers arrive asynchronously, so
 * they are collected into lists and polled with TestSupport.await. The tests cover status queries,
 * downloads with progress, pack location and removal, cancelation seen by a registered listener,
 * and the mobile-data prompt.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.qm.gangsdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The asset-pack jobs of Unity's wrapper `a` over the Play asset delivery stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackWrapperTest {
    // status: 0 unknown, 2 downloading, 4 completed, 6 canceled, 8 not installed; error -2 pack unavailable
    private final d packs = a.a(RuntimeEnvironment.getApplication());

    /** Updates as "name status downloaded/total progress error". */
    private static IAssetPackManagerDownloadStatusCallback into(List<String> updates) {
        // The callback hands over total before downloaded. The text swaps them so an update reads
        // like "music 2 500/1000 50 0".
        return (name, status, total, downloaded, progress, error) ->
                updates.add(name + " " + status + " " + downloaded + "/" + total + " " + progress + " " + error);
    }

    private static String last(List<String> updates) {
        // The empty string when nothing has arrived yet, so the startsWith checks inside await are
        // false instead of throwing.
        return updates.isEmpty() ? "" : updates.get(updates.size() - 1);
    }

    @Test
    public void queriesStatesAndNamesAnUnknownPack() {
        AssetPackManager.addPack("maps", 100);
        List<String> answers = new ArrayList<>();
        // Only the first entry of statuses and errors is recorded, while all names are joined.
        IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) -> answers.add(
                total + " " + String.join(",", names) + " " + statuses[0] + " " + errors[0]);
        packs.a(new String[]{"maps"}, query);
        // With an unknown name in the list, the expected answer names only nosuch, with total 0,
        // status 0 and error -2, rather than reporting maps.
        packs.a(new String[]{"maps", "nosuch"}, query);
        TestSupport.await(() -> answers.size() == 2);
        // Order matters: the answer to the first query must come first.
        assertEquals(List.of("100 maps 8 0", "0 nosuch 0 -2"), answers);
    }

    @Test
    public void downloadsWithProgressToALocationThenRemoves() {
        AssetPackManager.addPack("music", 1000);
        List<String> updates = new ArrayList<>();
        packs.a(new String[]{"music", "nosuch"}, into(updates));
        TestSupport.await(() -> last(updates).startsWith("music 4"));
        // The unknown pack gets an update of its own with zero sizes.
        assertTrue(updates.contains("nosuch 0 0/0 0 -2"));
        // The halfway update: 500 of 1000 bytes is 50 percent.
        assertTrue(updates.contains("music 2 500/1000 50 0"));
        assertEquals("music 4 1000/1000 100 0", last(updates));
        // Once complete, packs.a("music") names an existing directory. After packs.b("music") the
        // same call answers an empty string.
        assertTrue(new File(packs.a("music")).isDirectory());

        // a completed pack is reported at once, without a new download
        updates.clear();
        packs.a(new String[]{"music"}, into(updates));
        TestSupport.await(() -> !updates.isEmpty());
        // Asking again for a completed pack gives a single status-4 update with progress 0, not
        // another series of download updates.
        assertEquals(List.of("music 4 1000/1000 0 0"), updates);

        packs.b("music");
        assertEquals("", packs.a("music"));
    }

    @Test
    public void cancelsAndTellsARegisteredListenerUntilRemoved() {
        AssetPackManager.addPack("voices", 1000);
        List<String> heard = new ArrayList<>();
        List<String> updates = new ArrayList<>();
        // The returned object is the handle later passed back to remove this listener.
        Object listener = packs.a(into(heard));
        packs.a(new String[]{"voices"}, into(updates));
        // This one-argument call follows the request at once. Both the registered listener and the
        // request's own callback are expected to end on status 6.
        packs.a(new String[]{"voices"});
        TestSupport.await(() -> last(heard).startsWith("voices 6") && last(updates).startsWith("voices 6"));

        // After the listener is removed, a fresh request runs to status 4 while heard gains no
        // entries.
        packs.a(listener);
        int before = heard.size();
        packs.a(new String[]{"voices"}, into(updates));
        TestSupport.await(() -> last(updates).startsWith("voices 4"));
        assertEquals(before, heard.size());
    }

    @Test
    public void asksForMobileData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] confirmed = new boolean[1];
        // The test expects the callback to be called with true.
        packs.a(activity, ok -> confirmed[0] = ok);
        TestSupport.await(() -> confirmed[0]);
    }
}
