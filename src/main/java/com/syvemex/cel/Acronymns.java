/*
 * Shows the acronym table "ab" from the shared MainActivity.database as a searchable list, and
 * lets the user add, edit and delete rows through chained dialogs. onCreate queries every row
 * except the 'generic' code into listCursor, wraps it in cursorAdapter and wires up the search
 * box, the clear button and item clicks. Each change to the search text calls refreshList, which
 * swaps in a cursor filtered by prefix. Tapping an item opens a dialog whose New, Edit and Delete
 * buttons open further dialogs. Save and Update check the input first, and every write then resets
 * the list to all rows and calls MainActivity.loadCodes.
 */
package com.syvemex.cel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class Acronymns extends Activity 
{
	/**
	 * Set to this activity in onCreate and used by the adapter's getView to obtain the layout
	 * inflater; being static, it holds the most recently created instance.
	 */
	private static Context appContext;
	Button clearButton;
	EditText searchBox;
	ListView listView;
	InputMethodManager inputMethodManager;
	/**
	 * Cursor currently shown by the list; refreshList replaces it and onDestroy closes whichever
	 * one is current.
	 */
	Cursor listCursor;
	/**
	 * Static, so the single adapter is shared across instances; refreshList and every write path
	 * reach the current cursor through it.
	 */
	static SimpleCursorAdapter cursorAdapter;
	/**
	 * The order fixes the indexes read elsewhere: getString(0) is the code, getString(1) the
	 * description and getInt(2) the row _id.
	 */
	static final String[] columns = new String[] { "code", "desc", "_id" };
	/**
	 * Cursor returned by the adapter for the row being drawn, kept in a field and overwritten on
	 * each getView call.
	 */
	Cursor itemCursor;
	
	/**
	 * Lower-cases the text, then capitalises the first character and any character
	 * that follows a character that is not a letter or digit
	 */
	public static String capitalizeWords(String original)
	{
		String text = original.toLowerCase();

		// Worked example: "ENGINE oil-temp" becomes "engine oil-temp"; i=0 upper-cases 'e', i=6
		// (space) upper-cases 'o', i=10 ('-') upper-cases 't', giving "Engine Oil-Temp". An empty
		// string skips the loop and comes back empty; null fails at toLowerCase.
		for(int i = 0; i < text.length(); i++)
		{
			if(i == 0)
				text = String.format("%s%s", Character.toUpperCase(text.charAt(0)), text.substring(1));

			// The bounds check stops charAt(i + 1) from running past the end when the text ends in
			// a separator.
			if (!Character.isLetterOrDigit(text.charAt(i)))
			{
				if((i + 1) < text.length())
					text = String.format("%s%s%s", text.subSequence(0, i + 1), Character.toUpperCase(text.charAt(i + 1)), text.substring(i + 2));
			}
		}

		return text;
	}
	
	 /**
	  * This input filter is used to allow only letters, digits and spaces
	  */ 
	InputFilter alphanumericFilter = new InputFilter()
	 {
		 @Override
		 public CharSequence filter(CharSequence source, int start, int end,
		                    Spanned dest, int dstart, int dend)
		 {
			 // Stays true only if every character in the inserted range passes isAllowedChar, so
			 // unchanged input costs nothing extra.
			 boolean keepOriginal = true;
			 StringBuilder sb = new StringBuilder(end - start);
			 for(int i = start; i < end; i++)
			 {
				 char c = source.charAt(i);
				 if(isAllowedChar(c))
					 sb.append(c);
				 else
					 keepOriginal = false;
			 }

			 // Returning null tells the EditText to accept the typed or pasted text as is;
			 // otherwise only the allowed characters go in, so pasting "A-B 1" inserts "AB 1".
			 if(keepOriginal)
				 return null; //Keep original
			 else
			 {
				 // When the incoming text carries spans, they are copied onto the filtered result
				 // so styling is not simply dropped.
				 if(source instanceof Spanned)
				 {
					 SpannableString spannable = new SpannableString(sb);
					 TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, spannable, 0);
					 return spannable;
				 }
				 else
					 return sb;
			 }
		 }

		 private boolean isAllowedChar(char c) 
		 {
			 // isSpaceChar accepts Unicode space separators, but not tabs or line breaks, which
			 // are refused along with punctuation.
			 if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c))
				 return true;
			 
			 return false;
		 }
	 };
	 	 
	 /**
	  * Rebuilds the list for the text in the search box: a non-empty string matches codes that
	  * start with it (SQLite LIKE ignores ASCII case, so "ab" matches "ABS"), and an empty string
	  * lists all rows. The 'generic' code is always excluded and results are sorted by code
	  * without regard to case.
	  */
	 private void refreshList(String searchString) 
	 {
		 // Resets the hint each time, since the clear button and every write call this method.
		 searchBox.setHint("Search");
		 if(searchString.length() > 0) 
			 listCursor = MainActivity.database.query("ab", columns , "code LIKE ? AND code !='generic'", new String[] { searchString + "%" }, null, null, "code COLLATE NOCASE ASC");
		else 
			 listCursor = MainActivity.database.query("ab", columns , "code !='generic'", null, null, null, "code COLLATE NOCASE ASC");
		 	

		 // changeCursor closes the previous cursor, so listCursor is the only open list cursor
		 // kept by the activity.
		 if (listCursor != null)
		 {
			 cursorAdapter.changeCursor(listCursor);
			 cursorAdapter.getCursor().requery();
		 }
	 }
	
	  @Override
	  public void onCreate(final Bundle savedInstanceState) 
	  {
		  
	    // Must run before setContentView; window features cannot be requested once content has
	    // been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.acronymns);
	    
	    // Keep a reference to this activity for the list adapter
	    appContext = this;
	    
	    // Get items on screen to add some interaction
	    clearButton = this.findViewById(R.id.searchclear);
		searchBox = this.findViewById(R.id.search);
		listView = this.findViewById(R.id.ListView1);
		
	    // Set up soft keyboard
	    inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    		
		// Same query as refreshList with an empty search, so the first screen shows every
		// non-generic acronym.
		listCursor = MainActivity.database.query("ab", columns , "code !='generic'", null, null, null, "code COLLATE NOCASE ASC");        
	    // If the shared database gives no cursor, the same query is run against "cel.db3" opened
	    // directly from this activity's context.
	    if (listCursor == null)
	    {
	    	SQLiteDatabase tempDatabase = openOrCreateDatabase("cel.db3", Context.MODE_PRIVATE, null);
	    	listCursor = tempDatabase.query("ab", columns , "code !='generic'", null, null, null, "code COLLATE NOCASE ASC");
	    }

	    //create an adapter
	    cursorAdapter = new SimpleCursorAdapter(this, R.layout.acronymnlist, listCursor, columns, new int[] {R.id.textViewCode, R.id.textViewDesc }) 
	    { 
		  // Binds code and description by hand using column indexes 0 and 1, trimming each,
		  // instead of relying on the adapter's own column mapping.
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) 
		  {
			  // With no cursor there is nothing to draw, so a null view is returned.
			  if (listCursor == null)
				  return null;
			  
			  View row = convertView;
			  
			  // Reuses a recycled row when the list supplies one and only inflates a new one when
			  // it doesn't.
			  if(row == null)
			  {
				  LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  row = inflater.inflate(R.layout.acronymnlist, null);
			  }      
			  
			  // getItem moves the adapter's cursor to this position and returns it, so the reads
			  // below see this row's values.
			  itemCursor = (Cursor) this.getItem(position);
			  
			  if (itemCursor != null)
			  {
			  	  ((TextView) row.findViewById(R.id.textViewCode)).setText(itemCursor.getString(0).trim());
			  	  ((TextView) row.findViewById(R.id.textViewDesc)).setText(itemCursor.getString(1).trim());
			  }
			  
		      return row;
		  }
	  };
	    
	  // Apply the adapter to the list view
	  listView.setAdapter(cursorAdapter);

	  // Apply filter to text field
	  searchBox.setFilters(new InputFilter[]{alphanumericFilter});
	  // Shows the soft keyboard on every touch, then passes the event on to the EditText so focus
	  // and caret placement still happen; returning true marks the touch as handled.
	  searchBox.setOnTouchListener(new View.OnTouchListener() {
		  
		  @Override
          public boolean onTouch(View v, MotionEvent motionEvent) {
			 inputMethodManager.showSoftInput(searchBox, 0);
			 searchBox.onTouchEvent(motionEvent);
          	return true;
          }
      }); 
	  
	  // One button click on the window will do this
	  clearButton.setOnClickListener(new View.OnClickListener() 
	  {
			@Override
			public void onClick(View v) 
			{
				// Hide soft keyboard on clear button press
				inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				// Clearing the text also fires the text watcher, which lists all rows; the
				// explicit call below runs the same full query again.
				searchBox.setText("");
				refreshList(searchBox.getText().toString());
			}
	    });
	  
	  registerForContextMenu(listView);
	 		
	  
	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	  {
		    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
		    {
		    	// All three values come from the list's cursor at the tapped position and are
		    	// captured as finals for the nested dialog listeners; itemId picks the row for
		    	// Edit and Delete.
		    	final int itemId = ((Cursor) listView.getItemAtPosition(position)).getInt(2);
		        final String code = ((Cursor) listView.getItemAtPosition(position)).getString(0);
		        final String desc = ((Cursor) listView.getItemAtPosition(position)).getString(1);
		        
		        // Used only as the text of the delete confirmation.
		        final String message = code + " " + desc;
		        
		    	    ContextThemeWrapper ctw = new ContextThemeWrapper(Acronymns.this,R.style.DialogBaseTheme);
		    	    AlertDialog.Builder builderMain = new AlertDialog.Builder(ctw);
					builderMain.setTitle(code);
					builderMain.setIcon(R.drawable.ic_launcher);
					builderMain.setMessage(desc);
				
					// Opens an empty add form. Its fields use the same character filter as the
					// search box.
					builderMain.setPositiveButton("New", new DialogInterface.OnClickListener()
		    		{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
							
							final ContextThemeWrapper ctw = new ContextThemeWrapper(Acronymns.this,R.style.DialogBaseTheme);				 
							AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
							
							final LayoutInflater inflater = LayoutInflater.from(ctw);
					  		View view = inflater.inflate(R.layout.acronymns_addedit, null);
						 		
						 	builder.setView(view);
							
							 		final EditText codeInput = view.findViewById(R.id.addedit_code);
						 			codeInput.setFilters(new InputFilter[] {alphanumericFilter});
							 		final EditText descInput = view.findViewById(R.id.addedit_description);
							 		descInput.setFilters(new InputFilter[] {alphanumericFilter});

							builder.setTitle("Add New Acronymn");
							builder.setIcon(R.drawable.ic_launcher);
							
							builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
					   		{
					   			public void onClick(DialogInterface dialog, int whichButton)
					   			{
						   			// Checks run in a fixed order and the first failure shows a
						   			// toast and returns without writing: code empty, shorter than
						   			// 2, longer than 7, already present ignoring case, then
						   			// description empty or shorter than 4. For example, " abs "
						   			// trims to "abs" (length 3) and passes the length checks.
						   			if (codeInput.getText().toString().trim().length() == 0)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - No Acronymn input", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
						   			
					   			 	if (codeInput.getText().toString().trim().length() < 2)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - Acronymn to short (min 2)", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 	
					   			 	if (codeInput.getText().toString().trim().length() > 7)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - Acronymn to long (max 7)", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 	
					   			 	// Compares lower-cased values, so "abs" is rejected when "ABS"
					   			 	// is already stored.
					   			 	Cursor c = MainActivity.database.rawQuery("select count(*) from ab where LOWER(code)=?", new String[] { codeInput.getText().toString().trim().toLowerCase() });
					   			 	c.moveToFirst();
					   			 	int countRows = c.getInt(0);
					   			 	c.close();
					   			 	
					   			 	if (countRows != 0) 
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - New code '" + codeInput.getText().toString().trim() + "' already in list", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 
						   			if (descInput.getText().toString().trim().length() == 0)
						   			{
						   				Toast.makeText(Acronymns.this, "Error - No Meaning input", Toast.LENGTH_LONG).show();
						   				return;
						   		    }
					   			 	
						   			if (descInput.getText().toString().trim().length() < 4)
						   			{
						   				Toast.makeText(Acronymns.this, "Error - Meaning to short (min 4)", Toast.LENGTH_LONG).show();
						   				return;
						   		    }
						   			
				       		   		// The code is stored upper-cased and the description
				       		   		// word-capitalised, so "abs" with "anti lock brakes" is saved
				       		   		// as "ABS" / "Anti Lock Brakes".
				       		   		ContentValues newValues = new ContentValues();
				       		   		newValues.put("code", codeInput.getText().toString().trim().toUpperCase());
				       		   		newValues.put("desc",  capitalizeWords(descInput.getText().toString().trim()));
				       		   		MainActivity.database.insert("ab", null, newValues);
				       		   		cursorAdapter.getCursor().requery();
				       		   	
				       		   		// Reloads with an empty search, so after a save the list shows
				       		   		// all rows whatever is still typed in the search box.
				       		   		refreshList("");
				       		   		MainActivity.loadCodes();
					   			}
					   		});
						   	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						   	{ 
						   		public void onClick(final DialogInterface dialog, final int whichButton) 
						   		{ 
						   			dialog.dismiss(); 
						   		} 
						   	}); 
						   	
						   	AlertDialog alert = builder.create();
						    alert.show();
					
						}
		    		});
					// Opens the same form as New, pre-filled with the tapped row's code and
					// description, and writes back to the row with that _id.
					builderMain.setNeutralButton("Edit", new DialogInterface.OnClickListener()
		    		{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						  	dialog.dismiss();
						  	
						  	final ContextThemeWrapper ctw = new ContextThemeWrapper(Acronymns.this,R.style.DialogBaseTheme);				 
							final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
							
							final LayoutInflater inflater = LayoutInflater.from(ctw);
					  		final View view = inflater.inflate(R.layout.acronymns_addedit, null);
						 		
						 	builder.setView(view);
							
						 	final EditText codeInput = view.findViewById(R.id.addedit_code);
						 	codeInput.setFilters(new InputFilter[] {alphanumericFilter});
							final EditText descInput = view.findViewById(R.id.addedit_description);
							descInput.setFilters(new InputFilter[] {alphanumericFilter});

							builder.setTitle("Edit Acronymn");
							builder.setIcon(R.drawable.ic_launcher);
							codeInput.setText(code);
							descInput.setText(desc);
							
							builder.setPositiveButton("Update", new DialogInterface.OnClickListener()
					   		{
					   		   public void onClick(DialogInterface dialog, int whichButton)
					   		   {
					   			 	if (codeInput.getText().toString().trim().length() == 0)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - No Acronymn input", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 				   			 	
					   			 	if (codeInput.getText().toString().trim().length() < 2)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - Acronymn to short (min 2)", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 	
					   			 	if (codeInput.getText().toString().trim().length() > 7)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - Acronymn to long (max 7)", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 	
					   			 	// As Save does, but the edited row itself does not count.
					   			 	Cursor c = MainActivity.database.rawQuery("select count(*) from ab where LOWER(code)=? and _id<>?", new String[] { codeInput.getText().toString().trim().toLowerCase(), String.valueOf(itemId) });
					   			 	c.moveToFirst();
					   			 	int countRows = c.getInt(0);
					   			 	c.close();
					   			 	if (countRows != 0)
					   			 	{
					   			 		Toast.makeText(Acronymns.this, "Error - New code '" + codeInput.getText().toString().trim() + "' already in list", Toast.LENGTH_LONG).show();
					   			 		return;
					   			 	}
					   			 	
						   			if (descInput.getText().toString().trim().length() == 0)
						   			{
						   				Toast.makeText(Acronymns.this, "Error - No Meaning input", Toast.LENGTH_LONG).show();
						   				return;		
						   			}
						   			
						   			if (descInput.getText().toString().trim().length() < 4)
						   			{
						   				Toast.makeText(Acronymns.this, "Error - Meaning to short (min 4)", Toast.LENGTH_LONG).show();
						   				return;		
						   			}
					   			 	
				       		   		// Applies the same normalisation as Save: code upper-cased and
				       		   		// description capitalised by capitalizeWords.
				       		   		ContentValues newValues = new ContentValues();
									newValues.put("code", codeInput.getText().toString().trim().toUpperCase());
									newValues.put("desc",  capitalizeWords(descInput.getText().toString().trim()));
				       		   		// Only the row whose _id was read when the item was tapped is
				       		   		// changed.
				       		   		MainActivity.database.update("ab", newValues, "_id = '" + itemId + "'", null);
				       		   		cursorAdapter.getCursor().requery();
				       		   	
				       		   		refreshList("");
				       		   		MainActivity.loadCodes();
					   		   }
					   		});
						   	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						   	{ 
						   		public void onClick(final DialogInterface dialog, final int whichButton) 
						   		{ 
						   			dialog.dismiss(); 
						   		} 
						   	}); 

						   	AlertDialog alert = builder.create();
						    alert.show();
						}
		    		});
					// Does not delete directly; it opens a Yes/No dialog showing the code and
					// description first.
					builderMain.setNegativeButton("Delete", new DialogInterface.OnClickListener() 
					{ 
						public void onClick(final DialogInterface dialog, final int whichButton) 
						{ 
							dialog.dismiss(); 
							
							final ContextThemeWrapper ctw2 = new ContextThemeWrapper(Acronymns.this,R.style.DialogBaseTheme);				 
  							AlertDialog.Builder builder2 = new AlertDialog.Builder(ctw2);
  							
  							builder2.setIcon(R.drawable.ic_launcher);
							builder2.setTitle("Confirm Delete");
							builder2.setMessage("Delete: " + message);
							
		               		builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		               		{ 
		               			public void onClick(final DialogInterface dialog, final int whichButton) 
		               			{ 
		               				dialog.cancel(); 
		               			
		               				// Removes the row by the _id captured at tap time, then
		               				// refreshes the list in the same way as Save and Update.
		               				MainActivity.database.delete("ab", "_id = '" + itemId + "'", null);
		               				cursorAdapter.getCursor().requery();
		       		   		        
		               				refreshList("");
		               				MainActivity.loadCodes();
		               			} 
		               		}); 
		               		builder2.setNegativeButton("No", new DialogInterface.OnClickListener() 
		               		{ 
		               			public void onClick(final DialogInterface dialog, final int whichButton) 
		               			{ 
		               				dialog.cancel(); 
		               			} 
		               		});  
		               		
		               		AlertDialog alert2 = builder2.create();
				            alert2.show();
						} 
					}); 
					
					AlertDialog alert = builderMain.create();
				    alert.show();
			 }
		   });
	    
	    searchBox.addTextChangedListener(new TextWatcher() 
	    { 
	    	public void afterTextChanged(Editable s) 
	    	{
	    	    
	    	} 

	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	    	{
	    		
	    	} 
	    	
	    	// Runs on every edit, including filtered input and the clear button's setText(""), so
	    	// the list tracks the search text one keystroke at a time.
	    	public void onTextChanged(CharSequence s, int start, int before, int count) 
	    	{ 
	    		/* This event is triggered everytime the content of the text entry changes.
	    		 * This updates the ListView to match the content of the text entry that
	    		 * is used to filter the available entries.
	    		 */
	    		refreshList(s.toString());
	    	} 
	    });
		
		// Hide soft keyboard on activity start
		inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			
	}
	  
	@Override
	protected void onDestroy() 
	{
        super.onDestroy();

        // Closes only the cursor this activity still holds; earlier ones were closed when
        // changeCursor replaced them.
        if (listCursor != null)
        	listCursor.close();
        
        finish();
	}	  
}
