/*
 * Helpers shared by the Robolectric tests. They start HomeActivity on mounted external storage,
 * reach other screens through drawer clicks or the intent a screen just fired, and press list
 * rows, menu items and dialog buttons. Background work is waited on with await, which runs the
 * main looper's queued work and polls a condition, so most helpers that tap something wait before
 * reading the screen. Static fields keep the running router, Drive and Dropbox servers from their
 * start method until after(), which stops whichever are set. File helpers write, read and empty
 * folders under PHONE and under the router's disks.
 */
package com.daldarel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.util.CommonHelper;
import com.daldarel.view.BaseDrawerActivity;
import com.daldarel.view.HomeActivity;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import dropbox.DropboxServer;
import gdrive.DriveServer;
import media.MediaStoreProvider;
import router.RouterServer;

/**
 * What the tests share: starting screens the way the app does, waiting for background work, the
 * router's stand-in and the phone's storage folders.
 */
public class TestSupport {

	/**
	 * Root of the router's files, with each disk a folder under mnt, so disk("sda1") is
	 * ROUTER_ROOT/mnt/sda1; it falls back to /tmp/otg-router when OTG_ROUTER_ROOT is unset.
	 */
	public static final File ROUTER_ROOT = new File(System.getenv()
			.getOrDefault("OTG_ROUTER_ROOT", "/tmp/otg-router"));
	/**
	 * Null while no router runs; startRouter sets it and stopRouter or after clears it, so stop is
	 * never called twice on one server.
	 */
	private static RouterServer router;
	private static DriveServer drive;
	private static DropboxServer dropbox;
	/**
	 * There is no default here: if EXTERNAL_STORAGE is unset, new File(null) throws and the class
	 * fails to load. home() points Environment at this folder so the app and the tests see the
	 * same files.
	 */
	public static final File PHONE = new File(System.getenv("EXTERNAL_STORAGE"));

