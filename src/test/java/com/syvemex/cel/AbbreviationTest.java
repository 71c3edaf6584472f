/*
 * Tests the abbreviation feature through the app's screens: abbreviation links in a lookup result
 * that open a dialog with the meaning, and the Acronymns activity, which lists, searches, adds,
 * edits and deletes entries. Acronymns is reached through MainActivity's menu item 1, after the
 * start-up background tasks have loaded the abbreviations. Results are checked both on screen and
 * in MainActivity.database's "ab" table and MainActivity.codeList. Each dialog step clicks a
 * button on the latest AlertDialog and then idles the main looper, so the click's handlers have
 * run before the next check.
 */
package com.syvemex.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AbbreviationTest extends AppTestBase {
    /**
     * The Acronymns activity opened by openAcronyms; list() and the search views are read from it.
     */
    private Acronymns acronyms;

    @Test
    public void resultLinksAnAbbreviationWhoseTapShowsItsMeaning() {
        startAndUpdate();
        selectMake("Ford");
        // The result is the make and code, then the description, with "(generic)" marking a
        // description that came from the generic codes rather than Ford's.
        assertEquals("Ford P0100\n Mass or Volume Air Flow (MAF) Circuit Malfunction (generic)", find("P0100"));
        tap("(MAF)");
        assertEquals("MAF", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("Mass Air Flow", shadowOf(latestDialog()).getMessage().toString());
        tap("(generic)");
        assertEquals("generic", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Generic code"));
    }

    /**
     * Clicks every ClickableSpan whose covered text equals word, brackets included, so "(MAF)"
     * matches but "MAF" would not.
     */
    private void tap(String word) {
        Spanned result = (Spanned) display().getText();
        for (ClickableSpan link : result.getSpans(0, result.length(), ClickableSpan.class))
            if (result.subSequence(result.getSpanStart(link), result.getSpanEnd(link)).toString().equals(word))
                link.onClick(display());
        // Lets main-thread work posted by the click run before the test reads the dialog.
        idle();
    }

    @Test
    public void acronymsListsAllButGenericAndSearchesByCodePrefix() {
        openAcronyms();
        // Expects 13 rows, which, by the test's name, leaves out the generic entry.
        assertEquals(13, list().getCount());
        EditText search = acronyms.findViewById(R.id.search);
        search.setText("e");
        // Only codes that begin with the typed "e" remain, in list order, although the codes
        // themselves are upper case.
        assertEquals("ECM ECT EGR EVAP", codes());
        acronyms.findViewById(R.id.searchclear).performClick();
        assertEquals("", search.getText().toString());
        // Clearing the search brings back the full 13 rows.
        assertEquals(13, list().getCount());
    }

    @Test
    public void newAcronymIsCheckedThenStoredUpperCaseWithACapitalisedMeaning() {
        openAcronyms();
        // Each row holds a code, a meaning and the toast it must raise: codes must be 2 to 7
        // characters and not already listed in any case, and meanings need at least 4 characters.
        String[][] rejected = {
                {"", "Any meaning", "Error - No Acronymn input"},
                {"A", "Any meaning", "Error - Acronymn to short (min 2)"},
                {"ABCDEFGH", "Any meaning", "Error - Acronymn to long (max 7)"},
                {"maf", "Any meaning", "Error - New code 'maf' already in list"},
                {"OBD", "", "Error - No Meaning input"},
                {"OBD", "abc", "Error - Meaning to short (min 4)"}};
        for (String[] entry : rejected) {
            addEdit(0, AlertDialog.BUTTON_POSITIVE, entry[0], entry[1]);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected entries was stored.
        assertEquals(13, list().getCount());

        // Lower-case input must come out as code "OBD" and a meaning with each word capitalised.
        addEdit(0, AlertDialog.BUTTON_POSITIVE, "obd", "on-board diagnostics");
        assertEquals(14, list().getCount());
        assertEquals("Onboard Diagnostics", desc("OBD")); // the input filter drops the hyphen
        // The new code also reaches MainActivity.codeList in the bracketed form that result text
        // uses, like "(MAF)" above.
        assertTrue(MainActivity.codeList.contains("(OBD)"));
    }

    @Test
    public void editChangesAndDeleteRemovesTheTappedRow() {
        openAcronyms();
        // NEUTRAL is the Edit button of the row menu, and it replaces row 0's code and meaning.
        addEdit(0, AlertDialog.BUTTON_NEUTRAL, "CKPS", "crank position");   // CKP, the first row
        assertEquals("Crank Position", desc("CKPS"));
        // Edit renames the row rather than adding one, so the old code is gone.
        assertEquals(null, desc("CKP"));
        assertTrue(MainActivity.codeList.contains("(CKPS)"));

        list().performItemClick(null, 0, 0);
        // NEGATIVE is Delete, which asks for confirmation with the code and meaning before
        // anything is removed.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Delete: CKPS Crank Position", shadowOf(latestDialog()).getMessage().toString());
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, desc("CKPS"));
        // 13 rows minus the deleted one; the earlier edit added none.
        assertEquals(12, list().getCount());
    }

    private void openAcronyms() {
        start();
        // The abbreviations must be loaded before Acronymns reads its list.
        runTasks();
        shadowOf(activity).clickMenuItem(1);
        // The menu only records the intent, so the test builds Acronymns from that intent.
        acronyms = Robolectric.buildActivity(Acronymns.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private ListView list() {
        return acronyms.findViewById(R.id.ListView1);
    }

    /** Taps the row, picks New or Edit and saves the code and meaning typed into its form. */
    private void addEdit(int row, int newOrEdit, String code, String meaning) {
        list().performItemClick(null, row, 0);
        // newOrEdit is the row menu's button: POSITIVE for New and NEUTRAL for Edit in these
        // tests.
        click(latestDialog(), newOrEdit);
        // The form is the dialog that the click opened, newer than the row menu.
        AlertDialog form = latestDialog();
        ((EditText) form.findViewById(R.id.addedit_code)).setText(code);
        ((EditText) form.findViewById(R.id.addedit_description)).setText(meaning);
        click(form, AlertDialog.BUTTON_POSITIVE);
    }

    private String codes() {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++)
            codes.append(i > 0 ? " " : "").append(((Cursor) list().getItemAtPosition(i)).getString(0));
        return codes.toString();
    }

    private static String desc(String code) {
        // Reads the stored meaning directly, bypassing the screen; the try-with-resources closes
        // the cursor.
        try (Cursor c = MainActivity.database.rawQuery("SELECT desc FROM ab WHERE code=?", new String[]{code})) {
            // Null means that no row has this exact code.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
