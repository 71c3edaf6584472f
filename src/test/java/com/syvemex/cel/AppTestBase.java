package com.syvemex.cel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import e.a.b.a.c_2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts MainActivity as the launcher does and steps its background tasks one round at a time. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final PausedExecutorService background = new PausedExecutorService();
    SharedPreferences prefs;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void pauseBackgroundTasks() {
        CloseGuard.setEnabled(false); // the app leaves cursors to the garbage collector
        ShadowPausedAsyncTask.overrideExecutor(background);
        c_2.adsAllowed = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity, after closing the one before as a restart does. */
    MainActivity start() {
        closeActivity();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    @After
    public void closeActivity() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    /** Runs the queued background work and what it hands back to the main thread, until none is left. */
    void runTasks() {
        do {
            background.runAll();
            idle();
        } while (background.hasQueuedTasks());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and takes the New Installation dialog's OK: the first update, from the update server. */
    void startAndUpdate() {
        start();
        runTasks();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        runTasks();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    Button key(String name) {
        return activity.findViewById(activity.getResources().getIdentifier("Button" + name, "id", activity.getPackageName()));
    }

    String find(String code) {
        for (char c : code.toCharArray())
            key(String.valueOf(c)).performClick();
        key("Find").performClick();
        return display().getText().toString();
    }

    TextView display() {
        return activity.findViewById(R.id.textView2);
    }

    Spinner makes() {
        return activity.findViewById(R.id.Spinner_makers);
    }

    void selectMake(String make) {
        for (int i = 0; i < makes().getCount(); i++)
            if (makes().getItemAtPosition(i).equals(make))
                makes().setSelection(i);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
