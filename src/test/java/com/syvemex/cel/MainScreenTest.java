/*
 * Tests MainActivity's own screen and lifecycle. It covers the first start, the make remembered
 * across restarts, the keypad, the options menu, the review prompt, the MOT image's store link,
 * and the banner's daily click limit and ad-consent check. Tests seed SharedPreferences before
 * start() to set a state. start() destroys the previous activity and builds a new one, so anything
 * kept in prefs or the database carries over between starts within a test. The banner checks rely
 * on the AdView used here: a click counts as an opened ad, and loadAd paints a grey background.
 */
package com.syvemex.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import e.a.b.a.c_2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String REVIEW = "As a regular user of our App would you kindly give a review?";

    @Test
    public void startShowsMainScreenLoadsAbbreviationsOnceAndOffersTheFirstUpdate() {
        start();
        // BMW is the make selected at first start, and its row in the spinner shows an icon.
        View make = makes().getSelectedView();
        assertEquals("BMW", ((TextView) make.findViewById(R.id.textView1)).getText().toString());
        assertNotNull(((ImageView) make.findViewById(R.id.imageView1)).getDrawable());
        assertTrue(key("P").isShown() && key("9").isShown() && key("Find").isShown());
        assertEquals("Long press to share results\n\nPress Options for more", display().getText().toString());
        // The New Installation dialog appears at start, before any background task has run.
        assertEquals("New Installation", shadowOf(latestDialog()).getTitle().toString());
        runTasks();
        assertTrue(prefs.getBoolean("abbreviations_added", false));
        long abbreviations = DatabaseUtils.queryNumEntries(MainActivity.database, "ab");
        assertTrue(abbreviations > 10);
        // codeList holds two entries for each row of the ab table.
        assertEquals(2 * abbreviations, MainActivity.codeList.size());

        start();
        // The saved abbreviations_added flag stops the second start from queuing the load again,
        // so the row count stays the same.
        assertFalse(background.hasQueuedTasks());
        assertEquals(abbreviations, DatabaseUtils.queryNumEntries(MainActivity.database, "ab"));
    }

    @Test
    public void chosenMakeIsSavedOnBackAndComesBackAfterARestart() {
        start();
        selectMake("Skoda");
        activity.onBackPressed();
        // A back press saves the chosen make under current_model.
        assertEquals("Skoda", prefs.getString("current_model", ""));
        start();
        assertEquals("Skoda", makes().getSelectedItem());
    }

    @Test
    public void keypadAppendsEveryKeyWithABuzzAndBackDeletesOne() {
        start();
        for (String k : new String[]{"P", "C", "U", "B", "A", "D", "E", "F", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"})
            key(k).performClick();
        assertEquals("BMW PCUBADEF0123456789", display().getText().toString());
        // The vibrator's last buzz lasted 30 ms.
        assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        key("Back").performClick();
        assertEquals("BMW PCUBADEF012345678", display().getText().toString());
    }

    @Test
    public void optionsMenuOpensAcronymsUpdateShareAndPrivacy() {
        start();
        // Menu items 1 to 4 open Acronymns, the update dialog, a share chooser with the store
        // link, and the privacy page.
        activity.findViewById(R.id.button_menu).performClick();
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Acronymns.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(2);
        assertEquals("Get Latest Codes?", shadowOf(latestDialog()).getTitle().toString());
        shadowOf(activity).clickMenuItem(3);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.syvemex.cel", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(4);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.checkengine-privacy.example/CheckEnginePrivacyPolicy.html", privacy.getDataString());
    }

    @Test
    public void sixthBackPressAfterThreeDaysAsksForAReviewAndSureOpensTheStore() {
        // Four launches are already counted and the first launch was four days ago. The first back
        // press below still finishes, and after one more start the next press shows the review
        // prompt.
        prefs.edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(REVIEW.equals(shadowOf(latestDialog()).getMessage().toString()));

        start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(REVIEW, shadowOf(latestDialog()).getMessage().toString());
        // Positive ("Sure") opens the store by market link, sets dontshowagain and then finishes.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.syvemex.cel", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewWaitsForThreeDaysAndMaybeLaterStartsTheCountAgain() {
        // Ten launches are enough, but two days are not, so the app finishes without a prompt.
        prefs.edit().putLong("launch_count", 10).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Three days and one second have passed, so the prompt appears.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY - 1000).commit();
        start();
        activity.onBackPressed();
        assertEquals(REVIEW, shadowOf(latestDialog()).getMessage().toString());
        // Negative resets launch_count to 0 without setting dontshowagain, so the count starts
        // again.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertFalse(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void motImageOpensItsStorePageByMarketLinkElseWebLinkElseToast() {
        // Robolectric's startActivity now throws for intents that no activity resolves, which
        // leads the app to show the install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start();
        View mot = activity.findViewById(R.id.imageView_mot);
        mot.performClick();
        assertEquals("Install Google Play App", ShadowToast.getTextOfLatestToast());

        String web = "https://play.google.com/store/apps/details?id=com.example.mot";
        handle(web);
        // Only the web link resolves so far, so it is the one opened.
        mot.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        // The handlers accumulate, so both links resolve now, and the market link is chosen.
        handle("market://details?id=com.example.mot");
        mot.performClick();
        assertEquals("market://details?id=com.example.mot", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Registers a store activity that resolves a VIEW intent for exactly this URI.
     */
    private void handle(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    @Test
    public void bannerHidesPastTheDailyOpenLimitHereAndInTranslateAndComesBackNextDay() {
        start();
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // adClickLimit clicks still leave the banner showing; click number adClickLimit + 1 hides
        // it.
        for (int i = 0; i < MainActivity.adClickLimit; i++)
            banner.performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(MainActivity.adClickLimit + 1, prefs.getInt("ad_click_count", 0));

        start();
        // On the same day, a restart keeps the banner hidden, and TransActivity hides its banner
        // as well.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        TransActivity translate = Robolectric.buildActivity(TransActivity.class, new Intent().putExtra("tranurlref", "about:blank")).setup().get();
        assertEquals(View.GONE, translate.findViewById(R.id.adView).getVisibility());

        // date_lastused is more than a day old, so the count resets to 0 and the banner shows
        // again.
        prefs.edit().putLong("date_lastused", System.currentTimeMillis() - DAY - 1000).commit();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(0, prefs.getInt("ad_click_count", -1));
    }

    @Test
    public void noBannerAdIsRequestedHereOrInTranslateWithoutAdConsent() {
        c_2.adsAllowed = false;
        start();
        // A null background means loadAd never ran, since it would have painted the banner grey.
        assertNull(activity.findViewById(R.id.adView).getBackground());
        TransActivity translate = Robolectric.buildActivity(TransActivity.class, new Intent().putExtra("tranurlref", "about:blank")).setup().get();
        assertNull(translate.findViewById(R.id.adView).getBackground());
    }
}
