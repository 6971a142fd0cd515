/*
 * Wraps a SQLite file holding a "user" table of saved records, read and written as FavoriteRecord
 * objects. The constructor opens the file at userDbE1Path; on first creation it builds the table
 * and copies rows from an older database at userDbPath into the users list. saveAllUsers then
 * inserts that list inside one transaction. saveUser, updateUser, markShared, loadUserById and
 * saveAllUsers close the connection when they finish, so after one of them a new UserDatabase is
 * needed to reach the file again.
 */
package com.example.mls.mdspaipan.Util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.mls.mdspaipan.Us.FavoriteRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserDatabase {
    /**
     * Used in every query and write; the older database is read under this same table name.
     */
    private String tableName = "user";
    private SQLiteDatabase db;
    /**
     * Filled by loadUsers from the older database and consumed by saveAllUsers.
     */
    ArrayList<FavoriteRecord> users=new ArrayList<FavoriteRecord>();

    /**
     * Reads the older user table, whose column layout differs from the new one. oldDb is closed on
     * every return path, and an empty table counts as success.
     */
    private boolean loadUsers(SQLiteDatabase oldDb){
        // The cursor lists rows newest first, since queryAllUsers sorts by user_save_time
        // descending.
        Cursor c = queryAllUsers(oldDb);
        if (c == null) {
            Log.v("getSavedUserList", "c null");
            oldDb.close();
            return false;
        }
        if (c.getCount() == 0) {//总记录数为 0
            c.close();
            oldDb.close();
            return true;
        }

        users.clear();
        while (c.moveToNext()) {

            FavoriteRecord item = new FavoriteRecord();
            // Older layout: 0 id, 1 name, 2 sex, 3-5 solar date, 6-8 lunar date, 9-11 text
            // columns, 12 hour, 13 minute, 14-16 flags, 17 save time in milliseconds.
            item.id = c.getInt(0);
            item.userName = c.getString(1);
            item.sex = c.getInt(2);
            // The older table folds the real-time flag into sex: 3 becomes sex 1 with realTime,
            // and 4 becomes sex 0 with realTime. Other values are kept as they are, without
            // realTime.
            if(item.sex==3){
                item.sex=1;
                item.realTime=true;
            }
            if(item.sex==4){
                item.sex=0;
                item.realTime=true;
            }
            item.solarYear = c.getInt(3);
            item.solarMonth = c.getInt(4);
            item.solarDay = c.getInt(5);
            item.lunarYear = c.getInt(6);
            item.lunarMonth = c.getInt(7);
            item.lunarDay = c.getInt(8);
            item.legacyColumn9 = c.getString(9);
            item.legacyColumn10 = c.getString(10);
            item.legacyColumn11 = c.getString(11);
            item.hour = c.getInt(12);
            item.minute = c.getInt(13);
            // Flags are stored as integers; only 1 counts as true.
            int byangli=c.getInt(14);
            int brun=c.getInt(15);
            int bzaowan=c.getInt(16);
            if(byangli==1) item.isSolar=true;
            else item.isSolar=false;
            if(brun==1) item.leapMonth=true;
            else item.leapMonth=false;
            if(bzaowan==1) item.zaowanTime=true;
            else item.zaowanTime=false;
            //save time is stored in milliseconds and shown like 2015-08-08 14:59:01
            //locale time zone
            long d=c.getLong(17);
            Date cdstr=new Date(d);
            SimpleDateFormat sdff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            item.saveTimeText=sdff.format(cdstr);

            // The raw milliseconds are kept so saveAllUsers can write the original save time.
            item.saveTime=d;

            item.fromDatabase = true;

            //Old time store style is like this "USER NAME#LOCATION_NOTES"
            //New time store style is "USER NAME#LOCATION_NOTES#NOTE_NOTES"
            //a # inside the name itself is not handled
            String[] nameSplit=splitUserName(item.userName);
            if(nameSplit.length==0){
                item.userName="";
                item.location="";
                item.userNote="";
                Log.v("test","name[] 1 item.user_name "+item.userName);
            }
            if(nameSplit.length==1) {
                item.userName=nameSplit[0];
                Log.v("test", "name[] 1 item.user_name " + item.userName);
            }
            if(nameSplit.length==2){
                item.userName=nameSplit[0];
                item.location=nameSplit[1];
                item.realCity=nameSplit[1];
                Log.v("test","name[] 2 item.user_name "+ item.userName+" item.location "+item.location);
            }
            // The location part also becomes realCity, which saveAllUsers writes to
            // user_real_city.
            if(nameSplit.length==3){
                item.userName=nameSplit[0];
                item.location=nameSplit[1];
                item.userNote=nameSplit[2];
                item.realCity=nameSplit[1];
                Log.v("test","name[] 3 item.user_name "+ item.userName+" item.location "+item.location+" item.user_note "+item.userNote);
            }
            this.users.add(item);

        }
        c.close();
        oldDb.close();
        return true;

    }

    /**
     * Returns null when the file is missing or opening throws. Because existence is checked first,
     * openOrCreateDatabase never creates a file here.
     */
    private SQLiteDatabase openOldDatabase() {
        SQLiteDatabase oldDb = null;
        StoragePaths paths = new StoragePaths();
        String udb = paths.userDbPath();
        Log.v("test", "udb path " + udb);
        if (paths.fileExists(udb)) {
            try
            {
                oldDb= SQLiteDatabase.openOrCreateDatabase(udb, null);
            }catch(Exception e){
                e.printStackTrace();
                oldDb= null;
            }
        }
        return oldDb;
    }

    /**
     * Fails when there is no older database, its query fails, or db is not open. loadUsers closes
     * oldDb either way, and saveAllUsers closes db.
     */
    private boolean migrateUserData(){
        SQLiteDatabase oldDb = openOldDatabase();
        if(oldDb==null) return false;
        if(!loadUsers(oldDb)) return false;
        return saveAllUsers();
    }

    /**
     * Passes where straight through with no arguments and returns the affected row count.
     */
    public int updateRows(String table, ContentValues values, String where) {
        return db.update(table, values, where, null);
    }

    /**
     * Returns -1 when db is null or the delete throws; otherwise it returns the number of deleted
     * rows.
     */
    public int deleteRows(String table, String where) {
        int ret = -1;
        if (db != null) {
            try {
                ret = db.delete(table, where, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }

    public long insertUser(ContentValues values){
        return insertRow(tableName, values);
    }
    /**
     * Returns the new row id or -1. db is closed after the insert whatever the result.
     */
    public long saveUser(FavoriteRecord pr){
        if (isOpen() == false) {
            return -1;
        }
        if(pr==null)
           return -1;
        long ret;

        String ylbth="";
        String unl="";
        int uyangli,urun,utime,uzwantime,usummertime;
        uyangli=0;
        urun=0;
        utime=0;
        uzwantime=0;
        usummertime=0;

        // Dates are packed as "year#month#day#hour#minute", so 1990-5-3 14:30 is stored as
        // "1990#5#3#14#30"; the lunar string uses the same hour and minute.
        ylbth=pr.solarYear+"#"+pr.solarMonth+"#"+pr.solarDay+"#"+pr.hour+"#"+pr.minute;
        unl=pr.lunarYear+"#"+pr.lunarMonth+"#"+pr.lunarDay+"#"+pr.hour+"#"+pr.minute;
        if(pr.isSolar)
            uyangli=1;
        if(pr.leapMonth)
            urun=1;
        if(pr.realTime)
            utime=1;
        if(pr.zaowanTime)
            uzwantime=1;
        if(pr.summerTime)
            usummertime=1;

        ContentValues values = new ContentValues();
        values.put("user_name", pr.userName);
        values.put("user_sex", pr.sex);
        values.put("user_yal_bothday",ylbth);
        values.put("user_nl_bothday",unl);
        values.put("user_yangli",uyangli);
        values.put("user_real_time",utime);
        values.put("user_real_city",pr.realCity);
        values.put("user_month_run",urun);
        values.put("user_zaowan_time",uzwantime);
        values.put("user_summer_time", usummertime);
        values.put("user_family", pr.family);
        values.put("user_educational", pr.educational);
        values.put("user_profession", pr.profession);
        values.put("user_marriage", pr.marriage);
        values.put("user_rich", pr.rich);
        values.put("user_luck", pr.luck);
        values.put("user_liuyear", pr.liuYear);
        values.put("user_other", pr.other);
        values.put("user_analysis", pr.analysis);
        values.put("user_share", pr.share);
        // The save time is the moment of saving, not a value from pr.
        values.put("user_save_time", System.currentTimeMillis());

        ret=insertUser(values);
        db.close();
        if (ret < 0) {
            ret = -1;
        }
        return ret;
    }
    /**
     * Returns -1 when db is null or insert throws. SQLiteDatabase.insert itself also returns -1 on
     * failure.
     */
    public long insertRow(String table, ContentValues values) {
        long ret = -1;
        if (db != null) {
            try {
                ret = db.insert(table, null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * The id is an int joined into the SQL text, so no selection arguments are needed.
     */
    public Cursor queryUserById(int id){
        Cursor c = rawQuery("select * from " + tableName
                + " where id=" + id, null);
        return c;
    }

    /**
     * Runs on the database passed in rather than db, so it can read the older file.
     */
    public Cursor queryAllUsers(SQLiteDatabase database){
        Cursor c = rawQueryOn(database, "select * from " + tableName
                + " order by user_save_time desc", null);
        return c;
    }
    /**
     * Any exception from the query is printed and turned into a null cursor.
     */
    public Cursor rawQueryOn(SQLiteDatabase database, String sql,
                             String[] selectionArgs) {
        Cursor cur = null;
        try {
            cur = database.rawQuery(sql, selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
            cur = null;
        }
        return cur;
    }
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cur=null;
        try{
            cur=db.rawQuery(sql,selectionArgs);
        }catch(Exception ex){
            ex.printStackTrace();
            cur=null;
        }
        return cur;
    }

    /**
     * True while the field is set, and close sets it to null.
     */
    public boolean isOpen(){
       return (this.db!=null);
    }

    /**
     * Only the name and the free-text fields are written; dates, flags and share stay as they are.
     * A result of 0 rows also counts as success, so an unknown id returns true.
     */
    public boolean updateUser(FavoriteRecord pr,int id){
        boolean bOk=false;
        if(isOpen()) {
            ContentValues values1 = new ContentValues();
            values1.put("user_name", pr.userName);
            values1.put("user_family", pr.family);
            values1.put("user_educational", pr.educational);
            values1.put("user_profession", pr.profession);
            values1.put("user_marriage", pr.marriage);
            values1.put("user_rich", pr.rich);
            values1.put("user_luck", pr.luck);
            values1.put("user_liuyear", pr.liuYear);
            values1.put("user_other", pr.other);
            values1.put("user_analysis",pr.analysis);
            String where1="id="+id;
            long ret=updateRows(tableName,values1,where1);
            db.close();
            if(ret>=0)
                bOk=true;
        }
        return bOk;
    }

    /**
     * Returns false only when execSQL throws.
     */
    public boolean execSql(String sql) {
        if (db != null) {
            try {
                db.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return true;

    }


    /**
     * Returns the deleted row count, 0 for an unknown id, or -1 as described for deleteRows.
     */
    public int deleteUserById(int id){
        String where1 = "id=" + id;
        int delc = deleteRows(tableName, where1);
        return delc;
    }

    /**
     * A missing file means a first run. The table is created, and old data is migrated once.
     * Nothing is migrated if createTable fails. The migration closes db, so it is opened again.
     */
    public UserDatabase(){
        StoragePaths paths = new StoragePaths();
         String dbpath = paths.userDbE1Path();
         boolean b_create_table=false;
         // Existence is checked before opening because openOrCreateDatabase creates the file,
         // which would hide a first run.
         if(!paths.fileExists(dbpath)){
             db=null;
             b_create_table=true;
         }
        try
        {
            db= SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        }catch(Exception e)
        {
            e.printStackTrace();
            db= null;
        }
        if(b_create_table){
            if(createTable()){
                if(!migrateUserData())
                    Log.v("test","copy data failed");
                else
                    db= SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            }
        }
    }
    /**
     * Must be paired with commitTransaction on the same open db.
     */
    public void beginTransaction(){
        db.beginTransaction();
    }

    /**
     * Always returns three entries, splitting at the first two '#': "Ann#Paris" gives
     * {"Ann","Paris",""} and "A#b#c#d" gives {"A","b","c#d"}. Any input shorter than two
     * characters, even "A", gives three empty strings.
     */
    String[] splitUserName(String uns2){
        int uns_size=uns2.length();
        String[] uname={"",""};
        uname=new String[3];
        uname[0]="";
        uname[1]="";
        uname[2]="";
        if(uns_size<2)
           return uname;
        //old version store style is like this "USER NAME#LOCATION_NOTES"
        int ii=0;
        for(ii=0;ii<uns_size;ii++){
            if(uns2.charAt(ii)=='#')
                break;
        }
        // No '#' at all: the whole string is the name.
        if(ii==uns_size){
            uname[0]=uns2;
            return uname;
        }
        uname[0]=uns2.substring(0,ii);
        int jj;
        for(jj=ii+1;jj<uns_size;jj++)
        {
            if(uns2.charAt(jj)=='#')
                break;//find another # begin from ii+1
        }
        // Only one '#': everything after it is the location and the note stays empty.
        if(jj==uns_size){
            uname[1]=uns2.substring(ii+1,uns_size);
            return uname;
        }
        //position jj ,end a substring
        uname[1]=uns2.substring(ii+1,jj);
        //begin a new string from jj+1
        uname[2]=uns2.substring(jj+1,uns_size);



        return uname;
    }

    /**
     * Returns null when db is not open, the query fails, or no row has that id. On every path
     * after the open check the cursor and db are closed.
     */
    public FavoriteRecord loadUserById(int id){
        if(!isOpen())
            return null;
        FavoriteRecord item = null;
        Cursor c = queryUserById(id);
        if(c==null){
            db.close();
            return item;
        }
        if(c.getCount()==0) {//总记录数为 0
            c.close();
            db.close();
            return item;
        }

        item = new FavoriteRecord();
        c.moveToNext();

        // Indexes follow the column order in createTable: 0 id through 21 user_save_time.
        item.id=c.getInt(0);
        item.userName=c.getString(1);
        item.sex=c.getInt(2);
        item.solarBirthday=c.getString(3);
        item.lunarBirthday=c.getString(4);
        int byangli=c.getInt(5);
        int breal=c.getInt(6);
        if(byangli==1) item.isSolar=true;
        else item.isSolar=false;

        if(breal==1) item.realTime=true;
        else item.realTime=false;
        item.realCity=c.getString(7);
        int urun=c.getInt(8);
        if(urun==1)
            item.leapMonth=true;
        else
            item.leapMonth=false;
        int bzaowan=c.getInt(9);
        if(bzaowan==1) item.zaowanTime=true;
        else item.zaowanTime=false;
        int bsummer=c.getInt(10);
        if(bsummer==1)
            item.summerTime=true;
        else
            item.summerTime=false;
        item.family=c.getString(11);
        item.educational=c.getString(12);
        item.profession=c.getString(13);
        item.marriage=c.getString(14);
        item.rich=c.getString(15);
        item.luck=c.getString(16);
        item.liuYear=c.getString(17);
        item.other=c.getString(18);
        item.analysis=c.getString(19);
        item.share=c.getInt(20);

        long d=c.getLong(21);
        Date cdstr=new Date(d);
        SimpleDateFormat sdff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        item.saveTimeText=sdff.format(cdstr);

        item.fromDatabase=true;

        c.close();
        db.close();
        return item;
    }
    /**
     * Marks the transaction successful before ending it, so the inserts since beginTransaction are
     * committed.
     */
    public void commitTransaction(){
        db.setTransactionSuccessful();
        db.endTransaction();
    }




    /**
     * Column order here fixes the cursor indexes used by loadUserById. The defaults fill any
     * column that an insert leaves out.
     */
    public boolean createTable(){
        //use default values in case of no data
        String sql = "CREATE TABLE ";
        sql += "'user' ";
        sql += "('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL";
        sql += ", 'user_name' VARCHAR DEFAULT nul ";
        sql += ", 'user_sex' INTEGER DEFAULT 1";
        sql += ", 'user_yal_bothday' VARCHAR DEFAULT 2015";
        sql += ", 'user_nl_bothday' INTEGER DEFAULT 1";
        sql += ", 'user_yangli' INTEGER DEFAULT 1";
        sql += ", 'user_real_time' INTEGER DEFAULT 0";
        sql += ", 'user_real_city' VARCHAR DEFAULT anhui";
        sql += ", 'user_month_run' INTEGER DEFAULT 0";
        sql += ", 'user_zaowan_time' INTEGER DEFAULT 1";
        sql += ", 'user_summer_time' INTEGER DEFAULT 1";
        sql += ", 'user_family' VARCHAR DEFAULT good";
        sql += ", 'user_educational' VARCHAR DEFAULT computer";
        sql += ", 'user_profession' VARCHAR DEFAULT teacher";
        sql += ", 'user_marriage' VARCHAR DEFAULT good";
        sql += ", 'user_rich' VARCHAR DEFAULT rich";
        sql += ", 'user_luck' VARCHAR DEFAULT good";
        sql += ", 'user_liuyear' VARCHAR DEFAULT good";
        sql += ", 'user_other' VARCHAR DEFAULT good";
        sql += ", 'user_analysis' VARCHAR DEFAULT fx";
        sql += ", 'user_share' INTEGER DEFAULT 0";
        sql += ", 'user_save_time' INTEGER DEFAULT CURRENT_TIME)";
        return execSql(sql);
    }

    /**
     * Sets user_share to 1. As in updateUser, an update touching 0 rows still returns true.
     */
    public boolean markShared(int id){
        boolean bOK=false;
        if(isOpen()){
            String where="id="+id;
            ContentValues values=new ContentValues();
            values.put("user_share",1);
            long ret=updateRows(tableName,values,where);
            db.close();
            if(ret>=0)
                bOK=true;
        }
        return bOK;
    }

    /**
     * Returns false only when db is not open; after the commit it returns true whatever each
     * insert returned. The connection is closed at the end.
     */
    public boolean saveAllUsers( ){
        //only saves the loaded users to the database
        boolean bOK=false;
        if(!isOpen()){
            Log.v("test","db.isValid");
            return bOK;
        }
        beginTransaction();
        for (int i=0;i<this.users.size();i++){
            FavoriteRecord item = this.users.get(i);

            String ylbth="";
            String unl="";
            int uyangli,urun,utime,uzwantime,usummertime;
            uyangli=0;
            urun=0;
            utime=0;
            uzwantime=0;
            usummertime=0;

            ylbth=item.solarYear+"#"+item.solarMonth+"#"+item.solarDay+"#"+item.hour+"#"+item.minute;
            unl=item.lunarYear+"#"+item.lunarMonth+"#"+item.lunarDay+"#"+item.hour+"#"+item.minute;
            if(item.isSolar)
                uyangli=1;
            if(item.leapMonth)
                urun=1;
            if(item.realTime)
                utime=1;
            if(item.zaowanTime)
                uzwantime=1;
            // The older layout has no summer-time flag, so it is always written as 0.
            usummertime=0;

            ContentValues values = new ContentValues();
            values.put("user_name", item.userName);
            values.put("user_sex", item.sex);
            values.put("user_yal_bothday",ylbth);
            values.put("user_nl_bothday",unl);
            values.put("user_yangli",uyangli);
            values.put("user_real_time",utime);
            values.put("user_real_city",item.realCity);
            values.put("user_month_run",urun);
            values.put("user_zaowan_time",uzwantime);
            values.put("user_summer_time", usummertime);
            values.put("user_family", item.family);
            values.put("user_educational", item.educational);
            values.put("user_profession", item.profession);
            values.put("user_marriage", item.marriage);
            values.put("user_rich", item.rich);
            values.put("user_luck", item.luck);
            values.put("user_liuyear", item.liuYear);
            values.put("user_other",item.other);
            // The note split from the older name goes into user_analysis.
            values.put("user_analysis",item.userNote);
            values.put("user_share",0);
            // Keeps the older record's save time so the newest-first order is kept after
            // migration.
            values.put("user_save_time",item.saveTime);
            insertUser(values);
            Log.v("test"," ---  ---   ---   ---   ---   ---");
            Log.v("test","yal:"+ylbth);
            Log.v("test","nl:"+ unl);
            Log.v("test","byal "+item.isSolar);
            Log.v("test","run "+urun);
            Log.v("test","real "+utime+","+item.realCity);

            Log.v("test","analysis "+item.userNote);

        }
        commitTransaction();
        db.close();
        bOK=true;


        return bOK;

    }
    /**
     * Same newest-first order as queryAllUsers, but on this instance's db.
     */
    public Cursor queryUsersSorted(){
        Cursor c = rawQuery("select * from " + tableName
                + " order by user_save_time desc", null);
        return c;

    }

    /**
     * Clearing the field makes isOpen false, so later calls return early instead of using a closed
     * handle.
     */
    public void close(){
        if(db!=null)
            db.close();
        db=null;
    }
}
