/*
 * Maps one row of the costposition table to a captioned cost amount linked to a Trip. ORMLite
 * reads and writes it through the annotated fields and their plain getters and setters.
 */
package de.dorvedor.bluelog.greenserver.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "costposition")
public class CostPosition {
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField
	private String caption = "";
	@DatabaseField
	private float costs = 0f;
	/**
	 * Only the trip's id is stored in this column. On query, ORMLite reloads the Trip, going one
	 * level deep.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private Trip trip;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public float getCosts() {
		return costs;
	}

	public void setCosts(float costs) {
		this.costs = costs;
	}

	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

}
