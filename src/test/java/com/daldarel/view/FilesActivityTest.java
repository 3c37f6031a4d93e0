/*
 * Drives FilesActivity over the phone's storage and the router's disks. The tests cover listing
 * order, navigation with back, opening files by type, the disk status messages, selection and
 * deletion, new folders, and copying between places, including the file-exists dialog. Each test
 * fills its folders with write before opening a screen from the drawer. Rows are read from the
 * adapter's FilesEntity items, and awaits cover background listings and transfers. @After stops
 * the router and closes the progress dialog.
 */
package com.daldarel.view;

import static com.daldarel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.manager.SambaManager;
import com.daldarel.model.FilesEntity;
import com.daldarel.util.Constants;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

	@After
	public void after() {
		com.daldarel.TestSupport.after();
	}

	/**
	 * Reads the adapter's items rather than row views, so names are available before layout.
	 */
	private static List<String> rows(FilesActivity files) {
		ListView list = (ListView) files.findViewById(R.id.filelist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FilesEntity) list.getAdapter().getItem(i)).getFileName());
		}
		return names;
	}

	/**
	 * The back key goes through onKeyDown, as the hardware key would, which is where the screen
	 * climbs out of folders.
	 */
	private static void back(FilesActivity files) {
		files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
	}

	/**
	 * no_content carries the status text shown when a list is empty or the router gives no disk.
	 */
	private static String noContent(FilesActivity files) {
		return ((TextView) files.findViewById(R.id.no_content)).getText().toString();
	}

	@Test
	public void browsesPhoneStorageFoldersFirstAndGoesBackUp() {
		File phone = clean(PHONE);
		write(phone, "b.txt", "b");
		// The dot-file is not listed: four entries are written but only three rows appear.
		write(phone, ".hidden", "h");
		write(phone, "Music/y.mp3", "y");
		write(phone, "DCIM/x.jpg", "x");

		FilesActivity files = fromDrawer(1, 0);
		assertEquals("Device", ((TextView) files.findViewById(R.id.tv_text)).getText());
		await("phone listing", () -> rows(files).size() == 3);
		// Folders come first and are sorted, then the files.
		assertEquals(List.of("DCIM", "Music", "b.txt"), rows(files));

		clickRow((ListView) files.findViewById(R.id.filelist), 0);
		await("DCIM listing", () -> rows(files).equals(List.of("x.jpg")));
		back(files);
		await("back at the root", () -> rows(files).size() == 3);
		// A second back at the root closes the screen.
		back(files);
		assertTrue(files.isFinishing());
	}

	@Test
	public void unlistableMicroSdShowsNotFound() {
		File card = new File(System.getenv("SECONDARY_STORAGE"));
		// The folder is emptied and removed, then a plain file takes its name, so the Micro SD
		// path cannot be listed.
		clean(card).delete();
		write(card.getParentFile(), card.getName(), "not a folder");

		fromDrawer(1, 1);
		assertEquals("Micro SD Not Found", lastToast());
	}

	@Test
	public void browsesTheRouterDiskAndGoesBackToItsRoot() {
		startRouter("sda1");
		write(disk("sda1"), "Photos/a.jpg", "a");
		write(disk("sda1"), "notes.txt", "n");

		FilesActivity files = fromDrawer(2, 0);
		await("USB listing", () -> rows(files).equals(List.of("Photos", "notes.txt")));
		clickRow((ListView) files.findViewById(R.id.filelist), 0);
		await("Photos listing", () -> rows(files).equals(List.of("a.jpg")));
		back(files);
		await("disk root", () -> rows(files).size() == 2);
		back(files);
		assertTrue(files.isFinishing());
	}

	@Test
	public void diskInfoOutcomes() {
		// With no router running, the screen reports no connection.
		FilesActivity files = fromDrawer(2, 0);
		await("no answer", () -> noContent(files).equals("Not Connected to OTG Cloud"));

		startRouter();
		// A router with no disk folders answers with an empty report.
		FilesActivity none = fromDrawer(2, 0);
		await("no disk", () -> noContent(none).equals("No disk found"));
		stopRouter();

		startRouter("sdb1");
		// Only sdb1 exists, which the router reports as SD: USB is missing, yet the SD button is
		// enabled.
		FilesActivity noUsb = fromDrawer(2, 0);
		await("no USB", () -> noContent(noUsb).equals("USB not connected"));
		assertTrue(noUsb.findViewById(R.id.btnSD).isEnabled());
	}

	@Test
	public void opensPhoneFilesByType() {
		File phone = clean(PHONE);
		write(phone, "a.jpg", "a");
		write(phone, "b.png", "b");
		write(phone, "c.mp3", "c");
		write(phone, "d.txt", "d");
		FilesActivity files = fromDrawer(1, 0);
		ListView list = (ListView) files.findViewById(R.id.filelist);
		await("phone listing", () -> rows(files).size() == 4);

		// Row 1 is b.png; the photo screen gets only the folder's images, a.jpg and b.png, with
		// position 1 pointing at b.png.
		clickRow(list, 1);
		Intent photo = shadowOf(files).getNextStartedActivity();
		assertEquals(PhotoFullScreenActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(List.of("file://" + phone + "/a.jpg", "file://" + phone + "/b.png"),
				photo.getStringArrayListExtra("photoUrls"));
		assertEquals(1, photo.getIntExtra("photoPosition", -1));

		// The intents are read without waiting, so local files start their viewer within the
		// click.
		clickRow(list, 2);
		Intent audio = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("audio/*", audio.getType());

		clickRow(list, 3);
		Intent text = shadowOf(files).getNextStartedActivity();
		assertEquals("text/plain", text.getType());
		assertEquals(Uri.fromFile(new File(phone, "d.txt")), text.getData());
	}

	@Test
	public void opensRouterFilesOverHttp() {
		startRouter("sda1");
		write(disk("sda1"), "a b.jpg", "a");
		write(disk("sda1"), "gone.txt", "g");
		write(disk("sda1"), "notes.txt", "hello");
		FilesActivity files = fromDrawer(2, 0);
		ListView list = (ListView) files.findViewById(R.id.filelist);
		await("USB listing", () -> rows(files).size() == 3);

		// Photos on the router are opened by HTTP URL with the space encoded as %20.
		clickRow(list, 0);
		Intent photo = shadowOf(files).getNextStartedActivity();
		assertEquals(List.of("http://127.0.0.1/mnt/sda1/a%20b.jpg"),
				photo.getStringArrayListExtra("photoUrls"));

		// Sorted rows are "a b.jpg", "gone.txt" and "notes.txt"; row 2 is downloaded into
		// SambaManager.FileDownTemploadPath before the viewer is started.
		clickRow(list, 2);
		await("download", () -> shadowOf(files).peekNextStartedActivity() != null);
		Intent text = shadowOf(files).getNextStartedActivity();
		assertEquals("text/plain", text.getType());
		assertEquals("hello", read(new File(text.getData().getPath())));
		assertEquals(new File(SambaManager.FileDownTemploadPath, "notes.txt").getPath(),
				text.getData().getPath());

		// gone.txt is still listed but no longer on disk, so row 1 fails to download.
		new File(disk("sda1"), "gone.txt").delete();
		clickRow(list, 1);
		await("failed download", () -> Constants.DOWNLOAD_FAIL_FROM_OTG.equals(lastToast()));
	}

	private static boolean offered(FilesActivity files, int id) {
		// A fresh menu runs through the activity's create and prepare callbacks, so visibility
		// reflects the current state, such as a pending copy.
		Menu menu = new RoboMenu(files);
		files.onCreateOptionsMenu(menu);
		files.onPrepareOptionsMenu(menu);
		return menu.findItem(id).isVisible();
	}

	@Test
	public void selectsAndDeletesOnThePhoneAndTheRouter() {
		File phone = clean(PHONE);
		write(phone, "Dir/c.txt", "c");
		write(phone, "a.txt", "a");
		write(phone, "b|c|d.txt", "b");
		FilesActivity files = fromDrawer(1, 0);
		ListView list = (ListView) files.findViewById(R.id.filelist);
		await("phone listing", () -> rows(files).size() == 3);

		// Delete with nothing selected only shows a toast.
		menu(files, R.id.delete);
		assertEquals("Please select files to delete", lastToast());

		menu(files, R.id.select);
		clickRow(list, 1);
		// Unselect all leaves select mode, so select is chosen again before the row is tapped.
		menu(files, R.id.unselect_all);
		menu(files, R.id.select);
		clickRow(list, 1);
		menu(files, R.id.select_all);
		confirmDelete(files);
		// All three entries are deleted, including the folder with its file and the name
		// containing "|".
		assertEquals("3 files/folders deleted.", transferResult("phone delete"));
		await("emptied", () -> rows(files).isEmpty());
		assertEquals(0, phone.list().length);

		startRouter("sda1");
		write(disk("sda1"), "Old/x.txt", "x");
		write(disk("sda1"), "keep.txt", "k");
		FilesActivity otg = fromDrawer(2, 0);
		ListView otgList = (ListView) otg.findViewById(R.id.filelist);
		await("USB listing", () -> rows(otg).size() == 2);
		menu(otg, R.id.select);
		clickRow(otgList, 0);
		confirmDelete(otg);
		// Only row 0, the Old folder, was selected, hence the singular message.
		assertEquals("1 file/folder deleted.", transferResult("router delete"));
		await("router listing", () -> rows(otg).equals(List.of("keep.txt")));
		assertTrue(!new File(disk("sda1"), "Old").exists());
	}

	private static void newFolder(FilesActivity files, String name) {
		menu(files, R.id.newFolder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.new_folder_edittext)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's outcome, either a toast or a refreshed listing, land before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void makesNewFoldersAndRefusesEmptyOrTakenNames() {
		File phone = clean(PHONE);
		FilesActivity files = fromDrawer(1, 0);
		// An empty name only shows a toast.
		newFolder(files, "");
		assertEquals("Folder name not entered", lastToast());
		newFolder(files, "Trips");
		await("new folder listed", () -> rows(files).equals(List.of("Trips")));
		assertTrue(new File(phone, "Trips").isDirectory());
		// A taken name brings the dialog back with a message and keeps the typed name.
		newFolder(files, "Trips");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Folder already exist", shadowOf(again).getMessage());
		assertEquals("Trips", ((EditText) again.findViewById(R.id.new_folder_edittext))
				.getText().toString());

		startRouter("sda1");
		FilesActivity otg = fromDrawer(2, 0);
		// An empty disk shows "No Content" instead of rows.
		await("USB listing", () -> noContent(otg).equals("No Content"));
		newFolder(otg, "Trips");
		await("router folder listed", () -> rows(otg).equals(List.of("Trips")));
		assertTrue(new File(disk("sda1"), "Trips").isDirectory());
	}

	private static void openDisk(FilesActivity files, int button, int rows) {
		com.daldarel.TestSupport.openDisk(files, button);
		// Also waits until the disk's listing has the expected number of rows.
		await("disk listing", () -> rows(files).size() == rows);
	}

	@Test
	public void copiesPhoneFilesAndFoldersToTheRouter() {
		File phone = clean(PHONE);
		write(phone, "Album/Trip/x.jpg", "x");
		write(phone, "p.txt", "p");
		startRouter("sda1");
		FilesActivity files = fromDrawer(1, 0);
		await("phone listing", () -> rows(files).size() == 2);
		menu(files, R.id.select);
		menu(files, R.id.select_all);
		menu(files, R.id.copy);
		// Paste is hidden while the screen still shows the folder the copy came from.
		assertTrue(!offered(files, R.id.paste));

		// The router's USB disk is empty, so 0 rows are expected; switching places makes paste
		// available.
		openDisk(files, R.id.btnUSB, 0);
		assertTrue(offered(files, R.id.paste));
		menu(files, R.id.paste);
		assertEquals("Copied 2 out of 2 files", transferResult("copy to the router"));
		await("router listing", () -> rows(files).equals(List.of("Album", "p.txt")));
		assertEquals("x", read(new File(disk("sda1"), "Album/Trip/x.jpg")));
		assertEquals("p", read(new File(disk("sda1"), "p.txt")));
	}

	@Test
	public void copiesRouterFilesAndFoldersToThePhone() {
		clean(PHONE);
		startRouter("sda1");
		write(disk("sda1"), "Docs/d.txt", "d");
		write(disk("sda1"), "Makefile", "m");
		FilesActivity otg = fromDrawer(2, 0);
		await("USB listing", () -> rows(otg).size() == 2);
		menu(otg, R.id.select);
		menu(otg, R.id.select_all);
		menu(otg, R.id.copy_to_local);

		FilesActivity phone = follow(otg);
		await("phone listing", () -> noContent(phone).equals("No Content"));
		assertTrue(offered(phone, R.id.paste));
		// This file is written after the listing so that the paste meets an existing Makefile.
		write(PHONE, "Makefile", "old");
		menu(phone, R.id.paste);
		// Keeping both gives the copy the name "Makefile (1)"; the folder copies without a
		// question, so the result is 2 out of 2.
		answerExists("Makefile", AlertDialog.BUTTON_NEUTRAL, false);
		assertEquals("Copied 2 out of 2 files", transferResult("copy to the phone"));
		await("phone listing", () -> rows(phone).equals(List.of("Docs", "Makefile",
				"Makefile (1)")));
		assertEquals("d", read(new File(PHONE, "Docs/d.txt")));
		assertEquals("m", read(new File(PHONE, "Makefile (1)")));
	}

	private static void answerExists(String name, int button, boolean toAll) {
		// Waits for the dialog whose message reads "<name> already exist.".
		await(name + " exists", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing()
					&& (name + " already exist.").equals(shadowOf(d).getMessage().toString());
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.fileExistAlertCheckBox)).setChecked(toAll);
		// Going by the tests below, positive skips, negative replaces and neutral keeps both under
		// a " (1)" name.
		d.getButton(button).performClick();
	}

	@Test
	public void copiesOnTheRouterAskingWhatToDoWithExistingFiles() {
		startRouter("sda1", "sdb1");
		write(disk("sda1"), "a.txt", "new");
		write(disk("sda1"), "LICENSE", "new");
		write(disk("sdb1"), "a.txt", "old");
		write(disk("sdb1"), "LICENSE", "old");
		FilesActivity usb = fromDrawer(2, 0);
		await("USB listing", () -> rows(usb).size() == 2);

		menu(usb, R.id.select);
		menu(usb, R.id.select_all);
		menu(usb, R.id.copy_to_otg);
		FilesActivity sd = follow(usb);
		// The SD disk already holds both names, so each pasted file conflicts.
		openDisk(sd, R.id.btnSD, 2);
		menu(sd, R.id.paste);
		answerExists("a.txt", AlertDialog.BUTTON_POSITIVE, false);
		answerExists("LICENSE", AlertDialog.BUTTON_NEGATIVE, false);
		// a.txt is skipped and LICENSE replaced; only the replaced file counts, which gives 1 out
		// of 2.
		assertEquals("Copied 1 out of 2 files", transferResult("skip and replace"));
		assertEquals("old", read(new File(disk("sdb1"), "a.txt")));
		assertEquals("new", read(new File(disk("sdb1"), "LICENSE")));

		menu(usb, R.id.select);
		menu(usb, R.id.select_all);
		menu(usb, R.id.copy);
		menu(sd, R.id.paste);
		// With the checkbox on, one answer covers both files: " (1)" goes before an extension, as
		// in "a (1).txt", and at the end otherwise, as in "LICENSE (1)".
		answerExists("a.txt", AlertDialog.BUTTON_NEUTRAL, true);
		assertEquals("Copied 2 out of 2 files", transferResult("duplicate all"));
		assertEquals("new", read(new File(disk("sdb1"), "a (1).txt")));
		assertEquals("new", read(new File(disk("sdb1"), "LICENSE (1)")));

		menu(usb, R.id.select);
		menu(usb, R.id.select_all);
		menu(usb, R.id.copy);
		// Cancel drops the pending copy, so paste is no longer offered.
		menu(sd, R.id.cancel);
		assertTrue(!offered(sd, R.id.paste));
	}
}
