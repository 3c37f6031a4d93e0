/*
 * handle routes each request by method and path to one call and turns a DriveError thrown by any
 * step into Drive's error body. Ids and upload state live in plain maps. lastId and lastUpload
 * only grow, so an id is not reused while the server runs. With no executor set, the JDK
 * HttpServer runs the handler on its one dispatching thread, so these maps are reached one request
 * at a time.
 */
package gdrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google Drive's REST service, version 2,
 * as the Drive v2 Java client reaches it once its root URL is set to rootUrl(). The store folder is
 * Drive's 'root': a Drive folder is a real folder and a Drive file a real file. A file gets its id
 * when first seen and keeps it while the server runs; folders are read afresh on every call, so
 * files a test puts there are seen. It answers files.list for the children of one folder,
 * files.insert of a folder, files.insert of a file by resumable upload, files.delete, and
 * downloads, whole or by byte range. A listing comes in pages of 100, as Drive's does. Any
 * Authorization header, or none, is taken.
 * Drive allows two items of one title in a folder, a real folder does not: inserting a title
 * that is there reuses that folder, or overwrites that file.
 */
public class DriveServer {

	static final String FILES = "/drive/v2/files";
	static final String UPLOAD = "/upload/drive/v2/files";
	static final String FOLDER = "application/vnd.google-apps.folder";
	/** The two queries the app lists with: the root (nothing is shared here), or one folder. */
	static final String ROOT_QUERY = "trashed = false and  ('root' in parents or sharedWithMe = true)";
	static final Pattern FOLDER_QUERY = Pattern.compile("trashed = false and '([^']+)' in parents");
	static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	// A chunk's Content-Range: "bytes a-b/total", "bytes a-b/*" while the total is unknown, or
	// "bytes */total" with no bytes.
	static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");

	final File store;
	private final HttpServer server;
	private final Map<String, File> files = new HashMap<>();
	private final Map<File, String> ids = new HashMap<>();
	private final Map<String, Upload> uploads = new HashMap<>();
	private int lastId;
	private int lastUpload;

	/** A resumable upload under way: where the file goes, and its bytes so far. */
	static class Upload {
		File folder;
		String title;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	/** A failed call, answered with Drive's error JSON and this status. */
	static class DriveError extends IOException {
		final int status;

		DriveError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public DriveServer(File store, int port) throws IOException {
		this.store = store.getAbsoluteFile();
		this.store.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The URL to give Drive.Builder.setRootUrl. */
	public String rootUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals(FILES) && method.equals("GET")) {
				list(exchange, query);
			} else if (path.equals(FILES) && method.equals("POST")) {
				JsonObject meta = readJson(exchange);
				boolean folder = FOLDER.equals(string(meta, "mimeType"));
				sendJson(exchange, 200, json(create(parent(meta), title(meta), folder ? null : new byte[0])));
			} else if (path.startsWith(FILES + "/") && method.equals("GET") && "media".equals(query.get("alt"))) {
				download(exchange, find(path.substring(FILES.length() + 1)));
			} else if (path.startsWith(FILES + "/") && method.equals("DELETE")) {
				delete(find(path.substring(FILES.length() + 1)));
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			} else if (path.equals(UPLOAD) && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
				startUpload(exchange);
			} else if (path.equals(UPLOAD) && method.equals("PUT")) {
				putChunk(exchange, query.get("upload_id"));
			} else {
				throw new DriveError(404, "Not found: " + method + " " + path);
			}
		} catch (DriveError e) {
			// The error body holds only code and message. Drive's own error JSON also carries an
			// errors array, with a domain and reason for each error.
			JsonObject error = new JsonObject();
			error.addProperty("code", e.status);
			error.addProperty("message", e.getMessage());
			JsonObject body = new JsonObject();
			body.add("error", error);
			sendJson(exchange, e.status, body);
		}
	}

