/*
 * Runs a Chinese and English lookup screen built on data and index files copied out of the app's
 * assets. onCreate calls updateDatabase, which, when the stored version differs from DB_VERSION,
 * copies the files into DB_PATH on a background thread behind a progress dialog. Queries from the
 * button or the keyboard's search or go action go through doSearch, which picks the English,
 * pinyin or simplified index and hands the hits to a new DefinitionAdapter. The flipper holds the
 * search, detail and help screens. Menu items, the back key and horizontal flings move between
 * those screens, relying on the flipper wrapping from its last child to its first and back.
 */
package com.beldelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beldelix.util.IndexUser;
import com.beldelix.util.QueryCommand;
import com.beldelix.util.QueryHit;
import com.beldelix.util.QueryIndex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class xcd extends Activity implements TextView.OnEditorActionListener, OnGestureListener {
	/**
	 * The data file, the index files and the version marker all sit directly in this directory.
	 */
	private static final String DB_PATH = "/data/data/com.beldelix/";
	private static final String DB_VERSION_FILE = "dbv";
	private static final String DB_BASE_FILENAME = "xcd";
	/**
	 * updateDatabase compares this value with the stored one, so raising it makes the next launch
	 * unpack again. A missing version file reads as 0 and also triggers unpacking.
	 */
	private static final int DB_VERSION = 4;

	private static final String APP_PATH = "/com.beldelix/";
	private static final int ANI_SPEED = 400;

	/**
	 * These are the flipper's child indexes. With wrap-around, showNext from HELP returns to
	 * SEARCH, and showPrevious from SEARCH opens HELP.
	 */
	private static final int FLIPPER_SEARCH = 0;
	private static final int FLIPPER_DETAIL = 1;
	private static final int FLIPPER_HELP = 2;

	private ListView     lstWords;
	 public ViewFlipper  flipper;
	 private EditText    txtQuery;
	 private TextView    txtHelp;
	public ProgressDialog dialog = null;

	/**
	 * Distances are in pixels and velocity in pixels per second, as GestureDetector reports them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	protected GestureDetector gestureDetector;
	
	protected OnTouchListener gestureListener;
	
@Override
public void onCreate( Bundle savedInstanceState) {
	super.onCreate( savedInstanceState);
	Log.d("intent", this.getIntent().getAction());
	setContentView(R.layout.main);
	updateDatabase();
	flipper = (ViewFlipper) findViewById(R.id.flipper);
	Button btnSearch = (Button) findViewById(R.id.btnSearch);
	txtQuery = (EditText) findViewById(R.id.txtQuery);
	txtHelp = (TextView) findViewById(R.id.txtHelp);
	lstWords = (ListView) findViewById(R.id.lstWords);

	txtQuery.setOnEditorActionListener(this);
	btnSearch.setOnClickListener( new Button.OnClickListener() {
		public void onClick(View view) {
			String query = txtQuery.getText().toString();
			doSearch(query);
		}
	});

	// One detector serves both the activity's own touches and the two scroll views. The scroll
	// views get their own listener because they consume touches that would otherwise never reach
	// onTouchEvent.
	gestureDetector = new GestureDetector(this);
    // register  the gesture detector with the views
	ScrollView detailView =  (ScrollView) this.findViewById(R.id.scrllvwNo1);
	ScrollView helpView =  (ScrollView) this.findViewById(R.id.scrllvwNo2);
	gestureListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
	};
	detailView.setOnTouchListener(gestureListener);
	helpView.setOnTouchListener(gestureListener);
}

/**
 * Only the help screen reacts to a left swipe, with showNext wrapping from 2 to search. The detail
 * screen likewise reacts only to a right swipe.
 */
private void swipeLeft() {
	if (flipper.getDisplayedChild() == FLIPPER_HELP) {
		flipper.setInAnimation(inFromRightAnimation());
	    flipper.setOutAnimation(outToLeftAnimation());
	    flipper.showNext();
	}
}

private void swipeRight() {
	if (flipper.getDisplayedChild() == FLIPPER_DETAIL) {
		flipper.setInAnimation(inFromLeftAnimation());
	    flipper.setOutAnimation(outToRightAnimation());
	    flipper.showPrevious();
	}	
}

@Override
public boolean onTouchEvent(MotionEvent me) {
	return gestureDetector.onTouchEvent(me);
}

@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
	// A drag from x=400 to x=250 with 40 px of vertical drift at 600 px/s passes every check (40 ≤
	// 250, 150 > 120, 600 > 200) and counts as a left swipe. Any exception while reading the
	// events is swallowed and reported as unhandled.
	try {
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			return false;
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			swipeLeft();
			return true;
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			swipeRight();
			return true;
		}
	} catch (Exception e) {
	}
	return false;
}

