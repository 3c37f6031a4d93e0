package media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's MediaStore, the host's media provider (authority "media"), which
 * Robolectric does not have. Runs and tests register it. It keeps the images, video and audio
 * tables in SQLite with the columns the app reads, and is filled from real files by add(), as
 * the media scanner would.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final List<String> TABLES = Arrays.asList("images", "video", "audio");
	private static final List<String> IMAGES = Arrays.asList("jpg", "png", "gif", "bmp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "mpeg", "mpg", "avi", "3gp");
	private static final List<String> AUDIO = Arrays.asList("aac", "mp3", "wav", "aiff", "ogg", "flac");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " _data TEXT, _size INTEGER, _display_name TEXT, bucket_display_name TEXT,"
					+ " album TEXT, title TEXT, mime_type TEXT)");
		}
		return true;
	}

	/** content://media/external/<images|video|audio>/media; any other table is not kept. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		return path.size() > 1 && TABLES.contains(path.get(1)) ? path.get(1) : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sortOrder) {
		String table = table(uri);
		return table == null ? null : db.query(table, projection, selection, args, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	/**
	 * Always returns 0 and changes nothing, unlike the platform provider, which updates the
	 * matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	/**
	 * Gives null for every uri, where the platform provider reports a MIME type.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Indexes a real file by its extension; its folder is its bucket, and for a track its album.
	 */
	public static void add(ContentResolver resolver, File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		Uri uri = IMAGES.contains(ext) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: VIDEO.contains(ext) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: AUDIO.contains(ext) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
		if (uri == null) {
			return;
		}
		// title and mime_type stay null, where the media scanner would fill them from the file.
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("_size", file.length());
		values.put("_display_name", name);
		values.put("bucket_display_name", file.getParentFile().getName());
		values.put("album", file.getParentFile().getName());
		resolver.insert(uri, values);
	}
}
