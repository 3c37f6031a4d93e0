/*
 * Drives the Google Drive screens end to end under Robolectric. Each test builds a Drive store
 * with startDrive and write, then signs in through the drawer's Cloud group. It then acts through
 * list rows, menus, dialogs and the back key, and checks both the rows shown and the files left in
 * the store, on the phone or on the router disk. Listing and transfers finish in the background,
 * so their results are polled with await rather than asserted at once. Static state such as the
 * consent set and the shown toasts must be cleared after each test.
 */
package com.daldarel.view;

import static com.daldarel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.daldarel.manager.SambaManager;
import com.daldarel.util.Constants;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

	/**
	 * Runs after every test. The consent set is static, so a test that fails before its own clear
	 * would otherwise leave the account needing consent in every later test.
	 */
	@After
	public void after() {
		GoogleAuthUtil.NEEDS_CONSENT.clear();
		com.daldarel.TestSupport.after();
	}

	/** The phone holds a Google account. */
	private static void phoneAccount() {
		// The shadow account manager holds this account only for the current test's application,
		// so every test that signs in must add it again.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(
				new Account("me@example.com", "com.google"));
	}

	/** Drawer Cloud -> Google Drive with an account already chosen: the list opens at once. */
	private static GoogleDriveListActivity signedIn() {
		phoneAccount();
		// commit writes the account name synchronously, so the activity started on the next line
		// already reads it and skips the login screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_name", "me@example.com").commit();
		// Group 4, child 0 of the drawer is the Google Drive entry, as HomeActivityTest checks.
		return follow(fromDrawer(4, 0));
	}

	private static ListView list(Activity drive) {
		return (ListView) drive.findViewById(R.id.google_drive_list);
	}

	@Test
	public void signsInWithTheChosenAccountAndThenGoesStraightToTheList() {
		phoneAccount();
		GoogleDriveLoginActivity login = fromDrawer(4, 0);
		login.findViewById(R.id.googleDrive_login_button).performClick();
		// The login button starts the system account chooser for result. Only the component is
		// compared, not the whole intent.
		Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
				true, null, null, null, null).getComponent(), chooser.getComponent());
		// Handing back the chosen name as the chooser's result moves the login screen on to the
		// list, which receives the name as the GoogleDriveAccountName extra.
		shadowOf(login).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
		GoogleDriveListActivity drive = follow(login);
		assertEquals("me@example.com", drive.getIntent().getStringExtra("GoogleDriveAccountName"));

		// The chosen account is remembered, so opening Drive from the drawer a second time starts
		// the list at once, without another login click.
		GoogleDriveLoginActivity again = fromDrawer(4, 0);
		assertEquals(GoogleDriveListActivity.class.getName(), shadowOf(again)
				.getNextStartedActivity().getComponent().getClassName());

		// With no active network, the drawer entry is refused with the NO_INTERNET toast before
		// any Drive screen is used.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fromDrawer(4, 0);
		assertEquals(Constants.NO_INTERNET, lastToast());
	}

	@Test
	public void listsFoldersFirstOpensThemAndGoesBack() {
		// Folders sort before files, and files sort by name whatever order they were written in:
		// b.txt, Alpha/x.txt and a.txt give the rows Alpha, a.txt, b.txt.
		File store = startDrive();
		write(store, "b.txt", "b");
		write(store, "Alpha/x.txt", "x");
		write(store, "a.txt", "a");
		GoogleDriveListActivity drive = signedIn();
		await("root", () -> cloudRows(list(drive)).equals(List.of("Alpha", "a.txt", "b.txt")));
		// Row 0 is the folder Alpha, and opening it replaces the rows with its content.
		clickRow(list(drive), 0);
		await("Alpha", () -> cloudRows(list(drive)).equals(List.of("x.txt")));
		// The first back key returns to the parent folder. The second, pressed at the root,
		// finishes the activity.
		drive.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		await("root again", () -> cloudRows(list(drive)).size() == 3);
		drive.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertTrue(drive.isFinishing());
	}

	@Test
	public void opensAFileAfterItsDownloadOrSaysItFailed() {
		File store = startDrive();
		write(store, "gone.txt", "g");
		write(store, "notes.txt", "hello");
		GoogleDriveListActivity drive = signedIn();
		// With gone.txt and notes.txt, the rows sort as gone.txt at 0 and notes.txt at 1.
		await("root", () -> cloudRows(list(drive)).size() == 2);
		// The app made its download folder when it started.
		new File(SambaManager.FileDownTemploadPath).mkdirs();
		// Tapping a file downloads it into the download folder and then opens the downloaded copy
		// with a view intent whose type follows the extension, so text/plain for notes.txt.
		clickRow(list(drive), 1);
		await("download", () -> shadowOf(drive).peekNextStartedActivity() != null);
		Intent view = shadowOf(drive).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
		assertEquals("hello", read(new File(view.getData().getPath())));

		// Removing the file from the store after it was listed makes the download of row 0 fail,
		// which shows the DOWNLOAD_FAIL_FROM_DRIVE toast.
		new File(store, "gone.txt").delete();
		clickRow(list(drive), 0);
		await("failure", () -> Constants.DOWNLOAD_FAIL_FROM_DRIVE.equals(lastToast()));

		// With the download folder gone the file cannot be written, so nothing is opened.
		ShadowToast.reset();
		new File(SambaManager.FileDownTemploadPath).delete();
		// The earlier failure toast was reset, so this await can only pass on a new failure raised
		// by this click.
		clickRow(list(drive), 1);
		await("no folder", () -> Constants.DOWNLOAD_FAIL_FROM_DRIVE.equals(lastToast()));
		assertNull(shadowOf(drive).getNextStartedActivity());
	}

	@Test
	public void listsAFolderOfMoreThanOnePage() {
		File store = startDrive();
		// 101 files are written, named f1000.txt to f1100.txt, and all 101 must appear, across
		// both pages as the await label says.
		for (int i = 0; i < 101; i++) {
			write(store, "f" + (1000 + i) + ".txt", "x");
		}
		GoogleDriveListActivity drive = signedIn();
		await("both pages", () -> cloudRows(list(drive)).size() == 101);
	}

	@Test
	public void listsAgainOnceTheUserAllowsTheApp() {
		write(startDrive(), "a.txt", "a");
		// Putting the account name into NEEDS_CONSENT makes the first listing ask the user to
		// allow the app, so the list screen starts a consent activity for result instead of
		// showing rows.
		GoogleAuthUtil.NEEDS_CONSENT.add("me@example.com");
		GoogleDriveListActivity drive = signedIn();
		// The wait ends once an adapter is set, and by then the consent request has been started.
		await("consent screen", () -> list(drive).getAdapter() != null);
		Intent consent = shadowOf(drive).getNextStartedActivityForResult().intent;
		// Consent is cleared before the result arrives, so the retried listing after OK succeeds.
		// Resuming the activity must keep it open and show the only file.
		GoogleAuthUtil.NEEDS_CONSENT.clear();
		shadowOf(drive).receiveResult(consent, Activity.RESULT_OK, null);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(drive);
		assertFalse(drive.isFinishing());
		await("root", () -> cloudRows(list(drive)).equals(List.of("a.txt")));
	}

	@Test
	public void makesFoldersAndDeletesTheSelection() {
		File store = startDrive();
		write(store, "a.txt", "a");
		write(store, "Old/x.txt", "x");
		GoogleDriveListActivity drive = signedIn();
		await("root", () -> cloudRows(list(drive)).size() == 2);

		// New folder opens a dialog whose text field holds the name. OK creates the folder in the
		// store, and the list reloads with Trips sorted among the folders: Old, Trips, a.txt.
		menu(drive, R.id.newFolder);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.new_folder_edittext)).setText("Trips");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("new folder", () -> cloudRows(list(drive)).equals(List.of("Old", "Trips", "a.txt")));
		assertTrue(new File(store, "Trips").isDirectory());
		menu(drive, R.id.newFolder);
		name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.new_folder_edittext)).setText("trips");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("taken", () -> "Folder already exist".equals(shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// In select mode, tapping row 0 picks Old, and select all then picks all three rows. The
		// delete therefore reports 3 items and leaves the store empty.
		menu(drive, R.id.select);
		clickRow(list(drive), 0);
		menu(drive, R.id.select_all);
		confirmDelete(drive);
		assertEquals("3 files/folders deleted.", transferResult("Drive delete"));
		await("after delete", () -> cloudRows(list(drive)).isEmpty());
		assertEquals(0, store.list().length);
	}

	@Test
	public void copiesDriveFilesAndFoldersToThePhoneAndTheRouter() {
		File store = startDrive();
		// Worked count: Alpha holds Beta/x.txt plus f0.txt to f99.txt, which is 101 files. Adding
		// a.txt at the root makes 102 for the first copy. The phone's Alpha then lists 101
		// entries: the Beta folder and the 100 files.
		write(store, "Alpha/Beta/x.txt", "x");
		for (int i = 0; i < 100; i++) {
			write(store, "Alpha/f" + i + ".txt", "f");
		}
		write(store, "a.txt", "a");
		write(store, "b.txt", "b");
		File phone = clean(PHONE);
		startRouter("sda1");
		GoogleDriveListActivity drive = signedIn();
		await("root", () -> cloudRows(list(drive)).size() == 3);

		menu(drive, R.id.select);
		// Rows 0 and 1 are Alpha and a.txt, since folders come first. Copying a folder takes its
		// whole tree.
		clickRow(list(drive), 0);
		clickRow(list(drive), 1);
		menu(drive, R.id.copy_to_local);
		// copy_to_local opens the phone's file browser, and paste there runs the download into the
		// folder it shows.
		FilesActivity device = follow(drive);
		menu(device, R.id.paste);
		assertEquals("Copied 102 out of 102 files", transferResult("Drive to the phone"));
		assertEquals("x", read(new File(phone, "Alpha/Beta/x.txt")));
		assertEquals(101, new File(phone, "Alpha").list().length);
		assertEquals("a", read(new File(phone, "a.txt")));

		menu(drive, R.id.select);
		// Row 2 is b.txt. copy_to_otg opens the file browser on the router side, and the USB disk
		// must be opened and shown empty before paste writes into it.
		clickRow(list(drive), 2);
		menu(drive, R.id.copy_to_otg);
		FilesActivity otg = follow(drive);
		openDisk(otg, R.id.btnUSB);
		await("disk", () -> ((android.widget.TextView) otg.findViewById(R.id.no_content))
				.getText().toString().equals("No Content"));
		menu(otg, R.id.paste);
		assertEquals("Copied 1 out of 1 files", transferResult("Drive to the router"));
		assertEquals("b", read(new File(disk("sda1"), "b.txt")));
	}

	@Test
	public void copiesPhoneAndRouterFilesInRecreatingTheirFolders() {
		File store = startDrive();
		File phone = clean(PHONE);
		write(phone, "Trip/Day/p.jpg", "p");
		write(phone, "n.txt", "n");
		startRouter("sda1");
		write(disk("sda1"), "Docs/d.txt", "d");
		write(disk("sda1"), "r.txt", "r");

		// Drawer group 1 is Local. Select all on the phone's root picks Trip and n.txt, and copy
		// remembers them. Paste on the Drive list then uploads them and rebuilds Trip/Day, so
		// p.jpg lands at the same path in the store.
		FilesActivity files = fromDrawer(1, 0);
		await("phone", () -> ((ListView) files.findViewById(R.id.filelist)).getCount() == 2);
		menu(files, R.id.select);
		menu(files, R.id.select_all);
		menu(files, R.id.copy);
		GoogleDriveListActivity drive = signedIn();
		await("root", () -> list(drive).getAdapter() != null);
		menu(drive, R.id.paste);
		assertEquals("Copied 2 out of 2 files", transferResult("phone to Drive"));
		await("pasted", () -> cloudRows(list(drive)).equals(List.of("Trip", "n.txt")));
		assertEquals("p", read(new File(store, "Trip/Day/p.jpg")));

		// Group 2 is OTG Cloud, the router's disk. Its Docs folder and r.txt are uploaded the same
		// way.
		FilesActivity otg = fromDrawer(2, 0);
		await("USB", () -> ((ListView) otg.findViewById(R.id.filelist)).getCount() == 2);
		menu(otg, R.id.select);
		menu(otg, R.id.select_all);
		menu(otg, R.id.copy);
		GoogleDriveListActivity again = signedIn();
		// The root already holds Trip and n.txt from the first paste, so the new list waits for
		// those two rows before pasting.
		await("root", () -> cloudRows(list(again)).size() == 2);
		menu(again, R.id.paste);
		assertEquals("Copied 2 out of 2 files", transferResult("router to Drive"));
		assertEquals("d", read(new File(store, "Docs/d.txt")));
		assertEquals("r", read(new File(store, "r.txt")));
	}

	@Test
	public void signsOutBackToTheLogin() {
		startDrive();
		GoogleDriveListActivity drive = signedIn();
		// Logging out clears the stored account name to an empty string and returns to the login
		// screen, which then stays put instead of jumping to the list.
		drive.findViewById(R.id.btn_logout).performClick();
		GoogleDriveLoginActivity login = follow(drive);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(login)
				.getString("account_name", ""));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