	/**
	 * Idles the main looper until the condition holds, or fails after 60 s (jcifs waits up to
	 * 30 s for a slow answer).
	 */
	public static void await(String what, BooleanSupplier condition) {
		// The deadline is on the wall clock, 60000 ms after the call.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Idling first runs callbacks that background threads posted, so the condition sees
			// their effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that turns true at the
			// deadline still passes; fail throws, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The pause lets worker threads progress between polls; an interrupt is rethrown
				// unchecked.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second follow reaches the
		// next started screen; tests use peekNextStartedActivity to wait without consuming it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			// The class comes from the intent's component, and the unchecked cast trusts the
			// caller's T, so a wrong T fails with ClassCastException where the result is assigned.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The same intent is passed on so the new screen sees its extras, and setup takes the
			// screen through create, start and resume.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the app at Home, on a phone whose storage is mounted, with Environment's external
	 * storage at the same folder as $EXTERNAL_STORAGE.
	 */
	public static HomeActivity home() {
		// Both are set before the activity is built so that they already hold in onCreate.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(PHONE.toPath());
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Starts the app at Home and opens a drawer child. */
	public static <T extends Activity> T fromDrawer(int group, int child) {
		BaseDrawerActivity home = home();
		// Calls the drawer's child handler directly with no row view, and the child index doubles
		// as the id. In these tests (1,0) opens the phone, (1,1) Micro SD, (2,0) the router and
		// (4,1) Dropbox.
		home.onChildClick(home.expDrawerList, null, group, child, child);
		return follow(home);
	}

	/** Starts the app at Home and taps a drawer group (Home or Settings open a screen). */
	public static <T extends Activity> T fromDrawerGroup(int group) {
		BaseDrawerActivity home = home();
		ExpandableListView drawer = home.expDrawerList;
		// The group index becomes a flat position, which counts the child rows of any expanded
		// group above it; the row view comes from the adapter, so nothing needs to be laid out.
		int position = drawer.getFlatListPosition(ExpandableListView
				.getPackedPositionForGroup(group));
		View row = drawer.getAdapter().getView(position, null, drawer);
		drawer.performItemClick(row, position, group);
		return follow(home);
	}

	public static void clickRow(android.widget.AbsListView list, int position) {
		// getChildAt only holds laid-out rows, so this waits for position + 1 of them; position
		// then matches the adapter only while the list sits at its top.
		await("row " + position, () -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
	}

	public static void menu(Activity screen, int id) {
		// The click goes to the activity's menu handling without opening a menu.
		shadowOf(screen).clickMenuItem(id);
	}

	/** Waits for the transfer dialog's summary, then presses its OK. */
	public static String transferResult(String summary) {
		// A one-slot array lets the lambda hand out the dialog it found.
		Dialog[] done = new Dialog[1];
		await(summary, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				View ok = d.findViewById(R.id.ok);
				// A finished transfer is recognised as a shown dialog with a visible OK; summary
				// only names the wait in the timeout message.
				if (d.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE) {
					done[0] = d;
					return true;
				}
			}
			return false;
		});
		// The text is taken before OK is pressed, while the dialog still shows the final summary.
		String text = ((TextView) done[0].findViewById(R.id.fileName)).getText().toString();
		done[0].findViewById(R.id.ok).performClick();
		return text;
	}

	public static void confirmDelete(Activity files) {
		menu(files, R.id.delete);
		// Takes the newest alert dialog to be the confirmation the delete item just showed; with
		// no dialog shown, this throws NullPointerException.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
	}

	public static String lastToast() {
		// Null until some toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Empties a folder, or makes it. */
	public static File clean(File dir) {
		// Deleting the folder itself and then remaking it works whether or not it existed, and
		// mkdirs also creates missing parents.
		deleteTree(dir);
		dir.mkdirs();
		return dir;
	}

	private static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// children go first because delete only removes empty folders.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		// A failed delete is not reported, so the entry just stays.
		f.delete();
	}

	public static File write(File dir, String name, String text) {
		File f = new File(dir, name);
		// Parents are made so that names such as "Alpha/x.txt" work; an existing file is
		// overwritten.
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	public static String read(File f) {
		try {
			// The whole file is decoded as UTF-8; a missing file turns into a RuntimeException.
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the router's stand-in: Samba (once for the machine) and the HTTP server, with its
	 * disks emptied and the named ones made.
	 */
	public static void startRouter(String... disks) {
		try {
			// Runs the script through sh with the test's console output and blocks until it exits.
			Process samba = new ProcessBuilder("sh", "stubs/router/start-samba.sh").inheritIO()
					.start();
			samba.waitFor();
			await("Samba", () -> {
				try (java.net.Socket s = new java.net.Socket("127.0.0.1", 445)) {
					return true;
				} catch (IOException e) {
					return false;
				}
			});
			// The share's own folder stays: Samba keeps working in it between tests.
			File[] old = new File(ROUTER_ROOT, "mnt").listFiles();
			// listFiles is null when mnt does not exist yet.
			for (File f : old == null ? new File[0] : old) {
				deleteTree(f);
			}
			// Each named disk becomes an empty folder; with no names, the router reports no disks.
			for (String disk : disks) {
				new File(ROUTER_ROOT, "mnt/" + disk).mkdirs();
			}
			// The previous server is stopped before a new one binds port 80.
			stopRouter();
			router = new RouterServer(ROUTER_ROOT, 80);
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static RouterServer router() {
		return router;
	}

	/** Taps the OTG tab of a screen, then the given disk button once the router has answered. */
	public static void openDisk(Activity screen, int button) {
		screen.findViewById(R.id.btn_otg).performClick();
		// The disk buttons are enabled only after the router has answered, so the wait must come
		// before the click.
		await("disk buttons", () -> screen.findViewById(button).isEnabled());
		screen.findViewById(button).performClick();
	}

	public static void stopRouter() {
		if (router != null) {
			router.stop();
			router = null;
		}
	}

	/** Starts the Drive stand-in where the tests' root URL setting points, on an empty store. */
	public static File startDrive() {
		// The store is emptied on every start; the returned folder is where tests place Drive
		// files, and the server listens on 8091.
		File store = clean(new File("target/gdrive"));
		try {
			drive = new DriveServer(store, 8091);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return store;
	}

	/**
	 * Starts the Dropbox stand-in on 443, where the tests' host settings point, on an empty
	 * store, and has this JVM trust its certificate.
	 */
	public static DropboxServer startDropbox() {
		clean(new File("target/dropbox"));
		try {
			dropbox = new DropboxServer(new File("target/dropbox"), 443);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// These are set after the server exists because the trust store comes from it; the JVM's
		// default TLS setup reads these properties when it is first created.
		System.setProperty("javax.net.ssl.trustStore", dropbox.trustStore());
		System.setProperty("javax.net.ssl.trustStorePassword", dropbox.trustStorePassword());
		return dropbox;
	}

	/**
	 * The names a cloud list shows, in its order; none while a listing thread is still replacing
	 * them.
	 */
	public static java.util.List<String> cloudRows(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		try {
			// The adapter is checked again on each pass, as a listing can swap or clear it; rows
			// are built with getView, independent of layout.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				names.add(((TextView) row.findViewById(R.id.tvDownloadFileFileName)).getText()
						.toString());
			}
		} catch (IndexOutOfBoundsException e) {
			names.clear();
		}
		return names;
	}

	/** Ends a test: the stand-ins stop and the progress dialog closes. */
	public static void after() {
		// Each server is stopped and its field cleared, so after may run twice; the progress
		// dialog is closed last.
		stopRouter();
		if (drive != null) {
			drive.stop();
			drive = null;
		}
		if (dropbox != null) {
			dropbox.stop();
			dropbox = null;
		}
		CommonHelper.closeProgress();
	}

	/** Registers the MediaStore's stand-in and indexes the given files in it. */
	public static void media(File... files) {
		// The provider is registered under the "media" authority before indexing, and each file is
		// added through the app's content resolver.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		for (File file : files) {
			MediaStoreProvider.add(RuntimeEnvironment.getApplication().getContentResolver(), file);
		}
	}

	/** The title and subtitle of each row of a category list, as the screen shows them. */
	public static java.util.Set<String> categoryRows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// A TreeSet sorts the rows and merges equal ones, so screen order is not checked; each
		// entry is the title, a space and the subtitle.
		java.util.Set<String> rows = new java.util.TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.photo_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.photo_subtitle)).getText());
		}
		return rows;
	}

	public static File disk(String name) {
		// This only builds the path; the folder exists once startRouter made it or write added
		// files under it.
		return new File(ROUTER_ROOT, "mnt/" + name);
	}
}
