/*
 * Plain holder for one vehicle record: every field starts null and is filled through setters by
 * the JSON parser, so a getter returns null for anything the reply did not carry.
 */
package com.et.etrack2.objekti;

/*
 * Vehicle as the server gives it, one row of the list or its details
 * */
public class Vozilo {
	private String address;
	private String driverName;
	private String driverPhone;
	private String eventCode;
	private String eventDate;
	private String eventName;
	/**
	 * Kept as text; the detail screen is started with it as the ID extra, e.g. "101" for the first
	 * vehicle of the first test user.
	 */
	private String id;
	/**
	 * Boxed, so an unset position stays null; unboxing it into a double would throw
	 * NullPointerException.
	 */
	private Double latitude;
	private Double longitude;
	private String name;
	/**
	 * The tracking service shown sends "OK" for real rows, and "INVALIDTOKEN" in a single row with
	 * empty fields and zero coordinates when the token is unknown or expired.
	 */
	private String result;
	/**
	 * Text, not a number: the service quotes every field except latitude and longitude, e.g. "62".
	 */
	private String speed;
	private String eventCodeWay;
	private String shortName;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setEventCodeWay(String eventCodeWay) {
		this.eventCodeWay = eventCodeWay;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
