/*
 * Provides one shared ORMLite helper for the app's SQLite database. On first creation it builds
 * tables for five entity classes. When the schema version changes, it drops all five tables and
 * recreates them, so stored rows are lost. getInstance lazily builds the single instance and tries
 * to bind it to the client package's context. The DAO getters cache their DAOs in fields until
 * close clears them along with the singleton.
 */
package de.dorvedor.bluelog.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.dorvedor.bluelog.greenserver.entity.Address;
import de.dorvedor.bluelog.greenserver.entity.Coordinate;
import de.dorvedor.bluelog.greenserver.entity.CostPosition;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "bluelog.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 26;
    private static DatabaseHelper instance = null;
    private RuntimeExceptionDao<Trip, Integer> tripDAO = null;
    private RuntimeExceptionDao<Address, Integer> addressDAO = null;
    private RuntimeExceptionDao<CostPosition, Integer> costPositionDAO = null;

    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            try {
                // If the package context cannot be created, the stack trace is printed and the
                // caller's own context is used instead.
                context = context.createPackageContext("de.dorvedor.bluelog.client", Context.CONTEXT_INCLUDE_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Trip.class);
            TableUtils.createTable(connectionSource, TrackEntry.class);
            TableUtils.createTable(connectionSource, CostPosition.class);
            TableUtils.createTable(connectionSource, Address.class);
            TableUtils.createTable(connectionSource, Coordinate.class);
        }
        catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Wrapped as unchecked because the overridden callback cannot declare SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The true flag ignores drop errors, so a table that does not exist yet does not abort
            // the upgrade.
            TableUtils.dropTable(connectionSource, Trip.class, true);
            TableUtils.dropTable(connectionSource, TrackEntry.class, true);
            TableUtils.dropTable(connectionSource, CostPosition.class, true);
            TableUtils.dropTable(connectionSource, Address.class, true);
            TableUtils.dropTable(connectionSource, Coordinate.class, true);
            // Recreation happens whatever oldVersion and newVersion are, so every upgrade discards
            // all data.
            onCreate(db, connectionSource);
        }
        catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public RuntimeExceptionDao<Trip, Integer> getTripDAO() {
        if (tripDAO == null) {
            // The DAO is looked up once and reused until close resets the field.
            tripDAO = getRuntimeExceptionDao(Trip.class);
        }
        return tripDAO;
    }

    public RuntimeExceptionDao<Address, Integer> getAddressDAO() {
        if (addressDAO == null) {
            addressDAO = getRuntimeExceptionDao(Address.class);
        }
        return addressDAO;
    }

    public RuntimeExceptionDao<CostPosition, Integer> getCostPositionDAO() {
        if (costPositionDAO == null) {
            costPositionDAO = getRuntimeExceptionDao(CostPosition.class);
        }
        return costPositionDAO;
    }

    @Override
    public void close() {
        super.close();
        tripDAO = null;
        addressDAO = null;
        // Clearing the singleton makes the next getInstance call build a fresh helper and reopen
        // the database.
        instance = null;
    }

}
