/*
 * Stores one latitude and longitude pair in degrees as its own row with a generated id, so other
 * entities, such as Address, can point at it as a foreign field.
 */
package de.dorvedor.bluelog.greenserver.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing a geographic position in degrees
 * 
 */
@DatabaseTable(tableName = "coordinate")
public class Coordinate {

	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField
	private double lat;

	@DatabaseField
	private double lng;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

}
