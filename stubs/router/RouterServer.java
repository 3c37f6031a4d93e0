package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the OTG Cloud router's HTTP side (the router is a device, so it is not rebuilt).
 * Its disks are the folders sda1, sdb1 and sdc1 under root/mnt, the folder that Samba shares as
 * [mnt] (start-samba.sh). It answers /usb/disk_info from those folders and serves their files at
 * /mnt/<disk>/<path>.
 */
public class RouterServer {

	/** Each disk folder and the name the router reports for it; the name tells its type. */
	static final String[][] DISKS = { { "sda1", "Generic USB" }, { "sdb1", "Card SD" },
			{ "sdc1", "Card MicroSD" } };

	final File root;
	private final HttpServer server;
	/** The router's clock, as the app last set it through /date/<time>. */
	public volatile String date;

	public RouterServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/usb/disk_info", exchange -> send(exchange, 200, diskInfo()));
		server.createContext("/mnt/", this::serveFile);
		server.createContext("/date/", exchange -> {
			date = exchange.getRequestURI().getPath().substring("/date/".length());
			send(exchange, 200, "ok");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** "/dev/<disk>,<name>,<free KiB>,<total KiB>" for each disk folder, or "no_disk". */
	String diskInfo() {
		StringBuilder sb = new StringBuilder();
		for (String[] disk : DISKS) {
			File dir = new File(root, "mnt/" + disk[0]);
			if (dir.isDirectory()) {
				sb.append("/dev/").append(disk[0]).append(',').append(disk[1]).append(',')
						.append(dir.getUsableSpace() / 1024).append(',')
						.append(dir.getTotalSpace() / 1024).append("<br>\n");
			}
		}
		return sb.length() == 0 ? "no_disk" : sb.toString();
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			send(exchange, 404, "not found");
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Serves on port 80 from $OTG_ROUTER_ROOT (default /tmp/otg-router) until killed. */
	public static void main(String[] args) throws IOException {
		String root = System.getenv().getOrDefault("OTG_ROUTER_ROOT", "/tmp/otg-router");
		new RouterServer(new File(root), 80);
	}
}
