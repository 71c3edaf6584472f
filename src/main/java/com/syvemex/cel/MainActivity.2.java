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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.http.conn.ConnectTimeoutException;

public class MainActivity extends Activity {

	Button buttonP, buttonC, buttonU, buttonB, button0, button1, button2, button3, button4, button5, button6,button7,button8, button9;
	Button buttonBack, buttonHexA, buttonHexE, buttonHexD, buttonHexF, buttonFind;
	private TextView displayText;
	
	private AdView adView;
	/**
	 * adClickCount is persisted under "ad_click_count" and reset once the 24-hour window has
	 * passed.
	 */
	public static int adClickCount;
	public static int adClickLimit = 6;

	
	ImageButton backspaceButton;
	private Vibrator vibrator;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    static SQLiteDatabase database;
    static Cursor cursor;
    private ProgressDialog progressDialog;

	HttpURLConnection connection;
	
	private AtomicBoolean adsInitialized = new AtomicBoolean(false);
	private c_2 consentInfo;
	
	private int latestUpdateNumber = 0;
	String language = "en";
	private boolean busy = false;
	private String connectionError = "";
	/**
	 * The timeout is applied separately to connecting and to reading, 9 seconds each.
	 */
	private int timeoutMillis = 9000;
	private String currentMake = "";
	/**
	 * lastCode keeps the last submitted input after currentInput is cleared, for the long-press
	 * actions.
	 */
	private String lastCode = "";
	private String reportCode = "";
	private String currentInput = "";
	/**
	 * firstRun is true after a hit or a sent report and false after a miss. It switches the
	 * long-press dialog between share options and Report.
	 */
	private Boolean firstRun = true;
	private String lastModel = "";
	private String currentWord = "";
	
	/**
	 * These are the abbreviations that get linked in displayed results.
	 */
	static ArrayList<String> codeList = new ArrayList<String>();
	
	

	/**
	 * This returns true only when there is an active network that is both available and connected.
	 * With no active network it returns false.
	 */
	public static class NetworkChecker {
	    public static boolean isNetworkAvailable(final Context context) {
	        final ConnectivityManager connectivityMgr = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	        final boolean isNetworkAvailable = connectivityMgr.getActiveNetworkInfo() != null && connectivityMgr.getActiveNetworkInfo().isAvailable() && connectivityMgr.getActiveNetworkInfo().isConnected();
	        return isNetworkAvailable;
	    }
	}
	
	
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
		 * A new view is inflated for every row and convertView is ignored. makeNames and makeIcons
		 * are indexed in parallel, so they must have the same order and length.
		 */
		public View createItemView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getLayoutInflater();
			@SuppressLint("ViewHolder") final View view = inflater.inflate(R.layout.maker_spin, parent, false);

			final TextView label = view.findViewById(R.id.textView1);
			label.setText(makeNames[position]);

			final ImageView image = view.findViewById(R.id.imageView1);
			image.setImageResource(makeIcons[position]);