	/**
	 * files.list: {"items":[...]} for the children of the folder the query names, a page of
	 * maxResults (100 unless given) from the pageToken on, with a nextPageToken while more follow.
	 */
	private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
		String q = query.get("q");
		int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
		int size = Integer.parseInt(query.getOrDefault("maxResults", "100"));
		Matcher m = FOLDER_QUERY.matcher(q == null ? "" : q);
		// Any other q gets a 400 here, where Drive evaluates its full search query language.
		if (!ROOT_QUERY.equals(q) && !m.matches()) {
			throw new DriveError(400, "Unsupported query: " + q);
		}
		File folder = find(ROOT_QUERY.equals(q) ? "root" : m.group(1));
		JsonArray items = new JsonArray();
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (int i = from; i < Math.min(children.length, from + size); i++) {
				items.add(json(children[i]));
			}
		}
		JsonObject list = new JsonObject();
		list.add("items", items);
		if (children != null && from + size < children.length) {
			list.addProperty("nextPageToken", String.valueOf(from + size));
		}
		sendJson(exchange, 200, list);
	}

	/** The first request of a resumable upload: the metadata; the bytes go to the Location. */
	private void startUpload(HttpExchange exchange) throws IOException {
		JsonObject meta = readJson(exchange);
		Upload upload = new Upload();
		upload.folder = parent(meta);
		upload.title = title(meta);
		String id = String.valueOf(++lastUpload);
		uploads.put(id, upload);
		exchange.getResponseHeaders().set("Location", rootUrl() + UPLOAD.substring(1)
				+ "?uploadType=resumable&upload_id=" + id);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	/**
	 * One chunk of a resumable upload. Until all bytes are in it answers 308 with the Range it
	 * holds; a chunk that does not start there is dropped, so the client sends from there again.
	 * With all bytes in, it writes the file and answers its JSON.
	 */
	private void putChunk(HttpExchange exchange, String id) throws IOException {
		Upload upload = uploads.get(id);
		if (upload == null) {
			throw new DriveError(404, "No upload " + id);
		}
		byte[] bytes = readBody(exchange);
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		Matcher m = CONTENT_RANGE.matcher(range == null ? "" : range);
		m.matches();
		long size = upload.data.size();
		if (range == null || m.group(1) == null || Long.parseLong(m.group(1)) == size) {
			upload.data.write(bytes);
			size = upload.data.size();
		}
		if (range == null || !m.group(2).equals("*") && Long.parseLong(m.group(2)) == size) {
			uploads.remove(id);
			sendJson(exchange, 200, json(create(upload.folder, upload.title, upload.data.toByteArray())));
			return;
		}
		if (size > 0) {
			exchange.getResponseHeaders().set("Range", "bytes=0-" + (size - 1));
		}
		exchange.sendResponseHeaders(308, -1);
		exchange.close();
	}

	/** The file's bytes: all (200), or those of a "Range: bytes=a-b" header (206). */
	private void download(HttpExchange exchange, File file) throws IOException {
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int status = 200;
		// A suffix range such as bytes=-500 does not match, so the whole file comes back with 200.
		// Drive, like other range-serving HTTP servers, would answer the last 500 bytes with 206.
		Matcher m = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		if (m.matches() && length > 0) {
			start = Long.parseLong(m.group(1));
			end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
			status = 206;
		}
		long count = end - start + 1;
		exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
		exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
		try (FileChannel in = FileChannel.open(file.toPath());
				OutputStream out = exchange.getResponseBody()) {
			WritableByteChannel target = Channels.newChannel(out);
			for (long done = 0; done < count;) {
				done += in.transferTo(start + done, count - done, target);
			}
		}
	}

	/** A folder (data null) or a file under folder, as the title says; returns it. */
	File create(File folder, String title, byte[] data) throws IOException {
		File file = new File(folder, title);
		if (data == null) {
			Files.createDirectories(file.toPath());
		} else {
			Files.write(file.toPath(), data);
		}
		return file;
	}

	/** Deletes a file, or a folder with all in it, and forgets their ids. */
	void delete(File file) throws IOException {
		Path path = file.toPath();
		try (Stream<Path> walk = Files.walk(path)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		files.values().removeIf(f -> f.toPath().startsWith(path));
		ids.keySet().removeIf(f -> f.toPath().startsWith(path));
	}

	/** The file with this id, "root" being the store. */
	File find(String id) throws DriveError {
		File file = "root".equals(id) ? store : files.get(id);
		if (file == null || !file.exists()) {
			throw new DriveError(404, "File not found: " + id);
		}
		return file;
	}

	/** The file's id, given when it is first seen. */
	String id(File file) {
		if (file.equals(store)) {
			return "root";
		}
		String id = ids.get(file);
		if (id == null) {
			id = "f" + ++lastId;
			ids.put(file, id);
			files.put(id, file);
		}
		return id;
	}

	/** Drive's File resource with the fields the app reads. */
	JsonObject json(File file) {
		String id = id(file);
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("title", file.getName());
		if (file.isDirectory()) {
			json.addProperty("mimeType", FOLDER);
		} else {
			json.addProperty("mimeType", type(file.getName()));
			json.addProperty("fileSize", String.valueOf(file.length()));
			json.addProperty("downloadUrl", rootUrl() + FILES.substring(1) + "/" + id + "?alt=media");
		}
		File parent = file.getParentFile();
		JsonObject reference = new JsonObject();
		reference.addProperty("id", id(parent));
		reference.addProperty("isRoot", parent.equals(store));
		JsonArray parents = new JsonArray();
		parents.add(reference);
		json.add("parents", parents);
		return json;
	}

	/** The folder of the metadata's first parent, or the root. */
	File parent(JsonObject meta) throws DriveError {
		JsonArray parents = meta.has("parents") ? meta.getAsJsonArray("parents") : new JsonArray();
		String id = parents.size() == 0 ? "root" : string(parents.get(0).getAsJsonObject(), "id");
		return find(id);
	}

	static String title(JsonObject meta) {
		String title = string(meta, "title");
		return title == null ? "Untitled" : title;
	}

	static String string(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	static String type(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/** The request body; the client gzips it unless told not to. */
	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		try (InputStream body = in) {
			return body.readAllBytes();
		}
	}

	static JsonObject readJson(HttpExchange exchange) throws IOException {
		String body = new String(readBody(exchange), StandardCharsets.UTF_8);
		return body.isBlank() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
	}

	static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Serves $GDRIVE_ROOT (default /tmp/gdrive) on port 8091 until killed. */
	public static void main(String[] args) throws IOException {
		String root = System.getenv().getOrDefault("GDRIVE_ROOT", "/tmp/gdrive");
		new DriveServer(new File(root), 8091);
	}
}
