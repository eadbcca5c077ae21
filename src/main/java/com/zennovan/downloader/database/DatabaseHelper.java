/*
 * Stores the app's lists in one SQLite file: Friends and Likes hold timeline entries, Groups holds
 * groups, Favorite holds starred links and VideoFavorite holds saved videos. Lists are written by
 * saveItems or saveGroups, read back into lists by the get methods, and wiped by clearTable or
 * clearAll. A starred link shows up twice, as a Favorite row keyed by URL and as the isLoved flag
 * in its list row, so toggleFavorite, setLoved and removeEverywhere keep them in step. Many
 * methods close the database; SQLiteOpenHelper reopens it on the next get call.
 */
package com.zennovan.downloader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.model.ContactItem;
import com.zennovan.downloader.model.GroupItem;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.downloader.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used only for the toast in addVideoFavorite.
     */
    private Context context;

    public DatabaseHelper(Context context){
        super(context, "FVD.db", null, 1);
        this.context=context;
    }
    /**
     * Appends every row of the query's result to results and returns that same list, so it can
     * already hold items. Columns are looked up by name, so the query must return ImageThumb,
     * Name, timeLineRef and isLoved; any nonzero isLoved reads as true.
     */
    private List<TimelineItem> readTimelineItems(List<TimelineItem> results, String sql){
        String name;
        String thumb;
        String timeLineRef;
        boolean isLoved;
        Cursor cursor= getWritableDatabase().rawQuery(sql, null);
        if(cursor!=null){
            if(cursor.getCount()>0){
                while (cursor.moveToNext()){
                    thumb=cursor.getString(cursor.getColumnIndex("ImageThumb"));
                    name=cursor.getString(cursor.getColumnIndex("Name"));
                    timeLineRef=cursor.getString(cursor.getColumnIndex("timeLineRef"));
                    isLoved= cursor.getInt(cursor.getColumnIndex("isLoved")) != 0;
                    results.add(new TimelineItem(name, thumb, timeLineRef, isLoved));
                }
            }
        }
        cursor.close();
        return results;
    }
    /**
     * Only "Friends" and "Likes" pick a table; any other type returns an empty list. Friends come
     * back sorted by Name, Likes with no ORDER BY.
     */
    public List<TimelineItem> getTimelineItems(String type) {
        List<TimelineItem> results=new ArrayList<>();
        switch (type){
            case "Friends":
                results=readTimelineItems(results, "Select *from Friends  ORDER BY Name ASC");
                break;
            case "Likes":
                results=readTimelineItems(results, "Select *from Likes");
                break;
        }
        return results;
    }
    /**
     * Appends each Groups row to results, with no ORDER BY, and returns the same list.
     */
    public List<GroupItem> getGroups(List<GroupItem> results) {
        String name;
        String url;
        boolean isLoved;
        Cursor cursor= getWritableDatabase().rawQuery("Select *from Groups", null);
        if(cursor!=null){
            if(cursor.getCount()>0){
                while (cursor.moveToNext()){
                    name=cursor.getString(cursor.getColumnIndex("Name"));
                    url=cursor.getString(cursor.getColumnIndex("groupURL"));
                    isLoved= cursor.getInt(cursor.getColumnIndex("isLoved")) != 0;
                    results.add(new GroupItem(name, url, isLoved));
                }
            }
        }
        cursor.close();
        return results;
    }

    /**
     * Empties the three list tables only, so Favorite and VideoFavorite rows outlast a refresh of
     * the lists.
     */
    public void clearAll(){
        getWritableDatabase().compileStatement("delete from Friends").execute();
        getWritableDatabase().compileStatement("delete from Likes").execute();
        getWritableDatabase().compileStatement("delete from Groups").execute();
        getWritableDatabase().close();

    }
    /**
     * Uses timelineItem when non-null, otherwise groupItem, which must then be non-null. An
     * existing Favorite row for the URL is deleted, else one is inserted. Double quotes are
     * stripped from the name, so My "Best" Page is stored as My Best Page. List isLoved flags are
     * left to setLoved.
     */
    public void toggleFavorite(TimelineItem timelineItem, GroupItem groupItem){
        if(timelineItem!=null){
            // isFavorite closes the database, so each branch gets it again before writing.
            if(isFavorite(timelineItem.getTimeLineRef())){
                SQLiteDatabase database=getWritableDatabase();
                database.execSQL("Delete from Favorite where URL = ?", new Object[]{timelineItem.getTimeLineRef()});
                database.close();
            }else{
                String sql="INSERT INTO Favorite (ImageThumb,Name,URL) VALUES (?,?,?)";
                getWritableDatabase().execSQL(sql, new Object[]{timelineItem.getThumb(),
                        timelineItem.getName().replaceAll("\"",""), timelineItem.getTimeLineRef()});
            }
        }else{
            if(isFavorite(groupItem.getUrl())){
                SQLiteDatabase database=getWritableDatabase();
                database.execSQL("Delete from Favorite where URL = ?", new Object[]{groupItem.getUrl()});
                database.close();
            }else{
                // GroupItem has no thumbnail, so group favorites store the fixed path /mnt/sdcard
                // in ImageThumb.
                String sql="INSERT INTO Favorite (ImageThumb,Name,URL) VALUES ('/mnt/sdcard',?,?)";
                getWritableDatabase().execSQL(sql, new Object[]{
                        groupItem.getName().replaceAll("\"",""), groupItem.getUrl()});
            }
        }
        getWritableDatabase().close();
    }
    /**
     * True when at least one Favorite row has exactly this URL. String.valueOf turns a null url
     * into the text null. The database is closed in every branch before returning.
     */
    public boolean isFavorite(String url){
        boolean result=false;
        SQLiteDatabase database=getReadableDatabase();
        Cursor cursor=database.rawQuery("Select URL from Favorite where URL = ?",new String[]{String.valueOf(url)});
        if(cursor!=null){
            if(cursor.moveToFirst()){
                result=true;
                database.close();
            }else{
                database.close();
            }
            cursor.close();
        }else{
            database.close();
        }
        return result;
    }
    /**
     * Clears isLoved on any Friends, Likes or Groups row with that reference and deletes its
     * Favorite rows.
     */
    public void removeEverywhere(String url){
        SQLiteDatabase database=getWritableDatabase();
        database.execSQL("UPDATE Friends SET isLoved = 0 WHERE timeLineRef = ?", new Object[]{url});
        database.execSQL("UPDATE Likes SET isLoved = 0 WHERE timeLineRef = ?", new Object[]{url});
        database.execSQL("UPDATE Groups SET isLoved = 0 WHERE groupURL = ?", new Object[]{url});
        database.execSQL("Delete from Favorite where URL = ?", new Object[]{url});
        database.close();
    }
    /**
     * Appends every Favorite row as a TimelineItem with loved set to true, highest ID first;
     * SQLite assigns these IDs, so recent inserts usually lead.
     */
    public List<TimelineItem> getFavorites(List<TimelineItem> results){
        String name;
        String thumb;
        String timeLineRef;
        boolean favorite;
        Cursor cursor= getWritableDatabase().rawQuery("Select *from Favorite ORDER BY ID DESC", null);
        if(cursor!=null){
            if(cursor.getCount()>0){
                while (cursor.moveToNext()){
                    thumb=cursor.getString(cursor.getColumnIndex("ImageThumb"));
                    name=cursor.getString(cursor.getColumnIndex("Name"));
                    timeLineRef=cursor.getString(cursor.getColumnIndex("URL"));
                    favorite=true;
                    results.add(new TimelineItem(name, thumb, timeLineRef, favorite));
                }
            }
        }
        cursor.close();
        return results;
    }
    /**
     * Runs the full select and reads the cursor's count; type must be Friends, Likes or Groups.
     */
    public int countRows(String type){
        int rowsCount = 0;
        SQLiteDatabase database=getWritableDatabase();
        Cursor cursor=null;
        switch (type){
            case "Friends":
                cursor= database.rawQuery("Select *from Friends  ORDER BY Name ASC", null);
                break;
            case "Likes":
                cursor= database.rawQuery("Select *from Likes", null);
                break;
            case "Groups":
                cursor= database.rawQuery("Select *from Groups", null);
                break;
        }
        rowsCount= cursor.getCount();
        cursor.close();
        database.close();
        return  rowsCount;
    }
    /**
     * Inserts one row per group with isLoved as 1 or 0 and quotes stripped from the name. A row
     * that throws SQLException, such as a repeated ID when the table was not cleared first, is
     * printed and skipped while the loop goes on.
     */
    public void saveGroups(List<GroupItem> groupItems, String table) {
        int loved;
        for(int i=0; i<groupItems.size();i++){
            try{
                if(groupItems.get(i).isLoved()){
                    loved=1;
                }else{
                    loved=0;
                }
                // the ID is the index followed by the digit 1
                String query="INSERT INTO "+table+" (ID,Name, groupURL,isLoved) VALUES (" + i+ 1+",?,?,"+loved+")";
                getWritableDatabase().execSQL(query, new Object[]{
                        groupItems.get(i).getName().replaceAll("\"", ""), groupItems.get(i).getUrl()});
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        getWritableDatabase().close();
    }
    /**
     * Any name other than the three list tables does nothing; unlike clearAll, the database stays
     * open.
     */
    public void clearTable(String table){
        switch (table){
            case "Friends":
                getWritableDatabase().compileStatement("delete from Friends").execute();
                break;
            case "Likes":
                getWritableDatabase().compileStatement("delete from Likes").execute();
                break;
            case "Groups":
                getWritableDatabase().compileStatement("delete from Groups").execute();
                break;
        }

    }
    /**
     * Opening the writable database makes SQLiteOpenHelper run onCreate on first use, so the
     * tables exist before any read.
     */
    public void touchDatabase(){
        getWritableDatabase();
        getWritableDatabase().close();
    }
    /**
     * Appends each VideoFavorite row, highest ID first, as a ContactItem built from thumbnail,
     * download URL and title in that order.
     */
    public List<ContactItem> getVideoFavorites(List<ContactItem> results){
        String title;
        String thumb;
        String downloadUrl;
        Cursor cursor= getWritableDatabase().rawQuery("Select *from VideoFavorite ORDER BY ID DESC", null);
        if(cursor!=null){
            if(cursor.getCount()>0){
                while (cursor.moveToNext()){
                    thumb=cursor.getString(cursor.getColumnIndex("ImageThumb"));
                    downloadUrl=cursor.getString(cursor.getColumnIndex("DownloadURL"));
                    title=cursor.getString(cursor.getColumnIndex("Title"));
                    results.add(new ContactItem(thumb,downloadUrl, title));
                }
            }
        }
        cursor.close();
        return results;
    }
    /**
     * Same pattern as saveGroups for Friends or Likes: isLoved as 1 or 0, quotes stripped, failing
     * rows printed and skipped.
     */
    public void saveItems(List<TimelineItem> timelineItems, String table){
        int loved;
        for(int i=0; i<timelineItems.size();i++){
            try{
                if(timelineItems.get(i).isLoved()){
                    loved=1;
                }else{
                    loved=0;
                }
                // the ID is the index followed by the digit 1
                String query="INSERT INTO "+table+" (ID,ImageThumb,Name,timeLineRef,isLoved) VALUES (" + i+1+ ",?,?,?," +loved+")";
                getWritableDatabase().execSQL(query, new Object[]{timelineItems.get(i).getThumb(),
                        timelineItems.get(i).getName().replaceAll("\"", ""), timelineItems.get(i).getTimeLineRef()});
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        getWritableDatabase().close();
    }
    /**
     * Writes the item's current loved value into its list row, so the caller sets loved first.
     * Timeline items go to Friends when isFriend is true, else Likes, matched by timeLineRef; with
     * timelineItem null, groupItem updates Groups by groupURL.
     */
    public void setLoved(TimelineItem timelineItem, GroupItem groupItem, boolean isFriend){
        int loved;
        if(timelineItem!=null){
            if(timelineItem.isLoved()){//loved
                loved=1; //1 means loved
            }else{
                loved=0;
            }
            SQLiteDatabase database=getWritableDatabase();
            if(isFriend){
                database.execSQL("UPDATE Friends SET isLoved = "+loved+" WHERE timeLineRef = ?", new Object[]{timelineItem.getTimeLineRef()});
            }else{
                database.execSQL("UPDATE Likes SET isLoved = "+loved+" WHERE timeLineRef = ?", new Object[]{timelineItem.getTimeLineRef()});
            }
        }else{
            if(groupItem.isLoved()){//loved
                loved=1; //1 means loved
            }else{
                loved=0;
            }
            SQLiteDatabase database=getWritableDatabase();
            database.execSQL("UPDATE Groups SET isLoved = "+loved+" WHERE groupURL = ?", new Object[]{groupItem.getUrl()});
        }
        getWritableDatabase().close();
    }

    /**
     * No column is unique and IDs autoincrement, so the same download URL can be saved more than
     * once. The toast shows only when the insert did not throw.
     */
    public void addVideoFavorite(VideoInfo videoInfo){
        try{
            String sql="INSERT INTO VideoFavorite (ImageThumb, DownloadURL,Title) VALUES (?,?,?)";
            getWritableDatabase().execSQL(sql, new Object[]{
                    videoInfo.getThumb(), videoInfo.getDownloadUrl(), videoInfo.getTitle()});
            new ToastHelper().showToast(context,"Added successfully.");
        }catch (SQLException e){
            e.printStackTrace();
        }
       getWritableDatabase().close();
    }
    /**
     * Deletes every VideoFavorite row with this download URL.
     */
    public void removeVideoFavorite(String downloadUrl){
        SQLiteDatabase database=getWritableDatabase();
        database.execSQL("Delete from VideoFavorite where DownloadURL = ?", new Object[]{downloadUrl});
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // List tables take IDs from the save methods; Favorite and VideoFavorite let SQLite assign
        // them.
        db.execSQL("CREATE TABLE IF NOT EXISTS  Friends([ID] integer NOT NULL PRIMARY KEY, [ImageThumb] nvarchar(300)," +
                "[Name] nvarchar(100),[timeLineRef] nvarchar(200),[isLoved] integer(2))");
        db.execSQL("CREATE TABLE IF NOT EXISTS  Likes([ID] integer NOT NULL PRIMARY KEY, [ImageThumb] nvarchar(300)," +
                "[Name] nvarchar(100),[timeLineRef] nvarchar(200),[isLoved] integer(2))");
        db.execSQL("CREATE TABLE IF NOT EXISTS  Groups([ID] integer NOT NULL PRIMARY KEY," +
                "[Name] nvarchar(100),[groupURL] nvarchar(200),[isLoved] integer(2))");
        db.execSQL("CREATE TABLE IF NOT EXISTS  Favorite([ID] integer PRIMARY KEY," +
                "[ImageThumb] nvarchar(300),[Name] nvarchar(100),[URL] nvarchar(200))");
        db.execSQL("CREATE TABLE IF NOT EXISTS  VideoFavorite([ID] integer PRIMARY KEY AUTOINCREMENT," +
                "[ImageThumb] nvarchar(300),[DownloadURL] nvarchar(400),[Title] nvarchar(100))");

    }

    /**
     * With the version fixed at 1 this is never called, so an existing FVD.db keeps the tables
     * onCreate first made.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
