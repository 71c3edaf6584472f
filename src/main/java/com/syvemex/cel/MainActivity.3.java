package com.syvemex.cel;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import e.a.b.a.c_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class MainActivity extends Activity {
    public static int adClickCount;
    private c_2 consentInfo;
    private SharedPreferences prefs;
    static SQLiteDatabase database;
    private AdView adView;
    static Cursor cursor;
    private ProgressDialog progressDialog;
    HttpURLConnection connection;
    private int latestUpdateNumber = 0;
    private String lastQuery = "";
    private boolean busy = false;
    private String connectionError = "";
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private int timeoutMillis = 9000;
    VersionCheckTask makeLoader = new VersionCheckTask();
    CodeUpdateTask codeUpdateTask = new CodeUpdateTask();

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Menu item ids 1 to 4 double as dialog ids for onCreateDialog.
        showDialog(item.getItemId());
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 1, "Acronyms");
        menu.add(0, 2, 2, "Update");
        menu.add(0, 3, 3, "Share");
        menu.add(0, 4, 4, "Privacy");
        return true;
    }

    /**
     * Reports a network only if there is an active connection that is both available and
     * connected.
     */
    public static class NetworkChecker {
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Every branch returns null, so no managed dialog is kept. Each id acts by side effect: 1
     * opens the acronym list, 2 asks before updating, 3 shares a store link, 4 opens the privacy
     * policy.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        if (id == 1) {
            Intent i = new Intent(getApplicationContext(), Acronymns.class);
            startActivity(i);
            return null;
        }

        if (id == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Get Latest Codes?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Checked before starting so the user gets an immediate "No Internet" message
                    // instead of a timeout.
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

        if (id == 3) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Take a look at this Android App");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.syvemex.cel");
            startActivity(Intent.createChooser(shareIntent, "Check Engine Light"));
            return null;
        }
        if (id == 4) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.checkengine-privacy.example/CheckEnginePrivacyPolicy.html"));
            startActivity(browse);
        }
        return null;
    }


    public class CodeUpdateTask extends AsyncTask<Void, String, Void> {

        //Runs on UI thread
        @Override
        protected void onPreExecute() {
            // Keeps the screen on for the length of the download. Cleared in onPostExecute.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    codeUpdateTask.cancel(true);
                }
            });
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... file_url) {
            int device_update_number = prefs.getInt("prefs_device_update_number", 0);
            int device_update_no_last = 0;
            int linesAdded = 0;
            lastQuery = "";
            // Runs one pass per pending update, numbered from the stored count plus one up to
            // latestUpdateNumber. For example, a stored 3 and a latest 5 fetch updates 4 and 5.
            // Cancelling stops before the next pass.
            for (int update_number = device_update_number; update_number < (latestUpdateNumber) && !isCancelled(); update_number++) {
                int cnt = update_number + 1;
                this.publishProgress("Fetching update " + cnt);
                //Open a connection to the file as a stream
                InputStream inputStream;
                BufferedReader rd;
                try {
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
                    String file = "";
                    while ((line = rd.readLine()) != null) {
                        if (isCancelled()) {
                            break;
                        }
                        // Index lines have the form "number|url". The "|" in the prefix keeps
                        // update 1 from matching "12|...". If several lines match, the last one
                        // wins.
                        if (line.startsWith(cnt + "|") && line.length() > 8) {
                            String array[];
                            array = line.split("\\|");
                            file = array[1];
                        }
                    }
                    // With no usable URL for this update, nothing is downloaded, but the update
                    // number below is still stored as done.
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
                        // together. Rows inserted before a break are committed too.
                        database.beginTransaction();
                        String result;
                        while ((result = rd.readLine()) != null) {
                            if (isCancelled()) {
                                break;
                            }
                            //Check if we got an error from server
                            if (result.length() > 8) {
                                if (result.toLowerCase().contains("404 not found")) {
                                    Log.e("Error", "File content contains 'file name' check: " + cnt);
                                    lastQuery = "Cannot find server update file: " + cnt;
                                    break;
                                }
                                String[] sresult;
                                sresult = result.split("\\n");
                                try {
                                    for (String y : sresult) {
                                        String fields[];
                                        fields = y.split("\\|");
                                        // Rows must be exactly maker|code|desc. String.split drops
                                        // trailing empty strings, so "a|b|" gives two fields and
                                        // the row is only logged.
                                        if (fields.length == 3) {
                                            database.execSQL("INSERT INTO codes (maker, code, 'desc') VALUES(?, ?, ?)",
                                                    new Object[]{fields[0].trim(), fields[1].trim(), fields[2].trim()});
                                            // linesAdded counts rows across every update in this
                                            // run, so the final message reports the total.
                                            linesAdded++;
                                        } else {
                                            Log.e("Error", "Too many fields! " + linesAdded + " of update file " + cnt);
                                        }
                                    }
                                    // Throttles progress messages. The first goes out after 1 row,
                                    // the next after 52, then 103, and so on.
                                    if (linesAdded > device_update_no_last) {
                                        this.publishProgress("Adding codes " + linesAdded);
                                        device_update_no_last = linesAdded + 50; //update the dialog box every 50 codes
                                    }
                                } catch (Exception e) {
                                    Log.e("Error", "Problem adding new fault codes to database, line " + linesAdded + " of update file " + cnt + "\n" + e.toString());
                                    lastQuery = "Problem adding new fault codes to database, update: " + cnt;
                                    break;
                                }
                            }
                        }
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                    inputStream.close();
                    rd.close();
                    Log.d("Debug", "Downloaded the file " + cnt + ".txt");
                    // Stored after each file, so a later failure or cancel resumes from the next
                    // update rather than repeating this one.
                    final SharedPreferences.Editor editor1 = prefs.edit();
                    editor1.putInt("prefs_device_update_number", cnt);
                    editor1.apply();
                    lastQuery = linesAdded + " new codes added";
                } catch (ConnectTimeoutException e) {
                    Log.e("Error", "Timeout Exception\n" + e.toString());
                    lastQuery = "Connection timed out";
                    // Any network failure ends the whole run. Updates already stored stay stored.
                    break;
                } catch (MalformedURLException e) {
                    Log.e("Error", "Malformed URL Exception\n" + e.toString());
                    lastQuery = "Update file not found";
                    break;
                } catch (IOException e) {
                    Log.e("Error", "IO Exception\n" + e.toString());
                    lastQuery = "Server Busy";
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Each progress update carries a single message.
            progressDialog.setMessage(progress[0]);
        }

        //Runs on UI thread
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.dismiss();
            if (this.isCancelled()) {
                showRetryDialog();
            } else if (!isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                builder1.setTitle("Check Engine Light");
                builder1.setMessage(lastQuery);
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

        @Override
        protected void onCancelled() {
            showRetryDialog();
        }

        protected void showRetryDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle("Update Interrupted");
            alertDialogBuilder.setMessage("Try Connection Again?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // A retry starts again from the version check, so the latest update number is
                    // fetched fresh.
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
     * Reads the latest update number from the server. It starts CodeUpdateTask only when that
     * number is ahead of the one stored on the device.
     */
    public class VersionCheckTask extends AsyncTask<Void, String, Void> {


        //Runs on UI thread
        @Override
        protected void onPreExecute() {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    makeLoader.cancel(true);
                }
            });
            progressDialog.setMessage("Connecting to server");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... file_url) {
            // Reset on every run so a previous result is not reused.
            connectionError = "";
            busy = false;
            String line = "";
            InputStream inputStream;
            BufferedReader rd;
            //Open a connection to the lastsequence file
            try {
                URL url = new URL("https://dl.dropboxusercontent.com/s/bbbejnmpch8fve1/lastsequence.txt?dl=0");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setReadTimeout(timeoutMillis);
                connection.setConnectTimeout(timeoutMillis);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();
                rd = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first line of the file is read.
                line = rd.readLine();
                inputStream.close();
                rd.close();
            } catch (ConnectTimeoutException e) {
                Log.e("Error", "Connection time out\n" + e.toString());
                busy = false;
                connectionError = "Connection time out";
                this.publishProgress("Connection time out");
            } catch (IOException e) {
                busy = false;
                connectionError = "Connection time out";
                this.publishProgress("Connection time out");
            }
            if (!this.isCancelled()) {
                if (line != null) {
                    // Accepts 1 to 4 characters, so the largest usable update number is 9999.
                    if (!TextUtils.isEmpty(line) && line.length() > 0 && line.length() <= 4) {
                        latestUpdateNumber = 0;
                        latestUpdateNumber = Integer.parseInt(line);
                        int device_update_number = prefs.getInt("prefs_device_update_number", 0);
                        // An equal or lower remote number means nothing is left to fetch.
                        if (device_update_number < latestUpdateNumber) {
                            busy = true;
                        } else {
                            busy = false;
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
            super.onPostExecute(unused);
            progressDialog.dismiss();
            if (this.isCancelled()) {
                showRetryDialog();
            } else if (busy) {
                new CodeUpdateTask().execute();
            } else {
                // Covers both "up to date" and connection failures. The message comes from
                // connectionError.
                Toast.makeText(MainActivity.this, connectionError, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            showRetryDialog();
        }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of these may still be null, depending on what ran before.
        if (adView != null) {
            adView.destroy();
        }
        if (cursor != null) {
            cursor.close();
        }
        // database and cursor are static, so closing them here closes them for every holder of
        // these fields.
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor1 = prefs.edit();
        Long lastUsedDate = prefs.getLong("date_lastused", 0);
        adClickCount = prefs.getInt("ad_click_count", 0);
        Long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours. With no saved date the default 0 is used, so the first run
        // always qualifies.
        Long lastUsedIn24 = lastUsedDate + 86400000;
        // At most once a day: reset the ad click count and load the banner
        if (now >= lastUsedIn24) {
            adClickCount = 0;
            Long currentDate = System.currentTimeMillis();
            editor1.putInt("ad_click_count", adClickCount);
            editor1.putLong("date_lastused", currentDate);
            // commit writes synchronously, so the new date is saved before the ad request is made.
            editor1.commit();

            // adView is assigned only here, which is why onDestroy checks it for null.
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
        Configuration config = getResources().getConfiguration();
        int screenLayout = config.screenLayout;
        // On extra-large screens, open the menu while temporarily reporting a large screen
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            // Restores the original value so the shared Configuration is not left reporting a
            // large screen.
            config.screenLayout = screenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

}
