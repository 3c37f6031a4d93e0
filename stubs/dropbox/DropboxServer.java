/*
 * Every request goes through handle. It answers the three OAuth paths first. Every other path
 * needs an Authorization header whose app key, app secret, token and token secret match one stored
 * access token. The file calls then map a Dropbox path onto the store folder. The token maps are
 * concurrent because the cached pool runs requests in parallel. The certificate is made once into
 * static fields before the first server binds.
 */
package dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Dropbox v1 REST service, as the Dropbox Core SDK for Java (com.dropbox.client2)
 * calls it: its api, api-content and www hosts alike, over HTTPS. The folder given is one account's
 * whole Dropbox (access type "dropbox"). OAuth v1 with PLAINTEXT signatures: request_token, an
 * authorize page that authorizes at once, access_token. Then metadata, files, files_put,
 * fileops/create_folder and fileops/delete on that folder, for the calls the app makes.
 *
 * It makes its own self-signed certificate for localhost (once per JVM, with the JDK's keytool) and a
 * trust store holding it; a client JVM trusts it by setting javax.net.ssl.trustStore and
 * javax.net.ssl.trustStorePassword to trustStore() and trustStorePassword() before its first HTTPS
 * connection.
 */
public class DropboxServer {

	/** The one account's user id, sent with each access token. */
	static final String UID = "1001";

	/** The date format of "modified", which the SDK's RESTUtility.parseDate reads. */
	static final DateTimeFormatter DATE = DateTimeFormatter
			.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

	static final SecureRandom RANDOM = new SecureRandom();

	private static File keyStore, trustStore;
	private static String password;

	final File store;
	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Request tokens by key, until exchanged for an access token. */
	final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
	/** Access tokens by key. */
	final Map<String, Token> accessTokens = new ConcurrentHashMap<>();

	/** An OAuth token and secret, with the app key and secret it was given to. */
	static class Token {
		final String key = randomString(15), secret = randomString(15);
		final String appKey, appSecret;
		volatile boolean authorized;

		Token(String appKey, String appSecret) {
			this.appKey = appKey;
			this.appSecret = appSecret;
		}

		/** Whether a request's credentials (see credentials()) are this token's, from its app. */
		boolean signs(String[] credentials) {
			return appKey.equals(credentials[0]) && appSecret.equals(credentials[1])
					&& key.equals(credentials[2]) && secret.equals(credentials[3]);
		}
	}

	public DropboxServer(File store, int port) throws IOException {
		this.store = store;
		makeCertificate();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/** Path of a PKCS12 trust store holding this server's certificate. */
	public String trustStore() {
		return trustStore.getPath();
	}

	public String trustStorePassword() {
		return password;
	}

	/**
	 * Gives the app with this key and secret a new access token without the web flow, as if its user
	 * had signed in before: { token, secret }.
	 */
	public String[] newAccessToken(String appKey, String appSecret) {
		Token token = new Token(appKey, appSecret);
		accessTokens.put(token.key, token);
		return new String[] { token.key, token.secret };
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			if (path.equals("/1/oauth/request_token")) {
				requestToken(exchange);
			} else if (path.equals("/1/oauth/authorize")) {
				authorize(exchange, params);
			} else if (path.equals("/1/oauth/access_token")) {
				accessToken(exchange);
			} else if (!signedWithAccessToken(exchange)) {
				sendError(exchange, 401, "Invalid or missing OAuth access token.");
			} else if (path.startsWith("/1/metadata/")) {
				// The hash, file_limit, rev and include_deleted parameters are ignored, and folder
				// entries carry no hash. So this stub never answers 304 or 406, unlike Dropbox v1,
				// which does so for an unchanged hash or for a folder over the file limit.
				metadata(exchange, rootPath(path, "/1/metadata/"), params);
			} else if (path.startsWith("/1/files/") && exchange.getRequestMethod().equals("GET")) {
				// The rev parameter and any Range header are ignored, so the whole current file is
				// always sent. Dropbox v1 serves an older revision for rev and honours byte
				// ranges.
				getFile(exchange, rootPath(path, "/1/files/"));
			} else if (path.startsWith("/1/files_put/")) {
				// The overwrite and parent_rev parameters are ignored, and an existing file is
				// always replaced. Dropbox v1, given overwrite=false or a stale parent_rev, keeps
				// both files and stores the upload under a new name.
				putFile(exchange, rootPath(path, "/1/files_put/"));
			} else if (path.equals("/1/fileops/create_folder")) {
				createFolder(exchange, params.get("path"));
			} else if (path.equals("/1/fileops/delete")) {
				delete(exchange, params.get("path"));
			} else {
				sendError(exchange, 404, "Unknown call " + path);
			}
		} finally {
			exchange.close();
		}
	}

	// OAuth v1

	/** Gives a new request token to any app that signs with its key and secret. */
	private void requestToken(HttpExchange exchange) throws IOException {
		String[] credentials = credentials(exchange);
		if (credentials == null) {
			sendError(exchange, 401, "Missing or malformed OAuth header.");
			return;
		}
		Token token = new Token(credentials[0], credentials[1]);
		requestTokens.put(token.key, token);
		send(exchange, 200, "text/plain",
				"oauth_token_secret=" + token.secret + "&oauth_token=" + token.key);
	}

	/** The web page where the user allows the app: here it allows at once. */
	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		Token token = requestTokens.get(params.getOrDefault("oauth_token", ""));
		if (token == null) {
			send(exchange, 404, "text/html", "<html><body><p>Unknown request token.</p></body></html>");
			return;
		}
		token.authorized = true;
		send(exchange, 200, "text/html",
				"<html><body><p>Success! The app is now allowed to use your Dropbox.</p></body></html>");
	}

	/** Exchanges an authorized request token, once, for a new access token. */
	private void accessToken(HttpExchange exchange) throws IOException {
		String[] credentials = credentials(exchange);
		Token request = credentials == null ? null : requestTokens.get(credentials[2]);
		if (request == null || !request.signs(credentials)) {
			sendError(exchange, 401, "Invalid or missing OAuth request token.");
			return;
		}
		if (!request.authorized) {
			sendError(exchange, 401, "Request token has not been authorized by the user.");
			return;
		}
		requestTokens.remove(request.key);
		String[] access = newAccessToken(request.appKey, request.appSecret);
		send(exchange, 200, "text/plain",
				"oauth_token_secret=" + access[1] + "&oauth_token=" + access[0] + "&uid=" + UID);
	}

	private boolean signedWithAccessToken(HttpExchange exchange) {
		String[] credentials = credentials(exchange);
		Token token = credentials == null ? null : accessTokens.get(credentials[2]);
		return token != null && token.signs(credentials);
	}

	/**
	 * { app key, app secret, token, token secret } from the header the SDK sends,
	 * "Authorization: OAuth oauth_version="1.0", oauth_signature_method="PLAINTEXT",
	 * oauth_consumer_key="..", oauth_token="..", oauth_signature="<app secret>&<token secret>"" with
	 * each value URL-encoded; token and token secret are "" when there is no token. Null when the
	 * header is missing or is not a PLAINTEXT one.
	 */
	static String[] credentials(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> values = new HashMap<>();
		for (String part : header.substring(6).split(",")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2) {
				values.put(pair[0], pair[1].replaceAll("^\"|\"$", ""));
			}
		}
		String signature = values.get("oauth_signature");
		// Only PLAINTEXT signatures are read. A request signed with HMAC-SHA1, which Dropbox v1
		// also accepts, gets null here and so a 401.
		if (!"PLAINTEXT".equals(values.get("oauth_signature_method"))
				|| values.get("oauth_consumer_key") == null || signature == null
				|| !signature.contains("&")) {
			return null;
		}
		String[] secrets = signature.split("&", 2);
		return new String[] { decode(values.get("oauth_consumer_key")), decode(secrets[0]),
				decode(values.getOrDefault("oauth_token", "")), decode(secrets[1]) };
	}

	// Files

	/** Entry of a file or folder; a folder's with its "contents" unless list=false. */
	private void metadata(HttpExchange exchange, String path, Map<String, String> params)
			throws IOException {
		File file = resolve(path);
		if (!file.exists()) {
			sendError(exchange, 404, "Path '" + path + "' not found");
			return;
		}
		Map<String, Object> entry = entry(file);
		if (file.isDirectory() && !"false".equals(params.get("list"))) {
			File[] children = file.listFiles();
			List<Object> contents = new ArrayList<>();
			for (File child : children) {
				contents.add(entry(child));
			}
			entry.put("contents", contents);
		}
		send(exchange, 200, "text/javascript", json(entry));
	}

	/** A file's bytes, with its entry in the x-dropbox-metadata header. */
	private void getFile(HttpExchange exchange, String path) throws IOException {
		File file = resolve(path);
		if (!file.isFile()) {
			sendError(exchange, 404, "Path '" + path + "' not found");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", mimeType(file));
		exchange.getResponseHeaders().set("x-dropbox-metadata", json(entry(file)));
		exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	/** Stores the body as the file (replacing it, as the app always asks), making its folders. */
	private void putFile(HttpExchange exchange, String path) throws IOException {
		File file = resolve(path);
		file.getParentFile().mkdirs();
		try (InputStream in = exchange.getRequestBody()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		send(exchange, 200, "text/javascript", json(entry(file)));
	}

	/** Makes the folder and its parents; 403 when something is there already. */
	private void createFolder(HttpExchange exchange, String path) throws IOException {
		File file = resolve(path);
		if (file.exists()) {
			sendError(exchange, 403, "At path '" + path + "': a file or folder already exists");
			return;
		}
		file.mkdirs();
		send(exchange, 200, "text/javascript", json(entry(file)));
	}

	/** Deletes a file, or a folder with all it holds; answers the entry it was. */
	private void delete(HttpExchange exchange, String path) throws IOException {
		File file = resolve(path);
		if (!file.exists()) {
			sendError(exchange, 404, "Path '" + path + "' not found");
			return;
		}
		Map<String, Object> entry = entry(file);
		entry.put("is_deleted", true);
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			for (Path p : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
				Files.delete(p);
			}
		}
		send(exchange, 200, "text/javascript", json(entry));
	}

	/** The path after "<prefix>dropbox" in a URL path. */
	static String rootPath(String urlPath, String prefix) {
		String rest = urlPath.substring(prefix.length() + "dropbox".length());
		return rest.isEmpty() ? "/" : rest;
	}

	/** The file at a Dropbox path. */
	File resolve(String path) {
		return new File(store, path);
	}

	/** The Dropbox path of a file in the store, "/" for the store itself. */
	String pathOf(File file) {
		return "/" + store.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** The fields the SDK's DropboxAPI.Entry reads; the root folder has no rev nor modified. */
	Map<String, Object> entry(File file) {
		boolean folder = file.isDirectory();
		long bytes = folder ? 0 : file.length();
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("size", size(bytes));
		entry.put("bytes", bytes);
		entry.put("path", pathOf(file));
		entry.put("is_dir", folder);
		entry.put("root", "dropbox");
		entry.put("thumb_exists", false);
		if (!file.equals(store)) {
			String modified = DATE.format(Instant.ofEpochMilli(file.lastModified()));
			entry.put("rev", rev(file));
			entry.put("revision", file.lastModified() / 1000);
			entry.put("modified", modified);
			if (!folder) {
				entry.put("client_mtime", modified);
			}
		}
		if (folder) {
			entry.put("icon", "folder");
		} else {
			String mimeType = mimeType(file);
			entry.put("mime_type", mimeType);
			entry.put("icon", mimeType.startsWith("image/") ? "page_white_picture"
					: mimeType.startsWith("text/") ? "page_white_text" : "page_white");
		}
		return entry;
	}

	/** A file's revision: it changes whenever the file is written. */
	static String rev(File file) {
		return Long.toHexString(file.lastModified()) + Long.toHexString(file.length());
	}

	static String mimeType(File file) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
		return type != null ? type : "application/octet-stream";
	}

	/** Dropbox's readable size: "0 bytes", "512 bytes", "2.3 KB", "1.5 MB". */
	static String size(long bytes) {
		String[] units = { "KB", "MB", "GB", "TB" };
		if (bytes < 1024) {
			return bytes + " bytes";
		}
		double value = bytes / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	// HTTP

	/** Query parameters, and for a form POST the body's too. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					params);
		}
		return params;
	}

	static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Dropbox's error answer, {"error": "..."}, which the SDK reads into DropboxServerException. */
	static void sendError(HttpExchange exchange, int status, String message) throws IOException {
		send(exchange, status, "text/javascript", json(Map.of("error", message)));
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** JSON of maps, lists, strings, numbers and booleans; ASCII only, so it fits in a header. */
	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? ", " : "").append(json(e.getKey().toString())).append(": ")
						.append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				sb.append(sb.length() > 1 ? ", " : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		if (value instanceof String) {
			StringBuilder sb = new StringBuilder("\"");
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.append('"').toString();
		}
		return String.valueOf(value);
	}

	static String randomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	// TLS

	/**
	 * Makes, once per JVM so that every server in it shows the certificate its clients trust, a
	 * self-signed certificate for CN=localhost (SAN dns:localhost, ip:127.0.0.1) in a key store, and
	 * a trust store holding it, both PKCS12 in a temporary folder.
	 */
	private static synchronized void makeCertificate() throws IOException {
		if (keyStore != null) {
			return;
		}
		File folder = Files.createTempDirectory("dropbox-tls").toFile();
		folder.deleteOnExit();
		File keys = new File(folder, "server.p12");
		File trust = new File(folder, "trust.p12");
		keys.deleteOnExit();
		trust.deleteOnExit();
		String pass = randomString(16);
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg",
				"RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext",
				"san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keys.getPath(),
				"-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				store.load(in, pass.toCharArray());
			}
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("localhost", store.getCertificate("localhost"));
			try (OutputStream out = new FileOutputStream(trust)) {
				trusted.store(out, pass.toCharArray());
			}
		} catch (InterruptedException | GeneralSecurityException e) {
			throw new IOException(e);
		}
		password = pass;
		trustStore = trust;
		keyStore = keys;
	}

	private static SSLContext sslContext() throws IOException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				store.load(in, password.toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(store, password.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Serves $DROPBOX_ROOT (default /tmp/dropbox) on port 443 until killed. */
	public static void main(String[] args) throws IOException {
		File root = new File(System.getenv().getOrDefault("DROPBOX_ROOT", "/tmp/dropbox"));
		root.mkdirs();
		DropboxServer server = new DropboxServer(root, 443);
		System.out.println("Serving " + root + " on https://localhost:443");
		System.out.println("Trust store: " + server.trustStore() + " (password "
				+ server.trustStorePassword() + ")");
	}
}
