package com.syvemex.cel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import e.a.b.a.c_2;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity {

    TextView displayText;
    Button buttonP, buttonC, buttonU, buttonB, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonHexA, buttonHexD, buttonHexE, buttonHexF, buttonFind, buttonBack;
    ImageButton backspaceButton;
    private AdView adView;
    private AtomicBoolean adsInitialized = new AtomicBoolean(false);

    private static int REVIEW_LAUNCH_THRESHOLD = 6; // Minimum app launches before prompting for a review
    private static int REVIEW_DELAY_DAYS = 3; // Minimum days since the first launch before prompting for a review

    public static int adClickLimit = 6;
    public static int adClickCount = 0;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ProgressDialog progressDialog;
    private c_2 consentInfo;
    private int latestUpdateNumber = 0;
    private String lastQuery = "";

    static ArrayList<String> codeList = new ArrayList<String>();

    /**
     * makeIcons and makeNames are parallel arrays matched by index, 60 entries each in the same
     * order. Add or remove a make in both at the same position.
     */
    Integer[] makeIcons = {R.drawable.make_acura, R.drawable.make_alfa, R.drawable.make_audi, R.drawable.make_bmw, R.drawable.make_buick, R.drawable.make_cad, R.drawable.make_chev, R.drawable.make_chry, R.drawable.make_cit, R.drawable.make_dacia, R.drawable.make_daewoo,
            R.drawable.make_dai, R.drawable.make_dodge, R.drawable.make_eagle, R.drawable.make_fiat, R.drawable.make_ford, R.drawable.make_geo, R.drawable.make_gm, R.drawable.make_gmc, R.drawable.make_gw, R.drawable.make_hon, R.drawable.make_hum, R.drawable.make_hyundai,
            R.drawable.make_infiniti, R.drawable.make_isuzu, R.drawable.make_jag, R.drawable.make_jeep, R.drawable.make_kia, R.drawable.make_lada, R.drawable.make_lrover, R.drawable.make_lexus, R.drawable.make_lincoln, R.drawable.make_maz, R.drawable.make_merc,
            R.drawable.make_mercury, R.drawable.make_mg, R.drawable.make_mini, R.drawable.make_mit, R.drawable.make_nissan, R.drawable.make_olds, R.drawable.make_opel, R.drawable.make_peug, R.drawable.make_plymouth, R.drawable.make_pontiac,
            R.drawable.make_porsche, R.drawable.make_renault, R.drawable.make_rover, R.drawable.make_saab, R.drawable.make_samsung, R.drawable.make_saturn, R.drawable.make_scion, R.drawable.make_seat, R.drawable.make_skoda,
            R.drawable.make_smart, R.drawable.make_sub, R.drawable.make_suz, R.drawable.make_toy, R.drawable.make_vaux, R.drawable.make_volvo, R.drawable.make_vw};
    String[] makeNames = {"Acura", "Alfa Romeo", "Audi", "BMW", "Buick", "Cadillac", "Chevrolet", "Chrysler", "Citroen", "Dacia", "Daewoo",
            "Daihatsu", "Dodge", "Eagle", "Fiat", "Ford", "Geo", "GM", "GMC", "Great Wall", "Honda", "Hummer", "Hyundai", "Infiniti", "Isuzu", "Jaguar", "Jeep", "Kia", "Lada", "Land Rover", "Lexus", "Lincoln",
            "Mazda", "Mercedes", "Mercury", "MG", "Mini", "Mitsubishi", "Nissan", "Oldsmobile", "Opel", "Peugeot", "Plymouth", "Pontiac", "Porsche", "Renault", "Rover", "Saab", "Samsung", "Saturn",
            "Scion", "Seat", "Skoda", "Smart", "Subaru", "Suzuki", "Toyota", "Vauxhall", "Volvo", "VW"};

    // background loading tasks
    MakeLoadTask makeLoad = new MakeLoadTask();
    ModelLoadTask modelLoad = new ModelLoadTask();

    // init global vars
    String language = "en";
    String connectionError = "";
    private boolean busy = false;

    // network handling
    HttpURLConnection urlConnection;
    private int timeoutMillis = 9 * 1000;

    // app state
    private String currentModel = "", lastCode = "", reportCode = "";
    private String currentInput = "";
    private Boolean firstRun = true;
    private String lastModel = "";
    private Vibrator vibrator;
    private String currentWord = "";

    /**
     * Shows the Play Services resolution dialog only for the missing, outdated and disabled
     * states. Success and any other result do nothing.
     */
    private void checkPlayServices() {
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        int result = ga.isGooglePlayServicesAvailable(this);

        switch (result) {
            case ConnectionResult.SERVICE_MISSING:
                ga.getErrorDialog(this, ConnectionResult.SERVICE_MISSING, 0).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                ga.getErrorDialog(this, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
                break;
            case ConnectionResult.SERVICE_DISABLED:
                ga.getErrorDialog(this, ConnectionResult.SERVICE_DISABLED, 0).show();
                break;
        }
    }

    @SuppressLint("Range")
    public static void loadCodes() {
        codeList.clear();
        Cursor cursor = database.rawQuery("SELECT code FROM ab", null);
        cursor.moveToFirst();
        // On an empty table moveToFirst fails, and this count check skips the loop.
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // Each code is stored twice, trimmed and then wrapped. For example, "AB1" gives "
                // AB1 " and "(AB1)", so the list holds twice as many entries as the table has
                // rows.
                codeList.add(" " + cursor.getString(cursor.getColumnIndex("code")).trim() + " ");
                codeList.add("(" + cursor.getString(cursor.getColumnIndex("code")).trim() + ")");
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    private void initAds() {
        // getAndSet returns the previous value, so only the first call reaches
        // MobileAds.initialize.
        if (adsInitialized.getAndSet(true))
            return;
        MobileAds.initialize(this);
    }

    private void appendInput(String text) {
        currentInput += text;
        displayText.setText(currentModel + " " + currentInput);
        // Gives a 30 ms buzz on every appended key.
        vibrator.vibrate(30);
    }

    private void translateText(String request) {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            AlertDialog.Builder saveErrorDialog = new AlertDialog.Builder(this);
            saveErrorDialog.setIcon(R.drawable.ic_launcher);
            saveErrorDialog.setTitle("No WWW service");
            saveErrorDialog.setMessage("A Web connection is required");
            saveErrorDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            saveErrorDialog.show();
        } else {
            String s = "";
            try {
                // Every Java platform must support UTF-8, so the catch below should not run. If it
                // did, s would stay empty.
                s = "https://translate.google.com/?sl=auto&tl=" + language + "&text=" + URLEncoder.encode(request, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            s = s.replace(" ", "%20");
            Intent intent = new Intent(this, TransActivity.class);
            intent.putExtra("tranurlref", s);
            startActivity(intent);
        }
    }

    /**
     * Reports false when there is no active network, and otherwise requires it to be both
     * available and connected.
     */
    public static class NetworkChecker {
        public static boolean isNetworkAvailable(final Context context) {
            final ConnectivityManager connectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityService.getActiveNetworkInfo() != null && connectivityService.getActiveNetworkInfo().isAvailable() && connectivityService.getActiveNetworkInfo().isConnected();
        }
    }

    /**
     * Returns false instead of throwing when no installed app can handle the intent.
     */
    private boolean startIntentSafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The model is saved before the review check, so it is kept whichever way the screen
        // closes.
        prefsEditor.putString("current_model", currentModel);
        prefsEditor.commit();
        if (!prefs.getBoolean("dontshowagain", false)) {
            // The counter rises on each back press that reaches here, not on each start.
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            prefsEditor.putLong("launch_count", launchCount);
            prefsEditor.commit();
            Long firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no first-launch time is stored yet, so the current time is recorded once.
            if (firstLaunch == 0) {
                firstLaunch = System.currentTimeMillis();
                prefsEditor.putLong("date_firstlaunch", firstLaunch);
                prefsEditor.commit();
            }
            // ask for a review once the app is used often enough and long enough
            if (launchCount >= REVIEW_LAUNCH_THRESHOLD && System.currentTimeMillis() >= firstLaunch + REVIEW_DELAY_DAYS * 24 * 60 * 60 * 1000) {
                AlertDialog.Builder reviewDialog = new AlertDialog.Builder(this);
                reviewDialog.setMessage("As a regular user of our App would you kindly give a review?").setCancelable(false)
                        .setPositiveButton("Sure No Problem", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=your.app.id"));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // This web listing is the fallback when no app handles the
                                    // market: scheme. If nothing handles it either,
                                    // startIntentSafely returns false and the user is not told.
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=your.app.id"));
                                    startIntentSafely(intent);
                                }
                                // Once this is set, the whole block is skipped, so launches stop
                                // being counted and the prompt never shows again.
                                prefsEditor.putBoolean("dontshowagain", true);
                                prefsEditor.commit();
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Maybe Later zeroes the counter but keeps date_firstlaunch. The
                                // prompt therefore returns after another 6 back presses, with the
                                // day delay already met.
                                prefsEditor.putLong("launch_count", 0);
                                prefsEditor.commit();
                                finish();
                            }
                        });
                reviewDialog.create().show();
                // The dialog cannot be cancelled, so finish() comes only from one of its two
                // buttons. Falling through here would close the activity under the dialog.
                return;
            }
        }
        finish();
    }

    static SQLiteDatabase database;
    static Cursor cursor;
}
