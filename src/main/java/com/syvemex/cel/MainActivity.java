/*
 * Runs a fault-code lookup screen for vehicle makes. The user picks a make in a spinner and types
 * a code on a keypad. Find then queries the codes table in a local SQLite database, first under a
 * mapped maker name and then under Generic, and styles the result with clickable abbreviations
 * from table ab. A long press on the result opens a dialog with Share, Copy, SMS, web search and
 * translation, or with Report after a miss. VersionCheckTask reads the latest remote update number
 * and, when the stored prefs_device_update_number is lower, starts CodeUpdateTask, which downloads
 * each missing update in order and commits one database transaction per file. The static database,
 * cursor and codeList are set up in onCreate and closed in onDestroy, and shared preferences hold
 * the chosen make, review-prompt counters and a daily ad-open count.
 */
package com.syvemex.cel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import e.a.b.a.c_2;
import e.a.b.a.d_2;
import e.a.b.a.f;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds all lookup state in instance fields that the anonymous listeners share: currentInput is
 * the code being typed, lastCode is the code last searched, and reportText/reportCode are what a
 * miss would email.
 */
public class MainActivity extends Activity {

	/**
	 * Keypad buttons bound in onCreate; each letter or digit button appends one character through
	 * appendInput.
	 */
	Button buttonP, buttonC, buttonU, buttonB, button0, button1, button2, button3, button4, button5, button6,button7,button8, button9;
	Button buttonBack, buttonHexA, buttonHexE, buttonHexD, buttonHexF, buttonFind;
	/**
	 * Bound in onCreate. Every listener writes its messages here, and the long-press handler reads
	 * its text to decide whether a search result is on screen.
	 */
	private TextView displayText;
	
	/**
	 * Banner view. It is loaded or hidden in onCreate, loaded again in onResume on a new day, and
	 * destroyed in onDestroy.
	 */
	private AdView adView;
	/**
	 * Static count of banner opens for the current day. onCreate and onResume read it from
	 * ad_click_count and reset it when a day has passed since date_lastused, and onAdOpened writes
	 * it back.
	 */
	public static int adClickCount;
	/**
	 * The banner is hidden once adClickCount exceeds this value; with 6, the seventh open makes
	 * the count 7 and hides it.
	 */
	public static int adClickLimit = 6;

	
	/**
	 * Opens the options menu through the overridden openOptionsMenu, so the menu still appears on
	 * extra-large screens.
	 */
	ImageButton menuButton;
	/**
	 * Gives a 30 ms buzz on each keypad press.
	 */
	private Vibrator vibrator;
    /**
     * Default shared preferences, also read by both background tasks for
     * prefs_device_update_number.
     */
    private SharedPreferences prefs;
    /**
     * Single editor kept for the whole activity; onBackPressed and the review dialog commit
     * through it.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Static so the static loadCodes can query it. It is opened from cel.db3 in onCreate and
     * closed in onDestroy, and every query in this class goes through it.
     */
    static SQLiteDatabase database;
    /**
     * Reused result cursor. It first holds the full codes table for the new-install row count, and
     * Find closes it before each new query.
     */
    static Cursor cursor;
    /**
     * One progress dialog shared by both tasks; each task's onPreExecute resets its message and
     * cancel listener before showing it.
     */
    private ProgressDialog progressDialog;

	/**
	 * Shared connection field, reassigned by each request, including the Report check that runs on
	 * the UI thread.
	 */
	HttpURLConnection connection;
	
	/**
	 * getAndSet lets only the first initAds call reach MobileAds.initialize, although both the
	 * consent callback and onCreate may call it.
	 */
	private AtomicBoolean adsInitialized = new AtomicBoolean(false);
	/**
	 * Obtained in onCreate. canRequestAds() on it decides whether ads are initialised and whether
	 * the banner requests ads in onCreate and onResume.
	 */
	private c_2 consentInfo;
	
	/**
	 * First line of the remote sequence file, parsed by VersionCheckTask or the Report flow;
	 * CodeUpdateTask downloads updates up to this number.
	 */
	private int latestUpdateNumber = 0;
	/**
	 * Starts as "en" and is overwritten with the device language at each long press; it is the
	 * target language passed to the translation page.
	 */
	String language = "en";
	/**
	 * Written in VersionCheckTask.doInBackground and read in its onPostExecute to decide whether
	 * CodeUpdateTask starts.
	 */
	private boolean updateAvailable = false;
	/**
	 * Text toasted by VersionCheckTask when no update starts, for example "Codes are up to date!".
	 */
	private String connectionError = "";
	/**
	 * Used as both connect and read timeout, in milliseconds, for every HTTP request in this
	 * class.
	 */
	private int timeoutMillis = 9000;
	/**
	 * Display name of the chosen make, restored from current_model with BMW as default and saved
	 * again in onBackPressed.
	 */
	private String currentMake = "";
	/**
	 * Keeps the code of the last Find after currentInput is cleared; the long-press dialog uses it
	 * for its title, share subject, search query and Report checks.
	 */
	private String lastCode = "";
	/**
	 * Code part of a missed lookup, set only on a miss; Report sends email only while it is 1 to 6
	 * characters long.
	 */
	private String reportCode = "";
	/**
	 * Code being typed. It is only built from keypad characters through appendInput and trimmed by
	 * the back button.
	 */
	private String currentInput = "";
	/**
	 * offerShare is true after a hit or a sent report and false after a miss. It switches the
	 * long-press dialog between share options and Report.
	 */
	private Boolean offerShare = true;
	/**
	 * Make and code of the last miss, such as "Ford P1234"; it is the body of the Report email.
	 */
	private String reportText = "";
	/**
	 * Overwritten on each pass of the abbreviation loop in Find. Each clickable span finds its own
	 * word from its span bounds instead of reading this field.
	 */
	private String currentWord = "";
	
	/**
	 * Static abbreviation list filled by loadCodes. Each ab code is stored twice, as " CODE " and
	 * "(CODE)", so a match in a description needs spaces or brackets around it.
	 */
	static ArrayList<String> codeList = new ArrayList<String>();

    /**
     * Only onBackPressed reads these two values, and its launch_count grows once per back press.
     */
    private static int REVIEW_LAUNCH_THRESHOLD = 6; // Minimum app launches before prompting for a review
    private static int REVIEW_DELAY_DAYS = 3; // Minimum days since the first launch before prompting for a review
    /**
     * Result text built by CodeUpdateTask and shown in its closing dialog, such as "120 new codes
     * added" or a failure reason.
     */
    private String updateMessage = "";

    /**
     * Parallel to makeNames by index: MakerSpinnerAdapter reads both arrays at the same position,
     * so both arrays must keep the same order and length, 60 entries each.
     */
    Integer[] makeIcons = {R.drawable.make_acura, R.drawable.make_alfa, R.drawable.make_audi, R.drawable.make_bmw, R.drawable.make_buick, R.drawable.make_cad, R.drawable.make_chev, R.drawable.make_chry, R.drawable.make_cit, R.drawable.make_dacia, R.drawable.make_daewoo,
            R.drawable.make_dai, R.drawable.make_dodge, R.drawable.make_eagle, R.drawable.make_fiat, R.drawable.make_ford, R.drawable.make_geo, R.drawable.make_gm, R.drawable.make_gmc, R.drawable.make_gw, R.drawable.make_hon, R.drawable.make_hum, R.drawable.make_hyundai,
            R.drawable.make_infiniti, R.drawable.make_isuzu, R.drawable.make_jag, R.drawable.make_jeep, R.drawable.make_kia, R.drawable.make_lada, R.drawable.make_lrover, R.drawable.make_lexus, R.drawable.make_lincoln, R.drawable.make_maz, R.drawable.make_merc,
            R.drawable.make_mercury, R.drawable.make_mg, R.drawable.make_mini, R.drawable.make_mit, R.drawable.make_nissan, R.drawable.make_olds, R.drawable.make_opel, R.drawable.make_peug, R.drawable.make_plymouth, R.drawable.make_pontiac,
            R.drawable.make_porsche, R.drawable.make_renault, R.drawable.make_rover, R.drawable.make_saab, R.drawable.make_samsung, R.drawable.make_saturn, R.drawable.make_scion, R.drawable.make_seat, R.drawable.make_skoda,
            R.drawable.make_smart, R.drawable.make_sub, R.drawable.make_suz, R.drawable.make_toy, R.drawable.make_vaux, R.drawable.make_volvo, R.drawable.make_vw};
    /**
     * These strings are the spinner values, the saved current_model and the keys tested by the
     * maker mapping in Find and by the logo chain in the long-press dialog, so a renamed make must
     * be changed in all of them.
     */
    String[] makeNames = {"Acura", "Alfa Romeo", "Audi", "BMW", "Buick", "Cadillac", "Chevrolet", "Chrysler", "Citroen", "Dacia", "Daewoo",
            "Daihatsu", "Dodge", "Eagle", "Fiat", "Ford", "Geo", "GM", "GMC", "Great Wall", "Honda", "Hummer", "Hyundai", "Infiniti", "Isuzu", "Jaguar", "Jeep", "Kia", "Lada", "Land Rover", "Lexus", "Lincoln",
            "Mazda", "Mercedes", "Mercury", "MG", "Mini", "Mitsubishi", "Nissan", "Oldsmobile", "Opel", "Peugeot", "Plymouth", "Pontiac", "Porsche", "Renault", "Rover", "Saab", "Samsung", "Saturn",
            "Scion", "Seat", "Skoda", "Smart", "Subaru", "Suzuki", "Toyota", "Vauxhall", "Volvo", "VW"};

