/*
 * Tests the media category screens (photos, videos, music and documents), which are children 0 to
 * 3 of drawer group 3. Each list groups files into bucket rows read as "name count type". Tapping
 * a row opens a grid, and the grid opens, deletes or copies its items. Phone pictures, music and
 * videos are the files passed to media, while the router side is found by walking the disk after
 * btnUSB is tapped. Lists that fill in the background are checked with await.
 */
package com.daldarel.view;

import static com.daldarel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.xyzw.otgdriver.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	@After
	public void after() {
		com.daldarel.TestSupport.after();
	}

	/**
	 * Reads the text a category screen shows when it has nothing to list.
	 */
	private static String noContent(Activity screen) {
		return ((TextView) screen.findViewById(R.id.no_content)).getText().toString();
	}

	@Test
	public void phoneListsGroupByFolderOrAlbum() {
		File phone = clean(PHONE);
		// Each bucket is named after a file's own folder, so Music/Best/t.mp3 falls into Best.
		// DCIM's jpg and png both count as Pictures.
		media(write(phone, "DCIM/a.jpg", "a"), write(phone, "DCIM/b.png", "b"),
				write(phone, "Camera/c.jpg", "c"), write(phone, "Music/Best/t.mp3", "t"),
				write(phone, "Music/Best/u.mp3", "u"), write(phone, "Movies/v.mp4", "v"));
		// The Reports files are not passed to media, yet the documents list finds r.pdf and s.docx
		// and leaves out skip.zip, giving "Reports 2 Documents".
		write(phone, "Reports/r.pdf", "r");
		write(phone, "Reports/s.docx", "s");
		write(phone, "Reports/skip.zip", "z");

		PhotoListActivity photos = fromDrawer(3, 0);
		assertEquals(Set.of("Camera 1 Pictures", "DCIM 2 Pictures"),
				categoryRows(photos, R.id.photo_list));
		MusicListActivity audio = fromDrawer(3, 2);
		assertEquals(Set.of("Best 2 Audio"), categoryRows(audio, R.id.photo_list));
		VideoListActivity videos = fromDrawer(3, 1);
		// Videos and documents fill in after the screen starts, so those lists are awaited, while
		// pictures and audio are read at once.
		await("videos", () -> categoryRows(videos, R.id.photo_list)
				.equals(Set.of("Movies 1 Videos")));
		DocumentListActivity documents = fromDrawer(3, 3);
		await("documents", () -> categoryRows(documents, R.id.photo_list)
				.equals(Set.of("Reports 2 Documents")));
	}

	@Test
	public void picturesListAnImageWithNoBucket() {
		media(write(clean(PHONE), "DCIM/a.jpg", "a"));
		// A MediaStore row with only a path and a size has no bucket name, so its row title is
		// empty and reads " 1 Pictures" beside DCIM.
		ContentValues root = new ContentValues();
		root.put("_data", write(PHONE, "root.jpg", "r").getPath());
		root.put("_size", 1);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, root);
		PhotoListActivity photos = fromDrawer(3, 0);
		assertEquals(Set.of(" 1 Pictures", "DCIM 1 Pictures"),
				categoryRows(photos, R.id.photo_list));
	}

	@Test
	public void routerListsWalkTheDiskByFolder() {
		// With no phone media, the pictures list first shows "No content" until the router disk is
		// opened.
		media();
		startRouter("sda1");
		write(disk("sda1"), "Trip/a.jpg", "a");
		write(disk("sda1"), "Trip/Day2/b.png", "b");
		write(disk("sda1"), "Trip/notes.txt", "n");
		// On the router, empty.jpg has zero bytes and is not counted, and Day2 gets its own bucket
		// apart from Trip. notes.txt is listed as a Trip document.
		write(disk("sda1"), "Trip/empty.jpg", "");
		write(disk("sda1"), "Clips/v.mp4", "v");
		write(disk("sda1"), "Music/s.mp3", "s");
		write(disk("sda1"), "Docs/d.pdf", "d");

		PhotoListActivity photos = fromDrawer(3, 0);
		assertEquals("No content", noContent(photos));
		openDisk(photos, R.id.btnUSB);
		await("router pictures", () -> categoryRows(photos, R.id.photo_list)
				.equals(Set.of("Day2 1 Pictures", "Trip 1 Pictures")));
		// Tapping btnUSB again starts another walk behind a loading dialog. Its negative button
		// cancels the walk, and any rows left must come from the earlier result.
		photos.findViewById(R.id.btnUSB).performClick();
		AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
		loading.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await("cancelled", () -> !loading.isShowing());
		assertTrue(Set.of("Day2 1 Pictures", "Trip 1 Pictures")
				.containsAll(categoryRows(photos, R.id.photo_list)));
		VideoListActivity videos = fromDrawer(3, 1);
		openDisk(videos, R.id.btnUSB);
		await("router videos", () -> categoryRows(videos, R.id.photo_list)
				.equals(Set.of("Clips 1 Videos")));
		MusicListActivity audio = fromDrawer(3, 2);
		openDisk(audio, R.id.btnUSB);
		await("router audio", () -> categoryRows(audio, R.id.photo_list)
				.equals(Set.of("Music 1 Audio")));
		// After the walks, the router holds a date value that starts with the current year.
		assertTrue(router().date.startsWith(new SimpleDateFormat("yyyy").format(new Date())));
		DocumentListActivity documents = fromDrawer(3, 3);
		openDisk(documents, R.id.btnUSB);
		await("router documents", () -> categoryRows(documents, R.id.photo_list)
				.equals(Set.of("Docs 1 Documents", "Trip 1 Documents")));
	}

	/** Taps a category list's row and starts the grid it asks for. */
	private static <T extends Activity> T openBucket(Activity list, int row) {
		// The row is clicked first so that follow can take the grid activity the click started.
		clickRow((ListView) list.findViewById(R.id.photo_list), row);
		return follow(list);
	}

	@Test
	public void gridsOpenFromTheListsAndOpenTheirItems() {
		File phone = clean(PHONE);
		media(write(phone, "DCIM/a.jpg", "a"), write(phone, "DCIM/b.jpg", "b"),
				write(phone, "Music/Best/t.mp3", "t"));
		File report = write(phone, "Reports/r.pdf", "r");

		// Row 0 of the pictures list is DCIM, with a.jpg and b.jpg. Tapping grid item 1 opens the
		// full-screen pager on that same index, out of 2.
		PhotoGridActivity photos = openBucket(fromDrawer(3, 0), 0);
		clickRow((GridView) photos.findViewById(R.id.photo_grid), 1);
		PhotoFullScreenActivity full = follow(photos);
		ViewPager pager = (ViewPager) full.findViewById(R.id.photo_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		MusicGridActivity tracks = openBucket(fromDrawer(3, 2), 0);
		clickRow((GridView) tracks.findViewById(R.id.musicmain_gridview), 0);
		Intent play = shadowOf(tracks).getNextStartedActivity();
		assertEquals("audio/*", play.getType());
		assertEquals(Uri.fromFile(new File(phone, "Music/Best/t.mp3")), play.getData());

		DocumentListActivity documentList = fromDrawer(3, 3);
		await("documents", () -> categoryRows(documentList, R.id.photo_list).size() == 1);
		DocumentGridActivity documents = openBucket(documentList, 0);
		clickRow((GridView) documents.findViewById(R.id.document_grid), 0);
		Intent view = shadowOf(documents).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(report), view.getData());
	}

	@Test
	public void routerGridsPlayAndOpenOverHttp() {
		media();
		startRouter("sda1");
		write(disk("sda1"), "Clips/my clip.mp4", "v");
		write(disk("sda1"), "Docs/d.pdf", "pdf bytes");

		VideoListActivity videoList = fromDrawer(3, 1);
		openDisk(videoList, R.id.btnUSB);
		await("router videos", () -> categoryRows(videoList, R.id.photo_list).size() == 1);
		VideoGridActivity videos = openBucket(videoList, 0);
		clickRow((GridView) videos.findViewById(R.id.video_grid), 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		// Router videos are streamed, not copied. The path under /mnt/sda1 is served over HTTP
		// from the router's address, and the space in "my clip.mp4" is encoded as %20.
		assertEquals("http://127.0.0.1/mnt/sda1/Clips/my%20clip.mp4", play.getDataString());

		DocumentListActivity documentList = fromDrawer(3, 3);
		openDisk(documentList, R.id.btnUSB);
		await("router documents", () -> categoryRows(documentList, R.id.photo_list).size() == 1);
		DocumentGridActivity documents = openBucket(documentList, 0);
		clickRow((GridView) documents.findViewById(R.id.document_grid), 0);
		// A router document is downloaded first, and the view intent points at the local copy,
		// whose content matches the disk file.
		await("download", () -> shadowOf(documents).peekNextStartedActivity() != null);
		Intent view = shadowOf(documents).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertEquals("pdf bytes", read(new File(view.getData().getPath())));
	}

	/** The position of a category list's row for a bucket. */
	private static int rowOf(Activity screen, String bucket) {
		// Each row view is built anew with no convertView, so its title can be read even for rows
		// not on screen. A missing bucket fails the test with an AssertionError.
		ListView list = (ListView) screen.findViewById(R.id.photo_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.photo_title)).getText().equals(bucket)) {
				return i;
			}
		}
		throw new AssertionError("no row " + bucket);
	}

	/**
	 * Counts every image row in MediaStore, so a test can check that deleting a file also removes
	 * its row.
	 */
	private static int imagesInMediaStore() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null,
				null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void deletingInAGridUpdatesTheListAndTheMediaStore() {
		File phone = clean(PHONE);
		media(write(phone, "DCIM/a.jpg", "a"), write(phone, "DCIM/b.jpg", "b"),
				write(phone, "Solo/s.jpg", "s"));
		PhotoListActivity list = fromDrawer(3, 0);

		// DCIM is found by its title, not by a fixed position, since the list rows are only
		// compared as a set.
		PhotoGridActivity dcim = openBucket(list, rowOf(list, "DCIM"));
		menu(dcim, R.id.select);
		clickRow((GridView) dcim.findViewById(R.id.photo_grid), 0);
		// Deleting a.jpg leaves one DCIM image, drops the MediaStore count from 3 to 2, and
		// updates the list screen underneath to "DCIM 1 Pictures".
		confirmDelete(dcim);
		assertEquals("1 file/folder deleted.", transferResult("photo delete"));
		await("grid", () -> ((GridView) dcim.findViewById(R.id.photo_grid)).getAdapter()
				.getCount() == 1);
		assertTrue(!new File(phone, "DCIM/a.jpg").exists());
		assertEquals(2, imagesInMediaStore());
		assertEquals(Set.of("DCIM 1 Pictures", "Solo 1 Pictures"),
				categoryRows(list, R.id.photo_list));

		PhotoGridActivity solo = openBucket(list, rowOf(list, "Solo"));
		menu(solo, R.id.select);
		menu(solo, R.id.select_all);
		// Emptying a bucket removes its row from the list.
		confirmDelete(solo);
		assertEquals("1 file/folder deleted.", transferResult("bucket delete"));
		await("list", () -> categoryRows(list, R.id.photo_list)
				.equals(Set.of("DCIM 1 Pictures")));

		startRouter("sda1");
		write(disk("sda1"), "Docs/d.pdf", "d");
		write(disk("sda1"), "Docs/e.pdf", "e");
		DocumentListActivity documentList = fromDrawer(3, 3);
		openDisk(documentList, R.id.btnUSB);
		await("router documents", () -> categoryRows(documentList, R.id.photo_list).size() == 1);
		DocumentGridActivity documents = openBucket(documentList, 0);
		menu(documents, R.id.select);
		// Row 1 of the router's Docs grid is deleted from the disk, leaving one file and "Docs 1
		// Documents".
		clickRow((GridView) documents.findViewById(R.id.document_grid), 1);
		confirmDelete(documents);
		assertEquals("1 file/folder deleted.", transferResult("router delete"));
		await("router list", () -> categoryRows(documentList, R.id.photo_list)
				.equals(Set.of("Docs 1 Documents")));
		assertEquals(1, disk("sda1").toPath().resolve("Docs").toFile().list().length);
	}

	@Test
	public void aFailedDeleteKeepsOnlyThatVideo() {
		File phone = clean(PHONE);
		File gone = write(phone, "Movies/a.mp4", "a");
		media(gone, write(phone, "Movies/b.mp4", "b"));
		VideoGridActivity videos = openBucket(fromDrawer(3, 1), 0);
		GridView grid = (GridView) videos.findViewById(R.id.video_grid);
		await("thumbnails", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Removing a.mp4 from the disk after the grid loaded makes its delete fail while b.mp4
		// succeeds. The report counts one of each, and the grid keeps only a.mp4.
		gone.delete();
		menu(videos, R.id.select);
		menu(videos, R.id.select_all);
		confirmDelete(videos);
		assertEquals("1 file/folder deleted. \n\nFailed to delete 1 file/folder",
				transferResult("video delete"));
		await("grid", () -> grid.getAdapter().getCount() == 1);
		assertEquals("a.mp4", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.video_text)).getText().toString());
	}

	@Test
	public void gridsCopyToThePhoneAndTheRouter() {
		File phone = clean(PHONE);
		media(write(phone, "Music/Best/t.mp3", "track"));
		startRouter("sda1");
		write(disk("sda1"), "Trip/a.jpg", "photo");

		PhotoListActivity photoList = fromDrawer(3, 0);
		openDisk(photoList, R.id.btnUSB);
		await("router pictures", () -> categoryRows(photoList, R.id.photo_list).size() == 1);
		PhotoGridActivity photos = openBucket(photoList, 0);
		menu(photos, R.id.select);
		menu(photos, R.id.select_all);
		// copy_to_local from a router grid opens the phone's file browser at its root, so paste
		// writes a.jpg there.
		menu(photos, R.id.copy_to_local);
		FilesActivity device = follow(photos);
		menu(device, R.id.paste);
		assertEquals("Copied 1 out of 1 files", transferResult("copy to the phone"));
		assertEquals("photo", read(new File(phone, "a.jpg")));

		MusicGridActivity tracks = openBucket(fromDrawer(3, 2), 0);
		menu(tracks, R.id.select);
		menu(tracks, R.id.select_all);
		// copy_to_otg goes the other way. The router disk must be opened and show its one folder,
		// Trip, before paste puts t.mp3 at its root.
		menu(tracks, R.id.copy_to_otg);
		FilesActivity otg = follow(tracks);
		openDisk(otg, R.id.btnUSB);
		await("disk listing", () -> ((ListView) otg.findViewById(R.id.filelist)).getAdapter()
				.getCount() == 1);
		menu(otg, R.id.paste);
		assertEquals("Copied 1 out of 1 files", transferResult("copy to the router"));
		assertEquals("track", read(new File(disk("sda1"), "t.mp3")));
	}
}
