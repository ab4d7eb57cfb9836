/*
 * Drives the app the way the home screen does. launch() finds the launcher activity through the
 * package manager. firstStart() deletes the version file before each test, so every run unpacks
 * the bundled assets into the data folder while the unpack dialog shows. Each test then works the
 * activity through its views: search() fills the query box and clicks the button, row() renders a
 * result row, and pressBack() and swipe() move between the flipper's pages. The flipper shows the
 * search list at child 0, the word detail at 1, and the shared help and about page at 2.
 */
package com.beldelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts xcd as the launcher does and walks each page of the app. */
@RunWith(RobolectricTestRunner.class)
public class XcdTest {
	// The device's data folder, which the installer makes on Android.
	private static final File DB_PATH = new File("/data/data/com.beldelix/");
	/**
	 * Only this file decides whether a launch unpacks: the relaunch test deletes a data file, and
	 * the next start still shows no dialog and restores nothing.
	 */
	private static final File DBV = new File(DB_PATH, "dbv");
	/**
	 * Each name is unpacked from an asset with the same name plus ".aa".
	 */
	private static final String[] FILES = {"xcd.dat", "xcd.engl.idx", "xcd.piny.idx", "xcd.simp.idx"};

	private xcd activity;

	@Before
	public void firstStart() throws Exception {
		DB_PATH.mkdirs();
		// Deleting the version file makes the next launch unpack again, so every test starts from
		// a fresh copy.
		DBV.delete();
		activity = launch();
		waitForTheDialog(activity);
		assertTrue(DBV.exists());
	}

