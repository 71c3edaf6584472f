/*
 * Tests the code update flow. The New Installation dialog's OK, or menu item 2, checks the
 * server's index and downloads update files into the codes table, then records the latest number
 * in prefs_device_update_number. Being up to date, having no network, cancelling a progress dialog
 * and a not-found update file each leave that number as it was. Where a test must cancel between
 * the version check and the download, it runs single background rounds instead of runTasks.
 */
package com.syvemex.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {
    @Test
    public void newInstallationOkFillsCodesFromTheServedUpdateFiles() {
        startAndUpdate();
        // Updates 1 and 2 together give 12 codes, and 2 is recorded.
        assertEquals("12 new codes added", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(12, DatabaseUtils.queryNumEntries(MainActivity.database, "codes"));
        assertEquals(2, prefs.getInt("prefs_device_update_number", 0));
    }

    @Test
    public void updateFromMenuSaysUpToDateWhenTheDeviceHasTheLatest() {
        // 2 is already the latest, so nothing is downloaded.
        prefs.edit().putInt("prefs_device_update_number", 2).commit();
        start();
        shadowOf(activity).clickMenuItem(2);
        assertEquals("Get Latest Codes?", shadowOf(latestDialog()).getTitle().toString());
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        runTasks();
        assertEquals("Codes are up to date!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseUtils.queryNumEntries(MainActivity.database, "codes"));
    }

    @Test
    public void updateFromMenuWithoutNetworkSaysNoInternet() {
        start();
        // With no active network, the toast comes at once on the click, before any task runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(2);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        runTasks();
        assertEquals(0, prefs.getInt("prefs_device_update_number", 0));
    }

    @Test
    public void cancellingEitherProgressDialogStopsTheRunningTaskAndOffersRetry() {
        start();
        runTasks();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        latestDialog().cancel(); // "Connecting to server": the version check
        idle();
        runTasks();
        assertEquals("Update Interrupted", shadowOf(latestDialog()).getTitle().toString());
        assertEquals(0, prefs.getInt("prefs_device_update_number", 0));

        click(latestDialog(), AlertDialog.BUTTON_POSITIVE); // Try Connection Again? Yes
        background.runAll(); // the version check finds updates 1 and 2
        idle();
        latestDialog().cancel(); // "Please wait...": the code download
        idle();
        runTasks();
        assertEquals("Update Interrupted", shadowOf(latestDialog()).getTitle().toString());
        assertEquals(0, DatabaseUtils.queryNumEntries(MainActivity.database, "codes"));
        // The key is never written, which is stricter than reading back 0.
        assertFalse(prefs.contains("prefs_device_update_number"));
    }

    @Test
    public void anUpdateFileThatIsANotFoundPageIsReportedAndNotStoredAsDone() throws Exception {
        startAndUpdate();
        // The served index already lists update 3, whose link gives a not-found page.
        Field latest = MainActivity.class.getDeclaredField("latestUpdateNumber");
        latest.setAccessible(true);
        latest.setInt(activity, 3);
        activity.new CodeUpdateTask().execute();
        runTasks();
        assertEquals("Cannot find server update file: 3", shadowOf(latestDialog()).getMessage().toString());
        // The recorded number stays at 2.
        assertEquals(2, prefs.getInt("prefs_device_update_number", 0));
    }
}
