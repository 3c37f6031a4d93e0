/*
 * Plain holder for one scanned network's name, MAC, channel, type, encryption and signal.
 */
package com.daldarel.model;

/**
 * One network of the router's scan list. encrypt is "no" for an open network.
 */
public class WifiInfoEntity {
	String wifiName;
	String mac;
	String channel;
	String type;
	/**
	 * Starts as an empty string, so getEncrypt gives a string, not null, until a setter changes
	 * it.
	 */
	String encrypt = "";
	/**
	 * A plain int; its scale is whatever the caller stores.
	 */
	int signal;

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}
}