			return view;
		}
	}

	CodeUpdateTask codeUpdateTask = new CodeUpdateTask();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// With this policy the network read in the report dialog can run on the main thread. That
		// read happens inside a dialog click handler.
		if (android.os.Build.VERSION.SDK_INT > 9) 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

		try {
			// If the security provider cannot be installed or TLSv1.2 is unavailable, startup goes
			// on after checkPlayServices.
			ProviderInstaller.installIfNeeded(getApplicationContext());
			SSLContext sslContext = null;
			sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			SSLEngine engine = sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
			checkPlayServices();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();


        progressDialog = new ProgressDialog(this);


        // The tables are created together in one transaction so that a fresh database gets both or
        // neither.
        database = openOrCreateDatabase("cel.db3", SQLiteDatabase.OPEN_READWRITE, null);
        database.beginTransaction();
	    database.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'en_US');");

		database.execSQL("CREATE TABLE IF NOT EXISTS codes (_id INTEGER PRIMARY KEY, maker VARCHAR, code VARCHAR, desc VARCHAR);");

		try {
			// CREATE INDEX has no IF NOT EXISTS here, so it throws on every launch after the
			// first. The empty catch lets the transaction still be marked successful and
			// committed.
			database.execSQL("CREATE INDEX Codes_index ON codes (maker, code);");
		}
		catch (Exception ignore){}

		database.setTransactionSuccessful();
	    database.endTransaction();


		// The abbreviation load task runs only until the abbreviations_added flag is set. After
		// that, startup calls loadCodes instead.
		boolean abAdd = prefs.getBoolean("abbreviations_added", false);
			if (!abAdd) {
				AbbreviationLoadTask abTask = new AbbreviationLoadTask();
				abTask.execute();
			}
			else {
				loadCodes();
			}

        // Fewer than 2000 rows in codes is treated as a new install, and the first update runs
        // from the dialog's OK button.
        cursor = database.rawQuery("SELECT * FROM codes", null);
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
							VersionCheckTask vcTask = new VersionCheckTask();
							vcTask.execute();
						}
					});



			builder.show();
		}

		// The "current_model" key stores the selected make, and it defaults to BMW.
		currentMake = this.prefs.getString("current_model", "BMW");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = prefs.edit();

        adClickCount = prefs.getInt("ad_click_count", 0);
        Long dateLastUsed = prefs.getLong("date_lastused", 0L);
        Long curTime = System.currentTimeMillis();

        
        // The window is 24 hours from the last reset, 86,400,000 ms, not a calendar day.
        // date_lastused is written only when a reset happens.
        if (curTime >= dateLastUsed + 1000*60*60*24){
            //Reset the ad click count as it is the next day.
            adClickCount = 0;

            dateLastUsed = System.currentTimeMillis();

            //Store the updated count and date.
            mEditor.putInt("ad_click_count", adClickCount);
            mEditor.putLong("date_lastused", dateLastUsed);
            mEditor.commit();
        }


		d_2.a paramsBuilder = new d_2.a();
		paramsBuilder.b(false);
		d_2 params = paramsBuilder.a();
		consentInfo = f.a(this);
		// initAds can be reached both from this immediate check and from the consent callback.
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

				if (consentInfo.canRequestAds()) {
					initAds();
				}

		adView = (AdView) this.findViewById(R.id.adView);
		// Ads load only while the open count is at most adClickLimit. With a limit of 6, the
		// seventh open hides the view.
		if(adClickCount > adClickLimit) {
		    if (adView != null) {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() { 
                // Each ad open is counted and committed at once, so the count survives a restart
                // within the same window.
                adClickCount = adClickCount + 1;
                SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                mEditor.putInt("ad_click_count", adClickCount);
                mEditor.commit();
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

		Spinner makerSpinner = (Spinner) findViewById(R.id.Spinner_makers);
		SpinnerAdapter adapter = new MakerSpinnerAdapter(this, R.layout.maker_spin, makeNames);
		makerSpinner.setAdapter(adapter);
		
		// The saved make is matched by its exact string. If nothing matches, the spinner keeps its
		// default first item.
		for(int i = 0; i < makerSpinner.getCount(); i++){
		    if(makerSpinner.getItemAtPosition(i).equals(currentMake)){
		        makerSpinner.setSelection(i);
		        break;
		    }
		}
		    
	    makerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	        public void onItemSelected(AdapterView parent, View view, int pos, long id)
	        {
		        // displayText is only assigned further down in onCreate. This relies on the
		        // selection callback arriving after onCreate has finished.
		        displayText.setText("Long press to share results\n\nPress Options for more");
				currentMake = makerSpinner.getItemAtPosition(pos).toString();
				// Changing the make throws away any partially typed code.
				currentInput = "";
	        }
	
	        public void onNothingSelected(AdapterView parent)
	        {
	            displayText.setText("BMW");
	        }
	    });

		ImageView MotImageView = (ImageView) findViewById(R.id.imageView_mot);
	MotImageView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// If the market: link cannot be opened, the same intent is retried with the web store
			// link. The toast shows only when both attempts fail.
			intent.setData(Uri.parse("market://details?id=com.example.mot"));
			boolean marketFound = startIntentSafely(intent);
			if (!marketFound) {
				String marLink = "https://play.google.com/store/apps/details?id=com.example.mot";
				intent.setData(Uri.parse(marLink));

				if(startIntentSafely(intent)) {

				}
				else
					Toast.makeText(MainActivity.this, "Install Google Play App", Toast.LENGTH_SHORT).show();

			}
		}
	});


	    vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
   	
	    buttonFind = (Button) findViewById(R.id.ButtonFind);
	    buttonFind.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonFind.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("Range")
            @Override
            public void onClick(View v) {
	        	// map the selected make to the maker name used in the codes table
		        String prefixMake = currentMake;
                if(currentInput.length() > 0 && currentInput.length() <= 6)
                {
	        	// Badge names are mapped to the maker name their codes are stored under, for
	        	// example Mini to BMW or Skoda to AudiVW. Makes that are not listed are queried
	        	// under their own name.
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
                    // The lookup uses prefixMake, not currentMake, so codes shared between badges
                    // are stored only once.
                    String SQL = ("SELECT desc FROM codes WHERE code='" + currentInput + "'" + " AND maker='" + prefixMake + "'");
                    cursor = database.rawQuery(SQL, null);
                    cursor.moveToFirst();
                }
                else {
                    lastCode = currentInput;
                    currentInput = "";
                    return;
                }
                String text = "";
                // join the distinct descriptions, separated by OR
                if (cursor.getCount() > 0) {
                    String lastText = "";
                    while (!cursor.isAfterLast()) {
                        // Rows are compared only with the row just before them, trimmed and
                        // lowercased, so only adjacent duplicates are collapsed.
                        if (!cursor.getString(cursor.getColumnIndex("desc")).trim().toLowerCase().equals(lastText))
                            text += "\n " + cursor.getString(cursor.getColumnIndex("desc")).trim() + " \n OR";
                        lastText = cursor.getString(cursor.getColumnIndex("desc")).trim().toLowerCase();
                        cursor.moveToNext();
                    }
                    // Every kept description ends in " \n OR", so the last " OR" is cut off. For
                    // two rows "A" and "B" the text becomes "\n A \n OR\n B \n ".
                    if (text.contains(" OR"))
                        text = text.substring(0, text.lastIndexOf(" OR")) + " ";
                }
                // fall back to the generic code table
                if (text.equals("")) {
                    String SQL = "SELECT desc FROM codes WHERE code='" + currentInput + "'" + " AND maker='Generic'";
                    cursor = database.rawQuery(SQL, null);
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0)
                        text = "\n " + cursor.getString(cursor.getColumnIndex("desc")).trim() + " (generic)";
                }
                if (text != "") {
                    // On a hit, the report state is cleared and firstRun is set to true, so the
                    // long-press dialog offers sharing rather than Report.
                    lastModel = "";
                    reportCode = "";
                    firstRun = true;

                    text = text.replace("(Non SCP)", "Non (SCP)");

                    // These side prefixes become "LF " rather than "LF / ", so they have to run
                    // before the general "/" spacing.
                    text = text.replace("LF/", "LF ");
                    text = text.replace("RF/", "RF ");
                    text = text.replace("LR/", "LR ");
                    text = text.replace("RR/", "RR ");

                    // Order matters. Every "/" is spaced first, then triple and double spacing is
                    // collapsed, then the known pairs below are rejoined. "A/C" becomes "A / C"
                    // and then " A / C " becomes " A/C ". A pair at the very start or end of a
                    // line, or next to punctuation, lacks the surrounding spaces and stays spaced.
                    text = text.replace("/", " / ");
                    text = text.replace("   /   ", " / ");
                    text = text.replace("  /  ", " / ");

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

                    text = currentMake + " " + currentInput + text;
                    SpannableString span = new SpannableString(text);
                    // make known abbreviations clickable
                    for (int i = 0; i < codeList.size(); i++) {
                        currentWord = codeList.get(i);
                        // Only the first occurrence of each abbreviation is linked. The match
                        // ignores case and has no word boundary, so an abbreviation can also match
                        // inside a longer word.
                        int indexOfTapableString = text.toLowerCase().indexOf(currentWord.toLowerCase());

                        if (indexOfTapableString >= 0) {
                            String foundLog = "check word=" + currentWord + " found @ index " + indexOfTapableString;

                            span.setSpan(new ClickableSpan() {
                                @Override        // show the abbreviation's meaning on link click
                                public void onClick(View view) {
                                    // The clicked word is read back from the view's own text
                                    // through this span's start and end. currentWord is a field
                                    // that the loop overwrites, so by click time it holds the last
                                    // abbreviation checked, not this one.
                                    int start = ((Spanned) ((TextView) view).getText()).getSpanStart(this);
                                    int end = ((Spanned) ((TextView) view).getText()).getSpanEnd(this);
                                    String word = ((Spanned) ((TextView) view).getText()).subSequence(start, end).toString();
                                    String abDesc = "";
                                    // Brackets and hyphens are stripped so that a linked "(XYZ)"
                                    // or "XYZ-" looks up as plain "XYZ".
                                    word = word.replace("(", "");
                                    word = word.replace(")", "");
                                    word = word.replace("-", "");
                                    word = word.trim();
                                    String SearchCode = "";
                                    // "generic" comes from the "(generic)" suffix once the
                                    // brackets are stripped, and it keeps its lowercase form.
                                    // Everything else is uppercased before the ab lookup.
                                    if (!word.equals("generic"))
                                        SearchCode = word.toUpperCase();
                                    else SearchCode = word;

                                    String searchLog = "searchcode=" + SearchCode;
                                    String positionLog = "start=" + start + " end=" + end;
                                    String fullText = ((Spanned) ((TextView) view).getText()).toString();
                                    Cursor abCursor = database.rawQuery("SELECT * FROM ab WHERE code=?", new String[]{SearchCode});
                                    abCursor.moveToFirst();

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

                    // The bold red span covers the "make space code" prefix added above. For "BMW"
                    // and "P0123" that is 3 + 5 + 1 = 9 characters. If that prefix format changes,
                    // this length has to change with it.
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, currentMake.length() + currentInput.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(Color.RED), 0, currentMake.length() + currentInput.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // make OR red
                    Pattern orPattern = Pattern.compile("\\bOR\\b");
                    // The pattern matches only the whole uppercase word OR. Any standalone
                    // uppercase OR inside a description is coloured as well, not just the
                    // separators.
                    Matcher orMatcher = orPattern.matcher(span);
                    while (orMatcher.find())
                        span.setSpan(new ForegroundColorSpan(Color.RED), orMatcher.start(), orMatcher.end(), 0);
                    displayText.setText(span);
                    // LinkMovementMethod replaces the scrolling method set up in onCreate. Without
                    // it the ClickableSpans would not receive taps.
                    displayText.setMovementMethod(LinkMovementMethod.getInstance());

                    lastCode = currentInput;
                    currentInput = "";
                } else {
                    // On a miss, firstRun is set to false and the make and code are kept in
                    // lastModel and reportCode for the Report email.
                    firstRun = false;
                    lastModel = currentMake + " " + currentInput;
                    reportCode = currentInput;
                    // The hints depend on the code length. Lengths 5 and 6 fall through to the
                    // last branch.
                    if (currentInput.length() == 1) {
                        boolean ifNumber = false;
                        try {
                            // A single character that parses as an int means the user typed a
                            // digit rather than a leading letter.
                            int num = Integer.parseInt(currentInput);
                            ifNumber = true;
                        } catch (NumberFormatException nf) {
                        }
                        if (!ifNumber)
                            displayText.setText(currentMake + " " + currentInput + "\n\nInput some numbers after the character '" + currentInput);
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 0");
                    } else if (currentInput.length() == 4) {
                        if (currentInput.substring(0, 1).equals("0"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match, try removing leading zero OR firstchar code with P");
                        else if (!currentInput.substring(0, 1).equals("P"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match, try firstcharing code with P");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 0");
                    } else if (currentInput.length() == 3) {
                        if (currentInput.substring(0, 1).equals("0"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zero OR firstchar code with P0");
                        else if (!currentInput.substring(0, 1).equals("P"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try firstcharing code with P0");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 00");
                    } else if (currentInput.length() == 2) {
                        if (currentInput.substring(0, 1).equals("0"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zero OR firstchar code with P00");
                        else if (!currentInput.substring(0, 1).equals("P"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try firstcharing code with P00");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try padding code with 000");
                    } else {
                        if (currentInput.substring(0, 2).equals("00"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zeros OR firstchar code with P0");
                        else if (currentInput.substring(0, 3).equals("000"))
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo match try removing leading zeros OR firstchar code with P00");
                        else
                            displayText.setText(currentMake + " " + currentInput + "\n\nNo code match\nLong press to report code!");
                    }
                    lastCode = currentInput;
                    currentInput = "";
                }
                }
                else
                {
    	        	displayText.setText(currentMake + " " + currentInput + "\n\nIncorrect code length");
                	lastCode = currentInput;
                	currentInput = "";
                }
	        }
        });
	    
		displayText = (TextView) findViewById(R.id.textView2);
		displayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
        displayText.setMovementMethod(new ScrollingMovementMethod());

        displayText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press does nothing when there has been no search, when the last code is
                // over 6 characters, or while the idle prompt is still showing.
                if(lastCode.length() < 1){
                    Toast.makeText(getApplicationContext(), "Search First", Toast.LENGTH_SHORT).show();
                	return false;
                }
                else if(lastCode.length() > 6) return false;
                else if((displayText.getText().toString().contains("Long press to share results"))) {
                    Toast.makeText(getApplicationContext(), "Search First", Toast.LENGTH_SHORT).show();
                    return false;
                }
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;


                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.results_lpress);
                dialog.setTitle(currentMake + " " + lastCode);
                ImageView dialogImage;
                dialogImage = (ImageView) dialog.findViewById(R.id.dialog_image);
                dialogImage.setImageResource(R.drawable.ic_launcher);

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

                Button dialogButton1 = (Button) dialog.findViewById(R.id.dbutton1);
                Button dialogButton2 = (Button) dialog.findViewById(R.id.dbutton2);
                Button dialogButton3 = (Button) dialog.findViewById(R.id.dbutton3);
                Button dialogButton4 = (Button) dialog.findViewById(R.id.dbutton4);
                Button dialogButton5 = (Button) dialog.findViewById(R.id.dbutton5);
                Button dialogButton6 = (Button) dialog.findViewById(R.id.dbutton6);
                // Buttons 1 to 3 start hidden, and each branch below turns on the ones it uses.
                dialogButton1.setVisibility(View.GONE);
                dialogButton2.setVisibility(View.GONE);
                dialogButton3.setVisibility(View.GONE);

                language = Locale.getDefault().getLanguage();
                String languageLog = "lan_code="+language;
                // Translate is shown only when the device language is not English.
                if(language.equals("en"))
                    dialogButton5.setVisibility(View.GONE);
                else dialogButton5.setVisibility(View.VISIBLE);

                if (!firstRun) {
                    dialogButton2.setVisibility(View.VISIBLE);
                    dialogButton2.setText("Report");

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
                                                // A single character is never reported, and neither
                                                // is a code under 4 characters that contains a
                                                // letter. Codes of 4 characters or fewer that start
                                                // with P or U are also skipped. For example, "P123"
                                                // returns here while "1234" continues.
                                                if(lastCode.length() == 1) return;
                                                if(lastCode.length() < 4 && (lastCode.contains("P") || lastCode.contains("C") ||
                                                            lastCode.contains("U") || lastCode.contains("B") ||
                                                            lastCode.contains("A") || lastCode.contains("D") || lastCode.contains("E") || lastCode.contains("F")))
                                                    return;
                                                String firstchar = "";
                                                if(lastCode.length() < 5) {
                                                    firstchar = lastCode.substring(0, 1);
                                                    if (firstchar.equals("P") || firstchar.equals("U"))
                                                        return;
                                                }
                                                if (!NetworkChecker.isNetworkAvailable(MainActivity.this)) {
                                                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                String input = "";

                                                // read the number of the latest published fault code update
                                                try {

                                                    URL url2 = new URL("https://dl.dropboxusercontent.com/s/SHARE_ID/lastsequence.txt?dl=0");
                                                    connection = (HttpsURLConnection) url2.openConnection();

                                                    connection.setReadTimeout(timeoutMillis);
                                                    connection.setConnectTimeout(timeoutMillis);

                                                    connection.setRequestMethod("GET");
                                                    connection.setDoInput(true);
                                                    connection.connect();


                                                    InputStream in = connection.getInputStream();
                                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                                    input = reader.readLine();
                                                    in.close();
                                                    reader.close();
                                                } catch (ConnectTimeoutException e) {
                                                    String timeoutLog = "Connection time out\n" + e.toString();
                                                    busy = false;
                                                    connectionError = "Connection timed out";
                                                    progressDialog.setMessage("Connection timed out");
                                                    Toast.makeText(MainActivity.this, "Connection timed out", Toast.LENGTH_LONG).show();
                                                } catch (IOException e) {
                                                    busy = false;
                                                    connectionError = "Connection timed out";
                                                    progressDialog.setMessage("Connection time out");
                                                    Toast.makeText(MainActivity.this, "Connection timed out", Toast.LENGTH_LONG).show();
                                                }

                                                if (input != null && !TextUtils.isEmpty(input)) {
                                                    // The sequence value must be 1 to 4 characters and
                                                    // parse as an int, so the highest number it can hold
                                                    // is 9999.
                                                    if(input.length() > 0 && input.length() <= 4) {
                                                        latestUpdateNumber = 0;
                                                        latestUpdateNumber = Integer.parseInt(input);
                                                        // offer to install newer fault codes before reporting a missing code
                                                        int currentUpdateNumber = prefs.getInt("prefs_device_update_number", 0);

                                                        // When the installed codes are older than the
                                                        // published sequence, the user is offered the update
                                                        // and the report is dropped. A report goes out only
                                                        // from an up-to-date device.
                                                        if (currentUpdateNumber < latestUpdateNumber) {


                                                            AlertDialog.Builder builder9 = new AlertDialog.Builder(MainActivity.this);
                                                            builder9.setTitle("You have not installed the latest fault codes");
                                                            builder9.setMessage("Install them now?");
                                                            builder9.setPositiveButton("Yes",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.cancel();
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
                                                        // Resetting firstRun means the next long press shows
                                                        // Share and Copy instead of Report.
                                                        firstRun = true;
                                                        if (reportCode.length() > 0 && reportCode.length() <= 6) {
                                                            // The network is checked again because the sequence
                                                            // fetch above may have taken up to two timeouts.
                                                            if (!NetworkChecker.isNetworkAvailable(MainActivity.this)) {
                                                                Toast.makeText(getApplicationContext(), "No connection", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }

                                                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                                                            emailIntent.setType("message/rfc822");
                                                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@apps.example"});
                                                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check Engine Light Missing Code");
                                                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, lastModel);
                                                            try {
                                                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                                            } catch (ActivityNotFoundException ex) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            });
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
                    dialogButton1.setVisibility(View.VISIBLE);
                    dialogButton1.setText("Share");
                    dialogButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentMake + " " + lastCode);
                            // The shared text includes the make and code prefix as displayed.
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
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(displayText.getText().toString());
                            Toast.makeText(MainActivity.this, "Text Copied To Clipboard", Toast.LENGTH_LONG).show();
                        }
                    });


                    TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // SMS is offered only on devices that report a phone radio.
                    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                        dialogButton3.setVisibility(View.VISIBLE);
                        dialogButton3.setText("SMS");
                        dialogButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                        dialogButton3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Uri uri = Uri.parse("smsto:");
                                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                                i.putExtra("sms_body", displayText.getText().toString());
                                startActivity(i);
                            }
                        });
                    }
                }
                    // The buttons from here on are set up in both the Report and the Share branch.
                    dialogButton4.setText("Fix");
                    dialogButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String search = "http://www.google.com/search?q=Repair+DTC+" + currentMake + "+" + lastCode + "+-site:engine-codes.com+-site:obd-codes.com";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(search));
                            startActivity(intent);
                        }
                    });

                    dialogButton5.setText("Translate");
                    dialogButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            translateText(displayText.getText().toString());
                        }
                    });

                    dialogButton6.setText("Cancel");
                    dialogButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.this.getResources().getDimension(R.dimen.my_small_fontsize));
                    dialogButton6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // The dialog takes about 90% of the screen width, using integer maths: 1080 /
                    // 10 * 9 = 972 px.
                    dialog.getWindow().setLayout(width / 10 * 9, WindowManager.LayoutParams.WRAP_CONTENT);
                    return false;
                }
        });

		buttonP = (Button) findViewById(R.id.ButtonP);

		buttonP.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonP.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("P");
			}
		});
		
		buttonC = (Button) findViewById(R.id.ButtonC);

		buttonC.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonC.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("C");
			}
		});
		
		buttonU = (Button) findViewById(R.id.ButtonU);

		buttonU.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonU.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("U");
			}
		});
		
		buttonB = (Button) findViewById(R.id.ButtonB);

		buttonB.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonB.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("B");
			}
		});
		
		buttonBack = (Button) findViewById(R.id.ButtonBack);

		buttonBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonBack.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {

				// Backspace on empty input changes nothing, but the display is still refreshed and
				// the device still vibrates.
				if (currentInput.length() > 0) {
					currentInput = currentInput.substring(0, currentInput.length() - 1);
				}
				displayText.setText(currentMake + " " + currentInput);
				int secondsToDelay = currentInput.length();
				vibrator.vibrate(30L);
			}
		});
		
		button1 = (Button) findViewById(R.id.Button1);
		button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button1.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("1");
			}
		});

		button2 = (Button) findViewById(R.id.Button2);
		button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button2.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("2");
			}
		});

		button3 = (Button) findViewById(R.id.Button3);
		button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button3.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("3");
			}
		});

		button4 = (Button) findViewById(R.id.Button4);
		button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button4.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("4");
			}
		});
		
		button5 = (Button) findViewById(R.id.Button5);
		button5.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button5.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("5");
			}
		});

		button6 = (Button) findViewById(R.id.Button6);
		button6.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button6.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("6");
			}
		});

		button7 = (Button) findViewById(R.id.Button7);
		button7.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button7.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("7");
			}
		});

		button8 = (Button) findViewById(R.id.Button8);
		button8.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button8.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("8");
			}
		});

		button9 = (Button) findViewById(R.id.Button9);
		button9.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button9.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("9");
			}
		});
		
		button0 = (Button) findViewById(R.id.Button0);
		button0.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		button0.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("0");
			}
		});

		buttonHexA = (Button) findViewById(R.id.ButtonA);
		buttonHexA.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexA.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("A");
			}
		});

		buttonHexE = (Button) findViewById(R.id.ButtonE);
		buttonHexE.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexE.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("E");
			}
		});

		buttonHexD = (Button) findViewById(R.id.ButtonD);
		buttonHexD.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexD.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("D");
			}
		});

		buttonHexF = (Button) findViewById(R.id.ButtonF);
		buttonHexF.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.my_large_fontsize));
		buttonHexF.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				appendInput("F");
			}
		});
		
	    // This button opens the options menu.
	    backspaceButton = (ImageButton) findViewById(R.id.button_menu);
		backspaceButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
			
		});

     }
}
