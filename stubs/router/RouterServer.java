package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the OTG Cloud router's HTTP side (the router is a device, so it is not rebuilt).
 * Its disks are the folders sda1, sdb1 and sdc1 under root/mnt, the folder that Samba shares as
 * [mnt] (start-samba.sh). It answers /usb/disk_info from those folders and serves their files at
 * /mnt/<disk>/<path>. It keeps its own settings, which /getbaseinfo.htm reports and the settings
 * POST changes, and reports the networks of wifi-scan.txt at /Wifiinfo.htm.
 */
public class RouterServer {

	/** Each disk folder and the name the router reports for it; the name tells its type. */
	static final String[][] DISKS = { { "sda1", "Generic USB" }, { "sdb1", "Card SD" },
			{ "sdc1", "Card MicroSD" } };

	final File root;
	private final HttpServer server;
	/** The router's clock, as the app last set it through /date/<time>. */
	public volatile String date;
	/** Set once the app has asked the router to restart. */
	public volatile boolean rebooted;
	/** The router's settings, in the order /getbaseinfo.htm reports them. */
	public final Map<String, String> settings = new LinkedHashMap<String, String>();

	public RouterServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/usb/disk_info", exchange -> send(exchange, 200, diskInfo()));
		server.createContext("/mnt/", this::serveFile);
		// The time text is only stored; the host clock is never set.
		server.createContext("/date/", exchange -> {
			date = exchange.getRequestURI().getPath().substring("/date/".length());
			send(exchange, 200, "ok");
		});
		server.createContext("/getbaseinfo.htm", exchange -> send(exchange, 200, baseInfo()));
		server.createContext("/Wifiinfo.htm", exchange -> send(exchange, 200, scanList()));
		// Only rewrites the in-memory settings map; no network of the host changes, where the
		// router applies the form to its own radio and WAN.
		server.createContext("/boafrm/Xiaoluo_Receive_LEO", exchange -> {
			save(exchange.getRequestBody().readAllBytes());
			send(exchange, 200, "ok");
		});
		// Only raises the flag and keeps serving with unchanged settings, where the router itself
		// would restart.
		server.createContext("/command/reboot", exchange -> {
			rebooted = true;
			send(exchange, 200, "ok");
		});
		String[] initial = { "WAN_OP_MODE=0", "OP_MODE=0", "WLAN0_CHANNEL=6", "WLAN0_HIDDEN=0",
				"WLAN0_SSID=\"OTG-Cloud\"", "WLAN0_ENCRYPT=4", "WLAN0_WPA_CIPHER_SUITE=2",
				"WLAN0_WPA_AUTH=2", "WLAN0_WPA_PSK=\"12345678\"", "WAN_DHCP=1",
				"WAN_IP_ADDR=192.168.1.100", "WAN_SUBNET_MASK=255.255.255.0",
				"WAN_DEFAULT_GATEWAY=192.168.1.1", "DNS1=192.168.1.1", "REPEATER_SSID=\"\"",
				"REPEATER_ENCRYPT=0", "REPEATER_KEY=\"\"", "PPPOE_USER_NAME=\"\"",
				"PPPOE_PASSWORD=\"\"" };
		for (String field : initial) {
			settings.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
		}
		server.start();
	}

	/** Each setting as "KEY=VALUE$#\n". */
	String baseInfo() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : settings.entrySet()) {
			sb.append(field.getKey()).append('=').append(field.getValue()).append("$#\n");
		}
		return sb.toString();
	}

	/**
	 * Keeps what a settings form sends: 1 the router's own network, 2 the network it repeats, 3
	 * its WAN. The forms' codes differ from the stored ones: WPA2 is sent as 3 and kept as 4, a
	 * static WAN is sent as 2 and kept as 0.
	 */
	void save(byte[] body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		switch (form.get("Setting_value")) {
		case "1":
			settings.put("WLAN0_SSID", quoted(form.get("password_ssid")));
			settings.put("WLAN0_ENCRYPT", "3".equals(form.get("password_Encryptionmethod")) ? "4" : "0");
			settings.put("WLAN0_WPA_PSK", quoted(form.get("password_pskValue")));
			if (!form.get("password_ciphersuite").isEmpty()) {
				settings.put("WLAN0_WPA_CIPHER_SUITE", form.get("password_ciphersuite"));
			}
			break;
		case "2":
			settings.put("WAN_OP_MODE", "2");
			settings.put("REPEATER_SSID", quoted(form.get("WifiRepeater_ssid")));
			settings.put("REPEATER_ENCRYPT", form.get("WifiRepeater_Encryptionmethod"));
			settings.put("REPEATER_KEY", quoted(form.getOrDefault("WifiRepeater_key", "")));
			break;
		case "3":
			settings.put("WAN_OP_MODE", "0");
			String type = form.get("router_WANAcceesType");
			settings.put("WAN_DHCP", "2".equals(type) ? "0" : type);
			if ("2".equals(type)) {
				settings.put("WAN_IP_ADDR", form.get("router_IPAddress"));
				settings.put("WAN_SUBNET_MASK", form.get("router_Subnetmask"));
				settings.put("WAN_DEFAULT_GATEWAY", form.get("router_Gateway"));
				settings.put("DNS1", form.get("router_DNS"));
			} else if ("3".equals(type)) {
				settings.put("PPPOE_USER_NAME", quoted(form.get("router_UserName")));
				settings.put("PPPOE_PASSWORD", quoted(form.get("router_Password")));
			}
			break;
		}
	}

	private static String quoted(String value) {
		return "\"" + value + "\"";
	}

	/** The networks of wifi-scan.txt as "$#"-separated fields, each ending "&$&". */
	static String scanList() throws IOException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// Reads a fixed file relative to the working directory instead of scanning, so the list
		// never changes between calls, and a run from another directory throws
		// NoSuchFileException.
		for (String line : Files.readAllLines(new File("stubs/router/wifi-scan.txt").toPath())) {
			if (!line.startsWith("#")) {
				sb.append(i++).append("$#").append(line.replace("|", "$#")).append("&$&");
			}
		}
		return sb.append("\n").toString();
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
				// Sizes are those of the host filesystem that holds each folder, so disks on one
				// filesystem all report the same free and total space.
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
