package de.dorvedor.bluelog.greenserver.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing the start or end place of a trip: its city and its coordinate
 * 
 */
@DatabaseTable(tableName = "address")
public class Address {

	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField
	private String city;

	/**
	 * Creating an address also creates its coordinate. Loading one fills the coordinate in,
	 * following foreign objects at most two levels deep.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	private Coordinate coordinate;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

}
