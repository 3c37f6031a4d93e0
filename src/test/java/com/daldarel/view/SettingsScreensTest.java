/*
 * Tests the settings screens that read and write the router's configuration: the disk space panel,
 * the settings rows, wireless mode, WAN setup (static, PPPoE and DHCP), the Wi-Fi name and
 * password, and the repeater. startRouter provides the router and its settings map. Tests preset
 * that map and check it after each save. stopRouter makes later requests fail, and the screens
 * must then show failure toasts or dialogs. Screens load and save in the background, so results
 * are polled.
 */
package com.daldarel.view;

import static com.daldarel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daldarel.manager.SambaManager;
import com.sun.net.httpserver.HttpServer;
import com.xyzw.otgdriver.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@After
	public void after() {
		com.daldarel.TestSupport.after();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * Waits until the latest alert dialog is showing with the given title. A dialog from an
	 * earlier step with another title does not count.
	 */
	private static void awaitDialog(String title) {
		await(title, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
		});
	}

	@Test
	public void diskPanelShowsEachDiskOrNoDisk() {
		startRouter("sda1", "sdb1", "sdc1");
		SettingsActivity settings = fromDrawerGroup(5);
		// The total bytes are divided by 1024 with long division, then by 1048576.0 to give
		// gigabytes, and formatted with at most two decimals. For example, 2147483648 bytes give
		// 2097152 KB and then "2 GB".
		String total = new DecimalFormat("#.##").format(
				(float) (disk("sda1").getTotalSpace() / 1024 / (1024.0 * 1024.0))) + " GB";
		// The USB field reads used space, then " / ", then the total, while the SD and micro SD
		// fields end with the total. All three are compared against the total of sda1.
		await("disk panel", () -> text(settings, R.id.settingusb_space).endsWith(" / " + total)
				&& text(settings, R.id.settingsd_space).endsWith(total)
				&& text(settings, R.id.settingmicrosd_space).endsWith(total));

		// A router with no disks makes the settings screen toast "no disk".
		startRouter();
		fromDrawerGroup(5);
		await("no disk", () -> "no disk".equals(lastToast()));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndTheHelp() {
		SettingsActivity settings = fromDrawerGroup(5);
		ListView rows = (ListView) settings.findViewById(R.id.settingListView);
		// The rows in order: 0 opens the system Wi-Fi settings, 1 wireless mode, 2 the OTG
		// password, 3 the help PDF, and 4 only shows the version and starts nothing.
		clickRow(rows, 0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity()
				.getAction());
		clickRow(rows, 1);
		assertEquals(WirelessModeActivity.class.getName(), shadowOf(settings)
				.getNextStartedActivity().getComponent().getClassName());
		clickRow(rows, 2);
		assertEquals(OtgPasswordSettingActivity.class.getName(), shadowOf(settings)
				.getNextStartedActivity().getComponent().getClassName());
		clickRow(rows, 4);
		assertEquals("Version 1.0", ((TextView) rows.getChildAt(4)
				.findViewById(R.id.tvSetting_name)).getText().toString());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// The help file is deleted first, so row 3 must write it anew into the download folder.
		// The view intent is started from the application context and points at a non-empty file.
		new File(SambaManager.FileDownTemploadPath, "sky_help.pdf").delete();
		clickRow(rows, 3);
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/pdf", help.getType());
		assertTrue(new File(help.getData().getPath()).length() > 0);
		// With checkActivities on, Robolectric rejects intents that no activity resolves, so the
		// second tap finds no PDF viewer and shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(rows, 3);
		assertEquals("NO Pdf Viewer", lastToast());
	}

	@Test
	public void wirelessModeShowsTheModeAndOpensItsSettings() {
		startRouter();
		// Mode 2 turns the repeater button green, and the router button passes that mode on as the
		// click extra.
		router().settings.put("WAN_OP_MODE", "2");
		WirelessModeActivity screen = openFrom(fromDrawerGroup(5));
		int green = screen.getResources().getColor(R.color.setting_Router_Green);
		await("mode", () -> ((ColorDrawable) screen.findViewById(R.id.repeater).getBackground())
				.getColor() == green);
		screen.findViewById(R.id.router).performClick();
		Intent router = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtgRouterOptions.class.getName(), router.getComponent().getClassName());
		assertEquals("2", router.getStringExtra("click"));
		screen.findViewById(R.id.repeater).performClick();
		assertEquals(WifiRepeaterSettingsActivity.class.getName(), shadowOf(screen)
				.getNextStartedActivity().getComponent().getClassName());
	}

	/** Settings row 1, Wireless mode. */
	private static WirelessModeActivity openFrom(SettingsActivity settings) {
		clickRow((ListView) settings.findViewById(R.id.settingListView), 1);
		return follow(settings);
	}

	@Test
	public void routerWanModeShowsAndSavesDhcpStaticAndPppoe() {
		startRouter();
		// A WAN_DHCP of 0 shows as the static toggle checked.
		router().settings.put("WAN_DHCP", "0");
		WirelessModeActivity mode = openFrom(fromDrawerGroup(5));
		mode.findViewById(R.id.router).performClick();
		OtgRouterOptions options = follow(mode);
		ToggleButton staticIp = (ToggleButton) options.findViewById(R.id.toggle_static);
		await("WAN mode", () -> staticIp.isChecked());

		staticIp.performClick();
		OtgRouterSettingsActivity form = follow(options);
		await("prefill", () -> text(form, R.id.ipAddress).equals("192.168.1.100"));
		// Both fields are emptied, and the address is checked before the mask, so each OK names
		// the first field still empty until both hold values.
		type(form, R.id.mask, "");
		type(form, R.id.ipAddress, "");
		form.findViewById(R.id.ok).performClick();
		assertEquals("please input ipAddress", lastToast());
		type(form, R.id.ipAddress, "10.0.0.7");
		form.findViewById(R.id.ok).performClick();
		assertEquals("please input Subnet Mask", lastToast());
		type(form, R.id.mask, "255.0.0.0");
		form.findViewById(R.id.ok).performClick();
		// The save shows the Router Mode Setting dialog and writes mode 0 with the new address and
		// mask. Reopening the form reads them back.
		awaitDialog("Router Mode Setting");
		assertEquals("0", router().settings.get("WAN_DHCP"));
		assertEquals("10.0.0.7", router().settings.get("WAN_IP_ADDR"));
		assertEquals("255.0.0.0", router().settings.get("WAN_SUBNET_MASK"));
		staticIp.performClick();
		OtgRouterSettingsActivity readBack = follow(options);
		await("read back", () -> text(readBack, R.id.ipAddress).equals("10.0.0.7")
				&& text(readBack, R.id.mask).equals("255.0.0.0"));

		options.findViewById(R.id.toggle_ppoe).performClick();
		OtgRouterSettingsActivity pppoe = follow(options);
		// PPPoE saves as WAN_DHCP 3, with the user name wrapped in quotes.
		type(pppoe, R.id.userName, "me");
		type(pppoe, R.id.password, "pw");
		pppoe.findViewById(R.id.ok).performClick();
		await("PPPoE saved", () -> "3".equals(router().settings.get("WAN_DHCP")));
		assertEquals("\"me\"", router().settings.get("PPPOE_USER_NAME"));

		// The DHCP toggle saves at once, with no form, as WAN_DHCP 1.
		options.findViewById(R.id.toggle_dhcp).performClick();
		awaitDialog("Router Mode Setting");
		assertEquals("1", router().settings.get("WAN_DHCP"));

		// With the router stopped, switching to PPPoE and back to DHCP cannot save, so a "save
		// fail" toast appears.
		stopRouter();
		options.findViewById(R.id.toggle_ppoe).performClick();
		options.findViewById(R.id.toggle_dhcp).performClick();
		await("save fail", () -> "save fail".equals(lastToast()));
	}

	@Test
	public void otgPasswordPrefillsChecksAndSaves() {
		startRouter();
		SettingsActivity settings = fromDrawerGroup(5);
		clickRow((ListView) settings.findViewById(R.id.settingListView), 2);
		OtgPasswordSettingActivity password = follow(settings);
		Spinner security = (Spinner) password.findViewById(R.id.spinner1);
		// The form is prefilled with the router's SSID, security at spinner position 1 and the
		// stored key.
		await("prefill", () -> text(password, R.id.et_netSSID).equals("OTG-Cloud"));
		assertEquals(1, security.getSelectedItemPosition());
		assertEquals("12345678", text(password, R.id.et_password));

		// Checks run in order: an empty SSID first, then a password under 8 characters ("short"
		// has 5).
		type(password, R.id.et_netSSID, "");
		password.findViewById(R.id.btn_OK).performClick();
		assertEquals("Please Enter Network SSID.", lastToast());
		type(password, R.id.et_netSSID, "Home Cloud");
		type(password, R.id.et_password, "short");
		password.findViewById(R.id.btn_OK).performClick();
		assertEquals("Password is less than 8 characters.", lastToast());
		type(password, R.id.et_password, "longer secret");
		password.findViewById(R.id.btn_OK).performClick();
		// Saving with spinner position 1 writes WLAN0_ENCRYPT 4, with SSID and key in quotes.
		// Reopening the screen reads them back without quotes.
		await("saved", () -> "Succeed! Wait Disk Reboot...".equals(lastToast()));
		assertEquals("\"Home Cloud\"", router().settings.get("WLAN0_SSID"));
		assertEquals("4", router().settings.get("WLAN0_ENCRYPT"));
		assertEquals("\"longer secret\"", router().settings.get("WLAN0_WPA_PSK"));
		clickRow((ListView) settings.findViewById(R.id.settingListView), 2);
		OtgPasswordSettingActivity readBack = follow(settings);
		await("read back", () -> text(readBack, R.id.et_netSSID).equals("Home Cloud")
				&& text(readBack, R.id.et_password).equals("longer secret"));

		// Once the router is stopped, opening the screen again shows the "No Connection !" dialog.
		stopRouter();
		clickRow((ListView) settings.findViewById(R.id.settingListView), 2);
		follow(settings);
		awaitDialog("No Connection !");
	}

	@Test
	public void repeaterListsNetworksConnectsAndRejoinsTheRouter() {
		startRouter();
		WirelessModeActivity mode = openFrom(fromDrawerGroup(5));
		mode.findViewById(R.id.repeater).performClick();
		WifiRepeaterSettingsActivity repeater = follow(mode);
		ListView networks = (ListView) repeater.findViewById(R.id.wifiListView);
		// The scan lists three networks. Row 1, CafeFree, is open, with signal icon 2 and no lock,
		// while row 0 is locked.
		await("scan", () -> networks.getAdapter().getCount() == 3);
		View open = networks.getAdapter().getView(1, null, networks);
		assertEquals("CafeFree", ((TextView) open.findViewById(R.id.tvNetwork_name)).getText());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.isLocked).getVisibility());
		assertEquals(R.drawable.wifi_signal_icon_2, shadowOf(open.findViewById(R.id.wifiSignal)
				.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, networks.getAdapter().getView(0, null, networks)
				.findViewById(R.id.isLocked).getVisibility());

		// Joining row 0 asks for its password. OK stores the name and key in quotes, sets
		// WAN_OP_MODE to 2 and reboots the router.
		clickRow(networks, 0);
		AlertDialog connect = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) connect.findViewById(R.id.password)).setText("wifi pass");
		connect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitDialog("Wifi Repeater");
		assertTrue(router().rebooted);
		assertEquals("2", router().settings.get("WAN_OP_MODE"));
		assertEquals("\"HomeNet\"", router().settings.get("REPEATER_SSID"));
		assertEquals("\"wifi pass\"", router().settings.get("REPEATER_KEY"));

		// Running the main looper 90 seconds ahead lets the delayed rejoin run. The app adds the
		// router's own network, with the SSID and key read earlier, as the last configured Wi-Fi
		// network.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WIFI_SERVICE);
		List<WifiConfiguration> joined = wifi.getConfiguredNetworks();
		assertEquals("\"OTG-Cloud\"", joined.get(joined.size() - 1).SSID);
		assertEquals("\"12345678\"", joined.get(joined.size() - 1).preSharedKey);

		// The reopened scan marks row 0, the network now repeated, with the choice icon.
		mode.findViewById(R.id.repeater).performClick();
		WifiRepeaterSettingsActivity again = follow(mode);
		ListView list = (ListView) again.findViewById(R.id.wifiListView);
		await("scan", () -> list.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
				.findViewById(R.id.choice_icon).getVisibility());
	}

	@Test
	public void repeaterShowsThePasswordAndReportsAFailedSave() {
		startRouter();
		WirelessModeActivity mode = openFrom(fromDrawerGroup(5));
		mode.findViewById(R.id.repeater).performClick();
		WifiRepeaterSettingsActivity repeater = follow(mode);
		ListView networks = (ListView) repeater.findViewById(R.id.wifiListView);
		await("scan", () -> networks.getAdapter().getCount() == 3);
		clickRow(networks, 0);
		AlertDialog connect = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) connect.findViewById(R.id.showPassword)).setChecked(true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) connect.findViewById(R.id.password)).getInputType());
		// The router is stopped before OK, so the save fails with a "Save Fail" toast.
		stopRouter();
		connect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("save fail", () -> "Save Fail".equals(lastToast()));
	}

	@Test
	public void emptyValuesFillTheFormsAndAnErrorPageIsNoConnection() throws IOException {
		startRouter();
		// Encryption 0 selects spinner position 0, and an empty DNS1 leaves the DNS field empty
		// without stopping the prefill.
		router().settings.put("WLAN0_ENCRYPT", "0");
		router().settings.put("WLAN0_WPA_PSK", "");
		router().settings.put("WAN_DHCP", "0");
		router().settings.put("DNS1", "");
		SettingsActivity settings = fromDrawerGroup(5);
		ListView rows = (ListView) settings.findViewById(R.id.settingListView);
		clickRow(rows, 2);
		OtgPasswordSettingActivity password = follow(settings);
		await("prefill", () -> text(password, R.id.et_netSSID).equals("OTG-Cloud"));
		assertEquals(0, ((Spinner) password.findViewById(R.id.spinner1)).getSelectedItemPosition());
		WirelessModeActivity mode = openFrom(settings);
		mode.findViewById(R.id.router).performClick();
		OtgRouterOptions options = follow(mode);
		options.findViewById(R.id.toggle_static).performClick();
		OtgRouterSettingsActivity form = follow(options);
		await("prefill", () -> text(form, R.id.ipAddress).equals("192.168.1.100"));
		assertEquals("", text(form, R.id.dns));

		stopRouter();
		// A local HTTP server on port 80 answers every path with status 200 and a "Not Found"
		// page. Requests reach a server but get no router reply, and each screen must treat this
		// as no connection.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		page.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<html>Not Found</html>".getBytes());
			exchange.close();
		});
		page.start();
		try {
			// Wireless mode toasts that the device is not connected, and both its buttons then
			// open screens that toast "No Connection". The toast is reset between them, so the
			// second await needs a new toast.
			WirelessModeActivity errorMode = openFrom(settings);
			await("not connected", () -> "OTG Cloud not connected. Please check your Wifi Settings."
					.equals(lastToast()));
			errorMode.findViewById(R.id.repeater).performClick();
			follow(errorMode);
			await("no connection", () -> "No Connection".equals(lastToast()));
			ShadowToast.reset();
			errorMode.findViewById(R.id.router).performClick();
			follow(errorMode);
			await("no connection", () -> "No Connection".equals(lastToast()));
			clickRow(rows, 2);
			follow(settings);
			awaitDialog("No Connection !");
		} finally {
			// The server is stopped even if an assertion fails, which frees port 80 for later
			// tests.
			page.stop(0);
		}
	}
}
