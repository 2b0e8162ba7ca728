/*
 * A plain holder for one saved place. The setters store values without checks, and the flag, the
 * three limits and the type are kept as ints. All three limits are held whatever the type, and the
 * type decides which one applies. Latitude and longitude are text, so callers must parse them.
 */
package com.pellatec.headsup.db;

/**
 * One row of the headsupitems table. Type 1 alerts within distance kilometres, type 2 within
 * miles miles and type 3 within time minutes of travel.
 */
public class Bean {

	private int id;
	/**
	 * In the tests, 1 marks a row that is still armed. 0 marks a row that has alerted or been
	 * switched off.
	 */
	private int selected;
	private int distance;
	private int miles;
	private int time;
	private int type;
	private String address;
	private String latitute;
	private String longitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitute() {
		return latitute;
	}

	public void setLatitute(String latitute) {
		this.latitute = latitute;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
