/*
 * Exercises the Dropbox screens against a local HTTPS server on port 443 whose files live in
 * target/dropbox. The tests cover sign-in through the authorize page, sign-out, listing, opening
 * files, making folders, deleting, and copying between Dropbox, the phone and the router. Most
 * tests go through signedIn, which stores an access token pair in the account preferences so that
 * the login screen forwards straight to the list. List rows are read with cloudRows and awaited,
 * because listings arrive from background threads.
 */
package com.daldarel.view;

import static com.daldarel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;
import dropbox.DropboxServer;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

	/**
	 * This is the folder that startDropbox empties and serves, so a file written here appears as a
	 * Dropbox file.
	 */
	private static final File STORE = new File("target/dropbox");

	@After
	public void after() {
		com.daldarel.TestSupport.after();
	}

	/**
	 * The token pair and the "Logout" flag are kept in these preferences.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				Constants.ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Drawer Cloud -> DropBox with a token pair stored by an earlier sign-in. */
	private static DropBoxListActivity signedIn(DropboxServer server) {
		// The server issues a token pair for the app's key and secret, which is stored as an
		// earlier sign-in would leave it.
		String[] token = server.newAccessToken(Constants.DROPBOX_APP_KEY,
				Constants.DROPBOX_APP_SECRET);
		prefs().edit().putString(Constants.ACCESS_KEY_NAME, token[0])
				.putString(Constants.ACCESS_SECRET_NAME, token[1]).commit();
		// fromDrawer returns the login screen, and follow starts the list it forwards to.
		return follow(fromDrawer(4, 1));
	}

	private static ListView list(DropBoxListActivity dropbox) {
		return (ListView) dropbox.findViewById(R.id.dropbox_listview);
	}

	@Test
	public void signsInThroughTheAuthorizePageThenGoesStraightToTheList() throws Exception {
		startDropbox();
		write(STORE, "a.txt", "a");
		DropBoxLoginActivity login = fromDrawer(4, 1);
		login.findViewById(R.id.dropbox_login_button).performClick();
		// The browser intent is fired asynchronously, so the wait peeks without consuming it
		// before it is taken.
		await("authorize page", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://localhost:443/1/oauth/authorize"));

		// The user allows the app in the browser, then comes back to it.
		HttpsURLConnection page = (HttpsURLConnection) new URL(browser.getDataString())
				.openConnection();
		assertEquals(200, page.getResponseCode());
		// Resuming the login screen lets it finish the sign-in and start the list.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
		await("list", () -> shadowOf(login).peekNextStartedActivity() != null);
		DropBoxListActivity dropbox = follow(login);
		await("root", () -> cloudRows(list(dropbox)).equals(List.of("a.txt")));
		// After a sign-in, "Logout" is stored as the string "false".
		assertEquals("false", prefs().getString("Logout", null));

		// A later visit to the same drawer entry skips the login: its next intent is already the
		// list screen.
		DropBoxLoginActivity again = fromDrawer(4, 1);
		assertEquals(DropBoxListActivity.class.getName(), shadowOf(again)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signsOutAndTheLoginAsksAgain() {
		DropBoxListActivity dropbox = signedIn(startDropbox());
		dropbox.findViewById(R.id.btn_logout).performClick();
		DropBoxLoginActivity login = follow(dropbox);
		assertEquals("true", prefs().getString("Logout", null));
		// With "Logout" at "true", the login screen starts nothing on its own.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aListingThatFailsSaysSo() {
		DropboxServer server = startDropbox();
		DropBoxListActivity listed = signedIn(server);
		// the first listing ends before the server stops, so it leaves no message for a later test
		await("listed", () -> list(listed).getAdapter() != null);
		// Stopping every server mid-test makes the next listing fail.
		after();
		follow(fromDrawer(4, 1));
		await("failure", () -> "Please Check internet connection".equals(lastToast()));
	}

	@Test
	public void listsFoldersFirstOpensThemAndFilesAndGoesBack() {
		DropboxServer server = startDropbox();
		write(STORE, "b.txt", "hello");
		write(STORE, "Alpha/x.txt", "x");
		DropBoxListActivity dropbox = signedIn(server);
		// Folders come before files, so "Alpha" leads "b.txt".
		await("root", () -> cloudRows(list(dropbox)).equals(List.of("Alpha", "b.txt")));
		clickRow(list(dropbox), 0);
		await("Alpha", () -> cloudRows(list(dropbox)).equals(List.of("x.txt")));
		// Back inside a folder returns to its parent instead of closing the screen.
		dropbox.onBackPressed();
		await("root again", () -> cloudRows(list(dropbox)).size() == 2);

		// Row 1 is b.txt; it is downloaded, then offered to a viewer as text/plain from a local
		// file.
		clickRow(list(dropbox), 1);
		await("download", () -> shadowOf(dropbox).peekNextStartedActivity() != null);
		Intent view = shadowOf(dropbox).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
		assertEquals("hello", read(new File(view.getData().getPath())));

		// The file is removed behind the listing, so the same row now fails to download and the
		// progress dialog must close.
		new File(STORE, "b.txt").delete();
		clickRow(list(dropbox), 1);
		await("failure", () -> "Sorry, Couldn't download the file from Dropbox. Please Try Again."
				.equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		dropbox.onBackPressed();
		// Back at the root finishes the screen.
		assertTrue(dropbox.isFinishing());
	}

	@Test
	public void makesFoldersAndDeletesTheSelection() {
		DropboxServer server = startDropbox();
		write(STORE, "a.txt", "a");
		write(STORE, "Old/x.txt", "x");
		DropBoxListActivity dropbox = signedIn(server);
		await("root", () -> cloudRows(list(dropbox)).size() == 2);

		menu(dropbox, R.id.newFolder);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.new_folder_edittext)).setText("Trips");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The new folder is sorted in among the folders: Old, Trips, then a.txt.
		await("new folder", () -> cloudRows(list(dropbox)).equals(List.of("Old", "Trips", "a.txt")));
		assertTrue(new File(STORE, "Trips").isDirectory());

		menu(dropbox, R.id.select);
		// Tapping row 0 in select mode and then selecting all leaves all three entries selected,
		// which the count of 3 confirms.
		clickRow(list(dropbox), 0);
		menu(dropbox, R.id.select_all);
		confirmDelete(dropbox);
		assertEquals("3 files/folders deleted.", transferResult("Dropbox delete"));
		// Old is deleted with its contents, leaving the store empty.
		assertEquals(0, STORE.list().length);
	}

	@Test
	public void copiesOutToThePhoneAndTheRouterAndInFromThem() {
		DropboxServer server = startDropbox();
		write(STORE, "Alpha/Beta/x.txt", "x");
		write(STORE, "b.txt", "b");
		File phone = clean(PHONE);
		write(phone, "Trip/Day/p.jpg", "p");
		startRouter("sda1");
		write(disk("sda1"), "r.txt", "r");
		DropBoxListActivity dropbox = signedIn(server);
		await("root", () -> cloudRows(list(dropbox)).size() == 2);

		menu(dropbox, R.id.select);
		menu(dropbox, R.id.select_all);
		// copy_to_local opens the phone's file screen, where paste runs the copy; "2 out of 2"
		// counts the selected Alpha and b.txt, not the files inside Alpha.
		menu(dropbox, R.id.copy_to_local);
		FilesActivity device = follow(dropbox);
		menu(device, R.id.paste);
		assertEquals("Copied 2 out of 2 files", transferResult("Dropbox to the phone"));
		assertEquals("x", read(new File(phone, "Alpha/Beta/x.txt")));
		assertEquals("b", read(new File(phone, "b.txt")));

		menu(dropbox, R.id.select);
		// Row 1 is b.txt, because Alpha sorts first.
		clickRow(list(dropbox), 1);
		menu(dropbox, R.id.copy_to_otg);
		FilesActivity otg = follow(dropbox);
		openDisk(otg, R.id.btnUSB);
		// The USB disk holds only r.txt before the paste.
		await("disk", () -> ((ListView) otg.findViewById(R.id.filelist)).getCount() == 1);
		menu(otg, R.id.paste);
		assertEquals("Copied 1 out of 1 files", transferResult("Dropbox to the router"));
		assertEquals("b", read(new File(disk("sda1"), "b.txt")));

		FilesActivity files = fromDrawer(1, 0);
		// The phone now holds Alpha, Trip and b.txt; in sorted order, row 1 is Trip, which arrives
		// with its nested Day/p.jpg.
		await("phone", () -> ((ListView) files.findViewById(R.id.filelist)).getCount() == 3);
		menu(files, R.id.select);
		clickRow((ListView) files.findViewById(R.id.filelist), 1);
		menu(files, R.id.copy);
		DropBoxListActivity in = follow(fromDrawer(4, 1));
		await("root", () -> cloudRows(list(in)).size() == 2);
		menu(in, R.id.paste);
		assertEquals("Copied 1 out of 1 files", transferResult("phone to Dropbox"));
		assertEquals("p", read(new File(STORE, "Trip/Day/p.jpg")));

		// The router screen from earlier still lists r.txt and b.txt, so selecting all copies 2
		// items into the open Dropbox list.
		menu(otg, R.id.select);
		menu(otg, R.id.select_all);
		menu(otg, R.id.copy);
		menu(in, R.id.paste);
		assertEquals("Copied 2 out of 2 files", transferResult("router to Dropbox"));
		assertEquals("r", read(new File(STORE, "r.txt")));
		await("listed", () -> cloudRows(list(in)).contains("r.txt"));
	}
}