@Override
public boolean onDown(MotionEvent e) {
	return false;
}

@Override
public void onLongPress(MotionEvent e) {
	
}

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {
	return false;
}

@Override
public void onShowPress(MotionEvent e) {
	
}

@Override
public boolean onSingleTapUp(MotionEvent e) {
	return false;
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Back returns to search from either other screen: previous from detail (1 → 0), or next
		// from help (2 wraps to 0). On the search screen it falls through to the default handling.
		if (flipper.getDisplayedChild() == FLIPPER_DETAIL) {
    		flipper.setInAnimation(inFromLeftAnimation());
    	    flipper.setOutAnimation(outToRightAnimation());
    	    flipper.showPrevious();
    	    return true;
		} else if (flipper.getDisplayedChild() == FLIPPER_HELP) {
    		flipper.setInAnimation(inFromRightAnimation());
    	    flipper.setOutAnimation(outToLeftAnimation());
    	    flipper.showNext();
    	    return true;			
		}
	}
	return super.onKeyDown(keyCode, event);
}

public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	boolean handled = false;

	if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
		String query = txtQuery.getText().toString();
		doSearch(query);
		handled = true;
	}
	
	return handled;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	boolean handled = false;
	// Returning false keeps the menu from showing, so help and about open only from search. Their
	// showPrevious calls depend on this, wrapping from 0 to the help child.
	if (flipper.getDisplayedChild() == FLIPPER_SEARCH) {
		handled = true;
	}
	return handled;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

	switch (item.getItemId()) {
        case R.id.xcd_help:
        	txtHelp.setText(getString(R.string.txtHelp));
    		flipper.setInAnimation(inFromLeftAnimation());
    	    flipper.setOutAnimation(outToRightAnimation());
    	    flipper.showPrevious();
    	    hideKeyboard();
            handled = true;
            break;
        case R.id.xcd_about:
        	txtHelp.setText(getString(R.string.txtAbout));
    		flipper.setInAnimation(inFromLeftAnimation());
    	    flipper.setOutAnimation(outToRightAnimation());
    	    flipper.showPrevious();
    	    hideKeyboard();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
    }

	return handled;
}

public void doSearch(String query) {
	// Any exception in the lookup is only logged, and the list keeps whatever adapter it had
	// before.
	try {
	  	
	  	String s = query.trim();
		QueryIndex qi = new QueryIndex();
		// The two flags choose the index. A vowel without a tone searches English, any tone
		// searches pinyin, and neither searches simplified characters. For pinyin every "v"
		// becomes "u:", so nv3 is searched as nu:3.
		boolean vowel_found = IndexUser.hasVowel(s);
		boolean tone_found = IndexUser.hasTone(s);
		QueryCommand qc = null;
		List<QueryHit> results = null;

		if (vowel_found && !tone_found) {
			qc  = new QueryCommand(DB_PATH + DB_BASE_FILENAME, IndexUser.ENGL_IDX_EXT, s);
		} else if ((vowel_found && tone_found) || (!vowel_found && tone_found)) {
			String s1 = s.replaceAll("v", "u:");
			qc  = new QueryCommand(DB_PATH + DB_BASE_FILENAME, IndexUser.PINY_IDX_EXT, s1);
		} else if (!vowel_found && !tone_found) {
			qc  = new QueryCommand(DB_PATH + DB_BASE_FILENAME, IndexUser.SIMP_IDX_EXT, s);
		}

		if (qc != null) {
			results = qi.search(qc);
		}
		
		// A null result becomes a single placeholder row with offset OFFSET_NO_HIT. In that case
		// the keyboard stays open so the query can be edited.
		if (results == null) {
			results = new ArrayList<QueryHit>();
			results.add(new QueryHit(getString(R.string.searchNoItems), QueryHit.OFFSET_NO_HIT));
		} else {
			hideKeyboard();
		}

		// A fresh adapter for each search is also made the click listener, so row taps read the
		// newest result list.
		DefinitionAdapter wordAdapter = new DefinitionAdapter(this, results);
		if (lstWords != null) {
			lstWords.setAdapter(wordAdapter);
			lstWords.setOnItemClickListener(wordAdapter);
		}
		qi.destroy();
	} catch (Exception e) {
		Log.d(e.getLocalizedMessage(), e.getMessage());
	}
}

