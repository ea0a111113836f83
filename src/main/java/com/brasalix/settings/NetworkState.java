/*
 * A mutable holder for a snapshot of network status: whether Wi-Fi and mobile data are on, the
 * current network name, and the list of visible network names.
 */
package com.brasalix.settings;

import java.util.ArrayList;
import java.util.List;

public class NetworkState {

	private boolean wifiOn;

	private String ssId;

	private boolean mobileOn;

	private List<String> availableSsIds = new ArrayList<>();

	public boolean getWifiOn() {
		return wifiOn;
	}

	public void setWifiOn(boolean wifi) {
		this.wifiOn = wifi;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public boolean getMobileOn() {
		return mobileOn;
	}

	public void setMobileOn(boolean mobile) {
		this.mobileOn = mobile;
	}

	public List<String> getAvailableSsIds() {
		return availableSsIds;
	}

	/**
	 * Stores the given list itself, replacing the initial empty list.
	 */
	public void setAvailableSsIds(List<String> availableSsIds) {
		this.availableSsIds = availableSsIds;
	}
}
