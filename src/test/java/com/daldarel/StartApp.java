/*
 * Builds a small set of files on the phone and the router and starts HomeActivity. It then walks
 * through four screens, saving each as a PNG once its list shows the expected count. The waits
 * depend on the files written first, so changing those files means changing the counts.
 */
package com.daldarel;

import static com.daldarel.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.daldarel.view.DocumentListActivity;
import com.daldarel.view.FilesActivity;
import com.daldarel.view.HomeActivity;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app at HomeActivity under Robolectric, with the stand-ins of stubs/ (the router, Google
 * Drive, Dropbox, the MediaStore) and a few files on the phone and the router's USB disk, and saves
 * what it shows as pictures in target/screens: the home screen, the drawer, the USB disk opened
 * from the drawer, and the phone's documents. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@After
	public void after() {
		// Shared cleanup from TestSupport runs after each test.
		TestSupport.after();
	}

	@Test
	public void start() throws Exception {
		File phone = clean(PHONE);
		media(write(phone, "DCIM/beach.jpg", "photo"), write(phone, "Music/Best/song.mp3", "track"));
		write(phone, "Letters/letter.docx", "letter");
		startRouter("sda1", "sdb1");
		write(disk("sda1"), "Photos/trip.jpg", "photo");
		write(disk("sda1"), "notes.txt", "notes");
		startDrive();
		startDropbox();

		HomeActivity home = home();
		save(home.getWindow().getDecorView(), "home");
		home.mDrawerLayout.openDrawer(home.expDrawerList);
		save(home.getWindow().getDecorView(), "drawer");
		FilesActivity usb = fromDrawer(2, 0);
		// 2 matches the sda1 root, which holds the Photos folder and notes.txt.
		await("USB disk", () -> usb.findViewById(R.id.filelist).isShown()
				&& ((android.widget.ListView) usb.findViewById(R.id.filelist)).getCount() == 2);
		save(usb.getWindow().getDecorView(), "usb");
		DocumentListActivity documents = fromDrawer(3, 3);
		// 1 matches letter.docx, the only document written on the phone; the picture and the track
		// do not count.
		await("documents", () -> ((android.widget.ListView) documents.findViewById(R.id.photo_list))
				.getCount() == 1);
		save(documents.getWindow().getDecorView(), "documents");
	}

	private static void save(View screen, String name) throws Exception {
		// Running the main looper's tasks for up to a second lets pending layout and posted work
		// finish, so the capture shows the settled screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The view must already be laid out, because createBitmap rejects a zero width or height.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartApp: saved " + file.getAbsolutePath());
	}
}