public void hideKeyboard() {
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(txtQuery.getWindowToken(), 0);
}

	private void updateDatabase() {
		try {
			// The version marker is written only after every file is copied, so a failed copy
			// keeps the old version and the next launch unpacks again. The finally block closes
			// the dialog on failure too.
			if (readDatabaseVersion() != DB_VERSION) {
				dialog = ProgressDialog.show(xcd.this, getString(R.string.dbUnpackTitle), getString(R.string.dbUnpackText), true);
				Thread t = new Thread() {
					public void run() {
						try {
							unpackDatabase();
							writeDatabaseVersion();
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("Failed to expand the database", e.getLocalizedMessage());
						} finally {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}
				}; 
				t.start();	
			}
		} catch (Exception e) {
			Log.d("Failed to expand the database", e.getLocalizedMessage());
		}
	}

	private int readDatabaseVersion() throws IOException {
		int v = 0;
		File db_v = new File(DB_PATH + DB_VERSION_FILE);
		if ( db_v.exists() ) {
			/* check version number */
			FileInputStream input_stream = new FileInputStream(DB_PATH + DB_VERSION_FILE);
			// Reads the four bytes that writeDatabaseVersion writes. byteArrayToInt must mirror
			// intToByteArray for the comparison with DB_VERSION to match.
			byte integer[] = new byte[4];
			input_stream.read(integer);
			v = IndexUser.byteArrayToInt(integer);
			input_stream.close();
		}
		return v;
	}

	private void writeDatabaseVersion() throws IOException {
		/* write database version to file */
		OutputStream output_stream = new FileOutputStream(DB_PATH + DB_VERSION_FILE);
		output_stream.write( IndexUser.intToByteArray(DB_VERSION) );
		output_stream.flush();
		output_stream.close();
		
	}

	private void unpackDatabase() throws IOException {
		// Each target takes one asset part here; for example, xcd.dat is copied from the asset
		// xcd.dat.aa.
		unpackFile("xcd.dat", DB_PATH, 1);
		unpackFile("xcd.engl.idx", DB_PATH, 1);
		unpackFile("xcd.piny.idx", DB_PATH, 1);
		unpackFile("xcd.simp.idx", DB_PATH, 1);
	}

	/**
	 * Joins the asset parts prefix.aa, prefix.ab and so on, in order, into one file at path +
	 * prefix, overwriting it. chunks must not exceed the nine suffixes; with chunks = 2,
	 * xcd.dat.aa and then xcd.dat.ab are written.
	 */
	private void unpackFile(String prefix, String path, int chunks) throws IOException {
		/* create a new file, and copy the asset parts into it */
		OutputStream output_stream = new FileOutputStream(path + prefix);
		String part[] = {".aa", ".ab", ".ac", ".ad", ".ae", ".af", ".ag", ".ah", ".ai"};
		
		AssetManager am = getAssets();
		int length = 0;
		byte buffer[] = new byte[1024];

		for (int i = 0; i < chunks; i++) {
			InputStream input_stream = am.open(prefix + part[i]);
			// The loop ends when read returns -1 at the end of each part.
			while ((length = input_stream.read(buffer)) > 0) {
				output_stream.write(buffer, 0, length);
			}
			
			input_stream.close();
		}

		output_stream.flush();
		output_stream.close();
	}

	/**
	 * Each animation slides a view one parent width sideways over 400 ms, speeding up as it goes.
	 * showNext pairs in-from-right with out-to-left, and showPrevious pairs in-from-left with
	 * out-to-right.
	 */
	public Animation inFromRightAnimation() {
	    Animation inFromRight = new TranslateAnimation(
	                                        Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	                                        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	    );
	    inFromRight.setDuration(ANI_SPEED);
	    inFromRight.setInterpolator(new AccelerateInterpolator());
	    return inFromRight;
	}
	
	public Animation outToLeftAnimation() {
	    Animation outtoLeft = new TranslateAnimation(
	                                        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
	                                        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    );
	    outtoLeft.setDuration(ANI_SPEED);
	    outtoLeft.setInterpolator(new AccelerateInterpolator());
	    return outtoLeft;
	}
	
	public Animation inFromLeftAnimation() {
	    Animation inFromLeft = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
	            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
	    );
	    inFromLeft.setDuration(ANI_SPEED);
	    inFromLeft.setInterpolator(new AccelerateInterpolator());
	    return inFromLeft;
	}

	public Animation outToRightAnimation() {
	    Animation outtoRight = new TranslateAnimation(
	            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
	            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    );
	    outtoRight.setDuration(ANI_SPEED);
	    outtoRight.setInterpolator(new AccelerateInterpolator());
	    return outtoRight;
	}
}
