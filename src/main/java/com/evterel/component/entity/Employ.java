/*
 * Holds one driver's profile and load state, which Gson fills from JSON and which is stored as a
 * row of the local t_driverinfo table and passed between Android components as a Parcelable. Every
 * method that opens the database takes it from the shared SqliteHelper singleton, except the
 * findAll overload that is handed a helper. Rows are written by save, updateAll or updateBase, and
 * saveOrUpdate picks between insert and update after an exists check. Rows are read back by
 * cursorToEmploy, which uses the same column names that save writes. updateStatus and
 * updateZaizhongStatus rewrite only their own columns of the row whose id matches this object's
 * id, and the Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.evterel.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.evterel.component.db.SqliteHelper;
import com.evterel.component.tile.QuickSettingService;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class Employ implements Parcelable {

    /**
     * Key of the t_driverinfo row; exists, findByID and every update method match rows on this
     * value.
     */
    public long id;
    //司机相关信息：
    public long companyId;
    /**
     * Gson reads this from the JSON key username, while the table column is userName.
     */
    @SerializedName("username")
    public String userName;
    public String numberPlate;
    public String phone;
    public String companyName;
    public double amount;
    public String enterpriseId;
    /**
     * Filled from the JSON key verifyflag and stored in column verifyFlag.
     */
    @SerializedName("verifyflag")
    public int verifyFlag;
    /**
     * Filled from the JSON key num and stored in column projectNum.
     */
    @SerializedName("num")
    public int projectNum;
    /**
     * Filled from the JSON key photo and stored in column driverPhoto.
     */
    @SerializedName("photo")
    public String driverPhoto;
    public int status;//0-离线  1-上班
    public String emergencyContact;
    public String emergencyPhone;
    public String idNumber;
    public String operationCertificate;
    public String passCertificate;
    public String oilType;
    public String carTypeName;
    public String driverLicense;
    /**
     * Filled from the JSON key currentState but stored in column zaiZhongStatus.
     */
    @SerializedName("currentState")
    public int zaiZhongStatus;  //司机当前状态 0 空车 1 正在工作 2 送货中
    /**
     * Filled from the JSON key volumeMore and stored in column zaizhongVolume.
     */
    @SerializedName("volumeMore")
    public double zaizhongVolume;//车上当前已接载的体积
    /**
     * Filled from the JSON key nuclearWeightMore and stored in column zaizhongWeight.
     */
    @SerializedName("nuclearWeightMore")
    public double zaizhongWeight;//车上当前已接载的重量
    public long carTypeId;
    public String commonLoadName;
    public String commonLoadUnit;
    public double commonLoadNum;//车上当前还可拼载的重量
    public double commonLoadNumMore;//车上当前已接载的重量
    public int userStatus; //司机状态 0刚注册 1身份认证 2 资料审核通过 3 资格审核通过 4禁用

    /**
     * Leaves every field at its Java default until Gson, cursorToEmploy or the caller fills it.
     */
    public Employ() {
    }

    /**
     * Inserts all fields as a new row without first checking whether the id is already present;
     * saveOrUpdate does that check.
     */
    public boolean save() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues values = new ContentValues();
        // The id is written explicitly from this object, so it must be set before saving.
        values.put("id", id);
        values.put("companyId", companyId);
        values.put("userName", userName);
        values.put("numberPlate", numberPlate);
        values.put("phone", phone);
        values.put("amount", amount);
        values.put("verifyFlag", verifyFlag);
        values.put("companyName", companyName);
        values.put("projectNum", projectNum);
        values.put("driverPhoto", driverPhoto);
        values.put("status", status);
        values.put("enterpriseId", enterpriseId);
        values.put("emergencyContact", emergencyContact);
        values.put("emergencyPhone", emergencyPhone);
        values.put("idNumber", idNumber);
        values.put("operationCertificate", operationCertificate);
        values.put("passCertificate", passCertificate);
        values.put("oilType", oilType);
        values.put("carTypeName", carTypeName);
        values.put("driverLicense", driverLicense);
        values.put("zaiZhongStatus", zaiZhongStatus);
        values.put("zaizhongVolume", zaizhongVolume);
        values.put("zaizhongWeight", zaizhongWeight);
        values.put("carTypeId", carTypeId);
        values.put("userStatus", userStatus);
        values.put("commonLoadName", commonLoadName);
        values.put("commonLoadNum", commonLoadNum);
        values.put("commonLoadNumMore", commonLoadNumMore);
        values.put("commonLoadUnit", commonLoadUnit);

        // SQLiteDatabase.insert returns -1 when the row could not be added, which becomes false
        // here.
        return db.insert("t_driverinfo", null, values) != -1;
    }

    /**
     * Counts the rows that carry the given id and returns true only when the count is exactly one,
     * so both zero rows and a repeated id give false.
     */
    public static boolean exists(Long driverID) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        // The id is bound as a query argument instead of being joined into the SQL text.
        Cursor result = db.rawQuery("select count(*) from t_driverinfo where id = ? ", new String[]{String.valueOf(driverID)});
        boolean flag = false;
        try {
            if (result.moveToNext()) {
                int count = result.getInt(0);
                flag = count == 1;
            }
        } finally {
            // Closing in finally releases the cursor even if reading it throws.
            result.close();
        }
        return flag;
    }

    /**
     * Returns the first matching row as an Employ, or null when no row matches; if cursorToEmploy
     * throws, the catch returns the still-null result once finally has closed the cursor.
     */
    public static Employ findByID(Long driverID) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        Cursor result = db.rawQuery("select * from t_driverinfo where id = ?", new String[]{String.valueOf(driverID)});
        Employ driverInfo = null;
        try {
            if (result.moveToFirst()) {
                driverInfo = cursorToEmploy(result);
            }
        } catch (Exception e) {
            return driverInfo;
        } finally {
            result.close();
        }
        return driverInfo;
    }

    /**
     * Converts each row through cursorToEmploy in the order the query returns them; an empty table
     * gives an empty list, not null.
     */
    public static List<Employ> findAll() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        Cursor result = db.rawQuery("select * from t_driverinfo", new String[]{});
        List<Employ> list = new LinkedList<>();
        try {

            while (result.moveToNext()) {
                list.add(cursorToEmploy(result));
            }
        } finally {
            result.close();
        }
        return list;
    }

    /**
     * A null where clause makes delete remove every row of t_driverinfo.
     */
    public static void deleteAll() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        db.delete("t_driverinfo", null, null);
    }

    /**
     * Works the same as the no-argument findAll, but reads through the given helper instead of the
     * singleton.
     */
    public static List<Employ> findAll(SqliteHelper sqliteHelper) {
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        Cursor result = db.rawQuery("select * from t_driverinfo", new String[]{});
        List<Employ> list = new LinkedList<>();
        try {
            while (result.moveToNext()) {
                list.add(cursorToEmploy(result));
            }
        } finally {
            result.close();
        }
        return list;
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first, as findByID and findAll do. Columns are found by the names that save writes, and
     * getColumnIndex returns -1 for a name the result does not contain.
     */
    public static Employ cursorToEmploy(Cursor cursor) {
        Employ driverInfo = new Employ();
        driverInfo.id = cursor.getLong(cursor.getColumnIndex("id"));
        driverInfo.companyId = cursor.getLong(cursor.getColumnIndex("companyId"));
        driverInfo.userName = cursor.getString(cursor.getColumnIndex("userName"));
        driverInfo.numberPlate = cursor.getString(cursor.getColumnIndex("numberPlate"));
        driverInfo.phone = cursor.getString(cursor.getColumnIndex("phone"));
        driverInfo.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        driverInfo.verifyFlag = cursor.getInt(cursor.getColumnIndex("verifyFlag"));
        driverInfo.companyName = cursor.getString(cursor.getColumnIndex("companyName"));
        driverInfo.projectNum = cursor.getInt(cursor.getColumnIndex("projectNum"));
        driverInfo.driverPhoto = cursor.getString(cursor.getColumnIndex("driverPhoto"));
        driverInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
        driverInfo.enterpriseId = cursor.getString(cursor.getColumnIndex("enterpriseId"));
        driverInfo.emergencyContact = cursor.getString(cursor.getColumnIndex("emergencyContact"));
        driverInfo.emergencyPhone = cursor.getString(cursor.getColumnIndex("emergencyPhone"));
        driverInfo.idNumber = cursor.getString(cursor.getColumnIndex("idNumber"));
        driverInfo.operationCertificate = cursor.getString(cursor.getColumnIndex("operationCertificate"));
        driverInfo.passCertificate = cursor.getString(cursor.getColumnIndex("passCertificate"));
        driverInfo.oilType = cursor.getString(cursor.getColumnIndex("oilType"));
        driverInfo.carTypeName = cursor.getString(cursor.getColumnIndex("carTypeName"));
        driverInfo.driverLicense = cursor.getString(cursor.getColumnIndex("driverLicense"));
        driverInfo.zaiZhongStatus = cursor.getInt(cursor.getColumnIndex("zaiZhongStatus"));
        driverInfo.zaizhongVolume = cursor.getDouble(cursor.getColumnIndex("zaizhongVolume"));
        driverInfo.zaizhongWeight = cursor.getDouble(cursor.getColumnIndex("zaizhongWeight"));
        driverInfo.carTypeId = cursor.getLong(cursor.getColumnIndex("carTypeId"));
        driverInfo.commonLoadName = cursor.getString(cursor.getColumnIndex("commonLoadName"));
        driverInfo.commonLoadNum = cursor.getDouble(cursor.getColumnIndex("commonLoadNum"));
        driverInfo.commonLoadNumMore = cursor.getDouble(cursor.getColumnIndex("commonLoadNumMore"));
        driverInfo.commonLoadUnit = cursor.getString(cursor.getColumnIndex("commonLoadUnit"));
        driverInfo.userStatus = cursor.getInt(cursor.getColumnIndex("userStatus"));
        return driverInfo;
    }

    /**
     * Overwrites every column of the row with this object's id. update returns the number of rows
     * changed, so true means exactly one row; a missing row gives false, and nothing is inserted.
     */
    public boolean updateAll() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("companyId", companyId);
        values.put("userName", userName);
        values.put("numberPlate", numberPlate);
        values.put("phone", phone);
        values.put("amount", amount);
        values.put("verifyFlag", verifyFlag);
        values.put("companyName", companyName);
        values.put("projectNum", projectNum);
        values.put("driverPhoto", driverPhoto);
        values.put("status", status);
        values.put("enterpriseId", enterpriseId);
        values.put("emergencyContact", emergencyContact);
        values.put("emergencyPhone", emergencyPhone);
        values.put("idNumber", idNumber);
        values.put("operationCertificate", operationCertificate);
        values.put("passCertificate", passCertificate);
        values.put("oilType", oilType);
        values.put("carTypeName", carTypeName);
        values.put("driverLicense", driverLicense);
        values.put("zaiZhongStatus", zaiZhongStatus);
        values.put("zaizhongVolume", zaizhongVolume);
        values.put("zaizhongWeight", zaizhongWeight);
        values.put("carTypeId", carTypeId);
        values.put("commonLoadUnit", commonLoadUnit);
        values.put("commonLoadNumMore", commonLoadNumMore);
        values.put("commonLoadNum", commonLoadNum);
        values.put("commonLoadName", commonLoadName);
        values.put("userStatus", userStatus);

        return db.update("t_driverinfo", values, " id = ? ", new String[]{String.valueOf(id)}) == 1;
    }

    /**
     * Matches updateAll except that status and enterpriseId are not written, so those columns keep
     * their stored values whatever this object holds.
     */
    public boolean updateBase() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("companyId", companyId);
        values.put("userName", userName);
        values.put("numberPlate", numberPlate);
        values.put("phone", phone);
        values.put("amount", amount);
        values.put("verifyFlag", verifyFlag);
        values.put("companyName", companyName);
        values.put("projectNum", projectNum);
        values.put("driverPhoto", driverPhoto);
        values.put("userStatus", userStatus);
        values.put("emergencyContact", emergencyContact);
        values.put("emergencyPhone", emergencyPhone);
        values.put("idNumber", idNumber);
        values.put("operationCertificate", operationCertificate);
        values.put("passCertificate", passCertificate);
        values.put("oilType", oilType);
        values.put("carTypeName", carTypeName);
        values.put("driverLicense", driverLicense);
        values.put("carTypeId", carTypeId);
        values.put("commonLoadUnit", commonLoadUnit);
        values.put("commonLoadNumMore", commonLoadNumMore);
        values.put("commonLoadNum", commonLoadNum);
        values.put("commonLoadName", commonLoadName);
        values.put("zaiZhongStatus", zaiZhongStatus);
        values.put("zaizhongVolume", zaizhongVolume);
        values.put("zaizhongWeight", zaizhongWeight);

        return db.update("t_driverinfo", values, " id = ? ", new String[]{String.valueOf(id)}) == 1;
    }

    /**
     * On API 24 (Android 7.0) and above, it first passes status to
     * QuickSettingService.changeQsTile and then writes only the status column. Because that call
     * comes before the write, it runs even when no row matches and the method returns false.
     */
    public boolean updateStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            QuickSettingService.changeQsTile(status);
        }
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);

        return db.update("t_driverinfo", values, " id = ? ", new String[]{String.valueOf(id)}) == 1;
    }

    //更新司机的载重状态
    public boolean updateZaizhongStatus() {
        // Writes only the three load columns and commonLoadNum; commonLoadNumMore and every other
        // column keep their stored values.
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues values = new ContentValues();
        values.put("zaiZhongStatus", zaiZhongStatus);
        values.put("zaizhongVolume", zaizhongVolume);
        values.put("zaizhongWeight", zaizhongWeight);
        values.put("commonLoadNum", commonLoadNum); //更新拼载剩余量
        return db.update("t_driverinfo", values, " id = ? ", new String[]{String.valueOf(id)}) == 1;
    }

    /**
     * Example: with no row for id 7, exists is false and save inserts one; with exactly one row,
     * updateAll rewrites it; with two rows for id 7, exists is also false, so save is tried.
     */
    public boolean saveOrUpdate() {
        if (exists(id)) {
            return updateAll();
        } else {
            return save();
        }
    }


    /**
     * Reads fields in the same order writeToParcel writes them; adding, removing or reordering a
     * field in only one of the two shifts every later value.
     */
    protected Employ(Parcel in) {
        id = in.readLong();
        companyId = in.readLong();
        userName = in.readString();
        numberPlate = in.readString();
        phone = in.readString();
        companyName = in.readString();
        amount = in.readDouble();
        enterpriseId = in.readString();
        verifyFlag = in.readInt();
        projectNum = in.readInt();
        driverPhoto = in.readString();
        status = in.readInt();
        emergencyContact = in.readString();
        emergencyPhone = in.readString();
        idNumber = in.readString();
        operationCertificate = in.readString();
        passCertificate = in.readString();
        oilType = in.readString();
        carTypeName = in.readString();
        driverLicense = in.readString();
        zaiZhongStatus = in.readInt();
        zaizhongVolume = in.readDouble();
        zaizhongWeight = in.readDouble();
        carTypeId = in.readLong();
        commonLoadName = in.readString();
        commonLoadUnit = in.readString();
        commonLoadNum = in.readDouble();
        commonLoadNumMore = in.readDouble();
        userStatus = in.readInt();
    }

    /**
     * Android locates this static field by name to rebuild single Employ objects and arrays from a
     * Parcel.
     */
    public static final Creator<Employ> CREATOR = new Creator<Employ>() {
        @Override
        public Employ createFromParcel(Parcel in) {
            return new Employ(in);
        }

        @Override
        public Employ[] newArray(int size) {
            return new Employ[size];
        }
    };

    /**
     * Returns 0 because every field is a primitive or a String, so none carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must stay in step with the Parcel constructor's read order; flags is
     * not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(companyId);
        dest.writeString(userName);
        dest.writeString(numberPlate);
        dest.writeString(phone);
        dest.writeString(companyName);
        dest.writeDouble(amount);
        dest.writeString(enterpriseId);
        dest.writeInt(verifyFlag);
        dest.writeInt(projectNum);
        dest.writeString(driverPhoto);
        dest.writeInt(status);
        dest.writeString(emergencyContact);
        dest.writeString(emergencyPhone);
        dest.writeString(idNumber);
        dest.writeString(operationCertificate);
        dest.writeString(passCertificate);
        dest.writeString(oilType);
        dest.writeString(carTypeName);
        dest.writeString(driverLicense);
        dest.writeInt(zaiZhongStatus);
        dest.writeDouble(zaizhongVolume);
        dest.writeDouble(zaizhongWeight);
        dest.writeLong(carTypeId);
        dest.writeString(commonLoadName);
        dest.writeString(commonLoadUnit);
        dest.writeDouble(commonLoadNum);
        dest.writeDouble(commonLoadNumMore);
        dest.writeInt(userStatus);
    }
}
