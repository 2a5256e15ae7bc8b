/*
 * Opens one SQLite file at schema version 1 and creates two tables the first time the file is
 * made. Entity classes reach it through getInstance and read or write through openSqliteDatabase.
 * The singleton is tied to the current Application object, and a new helper is built whenever that
 * object changes.
 */
package com.evterel.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evterel.component.app.XApp;

/**
 * The app's local database: the stored driver (t_driverinfo, columns as Employ writes them) and
 * the running orders (t_dymorder).
 */
public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * Replaced, not reused, when its context is no longer XApp's current instance.
     */
    private static SqliteHelper instance;

    private final Context context;

    private SqliteHelper(Context context) {
        // Version 1 with a null cursor factory. onCreate runs only when the file does not exist
        // yet, so a changed create statement reaches existing installs only when this version is
        // raised.
        super(context, "hy_driver.db", null, 1);
        this.context = context;
    }

    /**
     * One helper per Application instance.
     */
    public static synchronized SqliteHelper getInstance() {
        // Compared by identity, so a different Application object yields a fresh helper.
        if (instance == null || instance.context != XApp.getInstance()) {
            instance = new SqliteHelper(XApp.getInstance());
        }
        return instance;
    }

    public SQLiteDatabase openSqliteDatabase() {
        // The first call creates the file and runs onCreate; later calls return the open database.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or constraints, so repeated inserts store duplicate rows.
        db.execSQL("create table t_driverinfo (id integer, companyId integer, userName text,"
                + " numberPlate text, phone text, companyName text, amount real, enterpriseId text,"
                + " verifyFlag integer, projectNum integer, driverPhoto text, status integer,"
                + " emergencyContact text, emergencyPhone text, idNumber text,"
                + " operationCertificate text, passCertificate text, oilType text, carTypeName text,"
                + " driverLicense text, zaiZhongStatus integer, zaizhongVolume real,"
                + " zaizhongWeight real, carTypeId integer, commonLoadName text, commonLoadUnit text,"
                + " commonLoadNum real, commonLoadNumMore real, userStatus integer)");
        db.execSQL("create table t_dymorder (orderId text, orderStatus integer, companyId integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
