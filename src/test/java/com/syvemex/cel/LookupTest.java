/*
 * Tests code lookup from the keypad once the first update has filled the code table. It covers the
 * result's bold red header, the make and generic fallbacks, the hint shown for each length of
 * missed code, and the long-press dialog's buttons, which change with a hit, a miss and the
 * locale. Every test calls startAndUpdate first, and BMW is the make selected at start. The
 * long-press dialog is a plain Dialog with buttons dbutton1 to dbutton6, found through
 * ShadowDialog.getLatestDialog each time a button is needed.
 */
package com.syvemex.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LookupTest extends AppTestBase {
    @Test
    public void findShowsTheMakesDescriptionUnderABoldRedHeader() {
        startAndUpdate();
        // The header "BMW P0171" is followed by the description lines for the make.
        assertEquals("BMW P0171\n Mixture Too Lean Bank 1 (DME) \n ", find("P0171"));
        Spanned result = (Spanned) display().getText();
        // Takes the bold span that covers index 0.
        StyleSpan bold = result.getSpans(0, 1, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span ends at 9, the length of "BMW P0171", so only the header is bold.
        assertEquals("BMW P0171".length(), result.getSpanEnd(bold));
        assertEquals(Color.RED, result.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void findLooksBadgesUpUnderTheirMakerAndFallsBackToGeneric() {
        startAndUpdate();
        selectMake("Skoda");
        // Skoda's P1136 has two descriptions, which the result joins with an "OR" line.
        assertEquals("Skoda P1136\n Long Term Fuel Trim Add. Air Bank 1 System Too Lean \n OR\n Throttle Position Sensor (TPS) Signal Too Low \n ", find("P1136"));
        selectMake("Chevrolet");
        assertEquals("Chevrolet B1000\n Driver Side A/C Temperature Door Motor Circuit \n ", find("B1000"));
        // Chevrolet has no P0300 of its own, so the generic text is shown and marked "(generic)".
        assertEquals("Chevrolet P0300\n Random / Multiple Cylinder Misfire Detected (generic)", find("P0300"));
    }

    @Test
    public void aMissShowsTheHintForItsLengthAndOverSixIsRejected() {
        startAndUpdate();
        // Each hint depends on how long the miss is: one character asks for 0 padding, "P1" for
        // 000 to reach five characters as in "P1000", three characters for a P0 prefix, four for a
        // P prefix, five for a report, and seven gets "Incorrect code length".
        assertEquals("BMW 7\n\nNo match try padding code with 0", find("7"));
        assertEquals("BMW P1\n\nNo match try padding code with 000", find("P1"));
        assertEquals("BMW 012\n\nNo match try removing leading zero OR firstchar code with P0", find("012"));
        assertEquals("BMW C123\n\nNo match, try firstcharing code with P", find("C123"));
        assertEquals("BMW P9999\n\nNo code match\nLong press to report code!", find("P9999"));
        assertEquals("BMW P012345\n\nIncorrect code length", find("P012345"));
    }

    @Test
    public void longPressSaysSearchFirstThenOffersShareCopySmsAfterAHitAndReportAfterAMiss() {
        startAndUpdate();
        display().performLongClick();
        // Before any search, a long press only raises a toast.
        assertEquals("Search First", ShadowToast.getTextOfLatestToast());

        String hit = find("P0171");
        display().performLongClick();
        assertEquals("Share", visibleText(R.id.dbutton1));
        assertEquals("Copy", visibleText(R.id.dbutton2));
        assertEquals("SMS", visibleText(R.id.dbutton3));
        assertEquals("Fix", visibleText(R.id.dbutton4));
        assertEquals(View.GONE, button(R.id.dbutton5).getVisibility()); // English: no Translate
        assertEquals("Cancel", visibleText(R.id.dbutton6));
        button(R.id.dbutton2).performClick();
        // Copy places the exact text on the display onto the clipboard.
        assertEquals(hit, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        display().performLongClick();
        button(R.id.dbutton4).performClick();
        // Fix searches for "Repair DTC" followed by only the make and code, joined with '+', and
        // excludes two code sites.
        assertEquals("http://www.google.com/search?q=Repair+DTC+BMW+P0171+-site:engine-codes.com+-site:obd-codes.com", shadowOf(activity).getNextStartedActivity().getDataString());

        find("P9999");
        display().performLongClick();
        // After a miss, Share is hidden and the second button becomes Report.
        assertEquals(View.GONE, button(R.id.dbutton1).getVisibility());
        assertEquals("Report", visibleText(R.id.dbutton2));
    }

    @Test
    public void reportOpensAnEmailWhenCodesAreCurrentElseOffersTheUpdate() {
        startAndUpdate();
        report("P9999");
        // Report opens a chooser, and the email itself is the intent held in EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("BMW P9999", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Check Engine Light Missing Code", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Update 1 is below the 2 that startAndUpdate installs, so the device counts as out of
        // date.
        prefs.edit().putInt("prefs_device_update_number", 1).commit();
        report("P9998");
        assertEquals("You have not installed the latest fault codes", shadowOf(latestDialog()).getTitle().toString());
        // Instead of an email, the update offer is shown and nothing is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Only valid after a miss, since dbutton2 is Report then; it confirms the report dialog with
     * Yes.
     */
    private void report(String code) {
        find(code);
        display().performLongClick();
        button(R.id.dbutton2).performClick();
        assertEquals("Report Missing Code?", shadowOf(latestDialog()).getTitle().toString());
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    @Config(qualifiers = "de")
    public void translateOpensTheResultInTransActivityWhoseBackClosesIt() throws Exception {
        startAndUpdate();
        String hit = find("P0171");
        display().performLongClick();
        assertEquals("Translate", visibleText(R.id.dbutton5));
        button(R.id.dbutton5).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The full result text is URL-encoded as UTF-8 into the Google Translate address.
        String url = "https://translate.google.com/?sl=auto&tl=de&text=" + URLEncoder.encode(hit, "UTF-8");
        assertEquals(url, intent.getStringExtra("tranurlref"));

        // TransActivity is built from the started intent and loads the address passed in its
        // "tranurlref" extra into its WebView.
        TransActivity translate = Robolectric.buildActivity(TransActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) translate.findViewById(R.id.web_view)).getLastLoadedUrl());
        translate.findViewById(R.id.button).performClick();
        assertTrue(translate.isFinishing());
    }

    private Button button(int id) {
        // Looks the dialog up on every call, so after a new long press the buttons come from the
        // new dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    private String visibleText(int id) {
        // A hidden button fails here instead of returning its text.
        assertEquals(View.VISIBLE, button(id).getVisibility());
        return button(id).getText().toString();
    }
}
