/*
 * Maps one trackentry row holding a Coordinate, a recording timestamp and the owning Trip. ORMLite
 * persists it through the annotated fields, and Trip lists these rows in its trackEntries
 * collection.
 */
package de.dorvedor.bluelog.greenserver.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing a single recorded location of a trip
 * 
 */
@DatabaseTable(tableName = "trackentry")
public class TrackEntry {

	@DatabaseField(generatedId = true)
	private int _id;

	/**
	 * When this entry is created and its Coordinate has no generated id yet, ORMLite inserts the
	 * Coordinate first.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	private Coordinate coordinate;

	@DatabaseField
	private long recordTimestamp;

	/**
	 * Trip.trackEntries matches on this column, so an entry without a trip appears in no trip's
	 * collection.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Trip trip;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public long getRecordTimestamp() {
		return recordTimestamp;
	}

	public void setRecordTimestamp(long recordTimestamp) {
		this.recordTimestamp = recordTimestamp;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	public Trip getTrip() {
		return trip;
	}

}
