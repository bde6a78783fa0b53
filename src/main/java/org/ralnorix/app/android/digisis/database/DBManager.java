package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SystemSubmenu;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SQLite helper that opens, copies, upgrades and closes the local database, plus the readers
// and writers for menus, sync tables and student records.
public class DBManager extends SQLiteOpenHelper {
    //default primary key is in MINUS
    private final long PRIMARY_KEY_START_POINT = -1000000L;

    /**
     * The same name is used for the asset in the APK and for the file under the app data
     * directory.
     */
    static	private String DB_NAME="DigiSIS.sqlite";
    private String DB_PATH = "";
    private Context context=null;
    private String UPDATE_SQL="";
    /**
     * Raising this makes checkDataBase ask UpdateDB for the script from the stored version up to
     * this one. A fresh copy of the asset is stamped with this value directly.
     */
    private	int DB_VERSION=36;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        // The helper version is fixed at 1, so onCreate and onUpgrade never do anything. Schema
        // versioning is done instead through the "DB_VERSION" preference and UPDATE_SQL.
        super(context, DB_NAME, null, 1);
        this.context=context;
        DB_PATH = App.getInstance().getAppDataDir();
        // If the file is absent, the bundled asset is copied in. An IOException is only printed,
        // so the constructor still returns, and initializeDatabase reports false when opening the
        // missing file throws.
        boolean dbExist = checkDataBase();
        if(!dbExist)
        {
            try {
                copyDataBase();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

    }
    /**
     * Returns null when the database file does not exist.
     */
    public File getDump(){
        String myPath = DB_PATH+"/"+ DB_NAME;
        File sd = new File(myPath);
        if(sd.exists())
            return new File(myPath);
        else
            return null;
    }

    public boolean initializeDatabase(){
        if(DB_PATH == null)
            return false;

        try {
            db = SQLiteDatabase.openDatabase(DB_PATH+"/"+ DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // SQLite keeps foreign key enforcement per connection, so it must be switched on after
            // every open and before the upgrade statements run.
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Splitting on ";" means no statement may hold a semicolon inside a literal or trigger
            // body. Java drops trailing empty parts, so "A;B;" gives ["A","B"]. Each statement
            // runs on its own, and one that throws is logged and skipped without stopping the
            // rest.
            String [] SQL=UPDATE_SQL.split(";");
            for (final String sql : SQL) {
                if(sql.length()>0) {
                    try {
                        Log.e("UPDATE DB SQL : ", sql);
                        db.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Cleared so a second call does not run the upgrade statements again.
            UPDATE_SQL = "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    public void deleteDb(){
        String myPath = DB_PATH+"/"+ DB_NAME;
        File sd = new File(myPath);
        if (sd.exists())
            new File(myPath).delete();
    }

    private boolean checkDataBase() {

        SharedPreferences prefsDB= PreferenceManager.getDefaultSharedPreferences(context);
        int tempDbVersion=prefsDB.getInt("DB_VERSION",0);
        String myPath = DB_PATH+"/"+ DB_NAME;
        File sd = new File(myPath);
        if (sd.exists()) {
            // The new version is stored here, before the script runs. The statements live only in
            // UPDATE_SQL of this instance, so a later instance with the same stored version will
            // not build them again.
            if(tempDbVersion<DB_VERSION) {
                UPDATE_SQL = new UpdateDB().getSchema(context, tempDbVersion, DB_VERSION);
                prefsDB.edit().putInt("DB_VERSION", DB_VERSION).commit();
            }
            return true;
        }
        return false;
    }
    private void copyDataBase() throws IOException {
        SharedPreferences prefsDB= PreferenceManager.getDefaultSharedPreferences(context);
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH+"/"+ DB_NAME;
        new File(outFileName).createNewFile();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // The version is stored only after the whole asset has been written. The bundled file is
        // treated as already at DB_VERSION.
        prefsDB.edit().putInt("DB_VERSION",DB_VERSION).commit();

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }
    public void closeDB(){
        if(db.isOpen())
            db.close();
    }
    /**
     * parentMenuId is a long, so concatenating it needs no quoting. Only rows with STATE=1 are
     * returned, and an empty list comes back when none match.
     */
    public ArrayList<SystemSubmenu> getMenus(long parentMenuId){
        ArrayList<SystemSubmenu> result=new ArrayList<>();
        String sql="select SUB_MENU_ID ,SUB_MENU_NAME,PARENT_MENU_ID , PRIMARY_COLOR,PRIMARY_FRONT_COLOR,SECONDARY_COLOR," +
                "  SECONDARY_FRONT_COLOR,BACKGROUND,MENU_ICON  from system_submenu where STATE=1 AND PARENT_MENU_ID="+parentMenuId;
        Log.e("SELECT MENUS : ",sql);
        Cursor c=db.rawQuery(sql,null);
        if (c.moveToFirst()){
            do {
                SystemSubmenu mSubMenu=new SystemSubmenu();
                mSubMenu.setSubMenuId(c.getInt(c.getColumnIndex("SUB_MENU_ID")));
                mSubMenu.setParentMenuId(c.getInt(c.getColumnIndex("PARENT_MENU_ID")));
                mSubMenu.setSubMenuName(c.getString(c.getColumnIndex("SUB_MENU_NAME")));
                mSubMenu.setPrimaryColor(c.getString(c.getColumnIndex("PRIMARY_COLOR")));
                mSubMenu.setPrimaryFrontColor(c.getString(c.getColumnIndex("PRIMARY_FRONT_COLOR")));
                mSubMenu.setSecondaryColor(c.getString(c.getColumnIndex("SECONDARY_COLOR")));
                mSubMenu.setSecondaryFrontColor(c.getString(c.getColumnIndex("SECONDARY_FRONT_COLOR")));
                mSubMenu.setBackground(c.getString(c.getColumnIndex("BACKGROUND")));
                mSubMenu.setMenuIcon(c.getString(c.getColumnIndex("MENU_ICON")));
                result.add(mSubMenu);
            }while(c.moveToNext());
        }
        c.close();
        return result;

    }
    public ArrayList<SyncRefTable> getSyncRefTables(String syncType){
        ArrayList<SyncRefTable> result=new ArrayList<>();
        String sql=" SELECT tbl_id,tbl_name,PRIMARY_KEY,CURRENT_VERSION,tbl_type  FROM sync_ref_table where sync_type=? order by sync_priority DESC ";
        Log.e("SELECT SyncRefTable : ",sql);
        Cursor c=db.rawQuery(sql,new String[]{String.valueOf(syncType)});
        if (c.moveToFirst()){
            do {
                SyncRefTable st=new SyncRefTable();
                st.setTblId(c.getLong(0));
                st.setTblName(c.getString(1));
                st.setPrimaryKey(c.getString(2));
                st.setVersionRef(c.getString(3));
                st.setTblType(c.getString(4));
                result.add(st);
            }while(c.moveToNext());
        }
        c.close();
        return result;
    }
    public ArrayList<String> getTableColumns(String tableName){
        ArrayList<String> columns=new ArrayList<>();
        // Double quotes are doubled so the name stays one quoted identifier, e.g. my"tbl becomes
        // "my""tbl". Names come back lower case, so callers must compare in lower case.
        String sql=" PRAGMA table_info(\""+String.valueOf(tableName).replace("\"","\"\"")+"\") ;";
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()){
            do {
                columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }while(cursor.moveToNext());
        }
        cursor.close();
        return columns;
    }
    public SyncRefTable getSyncRefTable(String tableName,String syncType){
        SyncRefTable st=null;
        // If several rows match, ascending order makes the lowest sync_priority win. The list
        // query uses descending order instead.
        String sql=" SELECT tbl_id,tbl_name,PRIMARY_KEY,CURRENT_VERSION,tbl_type  FROM sync_ref_table where TBL_NAME =? AND sync_type=? order by sync_priority ASC ";
        Log.e("SELECT SyncRefTable : ",sql);
        Cursor c=db.rawQuery(sql,new String[]{String.valueOf(tableName),String.valueOf(syncType)});
        if (c.moveToFirst()){
            st=new SyncRefTable();
            st.setTblId(c.getLong(0));
            st.setTblName(c.getString(1));
            st.setPrimaryKey(c.getString(2));
            st.setVersionRef(c.getString(3));
            st.setTblType(c.getString(4));

        }
        c.close();
        return st;
    }
    public void updateTable(String tableName,String tblType,Response response,ArrayList<String> synsColumns) throws JSONException {
        JSONArray tableArray=null;
        String versionNo=null;
        if(response.getDataJson().has(tableName))
            tableArray=response.getDataJson().getJSONArray(tableName);
        if(response.getParamJson().has(tableName))
            versionNo=response.getParamJson().getString(tableName);
        // A missing, null or empty array returns before any transaction, so sync_ref_table is left
        // unchanged.
        if(tableName==null || tableArray==null||tableArray.length()<1)return;

        try{
            if (db != null) {
                db.beginTransaction();
                JSONObject jsonObject;
                ContentValues cv;
                long records=0;
                for (int y=0; y<tableArray.length();y++) {
                    jsonObject = tableArray.getJSONObject(y);
                    cv = makeContentValuesFromJsonObject(jsonObject,synsColumns);
                    Log.e("replace "+tableName,cv.toString());
                    // replace returns the rowid, or -1 on failure. Rows whose rowid is zero or
                    // negative are not counted.
                    if(db.replace(tableName, null, cv)>0)
                        records++;
                    cv.clear();
                }

                // The stored version moves only when at least one row was written and the response
                // carried a version for this table. Only the SYNC_TYPE 'D' row is changed.
                if(records>0 && versionNo!=null) {
                    if("T".equals(tblType))
                    {
                        ContentValues cvSyncRef=new ContentValues();
                        cvSyncRef.put("CURRENT_VERSION",getTableAgentIdUpdateTime(tableName).toString());
                        db.update("sync_ref_table",cvSyncRef," TBL_NAME=? AND SYNC_TYPE='D'",new String[]{tableName});
                    }else {
                        ContentValues cvSyncRef = new ContentValues();
                        cvSyncRef.put("CURRENT_VERSION", versionNo);
                        db.update("sync_ref_table", cvSyncRef, " TBL_NAME=? AND SYNC_TYPE='D'", new String[]{tableName});
                    }
                }

                // Any exception skips this line, so the rows and the version update roll back
                // together.
                db.setTransactionSuccessful();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(db != null && db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * Basic info, enrollment and image rows, along with their sync entries, commit as one
     * transaction. Returns true only when all of them were queued.
     */
    public boolean saveStudent(StudentBasicInfo student){

        try{

            long curentTime=Calendar.getInstance().getTimeInMillis();
            ContentValues cv;
            db.beginTransaction();
            //student basic information

            cv=new ContentValues();
            long stdId=getNextId("student_basic_info","STD_ID");
            cv.put("STD_ID", stdId);
            cv.put("STD_CODE", student.getStdCode());
            cv.put("STD_NAME", student.getStdName());
            cv.put("FATHER_NAME", student.getFatherName());
            cv.put("MOTHER_NAME", student.getMotherName());
            cv.put("ADDRESS", student.getAddress());
            cv.put("ADMISSION_DATE", student.getAdmissionDate());
            cv.put("CLASS_ID", student.getClassId());
            cv.put("SCH_ID", student.getSchId());
            cv.put("LOCATION_ID", student.getLocationId());
            cv.put("STATE", student.getState());
            // IMG_REF is written only when positive. Otherwise the column keeps its table default.
            if (student.getImgRef()!=null&&student.getImgRef()>0)cv.put("IMG_REF", student.getImgRef());
            cv.put("DOB", student.getDob());
            cv.put("GENDER", student.getGender());
            cv.put("RELIGION", student.getReligion());
            cv.put("FATHER_OCCUPATION", student.getFatherOccupation());
            cv.put("MOTHER_OCCUPATION", student.getMotherOccupation());
            cv.put("CONTACT_NUMBER", student.getContactNumber());
            cv.put("GEN_TIME", curentTime);
            cv.put("UPDATE_TIME", curentTime);
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

            // stdId now holds the rowid returned by insert, which is -1 on failure, not the value
            // from getNextId.
            stdId=db.insert("student_basic_info", null,cv);
            updateVersionRefFofJsonArray("student_basic_info",""+curentTime,"D");
            long basicInfoTableId=getTableNo("student_basic_info","U");
            long tempNumbersyn=saveSyncUp(basicInfoTableId,stdId,"I");
            // Ending without setTransactionSuccessful rolls back every insert made so far.
            if(tempNumbersyn<1){
                db.endTransaction();
                return false;
            }
            // The enrollment row is written only when the rowid is below -1, so a failed insert
            // (-1) skips it.
            if(stdId<-1){
                cv=new ContentValues();
                long enrollId=getNextId("student_info","ENROLL_ID");
                cv.put("ENROLL_ID",enrollId);
                cv.put("STD_ID",stdId);
                cv.put("YEAR_ID",student.getCurrentStudentInfo().getYearId());
                cv.put("SCH_ID",student.getSchId());
                cv.put("ROLL_NUMBER",student.getCurrentStudentInfo().getRollNumber());
                cv.put("ROLL_NUMBER",student.getCurrentStudentInfo().getRollNumber());
                cv.put("CLASS_ID",student.getCurrentStudentInfo().getClassId());
                if(student.getCurrentStudentInfo().getSectionId()!=null && student.getCurrentStudentInfo().getSectionId()>0)
                cv.put("SECTION_ID",student.getCurrentStudentInfo().getSectionId());
                cv.put("ENROLL_DATE", student.getAdmissionDate());
                cv.put("GEN_TIME", curentTime);
                cv.put("UPDATE_TIME", curentTime);
                cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                db.insert("student_info", null,cv);
                updateVersionRefFofJsonArray("student_info",""+curentTime,"D");
                long enrollTableId=getTableNo("student_info","U");
                tempNumbersyn=saveSyncUp(enrollTableId,enrollId,"I");
                if(tempNumbersyn<1){
                    db.endTransaction();
                    return false;
                }
            }
            if(student.getImageVault()!= null && student.getImageVault().isCreate()){
                cv=new ContentValues();
                long imgId=getNextId("image_vault","IMG_ID");
                cv.put("IMG_ID",imgId);
                cv.put("IMG_REF",student.getImageVault().getImgRef());
                cv.put("IMAGE_PATH",student.getImageVault().getImagePath());
                cv.put("SCH_ID",student.getImageVault().getSchId());
                cv.put("USER_ID",student.getImageVault().getUserId());
                cv.put("GEN_TIME", curentTime);
                cv.put("UPDATE_TIME", curentTime);
                cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                db.insert("image_vault", null,cv);
                updateVersionRefFofJsonArray("image_vault",""+curentTime,"D");
                long imgTableId=getTableNo("image_vault","U");
                tempNumbersyn=saveSyncUp(imgTableId,imgId,"I");
                if(tempNumbersyn<1){
                    db.endTransaction();
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if(db != null && db.inTransaction())
                db.endTransaction();
        }
        return false;
    }
    /**
     * Each student gets its own transaction, so a failure for one student does not undo the
     * others. Returns the number of students committed; null array entries are skipped.
     */
    public long saveStudentEnrollMent(long userId,long agentId,long yearId,long schId,long classId,long sectionId,long isCompleteSchool,JSONArray stdEnrollment,long isLateOut){
        long result=0;
        for (int i = 0; i < stdEnrollment.length(); i++) {
            long studentEnrollHistoryId;
            long lastEnrollId;

            JSONObject jsonObject=JsonUtils.getJsonObject(stdEnrollment,i);
            if(jsonObject==null)continue;
            try{
                db.beginTransaction();
                String stdId=JsonUtils.getString(jsonObject,"std_id");
                String lastEnrollHistoryId=JsonUtils.getString(jsonObject,"last_enroll_id");
                String totalMarks=JsonUtils.getString(jsonObject,"mark");
                String gpa2=JsonUtils.getString(jsonObject,"gpa");
                String comment2=JsonUtils.getString(jsonObject,"comment");
                String isCommentEdit2=JsonUtils.getString(jsonObject,"is_comment_edit");
                String rollNumber2=JsonUtils.getString(jsonObject,"roll");
                long curentTime = Calendar.getInstance().getTimeInMillis();
                studentEnrollHistoryId = saveStudentEnrollmentHistory(stdId, userId, agentId, yearId, schId, classId, sectionId, isCompleteSchool, lastEnrollHistoryId, totalMarks, gpa2, rollNumber2, curentTime, isLateOut);
                // A zero history id rolls back this student and moves on to the next.
                if (studentEnrollHistoryId==0){
                    db.endTransaction();
                    continue;
                }
                if ("1".equals(isCommentEdit2) ){
                    saveStudentEnrollmentRemarks(comment2,curentTime,studentEnrollHistoryId,agentId);
                }
                // A completed school or late-out keeps the history row but adds no new
                // student_info enrollment.
                if(isCompleteSchool==1 || isLateOut==1){
                    db.setTransactionSuccessful();
                    result++;
                    continue;

                }
                else {
                    lastEnrollId = saveStuedentInfoForEnrollment(stdId,agentId, yearId, schId, classId, sectionId, rollNumber2, curentTime);
                    if (lastEnrollId==0){
                        db.endTransaction();
                        continue;
                    }
                }
                db.setTransactionSuccessful();
                result++;

             }catch (Exception ex){
                ex.printStackTrace();
                db.endTransaction();
            }finally {
                // Closes any transaction still open after a continue or an exception.
                if(db != null && db.inTransaction())
                    db.endTransaction();
            }
        }
        return  result;
    }

}
