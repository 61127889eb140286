/*
 * Stores per-package selections in two SQLite tables of the same shape, one for the ON task and
 * one for the OFF task, with each row holding a package name and an "on" or "off" text state.
 * Writer methods insert a new row or update every row for a package. The Check methods run a
 * query, report whether any row matched and close the cursor before returning. Each method opens
 * the database itself through getWritableDatabase or getReadableDatabase.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Dbhelper extends SQLiteOpenHelper {


    private static final String Database_name="wifimanager.db";
    private static final String Table_name="wifiautomatic";
    private static final String Table_name_OFF="wifiautomatic_OFF";

    private SQLiteDatabase db;
 /* ON */


    String KEY_ROW_ID="ID";
    String KEY_PACKAGE="pkg";
    String KEY_OnOff="OnOff";


    String CREATE_EVENT_TABLE = "create table " + Table_name
            + " ("
            +KEY_ROW_ID+" integer primary key autoincrement, "
            +KEY_PACKAGE+" TEXT, "
            +KEY_OnOff+" TEXT"+");";



   /* Off*/


    String KEY_ROW_ID_OFF="ID_OFF";
    String KEY_PACKAGE_OFF="pkg_OFF";
    String KEY_OnOff_OFF="OnOff_OFF";


    String CREATE_EVENT_TABLE_OFF = "create table " + Table_name_OFF
            + " ("
            +KEY_ROW_ID_OFF+" integer primary key autoincrement, "
            +KEY_PACKAGE_OFF+" TEXT, "
            +KEY_OnOff_OFF+" TEXT"+");";



    public Dbhelper(Context context) {
        // Version 2; raising this number makes onUpgrade drop and recreate both tables, losing all
        // stored selections.
        super(context, Database_name, null, 2);

    }


    /**
     * Runs only when the database file is first created, and both tables are made together.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_EVENT_TABLE_OFF);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Table_name);
        db.execSQL("DROP TABLE IF EXISTS " + Table_name_OFF);
        onCreate(db);
    }






    // ON table
    public int addDataItem(String pkg,String OnOff) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, pkg);
        values.put(KEY_OnOff, OnOff);

        // Returns the new row ID, or -1 if the insert fails, cast from long to int. Nothing makes
        // pkg unique, so repeated calls add duplicate rows.
        return (int) db.insert(Table_name, null, values);
    }

    public void UpdateDATAItem(String pkg,String OnOff) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, pkg);
        values.put(KEY_OnOff, OnOff);

        // Changes every row whose package matches, whatever its current state; a package with no
        // row is left unchanged and nothing is reported.
        db.update(Table_name, values, KEY_PACKAGE + "=?", new String[]{String.valueOf(pkg)});
    }




    // OFF table
    public int addDataItem_OFF(String pkg,String OnOff) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE_OFF, pkg);
        values.put(KEY_OnOff_OFF, OnOff);

        // Same as addDataItem, but uses the OFF table and its _OFF column names.
        return (int) db.insert(Table_name_OFF, null, values);
    }

    public void UpdateDATAItem_OFF(String pkg,String OnOff) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE_OFF, pkg);
        values.put(KEY_OnOff_OFF, OnOff);

        db.update(Table_name_OFF, values, KEY_PACKAGE_OFF + "=?", new String[]{String.valueOf(pkg)});
    }



    public void deleteAllData() {
        // Clears only the ON table; the OFF table keeps its rows.
        this.getWritableDatabase().execSQL("delete from "+ Table_name);
    }










    /* ON table */


    public boolean CheckExist(String pkg,String OnOff) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag;
        Cursor cursor = null;


        // Values are bound as query arguments; the result is true when at least one row has this
        // package and this exact state text.
        cursor = db.rawQuery("SELECT * FROM "+Table_name+" WHERE "+ KEY_PACKAGE +"=? AND "+ KEY_OnOff+"=?", new String[]{String.valueOf(pkg), String.valueOf(OnOff)});

        // A count of 0 gives false, and the null branch also returns false.
        if(cursor!=null) {

            if (cursor.getCount()==0) {

                flag = false;
            } else {

                flag = true;
            }
            cursor.close();


        } else {
            flag = false;
        }
        return flag;
    }

    /* CheckExist_any_one */


    public boolean CheckExist_any_one() {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag;
        Cursor cursor = null;



        // True when any package in the ON table is marked "on".
        cursor = db.rawQuery("SELECT * FROM "+Table_name+" WHERE "+ KEY_OnOff +"='on'", null);

        if(cursor!=null) {

            if (cursor.getCount()==0) {

                flag = false;
            } else {

                flag = true;
            }
            cursor.close();


        } else {
            flag = false;
        }
        return flag;
    }



    /* check whether the package is selected in the ON table */


    public boolean CheckExist_in_on(String pkg) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag;
        Cursor cursor = null;


        // Same as CheckExist with the state fixed to "on"; the adapter calls it from the OFF
        // screen to show the deselect area.
        cursor = db.rawQuery("SELECT * FROM "+Table_name+" WHERE "+ KEY_PACKAGE +"=? AND "+ KEY_OnOff+"='on'", new String[]{String.valueOf(pkg)});

        if(cursor!=null) {

            if (cursor.getCount()==0) {

                flag = false;
            } else {

                flag = true;
            }
            cursor.close();


        } else {
            flag = false;
        }
        return flag;
    }










    /* OFF table */



    public boolean CheckExist_OFF(String pkg,String OnOff) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag;
        Cursor cursor = null;


        // OFF-table counterpart of CheckExist, using the _OFF column names.
        cursor = db.rawQuery("SELECT * FROM "+Table_name_OFF+" WHERE "+ KEY_PACKAGE_OFF +"=? AND "+ KEY_OnOff_OFF+"=?", new String[]{String.valueOf(pkg), String.valueOf(OnOff)});

        if(cursor!=null) {

            if (cursor.getCount()==0) {

                flag = false;
            } else {

                flag = true;
            }
            cursor.close();


        } else {
            flag = false;
        }
        return flag;
    }

    /* CheckExist_any_one */


    public boolean CheckExist_any_one_OFF() {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag;
        Cursor cursor = null;



        // True when any package in the OFF table is marked "on".
        cursor = db.rawQuery("SELECT * FROM "+Table_name_OFF+" WHERE "+ KEY_OnOff_OFF +"='on'", null);

        if(cursor!=null) {

            if (cursor.getCount()==0) {

                flag = false;
            } else {

                flag = true;
            }
            cursor.close();


        } else {
            flag = false;
        }
        return flag;
    }



    /* check whether the package is selected in the OFF table */


    public boolean CheckExist_in_OFF(String pkg) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag;
        Cursor cursor = null;


        // OFF-table counterpart of CheckExist_in_on; the adapter calls it from the ON screen to
        // show the deselect area.
        cursor = db.rawQuery("SELECT * FROM "+Table_name_OFF+" WHERE "+ KEY_PACKAGE_OFF +"=? AND "+ KEY_OnOff_OFF+"='on'", new String[]{String.valueOf(pkg)});

        if(cursor!=null) {

            if (cursor.getCount()==0) {

                flag = false;
            } else {

                flag = true;
            }
            cursor.close();


        } else {
            flag = false;
        }
        return flag;
    }






}