	/**
	 * Polls every 20 ms for up to 30 s and idles the main looper on each pass so that queued tasks
	 * run. The dialog must exist, which the tests expect only on a launch that unpacks.
	 */
	private static void waitForTheDialog(xcd started) throws Exception {
		assertNotNull(started.dialog);
		long deadline = System.currentTimeMillis() + 30000;
		while (started.dialog.isShowing()) {
			assertTrue("the unpack dialog did not close", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private xcd launch() throws Exception {
		// Resolves the launcher from the manifest instead of naming xcd, so the cast below fails
		// if the launcher entry points at another class. setup() takes the activity through
		// create, start and resume.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.beldelix");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (xcd) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	private ListView search(String query) {
		((EditText) activity.findViewById(R.id.txtQuery)).setText(query);
		activity.findViewById(R.id.btnSearch).performClick();
		return (ListView) activity.findViewById(R.id.lstWords);
	}

	private static String row(ListView list, int position) {
		// Renders the row with no view to reuse and joins its two lines with " | ". An empty
		// second line therefore leaves a trailing separator, as the no-items row shows.
		TwoLineListItem item = (TwoLineListItem) list.getAdapter().getView(position, null, list);
		return item.getText1().getText() + " | " + item.getText2().getText();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean pressBack() {
		// Calls onKeyDown directly; true means the activity handled the key.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void swipe(int viewId, float fromX, float toX) {
		View view = activity.findViewById(viewId);
		// A horizontal drag at y = 300 over 100 ms: down, a move to the midpoint, then up. For 50
		// to 450 the move lands at x = 250.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void firstStartUnpacksTheAssetsAndALaterStartCopiesNothing() throws Exception {
		for (String name : FILES) {
			try (InputStream asset = activity.getAssets().open(name + ".aa")) {
				assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(DB_PATH, name).toPath()));
			}
		}
		assertArrayEquals(new byte[] {0, 0, 0, 4}, Files.readAllBytes(DBV.toPath()));
		assertEquals(0, activity.flipper.getDisplayedChild());

		// With the version file present, a relaunch shows no dialog and leaves the deleted data
		// file missing.
		new File(DB_PATH, "xcd.dat").delete();
		xcd again = launch();
		assertNull(again.dialog);
		assertFalse(new File(DB_PATH, "xcd.dat").exists());

		// A copy that fails still closes the dialog and leaves the version unwritten.
		for (File file : DB_PATH.listFiles()) file.delete();
		// Removing the folder itself is what makes the copy fail.
		DB_PATH.delete();
		waitForTheDialog(launch());
		assertFalse(DBV.exists());
	}

	@Test
	public void englishSearchByTheButtonListsEveryHit() {
		ListView list = search("good");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("好 - hǎo  | good, well, proper, to be fond of", row(list, 0));
	}

	@Test
	public void pinyinSearchByTheKeyboardAction() {
		EditText query = (EditText) activity.findViewById(R.id.txtQuery);
		ListView list = (ListView) activity.findViewById(R.id.lstWords);
		query.setText("lv4");
		// The search and go editor actions both start a search.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("绿 - lǜ  | green", row(list, 0));

		// The ? wildcard matches the rest after "ni", so both 你 and 你好 come back.
		query.setText("ni?");
		query.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("你 - nǐ  | you", row(list, 0));
		assertEquals("你好 - nǐ hǎo  | hello, hi", row(list, 1));
	}

	@Test
	public void chineseSearchUsesTheSimplifiedIndex() {
		ListView list = search("学生");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("学生 - xué sheng  | student, schoolchild", row(list, 0));
	}

	@Test
	public void noMatchAndAnEmptyQueryShowOneRowThatDoesNothing() {
		for (String query : new String[] {"xylophone", ""}) {
			ListView list = search(query);
			assertEquals(1, list.getAdapter().getCount());
			// The placeholder row carries the no-items text and an empty second line, and clicking
			// it must not open the detail page.
			assertEquals(activity.getString(R.string.searchNoItems) + " | ", row(list, 0));
			list.performItemClick(null, 0, 0);
			assertEquals(0, activity.flipper.getDisplayedChild());
		}
	}

	@Test
	public void tappingAHitShowsTheDetailPage() {
		ListView list = search("thanks");
		list.performItemClick(null, 0, 0);
		assertEquals(1, activity.flipper.getDisplayedChild());
		assertEquals("谢谢", text(R.id.txtSimplified));
		assertEquals("謝謝", text(R.id.txtTraditional));
		// The pinyin ends with a space, which is also why result rows read "hǎo  |".
		assertEquals("xiè xie ", text(R.id.txtPinyin));
		assertEquals("to thank, thanks", text(R.id.txtEnglish));
	}

	@Test
	public void backAndASwipeToTheRightLeaveTheDetailPage() {
		ListView list = search("tea");
		list.performItemClick(null, 0, 0);
		assertTrue(pressBack());
		assertEquals(0, activity.flipper.getDisplayedChild());

		list.performItemClick(null, 0, 0);
		// On the detail page, a left-to-right swipe returns to the list just as back does.
		swipe(R.id.scrllvwNo1, 50, 450);
		assertEquals(0, activity.flipper.getDisplayedChild());
	}

	@Test
	public void menuOpensHelpAndAboutOnlyFromSearch() {
		// The popup only supplies a Menu instance for the activity to fill.
		Menu menu = new PopupMenu(activity, activity.flipper).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onPrepareOptionsMenu(menu));
		assertEquals(activity.getString(R.string.btnHelp), menu.findItem(R.id.xcd_help).getTitle());

		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.xcd_help)));
		assertEquals(2, activity.flipper.getDisplayedChild());
		assertEquals(activity.getString(R.string.txtHelp), text(R.id.txtHelp));
		// Returning false here keeps the menu from showing while the help page is up.
		assertFalse(activity.onPrepareOptionsMenu(menu));
		assertTrue(pressBack());
		assertEquals(0, activity.flipper.getDisplayedChild());

		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.xcd_about)));
		assertEquals(2, activity.flipper.getDisplayedChild());
		// Help and about share one page and one text view, and only the text differs.
		assertEquals(activity.getString(R.string.txtAbout), text(R.id.txtHelp));
		// From this page a right-to-left swipe also returns to search.
		swipe(R.id.scrllvwNo2, 450, 50);
		assertEquals(0, activity.flipper.getDisplayedChild());
	}
}