    // background loading tasks
    VersionCheckTask versionCheckTask = new VersionCheckTask();
    /**
     * Each task's onPreExecute overwrites its matching field with the running instance, so the
     * progress dialog's cancel listener cancels the task that is showing.
     */
    CodeUpdateTask codeUpdateTask = new CodeUpdateTask();

    /**
     * Called only when provider installation or TLS setup in onCreate throws; it shows the Play
     * services error dialog for a missing, outdated or disabled service and shows nothing for any
     * other result.
     */
    private void checkPlayServices() {
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        int result = ga.isGooglePlayServicesAvailable(this);

        // Each case passes its own result code to getErrorDialog with request code 0.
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

    /**
     * Rebuilds codeList from table ab. It needs ab to exist, which is why on a fresh install it
     * runs only after AbbreviationLoadTask has created and filled the table.
     */
    @SuppressLint("Range")
    public static void loadCodes() {
        // Clearing first keeps a second call from doubling every entry.
        codeList.clear();
        Cursor cursor = database.rawQuery("SELECT code FROM ab", null);
        // On an empty table moveToFirst finds no row, and the count check skips the loop, leaving
        // codeList empty.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // Stored codes are trimmed before wrapping; a row with code "ECM" gives " ECM "
                // and "(ECM)".
                codeList.add(" " + cursor.getString(cursor.getColumnIndex("code")).trim() + " ");
                codeList.add("(" + cursor.getString(cursor.getColumnIndex("code")).trim() + ")");
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Can be reached twice during one start, from the consent callback and directly from onCreate.
     */
    private void initAds() {
        // The first caller flips the flag to true and continues; every later call sees true and
        // returns.
        if (adsInitialized.getAndSet(true))
            return;
        MobileAds.initialize(this);
    }

    /**
     * Enforces no length limit; Find rejects codes longer than 6. With make Ford, pressing P then
     * 0 shows "Ford P0".
     */
    private void appendInput(String text) {
        // Appends to the string shared with Find and the back button.
        currentInput += text;
        displayText.setText(currentMake + " " + currentInput);
        // Short haptic tick, 30 ms.
        vibrator.vibrate(30);
    }

    /**
     * Opens TransActivity on a translation page URL when a network is available, and otherwise
     * shows a "No WWW service" alert and does nothing else.
     */
    private void translateText(String request) {
        // Checked first so TransActivity is started only with a connection.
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
            // URL holds the device language as target, auto-detected source and the UTF-8
            // URL-encoded text; URLEncoder turns spaces into '+'.
            String s = "";
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // reached in practice.
            try {
                s = "https://translate.google.com/?sl=auto&tl=" + language + "&text=" + URLEncoder.encode(request, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            s = s.replace(" ", "%20");
            // TransActivity receives the finished URL in the tranurlref extra.
            Intent intent = new Intent(this, TransActivity.class);
            intent.putExtra("tranurlref", s);
            startActivity(intent);
        }
    }


	/**
	 * Static helper so the Report and menu flows can test connectivity from any context.
	 */
	public static class NetworkChecker {
	    /**
	     * True only when an active network exists and it is both available and connected; with no
	     * active network the first test fails and the others are skipped.
	     */
	    public static boolean isNetworkAvailable(final Context context) {
	        final ConnectivityManager connectivityMgr = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	        return connectivityMgr.getActiveNetworkInfo() != null && connectivityMgr.getActiveNetworkInfo().isAvailable() && connectivityMgr.getActiveNetworkInfo().isConnected();
	    }
	}

    /**
     * Returns false instead of throwing when no app handles the intent, so callers can try a
     * fallback URI.
     */
    private boolean startIntentSafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves the chosen make, then counts back presses toward a review prompt. It either shows the
     * prompt and returns, or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Saved before any other step so the next onCreate restores this make whatever branch
        // follows.
        prefsEditor.putString("current_model", currentMake);
        prefsEditor.commit();
        // Once dontshowagain is true, the counting below is skipped for good and back simply
        // finishes.
        if (!prefs.getBoolean("dontshowagain", false)) {
            // Counts back presses, not starts; the first press stores 1.
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            prefsEditor.putLong("launch_count", launchCount);
            prefsEditor.commit();
            // A stored 0 means no first date yet, so this press becomes the first date and the
            // delay starts now.
            Long firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (firstLaunch == 0) {
                firstLaunch = System.currentTimeMillis();
                prefsEditor.putLong("date_firstlaunch", firstLaunch);
                prefsEditor.commit();
            }
            // ask for a review once the app is used often enough and long enough
            if (launchCount >= REVIEW_LAUNCH_THRESHOLD && System.currentTimeMillis() >= firstLaunch + REVIEW_DELAY_DAYS * DateUtils.DAY_IN_MILLIS) {
                AlertDialog.Builder reviewDialog = new AlertDialog.Builder(this);
                reviewDialog.setMessage("As a regular user of our App would you kindly give a review?").setCancelable(false)
                        .setPositiveButton("Sure No Problem", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The store app URI is tried first; when no app handles it the web
                                // page is tried through startIntentSafely.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.syvemex.cel"));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // The fallback failing is silently ignored, and the flag below
                                    // is still set.
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.syvemex.cel"));
                                    startIntentSafely(intent);
                                }
                                // Set for both outcomes, so the prompt never returns after a Sure
                                // choice.
                                prefsEditor.putBoolean("dontshowagain", true);
                                prefsEditor.commit();
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Resetting the count, while the first date stays, makes the
                                // prompt return after six more back presses.
                                prefsEditor.putLong("launch_count", 0);
                                prefsEditor.commit();
                                finish();
                            }
                        });
                reviewDialog.create().show();
                // Returns without finishing; the dialog is not cancelable, so the activity ends
                // only when a button is chosen.
                return;
            }
        }
        // Reached when the review prompt is not due or already accepted.
        finish();
    }

	/**
	 * Spinner adapter that shows the icon and name of each make for both the closed and the
	 * drop-down view.
	 */
	public class MakerSpinnerAdapter extends ArrayAdapter<String> {
		public MakerSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

        @Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createItemView(position, convertView, parent);
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createItemView(position, convertView, parent);
		}

		/**
		 * Inflates a new maker_spin row on every call, without reusing convertView. It reads
		 * position as an index into both makeNames and makeIcons, which is why the two arrays must
		 * stay aligned.
		 */
		public View createItemView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getLayoutInflater();
			// Passing parent with attachToRoot false applies the row's layout params without
			// adding the row to parent.
			@SuppressLint("ViewHolder") final View view = inflater.inflate(R.layout.maker_spin, parent, false);

			final TextView label = view.findViewById(R.id.textView1);
			label.setText(makeNames[position]);

			final ImageView image = view.findViewById(R.id.imageView1);
			image.setImageResource(makeIcons[position]);

			return view;
		}
	}

	
	/**
	 * Builds the whole screen. The order is window feature, content view, network and TLS setup,
	 * database schema, abbreviations, new-install check, preference restore, ads, spinner and
	 * listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Allows network use on the main thread. The Report flow reads the remote sequence file on
		// the UI thread, which StrictMode's default policy would otherwise stop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

		// Updates the security provider through Play services and builds a TLSv1.2 context; any
		// failure is logged and passed to checkPlayServices.
		try {
			ProviderInstaller.installIfNeeded(getApplicationContext());
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
			// Logs the failure; startup goes on.
			e.printStackTrace();
			checkPlayServices();
		}

		// Must be set before AbbreviationLoadTask and the prefs reads below.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();


        // Created once here and reused by every task run.
        progressDialog = new ProgressDialog(this);


        // Opens or creates cel.db3, then creates the metadata table, the codes table and its index
        // inside one transaction.
        database = openOrCreateDatabase("cel.db3", SQLiteDatabase.OPEN_READWRITE, null);
        // The schema statements run in one transaction, so they commit together at endTransaction.
        database.beginTransaction();
	    database.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'en_US');");

		database.execSQL("CREATE TABLE IF NOT EXISTS codes (_id INTEGER PRIMARY KEY, maker VARCHAR, code VARCHAR, desc VARCHAR);");

		// CREATE INDEX has no IF NOT EXISTS, so it throws on every start after the first; the
		// empty catch keeps that from skipping setTransactionSuccessful.
		try {
			database.execSQL("CREATE INDEX Codes_index ON codes (maker, code);");
		}
		catch (Exception ignore){}

		// Marks the schema work as successful, so endTransaction commits it instead of rolling
		// back.
		database.setTransactionSuccessful();
	    database.endTransaction();


		// On a fresh install ab is loaded from the asset in the background, and loadCodes runs
		// when that finishes; later starts load codeList straight away.
		boolean abAdd = prefs.getBoolean("abbreviations_added", false);
			if (!abAdd) {
				AbbreviationLoadTask abTask = new AbbreviationLoadTask();
				abTask.execute();
			}
			else {
				loadCodes();
			}

        // Reads all codes only to count them; the cursor stays open until Find or onDestroy closes
        // it.
        cursor = database.rawQuery("SELECT * FROM codes", null);
        // Fewer than 2000 rows counts as a new install, so this dialog comes back on every start
        // until an update has filled the table.
        if(cursor.getCount() < 2000)
        {

			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("New Installation");
			builder.setMessage("This app will update manufacturers fault codes when you select update.\n" +
					"The first update will start when you press OK.\nPlease note the first update will take several minutes to complete.");

			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// OK starts VersionCheckTask, whose onPostExecute starts
							// CodeUpdateTask when an update exists.
							VersionCheckTask vcTask = new VersionCheckTask();
							vcTask.execute();
						}
					});



			builder.show();
		}

		// Restores the make saved by onBackPressed, BMW when nothing is saved.
		currentMake = this.prefs.getString("current_model", "BMW");
        // This local prefs hides the field for the rest of onCreate; both come from
        // getDefaultSharedPreferences and read the same stored values.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = prefs.edit();

        // Loads today's ad-open count; date_lastused marks when the count was last reset.
        adClickCount = prefs.getInt("ad_click_count", 0);
        Long dateLastUsed = prefs.getLong("date_lastused", 0L);
        Long curTime = System.currentTimeMillis();

        
        // A full day after the last reset, the count goes back to 0 and now becomes the new reset
        // time. A stored 0 always qualifies, so the first start resets.
        if (curTime >= dateLastUsed + DateUtils.DAY_IN_MILLIS){
            //Reset the ad click count as it is the next day.
            adClickCount = 0;

            dateLastUsed = System.currentTimeMillis();

            //Store the updated count and date.
            mEditor.putInt("ad_click_count", adClickCount);
            mEditor.putLong("date_lastused", dateLastUsed);
            mEditor.commit();
        }


		// Builds the parameter object passed to requestConsentInfoUpdate below.
		d_2.a paramsBuilder = new d_2.a();
		paramsBuilder.b(false);
		d_2 params = paramsBuilder.a();
		consentInfo = f.a(this);
		// The success callback calls f.b and, in that call's callback, runs initAds if
		// consentInfo.canRequestAds(); the failure callback does nothing.
		consentInfo.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					f.b(
							this,
							formError -> {
								if (consentInfo.canRequestAds()) {
									initAds();
								}
							}
					);
				},
				formError -> {
				});

				// Also checked right away, so initAds can run on this start before the callbacks
				// above complete; the flag in initAds makes the second call return early.
				if (consentInfo.canRequestAds()) {
					initAds();
				}

		// Over the daily limit the banner is destroyed and hidden; otherwise an ad is requested
		// only when consentInfo allows it.
		adView = this.findViewById(R.id.adView);
		// With limit 6, a count of 7 or more stops the banner for the rest of the day.
		if(adClickCount > adClickLimit) {
		    if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        }
        else if (consentInfo.canRequestAds()) {
            // A plain AdRequest with no extras.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // Each banner open counts as a click. The count is saved at once and the banner is removed
        // as soon as the count passes the limit.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() { 
                // Static count, so onCreate and onResume see the same value within the process.
                adClickCount = adClickCount + 1;
                SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                mEditor.putInt("ad_click_count", adClickCount);
                mEditor.commit();
                // Same test as in onCreate, applied right after the seventh open.
                if(adClickCount > adClickLimit) {
                    if (adView != null) {
                        adView.destroy();
                        adView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

		// Spinner entries are the makeNames strings, so currentMake can be matched against them
		// directly.
		Spinner makerSpinner = findViewById(R.id.Spinner_makers);
		SpinnerAdapter adapter = new MakerSpinnerAdapter(this, R.layout.maker_spin, makeNames);
		makerSpinner.setAdapter(adapter);
		
		// Selects the saved make by exact string match; a saved value not in makeNames leaves the
		// first entry selected.
		for(int i = 0; i < makerSpinner.getCount(); i++){
		    if(makerSpinner.getItemAtPosition(i).equals(currentMake)){
		        makerSpinner.setSelection(i);
		        break;
		    }
		}
		    
	    // Each selection clears the typed code, so a code is always searched under the make it was
	    // typed for.
	    makerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	        public void onItemSelected(AdapterView parent, View view, int pos, long id)
	        {
		        // This hint text also tells the long-press handler that no search has run since
		        // the make changed.
		        displayText.setText("Long press to share results\n\nPress Options for more");
				currentMake = makerSpinner.getItemAtPosition(pos).toString();
				// Clears only the input; lastCode keeps the previous search for the long-press
				// checks.
				currentInput = "";
	        }
	
	        public void onNothingSelected(AdapterView parent)
	        {
	            // Only sets the text; currentMake is not changed here.
	            displayText.setText("BMW");
	        }
	    });

		// Tapping the image opens the store page of another app: the market URI first, then the
		// web URL, then a toast asking to install the store app.
		ImageView MotImageView = findViewById(R.id.imageView_mot);
	MotImageView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.mot"));
			// startIntentSafely returns false when nothing handles the URI, which moves on to the
			// next fallback.
			if (!startIntentSafely(intent)) {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.mot"));

				if (!startIntentSafely(intent))
					Toast.makeText(MainActivity.this, "Install Google Play App", Toast.LENGTH_SHORT).show();

			}
		}
	});


	    // appendInput and the back button use this service.
	    vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
   	
	    // Find runs the whole lookup: maker mapping, exact code query, Generic fallback, text
	    // clean-up, abbreviation links, and hints on a miss.
	    buttonFind = findViewById(R.id.ButtonFind);
	    buttonFind.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		// Every path ends by copying currentInput into lastCode and clearing currentInput, so the
		// next key press starts a new code.
		buttonFind.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("Range")
            @Override
            public void onClick(View v) {
	        	// map the selected make to the maker name used in the codes table
		        String prefixMake = currentMake;
                // Valid codes are 1 to 6 characters; an empty or longer input goes to the
                // "Incorrect code length" branch at the end.
                if(currentInput.length() > 0 && currentInput.length() <= 6)
                {
	        	// Makes not listed here, such as Ford, Honda or BMW, keep their own name; for
	        	// example Skoda and Seat both search under AudiVW.
	        	if(currentMake.equals("Alfa Romeo")) prefixMake = "AlfaRomeo";
	        	if(currentMake.equals("Audi")) prefixMake = "AudiVW";
	        	if(currentMake.equals("Buick")) prefixMake = "GM";
	        	if(currentMake.equals("Cadillac")) prefixMake = "GM";
	        	if(currentMake.equals("Chevrolet")) prefixMake = "GM";
	        	if(currentMake.equals("Chrysler")) prefixMake = "Dodge";
	        	if(currentMake.equals("Dacia")) prefixMake = "Renault";
	        	if(currentMake.equals("Eagle")) prefixMake = "Dodge";	          		
	        	if(currentMake.equals("Geo")) prefixMake = "GM";
	        	if(currentMake.equals("GMC")) prefixMake = "GM";
	        	if(currentMake.equals("Hummer")) prefixMake = "GM";	        	
	        	if(currentMake.equals("Jeep")) prefixMake = "Dodge";	        	
	        	if(currentMake.equals("Land Rover")) prefixMake = "LandRover";
	        	if(currentMake.equals("Lincoln")) prefixMake = "Ford";
                if(currentMake.equals("Mercury")) prefixMake = "Ford";
                if(currentMake.equals("MG")) prefixMake = "Rover";
                if(currentMake.equals("Mini")) prefixMake = "BMW";	        	
	        	if(currentMake.equals("Oldsmobile")) prefixMake = "Ford";
	        	if(currentMake.equals("Opel")) prefixMake = "GM";
	        	if(currentMake.equals("Peugeot")) prefixMake = "Citroen";
	        	if(currentMake.equals("Pontiac")) prefixMake = "GM";
	        	if(currentMake.equals("Plymouth")) prefixMake = "Dodge";
	        	if(currentMake.equals("Samsung")) prefixMake = "Renault";	        	
	        	if(currentMake.equals("Saturn")) prefixMake = "GM";
	        	if(currentMake.equals("Skoda")) prefixMake = "AudiVW";
	        	if(currentMake.equals("Scion")) prefixMake = "Toyota";
	        	if(currentMake.equals("Smart")) prefixMake = "Mercedes";	        	
	        	if(currentMake.equals("Seat")) prefixMake = "AudiVW";
	        	if(currentMake.equals("Vauxhall")) prefixMake = "GM";	        	
	        	if(currentMake.equals("VW")) prefixMake = "AudiVW";	        	
	        	if(currentMake.equals("Great Wall")) prefixMake = "GreatWall";

                if(currentInput.length() > 0 && currentInput.length() <= 6) {
                    // Exact match on code and mapped maker. currentInput holds only keypad
                    // characters, the letters P, C, U, B, A, E, D, F and digits.
                    String SQL = ("SELECT desc FROM codes WHERE code='" + currentInput + "'" + " AND maker='" + prefixMake + "'");
                    // Closes the previous cursor (first the row-count cursor from onCreate, later
                    // the last lookup) before the field is replaced.
                    cursor.close();
                    cursor = database.rawQuery(SQL, null);
                    // On zero rows this finds nothing, and the count check below leaves text
                    // empty.
                    cursor.moveToFirst();
                }
                else {
                    lastCode = currentInput;
                    currentInput = "";
                    return;
                }
                // Stays empty on a miss in both the maker and Generic queries; the hit and miss
                // branches below test for that.
                String text = "";
                // join the distinct descriptions, separated by OR
                if (cursor.getCount() > 0) {
                    String lastText = "";
                    // Skips a description only when it equals the previous row after trimming and
                    // lower-casing. Rows "Sensor A", "sensor a", "Sensor B" give "\n Sensor A \n
                    // OR\n Sensor B \n OR".
                    while (!cursor.isAfterLast()) {
                        if (!cursor.getString(cursor.getColumnIndex("desc")).trim().toLowerCase().equals(lastText))
                            text += "\n " + cursor.getString(cursor.getColumnIndex("desc")).trim() + " \n OR";
                        lastText = cursor.getString(cursor.getColumnIndex("desc")).trim().toLowerCase();
                        cursor.moveToNext();
                    }
                    // Cuts the text at the last " OR" and adds a space, so the example ends as "\n
                    // Sensor A \n OR\n Sensor B \n ".
                    if (text.contains(" OR"))
                        text = text.substring(0, text.lastIndexOf(" OR")) + " ";
                }
                // fall back to the generic code table
                if (text.equals("")) {
                    // Looks the same code up under maker Generic.
                    String SQL = "SELECT desc FROM codes WHERE code='" + currentInput + "'" + " AND maker='Generic'";
                    cursor.close();
                    cursor = database.rawQuery(SQL, null);
                    cursor.moveToFirst();
                    // Only the first Generic row is used, marked with " (generic)".
                    if (cursor.getCount() > 0)
                        text = "\n " + cursor.getString(cursor.getColumnIndex("desc")).trim() + " (generic)";
                }
                // Hit branch: clean up the description text, add abbreviation links and colours,
                // then show it.
                if (!text.equals("")) {
                    // On a hit, the report state is cleared and offerShare is set to true, so the
                    // long-press dialog offers sharing rather than Report.
                    reportText = "";
                    reportCode = "";
                    offerShare = true;

                    // Puts SCP in brackets, the "(CODE)" form that codeList entries can match.
                    text = text.replace("(Non SCP)", "Non (SCP)");

                    // These prefixes lose their slash before slashes are spaced out, so "LF/RF
                    // sensor" becomes "LF RF sensor" rather than "LF / RF sensor".
                    text = text.replace("LF/", "LF ");
                    text = text.replace("RF/", "RF ");
                    text = text.replace("LR/", "LR ");
                    text = text.replace("RR/", "RR ");

                    // Every slash gets a space on each side; text that already had spaces around a
                    // slash then has doubles, which the next two replaces shrink back, so both
                    // "a/b" and "a / b" end as "a / b".
                    text = text.replace("/", " / ");
                    text = text.replace("   /   ", " / ");
                    text = text.replace("  /  ", " / ");

                    // Joins pairs split by the slash spacing again, such as " A / C " back to "
                    // A/C ". Only pairs with a space on both sides match.
                    text = text.replace(" A / C ", " A/C ");
                    text = text.replace(" D / C ", " D/C ");
                    text = text.replace(" A / I ", " A/I ");
                    text = text.replace(" A / B ", " A/B ");
                    text = text.replace(" A / T ", " A/T ");
                    text = text.replace(" A / F ", " A/F ");
                    text = text.replace(" A / D ", " A/D ");
                    text = text.replace(" O / P ", " O/P ");
                    text = text.replace(" I / P ", " I/P ");
                    text = text.replace(" I / M ", " I/M ");
                    text = text.replace(" I / O ", " I/O ");
                    text = text.replace(" O / D ", " O/D ");
                    text = text.replace(" K / D ", " K/D ");
                    text = text.replace(" M / C ", " M/C ");
                    text = text.replace(" M / T ", " M/T ");
                    text = text.replace(" N / V ", " N/V ");
                    text = text.replace(" P / B ", " P/B ");
                    text = text.replace(" P / E ", " P/E ");
                    text = text.replace(" P / N ", " P/N ");
                    text = text.replace(" P / S ", " P/S ");
                    text = text.replace(" W / B ", " W/B ");

                    // Joins fractions the same way, so " 3 / 4 " becomes " 3/4 "; only the pairs
                    // listed here are joined.
                    text = text.replace(" 1 / 2 ", " 1/2 ");
                    text = text.replace(" 2 / 2 ", " 2/2 ");
                    text = text.replace(" 3 / 1 ", " 3/1 ");
                    text = text.replace(" 3 / 2 ", " 3/2 ");
                    text = text.replace(" 3 / 3 ", " 3/3 ");
                    text = text.replace(" 1 / 4 ", " 1/4 ");
                    text = text.replace(" 2 / 4 ", " 2/4 ");
                    text = text.replace(" 3 / 4 ", " 3/4 ");
                    text = text.replace(" 4 / 4 ", " 4/4 ");
                    text = text.replace(" 1 / 6 ", " 1/6 ");
                    text = text.replace(" 2 / 6 ", " 2/6 ");
                    text = text.replace(" 3 / 6 ", " 3/6 ");
                    text = text.replace(" 4 / 6 ", " 4/6 ");
                    text = text.replace(" 5 / 6 ", " 5/6 ");
                    text = text.replace(" 6 / 6 ", " 6/6 ");

                    // The header "make code" is added in front. Its length, currentMake + 1 +
                    // currentInput, is what the bold and red spans below cover: "Ford P0300" is 4
                    // + 1 + 5 = 10 characters.
                    text = currentMake + " " + currentInput + text;
                    // Built after all text changes, since span offsets are positions in this final
                    // string.
                    SpannableString span = new SpannableString(text);
                    // make known abbreviations clickable
                    for (int i = 0; i < codeList.size(); i++) {
                        // Entries keep their spaces or brackets, so " ECM " does not match inside
                        // a longer word.
                        currentWord = codeList.get(i);
                        // Case-insensitive search; only the first occurrence of each entry gets a
                        // link.
                        int indexOfTapableString = text.toLowerCase().indexOf(currentWord.toLowerCase());

                        // A link covers the full entry length, including its spaces or brackets.
                        if (indexOfTapableString >= 0) {
                            span.setSpan(new ClickableSpan() {
                                @Override        // show the abbreviation's meaning on link click
                                public void onClick(View view) {
                                    // Reads this span's bounds back from the TextView text, so
                                    // each link resolves its own word.
                                    int start = ((Spanned) ((TextView) view).getText()).getSpanStart(this);
                                    int end = ((Spanned) ((TextView) view).getText()).getSpanEnd(this);
                                    String word = ((Spanned) ((TextView) view).getText()).subSequence(start, end).toString();
                                    String abDesc = "";
                                    // Strips brackets, hyphens and spaces, so "(ECM)" or " ECM "
                                    // both become "ECM".
                                    word = word.replace("(", "");
                                    word = word.replace(")", "");
                                    word = word.replace("-", "");
                                    word = word.trim();
                                    String SearchCode = "";
                                    // Upper-cases the word for the ab lookup; only the exact word
                                    // "generic" is left as is.
                                    if (!word.equals("generic"))
                                        SearchCode = word.toUpperCase();
                                    else SearchCode = word;

                                    // Bound parameter; the first matching row's desc becomes the
                                    // message, and no match gives an empty message.
                                    Cursor abCursor = database.rawQuery("SELECT * FROM ab WHERE code=?", new String[]{SearchCode});
                                    abCursor.moveToFirst();

                                    // Without a row, abDesc stays empty and the dialog shows only
                                    // the title.
                                    if (abCursor.getCount() > 0)
                                        abDesc = abCursor.getString(abCursor.getColumnIndex("desc")).trim();

                                    abCursor.close();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setIcon(R.drawable.ic_launcher);
                                    builder.setTitle(SearchCode);
                                    builder.setMessage(abDesc);
                                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }, indexOfTapableString, indexOfTapableString + codeList.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Bold red header over the "make code" prefix computed above.
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, currentMake.length() + currentInput.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(Color.RED), 0, currentMake.length() + currentInput.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // make OR red
                    Pattern orPattern = Pattern.compile("\\bOR\\b");
                    // The \b boundaries stop OR inside words such as MOTOR from turning red; the
                    // flag 0 gives default span behaviour.
                    Matcher orMatcher = orPattern.matcher(span);
                    // Every standalone OR is coloured, including the separators added by the join
                    // above.
                    while (orMatcher.find())
                        span.setSpan(new ForegroundColorSpan(Color.RED), orMatcher.start(), orMatcher.end(), 0);
                    // The whole styled span becomes the text, so the share and copy actions later
                    // read its plain characters.
                    displayText.setText(span);
                    // Replaces the scrolling method set at setup; LinkMovementMethod still scrolls
                    // and also passes taps to the clickable spans.
                    displayText.setMovementMethod(LinkMovementMethod.getInstance());

                    // lastCode keeps the found code for the long-press dialog.
                    lastCode = currentInput;
                    currentInput = "";
                } else {
                    // On a miss, offerShare is set to false and the make and code are kept in
                    // reportText and reportCode for the Report email.
                    offerShare = false;
                    // The email body keeps the make as shown, not the mapped maker name.
                    reportText = currentMake + " " + currentInput;
                    reportCode = currentInput;
                    // Hints depend on length and leading characters; a single digit such as "7"
                    // gets a padding hint, and a single letter such as "P" asks for digits after
                    // it.
                    if (currentInput.length() == 1) {
                        boolean ifNumber = false;
                        try {
                            Integer.parseInt(currentInput);
                            ifNumber = true;
                        } catch (NumberFormatException nf) {
                        }
                        if (!ifNumber)
                            displayText.setText(currentMake + " " + currentInput + "\n\nInput some numbers after the character '" + currentInput);
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 0");
                    } else if (currentInput.length() == 4) {
                        // For 4 characters: a leading 0 suggests dropping it or adding P; another
                        // leading letter or digit suggests P; and a leading P, as in "P420",
                        // suggests padding with 0.
                        if (currentInput.substring(0, 1).equals("0"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match, try removing leading zero OR firstchar code with P");
                        else if (!currentInput.substring(0, 1).equals("P"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match, try firstcharing code with P");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 0");
                    } else if (currentInput.length() == 3) {
                        // Same pattern for 3 characters, suggesting P0 or padding with 00.
                        if (currentInput.substring(0, 1).equals("0"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zero OR firstchar code with P0");
                        else if (!currentInput.substring(0, 1).equals("P"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try firstcharing code with P0");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 00");
                    } else if (currentInput.length() == 2) {
                        // Same pattern for 2 characters, suggesting P00 or padding with 000.
                        if (currentInput.substring(0, 1).equals("0"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zero OR firstchar code with P00");
                        else if (!currentInput.substring(0, 1).equals("P"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try firstcharing code with P00");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 000");
                    } else {
                        // Only lengths 5 and 6 reach here, so substring(0, 3) is in range. "00123"
                        // gets the P0 hint, and "P0999" ends with the report prompt.
                        if (currentInput.substring(0, 3).equals("000"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zeros OR firstchar code with P00");
                        else if (currentInput.substring(0, 2).equals("00"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zeros OR firstchar code with P0");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo code match\nLong press to report code!");
                    }
                    // lastCode is kept for the Report checks in the long-press dialog.
                    lastCode = currentInput;
                    currentInput = "";
                }
                }
                else
                {
    	        	// Reached for an empty code or one over 6 characters; lastCode then holds it,
    	        	// and a long press rejects it by length.
    	        	displayText.setText(currentMake + " " + currentInput + "\n\nIncorrect code length");
                	lastCode = currentInput;
                	currentInput = "";
                }
	        }
        });
	    
		// Bound after the Find listener is registered; the listeners read this field only when
		// they fire.
		displayText = findViewById(R.id.textView2);
		displayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
        // Lets long results scroll until the first hit switches the view to link movement.
        displayText.setMovementMethod(new ScrollingMovementMethod());

        // Builds a fresh dialog on each long press. Buttons 1 to 3 depend on offerShare, while
        // Fix, Translate and Cancel are always set.
        displayText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // With no search yet there is nothing to act on; the dialog is not shown.
                if(lastCode.length() < 1){
                    Toast.makeText(getApplicationContext(), "Search First", Toast.LENGTH_SHORT).show();
                	return false;
                }
                else if(lastCode.length() > 6) return false;
                else if((displayText.getText().toString().contains("Long press to share results"))) {
                    Toast.makeText(getApplicationContext(), "Search First", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Screen width, used at the end to make the dialog 90% wide.
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;


                // Custom dialog with a make logo, titled with the make and the last searched code.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.results_lpress);
                dialog.setTitle(currentMake + " " + lastCode);
                ImageView dialogImage = dialog.findViewById(R.id.dialog_image);
                // The launcher icon stays only when currentMake matches none of the names below;
                // every entry of makeNames has a line.
                dialogImage.setImageResource(R.drawable.ic_launcher);

                // This chain pairs each make name with the same drawable as in makeIcons, so a new
                // make needs a line here as well.
                if(currentMake.equals("Acura")) dialogImage.setImageResource(R.drawable.make_acura);
                if(currentMake.equals("Alfa Romeo")) dialogImage.setImageResource(R.drawable.make_alfa);
                if(currentMake.equals("Audi")) dialogImage.setImageResource(R.drawable.make_audi);
                if(currentMake.equals("Buick")) dialogImage.setImageResource(R.drawable.make_buick);
                if(currentMake.equals("BMW")) dialogImage.setImageResource(R.drawable.make_bmw);
                if(currentMake.equals("Citroen")) dialogImage.setImageResource(R.drawable.make_cit);
                if(currentMake.equals("Cadillac")) dialogImage.setImageResource(R.drawable.make_cad);
                if(currentMake.equals("Chevrolet")) dialogImage.setImageResource(R.drawable.make_chev);
                if(currentMake.equals("Chrysler")) dialogImage.setImageResource(R.drawable.make_chry);
                if(currentMake.equals("Daewoo")) dialogImage.setImageResource(R.drawable.make_daewoo);
                if(currentMake.equals("Dodge")) dialogImage.setImageResource(R.drawable.make_dodge);
                if(currentMake.equals("Daihatsu")) dialogImage.setImageResource(R.drawable.make_dai);
                if(currentMake.equals("Dacia")) dialogImage.setImageResource(R.drawable.make_dacia);
                if(currentMake.equals("Eagle")) dialogImage.setImageResource(R.drawable.make_eagle);
                if(currentMake.equals("Fiat")) dialogImage.setImageResource(R.drawable.make_fiat);
                if(currentMake.equals("Ford")) dialogImage.setImageResource(R.drawable.make_ford);
                if(currentMake.equals("GM")) dialogImage.setImageResource(R.drawable.make_gm);
                if(currentMake.equals("Geo")) dialogImage.setImageResource(R.drawable.make_geo);
                if(currentMake.equals("GMC")) dialogImage.setImageResource(R.drawable.make_gmc);
                if(currentMake.equals("Honda")) dialogImage.setImageResource(R.drawable.make_hon);
                if(currentMake.equals("Hyundai")) dialogImage.setImageResource(R.drawable.make_hyundai);
                if(currentMake.equals("Hummer")) dialogImage.setImageResource(R.drawable.make_hum);
                if(currentMake.equals("Infiniti")) dialogImage.setImageResource(R.drawable.make_infiniti);
                if(currentMake.equals("Isuzu")) dialogImage.setImageResource(R.drawable.make_isuzu);
                if(currentMake.equals("Jaguar")) dialogImage.setImageResource(R.drawable.make_jag);
                if(currentMake.equals("Jeep")) dialogImage.setImageResource(R.drawable.make_jeep);
                if(currentMake.equals("Kia")) dialogImage.setImageResource(R.drawable.make_kia);
                if(currentMake.equals("Lexus")) dialogImage.setImageResource(R.drawable.make_lexus);
                if(currentMake.equals("Lada")) dialogImage.setImageResource(R.drawable.make_lada);
                if(currentMake.equals("Land Rover")) dialogImage.setImageResource(R.drawable.make_lrover);
                if(currentMake.equals("Lincoln")) dialogImage.setImageResource(R.drawable.make_lincoln);
                if(currentMake.equals("Mazda")) dialogImage.setImageResource(R.drawable.make_maz);
                if(currentMake.equals("Mercedes")) dialogImage.setImageResource(R.drawable.make_merc);
                if(currentMake.equals("Mitsubishi")) dialogImage.setImageResource(R.drawable.make_mit);
                if(currentMake.equals("Mercury")) dialogImage.setImageResource(R.drawable.make_mercury);
                if(currentMake.equals("MG")) dialogImage.setImageResource(R.drawable.make_mg);
                if(currentMake.equals("Mini")) dialogImage.setImageResource(R.drawable.make_mini);
                if(currentMake.equals("Nissan")) dialogImage.setImageResource(R.drawable.make_nissan);
                if(currentMake.equals("Oldsmobile")) dialogImage.setImageResource(R.drawable.make_olds);
                if(currentMake.equals("Opel")) dialogImage.setImageResource(R.drawable.make_opel);
                if(currentMake.equals("Peugeot")) dialogImage.setImageResource(R.drawable.make_peug);
                if(currentMake.equals("Pontiac")) dialogImage.setImageResource(R.drawable.make_pontiac);
                if(currentMake.equals("Plymouth")) dialogImage.setImageResource(R.drawable.make_plymouth);
                if(currentMake.equals("Porsche")) dialogImage.setImageResource(R.drawable.make_porsche);
                if(currentMake.equals("Renault")) dialogImage.setImageResource(R.drawable.make_renault);
                if(currentMake.equals("Rover")) dialogImage.setImageResource(R.drawable.make_rover);
                if(currentMake.equals("Saab")) dialogImage.setImageResource(R.drawable.make_saab);
                if(currentMake.equals("Skoda")) dialogImage.setImageResource(R.drawable.make_skoda);
                if(currentMake.equals("Subaru")) dialogImage.setImageResource(R.drawable.make_sub);
                if(currentMake.equals("Samsung")) dialogImage.setImageResource(R.drawable.make_samsung);
                if(currentMake.equals("Saturn")) dialogImage.setImageResource(R.drawable.make_saturn);
                if(currentMake.equals("Scion")) dialogImage.setImageResource(R.drawable.make_scion);
                if(currentMake.equals("Smart")) dialogImage.setImageResource(R.drawable.make_smart);
                if(currentMake.equals("Seat")) dialogImage.setImageResource(R.drawable.make_seat);
                if(currentMake.equals("Suzuki")) dialogImage.setImageResource(R.drawable.make_suz);
                if(currentMake.equals("Toyota")) dialogImage.setImageResource(R.drawable.make_toy);
                if(currentMake.equals("Volvo")) dialogImage.setImageResource(R.drawable.make_volvo);
                if(currentMake.equals("Vauxhall")) dialogImage.setImageResource(R.drawable.make_vaux);
                if(currentMake.equals("VW")) dialogImage.setImageResource(R.drawable.make_vw);
				if (currentMake.equals("Great Wall")) dialogImage.setImageResource(R.drawable.make_gw);

                // Six buttons from the results_lpress layout; the first three are hidden and each
                // branch shows the ones it needs.
                Button dialogButton1 = dialog.findViewById(R.id.dbutton1);
                Button dialogButton2 = dialog.findViewById(R.id.dbutton2);
                Button dialogButton3 = dialog.findViewById(R.id.dbutton3);
                Button dialogButton4 = dialog.findViewById(R.id.dbutton4);
                Button dialogButton5 = dialog.findViewById(R.id.dbutton5);
                Button dialogButton6 = dialog.findViewById(R.id.dbutton6);
                // Hidden first so that only the buttons of the chosen branch show.
                dialogButton1.setVisibility(View.GONE);
                dialogButton2.setVisibility(View.GONE);
                dialogButton3.setVisibility(View.GONE);

                // Read at each long press, so translateText uses the locale current at the last
                // press.
                language = Locale.getDefault().getLanguage();
                if(language.equals("en"))
                    dialogButton5.setVisibility(View.GONE);
                else dialogButton5.setVisibility(View.VISIBLE);

                // offerShare is false after a miss, so that branch shows only Report in button 2;
                // after a hit or a sent report it shows Share, Copy and possibly SMS.
                if (!offerShare) {
                    dialogButton2.setVisibility(View.VISIBLE);
                    dialogButton2.setText("Report");

                        // Asks for confirmation, then sends the report only after several checks:
                        // code shape, connectivity and an up-to-date code database.
                        dialogButton2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("Report Missing Code?");
                                builder.setIcon(R.drawable.ic_launcher);
                                builder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // A one-character code is never reported.
                                                if(lastCode.length() == 1) return;
                                                // Codes shorter than 4 that contain any keypad
                                                // letter are dropped; "P42" returns here while "420"
                                                // goes on.
                                                if(lastCode.length() < 4 && (lastCode.contains("P") || lastCode.contains("C") ||
                                                            lastCode.contains("U") || lastCode.contains("B") ||
                                                            lastCode.contains("A") || lastCode.contains("D") || lastCode.contains("E") || lastCode.contains("F")))
                                                    return;
                                                // Stays empty for codes of 5 or more characters.
                                                String firstchar = "";
                                                // A 4-character code starting with P or U returns
                                                // here; "P420" stops, and "1234" goes on.
                                                if(lastCode.length() < 5) {
                                                    firstchar = lastCode.substring(0, 1);
                                                    if (firstchar.equals("P") || firstchar.equals("U"))
                                                        return;
                                                }
                                                // Toast and stop when offline; nothing is sent.
                                                if (!NetworkChecker.isNetworkAvailable(MainActivity.this)) {
                                                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                // Holds the first line of the sequence file. It
                                                // stays empty when the request fails, and then the
                                                // checks below skip the report.
                                                String input = "";

                                                // read the number of the latest published fault code update
                                                try {

                                                    // Same sequence file as VersionCheckTask reads; this
                                                    // request runs on the UI thread.
                                                    URL url2 = new URL("https://dl.dropboxusercontent.com/s/bbbejnmpch8fve1/lastsequence.txt?dl=0");
                                                    // The https URL gives an HttpsURLConnection, stored
                                                    // in the shared HttpURLConnection field.
                                                    connection = (HttpsURLConnection) url2.openConnection();

                                                    // Both timeouts are 9000 ms, so the UI can wait that
                                                    // long for each.
                                                    connection.setReadTimeout(timeoutMillis);
                                                    connection.setConnectTimeout(timeoutMillis);

                                                    connection.setRequestMethod("GET");
                                                    connection.setDoInput(true);
                                                    connection.connect();


                                                    // Only the first line is read; it should hold the
                                                    // latest update number.
                                                    InputStream in = connection.getInputStream();
                                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                                    input = reader.readLine();
                                                    in.close();
                                                    reader.close();
                                                } catch (ConnectTimeoutException e) {
                                                    updateAvailable = false;
                                                    connectionError = "Connection timed out";
                                                    progressDialog.setMessage("Connection timed out");
                                                    Toast.makeText(MainActivity.this, "Connection timed out", Toast.LENGTH_LONG).show();
                                                } catch (IOException e) {
                                                    updateAvailable = false;
                                                    connectionError = "Connection timed out";
                                                    progressDialog.setMessage("Connection time out");
                                                    Toast.makeText(MainActivity.this, "Connection timed out", Toast.LENGTH_LONG).show();
                                                }

                                                // A null or empty line, such as after a failed
                                                // request, skips the report without a message.
                                                if (input != null && !TextUtils.isEmpty(input)) {
                                                    // One to four characters are accepted, that is
                                                    // update numbers up to 9999.
                                                    if(input.length() > 0 && input.length() <= 4) {
                                                        // Also updates the shared field, so a later
                                                        // CodeUpdateTask run uses this value.
                                                        latestUpdateNumber = Integer.parseInt(input);
                                                        // offer to install newer fault codes before reporting a missing code
                                                        int currentUpdateNumber = prefs.getInt("prefs_device_update_number", 0);

                                                        // A device behind the latest update is asked to
                                                        // install it, and the report stops here whatever the
                                                        // answer.
                                                        if (currentUpdateNumber < latestUpdateNumber) {


                                                            // Yes runs the same version check and download chain
                                                            // as the Update menu item.
                                                            AlertDialog.Builder builder9 = new AlertDialog.Builder(MainActivity.this);
                                                            builder9.setTitle("You have not installed the latest fault codes");
                                                            builder9.setMessage("Install them now?");
                                                            builder9.setPositiveButton("Yes",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.cancel();
                                                                            // A new task instance each time.
                                                                            VersionCheckTask vcTask = new VersionCheckTask();
                                                                            vcTask.execute();
                                                                        }
                                                                    });
                                                            builder9.setNegativeButton("No",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });
                                                            builder9.show();

                                                            return;
                                                        }
                                                        // Resetting offerShare means the next long press shows
                                                        // Share and Copy instead of Report.
                                                        offerShare = true;
                                                        // reportCode comes from a miss, so it already passed
                                                        // Find's 1 to 6 length check.
                                                        if (reportCode.length() > 0 && reportCode.length() <= 6) {
                                                            if (!NetworkChecker.isNetworkAvailable(MainActivity.this)) {
                                                                Toast.makeText(getApplicationContext(), "No connection", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }

                                                            // Mail intent opened through a chooser.
                                                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                                                            // The message/rfc822 type narrows the chooser to
                                                            // mail apps.
                                                            emailIntent.setType("message/rfc822");
                                                            // EXTRA_EMAIL takes an array of recipient addresses.
                                                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@apps.example"});
                                                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check Engine Light Missing Code");
                                                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, reportText);
                                                            try {
                                                                // The missing-handler exception is caught and
                                                                // ignored.
                                                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                                            } catch (ActivityNotFoundException ex) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            });
                                            // No only closes the confirmation.
                                            builder.setNegativeButton("No",
                                                     new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            dialog.dismiss();
                                                        }
                                                    });


                                            builder.show();
                                        }
                        });


                } else {
                    // Share sends the shown text as plain text, with make and code as subject.
                    dialogButton1.setVisibility(View.VISIBLE);
                    dialogButton1.setText("Share");
                    dialogButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Implicit ACTION_SEND shown through a titled chooser.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentMake + " " + lastCode);
                            // getText().toString() drops the spans, so the colours and links are
                            // not shared.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, displayText.getText().toString());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Check Engine Light"));
                        }
                    });

                    dialogButton2.setVisibility(View.VISIBLE);
                    dialogButton2.setText("Copy");
                    dialogButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Uses the legacy android.text ClipboardManager, which copies a plain
                            // string.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(displayText.getText().toString());
                            Toast.makeText(MainActivity.this, "Text Copied To Clipboard", Toast.LENGTH_LONG).show();
                        }
                    });


                    // SMS is offered only on devices whose phone type is not PHONE_TYPE_NONE.
                    TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                        dialogButton3.setVisibility(View.VISIBLE);
                        dialogButton3.setText("SMS");
                        dialogButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                        dialogButton3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // smsto: without a number leaves the recipient to the user, and
                                // sms_body fills in the message.
                                Uri uri = Uri.parse("smsto:");
                                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                                i.putExtra("sms_body", displayText.getText().toString());
                                startActivity(i);
                            }
                        });
                    }
                }
                    // Fix opens a web search for repairs of this make and code, with two sites
                    // excluded through -site: terms.
                    dialogButton4.setText("Fix");
                    dialogButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // currentMake goes into the query as is, so "Land Rover" keeps its
                            // space.
                            String search = "http://www.google.com/search?q=Repair+DTC+" + currentMake + "+" + lastCode + "+-site:engine-codes.com+-site:obd-codes.com";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(search));
                            startActivity(intent);
                        }
                    });

                    // Translate sends the whole shown text, header included, to translateText.
                    dialogButton5.setText("Translate");
                    dialogButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            translateText(displayText.getText().toString());
                        }
                    });

                    // Cancel only dismisses.
                    dialogButton6.setText("Cancel");
                    dialogButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog is shown before its window size is changed.
                    dialog.show();
                    // Integer division runs first: a width of 1080 gives 1080 / 10 * 9 = 972
                    // pixels.
                    dialog.getWindow().setLayout(width / 10 * 9, WindowManager.LayoutParams.WRAP_CONTENT);
                    // Returns false on every path, also after the dialog is shown.
                    return false;
                }
        });

		// Keypad setup: the letters P, C, U, B, A, E, D, F and the ten digits each append one
		// character through appendInput, which limits the characters a code can hold.
		buttonP = findViewById(R.id.ButtonP);

		buttonP.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonP.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("P");
			}
		});
		
		buttonC = findViewById(R.id.ButtonC);

		buttonC.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonC.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("C");
			}
		});
		
		buttonU = findViewById(R.id.ButtonU);

		buttonU.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonU.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("U");
			}
		});
		
		buttonB = findViewById(R.id.ButtonB);

		buttonB.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonB.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("B");
			}
		});
		
		buttonBack = findViewById(R.id.ButtonBack);

		buttonBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		// Deletes the last character, if any. It still refreshes the display and vibrates on empty
		// input.
		buttonBack.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {

				// The length guard prevents substring(0, -1) on an empty string.
				if (currentInput.length() > 0) {
					currentInput = currentInput.substring(0, currentInput.length() - 1);
				}
				displayText.setText(currentMake + " " + currentInput);
				vibrator.vibrate(30L);
			}
		});
		
		button1 = findViewById(R.id.Button1);
		button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button1.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("1");
			}
		});

		button2 = findViewById(R.id.Button2);
		button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button2.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("2");
			}
		});

		button3 = findViewById(R.id.Button3);
		button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button3.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("3");
			}
		});

		button4 = findViewById(R.id.Button4);
		button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button4.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("4");
			}
		});
		
		button5 = findViewById(R.id.Button5);
		button5.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button5.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("5");
			}
		});

		button6 = findViewById(R.id.Button6);
		button6.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button6.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("6");
			}
		});

		button7 = findViewById(R.id.Button7);
		button7.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button7.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("7");
			}
		});

		button8 = findViewById(R.id.Button8);
		button8.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button8.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("8");
			}
		});

		button9 = findViewById(R.id.Button9);
		button9.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button9.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("9");
			}
		});
		
		button0 = findViewById(R.id.Button0);
		button0.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button0.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("0");
			}
		});

		// Letter keys A, E, D and F follow the same pattern as P, C, U and B.
		buttonHexA = findViewById(R.id.ButtonA);
		buttonHexA.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexA.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("A");
			}
		});

		buttonHexE = findViewById(R.id.ButtonE);
		buttonHexE.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexE.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("E");
			}
		});

		buttonHexD = findViewById(R.id.ButtonD);
		buttonHexD.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexD.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("D");
			}
		});

		buttonHexF = findViewById(R.id.ButtonF);
		buttonHexF.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexF.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("F");
			}
		});
		
	    // The on-screen button opens the options menu through the overridden openOptionsMenu.
	    menuButton = findViewById(R.id.button_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
			
		});

     }

    /**
     * Sends every menu choice to showDialog with the item id, which calls onCreateDialog. That
     * method returns null, so nothing is cached and each choice runs it again.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Item ids 1 to 4 come from onCreateOptionsMenu.
        showDialog(item.getItemId());
        return true;
    }

    /**
     * Ids and order values 1 to 4 match the branches in onCreateDialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 1, "Acronyms");
        menu.add(0, 2, 2, "Update");
        menu.add(0, 3, 3, "Share");
        menu.add(0, 4, 4, "Privacy");
        return true;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Runs the menu action for each id and always returns null. The update prompt is built and
     * shown inside it, so no dialog goes back to showDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        // Acronyms opens the Acronymns activity.
        if (id == 1) {
            Intent i = new Intent(getApplicationContext(), Acronymns.class);
            startActivity(i);
            return null;
        }

        // Update asks first, then checks the network and starts the version check and download
        // chain.
        if (id == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Get Latest Codes?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Offline, a toast shows and no task starts.
                    if (!NetworkChecker.isNetworkAvailable(MainActivity.this)) {
                        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_LONG).show();
                    } else {
                        new MainActivity.VersionCheckTask().execute();
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
            return null;
        }

        // Share sends a plain-text store link through a chooser.
        if (id == 3) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Take a look at this Android App");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.syvemex.cel");
            startActivity(Intent.createChooser(shareIntent, "Check Engine Light"));
            return null;
        }
        // Privacy opens the policy page in a browser.
        if (id == 4) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.checkengine-privacy.example/CheckEnginePrivacyPolicy.html"));
            startActivity(browse);
        }
        // Also reached for any id outside 1 to 4.
        return null;
    }


    /**
     * Downloads and stores every update after the stored prefs_device_update_number up to
     * latestUpdateNumber. It is started only from VersionCheckTask.onPostExecute, after that
     * number has been read.
     */
    public class CodeUpdateTask extends AsyncTask<Void, String, Void> {

        //Runs on UI thread
        @Override
        protected void onPreExecute() {
            // Keeps the screen on during the download; onPostExecute clears it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Points the shared field at this instance so the dialog's cancel listener cancels it.
            codeUpdateTask = this;
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    codeUpdateTask.cancel(true);
                }
            });
            // Cancelable, so back or an outside tap cancels the dialog and the task.
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // The range runs from stored + 1 to latest: stored 3 and latest 5 fetch updates 4 and
            // 5. Each finished file stores its number, so a failure resumes at the file that
            // failed.
            int device_update_number = prefs.getInt("prefs_device_update_number", 0);
            int nextProgressAt = 0;
            int linesAdded = 0;
            updateMessage = "";
            // Also stops before the next file once the task is cancelled.
            for (int update_number = device_update_number; update_number < (latestUpdateNumber) && !isCancelled(); update_number++) {
                int cnt = update_number + 1;
                // Shows which update is being fetched, counted from 1.
                this.publishProgress("Fetching update " + cnt);
                //Open a connection to the file as a stream
                InputStream inputStream;
                BufferedReader rd;
                try {
                    // The index file is downloaded again for each update; each of its lines maps
                    // an update number to a file URL as "N|url".
                    URL url = new URL("https://dl.dropboxusercontent.com/s/rynwsoxq71a33ko/crossref.txt?dl=0");
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setReadTimeout(timeoutMillis);
                    connection.setConnectTimeout(timeoutMillis);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();
                    inputStream = connection.getInputStream();
                    rd = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    // Stays empty when the index has no line for this update.
                    String file = "";
                    boolean brokenOff = false;
                    while ((line = rd.readLine()) != null) {
                        if (isCancelled()) {
                            brokenOff = true;
                            break;
                        }
                        // The prefix "cnt|" matches only this number, so "1|" does not match
                        // "11|"; if several lines match, the last one wins.
                        if (line.startsWith(cnt + "|") && line.length() > 8) {
                            String[] array = line.split("\\|");
                            file = array[1];
                        }
                    }
                    // With no matching entry this block is skipped, the loop still stores cnt
                    // below, and goes on with the next update.
                    if (file.length() > 8) {
                        URL fileUrl = new URL(file);
                        connection = (HttpsURLConnection) fileUrl.openConnection();
                        connection.setReadTimeout(timeoutMillis);
                        connection.setConnectTimeout(timeoutMillis);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.connect();
                        inputStream = connection.getInputStream();
                        rd = new BufferedReader(new InputStreamReader(inputStream));
                        // All inserts for one update file share this transaction and are committed
                        // together. A break rolls the whole file back.
                        database.beginTransaction();
                        String result;
                        // Each line of the update file; lines of 8 characters or fewer are skipped
                        // without a log.
                        while ((result = rd.readLine()) != null) {
                            if (isCancelled()) {
                                brokenOff = true;
                                break;
                            }
                            //Check if we got an error from server
                            if (result.length() > 8) {
                                // A body holding "404 not found" text is treated as a missing
                                // file: the whole file is rolled back and the loop stops.
                                if (result.toLowerCase().contains("404 not found")) {
                                    Log.e("Error", "File content contains 'file name' check: " + cnt);
                                    updateMessage = "Cannot find server update file: " + cnt;
                                    brokenOff = true;
                                    break;
                                }
                                // readLine has already removed line breaks, so this split gives
                                // the whole line as one element.
                                String[] sresult = result.split("\\n");
                                try {
                                    for (String y : sresult) {
                                        String[] fields = y.split("\\|");
                                        // Exactly three fields, maker|code|desc, are inserted;
                                        // "Ford|P1234|text" adds maker Ford and code P1234. Other
                                        // lines are logged and skipped.
                                        if (fields.length == 3) {
                                            database.execSQL("INSERT INTO codes (maker, code, 'desc') VALUES(?, ?, ?)",
                                                    new Object[]{fields[0].trim(), fields[1].trim(), fields[2].trim()});
                                            linesAdded++;
                                        } else {
                                            Log.e("Error", "Too many fields! " + linesAdded + " of update file " + cnt);
                                        }
                                    }
                                    // Progress is published when linesAdded passes nextProgressAt:
                                    // the first time at 1, then again after 51.
                                    if (linesAdded > nextProgressAt) {
                                        this.publishProgress("Adding codes " + linesAdded);
                                        nextProgressAt = linesAdded + 50; //update the dialog box every 50 codes
                                    }
                                } catch (Exception e) {
                                    // Any SQL failure logs the update number, rolls the file back
                                    // and stops the run.
                                    Log.e("Error", "Problem adding new fault codes to database, line " + linesAdded + " of update file " + cnt + "\n" + e.toString());
                                    updateMessage = "Problem adding new fault codes to database, update: " + cnt;
                                    brokenOff = true;
                                    break;
                                }
                            }
                        }
                        // Only a file read to its end is committed; a cancel or error rolls back
                        // every insert of that file.
                        if (!brokenOff)
                            database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                    // Closes the streams that were open last.
                    inputStream.close();
                    rd.close();
                    // A file that broke off is not stored as done, so the next run fetches it again.
                    if (brokenOff)
                        break;
                    // Logged only for a file read to its end.
                    Log.d("Debug", "Downloaded the file " + cnt + ".txt");
                    // apply() saves in the background; the number already counts as done for the
                    // next loop check, which reads the loop variable rather than the preference.
                    final SharedPreferences.Editor editor1 = prefs.edit();
                    editor1.putInt("prefs_device_update_number", cnt);
                    editor1.apply();
                    // linesAdded adds up over all files in this run, so the final message counts
                    // every code added.
                    updateMessage = linesAdded + " new codes added";
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException and MalformedURLException are subclasses of
                    // IOException, which is why they are caught first; each case stops the run
                    // with its own message.
                    Log.e("Error", "Timeout Exception\n" + e.toString());
                    updateMessage = "Connection timed out";
                    break;
                } catch (MalformedURLException e) {
                    // Reached when the index entry is not a valid URL.
                    Log.e("Error", "Malformed URL Exception\n" + e.toString());
                    updateMessage = "Update file not found";
                    break;
                } catch (IOException e) {
                    // Any other network or read failure; updates not yet stored are fetched on the
                    // next run.
                    Log.e("Error", "IO Exception\n" + e.toString());
                    updateMessage = "Server Busy";
                    break;
                } finally {
                    // A read that fails mid-file leaves its transaction open; it is rolled back here.
                    if (database.inTransaction())
                        database.endTransaction();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread with each message passed to publishProgress.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        //Runs on UI thread
        @Override
        protected void onPostExecute(Void unused) {
            // Runs after the last update or the first failure.
            super.onPostExecute(unused);
            // Undoes the keep-screen-on flag set in onPreExecute.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.dismiss();
            // A cancelled task offers a retry instead of the result.
            if (this.isCancelled()) {
                showRetryDialog();
            } else if (!isFinishing()) {
                // Shown only while the activity is not finishing, so no dialog opens on a closing
                // activity.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                builder1.setTitle("Check Engine Light");
                builder1.setMessage(updateMessage);
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder1.show();
            }

        }

        /**
         * AsyncTask calls this after cancel(true), which the progress dialog's cancel listener
         * triggers.
         */
        @Override
        protected void onCancelled() {
            showRetryDialog();
        }

        /**
         * Retry starts again at VersionCheckTask, so the latest number is read again and only
         * updates not yet stored are fetched.
         */
        protected void showRetryDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle("Update Interrupted");
            alertDialogBuilder.setMessage("Try Connection Again?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // A new instance each time.
                    new MainActivity.VersionCheckTask().execute();
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Reads the latest update number from the remote sequence file. It decides whether
     * CodeUpdateTask runs or shows a toast.
     */
    public class VersionCheckTask extends AsyncTask<Void, String, Void> {


        //Runs on UI thread
        @Override
        protected void onPreExecute() {
            // Points the shared field at this instance for the cancel listener.
            versionCheckTask = this;
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    versionCheckTask.cancel(true);
                }
            });
            progressDialog.setMessage("Connecting to server");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Sets latestUpdateNumber and updateAvailable from the first line of the sequence file.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            // Resets the outcome of any earlier run before this request.
            connectionError = "";
            updateAvailable = false;
            String line = "";
            InputStream inputStream;
            BufferedReader rd;
            //Open a connection to the lastsequence file
            try {
                // Same URL and timeouts as the Report check.
                URL url = new URL("https://dl.dropboxusercontent.com/s/bbbejnmpch8fve1/lastsequence.txt?dl=0");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setReadTimeout(timeoutMillis);
                connection.setConnectTimeout(timeoutMillis);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();
                rd = new BufferedReader(new InputStreamReader(inputStream));
                line = rd.readLine();
                inputStream.close();
                rd.close();
            } catch (ConnectTimeoutException e) {
                // Failures leave line empty, so the checks below leave updateAvailable false and
                // connectionError set.
                Log.e("Error", "Connection time out\n" + e.toString());
                updateAvailable = false;
                connectionError = "Connection time out";
                this.publishProgress("Connection time out");
            } catch (IOException e) {
                // Any other IOException also reports a timeout.
                updateAvailable = false;
                connectionError = "Connection time out";
                this.publishProgress("Connection time out");
            }
            // A cancelled task skips the checks; onCancelled shows the retry prompt.
            if (!this.isCancelled()) {
                if (line != null) {
                    // Accepts 1 to 4 characters, update numbers up to 9999.
                    if (!TextUtils.isEmpty(line) && line.length() > 0 && line.length() <= 4) {
                        // Sets the shared limit that CodeUpdateTask's loop counts up to.
                        latestUpdateNumber = Integer.parseInt(line);
                        int device_update_number = prefs.getInt("prefs_device_update_number", 0);
                        // Equal or newer on the device means up to date; that message is then
                        // toasted.
                        if (device_update_number < latestUpdateNumber) {
                            updateAvailable = true;
                        } else {
                            updateAvailable = false;
                            connectionError = "Codes are up to date!";
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        //Runs on UI thread
        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the UI thread after the check.
            super.onPostExecute(unused);
            // Dismissed here; CodeUpdateTask's onPreExecute shows the same dialog again.
            progressDialog.dismiss();
            if (this.isCancelled()) {
                showRetryDialog();
            } else if (updateAvailable) {
                // Starts the download only after latestUpdateNumber has been set above.
                new CodeUpdateTask().execute();
            } else {
                // Shows the timeout or up-to-date text.
                Toast.makeText(MainActivity.this, connectionError, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Triggered through the progress dialog's cancel listener.
         */
        @Override
        protected void onCancelled() {
            showRetryDialog();
        }

        /**
         * Same prompt as CodeUpdateTask's; Yes starts a new version check.
         */
        protected void showRetryDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle("Update Interrupted");
            alertDialogBuilder.setMessage("Try Connection Again?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    new MainActivity.VersionCheckTask().execute();
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Creates table ab on a fresh install and fills it from the abbreviations.txt asset (lines of
     * code|desc). Once stored, abbreviations_added is set so later starts only call loadCodes.
     */
    public class AbbreviationLoadTask extends AsyncTask<Void, String, Void> {

        /**
         * The table is created outside the transaction, so it exists even if loading fails. Only
         * the inserts and the flag depend on success.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            // Runs before loadCodes, which queries ab.
            database.execSQL("CREATE TABLE IF NOT EXISTS ab (_id INTEGER PRIMARY KEY, code VARCHAR, desc VARCHAR);");
            // All rows commit together or not at all.
            database.beginTransaction();
            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(getAssets().open("abbreviations.txt")));
                String line;
                while ((line = rd.readLine()) != null) {
                    // Keeps only lines with exactly two fields; "a|b|c" is skipped.
                    String[] fields = line.split("\\|");
                    if (fields.length == 2)
                        database.execSQL("INSERT INTO ab (code, desc) VALUES(?, ?)", new Object[]{fields[0].trim(), fields[1].trim()});
                }
                rd.close();
                // Reached only when the whole asset was read without an IOException.
                database.setTransactionSuccessful();
                // Without this flag the next start runs the task again; after a failure nothing is
                // kept, so the rows are not added twice.
                prefs.edit().putBoolean("abbreviations_added", true).commit();
            } catch (IOException e) {
                // On failure the transaction ends without success, and ab stays empty.
                Log.e("Error", "Abbreviations not loaded\n" + e.toString());
            } finally {
                // Commits after success, rolls back otherwise.
                database.endTransaction();
            }
            return null;
        }

        //Runs on UI thread
        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the UI thread whether or not loading worked; an empty ab leaves codeList
            // empty.
            loadCodes();
        }
    }

    /**
     * Releases the banner, the shared cursor and the static database; the next onCreate opens the
     * database again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks guard each resource.
        if (adView != null) {
            adView.destroy();
        }
        if (cursor != null) {
            cursor.close();
        }
        // The database is static, so closing it here affects every user of the field until
        // onCreate reopens it.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Resets the daily ad count on a new day and shows the banner again. Right after onCreate the
     * date stored there is less than a day old, so this block runs only when the screen comes back
     * after a day.
     */
    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor1 = prefs.edit();
        // Reads the values that onCreate and onAdOpened store.
        Long lastUsedDate = prefs.getLong("date_lastused", 0);
        adClickCount = prefs.getInt("ad_click_count", 0);
        Long now = System.currentTimeMillis();
        // With no saved date the default 0 is used, so the first run always qualifies.
        Long lastUsedIn24 = lastUsedDate + DateUtils.DAY_IN_MILLIS;
        // At most once a day: reset the ad click count and load the banner, where ads may be requested
        if (now >= lastUsedIn24) {
            // A new day starts with zero opens, so a banner hidden yesterday may come back.
            adClickCount = 0;
            Long currentDate = System.currentTimeMillis();
            editor1.putInt("ad_click_count", adClickCount);
            editor1.putLong("date_lastused", currentDate);
            editor1.commit();

            // Fetches the view again before loading.
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads an ad only with consent; the banner is made visible either way.
            if (consentInfo.canRequestAds())
                adView.loadAd(adRequest);
            // Undoes the GONE set when the limit was passed.
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the menu button; it works around options menus on extra-large screens.
     */
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        int screenLayout = config.screenLayout;
        // On extra-large screens, open the menu while temporarily reporting a large screen
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Assigning the constant replaces the whole screenLayout value, other bits included,
            // for the duration of the call.
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            // Restores the saved value, so the change lasts only while super.openOptionsMenu runs.
            config.screenLayout = screenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

}
