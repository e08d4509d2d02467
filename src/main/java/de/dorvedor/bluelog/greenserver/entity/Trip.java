/*
 * Maps one trip table row: the trip type, distance and time, start and end timestamps, start and
 * end Address, visited company, comment, starting odometer value and fuel figures. ORMLite fills
 * trackEntries and costPositions from the TrackEntry and CostPosition rows whose trip column
 * points back at this trip's _id. Those children must therefore be saved with setTrip on this trip
 * to show up here. Addresses without an id are inserted first when a new Trip is saved.
 */
package de.dorvedor.bluelog.greenserver.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trip")
public class Trip {

	/**
	 * These are the values for the type column. type defaults to TRIP_TYPE_PRIVATE, and setType
	 * accepts any int without checking it against these four.
	 */
	public static final int TRIP_TYPE_PRIVATE = 0;
	public static final int TRIP_TYPE_BUSINESS = 1;
	public static final int TRIP_TYPE_COMMUTE = 2;
	public static final int TRIP_TYPE_BETWEEN_HOUSEHOLDS = 3;

	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField
	private int type = TRIP_TYPE_PRIVATE;

	/**
	 * This is a boxed Double, so unlike the primitive fields below, a setter can store null into
	 * this column.
	 */
	@DatabaseField
	private Double drivenDistance = 0.0;

	@DatabaseField
	private Double drivenTime = 0.0;

	@DatabaseField
	private long startTime = 0;

	@DatabaseField
	private long endTime = 0;

	/**
	 * foreignAutoCreate inserts an unsaved Address when the Trip is created. On query, the Address
	 * is reloaded up to two levels deep.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	private Address startAddress = null;

	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	private Address endAddress = null;

	@DatabaseField
	private String visitedCompany = "";

	/**
	 * ORMLite sets this from the TrackEntry rows that reference this trip; it is not stored as a
	 * column.
	 */
	@ForeignCollectionField
	private ForeignCollection<TrackEntry> trackEntries;
	
	/**
	 * ORMLite fills this the same way, from the CostPosition rows whose trip column holds this
	 * _id.
	 */
	@ForeignCollectionField
	private ForeignCollection<CostPosition> costPositions;
	
	@DatabaseField
	private String comment = "";
	
	@DatabaseField
	private double kmOnStart = 0;
	
	@DatabaseField
	private double fuelAmount = 0;
	
	@DatabaseField
	private double fuelCost = 0;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Double getDrivenDistance() {
		return drivenDistance;
	}

	public void setDrivenDistance(Double drivenDistance) {
		this.drivenDistance = drivenDistance;
	}

	public Double getDrivenTime() {
		return drivenTime;
	}

	public void setDrivenTime(Double drivenTime) {
		this.drivenTime = drivenTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Address getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(Address startAddress) {
		this.startAddress = startAddress;
	}

	public Address getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(Address endAddress) {
		this.endAddress = endAddress;
	}

	public String getVisitedCompany() {
		return visitedCompany;
	}

	public void setVisitedCompany(String visitedCompany) {
		this.visitedCompany = visitedCompany;
	}

	public ForeignCollection<TrackEntry> getTrackEntries() {
		return trackEntries;
	}

	public void setTrackEntries(ForeignCollection<TrackEntry> trackEntries) {
		this.trackEntries = trackEntries;
	}

	public ForeignCollection<CostPosition> getCostPositions() {
		return costPositions;
	}

	public void setCostPositions(ForeignCollection<CostPosition> costPositions) {
		this.costPositions = costPositions;
	}

	public void setComment(String comment) {
		this.comment = comment;
	} 
	
	public String getComment() {
		return comment;
	}

	public double getKmOnStart() {
		return kmOnStart;
	}

	public void setKmOnStart(double kmOnStart) {
		this.kmOnStart = kmOnStart;
	}

	public double getFuelAmount() {
		return fuelAmount;
	}

	public void setFuelAmount(double fuelAmount) {
		this.fuelAmount = fuelAmount;
	}

	public double getFuelCost() {
		return fuelCost;
	}

	public void setFuelCost(double fuelCost) {
		this.fuelCost = fuelCost;
	}

}
