/*
 * Keeps the app's local SQLite database and does all reads and writes on it. The constructor
 * copies a bundled database from the assets into the app data directory when the file is missing.
 * When the file exists but the version stored in shared preferences is older, the constructor
 * instead prepares an update script. initializeDatabase then opens the file into the shared db
 * field and runs that script, so it must run before any query, and closeDB ends use of the handle.
 * Most writers open a transaction, take negative local keys from getNextId, queue the row in
 * sync_up through saveSyncUp and stamp a per-agent version in sync_ref_table through
 * updateVersionRefFofJsonArray; updateTable applies rows downloaded from the server. Readers turn
 * Cursor rows into model objects, KeyValue picker lists or JSON arrays built by toJsonArrayString
 * and toJsonArray.
 */
package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Time;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.AccessLog;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.ralnorix.app.android.digisis.model.ClassInfo;
import org.ralnorix.app.android.digisis.model.GradeInfo;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.MarkType;
import org.ralnorix.app.android.digisis.model.MeetingInfo;
import org.ralnorix.app.android.digisis.model.Model;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.model.SchoolVisitInfo;
import org.ralnorix.app.android.digisis.model.StudentAttendance;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.StudentInfo;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.model.SystemFeature;
import org.ralnorix.app.android.digisis.model.SystemSubmenu;
import org.ralnorix.app.android.digisis.model.TeacherAttendanceCutoffTime;
import org.ralnorix.app.android.digisis.model.UserInfo;
import org.ralnorix.app.android.digisis.model.UserSchedule;
import org.ralnorix.app.android.digisis.utility.JsonParser;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SQLite helper that opens, copies, upgrades and closes the local database, plus the readers
// and writers for menus, sync tables and student records.
public class DBManager extends SQLiteOpenHelper {
    //default primary key is in MINUS
    private final long PRIMARY_KEY_START_POINT = -1000000L;

    /**
     * The same file name is used for the asset that is copied and for the working file under
     * DB_PATH. It is static because the constructor passes it to the super constructor before any
     * instance field is set.
     */
    static	private String DB_NAME="DigiSIS.sqlite";
    /**
     * Holds the app data directory taken from App in the constructor. Every path in this class is
     * built as DB_PATH + "/" + DB_NAME, so it must be set before checkDataBase or copyDataBase
     * runs.
     */
    private String DB_PATH = "";
    private Context context=null;
    /**
     * Semicolon-separated SQL from UpdateDB that brings an older file up to DB_VERSION.
     * checkDataBase fills it, and initializeDatabase runs it and then empties it, so the script
     * runs at most once per instance.
     */
    private String UPDATE_SQL="";
    /**
     * Compared with the "DB_VERSION" entry in shared preferences, not with the SQLiteOpenHelper
     * version, which the constructor passes as 1. Raising it makes the next start build an update
     * script from the stored version to the new one.
     */
    private	int DB_VERSION=36;
    /**
     * The single open database handle, set by initializeDatabase. It is null until then, and every
     * query method below uses it directly.
     */
    private SQLiteDatabase db;

    /**
     * Passes version 1 to SQLiteOpenHelper, whose onCreate and onUpgrade are empty, so schema and
     * version are handled by hand here. The file is checked first; when it is absent it is copied
     * from the assets. A copy failure is only printed, and the object is still built.
     */
    public DBManager(Context context) {
        super(context, DB_NAME, null, 1);
        this.context=context;
        DB_PATH = App.getInstance().getAppDataDir();
        // checkDataBase has a side effect beyond the existence test: for an existing file with an
        // older stored version it loads UPDATE_SQL, which initializeDatabase later runs.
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
     * Returns a File for the working database when it exists on disk, otherwise null, so a caller
     * can check for null before reading the file.
     */
    public File getDump(){
        String myPath = DB_PATH+"/"+ DB_NAME;
        File dbFile = new File(myPath);
        if(dbFile.exists())
            return new File(myPath);
        else
            return null;
    }

    /**
     * Returns false when DB_PATH is null or when opening or storing the version throws; otherwise
     * true. Each piece of UPDATE_SQL is run on its own, and a failing statement is only printed,
     * so the remaining statements still run. For example, "A;B;;C" runs A, B and C and skips the
     * empty piece.
     */
    public boolean initializeDatabase(){
        if(DB_PATH == null)
            return false;

        try {
            db = SQLiteDatabase.openDatabase(DB_PATH+"/"+ DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Foreign key enforcement is a per-connection setting in SQLite, so it is switched on
            // for this handle before the update script and all later writes.
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Splitting on every ';' means a statement in the script cannot carry a semicolon
            // inside a string literal, since it would be cut into two pieces there.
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

            // The new version is stored only once the script has run, so an open that fails or a
            // process that dies first leaves the old version, and the next start builds it again.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("DB_VERSION", DB_VERSION).commit();
            // Emptied so that a second call on the same instance reopens the database without
            // running the script again.
            UPDATE_SQL = "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Removes only the file. The stored version preference and the db field are left as they are,
     * so the next constructor finds no file, copies the asset again and stores DB_VERSION.
     */
    public void deleteDb(){
        String myPath = DB_PATH+"/"+ DB_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists())
            new File(myPath).delete();
    }

    /**
     * Returns true whenever the file exists, whatever its version. A missing preference reads as
     * 0, so an existing file without a stored version gets the script from version 0 up to
     * DB_VERSION.
     */
    private boolean checkDataBase() {

        SharedPreferences prefsDB= PreferenceManager.getDefaultSharedPreferences(context);
        int storedDbVersion=prefsDB.getInt("DB_VERSION",0);
        String myPath = DB_PATH+"/"+ DB_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists()) {
            // The statements live only in UPDATE_SQL of this instance; initializeDatabase stores
            // the new version after running them.
            if(storedDbVersion<DB_VERSION) {
                UPDATE_SQL = new UpdateDB().getSchema(context, storedDbVersion, DB_VERSION);
            }
            return true;
        }
        return false;
    }
    /**
     * Streams the bundled asset into DB_PATH in 1024-byte chunks and then stores DB_VERSION,
     * because the bundled file is taken to be at the current version and needs no update script.
     * Any IOException goes to the constructor, where it is printed.
     */
    private void copyDataBase() throws IOException {
        SharedPreferences prefsDB= PreferenceManager.getDefaultSharedPreferences(context);
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH+"/"+ DB_NAME;
        new File(outFileName).createNewFile();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, so the loop stops on the first read that
        // yields no bytes.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        prefsDB.edit().putInt("DB_VERSION",DB_VERSION).commit();

    }
    /**
     * Left empty because the schema comes from the bundled file and the update script, not from
     * the helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty because upgrades are driven by DB_VERSION and UpdateDB in checkDataBase, not by
     * the helper's version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }
    /**
     * Expects initializeDatabase to have run: with db still null this throws a
     * NullPointerException.
     */
    public void closeDB(){
        if(db.isOpen())
            db.close();
    }
    /**
     * Lists the active (STATE=1) submenus whose parent is parentMenuId, each with its colours,
     * background and icon. The id is concatenated into the SQL as a number. The list is empty when
     * nothing matches.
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
    /**
     * Returns every sync_ref_table entry of the given sync type, highest sync_priority first.
     * Columns are read by position in the order of the SELECT, and CURRENT_VERSION is stored as
     * the version reference.
     */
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
    /**
     * Same mapping as getSyncRefTables, but for one table name and sync type. Only the first row
     * in ascending priority is used, and null is returned when there is none.
     */
    public SyncRefTable getSyncRefTable(String tableName,String syncType){
        SyncRefTable st=null;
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
    /**
     * Applies one table of a download response: rows from the data JSON under tableName and a
     * version string from the param JSON under the same name. Each row is cut down to synsColumns
     * and written with replace, which swaps out an existing row with the same key or unique value.
     * After at least one write, the 'D' entry of sync_ref_table gets a new CURRENT_VERSION. All of
     * this runs in one transaction, so an exception rolls back every row of the call.
     */
    public void updateTable(String tableName,String tblType,Response response,ArrayList<String> synsColumns) throws JSONException {
        JSONArray tableArray=null;
        String versionNo=null;
        if(response.getDataJson().has(tableName))
            tableArray=response.getDataJson().getJSONArray(tableName);
        if(response.getParamJson().has(tableName))
            versionNo=response.getParamJson().getString(tableName);
        // Nothing is written when the response has no rows for the table, and the version is not
        // updated in that case either.
        if(tableName==null || tableArray==null||tableArray.length()<1)return;

        try{
            if (db != null) {
                db.beginTransaction();
                JSONObject jsonObject;
                ContentValues cv;
                long records=0;
                for (int y=0; y<tableArray.length();y++) {
                    jsonObject = tableArray.getJSONObject(y);
                    // Only the listed columns are taken from the JSON object, in lowercase or
                    // uppercase form, so extra keys from the server are dropped.
                    cv = makeContentValuesFromJsonObject(jsonObject,synsColumns);
                    Log.e("replace "+tableName,cv.toString());
                    // replace returns the new row id, or -1 when it fails, so records counts only
                    // rows actually written.
                    if(db.replace(tableName, null, cv)>0)
                        records++;
                    cv.clear();
                }

                if(records>0 && versionNo!=null) {
                    // For tables of type "T" the version is rebuilt from the table itself: one
                    // entry per AGENT_ID with that agent's largest UPDATE_TIME, for example
                    // [{"k":"5","v":"170"},{"k":"7","v":"165"}]. For other types the server's
                    // version string is stored as sent.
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

                db.setTransactionSuccessful();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            // endTransaction commits when setTransactionSuccessful was reached and otherwise rolls
            // back, so an exception in the loop undoes every row of this table.
            if(db != null && db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * Creates a student in one transaction: the basic row, then an enrollment row, then an
     * optional image row, each queued for upload with action "I". Any failed queueing ends the
     * transaction without success and returns false, which rolls everything back. An exception
     * also returns false through the finally block.
     */
    public boolean saveStudent(StudentBasicInfo student){

        try{

            long curentTime=Calendar.getInstance().getTimeInMillis();
            ContentValues cv;
            db.beginTransaction();
            //student basic information

            cv=new ContentValues();
            // getNextId hands out the next negative local key, so a student created offline cannot
            // take a key the server later sends.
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

            // stdId is replaced by the row id that insert returns (-1 on failure). That value is
            // what goes to sync_up and into the enrollment row.
            stdId=db.insert("student_basic_info", null,cv);
            // Stamps this agent's download version for student_basic_info with the save time, in
            // the format described at updateVersionRefFofJsonArray.
            updateVersionRefFofJsonArray("student_basic_info",""+curentTime,"D");
            // The upload ("U") entry id of the table. It is -1 when the table has no such entry,
            // and saveSyncUp then returns -1, which aborts the save.
            long basicInfoTableId=getTableNo("student_basic_info","U");
            long syncId=saveSyncUp(basicInfoTableId,stdId,"I");
            if(syncId<1){
                db.endTransaction();
                return false;
            }
            // The enrollment row is written only when the returned id is below -1, which excludes
            // the failure value -1.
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
                // SECTION_ID is left out, and so stays NULL, when the student has no section or a
                // non-positive one.
                if(student.getCurrentStudentInfo().getSectionId()!=null && student.getCurrentStudentInfo().getSectionId()>0)
                cv.put("SECTION_ID",student.getCurrentStudentInfo().getSectionId());
                cv.put("ENROLL_DATE", student.getAdmissionDate());
                cv.put("GEN_TIME", curentTime);
                cv.put("UPDATE_TIME", curentTime);
                cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                db.insert("student_info", null,cv);
                updateVersionRefFofJsonArray("student_info",""+curentTime,"D");
                long enrollTableId=getTableNo("student_info","U");
                syncId=saveSyncUp(enrollTableId,enrollId,"I");
                if(syncId<1){
                    db.endTransaction();
                    return false;
                }
            }
            // An image row is created only when the ImageVault is flagged for creation. An
            // existing image is only referenced through IMG_REF on the student row.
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
                syncId=saveSyncUp(imgTableId,imgId,"I");
                if(syncId<1){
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
     * Processes each element of stdEnrollment in its own transaction, so one failing student does
     * not undo the others. It returns the number of students committed. For example, with three
     * students where the second fails while queueing its history row, the result is 2. The JSON
     * keys read are std_id, last_enroll_id, mark, gpa, comment, is_comment_edit and roll.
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
                String gpa=JsonUtils.getString(jsonObject,"gpa");
                String comment=JsonUtils.getString(jsonObject,"comment");
                String isCommentEdit=JsonUtils.getString(jsonObject,"is_comment_edit");
                String rollNumber=JsonUtils.getString(jsonObject,"roll");
                long curentTime = Calendar.getInstance().getTimeInMillis();
                studentEnrollHistoryId = saveStudentEnrollmentHistory(stdId, userId, agentId, yearId, schId, classId, sectionId, isCompleteSchool, lastEnrollHistoryId, totalMarks, gpa, rollNumber, curentTime, isLateOut);
                // 0 means the history row could not be queued for upload. That student's
                // transaction is rolled back and the loop goes on with the next one.
                if (studentEnrollHistoryId==0){
                    db.endTransaction();
                    continue;
                }
                // A remark row is written only when the form marked the comment as edited with the
                // string "1". Its result does not affect the commit.
                if ("1".equals(isCommentEdit) ){
                    saveStudentEnrollmentRemarks(comment,curentTime,studentEnrollHistoryId,agentId);
                }
                // A student who completed schooling or left gets only the history row, with no new
                // enrollment. continue still passes through finally, which commits the transaction
                // because it was marked successful.
                if(isCompleteSchool==1 || isLateOut==1){
                    db.setTransactionSuccessful();
                    result++;
                    continue;

                }
                else {
                    // For promotion or repetition, a new student_info row is made for the target
                    // year, class and section. A 0 result means queueing failed, and the student
                    // is rolled back.
                    lastEnrollId = saveStuedentInfoForEnrollment(stdId,agentId, yearId, schId, classId, sectionId, rollNumber, curentTime);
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
                if(db != null && db.inTransaction())
                    db.endTransaction();
            }
        }
        return  result;
    }

    /**
     * Writes the new enrollment inside the caller's transaction and opens none of its own. It
     * returns the getNextId key, or 0 when the row could not be queued for upload.
     */
    private long saveStuedentInfoForEnrollment(String stdId, long agentId, long yearId, long schId, long classId, long sectionId, String rollNumber, long currentTime) {
        final String table = "student_info";
        ContentValues cvstudentInfo = new ContentValues();

        long newenrollId = getNextId(table, "ENROLL_ID");

        cvstudentInfo.put("ENROLL_ID", newenrollId);
        cvstudentInfo.put("STD_ID", stdId);
        cvstudentInfo.put("YEAR_ID", yearId);
        cvstudentInfo.put("SCH_ID", schId);
        cvstudentInfo.put("ROLL_NUMBER", rollNumber);
        cvstudentInfo.put("CLASS_ID", classId);
        // A non-positive sectionId leaves SECTION_ID NULL, for a class without sections.
        if (sectionId>0)
            cvstudentInfo.put("SECTION_ID", sectionId);
        // The enrollment date is the device's current date, formatted with
        // Constants.DATE_FORMAT_YYYY_MM_DD.
        cvstudentInfo.put("ENROLL_DATE", Constants.DATE_FORMAT_YYYY_MM_DD.format(Calendar.getInstance().getTime()));
        cvstudentInfo.put("GEN_TIME", currentTime);
        cvstudentInfo.put("UPDATE_TIME", currentTime);
        cvstudentInfo.put("AGENT_ID", agentId);
        db.insert(table, null, cvstudentInfo);


        updateVersionRefFofJsonArray(table,""+currentTime,"D");
        long tableId = getTableNo(table, "U");
        if (saveSyncUp(tableId, newenrollId, "I") < 1) {
            return 0;
        }
        return newenrollId;
    }
    /**
     * Adds one promotion remark linked to the history row, inside the caller's transaction. It
     * returns false only when the new row could not be queued for upload.
     */
    private boolean saveStudentEnrollmentRemarks(String comment, long currentTime, long  enrollHistId, long agentId) {
        ContentValues cv = new ContentValues();
        final  String table="student_year_change_remarks";
        long enrollHistCommentId;
        cv.clear();
        enrollHistCommentId=getNextId(table, "STD_YEAR_CHANGE_REMARKS_ID");
        cv.put("STD_YEAR_CHANGE_REMARKS_ID", enrollHistCommentId);
        cv.put("STD_YEAR_CHANGE_HIST_ID", enrollHistId);
        cv.put("PROMO_REMARKS", comment);
        cv.put("GEN_TIME", currentTime);
        cv.put("UPDATE_TIME", currentTime);
        cv.put("AGENT_ID", agentId);
        db.insert(table, null, cv);

        updateVersionRefFofJsonArray(table,""+currentTime,"D");
        long tableId = getTableNo(table, "U");
        if (saveSyncUp(tableId, enrollHistCommentId, "I") < 1) {
            return false;
        }
        return true;
    }
    /**
     * Records a student's year change, with ENROLL_ID pointing at the previous enrollment
     * (last_enroll_id). It returns the new key, or 0 when queueing fails. The target year, class,
     * section and roll are written only when neither flag is 1. For example, isSchoolComplete 1
     * leaves them NULL and stores SCHOOLING_COMPLETE 1.
     */
    private long saveStudentEnrollmentHistory( String stdId, long userId,long agentId,long yearId, long schId, long classId,long sectionId, long isSchoolComplete, String  previousEnrollId, String totalMark, String gpa,String rollNumber,long currentTime, long isLateOut) {

        final String table = "student_year_change_hist";
        final  String tablePrimaryKey="STD_YEAR_CHANGE_HIST_ID";
        ContentValues cv = new ContentValues();
        long enrollHistId;
        enrollHistId = getNextId(table, tablePrimaryKey);
        cv.put(tablePrimaryKey, enrollHistId);
        cv.put("ENROLL_ID", previousEnrollId);
        cv.put("SCH_ID", schId);
        cv.put("STD_ID", stdId);
        cv.put("AGENT_ID", agentId);
        if (isSchoolComplete != 1 && isLateOut !=1 ) {
            cv.put("ENROLL_YEAR_ID", yearId);
            cv.put("ENROLL_CLASS_ID", classId);
            if (sectionId>0)
                cv.put("ENROL_SECTION_ID", sectionId);
            cv.put("ENROLL_ROLL_NUMBER",  rollNumber);
        }
        cv.put("TOTAL_MARKS_EARNED", totalMark);
        cv.put("GPA_SCORED", gpa);
        cv.put("USER_ID", userId);
        cv.put("SCHOOLING_COMPLETE", isSchoolComplete);
        cv.put("LEFT_OUT", isLateOut);
        cv.put("GEN_TIME", currentTime);
        cv.put("UPDATE_TIME", currentTime);
        db.insert(table, null, cv);
        updateVersionRefFofJsonArray(table,""+currentTime,"D");
        long tableId = getTableNo(table, "U");
        if ( saveSyncUp(tableId, enrollHistId, "I") < 1) {
            return 0;
        }
        return enrollHistId;
    }

    /**
     * Inserts one attendance row and returns the row id from insert, or -1 on any failure. A blank
     * or whitespace-only absence reason is stored as NULL, so reports that test the reason's
     * length see no reason.
     */
    public long saveStudentAttendence(long stdId, long enrollId, long schId, long userId, long state, String attDate, Long lateAtt, String absenceReason, Long attDelay) {
        ContentValues cv;
        // The key is taken before the transaction starts. It is replaced below by the row id that
        // insert returns, and that id is what gets queued.
        long attId = getNextId("student_attendance", "ATT_ID");
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            final String table = "student_attendance";
            long tableId = getTableNo(table, "U");

            db.beginTransaction();
            cv = new ContentValues();
            cv.put("ATT_ID", attId);
            cv.put("STD_ID", stdId);
            cv.put("USER_ID", userId);
            cv.put("ATT_DATE", attDate);
            cv.put("STATE", state);
            cv.put("SCH_ID", schId);
            cv.put("GEN_TIME", currentTime);
            cv.put("LATE_ATT", lateAtt);
            if (absenceReason!=null && absenceReason.trim().length()>0){
                cv.put("ABSENCE_REASON", absenceReason);
            }
            else {
                cv.putNull("ABSENCE_REASON");
            }
            cv.put("ATT_DELAY", attDelay);
            cv.put("UPDATE_TIME", currentTime);
            cv.put("ENROLL_ID", enrollId);
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

            attId = db.insert(table, null, cv);

            updateVersionRefFofJsonArray(table,""+currentTime,"D");
            // The row is committed only when it could be queued for upload with "I"; otherwise
            // endTransaction rolls it back.
            if (saveSyncUp(tableId, attId, "I") > 0) {

                db.setTransactionSuccessful();
                return attId;

            } else {
                // After this rollback inTransaction is false, so the finally block does not end
                // the transaction a second time.
                db.endTransaction();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return -1;
    }
    /**
     * Updates state, absence reason and lateness of one attendance row. It commits only when a row
     * with ATT_ID matched and the change was queued with "U", and returns attId; otherwise it
     * returns -1. For example, an attId that matches no row updates 0 rows, so it is rolled back
     * and -1 is returned.
     */
    public long updateStudentAttendence(long attId, long userId, long state,  Long lateAtt, String absenceReason,  Long attDelay) {
        ContentValues cv;
        try {
            final String table = "student_attendance";
            long tableId = getTableNo(table, "U");
            db.beginTransaction();
            cv = new ContentValues();
            cv.put("USER_ID", userId);
            cv.put("STATE", state);
            if (absenceReason!=null && absenceReason.trim().length()>0){
                cv.put("ABSENCE_REASON", absenceReason);
            }
            else {
                cv.putNull("ABSENCE_REASON");
            }
            cv.put("LATE_ATT", lateAtt);
            cv.put("ATT_DELAY", attDelay);
            cv.put("UPDATE_TIME", Calendar.getInstance().getTimeInMillis());
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            // The && short-circuits, so nothing is queued when the update matched no row.
            if (db.update(table, cv, "ATT_ID=" + attId, null) > 0 && saveSyncUp(tableId, attId, "U") > 0) {
                db.setTransactionSuccessful();
                return attId;
            } else {
                db.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return -1;
    }
    /**
     * Narrower overload that changes only the user and the absence reason and leaves state and
     * lateness as stored. It follows the same commit rule and the same return values as the
     * overload above.
     */
    public long updateStudentAttendence(long attId, long userId, String absenceReason) {
        ContentValues cv;
        try {
            final String table = "student_attendance";
            long tableId = getTableNo(table, "U");
            db.beginTransaction();
            cv = new ContentValues();
            cv.put("USER_ID", userId);
            if (absenceReason!=null && absenceReason.trim().length()>0){
                cv.put("ABSENCE_REASON", absenceReason);
            }
            else {
                cv.putNull("ABSENCE_REASON");
            }
            cv.put("UPDATE_TIME", Calendar.getInstance().getTimeInMillis());
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            if (db.update(table, cv, "ATT_ID=" + attId, null) > 0 && saveSyncUp(tableId, attId, "U") > 0) {
                db.setTransactionSuccessful();
                return attId;
            } else {
                db.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return -1;
    }


    /**
     * Updates a student's basic row (by STD_ID), current enrollment (by ENROLL_ID) and image in
     * one transaction. An update that matches no row is not treated as an error and is simply not
     * queued. A failed queueing returns false and rolls back. It returns true once committed.
     */
    public boolean updateStudent(StudentBasicInfo studentBasicInfo) {
        try {
            final long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
            if (db != null) {
                db.beginTransaction();
                ContentValues cvBasicInfo = new ContentValues();

                cvBasicInfo.put("STD_CODE", studentBasicInfo.getStdCode());
                cvBasicInfo.put("STD_NAME", studentBasicInfo.getStdName());
                cvBasicInfo.put("FATHER_NAME", studentBasicInfo.getFatherName());
                cvBasicInfo.put("MOTHER_NAME", studentBasicInfo.getMotherName());
                cvBasicInfo.put("ADDRESS", studentBasicInfo.getAddress());
                cvBasicInfo.put("STATE", studentBasicInfo.getState());
                cvBasicInfo.put("DOB", studentBasicInfo.getDob());
                if (studentBasicInfo.getImgRef()!=null && studentBasicInfo.getImgRef()>0)
                     cvBasicInfo.put("IMG_REF", studentBasicInfo.getImgRef());
                cvBasicInfo.put("RELIGION", studentBasicInfo.getReligion());
                cvBasicInfo.put("RELIGION", studentBasicInfo.getReligion());
                cvBasicInfo.put("FATHER_OCCUPATION", studentBasicInfo.getFatherOccupation());
                cvBasicInfo.put("MOTHER_OCCUPATION", studentBasicInfo.getMotherOccupation());
                cvBasicInfo.put("CONTACT_NUMBER", studentBasicInfo.getContactNumber());
                cvBasicInfo.put("GENDER", studentBasicInfo.getGender());

                cvBasicInfo.put("UPDATE_TIME", currentTimeStamp);
                // The id is concatenated into the where clause as a number.
                String whereCondition =" STD_ID="+studentBasicInfo.getStdId()+" ";
                if (db.update("student_basic_info", cvBasicInfo, whereCondition, null)>0) {
                    long studentBasicInfoTableId = getTableNo("student_basic_info", "U");
                    if (saveSyncUp(studentBasicInfoTableId, studentBasicInfo.getStdId(), "U") < 1) {
                        db.endTransaction();
                        return false;
                    }
                }

                // The enrollment part is skipped when the student carries no current StudentInfo.
                if (studentBasicInfo.getCurrentStudentInfo()!=null) {

                    ContentValues cvstudentInfo = new ContentValues();
                    cvstudentInfo.put("CLASS_ID", studentBasicInfo.getCurrentStudentInfo().getClassId());
                    if (studentBasicInfo.getCurrentStudentInfo().getSectionId() != null && studentBasicInfo.getCurrentStudentInfo().getSectionId() > 0) {
                        cvstudentInfo.put("SECTION_ID", studentBasicInfo.getCurrentStudentInfo().getSectionId());
                    }
                    cvstudentInfo.put("ROLL_NUMBER", studentBasicInfo.getCurrentStudentInfo().getRollNumber());
                    cvstudentInfo.put("UPDATE_TIME", currentTimeStamp);

                    String enrollWhereCondition =" ENROLL_ID = " + studentBasicInfo.getCurrentStudentInfo().getEnrollId()+" ";
                    long count= db.update("student_info", cvstudentInfo, enrollWhereCondition, null);
                    if (count>0){
                        long studentInfoTableId = getTableNo("student_info", "U");
                        if (saveSyncUp(studentInfoTableId, studentBasicInfo.getCurrentStudentInfo().getEnrollId(), "U") < 1) {
                            db.endTransaction();
                            return false;
                        }
                    }
                }
                // isUpdate is checked first. That branch writes nothing to image_vault and only
                // queues the existing IMG_ID for upload with "U", while isCreate inserts a new
                // image row.
                if(studentBasicInfo.getImageVault()!=null && studentBasicInfo.getImageVault().isUpdate()){
                    long tableId = getTableNo("image_vault", "U");
                    if (saveSyncUp(tableId, studentBasicInfo.getImageVault().getImgId(), "U") < 1) {
                        db.endTransaction();
                        return false;
                    }
                }else if(studentBasicInfo.getImageVault()!=null && studentBasicInfo.getImageVault().isCreate()){
                    final long currentTime = Calendar.getInstance().getTimeInMillis();
                    final String table = "image_vault";
                    ContentValues cvImageVault = new ContentValues();

                    long newImagId = getNextId(table, "IMG_ID");
                    cvImageVault.put("IMG_ID", newImagId);
                    cvImageVault.put("IMG_REF", studentBasicInfo.getImageVault().getImgRef());
                    cvImageVault.put("IMAGE_PATH", studentBasicInfo.getImageVault().getImagePath());
                    cvImageVault.put("SCH_ID", studentBasicInfo.getImageVault().getSchId());
                    cvImageVault.put("USER_ID", studentBasicInfo.getImageVault().getUserId());
                    cvImageVault.put("GEN_TIME", currentTime);
                    cvImageVault.put("UPDATE_TIME", currentTime);
                    cvImageVault.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

                    db.insert(table, null, cvImageVault);

                    updateVersionRefFofJsonArray(table,""+currentTime,"D");
                    long tableId = getTableNo(table, "U");
                    if (saveSyncUp(tableId, newImagId, "I") < 1) {
                        db.endTransaction();
                        return false;
                    }
                }


                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return false;
    }
    /**
     * Updates the per-agent version stored in CURRENT_VERSION of the (tableName, type) entry. The
     * current agent's "v" is replaced, or a new entry is appended, and the array is written back.
     * For example, [{"k":"5","v":"100"}] with agent 5 and version 200 becomes
     * [{"k":"5","v":"200"}], and with agent 7 it gains {"k":"7","v":"200"}. Nothing happens when
     * the entry is missing, and parse errors are only printed.
     */
    public void updateVersionRefFofJsonArray(String tableName, String versionNumber, String type) {
        SyncRefTable syncRefTable = getSyncRefTable(tableName,type);
        if (syncRefTable != null) {
            try {
                JSONObject versionEntry;
                // The version reference is a JSON array of {"k": agent id, "v": version} entries
                JSONArray jArray = new JSONArray(syncRefTable.getVersionRef());
                boolean found = false;

                if (jArray.length() > 0) {
                    for (int index = 0; index < jArray.length(); index++) {
                        versionEntry = jArray.getJSONObject(index);
                        if (versionEntry.getString("k").equals(App.getInstance().getAppSettings().getAgent().getAgentId()+"")) {
                            versionEntry.put("v", versionNumber);
                            found = true;
                        }
                    }
                }
                // An agent with no entry yet gets one appended.
                if (!found) {
                    versionEntry = new JSONObject();
                    versionEntry.put("k", App.getInstance().getAppSettings().getAgent().getAgentId()+"");
                    versionEntry.put("v", versionNumber);
                    jArray.put(versionEntry);
                }
                ContentValues cvUpdate = new ContentValues();
                cvUpdate.put("CURRENT_VERSION", jArray.toString());
                // The table name and type are concatenated between single quotes in the where
                // clause, not bound as arguments.
                db.update("sync_ref_table", cvUpdate, " TBL_NAME='" + tableName + "' AND SYNC_TYPE='" + type + "'", null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Login lookup: an active user with the given login id whose USER_PASS equals Utility.md5 of
     * the password, and who is linked to the school through school_teacher. Only the first match
     * is used, and null is returned when there is none. The object also keeps the login id and the
     * password exactly as passed in.
     */
    public UserInfo getUserInfo(String userCode, String password, long schId) {
        UserInfo userInfo= null;
        String sql = " select u.USER_ID USER_ID, u.USER_NAME USER_NAME, u.GENDER GENDER, u.EMAIL_ADDRS EMAIL_ADDRS, u.MOBILE_NO MOBILE_NO, u.ASSIGNED_MOBILE_IMEI ASSIGNED_MOBILE_IMEI " +
                " from  user_info u join school_teacher t " +
                "on u.user_id=t.user_id " +
                "and t.sch_id="+schId+" " +
                " and  length(ifnull(t.end_date,0))<2 "+
                "    where u.state=1 and u.USER_LOGIN_ID=? " +
                "and u.USER_PASS=? ";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userCode), String.valueOf(Utility.md5(password))});
        if (cursor.moveToFirst()) {
            userInfo = new UserInfo();

            userInfo.setUserId(cursor.getInt(0));
            userInfo.setUserName(cursor.getString(1));
            userInfo.setGender(cursor.getString(2));
            userInfo.setEmailAddrs(cursor.getString(3));
            userInfo.setMobileNo(cursor.getString(4));
            userInfo.setAssignedMobileImei(cursor.getString(5));
            userInfo.setUserLoginId(userCode);
            userInfo.setUserPass(password);

        }
        cursor.close();
        return userInfo;
    }

    /**
     * Returns the first active feature that is both granted to the user in user_feature and
     * attached to the submenu, or null. The ids are concatenated into the SQL as numbers.
     */
    public SystemFeature getSystemFeature(long userId, long subMenuId) {
        SystemFeature systemFeature = null;
        String sql = "select sf.FEATURE_ID,sf.FEATURE_NAME,sf.FEATURE_DESC,sf.ACTION_NAME, " +
                " sf.CONTROLLER_NAME from system_feature sf " +
                " join user_feature uf " +
                " on sf.FEATURE_ID=uf.FEATURE_ID " +
                " join system_submenu_feature ssf " +
                " on ssf.FEATURE_ID=sf.FEATURE_ID " +
                " where uf.USER_ID=" + userId + " and ssf.SUB_MENU_ID=" + subMenuId + " and sf.STATE=1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            systemFeature = new SystemFeature();
            systemFeature.setFeatureId(cursor.getInt(cursor.getColumnIndex("FEATURE_ID")));
            systemFeature.setFeatureName(cursor.getString(cursor.getColumnIndex("FEATURE_NAME")));
            systemFeature.setFeatureDesc(cursor.getString(cursor.getColumnIndex("FEATURE_DESC")));
            systemFeature.setControllerName(cursor.getString(cursor.getColumnIndex("CONTROLLER_NAME")));
            systemFeature.setActionName(cursor.getString(cursor.getColumnIndex("ACTION_NAME")));
        }
        cursor.close();
        return systemFeature;
    }

    /**
     * Converts every key of the object through addtoContentValue. A key that throws is skipped
     * silently, so the result can hold fewer columns than the JSON.
     */
    private ContentValues makeContentValuesFromJsonObject(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        ContentValues contentValues = new ContentValues();
        Object valuObject;
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                valuObject = jsonObject.get(key);
                addtoContentValue(jsonObject, contentValues, key, valuObject);
            } catch (Exception e) {
            }
        }
        return contentValues;
    }

    /**
     * For each wanted column, the lowercase JSON key is tried first and then the uppercase one, so
     * a mixed-case key such as "Std_Id" is not found. A column absent from the JSON is absent from
     * the values, and replace then writes that column's default. The value is stored under the
     * JSON key's case, which SQLite matches to the column regardless of case.
     */
    private ContentValues makeContentValuesFromJsonObject(JSONObject jsonObject, ArrayList<String> columns) {
        ContentValues contentValues = new ContentValues();
        Object valuObject;
        for (String key : columns) {
            try {
                if (jsonObject.has(key.toLowerCase())) {
                    key = key.toLowerCase();
                    valuObject = jsonObject.get(key);
                    addtoContentValue(jsonObject, contentValues, key, valuObject);

                } else if (jsonObject.has(key.toUpperCase())) {
                    key = key.toUpperCase();
                    valuObject = jsonObject.get(key);
                    addtoContentValue(jsonObject, contentValues, key, valuObject);
                }
            } catch (Exception e) {
            }
        }
        return contentValues;
    }

    /**
     * Maps the JSON value type to a ContentValues type: all integer types as long, floating types
     * as double, then strings and booleans. JSONObject.NULL, nested objects and arrays match no
     * branch, so such a column is left out of the values.
     */
    private void addtoContentValue(JSONObject jsonObject, ContentValues contentValues, String key, Object valuObject) throws JSONException {
        if (valuObject instanceof Long || valuObject instanceof Integer || valuObject instanceof Short) {
            contentValues.put(key, jsonObject.getLong(key));
        } else if (valuObject instanceof Double || valuObject instanceof Float) {
            contentValues.put(key, jsonObject.getDouble(key));
        } else if (valuObject instanceof String) {
            contentValues.put(key, jsonObject.getString(key));
        } else if (valuObject instanceof Boolean) {
            contentValues.put(key, jsonObject.getBoolean(key));
        }

    }

    /**
     * The first active school, since the query ends with limit 1. It returns null when no active
     * school exists.
     */
    public School getSchool() {
        School school = null;
        String sql = " select SCH_ID ,SCH_NAME,SCH_CODE,LOCATION_ID from school where STATE=1 limit 1 ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            school = new School();
            school.setSchId(cursor.getLong(cursor.getColumnIndex("SCH_ID")));
            school.setSchName(cursor.getString(cursor.getColumnIndex("SCH_NAME")));
            school.setSchCode(cursor.getString(cursor.getColumnIndex("SCH_CODE")));
            school.setLocationId(cursor.getLong(cursor.getColumnIndex("LOCATION_ID")));
        }
        cursor.close();
        return school;
    }

    /**
     * The first active agent row, or null. The device identity number is stored as the agent's
     * IMEI.
     */
    public Agent getAgent() {
        Agent agent = null;
        String sql = " SELECT agent_id, agent_code, device_identity_number, sch_id, create_date,state FROM agent where state=1 ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            agent = new Agent();
            agent.setAgentId(cursor.getLong(cursor.getColumnIndex("agent_id")));
            agent.setAgentCode(cursor.getString(cursor.getColumnIndex("agent_code")));
            agent.setSchId(cursor.getLong(cursor.getColumnIndex("sch_id")));
            agent.setImei(cursor.getString(cursor.getColumnIndex("device_identity_number")));
        }
        cursor.close();
        return agent;
    }

    /**
     * Class names of the school ordered by class code. There is one entry per matching
     * school_class row, so a class listed for several years or sections appears more than once.
     */
    public ArrayList<String> getClassInfoNames(long schoolId) {
        ArrayList<String> classList = new ArrayList<>();
        String sql = " select c.CLASS_ID,c.CLASS_NAME CLASS_NAME,c.CLASS_CODE from class_info c " +
                " JOIN school_class s on c.CLASS_ID=s.CLASS_ID " +
                " where c.STATE=1 AND s.SCH_ID=" + schoolId
                + " Order BY c.CLASS_CODE ASC ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                classList.add(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
            } while (cursor.moveToNext());

        }
        cursor.close();

        return classList;
    }

    /**
     * Returns the attendance time window of one class in a year, or null. With sectionId 0 or
     * below there is no section filter, so the first matching row of any section is used. The ids
     * are narrowed to int and short when stored on the object.
     */
    public SchoolClass getSchoolClass(long schId, long classId, long sectionId, long yearId) {
        SchoolClass schoolClass = null;
        StringBuilder bilder = new StringBuilder();
        bilder.append(" select ");
        bilder.append(" ATTENDANCE_ELIGIBLE_START_TIME,");
        bilder.append(" ATTENDANCE_ELIGIBLE_END_TIME,");
        bilder.append(" STD_ATTENDANCE_CUTOFF_TIME ");
        bilder.append(" from  school_class ");
        bilder.append(" where STATE=1 and YEAR_ID=" + yearId + " AND SCH_ID=" + schId + " and CLASS_ID=" + classId);
        if (sectionId > 0) {
            bilder.append(" and SECTION_ID=" + sectionId);
        }
        Log.e("getSchoolClass", bilder.toString());
        Cursor cursor = db.rawQuery(bilder.toString(), null);
        if (cursor.moveToFirst()) {
            schoolClass = new SchoolClass();
            schoolClass.setAttendanceEligibleStartTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_START_TIME")));
            schoolClass.setAttendanceEligibleEndTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_END_TIME")));
            schoolClass.setStdAttendanceCutoffTime(cursor.getString(cursor.getColumnIndex("STD_ATTENDANCE_CUTOFF_TIME")));
            schoolClass.setSchId((int) schId);
            schoolClass.setClassId((short) classId);
            schoolClass.setYearId(yearId);
            if (sectionId > 0) {
                schoolClass.setSectionId(sectionId);
            }
        }
        cursor.close();

        return schoolClass;
    }

    /**
     * One SchoolClass per active school_class row of the school and year, with class name, section
     * name ('' when there is none) and class teacher user id (0 when there is none).
     */
    public ArrayList<SchoolClass> getSchoolClassListForSync(long schId, long yearId, String lastSyncDate) {
        ArrayList<SchoolClass> schoolClassList = new ArrayList<SchoolClass>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select sc.SCH_CLASS_ID,sc.SCH_ID,sc.CLASS_ID,ci.CLASS_NAME,sc.SECTION_ID,IFNULL(s.SECTION_NAME,'') SECTION_NAME, ");
        sql.append(" sc.ATTENDANCE_ELIGIBLE_START_TIME, ");
        sql.append(" sc.ATTENDANCE_ELIGIBLE_END_TIME, ");
        sql.append(" sc.STD_ATTENDANCE_CUTOFF_TIME,IFNULL(ct.USER_ID,0) USER_ID ");
        sql.append(" from  school_class sc ");
        sql.append(" join class_info ci on sc.CLASS_ID=ci.CLASS_ID and ci.STATE=1 ");
        sql.append(" left join section s on s.SECTION_ID=sc.SECTION_ID ");
        // IFNULL to -1 on both sides makes a class without sections match a class_teacher row
        // without a section, since NULL = NULL is not true in SQL.
        sql.append(" left join class_teacher ct on sc.SCH_ID=ct.SCH_ID and sc.CLASS_ID=ct.CLASS_ID " +
                "AND  IFNULL(sc.SECTION_ID,-1)=IFNULL(ct.SECTION_ID,-1) ");
        sql.append(" where sc.STATE=1 AND sc.SCH_ID=" + schId + " and sc.YEAR_ID=" + yearId);
        Log.e("getSchoolClassList", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);

        //COMMENT: Return true if we have some result
        if (cursor.moveToFirst()) {
            do {
                SchoolClass schoolClass = new SchoolClass();
                schoolClass.setSchClassId(cursor.getLong(cursor.getColumnIndex("SCH_CLASS_ID")));
                schoolClass.setAttendanceEligibleStartTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_START_TIME")));
                schoolClass.setAttendanceEligibleEndTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_END_TIME")));
                schoolClass.setStdAttendanceCutoffTime(cursor.getString(cursor.getColumnIndex("STD_ATTENDANCE_CUTOFF_TIME")));
                schoolClass.setSchId((int) cursor.getLong(cursor.getColumnIndex("SCH_ID")));
                schoolClass.setClassId((short) cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                schoolClass.setSectionId(cursor.getLong(cursor.getColumnIndex("SECTION_ID")));
                schoolClass.setClassName(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                schoolClass.setSectionName(cursor.getString(cursor.getColumnIndex("SECTION_NAME")));
                schoolClass.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));


                schoolClassList.add(schoolClass);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return schoolClassList;
    }

    /**
     * Searches active enrollments of one year, class and school by name, with state given as a
     * comma list. For example, state "1, 0" becomes "IN (?,?)" with arguments "1" and "0",
     * followed by the name pattern. An empty name gives "%%", which matches every name, and a null
     * name becomes the text "null" in the pattern. Rows are ordered by class name, then roll
     * number.
     */
    public ArrayList<StudentBasicInfo> getStudentBasicInfos(long yearId, long schoolId, long classId, long sectionId, String name, String state) {
        ArrayList<StudentBasicInfo> students = new ArrayList<StudentBasicInfo>();
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder statePlaceholders = new StringBuilder();
        for (String stateValue : state.split(",")) {
            if (statePlaceholders.length() > 0) {
                statePlaceholders.append(",");
            }
            statePlaceholders.append("?");
            // Each state value is trimmed, so spaces around the commas do not break the match.
            args.add(stateValue.trim());
        }
        args.add("%" + name + "%");
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ci.class_id           CLASS_ID, ");
        sb.append("       ci.class_name         CLASS_NAME, ");
        sb.append("       ci.class_code         CLASS_CODE, ");
        sb.append("       si.year_id            YEAR_ID, ");
        sb.append("       si.enroll_id          ENROLL_ID, ");
        sb.append("       si.section_id         SECTION_ID, ");
        sb.append("       si.enroll_date        ENROLL_DATE, ");
        sb.append("       si.roll_number        ROLL_NUMBER, ");
        sb.append("       sbi.std_id            STD_ID, ");
        sb.append("       sbi.std_code          STD_CODE, ");
        sb.append("       sbi.std_name          STD_NAME, ");
        sb.append("       sbi.father_name       FATHER_NAME, ");
        sb.append("       sbi.mother_name       MOTHER_NAME, ");
        sb.append("       sbi.address           ADDRESS, ");
        sb.append("       sbi.location_id       LOCATION_ID, ");
        sb.append("       sbi.admission_date    ADMISSION_DATE, ");
        sb.append("       sbi.class_id          ADMITED_CLASS, ");
        sb.append("       sbi.sch_id            SCH_ID, ");
        sb.append("       sbi.dob               DOB, ");
        sb.append("       sbi.gender            GENDER, ");
        sb.append("       sbi.state             STATE, ");
        sb.append("       sbi.religion          RELIGION, ");
        sb.append("       sbi.father_occupation FATHER_OCCUPATION, ");
        sb.append("       sbi.mother_occupation MOTHER_OCCUPATION, ");
        sb.append("       sbi.contact_number    CONTACT_NUMBER, ");
        sb.append("       iv.img_id             IMG_ID, ");
        sb.append("       iv.img_ref            IMG_REF, ");
        sb.append("       iv.image_path         IMAGE_PATH ");
        sb.append(" FROM   student_basic_info sbi ");
        sb.append("       JOIN student_info si ");
        sb.append("         ON si.year_id =" + yearId);
        sb.append("            AND si.std_id = sbi.std_id ");
        // Bound argument order follows the placeholders in the SQL: the state values come first
        // here, then the name pattern in the next line.
        sb.append("            AND sbi.state IN (" + statePlaceholders + ") ");
        // the name pattern is bound as a query argument
        sb.append("            AND sbi.std_name LIKE ? ");
        sb.append("       JOIN class_info ci ");
        sb.append("         ON si.class_id = ci.class_id ");
        sb.append("            AND ci.class_id =" + classId);
        sb.append("       LEFT JOIN image_vault iv ");
        sb.append("              ON sbi.img_ref = iv.img_ref ");
        sb.append(" WHERE  sbi.sch_id =" + schoolId);

        // A non-positive sectionId leaves the search across all sections of the class.
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }

        sb.append(" ORDER  BY ci.class_name ASC, ");
        sb.append("          si.roll_number");

        Log.e("getStudentBasicInfos ", sb.toString());
        Cursor cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                StudentBasicInfo student = new StudentBasicInfo();

                student.setStdId(cursor.getLong(cursor.getColumnIndex("STD_ID")));
                student.setStdCode(cursor.getString(cursor.getColumnIndex("STD_CODE")));
                student.setStdName(cursor.getString(cursor.getColumnIndex("STD_NAME")));
                student.setFatherName(cursor.getString(cursor.getColumnIndex("FATHER_NAME")));
                student.setMotherName(cursor.getString(cursor.getColumnIndex("MOTHER_NAME")));
                student.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                student.setAdmissionDate(cursor.getString(cursor.getColumnIndex("ADMISSION_DATE")));
                student.setClassId(cursor.getLong(cursor.getColumnIndex("ADMITED_CLASS")));
                student.setSchId(cursor.getLong(cursor.getColumnIndex("SCH_ID")));
                student.setImgRef(cursor.getLong(cursor.getColumnIndex("IMG_REF")));
                student.setGender(cursor.getString(cursor.getColumnIndex("GENDER")));
                student.setDob(cursor.getString(cursor.getColumnIndex("DOB")));
                student.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
                student.setReligion(cursor.getString(cursor.getColumnIndex("RELIGION")));
                student.setFatherOccupation(cursor.getString(cursor.getColumnIndex("FATHER_OCCUPATION")));
                student.setMotherOccupation(cursor.getString(cursor.getColumnIndex("MOTHER_OCCUPATION")));
                student.setContactNumber(cursor.getString(cursor.getColumnIndex("CONTACT_NUMBER")));

                ClassInfo calssInfo = new ClassInfo();
                calssInfo.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                calssInfo.setClassCode(cursor.getString(cursor.getColumnIndex("CLASS_CODE")));

                calssInfo.setClassName(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                calssInfo.setState(1l);
                student.setCurrentClassInfo(calssInfo);


                StudentInfo currentStudentInfo = new StudentInfo();
                currentStudentInfo.setYearId(cursor.getLong(cursor.getColumnIndex("YEAR_ID")));
                currentStudentInfo.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                currentStudentInfo.setEnrollDate(cursor.getString(cursor.getColumnIndex("ENROLL_DATE")));
                currentStudentInfo.setEnrollId(cursor.getLong(cursor.getColumnIndex("ENROLL_ID")));
                currentStudentInfo.setStdId(cursor.getLong(cursor.getColumnIndex("STD_ID")));
                currentStudentInfo.setSectionId(cursor.getLong(cursor.getColumnIndex("SECTION_ID")));
                currentStudentInfo.setRollNumber(cursor.getLong(cursor.getColumnIndex("ROLL_NUMBER")));

                // Runs one extra query per student to attach the year's name, so large results
                // cost one lookup per row.
                currentStudentInfo.setAcademicYearInfo(getAcademicYearInfo(currentStudentInfo.getYearId().longValue()));

                student.setCurrentStudentInfo(currentStudentInfo);

                ImageVault imageVault = new ImageVault();
                imageVault.setImgId(cursor.getLong(cursor.getColumnIndex("IMG_ID")));
                imageVault.setImgRef(cursor.getLong(cursor.getColumnIndex("IMG_REF")));
                imageVault.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_PATH")));
                student.setImageVault(imageVault);


                students.add(student);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return students;
    }

	/**
	 * Lists the active students of a class for the attendance screen, with that day's attendance
	 * row (if any), the image and the present dates of the previous week. Each row gets an alert
	 * level from whether the student was present on the last two working days. Rows come in roll
	 * number order.
	 */
	public ArrayList<StudentBasicInfo> getStudentForAttendence(long schoolId,long classId, long sectionId, String date,
			String name, long yearId) {
		// The two previous working days are taken from digi_calendar, or from the Utility fallback
		// when the calendar has no earlier working day.
		String preDate1 = getPreviousWorkingDay(date);
		String preDate2 = getPreviousWorkingDay(preDate1);
		Log.e("current Date : ", date);
		Log.e("preDate1     : ", preDate1);
		Log.e("preDate2     : ", preDate2);

		ArrayList<StudentBasicInfo> basicInfos = new ArrayList<StudentBasicInfo>();
		StudentBasicInfo basicInfo;
		String year = date.split("-")[0];

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT  ci.CLASS_ID CLASS_ID,ci.CLASS_NAME CLASS_NAME,ci.CLASS_CODE CLASS_CODE,  ");
		sql.append(" si.YEAR_ID YEAR_ID,si.ENROLL_ID ENROLL_ID, si.ENROLL_DATE ENROLL_DATE , si.ROLL_NUMBER, ");
		sql.append(" sbi.STD_ID STD_ID,sbi.STD_CODE STD_CODE,sbi.STD_NAME STD_NAME,sbi.FATHER_NAME FATHER_NAME,  ");
		sql.append(" sbi.MOTHER_NAME MOTHER_NAME,sbi.ADDRESS ADDRESS,sbi.LOCATION_ID LOCATION_ID,  ");
		sql.append(" sbi.ADMISSION_DATE ADMISSION_DATE,sbi.CLASS_ID ADMITED_CLASS ,  sbi.SCH_ID SCH_ID,  ");
		sql.append(" sbi.IMG_REF IMG_REF,sbi.DOB DOB,sbi.GENDER GENDER ,  ");
		sql.append(" sa.ATT_ID , sa.ATT_DATE,sa.STATE,sa.USER_ID , sa.LATE_ATT,sa.ABSENCE_REASON,sa.ATT_DELAY, ");
		sql.append(" iv.IMG_ID,iv.IMG_REF,iv.IMAGE_PATH , ");
		sql.append(" his.ATT_DATES  ");
		sql.append(" FROM student_basic_info sbi  ");
		sql.append(" JOIN  student_info si  ");
		sql.append(" ON si.STD_ID=sbi.STD_ID and sbi.state=1  AND si.YEAR_ID =" + yearId + " AND si.SCH_ID=" + schoolId
				+ " AND si.CLASS_ID=" + classId);
		if (sectionId > 0) {
			sql.append(" AND si.SECTION_ID= " + sectionId);
		}
		sql.append(" JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID  ");
		// ATT_DATE LIKE date || '%' matches stored values that start with the date, so a value
		// with a time part after the date still matches.
		sql.append(" LEFT JOIN student_attendance sa  ON sa.STD_ID=sbi.STD_ID AND sa.SCH_ID=" + schoolId
				+ " AND si.enroll_id=sa.enroll_id AND sa.ATT_DATE LIKE ? || '%'  ");
		sql.append(" LEFT JOIN image_vault iv on iv.IMG_REF =sbi.IMG_REF  ");
		// "WHERE STATE" keeps rows whose state is non-zero. The window covers the seven days
		// before date and excludes date itself; group_concat joins the matching dates with commas.
		sql.append(" LEFT JOIN (select STD_ID ,group_concat(ATT_DATE) ATT_DATES FROM student_attendance where STATE ");
		sql.append(
				" and  date(ATT_DATE)>= date(?,'-7 day') and    date(ATT_DATE) < date(?) ");
		sql.append(" GROUP BY STD_ID  ) his ON his.STD_ID=sbi.STD_ID ");
		sql.append(" where  sbi.STD_NAME like '%' || ? || '%' ORDER BY si.ROLL_NUMBER;");

		// values bound in the order of the placeholders above
		Cursor c = db.rawQuery(sql.toString(), new String[] { date, date, date, String.valueOf(name) });
		if (c.moveToFirst()) {
			do {
				basicInfo = new StudentBasicInfo();
				basicInfo.setStdId(c.getLong(c.getColumnIndex("STD_ID")));
				basicInfo.setStdCode(c.getString(c.getColumnIndex("STD_CODE")));
				basicInfo.setStdName(c.getString(c.getColumnIndex("STD_NAME")));
				basicInfo.setFatherName(c.getString(c.getColumnIndex("FATHER_NAME")));
				basicInfo.setMotherName(c.getString(c.getColumnIndex("MOTHER_NAME")));
				basicInfo.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
				basicInfo.setAdmissionDate(c.getString(c.getColumnIndex("ADMISSION_DATE")));
				basicInfo.setClassId(c.getLong(c.getColumnIndex("ADMITED_CLASS")));
				basicInfo.setSchId(c.getLong(c.getColumnIndex("SCH_ID")));
				basicInfo.setImgRef(c.getLong(c.getColumnIndex("IMG_REF")));
				basicInfo.setGender(c.getString(c.getColumnIndex("GENDER")));
				basicInfo.setDob(c.getString(c.getColumnIndex("DOB")));
				// State is set to 1 without reading it, since the join only admits students with
				// sbi.state=1.
				basicInfo.setState(1);

				ClassInfo classInfo = new ClassInfo();
				classInfo.setClassId(c.getLong(c.getColumnIndex("CLASS_ID")));
				classInfo.setClassCode(c.getString(c.getColumnIndex("CLASS_CODE")));
				classInfo.setClassName(c.getString(c.getColumnIndex("CLASS_NAME")));
				classInfo.setState(1);
				basicInfo.setCurrentClassInfo(classInfo);

				// holding student information
				StudentInfo studentInfo = new StudentInfo();
				studentInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
				studentInfo.setClassId(c.getLong(c.getColumnIndex("CLASS_ID")));
				studentInfo.setEnrollDate(c.getString(c.getColumnIndex("ENROLL_DATE")));
				studentInfo.setRollNumber(c.getLong(c.getColumnIndex("ROLL_NUMBER")));
				studentInfo.setEnrollId(c.getLong(c.getColumnIndex("ENROLL_ID")));
				studentInfo.setStdId(c.getLong(c.getColumnIndex("STD_ID")));
				basicInfo.setCurrentStudentInfo(studentInfo);

				// holding attendance of the day and its history
				StudentAttendance attendancInf = new StudentAttendance();
				attendancInf.setAttId(c.getLong(c.getColumnIndex("ATT_ID")));
				attendancInf.setAttDate(date);
				attendancInf.setEnrollId(c.getLong(c.getColumnIndex("ENROLL_ID")));
				attendancInf.setState(c.getLong(c.getColumnIndex("STATE")));
				attendancInf.setUserId(c.getLong(c.getColumnIndex("USER_ID")));
				attendancInf.setAttDateHistory(c.getString(c.getColumnIndex("ATT_DATES")));
				attendancInf.setLateAtt(c.getLong(c.getColumnIndex("LATE_ATT")));
				attendancInf.setAbsenceReason(c.getString(c.getColumnIndex("ABSENCE_REASON")));
				attendancInf.setAttDealy(c.getLong(c.getColumnIndex("ATT_DELAY")));

				// Alert levels: 2 when no present date falls in the window, or when neither
				// previous working day is present; 1 when the day before is missing but the one
				// before that is present; 0 when the day before is present. For example, a history
				// holding only preDate2 gives 1. The test is a substring search in the
				// comma-joined dates.
				if (attendancInf.getAttDateHistory() == null)
					attendancInf.setAlart(2l);
				else if (attendancInf.getAttDateHistory().indexOf(preDate1) < 0
						&& attendancInf.getAttDateHistory().indexOf(preDate2) > -1)
					attendancInf.setAlart(1l);
				else if (attendancInf.getAttDateHistory().indexOf(preDate1) < 0
						&& attendancInf.getAttDateHistory().indexOf(preDate2) < 0)
					attendancInf.setAlart(2l);
				else
					attendancInf.setAlart(0l);

				attendancInf.setSchoolId(schoolId);
				basicInfo.setCurrentStudentAttendance(attendancInf);

				// holding image information
				ImageVault imageVault = new ImageVault();
				imageVault.setImgId(c.getLong(c.getColumnIndex("IMG_ID")));
				imageVault.setImgRef(c.getLong(c.getColumnIndex("IMG_REF")));
				imageVault.setImagePath(c.getString(c.getColumnIndex("IMAGE_PATH")));
				basicInfo.setImageVault(imageVault);

				basicInfos.add(basicInfo);
			} while (c.moveToNext());
		}
		c.close();
		return basicInfos;
	}

	/**
	 * Lists students absent on the last absendDay working days up to date, who were present
	 * within the last absendDay + validity working days and have no schedule of the given type yet.
	 * @param schId
	 * @param yearId
	 * @param classId
	 * @param sectionId
	 * @param date
	 * @param absendDay
	 * @param validity
	 * @param userId
	 * @param schetype
	 * @return
	 */
    public ArrayList<StudentBasicInfo> getAbsendStudentIds(long schId, long yearId, long classId, long sectionId,
                                                           String date, long absendDay, long validity, long userId, String schetype) {

        // Builds one query from two per-student counts, a3 and a4, joined on STD_ID, then drops
        // students that already have a matching schedule. absendDay and validity are concatenated
        // as LIMIT values.
        ArrayList<StudentBasicInfo> absentStudents = new ArrayList<StudentBasicInfo>();
        StringBuilder sql = new StringBuilder();
        // The outer select keeps only rows where no schedule matched, through t.SCHED_ID IS NULL.
        sql.append(" select * from ( select a3.STD_ID STD_ID ,a3.STD_CODE STD_CODE ,  a3.STD_NAME STD_NAME, a3.ROLL_NUMBER ROLL_NUMBER ," +
                "a4.SCHED_REF , us.SCHED_ID ");
        sql.append(" from ( select  si.STD_ID,  count(sa.STD_ID) presentDay , sbi.STD_CODE STD_CODE ,  sbi.STD_NAME STD_NAME, " +
                "si.ROLL_NUMBER ROLL_NUMBER  ");
        sql.append(" FROM student_basic_info sbi  ");
        sql.append(" JOIN  student_info si ON sbi.STATE=1 and  si.STD_ID=sbi.STD_ID AND si.YEAR_ID =" + yearId
                + " AND si.SCH_ID=" + schId + " AND si.CLASS_ID=" + classId);

        if (sectionId > 0)
            sql.append(" AND si.SECTION_ID= " + sectionId);

        // a3 holds students with no present attendance (STATE 1) on the last absendDay non-off
        // calendar dates up to date. The LEFT JOIN together with count = 0 keeps students with no
        // row at all on those dates.
        sql.append(" LEFT JOIN student_attendance sa ON sa.STD_ID=sbi.STD_ID and sa.STATE = 1  ");
        sql.append(" and sa.ATT_DATE in ( select CAL_DATE from digi_calendar  WHERE  SCH_ID=" + schId + " and DAYOFF!=1  ");
        // For example, absendDay 3 takes the three most recent calendar dates of the school, on or
        // before date, that are not off days.
        sql.append(" and DATE(CAL_DATE) <=  DATE(?)  order by DATE(CAL_DATE) desc limit " + absendDay + " )  ");
        sql.append("  group by si.STD_ID having count(sa.STD_ID) = 0 ) a3  ");

        sql.append(" join (  ");
        // a4 holds students present at least once on the last absendDay + validity working days.
        // SCHED_REF is their latest present date. For example, absendDay 3 and validity 5 take 8
        // dates; a student last present on the 6th most recent date is kept, with that date as
        // SCHED_REF.
        sql.append(" select  si.STD_ID,  count(sa.STD_ID) presentDay , sbi.STD_CODE STD_CODE ,  sbi.STD_NAME STD_NAME, " +
                "si.ROLL_NUMBER ROLL_NUMBER  ,MAX(sa.att_date) SCHED_REF ");
        sql.append(" FROM student_basic_info sbi  ");
        sql.append(" JOIN  student_info si   ON sbi.STATE=1 AND  si.STD_ID=sbi.STD_ID AND si.YEAR_ID =" + yearId
                + " AND si.SCH_ID=" + schId + " AND si.CLASS_ID=" + classId);

        if (sectionId > 0)
            sql.append(" AND si.SECTION_ID= " + sectionId);

        sql.append(" LEFT JOIN student_attendance sa ON sa.STD_ID=sbi.STD_ID and sa.STATE = 1  ");
        sql.append(" and sa.ATT_DATE in (  ");
        sql.append(" select CAL_DATE from digi_calendar  WHERE  SCH_ID=" + schId + " and DAYOFF!=1  ");
        sql.append(" and DATE(CAL_DATE) <= DATE(?) order by DATE(CAL_DATE) desc limit " + (int) (absendDay + validity) + ")  ");
        sql.append(" group by si.STD_ID having count(sa.STD_ID) > 0 ");

        sql.append(" ) a4 on a3.STD_ID = a4.STD_ID  ");

        // A schedule matches on the same last present date, student, school, user and type. A
        // student who was present again and then absent again has a new SCHED_REF and so is listed
        // again.
        sql.append("  LEFT JOIN user_schedule us  ON  us.SCHED_REF=a4.SCHED_REF and us.std_id =a3.std_id AND us.sch_id =" +
                "" + schId + " AND us.user_id =" + userId + " and us.sched_type=?  ) as t  where t.SCHED_ID IS  NULL ");


        Log.e("getAbsendStudentIds ", sql.toString());
        // values bound in the order of the placeholders above
        Cursor c = db.rawQuery(sql.toString(),
                new String[] { String.valueOf(date), String.valueOf(date), String.valueOf(schetype) });
        if (c.moveToFirst()) {
            do {
                StudentBasicInfo studentBasicInfo = new StudentBasicInfo();
                studentBasicInfo.setStdId(c.getLong(c.getColumnIndex("STD_ID")));
                studentBasicInfo.setStdCode(c.getString(c.getColumnIndex("STD_CODE")));
                studentBasicInfo.setStdName(c.getString(c.getColumnIndex("STD_NAME")));
                studentBasicInfo.getCurrentStudentInfo().setClassId(classId);
                // The latest present date is kept as the reference that a new schedule for this
                // absence is stored with.
                studentBasicInfo.setRef(c.getString(c.getColumnIndex("SCHED_REF")));
                studentBasicInfo.getCurrentStudentInfo().setRollNumber(c.getLong(c.getColumnIndex("ROLL_NUMBER")));

                absentStudents.add(studentBasicInfo);
            } while (c.moveToNext());
        }
        c.close();
        return absentStudents;
    }

	/**
	 * The school's running year (RUNNING_STATE=1) with its dates, or null. moveToLast takes the
	 * last row the query returns when several years are running.
	 */
	public AcademicYearInfo getAcademicYearInfoRunning(long schId) {
		Calendar.getInstance().get(Calendar.YEAR);

		AcademicYearInfo academicYearInfo = null;
		String sql = " select ayi.YEAR_ID  YEAR_ID ,ayi.YEAR_NAME YEAR_NAME, ayi.YEAR_START_DATE YEAR_START_DATE, ayi.YEAR_END_DATE  YEAR_END_DATE FROM  academic_year_info ayi "
				+ " JOIN academic_year ay on  ayi.YEAR_ID=ay.YEAR_ID  WHERE ay.SCH_ID=" + schId
				+ " and ay.RUNNING_STATE=1";

		Cursor c = db.rawQuery(sql, null);
		if (c.moveToLast()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
			academicYearInfo.setStartTime(c.getString(c.getColumnIndex("YEAR_START_DATE")));
			academicYearInfo.setEndTime(c.getString(c.getColumnIndex("YEAR_END_DATE")));
		}
		c.close();
		return academicYearInfo;
	}

	/**
	 * Finds the year just before the school's newest year. For example, years 3, 5 and 8 give 5.
	 * With one year or none, MAX returns NULL and no row matches, so the result is null.
	 */
	public AcademicYearInfo getLastAcademicYearInfo(long schId) {

		AcademicYearInfo academicYearInfo = null;
		// The inner MAX picks the school's second-highest YEAR_ID.
		String sql = " SELECT academic_year_info.YEAR_ID,academic_year_info.YEAR_NAME, academic_year_info.YEAR_START_DATE,academic_year_info.YEAR_END_DATE "
				+ " from academic_year  LEFT JOIN academic_year_info ON academic_year.YEAR_ID=academic_year_info.YEAR_ID "
				+ " WHERE academic_year.YEAR_ID=(SELECT MAX(academic_year.YEAR_ID) From academic_year"
				+ " LEFT JOIN academic_year_info ON academic_year.YEAR_ID=academic_year_info.YEAR_ID "
				+ " WHERE academic_year.SCH_ID=? AND academic_year.YEAR_ID < ( SELECT Max(academic_year.YEAR_ID) FROM academic_year WHERE academic_year.SCH_ID=?)) "
				+ " AND academic_year.SCH_ID= " + schId;

		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(schId), String.valueOf(schId)});
		if (c.moveToLast()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
			academicYearInfo.setStartTime(c.getString(c.getColumnIndex("YEAR_START_DATE")));
			academicYearInfo.setEndTime(c.getString(c.getColumnIndex("YEAR_END_DATE")));
		}
		c.close();
		return academicYearInfo;
	}
	
	
	/**
	 * Finds the highest CLASS_CODE among active classes the school runs in the year, then the
	 * CLASS_ID of a class_info row with that code. It returns -1 when nothing matches.
	 */
	public long getMaxClassInSchool(long schId ,long yearId ){
		long classId=-1;
		StringBuffer sql= new StringBuffer();
		sql.append(" select CLASS_ID from class_info where CLASS_CODE=  ");
		sql.append(" (select MAX(ci.CLASS_CODE) from school_class sc ");
		sql.append(" join class_info ci on sc.CLASS_ID=ci.CLASS_ID ");
		sql.append(" where ci.STATE=1 and sc.STATE=1 and  sc.SCH_ID="+schId+" and sc.YEAR_ID="+yearId+" ) ");
		Cursor c= db.rawQuery(sql.toString(), null);
		if(c.moveToFirst()){
			classId=c.getLong(c.getColumnIndex("CLASS_ID"));
		}
		c.close();
		return classId;
	}
	/**
	 * Exact match on the year name. Only id and name are filled, and the result is null when no
	 * row matches.
	 */
	public AcademicYearInfo getAcademicYearInfo(String name) {
		AcademicYearInfo academicYearInfo = null;
		String sql = " select YEAR_ID,YEAR_NAME FROM  academic_year_info   WHERE YEAR_NAME=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if (c.moveToFirst()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
		}
		c.close();
		return academicYearInfo;
	}
	
	/**
	 * Same fields as the lookup by name, but by id; null when the id is unknown.
	 */
	public AcademicYearInfo getAcademicYearInfo(long yearId) {
		AcademicYearInfo academicYearInfo = null;
		String sql = " select YEAR_ID,YEAR_NAME FROM  academic_year_info   WHERE YEAR_ID=" + yearId + "";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
		}
		c.close();
		return academicYearInfo;
	}

	
	
	/**
	 * Largest roll number in a year and class, narrowed to one section when sectionId is positive.
	 * The school is not part of the filter. A null sectionId throws on unboxing.
	 */
	public long getMaxRollNUmber(long yearId , long classId, Long sectionId){
		long rollNumber =0;
		String sql=" select MAX(ROLL_NUMBER) MAX_ROLL from student_info where YEAR_ID="+yearId+" AND CLASS_ID="+classId;
	
		if(sectionId >0 )
		sql+=" AND SECTION_ID="+sectionId;
		
		Cursor c= db.rawQuery(sql, null);
		if(c.moveToFirst()){
			rollNumber= c.getLong(c.getColumnIndex("MAX_ROLL"));
		
		}
		c.close();
		return rollNumber;
	}
	
	/**
	 * Next local key for a table: one above the largest key below -100, starting from -1000000 + 1
	 * = -999999 when there is none. For example, keys -999999, -999998, 12 and 40 give -999997,
	 * because the positive keys are outside the filter. PRIMARY_KEY_START_POINT is returned only
	 * when the query gives no row.
	 */
	public long getNextId(String tableName,String columnName){
		long id=PRIMARY_KEY_START_POINT;
		String sql=" select IFNULL(MAX("+columnName+"),-1000000)+1  ID from "+tableName+" where "+columnName+"<-100";
		Cursor c= db.rawQuery(sql, null);
		Log.e("getReligions : ", sql);
		if(c.moveToFirst()){
			id= c.getLong(c.getColumnIndex("ID"));
		
		}
		c.close();
		return id;
	}
	/**
	 * Next student code for a 6-character prefix: the prefix plus the last four digits of the
	 * highest matching code, plus incrementBy, padded with zeros to four digits. For example,
	 * prefix "ABC123" with highest code "ABC1230041" and incrementBy 1 gives "ABC1230042". With no
	 * match it gives "ABC1230001". Only four digits are kept, so 9999 + 1 gives "0000".
	 */
	public String getNextStudentCode(String prefix,int incrementBy){
		String code=null;
		
		String sql=" SELECT CASE WHEN MAX(STD_CODE) IS NULL THEN ? || '0001'  ELSE ? || substr('0000' || " +
				"cast(substr(MAX(STD_CODE),-4,4)+"+incrementBy+" as text), -4,4) END AS STD_CODE " +
				"FROM student_basic_info where substr(STD_CODE,1 ,6)=? ";
				
		String prefixArg = String.valueOf(prefix);
		// The same prefix fills all three placeholders: both branches of the CASE and the substr
		// filter.
		Cursor c= db.rawQuery(sql, new String[] { prefixArg, prefixArg, prefixArg });
		if(c.moveToFirst()){
			code= c.getString(c.getColumnIndex("STD_CODE"));
		
		}
		c.close();
		return code;
	}

    /**
     * Promotion progress per class and section of the previous year, one JSON row each with
     * lowercase keys. LAST_YEAR_TOTAL counts active students. ACTION_COMPLETE counts those with a
     * history row for their last-year enrollment, split into completed, left, promoted and not
     * promoted. A student of class 3 moved to class 4 counts as promoted; moved to 3 or lower, as
     * not promoted.
     */
    public JSONArray getPromotionStatus(long lastYearId, long currentYearId, long schoolId) {

        JSONArray jsonRows = new JSONArray();

        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT ci.CLASS_ID,ci.CLASS_NAME,s.SECTION_ID,");
        // The label reads "Section : " followed by the name, or '' for a class without sections.
        sql.append(" CASE WHEN s.SECTION_NAME IS NULL THEN \t'' ELSE 'Section : '|| s.SECTION_NAME END  SECTION_NAME, ");
        sql.append(" i.LAST_YEAR_TOTAL, i.ACTION_COMPLETE ,i.SCHOOLING_COMPLETE,i.LEFT_OUT,i.NOT_PROMOTED_CLASS ,i.PROMOTED_CLASS ");
        sql.append(" FROM (Select lsi.CLASS_ID,lsi.SECTION_ID, ");

        sql.append(" Sum(CASE WHEN lsi.std_id > 0 THEN 1 ELSE 0 END) LAST_YEAR_TOTAL, ");
        sql.append(" Sum(CASE WHEN csi.std_id > 0 THEN 1 ELSE 0 END) ACTION_COMPLETE, ");

        sql.append(" Sum(CASE WHEN csi.SCHOOLING_COMPLETE = 1 THEN 1 ELSE 0 END) SCHOOLING_COMPLETE , ");
        sql.append(" Sum(CASE WHEN csi.LEFT_OUT = 1 THEN 1 ELSE 0 END) LEFT_OUT , ");

        sql.append(" Sum(CASE WHEN csi.SCHOOLING_COMPLETE = 0 AND csi.LEFT_OUT = 0  AND lsi.class_id >= csi.ENROLL_CLASS_ID THEN 1 ELSE 0 END)  NOT_PROMOTED_CLASS, ");
        sql.append(" Sum(CASE WHEN csi.SCHOOLING_COMPLETE = 0 AND csi.LEFT_OUT = 0 AND  lsi.class_id < csi.ENROLL_CLASS_ID THEN 1 ELSE 0 END) PROMOTED_CLASS   ");

        sql.append(" FROM student_info lsi ");
        // The year, school and active-student filters sit in the ON clause of an inner join, so
        // they act as filters on the previous-year enrollments.
        sql.append(" JOIN student_basic_info sbi ON sbi.STD_ID=lsi.STD_ID AND sbi.STATE=1 AND lsi.YEAR_ID=" + lastYearId + " and lsi.SCH_ID=" + schoolId);
        sql.append(" LEFT JOIN student_year_change_hist csi on lsi.STD_ID=csi.STD_ID  and csi.ENROLL_ID=lsi.ENROLL_ID ");
        sql.append(" GROUP BY lsi.CLASS_ID ,lsi.SECTION_ID ORDER BY lsi.CLASS_ID ASC,lsi.SECTION_ID ASC) AS i ");
        sql.append(" JOIN class_info ci ON ci.CLASS_ID =i.CLASS_ID  LEFT JOIN section s ON s.SECTION_ID =i.SECTION_ID");

        Log.e("getPromotionStatus ", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonRows;
    }


    /**
     * Lists previous-year students of one class and section who have no year-change history row
     * yet, with empty form fields for the promotion screen. When lastExamId is positive, each
     * student's gpa, grade and total marks from that exam are added. The keys come back in
     * lowercase, for example last_enroll_id, which saveStudentEnrollMent reads.
     */
    public JSONArray getEnrollmentStatus(long schoolId, long lastYearId, long lastClassId, long lastSectionId,
                                         long currentYearId, long currentClassId, long currentSectionId, long lastExamId) {

        JSONArray jsonRows = new JSONArray();
        StringBuffer sql = new StringBuffer();

        sql.append(" select ");
        if (lastExamId > 0) {
            sql.append(" erei.GPA gpa, erei.GRADE_ID,erei.STD_ID,  erei.TOTAL_MARKS mark,");
        }
        sql.append(" last.std_id std_id, ");
        sql.append(" last.std_code std_code, ");
        sql.append(" last.std_name std_name, ");
        sql.append(" last.image_path image_path, ");
        sql.append(" last.year_id last_year_id , ");
        sql.append(" last.enroll_id last_enroll_id, ");
        sql.append(" last.class_id last_class_id, ");
        sql.append(" last.roll_number last_roll_number, ");
        sql.append(" last.section_id last_section_id, ");

        sql.append(" NULL current_year_id , ");
        sql.append(" NULL current_enroll_id, ");
        sql.append(" NULL current_class_id, ");
        sql.append(" NULL current_roll_number, ");
        sql.append(" NULL current_section_id ,");
        // is_edit and is_comment_edit start as '0', so saveStudentEnrollMent writes a remark only
        // after the form sets is_comment_edit to "1".
        sql.append(" '' marks,'' grade_point,'' roll,'0' is_edit,'' comment, '0' is_comment_edit ");

        sql.append(" from (select si.enroll_id,si.std_id,sbi.std_code,sbi.std_name , ");
        sql.append(" si.year_id,si.class_id,si.sch_id,si.roll_number,si.section_id ,iv.image_path ");
        sql.append(" from (select * from student_info where year_id=" + lastYearId + " and sch_id=" + schoolId + " and class_id=" + lastClassId);
        if (lastSectionId > 0) {
            sql.append(" and section_id =" + lastSectionId);
        }
        sql.append(" ) si ");

        sql.append(" join student_basic_info sbi on si.std_id=sbi.std_id and sbi.state=1 ");
        sql.append(" left join image_vault iv on iv.img_ref=sbi.img_ref ) last ");

        sql.append(" LEFT JOIN student_year_change_hist csi on last.STD_ID=csi.STD_ID  and csi.ENROLL_ID=last.ENROLL_ID ");
        if (lastExamId > 0) {
            sql.append("  LEFT JOIN exam_result_info erei ON erei.STD_ID=last.STD_ID AND erei.YEAR_ID=last.YEAR_ID AND erei.EXAM_ID=" + lastExamId);
        }
        // csi.ENROLL_ID IS NULL keeps only enrollments with no history row, so students already
        // processed drop out of the list.
        sql.append(" where csi.ENROLL_ID IS NULL  order by last.roll_number ");

        Log.e("getEnrollmentStatus ", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonRows;
    }

    /**
     * The TBL_ID of a table for one sync type. It is -1 when the entry is missing, and saveSyncUp
     * rejects that value.
     */
    public long getTableNo(String TableName,String syncType) {
        long id = -1;
        String sql = " select TBL_ID from sync_ref_table where SYNC_TYPE=? AND TBL_NAME=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(syncType), String.valueOf(TableName)});
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("TBL_ID"));
        }
        cursor.close();
        return id;
    }


    /**
     * Picker list of the classes the school runs in the year, with a leading "Select Class" entry
     * keyed "NULL". When there is no class, a single "N/A" entry is returned. GROUP BY gives one
     * entry per class even when it has several sections.
     */
    public ArrayList<KeyValue> getClassInfos(long schoolId, long yearId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select c.CLASS_ID,c.CLASS_NAME,c.CLASS_CODE from class_info c  JOIN school_class s on c.CLASS_ID=s.CLASS_ID  where c.STATE=1 AND s.STATE=1 AND s.SCH_ID=" + schoolId + " and s.YEAR_ID=" + yearId + " GROUP BY s.CLASS_ID Order BY c.CLASS_CODE ASC ";
        Log.e("SELECT getClassInfos : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Class");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                keyValue.setValue("" + cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                keyValue.setCode("" + cursor.getString(cursor.getColumnIndex("CLASS_CODE")));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }
    /**
     * Like getClassInfos, but the leading entry is "Overall" with key "0" and code "000". That key
     * is the "0" that getSchoolVisitedClassNames and getTodayTotalPresent treat as all classes.
     */
    public ArrayList<KeyValue> getClassForSchoolVisitInfos(long schoolId, long yearId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select c.CLASS_ID,c.CLASS_NAME,c.CLASS_CODE from class_info c  JOIN school_class s on c.CLASS_ID=s.CLASS_ID  where c.STATE=1 AND s.STATE=1 AND s.SCH_ID=" + schoolId + " and s.YEAR_ID=" + yearId + " GROUP BY s.CLASS_ID Order BY c.CLASS_CODE ASC ";
        Log.e("SELECT getClassInfos : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("0");
            keyValue.setValue("Overall");
            keyValue.setCode("000");
            keyValues.add(keyValue);
            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                keyValue.setValue("" + cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                keyValue.setCode("" + cursor.getString(cursor.getColumnIndex("CLASS_CODE")));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }
    /**
     * Sections of a class in the year, read by position, with a leading "Select" entry, or a
     * single "No section" entry when the class has none.
     */
    public ArrayList<KeyValue> getSectionInfos(long schoolId, long classId, long yearId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select s.section_id,s.section_name,s.section_desc from section s  join school_class sc on sc.SECTION_ID=s.SECTION_ID where sc.YEAR_ID=" + yearId + " and sc.STATE=1 AND sc.SCH_ID=" + schoolId + " and sc.CLASS_ID=" + classId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(0));
                keyValue.setValue("" + cursor.getString(1));
                keyValue.setCode("" + cursor.getString(2));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No section");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    /**
     * Exams on the class's active routine for the year, newest SEQUENCE first, with a leading
     * "Select Exam" entry or a single "No exam" entry. Keys are exam ids and codes are empty.
     */
    public ArrayList<KeyValue> getExamInfos(long yearId, long schoolId, long classId, long sectionId, boolean isHeld) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select eri.EXAM_ID, ei.EXAM_NAME from exam_routine_info eri LEFT JOIN exam_info ei on eri.EXAM_ID = ei.EXAM_ID WHERE eri.YEAR_ID=" + yearId + " AND eri.STATE=1 AND eri.SCH_ID=" + schoolId;
        sql = sql + " AND eri.CLASS_ID=" + classId;
        sql = sql + " GROUP BY eri.exam_id,ei.exam_name ORDER BY ei.SEQUENCE DESC";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(0));
                keyValue.setValue("" + cursor.getString(1));
                keyValue.setCode("");
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    /**
     * Same list limited to exams whose type has IS_IMPACTFUL=0. The filter on the left-joined
     * exam_type also drops exams with no type row.
     */
    public ArrayList<KeyValue> getExamInfosForAssessment(long yearId, long schoolId, long classId, long sectionId, boolean isHeld) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select eri.EXAM_ID, ei.EXAM_NAME from exam_routine_info eri  LEFT JOIN exam_info ei on eri.EXAM_ID = ei.EXAM_ID LEFT JOIN exam_type et on ei.EXAM_TYPE_ID = et.EXAM_TYPE_ID  WHERE eri.YEAR_ID=" + yearId + " AND eri.STATE=1  AND eri.SCH_ID=" + schoolId + " AND et.IS_IMPACTFUL=0";
        sql = sql + " AND eri.CLASS_ID=" + classId;
        sql = sql + " GROUP BY eri.exam_id,ei.exam_name ORDER BY ei.SEQUENCE DESC";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(0));
                keyValue.setValue("" + cursor.getString(1));
                keyValue.setCode("");
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    /**
     * Years of the school, running year first and then by name descending. The code holds
     * RUNNING_STATE and the ref holds the full AcademicYearInfo. There is no "Select" entry, but a
     * single "No Academic Year" entry when there are no years.
     */
    public ArrayList<KeyValue> getAcademicYears(long schoolId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = "select ayi.YEAR_ID YEAR_ID ,ayi.YEAR_NAME,ayi.YEAR_START_DATE YEAR_START_DATE, ayi.YEAR_END_DATE  YEAR_END_DATE  ,ay.RUNNING_STATE RUNNING_STATE from academic_year_info ayi JOIN academic_year ay on ayi.YEAR_ID=ay.YEAR_ID where ay.SCH_ID=" + schoolId + " order BY ay.RUNNING_STATE DESC , ayi.YEAR_NAME DESC ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                AcademicYearInfo academicYearInfo = new AcademicYearInfo();
                academicYearInfo.setYearId(cursor.getLong(cursor.getColumnIndex("YEAR_ID")));
                academicYearInfo.setYearName(cursor.getString(cursor.getColumnIndex("YEAR_NAME")));
                academicYearInfo.setStartTime(cursor.getString(cursor.getColumnIndex("YEAR_START_DATE")));
                academicYearInfo.setEndTime(cursor.getString(cursor.getColumnIndex("YEAR_END_DATE")));

                KeyValue keyValue = new KeyValue();
                keyValue.setKey("" + academicYearInfo.getYearId());
                keyValue.setValue("" + academicYearInfo.getYearName());
                keyValue.setCode(cursor.getString(cursor.getColumnIndex("RUNNING_STATE")));
                keyValue.setRef(academicYearInfo);
                keyValues.add(keyValue);

            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No Academic Year");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    /**
     * Runs the SQL that the model supplies and uses the first column as key, value and code, after
     * a leading "Select" entry. A single "N/A" entry is returned when there is no row.
     */
    public ArrayList<KeyValue> getEnem(Model model) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = model.getSelectSql(null);
        Log.e("Enum SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey(cursor.getString(0));
                keyValue.setValue(cursor.getString(0));
                keyValue.setCode(cursor.getString(0));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    /**
     * Gender options whose age range contains ageInyear: the key is the stored GENDER code and the
     * value is the label. For example, age 8 matches a row with AGE_START 0 and AGE_END 12.
     */
    public ArrayList<KeyValue> getGender(long ageInyear) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " SELECT GENDER_LABEL ,GENDER FROM gender_label_age_boundary WHERE AGE_START<=" + ageInyear + " AND AGE_END>=" + ageInyear;
        Log.e("getGender SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey(cursor.getString(1));
                keyValue.setValue(cursor.getString(0));
                keyValue.setCode(cursor.getString(0));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    /**
     * All absence reason labels in the table's stored order; empty list when none.
     */
    public ArrayList<String> getAbsentReason() {
        ArrayList<String> keyValues = new ArrayList<>();

        String sql = " select ABSENCE_REASON from enum_absence_reason_labels ";
        Log.e("getAbsentReason SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                keyValues.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return keyValues;
    }

    /**
     * Roll numbers already used in a year, class and, for a positive sectionId, a section. They
     * are read as strings, such as "12", so callers must compare them as text.
     */
    public Set getRollNUmbers(long schId, long yearId, long classId, long sectionId) {
        Set set = new HashSet();

        String sql = " select ROLL_NUMBER from student_info where SCH_ID=" + schId + " and YEAR_ID=" + yearId + " and CLASS_ID=" + classId;
        if (sectionId > 0) {
            sql += " and SECTION_ID=" + sectionId;
        }
        Log.e("getRollNUmbers SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                set.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return set;
    }

    /**
     * The pending (STATE=0) upload entry for one row of one table, or null. saveSyncUp uses it to
     * decide between insert and update.
     */
    public SyncUp getSyncUpNotSend(long tableId, long rowId) {
        SyncUp syncUp = null;

        String sql = " select SYNC_ID,TBL_ID,ROW_ID,CREATE_TIME,LAST_UPDATE_TIME,SYNC_TIME, COMPLETE_TIME,NO_OF_TRY,REF_NO,STATE , ACTION_FLAG " +
                " from sync_up where TBL_ID=" + tableId + " AND ROW_ID=" + rowId + " AND STATE=0 ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            syncUp = new SyncUp();
            syncUp.setSyncId(cursor.getLong(cursor.getColumnIndex("SYNC_ID")));
            syncUp.setTblId(cursor.getLong(cursor.getColumnIndex("TBL_ID")));
            syncUp.setRowId(cursor.getLong(cursor.getColumnIndex("ROW_ID")));
            syncUp.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
            syncUp.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE_TIME")));
            syncUp.setSyncTime(cursor.getLong(cursor.getColumnIndex("SYNC_TIME")));
            syncUp.setCompleteTime(cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME")));
            syncUp.setNoOfTry(cursor.getLong(cursor.getColumnIndex("NO_OF_TRY")));
            syncUp.setRefNo(cursor.getString(cursor.getColumnIndex("REF_NO")));
            syncUp.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
            syncUp.setActionFlag(cursor.getString(cursor.getColumnIndex("ACTION_FLAG")));
        }

        cursor.close();
        return syncUp;
    }

    /**
     * One sync_up entry by SYNC_ID, with the table name and primary key column from
     * sync_ref_table. The inner join drops an entry whose TBL_ID has no reference row, which gives
     * null.
     */
    public SyncUp getSyncUp(long key) {

        SyncUp syncUp = null;

        String sql = "  select   su.SYNC_ID,su.TBL_ID,su.ROW_ID,su.CREATE_TIME,su.ACTION_FLAG,su.LAST_UPDATE_TIME,su.SYNC_TIME," +
                "    su.COMPLETE_TIME,su.NO_OF_TRY,su.REF_NO,STATE  , srt.TBL_NAME,srt.PRIMARY_KEY " +
                " from sync_up su  JOIN sync_ref_table srt on srt.TBL_ID=su.TBL_ID " +
                "   where su.SYNC_ID=" + key;

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            syncUp = new SyncUp();

            syncUp.setSyncId(cursor.getLong(cursor.getColumnIndex("SYNC_ID")));
            syncUp.setTblId(cursor.getLong(cursor.getColumnIndex("TBL_ID")));
            syncUp.setRowId(cursor.getLong(cursor.getColumnIndex("ROW_ID")));
            syncUp.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
            syncUp.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE_TIME")));
            syncUp.setSyncTime(cursor.getLong(cursor.getColumnIndex("SYNC_TIME")));
            syncUp.setCompleteTime(cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME")));
            syncUp.setNoOfTry(cursor.getLong(cursor.getColumnIndex("NO_OF_TRY")));
            syncUp.setRefNo(cursor.getString(cursor.getColumnIndex("REF_NO")));
            syncUp.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
            syncUp.setActionFlag(cursor.getString(cursor.getColumnIndex("ACTION_FLAG")));
            syncUp.setTableName(cursor.getString(cursor.getColumnIndex("TBL_NAME")));
            syncUp.setPrimaryKey(cursor.getString(cursor.getColumnIndex("PRIMARY_KEY")));

        }
        cursor.close();
        return syncUp;
    }


    /**
     * Builds the upload payload for one table: every pending entry joined to its row by primary
     * key, oldest change first. Each row carries SYNC_UP_REF_NO and SYNC_UP_ACTION_FLAG.
     * Afterwards each included entry gets SYNC_TIME set and NO_OF_TRY raised, but STATE stays 0
     * until updateSyncUp records completion. An entry whose row no longer exists is left out by
     * the inner join.
     */
    public JSONArray getTablesData(SyncRefTable syncRefTable) {

        JSONArray rows = new JSONArray();

        String sql = "";

        try {


            if (syncRefTable.getTblName().equalsIgnoreCase("school_visit_class_info")) {

                sql = " select su.SYNC_ID SYNC_UP_REF_NO ,su.ACTION_FLAG SYNC_UP_ACTION_FLAG , x.*  from sync_up su " +
                        " join " + syncRefTable.getTblName() + "  x" +
                        " on su.ROW_ID=x." + syncRefTable.getPrimaryKey() +
                        " WHERE TBL_ID=" + syncRefTable.getTblId() + " AND su.state=0 ORDER by su.LAST_UPDATE_TIME ";
            } else {

                sql = " select su.SYNC_ID SYNC_UP_REF_NO ,su.ACTION_FLAG SYNC_UP_ACTION_FLAG , x.*  from sync_up su " +
                        " join " + syncRefTable.getTblName() + "  x" +
                        " on su.ROW_ID=x." + syncRefTable.getPrimaryKey() +
                        " WHERE TBL_ID=" + syncRefTable.getTblId() +
                        " AND su.state=0 ORDER by su.LAST_UPDATE_TIME ";

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        Log.e("getTablesData ", sql);

        Cursor cursor = db.rawQuery(sql, null);

        try {
            rows = toJsonArray(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();


        ArrayList<Long> syncIds = new ArrayList<Long>();
        for (int x = 0; x < rows.length(); x++) {
            try {

                // toJsonArray lowercases column names, so the alias is read in lowercase here.
                syncIds.add(rows.getJSONObject(x).getLong("SYNC_UP_REF_NO".toLowerCase()));
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        if (syncRefTable.getTblName().equalsIgnoreCase("school_visit_class_info")) {
            Log.e("sss", "ddd");
        }
        updateSyncUpOnSync(syncIds);

        return rows;

    }

    /**
     * Per-agent latest UPDATE_TIME of a table, as k and v string pairs, the same shape as a
     * version reference. For example, agents 5 and 7 give
     * [{"k":"5","v":"170"},{"k":"7","v":"165"}]. The table name is concatenated into the SQL.
     */
    public JSONArray getTableAgentIdUpdateTime(String tblName) {

        JSONArray keys = new JSONArray();


        String sql = " select AGENT_ID AS k , MAX(UPDATE_TIME) AS v from " + tblName + " GROUP BY AGENT_ID ";


        Cursor cursor = db.rawQuery(sql, null);
        try {
            keys = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        cursor.close();


        return keys;
    }


    /**
     * Turns every row into a JSON object with lowercase keys and string values, so numbers arrive
     * as text, such as "12". A NULL column gives null, and JSONObject.put with null removes the
     * key, so the key is absent. When two columns share a name, the later one wins.
     */
    private JSONArray toJsonArrayString(Cursor cursor) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    String columnName = cursor.getColumnName(i);

                    String columnValue = cursor.getString(i);

                    rowObject.put(columnName.toLowerCase(), columnValue);
                }
                jsonArray.put(rowObject);
            } while (cursor.moveToNext());
        }

        return jsonArray;
    }


    /**
     * Like toJsonArrayString but keeps the column type: integers as long, floats as double, text
     * as string. NULL columns are skipped, so the key is missing rather than null.
     */
    private JSONArray toJsonArray(Cursor cursor) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    String columnName = cursor.getColumnName(i);

                    // The value type is taken from the column itself.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;

                        case Cursor.FIELD_TYPE_INTEGER:
                            rowObject.put(columnName.toLowerCase(), cursor.getLong(i));
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            // Reading float value from database.
                            rowObject.put(columnName.toLowerCase(), cursor.getDouble(i));
                            break;

                        case Cursor.FIELD_TYPE_STRING:
                            // Reading string type data.
                            rowObject.put(columnName.toLowerCase(), cursor.getString(i));
                            break;

                        case Cursor.FIELD_TYPE_BLOB:
                            // Reading string type data.
                            rowObject.put(columnName.toLowerCase(), cursor.getString(i));
                            break;

                        default:
                            rowObject.put(columnName.toLowerCase(), cursor.getString(i));
                            break;
                    }

                }
                jsonArray.put(rowObject);
            } while (cursor.moveToNext());
        }
        return jsonArray;
    }


    /**
     * Upload entries in the given state for tables that have an upload ('U') reference, ordered by
     * sync priority ascending and then by last change. st is concatenated as a number.
     */
    public ArrayList<SyncUp> getSyncUps(long st) {

        String sql;

        ArrayList<SyncUp> syncUps = new ArrayList<SyncUp>();

        sql = " select su.SYNC_ID,su.TBL_ID,srt.TBL_NAME,srt.PRIMARY_KEY,su.ROW_ID,su.CREATE_TIME,su.LAST_UPDATE_TIME," +
                "su.SYNC_TIME, su.COMPLETE_TIME,su.NO_OF_TRY,su.REF_NO,su.STATE ,su.ACTION_FLAG  from sync_up su " +
                " join sync_ref_table srt on su.TBL_ID=srt.TBL_ID and srt.SYNC_TYPE='U' " +
                " where su.state=" + st + " ORDER by srt.SYNC_PRIORITY, su.LAST_UPDATE_TIME ";

        Log.e("getSyncUps", sql);

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                SyncUp syncUp = new SyncUp();

                syncUp.setSyncId(cursor.getLong(cursor.getColumnIndex("SYNC_ID")));
                syncUp.setTblId(cursor.getLong(cursor.getColumnIndex("TBL_ID")));
                syncUp.setRowId(cursor.getLong(cursor.getColumnIndex("ROW_ID")));
                syncUp.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
                syncUp.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE_TIME")));
                syncUp.setSyncTime(cursor.getLong(cursor.getColumnIndex("SYNC_TIME")));
                syncUp.setCompleteTime(cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME")));
                syncUp.setNoOfTry(cursor.getLong(cursor.getColumnIndex("NO_OF_TRY")));
                syncUp.setRefNo(cursor.getString(cursor.getColumnIndex("REF_NO")));
                syncUp.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
                syncUp.setTableName(cursor.getString(cursor.getColumnIndex("TBL_NAME")));
                syncUp.setPrimaryKey(cursor.getString(cursor.getColumnIndex("PRIMARY_KEY")));
                syncUp.setActionFlag(cursor.getString(cursor.getColumnIndex("ACTION_FLAG")));
                syncUps.add(syncUp);


            }
            while (cursor.moveToNext());

        }


        cursor.close();
        return syncUps;


    }

    /**
     * Queues a row for upload. tblId below 1 returns -1. When a pending entry for the row already
     * exists, only LAST_UPDATE_TIME is refreshed and the updated row count (1) is returned, so the
     * first action flag stays: a row inserted and then edited before upload keeps "I". Otherwise a
     * new entry with STATE 0 is inserted and its row id, or -1, is returned. Callers treat a
     * result below 1 as failure.
     */
    public long saveSyncUp(long tblId, long rowId, String actionFlag) {

        if (tblId < 1)
            return -1;


        long createTime = Calendar.getInstance().getTimeInMillis();

        SyncUp syncUp = getSyncUpNotSend(tblId, rowId);


        if (syncUp == null) {
            ContentValues cv = new ContentValues();
            cv.put("TBL_ID", tblId);
            cv.put("ROW_ID", rowId);
            cv.put("CREATE_TIME", createTime);
            cv.put("LAST_UPDATE_TIME", createTime);
            cv.put("STATE", "0");
            cv.put("ACTION_FLAG", actionFlag);

            return db.insert("sync_up", null, cv);
        } else {
            ContentValues cv = new ContentValues();

            cv.put("LAST_UPDATE_TIME", createTime);

            String where = " SYNC_ID=" + syncUp.getSyncId() + " ";

            return db.update("sync_up", cv, where, null);
        }

    }


    /**
     * Replaces a key value in one column. oldKey is concatenated unquoted, so it must be numeric
     * text. For example, oldKey "-999990" and newKey "1234" move that row to 1234. Returns the
     * number of rows changed.
     */
    public long updateTableKey(String table, String columnName, String oldKey, String newKey) {

        ContentValues cv = new ContentValues();
        cv.put(columnName, newKey);

        String where = columnName + " = " + oldKey;

        return db.update(table, cv, where, null);

    }


    /**
     * Records the result of one upload attempt. State 1 marks it complete, with the time and the
     * server reference; any other state only stamps SYNC_TIME and adds one to NO_OF_TRY. Returns
     * the number of rows updated.
     */
    public long updateSyncUp(SyncUp syncUp) {
        long updateTime = Calendar.getInstance().getTimeInMillis();

        ContentValues cv = new ContentValues();

        if (syncUp.getState() == 1) {
            cv.put("COMPLETE_TIME", updateTime);
            cv.put("STATE", syncUp.getState());
            cv.put("REF_NO", syncUp.getRefNo());
        } else {
            cv.put("SYNC_TIME", updateTime);
            cv.put("NO_OF_TRY", syncUp.getNoOfTry() + 1);
        }

        String where = " SYNC_ID=" + syncUp.getSyncId() + " ";

        return db.update("sync_up", cv, where, null);

    }

    /**
     * Marks many entries as attempted in one statement. For example, ids 4, 9 and 12 give "SYNC_ID
     * in (4,9,12)". An empty or null list returns without touching the database, and SQL errors
     * are only printed.
     */
    public void updateSyncUpOnSync(ArrayList<Long> syncIds) {

        if (syncIds == null || syncIds.size() < 1) {
            return;
        }

        try {

            long updateTime = Calendar.getInstance().getTimeInMillis();

            String ids = TextUtils.join(",", syncIds);

            String sql = " UPDATE  sync_up set SYNC_TIME=" + updateTime + ",NO_OF_TRY=NO_OF_TRY+1 where SYNC_ID in (" + ids + ")";

            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The school's teacher attendance times, or null. Time.valueOf expects "hh:mm:ss" text; a
     * value in another form, or NULL, throws out of this method.
     */
    public TeacherAttendanceCutoffTime getTeacherAttendanceCutoffTime(long schId)
    {
        TeacherAttendanceCutoffTime teacherAttendanceCutoffTime = null;

        String where = " WHERE SCH_ID=" + schId  ;

        String sql = " select SCH_ID, ATTENDANCE_CUTOFF_TIME,  ATTENDANCE_ELIGIBLE_START_TIME,  ATTENDANCE_ELIGIBLE_END_TIME  from teacher_attendance_cutoff_time ";

        sql = sql + where ;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            teacherAttendanceCutoffTime = new TeacherAttendanceCutoffTime();

            teacherAttendanceCutoffTime.setSchId(cursor.getLong(cursor.getColumnIndex("SCH_ID")));
            teacherAttendanceCutoffTime.setAttendanceCutoffTime(Time.valueOf(cursor.getString(cursor.getColumnIndex("ATTENDANCE_CUTOFF_TIME"))));
            teacherAttendanceCutoffTime.setAttendanceEligibleStartTime(Time.valueOf(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_START_TIME"))));
            teacherAttendanceCutoffTime.setAttendanceEligibleEndTime(Time.valueOf(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_END_TIME"))));
        }

        cursor.close();

        return  teacherAttendanceCutoffTime;

    }


    /**
     * The first version row whose number is at least currentVersionNumber, in stored order, or
     * null when there is none.
     */
    public AppVersionHistory getVersionHistory(long currentVersionNumber) {

        String sql = "  SELECT VERSION_ID, " +
                "       VERSION_NAME, " +
                "       VERSION_NUMBER, " +
                "       UPDATE_NOTIFICATION, " +
                "       UPDATE_DESC, " +
                "       VERSION_DESC, " +
                "       APP_NAME, " +
                "       INSTALL_DATE , " +
                "       OPEN_DATE , " +
                "       APP_PATH_LOCAL , " +
                "       SEND_FLAG , " +
                "        APP_PATH , " +
                "       INSTALL_FLAG " +
                "  FROM app_version_history " +
                "  WHERE " +
                "   VERSION_NUMBER >= " + currentVersionNumber + "";

        Cursor cursor = db.rawQuery(sql, null);

        AppVersionHistory appVersionHistory = null;

        if (cursor.moveToFirst()) {

            appVersionHistory = new AppVersionHistory();

            appVersionHistory.setVersionId(cursor.getLong(cursor.getColumnIndex("VERSION_ID")));
            appVersionHistory.setVersionName(cursor.getString(cursor.getColumnIndex("VERSION_NAME")));
            appVersionHistory.setVersionNumber(cursor.getLong(cursor.getColumnIndex("VERSION_NUMBER")));
            appVersionHistory.setVersionDesc(cursor.getString(cursor.getColumnIndex("VERSION_DESC")));
            appVersionHistory.setAppName(cursor.getString(cursor.getColumnIndex("APP_NAME")));

            appVersionHistory.setAppPath(cursor.getString(cursor.getColumnIndex("APP_PATH")));
            appVersionHistory.setInstallFlag(cursor.getString(cursor.getColumnIndex("INSTALL_FLAG")));
            appVersionHistory.setInstallDate(cursor.getString(cursor.getColumnIndex("INSTALL_DATE")));
            appVersionHistory.setOpenDate(cursor.getString(cursor.getColumnIndex("OPEN_DATE")));
            appVersionHistory.setAppPathLocal(cursor.getString(cursor.getColumnIndex("APP_PATH_LOCAL")));
            appVersionHistory.setSendFlag(cursor.getLong(cursor.getColumnIndex("SEND_FLAG")));
            appVersionHistory.setUpdateDesc(cursor.getString(cursor.getColumnIndex("UPDATE_DESC")));
            appVersionHistory.setNotification(cursor.getString(cursor.getColumnIndex("UPDATE_NOTIFICATION")));

            Log.e("AppVersionHistory", appVersionHistory.toString());


        }
        cursor.close();
        return appVersionHistory;
    }


   /**
    * Keeps a single version row: the table is cleared, then the received version is stored with
    * INSTALL_FLAG "RECEIVED". The two statements are not wrapped in a transaction.
    */
   public void saveAppVersionHistoryOnReceived(AppVersionHistory appVersionHistory) {

        db.delete("app_version_history", null, null);

        ContentValues cv = new ContentValues();

        cv.put("VERSION_ID", appVersionHistory.getVersionId());
        cv.put("VERSION_NAME", appVersionHistory.getVersionName());
        cv.put("VERSION_DESC", appVersionHistory.getVersionDesc());
        cv.put("VERSION_NUMBER", appVersionHistory.getVersionNumber());

        cv.put("APP_NAME", appVersionHistory.getAppName());
        cv.put("LANG_CODE", appVersionHistory.getLangCode());
        cv.put("APP_PATH", appVersionHistory.getAppPath());

        cv.put("RELEASE_DATE", appVersionHistory.getReleaseDate());
        cv.put("UPDATE_DESC", appVersionHistory.getUpdateDesc());
        cv.put("UPDATE_NOTIFICATION", appVersionHistory.getNotification());
        cv.put("INSTALL_FLAG", "RECEIVED");

        db.insert("app_version_history", null, cv);


    }


    /**
     * Records install progress. "INSTALLED" also stores the install date and "OPENED" stores the
     * open date and local path, and both reset SEND_FLAG to 0. Any other flag changes only
     * INSTALL_FLAG. Returns the number of rows updated.
     */
    public int updateAppVersionHistory(AppVersionHistory appVersionHistory) {

        ContentValues cv = new ContentValues();

        cv.put("INSTALL_FLAG", appVersionHistory.getInstallFlag());

        if (appVersionHistory.getInstallFlag().equals("INSTALLED")) {
            cv.put("INSTALL_DATE", "" + appVersionHistory.getInstallDate());
            cv.put("SEND_FLAG", 0);
        } else if (appVersionHistory.getInstallFlag().equals("OPENED")) {
            cv.put("OPEN_DATE", "" + appVersionHistory.getOpenDate());
            cv.put("APP_PATH_LOCAL", "" + appVersionHistory.getAppPathLocal());
            cv.put("SEND_FLAG", 0);
        }

        return db.update("app_version_history", cv, "VERSION_ID=?", new String[]{Long.toString(appVersionHistory.getVersionId())});

    }

    /**
     * Sets SEND_FLAG to 1 for the version. Returns the number of rows updated, 0 when the id is
     * unknown.
     */
    public int updateAppVersionHistorySendFlag(long versionId) {
        ContentValues cv = new ContentValues();

        cv.put("SEND_FLAG", 1);

        return db.update("app_version_history", cv, "VERSION_ID=?", new String[]{Long.toString(versionId)});

    }


    /**
     * Inserts a login record and queues the row id that insert returns, with "I". It returns false
     * and rolls back when queueing fails or anything throws.
     */
    public boolean loginAccessLog(AccessLog accessLog) {

        try {

            long dateTime = Calendar.getInstance().getTimeInMillis();

            db.beginTransaction();

            ContentValues cv = new ContentValues();

            long key = getNextId("access_log", "ACCESS_ID");

            cv.put("ACCESS_ID", key);
            cv.put("LOGIN_TIME", accessLog.getLoginTime());
            cv.put("STATE", accessLog.getState());
            cv.put("USER_ID", accessLog.getUserId());
            cv.put("MODULE_ID", accessLog.getModuleId());
            long rowId = db.insert("access_log", null, cv);

            long tableId = getTableNo("access_log", "U");

            long syncId = saveSyncUp(tableId, rowId, "I");

            if (syncId < 1) {
                db.endTransaction();
                return false;
            }

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } finally {
            if (db != null && db.inTransaction()) db.endTransaction();
        }

        return true;

    }


    /**
     * Closes a login record: it sets LOGOUT_TIME to now and STATE to 0, then queues the record
     * with "U". The queueing result alone decides the return value, not whether a row matched.
     */
    public boolean logoutAccessLog(long accessId) {


        long dateTime = Calendar.getInstance().getTimeInMillis();

        try {

            db.beginTransaction();

            ContentValues cv = new ContentValues();

            cv.put("LOGOUT_TIME", dateTime);
            cv.put("STATE", 0);

            long tableId = getTableNo("access_log", "U");

            String whereCon = " ACCESS_ID=" + accessId + " ";

            db.update("access_log", cv, whereCon, null);


            long syncId = saveSyncUp(tableId, accessId, "U");

            if (syncId < 1) {
                db.endTransaction();
                return false;
            }


            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } finally {
            if (db != null && db.inTransaction()) db.endTransaction();
        }

        return true;


    }

	/**
	 * Single attendance check in teacher
	 *
	 * @param schId
	 * @param userId
	 * @param attTime
	 * @param lateAtt
	 * @param attDelay
	 * @return
	 */
	public boolean attendanceCheckIn(long schId, long userId, String attTime, Long lateAtt, Long attDelay) {

		boolean isSuccess = false;

		try {

			long currentTime = Calendar.getInstance().getTimeInMillis();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();

			long attId = getNextId("teacher_attendance", "ATT_ID");

			contentValues.put("ATT_ID", attId);
			contentValues.put("SCH_ID", schId);
			contentValues.put("USER_ID", userId);
			contentValues.put("ATT_TIME", attTime);
			contentValues.put("CREATE_TIME", attTime);
			contentValues.put("LATE_ATT", lateAtt);
			contentValues.put("ATT_DELAY", attDelay);
			contentValues.put("GEN_TIME", currentTime);
			contentValues.put("UPDATE_TIME", currentTime);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

			// attId is replaced by the row id that insert returns (-1 on failure), and that id, not
			// the one from getNextId, is what goes to saveSyncUp.
			attId = db.insert("teacher_attendance", null, contentValues);

			long rcSync = getTableNo("teacher_attendance", "U");

			// The TBL_ID looked up on the line above is passed in, and the variable is then reused
			// for the queueing result.
			rcSync = saveSyncUp(rcSync, attId, "I");
			if (rcSync < 1) {
				db.endTransaction();
				return isSuccess;
			} else {
				db.setTransactionSuccessful();
			}

			isSuccess = true;

			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return isSuccess;

	}

	/**
	 * Single attendance check in teacher
	 *
	 * @param schId
	 * @param userId
	 * @param attTime
	 * @param lateAtt
	 * @param attDealy
	 * @return
	 */
	public boolean attendanceCheckInOuts(long schId, long userId, String attTime, Long lateAtt, Long attDealy) {

		// Same steps as attendanceCheckIn: a new teacher_attendance row with attTime as ATT_TIME
		// and CREATE_TIME, queued with "I" under the row id that insert returns.
		boolean isSuccess = false;

		try {

			long currentTime = Calendar.getInstance().getTimeInMillis();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();

			long attId = getNextId("teacher_attendance", "ATT_ID");

			contentValues.put("ATT_ID", attId);
			contentValues.put("SCH_ID", schId);
			contentValues.put("USER_ID", userId);
			contentValues.put("ATT_TIME", attTime);
			contentValues.put("CREATE_TIME", attTime);
			contentValues.put("LATE_ATT", lateAtt);
			contentValues.put("ATT_DELAY", attDealy);
			contentValues.put("GEN_TIME", currentTime);
			contentValues.put("UPDATE_TIME", currentTime);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

			attId = db.insert("teacher_attendance", null, contentValues);

			long rcSync = getTableNo("teacher_attendance", "U");

			rcSync = saveSyncUp(rcSync, attId, "I");
			if (rcSync < 1) {
				db.endTransaction();
				return isSuccess;
			} else {
				db.setTransactionSuccessful();
			}

			isSuccess = true;

			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return isSuccess;

	}

	/**
	 * Single attendance check out teacher
	 *
	 * @param schId
	 * @param userId
	 * @param outAttTime
	 * @return
	 */
	public boolean attendanceCheckOut(long schId, long userId, String outAttTime) {

		// Sets the out time on today's attendance row of the teacher, then queues it with "U". The
		// row is found through isAttendentId, which uses the device's current date, not
		// outAttTime.
		boolean isSuccess = false;

		try {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("ATT_OUT_TIME", outAttTime);
			contentValues.put("UPDATE_TIME", currentTime);

			long attId = isAttendentId(schId, userId);

			String where = "ATT_ID = ?";
			String[] whereArgs = {String.valueOf(attId)};

			db.update("teacher_attendance", contentValues, where, whereArgs);

			long rcSync = getTableNo("teacher_attendance", "U");

			rcSync = saveSyncUp(rcSync, attId, "U");
			if (rcSync < 1) {
				db.endTransaction();
				return isSuccess;
			} else {
				db.setTransactionSuccessful();
			}

			isSuccess = true;

			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return isSuccess;

	}


	/**
	 * Checks whether given date teacher is attend or not
	 *
	 * @param schId
	 * @param userId
	 * @param date
	 * @return isAttend
	 */
	public boolean isAttendent(long schId, long userId, String date) {

		boolean isAttend = false;

		// The date is bound as a prefix pattern, so "yyyy-MM-dd" matches any stored time on that
		// day.
		String sql = "select ATT_ID from teacher_attendance WHERE ATT_TIME like ?  AND USER_ID=" + userId + "  AND SCH_ID=" + schId;

		Cursor cursor = db.rawQuery(sql, new String[]{date + "%"});

		if (cursor.moveToFirst()) {
			isAttend = true;
		}

		cursor.close();

		return isAttend;

	}


	/**
	 * Returns the teacher's attendance id of the current day, 0 if none
	 *
	 * @param schId
	 * @param userId
	 * @return attId
	 */
	public long isAttendentId(long schId, long userId) {

		// Returns the ATT_ID of the first attendance row whose ATT_TIME starts with today's date
		// on the device (yyyy-MM-dd, English digits), or 0 when there is none.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		String today = "";
		try {
			today = Utility.getDateTimeFromMillisecond(currentTime, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH));
		} catch (Exception e) {
			e.printStackTrace();
		}

		long attId = 0;

		String sql = "select ATT_ID from teacher_attendance WHERE ATT_TIME like '" + today + "%'  AND USER_ID=" + userId + "  AND SCH_ID=" + schId;

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			attId = cursor.getLong(cursor.getColumnIndex("ATT_ID"));
		}

		cursor.close();

		return attId;

	}


	/**
	 * Checks whether an open schedule exists for the given school and student
	 *
	 * @param schId
	 * @param stdId - Need to check schedule
	 * @return isExist
	 */
	public boolean isUserScheduleExist(long schId, long stdId) {

		boolean isExist = false;

		// True when the student has an open (SCHED_STATE 0), active schedule at the school.
		String sql = " select SCHED_ID from user_schedule where SCHED_STATE=0 and STATE=1 AND SCH_ID=" + schId + " AND STD_ID =" + stdId;

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			isExist = true;
		}

		cursor.close();

		return isExist;

	}


	/**
	 * Save user schedule remainder
	 *
	 * @param schId
	 * @param stdId
	 * @param userId
	 * @param desc
	 * @param date
	 * @param type
	 * @param schedValidity
	 * @param schedRef
	 * @return
	 */
	public long saveUserSchedule(long schId, long stdId, long userId, String desc, String date, String type, long schedValidity, String schedRef) {

		// Creates an open schedule and returns the row id from insert, or -1. The row is committed
		// and this agent's version stamped only when queueing with "I" succeeds. STD_ID is set
		// only for a positive stdId, so a schedule not tied to a student keeps it NULL.
		long schedId = 0;

		try {
			schedId = getNextId("user_schedule", "SCHED_ID");

			long currentTime = Calendar.getInstance().getTimeInMillis();
			long rcSync = getTableNo("user_schedule", "U");

			db.beginTransaction();

			ContentValues contentValues = new ContentValues();

			contentValues.put("SCHED_ID", schedId);
			if (stdId > 0) {
				contentValues.put("STD_ID", stdId);
			}
			contentValues.put("SCH_ID", schId);
			contentValues.put("USER_ID", userId);
			contentValues.put("SCHED_DESC", desc);
			contentValues.put("SCHED_DATE", date);
			contentValues.put("SCHED_STATE", 0);
			contentValues.put("SCHED_TYPE", type);
			contentValues.put("STATE", 1);
			contentValues.put("SCHED_VALIDITY", schedValidity);
			contentValues.put("SCHED_REF", schedRef);
			contentValues.put("UPDATE_TIME", currentTime);
			contentValues.put("GEN_TIME", currentTime);
			contentValues.put("CREATE_DATE", date);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());


			schedId = db.insert("user_schedule", null, contentValues);

			rcSync = saveSyncUp(rcSync, schedId, "I");
			if (rcSync > 0) {
				updateVersionRefFofJsonArray("user_schedule", currentTime + "", "D");
				db.setTransactionSuccessful();
				return schedId;
			} else {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return -1;

	}


	/**
	 * Save user schedule details
	 *
	 * @param schedId
	 * @param date
	 * @param currentTime
	 * @param reasonId
	 * @param findingText
	 * @param lat
	 * @param lon
	 * @return
	 */
	public long saveUserScheduleOutcome(long schedId, String date, long currentTime, long reasonId, String findingText, double lat, double lon) {

		// Stores the outcome of a schedule and returns its row id, or -1. FINDINGS is a
		// one-element JSON array whose "value" holds the text, quoted with JSONObject.quote. For
		// example, He said "ok" becomes "He said \"ok\"". getUserScheduleUnDone reads that value
		// back from element 0.
		long schedOutId = 0;

		try {
			schedOutId = getNextId("user_schedule_outcome", "SCHED_OUT_ID");


			long rcSync = getTableNo("user_schedule_outcome", "U");

			db.beginTransaction();

			ContentValues contentValues = new ContentValues();

			contentValues.put("SCHED_OUT_ID", schedOutId);
			contentValues.put("SCHED_ID", schedId);
			contentValues.put("TEXT_ID", reasonId);
			contentValues.put("LATITUDE", lat);

			String finding = "[{ \"title\": \"visit_findings\", \"value\": " + JSONObject.quote(findingText) + "}]";

			contentValues.put("FINDINGS", finding);
			contentValues.put("LONGITUDE", lon);
			contentValues.put("UPDATE_TIME", currentTime);
			contentValues.put("GEN_TIME", currentTime);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
			contentValues.put("CREATE_DATE", date);

			schedOutId = db.insert("user_schedule_outcome", null, contentValues);

			rcSync = saveSyncUp(rcSync, schedOutId, "I");

			if (rcSync > 0) {
				updateVersionRefFofJsonArray("user_schedule_outcome", currentTime + "", "D");
				db.setTransactionSuccessful();
				return schedOutId;
			} else {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return -1;

	}


	/**
	 * Delete all rows of the given table from local database
	 *
	 * @param tableName
	 */
	public void deleteTableData(String tableName) {

		// Deletes every row of the table. Nothing is queued for upload and no version is changed.
		db.delete(tableName, null, null);
	}

	/**
	 * Updated date as sync with server
	 *
	 * @param schClassId
	 * @param date
	 * @return
	 */
	public long updateSchoolClass(long schClassId, String date) {

		// Stores the sync date on one school_class row. Local only: nothing is queued for upload.
		// Returns the number of rows updated.
		ContentValues contentValues = new ContentValues();
		contentValues.put("SYNC_DATE", date);

		return db.update("school_class", contentValues, " SCH_CLASS_ID=" + schClassId, null);

	}

	/**
	 * Updated user_schedule as attended
	 *
	 * @param schedId
	 * @param attendedDate
	 * @param updatetimemilisecond
	 * @return schedId on success, -1 otherwise
	 */
	public long updateUserScheduleWhenComplete(long schedId, String attendedDate, long updatetimemilisecond) {

		// Marks a schedule as done (SCHED_STATE 1) with the date it was attended. It commits and
		// returns schedId only when a row matched and it was queued with "U"; otherwise it rolls
		// back and returns -1.
		long rc = -1;

		try {
			long rcSync = getTableNo("user_schedule", "U");
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();

			contentValues.put("SCHED_STATE", 1);
			contentValues.put("ATTENDED_DATE", attendedDate);
			contentValues.put("UPDATE_TIME", updatetimemilisecond);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
			long updated = db.update("user_schedule", contentValues, " SCHED_ID=" + schedId, null);

			if (updated > 0) {
				rcSync = saveSyncUp(rcSync, schedId, "U");
				if (rcSync > 0) {
					updateVersionRefFofJsonArray("user_schedule", updatetimemilisecond + "", "D");
					db.setTransactionSuccessful();
					rc = schedId;
				} else {
					db.endTransaction();
				}
			} else {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return rc;

	}


	/**
	 * School information with total attendance children day
	 *
	 * @param schoolId
	 * @param yearId
	 * @param date
	 * @return
	 */
	public JSONArray getAttendanceInfoSchoolWise(long schoolId, long yearId, String date) {

		// One row per active class and section of the year, with enrolled, present and absent
		// counts and boy and girl totals for the date. Only present rows (STATE 1) count. For
		// example, 40 enrolled and 32 present give TOTAL_ABSENT 8. The filter sbi.state=1 sits in
		// WHERE, so a class with no active student disappears from the result.
		JSONArray jsonArray = new JSONArray();

		String joinYear = "    and si.year_id=" + yearId;

		// Attendance joins on both student and enrollment, so a student's rows from another year's
		// enrollment are not counted.
		String joinDate = "     ON sa.std_id = si.std_id and sa.enroll_id=si.enroll_id and date(sa.att_date) = date(?)" +
				" AND  sa.STATE=1 ";

		String queryJoin = " WHERE sc.sch_id =" + schoolId + " and sc.state=1 and sc.year_id=" + yearId + "  and sbi.state=1 ";


		Cursor cursor = db.rawQuery(" select  " +
				" sc.class_id as CLASS_ID, " +
				"  COALESCE(sc.section_id,0) as SEC_ID," +
				"  CASE WHEN sec.section_name IS NULL THEN  ci.class_name ELSE ci.class_name ||'['|| sec.section_name||']'  END CLASS_NAME ," +
				"  COALESCE(sec.section_name,'' )as SEC_NAME," +
				"  count(si.std_id) as TOTAL_STUDENT," +
				"  count(sa.std_id) as TOTAL_ATT_STUDENT," +
				" (count(si.std_id)- count(sa.std_id)) TOTAL_ABSENT ," +
				" count(CASE" +
				"      WHEN sbi.gender = 'M'" +
				"      THEN si.std_id" +
				"    END) as BOYS_TOTAL," +
				"    count(CASE" +
				"      WHEN sbi.gender = 'F'" +
				"      THEN si.std_id" +
				"    END) as GIRLS_TOTAL," +
				"     count(CASE" +
				"      WHEN sbi.gender = 'M'" +
				"      THEN sa.std_id" +
				"    END) as ATT_BOYS_TOTAL," +
				"    count(CASE" +
				"      WHEN sbi.gender = 'F'" +
				"      THEN sa.std_id" +
				"    END) as ATT_GIRLS_TOTAL " +

				" from  " +
				"  school_class sc  " +
				"  LEFT JOIN class_info ci  " +
				"    ON ci.class_id = sc.class_id  " +
				"  LEFT JOIN section sec  " +
				"    ON sec.section_id = sc.section_id  " +
				"  LEFT JOIN student_info si  " +
				"    ON COALESCE(si.section_id,-1) = COALESCE(sc.section_id, -1)" +
				" and sc.class_id = si.class_id  " +
				" and sc.sch_id = si.sch_id " + joinYear +
				" LEFT JOIN student_attendance sa " + joinDate +
				" LEFT JOIN student_basic_info sbi " +
				"    ON sbi.std_id = si.std_id " + queryJoin +
				" GROUP BY sc.class_id, ci.class_name, sc.section_id, sec.section_name, ci.class_code" +
				" order by ci.class_code, sec.section_name", new String[]{String.valueOf(date)});
		// The cursor is converted only when it has a row; otherwise the empty array created above
		// is returned.
		if (cursor.moveToFirst()) {
			try {
				jsonArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		cursor.close();
		return jsonArray;
	}


	/**
	 * Get class or section wise student attendance information
	 *  @param schoolId
	 * @param yearId
	 * @param clsId
	 * @param secId
	 * @param date
	 */
	public JSONArray getAttendanceDtlInfoClassOrSectionWise(long schoolId, long yearId, long clsId, long secId, String date) {

		// Per student status for one day: 'Y(L)' present and late, 'Y' present, 'N(reason)' absent
		// with a reason, 'N' otherwise, including when there is no attendance row. Only active
		// students are listed, ordered by roll number.
		JSONArray jsonArray = new JSONArray();

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT sa.late_att, ");
		sql.append("       sa.absence_reason, ");
		sql.append("       sbi.std_id     STD_ID, ");
		sql.append("       si.roll_number AS ROLL_NO, ");
		sql.append("       sbi.std_name   AS NAME, ");
		sql.append("       sbi.std_code   AS CODE, ");
		sql.append("       CASE Coalesce(sa.state, 0) ");
		sql.append("         WHEN 1 THEN ( CASE ");
		sql.append("                         WHEN sa.late_att == 1 THEN 'Y(L)' ");
		sql.append("                         ELSE 'Y' ");
		sql.append("                       END ) ");
		sql.append("         ELSE ( CASE ");
		sql.append("                  WHEN Length(sa.absence_reason) > 0 THEN 'N(' ");
		sql.append("                                                          || sa.absence_reason ");
		sql.append("                                                          || ')' ");
		sql.append("                  ELSE 'N' ");
		sql.append("                END ) ");
		sql.append("       END            AS STATUS ");
		sql.append(" FROM   student_info si ");
		sql.append("  JOIN student_basic_info sbi  ON sbi.std_id = si.std_id and sbi.state=1 ");
		sql.append(" LEFT JOIN student_attendance sa ");
		sql.append("    ON sa.std_id = si.std_id and sa.enroll_id = si.enroll_id AND DATE(sa.att_date) = DATE(?) ");
		sql.append("    left join section sec ");
		// COALESCE to -1 on both sides joins students without a section to a section row with a
		// NULL id, if one exists.
		sql.append("   ON COALESCE(sec.section_id,-1) = COALESCE(si.section_id, -1) ");
		sql.append(" WHERE si.sch_id =" + schoolId + " and si.class_id =" + clsId);
		sql.append("    and si.year_id =" + yearId);
		if (secId > 0) {
			sql.append("    and sec.section_id=" + secId);
		}
		sql.append(" order by si.roll_number");

		Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(date)});
		if (cursor.moveToFirst()) {
			try {
				jsonArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		cursor.close();
		return jsonArray;

	}

	/**
	 * Check and return school day off
	 *  @param schId
	 * @param date
	 * @return
	 */
	public  long getDayOffId(long schId, String date){

		// The calendar id when the date is an off day for the school, otherwise -1. cal_date is
		// compared as exact text with the argument.
		long id=-1L;

		String sql=" select CAL_ID from digi_calendar where SCH_ID="+schId+" and dayoff=1 and cal_date=? ";
		Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(date)});
		if (cursor.moveToFirst()){
			id=cursor.getLong(cursor.getColumnIndex("CAL_ID"));
		}
		cursor.close();
		return id;
	}


	/**
	 * Find last working day before the given date
	 *  @param date
	 * @return
	 */

	public  String getPreviousWorkingDay(String date){

		// The latest working calendar date before date, over all schools' calendar rows. MAX over
		// no rows gives one row holding NULL, and the Utility fallback is then used.
		String preDate= null;

		String sql=" select MAX(DATE(CAL_DATE)) LAST_DATE from digi_calendar where  DATE(CAL_DATE)<DATE(?) and DAYOFF=0 ";
		Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(date)});
		if (cursor.moveToFirst()){
			preDate=cursor.getString(cursor.getColumnIndex("LAST_DATE"));
		}
		cursor.close();

		if (preDate!=null && preDate.trim().length()>0){
			return preDate;
		}else{
			return Utility.getPreviousWorkingDay(date, Constants.DATE_FORMAT_YYYY_MM_DD);
		}
	}

    /**
     * Map from TEXT_ID to trimmed caption for one purpose. The ORDER BY is lost in the HashMap,
     * and a repeated TEXT_ID keeps its last caption.
     */
    public HashMap<Integer, Object> getSystext(String name) {
        HashMap<Integer, Object> resonMap = new HashMap<Integer, Object>();
        String sql = " select TEXT_ID,IFNULL(CAPTION,'') CAPTION from sys_text where PURPOSE=? ORDER BY NAME ASC ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            do {
                resonMap.put(cursor.getInt(cursor.getColumnIndex("TEXT_ID")), cursor.getString(cursor.getColumnIndex("CAPTION")).trim());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resonMap;
    }

    /**
     * The trimmed caption of the first text for the purpose. When there is none, the purpose name
     * itself is returned, so a caller always gets text to show.
     */
    public String getSystextByString(String name) {
        String sql = " select TEXT_ID,IFNULL(CAPTION,'') CAPTION from sys_text where PURPOSE=? ORDER BY NAME ASC ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            String caption = cursor.getString(cursor.getColumnIndex("CAPTION")).trim();
            cursor.close();
            return caption;
        }
        cursor.close();
        return name;
    }

    /**
     * Schedules of a user: open ones (SCHED_STATE 0) when isNew, otherwise done ones (state 1)
     * with the outcome's reason caption and findings. Only active schedules are listed, by
     * schedule date. The image comes through the student's IMG_REF.
     */
    public ArrayList<UserSchedule> getUserScheduleUnDone(long user_id, boolean isNew) {
        ArrayList<UserSchedule> userSchedules = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append(" select us.SCHED_ID, us.SCHED_DATE SCHED_DATE ,us.STD_ID, us.EVENT_ID, us.SCHED_DESC , us.SCHED_VALIDITY,  iv.IMAGE_PATH IMG_PATH ,date(us.ATTENDED_DATE) ATTENDED_DATE   ");
        if (!isNew) {// sched_state = 1

            sql.append(" , ifnull(st.CAPTION,'') REASON, ifnull(o.FINDINGS,'') FINDINGS ");
            sql.append(" from user_schedule  us ");

            sql.append(" left join user_schedule_outcome o on \tus.SCHED_ID=o.SCHED_ID  ");
            sql.append(" left join sys_text  st on  o.TEXT_ID=st.TEXT_ID ");
        } else {
            sql.append(" , '' REASON, '' FINDINGS ");
            sql.append(" from user_schedule  us ");
        }
        sql.append(" LEFT JOIN student_basic_info sbi on us.STD_ID=sbi.STD_ID ");
        sql.append(" LEFT Join image_vault iv on sbi.IMG_REF=iv.IMG_REF ");
        sql.append(" where us.sched_state=" + (isNew ? 0 : 1) + " and us.user_id=" + user_id + " and us.STATE=1 ORDER BY us.SCHED_DATE ");

        Log.e("getStudentBasicInfos ", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        UserSchedule userSchedule;
        if (cursor.moveToFirst()) {
            do {
                userSchedule = new UserSchedule();
                userSchedule.setSchedId(cursor.getLong(cursor.getColumnIndex("SCHED_ID")));
                userSchedule.setStdId(cursor.getLong(cursor.getColumnIndex("STD_ID")));
                userSchedule.setEventId(cursor.getLong(cursor.getColumnIndex("EVENT_ID")));
                userSchedule.setSchedDesc(cursor.getString(cursor.getColumnIndex("SCHED_DESC")));
                userSchedule.setSchedDate(cursor.getString(cursor.getColumnIndex("SCHED_DATE")));
                userSchedule.setSchedValidityHr(cursor.getLong(cursor.getColumnIndex("SCHED_VALIDITY")));
                userSchedule.setImgPath(cursor.getString(cursor.getColumnIndex("IMG_PATH")));
                userSchedule.setImgPath(cursor.getString(cursor.getColumnIndex("IMG_PATH")));
                userSchedule.setReason(cursor.getString(cursor.getColumnIndex("REASON")));
                userSchedule.setAttendedDate(cursor.getString(cursor.getColumnIndex("ATTENDED_DATE")));
                // Findings are read as element 0's "value" of the JSON stored by
                // saveUserScheduleOutcome. Any parse failure, including the empty text of open
                // schedules, gives "".
                try {
                    JSONArray findings = new JSONArray(cursor.getString(cursor.getColumnIndex("FINDINGS")));
                    userSchedule.setFinding(findings.getJSONObject(0).getString("value"));
                } catch (Exception e) {
                    userSchedule.setFinding("");
                }

                userSchedules.add(userSchedule);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return userSchedules;
    }

    /**
     * The first entry is a fixed off-day message, followed by the trimmed, non-blank event
     * descriptions of the calendar day.
     */
    public ArrayList<String> getDayOffReason(long calId) {
        ArrayList<String> resonList = new ArrayList<>();
        resonList.add("The day is offday");
        String sql = " select event_desc  REASON from digi_calendar_detail where STATE=1 AND CAL_ID=" + calId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("REASON"));
                if (!(data == null || data.trim().length() <= 0)) {
                    resonList.add(data.trim());

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resonList;
    }

    /**
     * Routine rows of an exam for one class and year, one per subject and mark type. The title
     * carries the mark type, for example "Math (Written) ". Dates come out as dd-mm-yyyy and times
     * as HH:MM. The filter eri.STATE=1 drops subjects with no routine row for the exam.
     */
    public JSONArray getExamRoutineInfos(long year_id, long sch_id, long target_id, long target_type_id, long exam_id, boolean isCurrentYear) {
        JSONArray jsonData = new JSONArray();
        StringBuilder query = new StringBuilder();
        query.append(" SELECT ");
        query.append(" strftime('%d-%m-%Y', datetime(eri.exam_date))  exam_date ");
        query.append(" ,ayi.YEAR_NAME, exmi.EXAM_NAME,CASE WHEN mt.mark_type_id IS NULL THEN (s.subject_title) ELSE (s.subject_title|| ' (' || mt.mark_type_name || ') '  ) end subject_title, ");
        query.append(" s.subject_name,eri.duration,  strftime('%H:%M', datetime(eri.exam_start_time) )  exam_start_time ,  strftime('%H:%M', datetime(eri.exam_end_time) )  exam_end_time , mt.mark_type_id, mt.mark_type_name ");
        query.append(" FROM school_class_subject scs ");
        query.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
        query.append(" LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id ");
        query.append(" AND eri.subject_id = scs.subject_id ");
        query.append(" AND eri.class_id = scs.class_id ");
        query.append(" AND eri.exam_id =" + exam_id);
        query.append(" LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi ON exmi.EXAM_ID= eri.EXAM_ID ");
        query.append(" LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID ");
        query.append(" WHERE eri.STATE=1 AND scs.STATE=1  AND ");
        query.append(" scs.sch_id = " + sch_id);
        query.append(" AND scs.class_id =" + target_id);
        query.append(" AND scs.year_id =" + year_id);

        query.append(" GROUP BY scs.sch_class_subject_id,s.subject_title,s.subject_name,eri.exam_routine_id,mt.mark_type_id ORDER BY s.subject_title");

        Log.e("getExamRoutineInfos ", query.toString());

        Cursor cursor = db.rawQuery(query.toString(), null);
        try {
            jsonData = toJsonArrayString(cursor);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonData;
    }

    /**
     * Saves marks per student for one subject. The total is the sum of the non-empty
     * col_mark_type_1 to 10, for example "45" and "30.5" with the rest empty give 75.5. The grade
     * is the first one found for that total. Each student gets an own transaction, and the count
     * includes students whose transaction was rolled back because queueing failed.
     */
    public long saveStudentwiseExamMarks(long year_id, long sch_id, long class_id, long exam_id, long subject_id, JSONArray dataJsonArray) {

        getNextId("exam_marks_info", "EXAM_MARKS_INFO_ID");//EXAM_MARKS_INFO_ID (Primary key)
        long updateCount = 0;

        //exams marks info
        String exams_marks_info_id = "";
        String std_id = "";
        String col_mark_type_1 = "", col_mark_type_2 = "", col_mark_type_3 = "";
        String col_mark_type_4 = "", col_mark_type_5 = "", col_mark_type_6 = "";
        String col_mark_type_7 = "", col_mark_type_8 = "", col_mark_type_9 = "";
        String col_mark_type_10 = "";
        String remarks = "";

        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject data = JsonUtils.getJsonObject(dataJsonArray, i);
            if (data == null)
                continue;

            try {

                exams_marks_info_id = JsonUtils.getString(data, "exists_exam_marks_info_id");
                std_id = JsonUtils.getString(data, "std_id");

                col_mark_type_1 = JsonUtils.getString(data, "col_mark_type_1");
                col_mark_type_2 = JsonUtils.getString(data, "col_mark_type_2");
                col_mark_type_3 = JsonUtils.getString(data, "col_mark_type_3");
                col_mark_type_4 = JsonUtils.getString(data, "col_mark_type_4");
                col_mark_type_5 = JsonUtils.getString(data, "col_mark_type_5");
                col_mark_type_6 = JsonUtils.getString(data, "col_mark_type_6");
                col_mark_type_7 = JsonUtils.getString(data, "col_mark_type_7");
                col_mark_type_8 = JsonUtils.getString(data, "col_mark_type_8");
                col_mark_type_9 = JsonUtils.getString(data, "col_mark_type_9");
                col_mark_type_10 = JsonUtils.getString(data, "col_mark_type_10");
                remarks = JsonUtils.getString(data, "remarks");
                float total_marks = ((col_mark_type_1 != null && !col_mark_type_1.isEmpty()) ? Float.parseFloat(col_mark_type_1) : 0)
                        + ((col_mark_type_2 != null && !col_mark_type_2.isEmpty()) ? Float.parseFloat(col_mark_type_2) : 0)
                        + ((col_mark_type_3 != null && !col_mark_type_3.isEmpty()) ? Float.parseFloat(col_mark_type_3) : 0)
                        + ((col_mark_type_4 != null && !col_mark_type_4.isEmpty()) ? Float.parseFloat(col_mark_type_4) : 0)
                        + ((col_mark_type_5 != null && !col_mark_type_5.isEmpty()) ? Float.parseFloat(col_mark_type_5) : 0)
                        + ((col_mark_type_6 != null && !col_mark_type_6.isEmpty()) ? Float.parseFloat(col_mark_type_6) : 0)
                        + ((col_mark_type_7 != null && !col_mark_type_7.isEmpty()) ? Float.parseFloat(col_mark_type_7) : 0)
                        + ((col_mark_type_8 != null && !col_mark_type_8.isEmpty()) ? Float.parseFloat(col_mark_type_8) : 0)
                        + ((col_mark_type_9 != null && !col_mark_type_9.isEmpty()) ? Float.parseFloat(col_mark_type_9) : 0)
                        + ((col_mark_type_10 != null && !col_mark_type_10.isEmpty()) ? Float.parseFloat(col_mark_type_10) : 0);
                ArrayList<GradeInfo> gradeInfos = getGradeInfoFromMarksNew(total_marks, year_id, sch_id, class_id, subject_id);
                // An empty grade list throws IndexOutOfBoundsException here; the catch below skips
                // that student.
                long gradeId = gradeInfos.get(0).getGradeId();
                long sync_no = getTableNo("exam_marks_info", "U");

                long currentTime = Calendar.getInstance().getTimeInMillis();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("STD_ID", std_id);
                values.put("YEAR_ID", year_id);
                values.put("SCH_ID", sch_id);
                values.put("CLASS_ID", class_id);
                values.put("EXAM_ID", exam_id);
                values.put("SUBJECT_ID", subject_id);
                // A null mark leaves the column out of the values, so an update keeps the stored
                // value. An empty string is written as "" though it counts as 0 in the total.
                if (col_mark_type_1 != null) {
                    values.put("COL_MARK_TYPE_1", col_mark_type_1);
                }
                if (col_mark_type_2 != null) {

                    values.put("COL_MARK_TYPE_2", col_mark_type_2);
                }
                if (col_mark_type_3 != null) {

                    values.put("COL_MARK_TYPE_3", col_mark_type_3);
                }
                if (col_mark_type_4 != null) {

                    values.put("COL_MARK_TYPE_4", col_mark_type_4);
                }
                if (col_mark_type_5 != null) {

                    values.put("COL_MARK_TYPE_5", col_mark_type_5);
                }
                if (col_mark_type_6 != null) {

                    values.put("COL_MARK_TYPE_6", col_mark_type_6);
                }
                if (col_mark_type_7 != null) {

                    values.put("COL_MARK_TYPE_7", col_mark_type_7);
                }
                if (col_mark_type_8 != null) {

                    values.put("COL_MARK_TYPE_8", col_mark_type_8);
                }
                if (col_mark_type_9 != null) {

                    values.put("COL_MARK_TYPE_9", col_mark_type_9);
                }
                if (col_mark_type_10 != null) {

                    values.put("COL_MARK_TYPE_10", col_mark_type_10);
                }
                values.put("REMARKS", remarks);
                values.put("TOTAL_MARKS", total_marks);
                values.put("GRADE_ID", gradeId);
                values.put("UPDATE_TIME", currentTime);
                values.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

                // An id other than "0" updates the stored row and queues it with "U"; otherwise a
                // new row is inserted and queued with "I".
                if (exams_marks_info_id != null && !exams_marks_info_id.equals("0")/* already exists*/) {
                    db.update("exam_marks_info", values, "EXAM_MARKS_INFO_ID=?", new String[]{exams_marks_info_id});

                    long resultsyncNo = 0;
                    resultsyncNo = saveSyncUp(sync_no, Long.parseLong(exams_marks_info_id), "U");
                    if (resultsyncNo > 0) {
                        updateVersionRefFofJsonArray("exam_marks_info", currentTime + "", "D");
                        db.setTransactionSuccessful();
                    } else {
                        db.endTransaction();
                    }
                } else {

                    values.put("GEN_TIME", currentTime);
                    long result = db.insert("exam_marks_info", null, values);

                    long resultsyncNo = 0;
                    resultsyncNo = saveSyncUp(sync_no, result, "I");
                    if (resultsyncNo > 0) {
                        updateVersionRefFofJsonArray("exam_marks_info", currentTime + "", "D");
                        db.setTransactionSuccessful();
                    } else {
                        db.endTransaction();
                    }

                }

                // Runs after the transaction has ended, so the result row is flagged even when the
                // marks were rolled back.
                updateResultColumnBasedOnMarksUpdate(year_id, sch_id, class_id, exam_id, Long.parseLong(std_id));

                updateCount++;

            } catch (Exception e) {
                e.printStackTrace();
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            } finally {

                if (!(db == null || !db.inTransaction())) {
                    db.endTransaction();
                }
            }

        }

        return updateCount;
    }

    /**
     * Sets HAS_UPDATE=1 on the student's exam result, which the result screens read.
     * saveExamResult sets it back to 0 when it rewrites the result.
     */
    void updateResultColumnBasedOnMarksUpdate(long year_id, long sch_id, long class_id, long exam_id, long std_id) {
        JSONArray jsonData = new JSONArray();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE exam_result_info SET HAS_UPDATE=1 WHERE YEAR_ID=" + year_id + " AND SCH_ID=" + sch_id + " AND CLASS_ID=" + class_id + " AND EXAM_ID=" + exam_id + " AND STD_ID=" + std_id);
        Cursor cursor = db.rawQuery("" + sb, null);
        try {
            // reading the cursor is what runs the statement
            jsonData = toJsonArrayString(cursor);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

    }

    /**
     * Grades whose mark range contains totalMarks, with the float written into the SQL. Any error
     * gives an empty list.
     */
    public ArrayList<GradeInfo> getGradeInfoFromMarks(float totalMarks) {
        ArrayList<GradeInfo> gradeInfos = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR, gi.STATE from grade_info gi where ");
        sb.append(totalMarks + ">= MARK_FROM AND " + totalMarks + "<= MARK_UP_TO");
        try {
            Cursor cursor = db.rawQuery(sb.toString(), null);
            GradeInfo gradeInfo;
            if (cursor.moveToFirst()) {
                do {
                    gradeInfo = new GradeInfo();
                    gradeInfo.setGradeId(cursor.getLong(cursor.getColumnIndex("GRADE_ID")));
                    gradeInfo.setGradeName(cursor.getString(cursor.getColumnIndex("GRADE_NAME")));
                    gradeInfo.setGradePoint(cursor.getFloat(cursor.getColumnIndex("GRADE_POINT")));
                    gradeInfo.setMarkFrom(cursor.getInt(cursor.getColumnIndex("MARK_FROM")));
                    gradeInfo.setMarkUpTo(cursor.getInt(cursor.getColumnIndex("MARK_UP_TO")));
                    gradeInfo.setGradePointFloor(cursor.getFloat(cursor.getColumnIndex("GRADE_POINT_FLOOR")));
                    gradeInfo.setState(cursor.getInt(cursor.getColumnIndex("STATE")));
                    gradeInfos.add(gradeInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
        }
        return gradeInfos;
    }

    /**
     * Subject Info
     */
    public ArrayList<KeyValue> getSubjectnfos(long year_id, long sch_id, long class_id, long section_id, long exam_id, boolean isCurrentYear) {
        // Distinct subjects on the active routine of an exam, by name, with a leading "Select
        // Subject" entry or a single "No subject" entry.
        ArrayList<KeyValue> keyValues = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT DISTINCT(eri.SUBJECT_ID) ,si.SUBJECT_NAME,eri.STATE from exam_routine_info eri  JOIN subject_info si ON si.SUBJECT_ID=eri.SUBJECT_ID  WHERE eri.STATE=1 ");
        sb.append(" AND eri.SCH_ID=" + sch_id + " AND eri.YEAR_ID=" + year_id + " AND eri.CLASS_ID=" + class_id + " AND eri.EXAM_ID=" + exam_id + " ORDER BY si.SUBJECT_NAME ASC");
        Log.e("getRoutineSubjectInfos", sb.toString());
        Cursor cursor = db.rawQuery(sb.toString(), null);
        KeyValue keyValue;
        if (cursor.moveToFirst()) {
            keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Subject");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
            do {
                keyValue = new KeyValue();
                keyValue.setKey(cursor.getLong(0) + "");
                keyValue.setValue(cursor.getString(1) + "");
                keyValue.setCode("");
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No subject");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<GradeInfo> getGradeInfoFromMarksNew(float totalMarks, long yearId, long schId, long classId, long subjectId) {
        // Used by saveStudentwiseExamMarks, which takes the first grade found. Errors give an
        // empty list rather than an exception.
        ArrayList<GradeInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR,gi.STATE ");
        sb.append("from grade_info gi ");
        // The score is scaled to a 0-100 base before lookup, over the sum of the subject's mark
        // percentiles. For example, totalMarks 85 with Written 70 and MCQ 30 gives
        // round(85.0 / 100.0 * 100) = 85. A sum of 0 makes SQLite return NULL, so no grade matches.
        sb.append("left join (SELECT round((" + totalMarks + " / round(SUM(scsm.mark_percentile),1)) * 100) AS equivalent_score ");
        sb.append("from school_class_subject scs ");
        sb.append("join school_class_subject_mark scsm on scsm.sch_class_subject_id = scs.sch_class_subject_id ");
        // The derived table is joined on 1=1, and the WHERE below then drops rows whose score is
        // NULL. If no subject mark row matches the ids, the list comes back empty.
        sb.append("where scs.year_id = " + yearId + " and scs.sch_id = " + schId + " and scs.class_id = " + classId + " and scs.subject_id = " + subjectId + ") marks on 1=1 ");
        sb.append("where marks.equivalent_score>= MARK_FROM AND marks.equivalent_score<= MARK_UP_TO ");
        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    GradeInfo gi = new GradeInfo();
                    gi.setGradeId(c.getLong(c.getColumnIndex("GRADE_ID")));
                    gi.setGradeName(c.getString(c.getColumnIndex("GRADE_NAME")));
                    gi.setGradePoint(c.getFloat(c.getColumnIndex("GRADE_POINT")));
                    gi.setMarkFrom(c.getInt(c.getColumnIndex("MARK_FROM")));
                    gi.setMarkUpTo(c.getInt(c.getColumnIndex("MARK_UP_TO")));
                    gi.setGradePointFloor(c.getFloat(c.getColumnIndex("GRADE_POINT_FLOOR")));
                    gi.setState(c.getInt(c.getColumnIndex("STATE")));
                    list.add(gi);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Grades whose point band holds gradePoint: at least GRADE_POINT and at most
     * GRADE_POINT_FLOOR. For example, 4.2 matches a row with 4.0 and 4.99. Errors give an empty
     * list.
     */
    public ArrayList<GradeInfo> getGradeInfoBasedOnGradePoint(float gradePoint) {
        ArrayList<GradeInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR, gi.STATE from grade_info gi where ");
        sb.append(gradePoint + "<= gi.GRADE_POINT_FLOOR AND " + gradePoint + ">= gi.GRADE_POINT");

        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    GradeInfo gi = new GradeInfo();
                    gi.setGradeId(c.getLong(c.getColumnIndex("GRADE_ID")));
                    gi.setGradeName(c.getString(c.getColumnIndex("GRADE_NAME")));
                    gi.setGradePoint(c.getFloat(c.getColumnIndex("GRADE_POINT")));
                    gi.setMarkFrom(c.getInt(c.getColumnIndex("MARK_FROM")));
                    gi.setMarkUpTo(c.getInt(c.getColumnIndex("MARK_UP_TO")));
                    gi.setGradePointFloor(c.getFloat(c.getColumnIndex("GRADE_POINT_FLOOR")));
                    gi.setState(c.getInt(c.getColumnIndex("STATE")));
                    list.add(gi);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * The grade with this id as a one-element list, or an empty list when the id is unknown or the
     * query fails.
     */
    public ArrayList<GradeInfo> getGradeInfoBasedOnGradeId(int gradeId) {
        ArrayList<GradeInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR, gi.STATE from grade_info gi where ");
        sb.append(gradeId + "= gi.GRADE_ID ");

        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    GradeInfo gi = new GradeInfo();
                    gi.setGradeId(c.getLong(c.getColumnIndex("GRADE_ID")));
                    gi.setGradeName(c.getString(c.getColumnIndex("GRADE_NAME")));
                    gi.setGradePoint(c.getFloat(c.getColumnIndex("GRADE_POINT")));
                    gi.setMarkFrom(c.getInt(c.getColumnIndex("MARK_FROM")));
                    gi.setMarkUpTo(c.getInt(c.getColumnIndex("MARK_UP_TO")));
                    gi.setGradePointFloor(c.getFloat(c.getColumnIndex("GRADE_POINT_FLOOR")));
                    gi.setState(c.getInt(c.getColumnIndex("STATE")));
                    list.add(gi);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * One row per student of the class with the stored marks for this exam and subject.
     * EXISTS_EXAM_MARKS_INFO_ID is 0 when none exist and arrives as the key
     * exists_exam_marks_info_id that saveStudentwiseExamMarks reads. The filter STD_NAME is not
     * null keeps only active students, since the student join admits STATE=1 only.
     */
    public JSONArray getStudentListOnExam(long yearId, long schoolId, long classId, long sectionId, long examId, long subjectId, boolean isPresent) {
        JSONArray array = new JSONArray();
        new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT emi.REMARKS,et.IS_IMPACTFUL, sa.STATE exam_attendance_status, si.ROLL_NUMBER, si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,emi.EXAM_MARKS_INFO_ID,IFNULL(emi.EXAM_MARKS_INFO_ID,0) EXISTS_EXAM_MARKS_INFO_ID, emi.GEN_TIME,emi.UPDATE_TIME,emi.AGENT_ID,emi.GRADE_ID,emi.TOTAL_MARKS,emi.SCH_ID, emi.YEAR_ID,emi.CLASS_ID,emi.SECTION_ID,emi.EXAM_ID,emi.SUBJECT_ID,emi.COL_MARK_TYPE_1 COL_MARK_TYPE_1,emi.COL_MARK_TYPE_2 COL_MARK_TYPE_2,emi.COL_MARK_TYPE_3 COL_MARK_TYPE_3,emi.COL_MARK_TYPE_4 COL_MARK_TYPE_4,emi.COL_MARK_TYPE_5 COL_MARK_TYPE_5,emi.COL_MARK_TYPE_6 COL_MARK_TYPE_6,emi.COL_MARK_TYPE_7 COL_MARK_TYPE_7,emi.COL_MARK_TYPE_8 COL_MARK_TYPE_8,emi.COL_MARK_TYPE_9 COL_MARK_TYPE_9, emi.COL_MARK_TYPE_10  COL_MARK_TYPE_10 FROM student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID AND sbi.STATE=1  LEFT JOIN exam_info ei ON ei.EXAM_ID=" + examId + " LEFT JOIN exam_type et ON et.EXAM_TYPE_ID=ei.EXAM_TYPE_ID  LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND ei.EXAM_ID=emi.EXAM_ID  AND emi.SCH_ID=" + schoolId + " AND emi.YEAR_ID=" + yearId + " AND emi.CLASS_ID=" + classId);

        sb.append(" AND emi.SUBJECT_ID=" + subjectId);

        // Attendance on the exam dates of this subject
        sb.append(" LEFT JOIN student_attendance sa ");
        sb.append(" ON sa.std_id = si.std_id and sa.enroll_id = si.enroll_id");
        // The subquery lists the subject's exam dates from the routine, and attendance on those
        // days gives exam_attendance_status.
        sb.append(" AND DATE(sa.att_date) IN (SELECT eri.exam_date FROM school_class_subject scs JOIN subject_info s ON s.subject_id = scs.subject_id LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id AND eri.subject_id = scs.subject_id AND eri.class_id = scs.class_id AND eri.exam_id = " + examId + " LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi ON exmi.EXAM_ID= eri.EXAM_ID LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID WHERE eri.STATE=1 AND scs.STATE=1   AND  scs.sch_id = " + schoolId + " AND scs.class_id =" + classId);
        sb.append(" AND scs.year_id =" + yearId + "  AND scs.SUBJECT_ID=" + subjectId + "  GROUP BY scs.sch_class_subject_id,s.subject_title,s.subject_name,eri.exam_routine_id,mt.mark_type_id ORDER BY s.subject_title)");

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        sb.append(" AND si.CLASS_ID=" + classId);
        sb.append(" AND  sbi.STD_NAME is not null ");
        if (sectionId > 0) {
            sb.append(" AND si.section_id= " + sectionId);
        }
        sb.append(" ORDER  BY si.roll_number ASC");
        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

    public ArrayList<MarkType> getMarkType() {
        ArrayList<MarkType> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT mt.MARK_TYPE_ID, mt.DEFAULT_PERCENTILE, mt.MARK_TYPE_NAME, mt.MARK_TYPE_CODE , mt.COL_MARK_TYPE, mt.COL_MARK_TYPE_SEQ, mt.STATE from mark_type mt where mt.STATE=1 ");
        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    MarkType markType = new MarkType();
                    markType.setMarkTypeId(c.getInt(c.getColumnIndex("MARK_TYPE_ID")));
                    markType.setDefaultPercentile(c.getInt(c.getColumnIndex("DEFAULT_PERCENTILE")));
                    markType.setMarkTypeName(c.getString(c.getColumnIndex("MARK_TYPE_NAME")));
                    markType.setMarkTypeCode(c.getString(c.getColumnIndex("MARK_TYPE_CODE")));
                    markType.setColMarkType(c.getString(c.getColumnIndex("COL_MARK_TYPE")));
                    markType.setState(c.getLong(c.getColumnIndex("STATE")));
                    list.add(markType);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    public JSONArray getStudentListToPrepareExamResult(long yearId, long schoolId, long classId, long sectionId, long examId, long subjectId, boolean isPresent) {
        // Bound arguments follow the placeholders at the end of the query: school, year, class,
        // exam.
        JSONArray array = new JSONArray();
        StringBuilder sb = new StringBuilder();
        // This gives one row per student per active subject of the class that is on the exam's
        // routine. The inner join to subject_info drops students whose class has no such subject. The exam result columns
        // are per student, so they repeat on each subject row. EXISTS_EXAM_RESULT_ID is 0 when no
        // result exists yet.
        sb.append("SELECT ei.exam_id,s.SUBJECT_ID,s.SUBJECT_NAME,si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER, si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID,emi.EXAM_MARKS_INFO_ID,emi.TOTAL_MARKS, emi.GRADE_ID,emi.AGENT_ID,  IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID,erei.IS_PUBLISHED, erei.HAS_UPDATE,  erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,erei.GPA OBTAINED_GPA, erei.GRADE_ID OBTAINED_GRADE_ID  FROM student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID  LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID" + "  JOIN subject_info s ON s.subject_id = scs.subject_id LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND  emi.SUBJECT_ID=s.SUBJECT_ID AND emi.SCH_ID=" + schoolId + " AND emi.YEAR_ID=" + yearId + " AND emi.CLASS_ID=" + classId + " AND emi.EXAM_ID=" + examId + " LEFT JOIN exam_result_info erei ON erei.STD_ID=si.STD_ID AND erei.SCH_ID=" + schoolId + " AND erei.YEAR_ID=" + yearId + " AND erei.CLASS_ID=" + classId + " AND erei.EXAM_ID= " + examId + " LEFT JOIN exam_info ei ON ei.EXAM_ID= " + examId
        );

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        sb.append(" AND si.CLASS_ID=" + classId);
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }
        sb.append(" AND s.SUBJECT_ID IN (SELECT SUBJECT_ID FROM exam_routine_info WHERE STATE=1 AND SCH_ID=? AND YEAR_ID=? AND CLASS_ID=? AND EXAM_ID=?)");
        sb.append(" ORDER  BY si.roll_number,si.STD_ID,s.subject_title ASC");
        Cursor c = db.rawQuery(sb.toString(), new String[]{String.valueOf(schoolId), String.valueOf(yearId), String.valueOf(classId), String.valueOf(examId)});
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

    /**
     * Exam results with grade, exam, year and class names, by roll number. A classId or examId of
     * 0 or below drops that filter. The inner join to grade_info leaves out results without a
     * matching grade.
     */
    public JSONArray getStudentResultSheetOnExam(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isPresent) {
        JSONArray array = new JSONArray();
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT erei.HAS_UPDATE, erei.TOTAL_MARKS, erei.PUBLISH_DATE, erei.GPA, aci.YEAR_NAME, ci.CLASS_NAME, si.SCH_ID, si.CLASS_ID, si.YEAR_ID,erei.EXAM_RESULT_ID, erei.EXAM_ID,erei.STD_ID,gi.GRADE_NAME, gi.GRADE_POINT,erei.GEN_TIME, erei.UPDATE_TIME, erei.STATE, ei.EXAM_NAME, sbi.STD_NAME, sbi.STD_CODE, si.ROLL_NUMBER from exam_result_info erei JOIN grade_info gi ON gi.GRADE_ID=erei.GRADE_ID JOIN exam_info ei ON erei.EXAM_ID=ei.EXAM_ID JOIN student_basic_info sbi ON erei.STD_ID=sbi.STD_ID JOIN student_info si ON si.STD_ID=sbi.STD_ID");
        sb.append(" JOIN academic_year_info aci ON aci.YEAR_ID=si.YEAR_ID");
        sb.append(" JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID");

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        if (classId > 0) {
            sb.append(" AND si.CLASS_ID=" + classId);
        }
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }

        sb.append(" AND sbi.STATE= 1");
        if (examId > 0) {
            sb.append(" AND erei.EXAM_ID=" + examId);
        }

        sb.append(" ORDER  BY si.roll_number ASC");
        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

    /**
     * Impactful exams (IS_IMPACTFUL=1) on the class's routine, each with the number of processed
     * results and the publish state. RESULT_PROCESS_STATUS is 1 once any result exists. In SQLite
     * "==" means the same as "=".
     */
    public JSONArray getExamForResultProcessing(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isPresent) {
        JSONArray array = new JSONArray();
        String sql = " SELECT tempx.STUDENT_PROCESSED_RESULT_COUNT,sc.SECTION_ID, CASE  WHEN tempx.IS_PUBLISHED IS NULL THEN 0 ELSE 1 END RESULT_PROCESS_STATUS ,  IFNULL(tempx.PUBLISH_DATE,0) PUBLISH_DATE, IFNULL(tempx.IS_PUBLISHED,0) IS_PUBLISHED, eri.EXAM_ID, eri.CLASS_ID,  eri.SCH_ID,eri.YEAR_ID,ei.EXAM_NAME from exam_routine_info eri LEFT JOIN exam_info ei on  eri.EXAM_ID = ei.EXAM_ID LEFT JOIN exam_type et ON et.EXAM_TYPE_ID=ei.EXAM_TYPE_ID LEFT JOIN exam_result_info erei ON erei.EXAM_ID=ei.EXAM_ID  LEFT JOIN school_class sc ON sc.CLASS_ID=" + classId + " AND sc.SCH_ID==" + schoolId + " AND sc.YEAR_ID=" + yearId + " LEFT JOIN (select erei2.IS_PUBLISHED,erei2.PUBLISH_DATE, erei2.EXAM_ID, COUNT(*) STUDENT_PROCESSED_RESULT_COUNT from exam_result_info erei2  JOIN student_info si ON erei2.SCH_ID=si.SCH_ID AND erei2.YEAR_ID=si.YEAR_ID AND erei2.CLASS_ID =si.CLASS_ID AND erei2.STD_ID=si.STD_ID  Where erei2.YEAR_ID= " + yearId + " AND erei2.SCH_ID= " + schoolId;
        if (classId > 0) {
            sql += " AND erei2.CLASS_ID= " + classId;
        }
        if (sectionId > 0) {
            sql += " AND si.SECTION_ID= " + sectionId;
        }
        sql += " group by erei2.EXAM_ID ) tempx ON tempx.EXAM_ID=erei.EXAM_ID WHERE eri.YEAR_ID=" + yearId + " and eri.STATE=1 AND eri.SCH_ID=" + schoolId;
        if (classId > 0) {
            sql += " AND eri.CLASS_ID=" + classId;
        }
        sql += " AND et.IS_IMPACTFUL=1 ";
        sql += " GROUP BY eri.exam_id,ei.exam_name";

        Cursor c = db.rawQuery(sql.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

	public long saveExamResult(JSONArray datas) {
		/** 
		 * {"exists_exam_result_id":"0","result_id":"142570","year_id":"2","sch_id":"1","class_id":"1","exam_id":"6","std_id":"17391",
		 * "total_marks":"100.0",
		 * "publish_date":"2018-01-01 00:00:00","obtained_grade":"(15-STAR)","grade_id":"15","gpa":"5",
		 * "transit_flag":"1"}
		 * */
		// get next id
		getNextId("exam_result_info", "EXAM_RESULT_ID");

		// Counts records that finished without an exception, as the comment near the end of the
		// loop says.
		long status = 0;
		for (int i = 0; i < datas.length(); i++) {
			JSONObject sendObj = JsonUtils.getJsonObject(datas, i);
			if (sendObj != null) {
                try {
                    long assignedLocalResultId = 0;
                    final String exists_exam_result_id = JsonUtils.getString(sendObj, "exists_exam_result_id");
                    final String year_id = JsonUtils.getString(sendObj, "year_id");
                    final String sch_id = JsonUtils.getString(sendObj, "sch_id");
                    final String class_id = JsonUtils.getString(sendObj, "class_id");
                    final String exam_id = JsonUtils.getString(sendObj, "exam_id");
                    final String std_id = JsonUtils.getString(sendObj, "std_id");
                    // A missing or non-numeric total_marks, grade_id or gpa throws
                    // NumberFormatException; the catch skips that record.
                    final float total_marks = Float.parseFloat(JsonUtils.getString(sendObj, "total_marks"));
                    final String publish_date = JsonUtils.getString(sendObj, "publish_date");
                    final String obtained_grade = JsonUtils.getString(sendObj, "obtained_grade");
                    final long grade_id = Long.parseLong(JsonUtils.getString(sendObj, "grade_id"));
                    final float gpa = Float.parseFloat(JsonUtils.getString(sendObj, "gpa"));
                    long tableId = getTableNo("exam_result_info", "U");
                    long updateTime = Calendar.getInstance().getTimeInMillis();
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("YEAR_ID", year_id);
                    values.put("SCH_ID", sch_id);
                    values.put("CLASS_ID", class_id);
                    values.put("EXAM_ID", exam_id);
                    values.put("STD_ID", std_id);
                    values.put("TOTAL_MARKS", total_marks);
                    values.put("PUBLISH_DATE", publish_date);
                    values.put("GRADE_ID", grade_id);
                    values.put("GPA", gpa);
                    // Every save leaves the result unpublished, whether the record is new or
                    // updated.
                    values.put("IS_PUBLISHED", 0);
                    values.put("UPDATE_TIME", updateTime);
                    values.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                    // exists_exam_result_id != 0
                    if (exists_exam_result_id != null && !exists_exam_result_id.equals("0")) {
                        // existing exam result
                        values.put("HAS_UPDATE", 0);
                        long success = db.update("exam_result_info", values, "EXAM_RESULT_ID=?", new String[]{exists_exam_result_id});
                        assignedLocalResultId = Long.parseLong(exists_exam_result_id);
                        long syncId = saveSyncUp(tableId, assignedLocalResultId, "U");
                        if (syncId > 0) {
                            updateVersionRefFofJsonArray("exam_result_info", "" + updateTime, "D");
                            db.setTransactionSuccessful();
                        } else {
                            db.endTransaction();
                        }
                    } else {
                        // exists_exam_result_id == 0
                        values.put("GEN_TIME", updateTime);
                        long rowId = db.insert("exam_result_info", null, values);
                        long syncId = saveSyncUp(tableId, rowId, "I");

                        if (syncId > 0) {
                            updateVersionRefFofJsonArray("exam_result_info", updateTime + "", "D");
                            db.setTransactionSuccessful();
                        } else {
                            db.endTransaction();
                        }
                    }
                    // counts every record handled without an exception
                    status++;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
			}
		}
		return status;
	}

	/**
	 * Per subject marks of one student in one exam. A missing grade shows as 'F' with point 0.0,
	 * and missing marks show as 0. The image comes through the student's IMG_REF.
	 */
	public JSONArray getStudentResultDetails(long year_id, long sch_id, long class_id, long exam_id, long std_id, boolean is_publish) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT iv.image_path, ");
		sb.append(" IFNULL(gi.GRADE_NAME,'F') GRADE_NAME, ");
		sb.append(" IFNULL(gi.GRADE_POINT, 0.0) GRADE_POINT, ");
		sb.append(" s.SUBJECT_ID,s.SUBJECT_NAME, si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER, si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID,erei.EXAM_ID,emi.EXAM_MARKS_INFO_ID, ");
		sb.append(" IFNULL(emi.TOTAL_MARKS,0)  TOTAL_MARKS,emi.GRADE_ID,emi.AGENT_ID,");
		sb.append(" IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID, ");
		sb.append(" erei.IS_PUBLISHED,");
		sb.append("erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,");
		sb.append("erei.GPA OBTAINED_GPA, ");
		sb.append("erei.GRADE_ID OBTAINED_GRADE_ID ");
		sb.append("  FROM " +
				"student_info si LEFT JOIN " +
				"student_basic_info sbi ON si.STD_ID=sbi.STD_ID ");
		sb.append(" LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID ");
		sb.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
		sb.append(" LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND emi.SUBJECT_ID=s.SUBJECT_ID AND emi.EXAM_ID=" + exam_id);
		sb.append(" LEFT JOIN exam_result_info erei ON erei.EXAM_ID=" + exam_id + " AND erei.STD_ID=si.STD_ID");
		sb.append(" LEFT JOIN grade_info gi ON gi.GRADE_ID=emi.GRADE_ID AND erei.STD_ID=si.STD_ID");
		sb.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref");
		sb.append(" WHERE si.YEAR_ID =" + year_id);
		sb.append(" AND si.SCH_ID =" + sch_id);
		sb.append(" AND si.CLASS_ID=" + class_id);
		sb.append(" AND si.STD_ID==" + std_id);
		sb.append(" ORDER  BY si.roll_number ASC");

		Cursor cursor = db.rawQuery(sb.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();

		return outputJsonArray;
	}

	/**
	 * Mark types of one subject on the exam routine, with the class's percentile and the type's
	 * default percentile. The inner joins require active class subject and subject mark rows.
	 */
	public JSONArray getSubjectMarkTypenfos(long year_id, long sch_id, long class_id, long section_id, long exam_id, long subj_id, boolean is_publish) {
		JSONArray newJson = new JSONArray();
		StringBuilder s = new StringBuilder();
		s.append(" SELECT et.IS_IMPACTFUL,");
		s.append(" eri.MARK_TYPE_ID,scsm.SCH_CLASS_SUBJECT_MARK_ID,");
		s.append(" scsm.MARK_PERCENTILE,mt.DEFAULT_PERCENTILE,");
		s.append(" mt.MARK_TYPE_NAME,mt.MARK_TYPE_CODE,mt.COL_MARK_TYPE,mt.COL_MARK_TYPE_SEQ ");
		s.append("from exam_routine_info eri ");

		s.append(" JOIN mark_type mt ON mt.MARK_TYPE_ID=eri.MARK_TYPE_ID ");
		s.append(" JOIN exam_info ei ON ei.EXAM_ID=eri.EXAM_ID");
		s.append(" JOIN exam_type et ON et.EXAM_TYPE_ID=ei.EXAM_TYPE_ID");

		s.append(" JOIN school_class_subject scs ON scs.STATE=1 AND scs.YEAR_ID=eri.YEAR_ID AND scs.SCH_ID=eri.SCH_ID AND scs.CLASS_ID=eri.CLASS_ID AND scs.SUBJECT_ID=eri.SUBJECT_ID ");

		s.append(" JOIN school_class_subject_mark scsm ON scsm.STATE=1 AND scsm.SCH_CLASS_SUBJECT_ID=scs.SCH_CLASS_SUBJECT_ID AND scsm.MARK_TYPE_ID=eri.MARK_TYPE_ID ");


		s.append(" WHERE eri.STATE=1 ");
		s.append(" AND eri.SCH_ID=" + sch_id);
		s.append(" AND eri.YEAR_ID=" + year_id);
		s.append(" AND eri.EXAM_ID=" + exam_id);
		s.append(" AND eri.CLASS_ID=" + class_id);
		s.append(" AND eri.SUBJECT_ID=" + subj_id);
		s.append(" ORDER BY mt.MARK_TYPE_ID ASC ");
		Log.e("getMarkTypeInfos ", s.toString());
		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			newJson = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();

		return newJson;
	}

	public JSONArray getDataForTabulationSheet(long year_id, long sch_id, long class_id, long section_id, long exam_id, long subj_id, boolean is_publish) {
		// The inner join to exam_result_info lists only students who already have a result for the
		// exam.
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder s = new StringBuilder();

		s.append("select ");
		s.append(" s.SUBJECT_ID,s.SUBJECT_NAME,");
		s.append(" si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,");
		s.append(" si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,eri.CLASS_ID,eri.SECTION_ID,si.SCH_ID,eri.YEAR_ID,eri.EXAM_ID,emi.EXAM_MARKS_INFO_ID,emi.TOTAL_MARKS,emi.GRADE_ID,emi.AGENT_ID, IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID,erei.IS_PUBLISHED, erei.HAS_UPDATE, erei.PUBLISH_DATE, erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,erei.GPA OBTAINED_GPA, erei.GRADE_ID OBTAINED_GRADE_ID from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID ");
		s.append(" LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID  ");
		s.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
		s.append(" LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id AND eri.STATE=1 AND eri.subject_id = scs.subject_id AND eri.class_id = scs.class_id AND  eri.exam_id =" + exam_id);
		s.append(" LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi  ON exmi.EXAM_ID= eri.EXAM_ID LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID ");
		s.append(" LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND emi.SUBJECT_ID=s.SUBJECT_ID AND emi.EXAM_ID="+exam_id);
		s.append(" JOIN exam_result_info erei ON erei.EXAM_ID=eri.EXAM_ID AND erei.STD_ID=si.STD_ID");
		s.append(" WHERE si.YEAR_ID =" + year_id);
		s.append(" AND si.SCH_ID =" + sch_id);
		s.append(" AND si.CLASS_ID=" + class_id);
		s.append(" AND sbi.STATE= 1");
		if (section_id > 0) {
			s.append(" AND si.SECTION_ID=" + section_id);
		}
		// One row per student and subject, also for a subject with several mark types (one routine
		// row each). Rows are grouped by roll number, with subjects ordered by title within each student.
		s.append(" GROUP BY si.STD_ID, s.SUBJECT_ID ORDER  BY si.roll_number,s.subject_title ASC");

		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return outputJsonArray;
	}

	/**
	 * Active students of a class with class name, year name and image path, by roll number. The
	 * filter STD_NAME is not null drops inactive students, since the join admits STATE=1 only.
	 */
	public JSONArray getStudentListBasedOnYearIdSchIdClassIdSecId(long year_id, long sch_id, long class_id, long section_id) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder s = new StringBuilder();

		s.append("select iv.image_path, ");
		s.append(" ci.CLASS_NAME, ");
		s.append(" si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID, ayi.YEAR_NAME ");
		s.append(" from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID AND sbi.STATE=1");
		s.append(" LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=si.YEAR_ID ");
		s.append(" LEFT JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID ");
		s.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref ");
		s.append(" WHERE si.YEAR_ID =" + year_id);
		s.append(" AND si.SCH_ID =" + sch_id);
		s.append(" AND si.CLASS_ID=" + class_id);
		s.append(" AND  sbi.STD_NAME is not null ");
		
		if (section_id > 0) {
			s.append(" AND si.SECTION_ID=" + section_id);
		}
		s.append(" ORDER  BY si.roll_number ASC");

		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return outputJsonArray;
	}

	/**
	 * Like getStudentResultDetails, but the exam result is reached through the routine row. A
	 * missing grade shows as 'F' with point 0.0.
	 */
	public JSONArray getProgressReportStudentResultDetails(long year_id, long sch_id, long class_id, long exam_id, long std_id, boolean is_publish) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder s = new StringBuilder();
		s.append("select  erei.HAS_UPDATE, ");
		s.append(" IFNULL(gi.GRADE_NAME,'F') GRADE_NAME, ");
		s.append(" IFNULL(gi.GRADE_POINT, 0.0) GRADE_POINT, ");
		s.append(" s.SUBJECT_ID,s.SUBJECT_NAME,si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,eri.CLASS_ID,eri.SECTION_ID,si.SCH_ID,eri.YEAR_ID,eri.EXAM_ID,emi.EXAM_MARKS_INFO_ID,");
		s.append(" IFNULL(emi.TOTAL_MARKS,0)  TOTAL_MARKS,emi.GRADE_ID,emi.AGENT_ID,");
		s.append(" IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID, ");
		s.append(" erei.IS_PUBLISHED,");
		s.append("erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,");
		s.append("erei.GPA OBTAINED_GPA, ");
		s.append("erei.GRADE_ID OBTAINED_GRADE_ID");
		s.append(" from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID ");
		s.append(" LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID ");
		s.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
		s.append(" LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id AND eri.STATE=1 AND eri.subject_id = scs.subject_id AND eri.class_id = scs.class_id  AND  eri.exam_id =" + exam_id);
		s.append(" LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi ON exmi.EXAM_ID= eri.EXAM_ID LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID ");
		s.append(" LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND emi.SUBJECT_ID=s.SUBJECT_ID AND emi.EXAM_ID="+exam_id);
		s.append(" LEFT JOIN exam_result_info erei ON erei.EXAM_ID=eri.EXAM_ID AND erei.STD_ID=si.STD_ID");
		s.append(" LEFT JOIN grade_info gi ON gi.GRADE_ID=emi.GRADE_ID AND erei.STD_ID=si.STD_ID");
		s.append(" WHERE si.YEAR_ID =" + year_id);
		s.append(" AND si.SCH_ID =" + sch_id);
		s.append(" AND si.CLASS_ID=" + class_id);
		s.append(" AND si.STD_ID==" + std_id);
		// One row per subject, also for a subject with several mark types (one routine row each).
		s.append(" GROUP BY s.SUBJECT_ID ORDER  BY si.roll_number ASC");

		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return outputJsonArray;
	}

	/**
	 * One row per calendar date of the school in the range, with the teacher's attendance that day
	 * when it exists. Dates come as dd-mm-yyyy and times as HH:MM, with '' for a missing out time.
	 * The bound order is start, end, school.
	 */
	public JSONArray getTeacherAttendanceReportDatas(long user_id, long sch_id, String start, String end) {

		JSONArray finalArray = new JSONArray();

		String calendarAttendanceFrom = " from digi_calendar dc LEFT JOIN teacher_attendance ta ON dc.SCH_ID=ta.SCH_ID AND date(ta.att_time)== date(dc.CAL_DATE)  AND ta.user_id =" + user_id;
		String userJoin = " LEFT JOIN user_info ui ON ui.USER_ID= " + user_id;
		// date bounds and the school are bound as query arguments
		String dateRangeWhere = "  Where date(dc.CAL_DATE) >= date(?)  AND  date(dc.CAL_DATE)  <= date(?) AND dc.SCH_ID=? ";

		Cursor cursor = db.rawQuery(" select dc.DAYOFF, ui.USER_ID,  ui.USER_NAME,  strftime('%d-%m-%Y', datetime(dc.CAL_DATE))  CAL_DATE, strftime('%d-%m-%Y', datetime(ta.ATT_TIME))  ATT_DATE "
				+ " ,ta.SCH_ID, ta.USER_ID, ta.ATT_TIME, ta.ATT_OUT_TIME,ta.LATE_ATT, ta.ATT_DELAY , strftime('%H:%M', datetime(ta.ATT_TIME) )  ATT_EXACT_TIME , ifnull( strftime('%H:%M', datetime(ta.ATT_OUT_TIME) ) ,'') as ATT_EXACT_OUT_TIME  "
				+ calendarAttendanceFrom + userJoin + dateRangeWhere
				+ " ORDER BY date(dc.CAL_DATE), date(ta.ATT_TIME) ASC ", new String[]{String.valueOf(start), String.valueOf(end), String.valueOf(sch_id)});
		if (cursor.moveToFirst()) {
			try {
				finalArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();
		return finalArray;
	}

	/**
	 * Monthly counts and names per activity for one school and year, from the month of start to the
	 * month of end (both yyyy-MM-dd). The inner query makes one row
	 * per distinct month, class, activity, topic and student. The outer query then sums the
	 * activity flags and lists the distinct non-empty names or topics. For example, two
	 * clean_school rows in month 3 with winners A and B give clean_school 2 and
	 * clean_school_winner "A,B".
	 */
	public JSONArray getExtraCurricularReportDatas(long year_id, long month_id, long user_id, long sch_id, String start, String end) {

		JSONArray finalArray = new JSONArray();

		// The month range comes from the months of start and end alone. For example, a start in
		// March and an end in June cover months 3 to 6; a start in November and an end in February
		// give BETWEEN 11 AND 2, which matches nothing.
		String q = "select tmp.month_id,tmp.year_id,\n" +
				"sum(\"clean_school\") clean_school,\n" +
				"sum(\"clean_home\") clean_home,\n" +
				"sum(\"code_of_ethics\") code_of_ethics,\n" +
				"sum(\"wall_magazine\") wall_magazine,\n" +
				"group_concat(distinct nullif(clean_school_winner,''))  clean_school_winner,\n" +
				"group_concat(distinct nullif(clean_home_winner,''))  clean_home_winner,\n" +
				"group_concat(distinct nullif(code_of_ethics_topic,''))  code_of_ethics_topic,\n" +
				"group_concat(distinct nullif(wall_magazine_topic,''))  wall_magazine_topic\n" +
				"\n" +
				"from (\n" +
				"select ec.month_id ,ec.class_id ,ec.topic,ec.year_id,\n" +
				"case when \"activity\" = 'clean_school' then 1 else 0 end \"clean_school\",\n" +
				"case when \"activity\" = 'clean_home' then 1 else 0 end \"clean_home\",\n" +
				"case when \"activity\" = 'code_of_ethics' then 1 else 0 end \"code_of_ethics\",\n" +
				"case when \"activity\" = 'wall_magazine' then 1 else 0 end \"wall_magazine\"\n" +
				",case when \"activity\" = 'clean_school' then sbi.std_name else '' end clean_school_winner\n" +
				",case when \"activity\" = 'clean_home' then sbi.std_name else '' end clean_home_winner\n" +
				",case when \"activity\" = 'code_of_ethics' then ec.topic else '' end code_of_ethics_topic\n" +
				",case when \"activity\" = 'wall_magazine' then ec.topic else '' end wall_magazine_topic\n" +
				"from extra_curricular ec \n" +
				"left join student_basic_info sbi  on sbi.std_id = ec.std_id \n" +
				"where ec.sch_id = "+sch_id+" and year_id ="+year_id+"\n" +
				"and ec.month_id between cast(strftime('%m', ?) as integer) and cast(strftime('%m', ?) as integer)\n" +
				"group by  ec.month_id,ec.class_id ,ec.\"activity\" ,ec.csch_id ,ec.topic ,sbi.std_name\n" +
				"order by ec.month_id , ec.\"activity\"  ) tmp\n" +
				"group by month_id\n" +
				"order by month_id asc";

		Cursor cursor = db.rawQuery("" +q, new String[]{start, end});
		if (cursor.moveToFirst()) {
			try {
				finalArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();
		return finalArray;
	}

    /**
     * Raw extra-curricular rows of one class, year and month, narrowed to a section when sectionId
     * is positive.
     */
    public JSONArray getExtraCurricularForMonth(long yearId, long classId, long sectionId, long monthId) {

        JSONArray jsonArray = new JSONArray();
        StringBuilder sql = new StringBuilder();

        sql.append("select STD_ID, ANNOUNCE_DATE, topic, activity  from extra_curricular ");
        sql.append(" WHERE YEAR_ID =" + yearId);
        sql.append(" AND CLASS_ID=" + classId);
        if (sectionId > 0) {
            sql.append(" AND SECTION_ID=" + sectionId);
        }

        sql.append(" AND MONTH_ID=" + monthId);

        Cursor cursor = db.rawQuery(sql.toString(), null);
        if (cursor.moveToFirst()) {
            try {
                jsonArray = toJsonArrayString(cursor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * get School SchoolClassTeacher List by schoolId
     */

    public JSONArray getSchoolClassTeacherList(long schoolId, String fromDate, String toDate) {
        // Distinct teachers of the school with no end date, or an end date on or after toDate,
        // compared as text.
        JSONArray jsonArray = new JSONArray();
        String schoolClause = " where st.sch_id=" + schoolId;
        String active = "  and (st.end_date is null or  st.end_date >= ?)";
        Cursor cursor = db.rawQuery(" select DISTINCT st.USER_ID from school_teacher st " +
                schoolClause + active + " ORDER BY st.USER_ID ASC", new String[]{String.valueOf(toDate)});


        if (cursor.moveToFirst()) {
            try {
                jsonArray = toJsonArrayString(cursor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return jsonArray;
    }

    public int getTotalDateCountDigiCalender(long userId, long schoolId,
                                             String fromDate, String toDate) {
        int countValue = 0;

        StringBuilder sql = new StringBuilder();

        // Each calendar date is joined to this user's attendance at the same school on the same
        // day. Both bounds go through date(), so time parts are ignored and both ends are
        // inclusive. Only the school's calendar rows with DAYOFF 0 are counted.
        sql.append(" select COUNT(dc.CAL_DATE)  TOTAL_CAL_DATE_COUNT from digi_calendar dc LEFT JOIN teacher_attendance ta ON " +
                "dc.SCH_ID=ta.SCH_ID AND date(ta.att_time)== date(dc.CAL_DATE) AND ta.USER_ID=" + userId +
                "  Where date(dc.CAL_DATE) >=date(? )  AND  date(dc.CAL_DATE)  <= date(? ) AND dc.SCH_ID=? ");

        sql.append(" AND dc.DAYOFF=" + 0);

        sql.append(" ORDER BY dc.CAL_DATE DESC ");

        try {
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[]{String.valueOf(fromDate), String.valueOf(toDate), String.valueOf(schoolId)});
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_CAL_DATE_COUNT"));
                    if (strCountValue != null) {
                        countValue = Integer.parseInt(strCountValue);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return countValue;
    }

    /**
     * Counts the teacher's attendance rows at the school whose date falls in the range, both ends
     * inclusive; 0 on error.
     */
    public int getTotalAttendedDateCount(long userId, long schoolId,
                                         String fromDate, String toDate) {
        int countValue = 0;
        JSONArray jsonArray = new JSONArray();
        StringBuilder sql = new StringBuilder();

        sql.append("select COUNT(ta.att_time)  TOTAL_ATT_DATE_COUNT from teacher_attendance ta Where ta.SCH_ID=" + schoolId +
                "  AND ta.USER_ID=" + userId + "  AND date(ta.att_time) >=date(? )  AND  date(ta.att_time)  <= date(? ) ");

        sql.append(" ORDER BY  ta.att_time DESC  ");

        try {
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_ATT_DATE_COUNT"));
                    if (strCountValue != null) {
                        countValue = Integer.parseInt(strCountValue);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return countValue;
    }

    /**
     * Counts only late rows (late_att=1) in the range. A NULL count or any error returns 0.
     */
    public int getTotalLateAttendedDateCount(long userId, long schoolId,
                                             String fromDate, String toDate) {
        int countValue = 0;
        JSONArray jsonArray = new JSONArray();
        StringBuilder sql = new StringBuilder();


        sql.append("select COUNT(ta.late_att)  TOTAL_LATE_ATT_COUNT from teacher_attendance ta Where ta.SCH_ID=" + schoolId +
                "  AND ta.USER_ID=" + userId + " AND ta.late_att=1 " +
                " AND date(ta.att_time) >=date(? )  AND  date(ta.att_time)  <= date(? ) ");

        sql.append(" ORDER BY  ta.att_time DESC  ");

        try {
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_LATE_ATT_COUNT"));
                    if (strCountValue != null) {
                        countValue = Integer.parseInt(strCountValue);
                    } else {
                        return 0;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            return 0;
        }

        return countValue;
    }


    /**
     * Twelve month entries, keyed 1 to 12, with the month name and the year's name. Each entry's
     * ref holds start_date and end_date. For example, a year from day 1 of year A to year B gives
     * month 3 start "A-03-01" and end "B-03-31". The start day is the year start's day of month,
     * used for every month.
     */
    public ArrayList<KeyValue> getMonthListBasedOnYear(AcademicYearInfo academicYearInfo) {

        int yearStart = 0;
        int YearEnd = 0;
        int yearStartDate = 0;
        int yearEndDate = 0;
        int yearEndMonth = 0;

        ArrayList<KeyValue> monthInfosList = new ArrayList<>();
        String[] monthNames = new DateFormatSymbols().getMonths();
        String startDate = academicYearInfo.getStartTime();
        String endDate = academicYearInfo.getEndTime();

        try {
            Date parsedStartDate = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
            Date parsedEndDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);


            Calendar startCal = Calendar.getInstance();
            startCal.setTime(parsedStartDate);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(parsedEndDate);

            yearStart = startCal.get(Calendar.YEAR);
            YearEnd = endCal.get(Calendar.YEAR);
            yearStartDate = startCal.get(Calendar.DAY_OF_MONTH);
            yearEndDate = endCal.get(Calendar.DAY_OF_MONTH);
            yearEndMonth = endCal.get(Calendar.MONTH);


        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        // Month names come from the default locale's DateFormatSymbols. The loop takes all entries
        // of that array.
        for (int i = 1; i <= monthNames.length; i++) {

            KeyValue monthInfo = new KeyValue();
            monthInfo.setKey(i + "");
            monthInfo.setValue(monthNames[i - 1] + ", " + academicYearInfo.getYearName());

            JSONObject jObj = new JSONObject();
            try {

                jObj.put("start_date",
                        yearStart + "-"
                                + ((i < 10)
                                ? "0" + i
                                : i)
                                + "-" + (yearStartDate < 10 ?
                                "0" + yearStartDate : yearStartDate)
                );
                // In a year that ends this calendar year, the end month ends on today's day of
                // month instead of the month's last day. i counts months from 1, Calendar.MONTH
                // from 0.
                if (i == yearEndMonth + 1 && YearEnd == Calendar.getInstance().get(Calendar.YEAR)) {
                    int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    jObj.put("end_date",
                            YearEnd + "-"
                                    + ((i < 10)
                                    ? "0" + i
                                    : i)
                                    + "-"
                                    + ((currentDate < 10)
                                    ? "0" + currentDate
                                    : currentDate));
                } else {
                    Calendar mycal = Calendar.getInstance();
                    mycal.set(Calendar.DAY_OF_MONTH, 1);
                    mycal.set(Calendar.YEAR, YearEnd);
                    mycal.set(Calendar.MONTH, i - 1);
                    mycal.set(Calendar.DAY_OF_MONTH, mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    int lastDayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);

                    jObj.put("end_date",
                            YearEnd + "-"
                                    + ((i < 10)
                                    ? "0" + i
                                    : i)
                                    + "-"
                                    + ((lastDayOfMonth < 10)
                                    ? "0" + lastDayOfMonth
                                    : lastDayOfMonth));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            monthInfo.setRef(jObj);

            monthInfosList.add(monthInfo);
        }
        return monthInfosList;
    }


    /**
     * Matches with contains, not equality, so with keys 1 to 12 in order, id "2" finds key "2"
     * before "12". Returns "" when nothing matches.
     */
    public String getMonthNameById(String id, ArrayList<KeyValue> activeMonthList) {
        for (int i = 0; i < activeMonthList.size(); i++) {
            KeyValue info = activeMonthList.get(i);
            if (info.getKey().contains(id))
                return info.getValue();
        }

        return "";
    }


    /**
     * A fixed list of the twelve months, keyed and coded 1 to 12, after a leading "Select Month"
     * entry.
     */
    public ArrayList<KeyValue> getMonthInfosBasedOnYearClassSection(long yearId, long classId, long sectionId) {

        ArrayList<KeyValue> monthInfosList = new ArrayList<>();
        String[] monthNames = new DateFormatSymbols().getMonths();

        KeyValue selectMonthInfo = new KeyValue();
        selectMonthInfo.setKey("NULL");
        selectMonthInfo.setValue("Select Month");
        selectMonthInfo.setCode("NULL");

        monthInfosList.add(selectMonthInfo);
        for (int i = 0; i < monthNames.length; i++) {

            KeyValue monthInfo = new KeyValue();
            monthInfo.setKey((i + 1) + "");
            monthInfo.setValue(monthNames[i]);
            monthInfo.setCode((i + 1) + "");


            monthInfosList.add(monthInfo);
        }
        return monthInfosList;
    }

    /**
     * Active students of a class with the fee row for the month if any. EXISTS_MONTHLY_FEES_ID is
     * 0 when there is none and arrives as the key exists_monthly_fees_id that
     * saveStudentwiseMonthlyFees reads.
     */
    public JSONArray getStudentListForMonthlyFees(long yearId,
                                                  long schoolId,
                                                  long classId,
                                                  long sectionId,
                                                  long monthId) {

        JSONArray jsonRows = new JSONArray();

        StringBuilder sb = new StringBuilder();
        sb.append("select " +
                "iv.image_path, " +
                " ci.CLASS_NAME, " +
                "si.STD_ID, " +
                "sbi.STD_NAME," +
                "sbi.STD_CODE," +
                "si.ROLL_NUMBER,si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID," +
                " ayi.YEAR_NAME, " +
                "IFNULL(smfi.MONTHLY_FEES_ID,0) EXISTS_MONTHLY_FEES_ID, " +
                "smfi.IS_PAID," +
                "IFNULL(smfi.AMOUNT_IN_TAKA,0) AMOUNT_IN_TAKA, " +
                "smfi.REMARKS " +
                " from " +
                "student_info si " +
                "LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID " +
                " LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=si.YEAR_ID " +
                " LEFT JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID ");
        sb.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref ");
        sb.append(" LEFT JOIN student_monthly_fee_info smfi on smfi.STD_ID=si.STD_ID AND smfi.CLASS_ID=si.CLASS_ID AND smfi.YEAR_ID=si.YEAR_ID");
        sb.append(" AND smfi.MONTH_ID =" + monthId);

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        sb.append(" AND si.CLASS_ID=" + classId);
        sb.append(" AND sbi.STATE=1");

        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }
        sb.append(" ORDER  BY si.roll_number ASC");


        Cursor cursor = db.rawQuery(sb.toString(), null);

        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        return jsonRows;
    }

    /**
     * Per class for one school, year and month: active student count, number of fee rows and sum
     * of amounts. The sum counts every fee row of the month, whether or not IS_PAID is set.
     * GRAND_TOTAL sums over one row per class, so it equals that class's collection. Classes
     * without active students are dropped by HAVING.
     */
    public JSONArray getStudentMonthlyFeesSummary(long yearId, long schoolId, long classId, long sectionId, long monthId) {
        JSONArray jsonRows = new JSONArray();


        String summarySql = "SELECT " +
                "   CS.class_name AS class_name," +
                "   CS.CLASS_ID AS CLASS_ID," +
                "   IFNULL(CS.TOTAL_STUDENT_COUNT, 0) AS TOTAL_STUDENT_COUNT," +
                "   IFNULL(CS.TOTAL_PAID_STUDENT_COUNT, 0) AS TOTAL_PAID_STUDENT_COUNT," +
                "   CS.TOTAL_COLLECTION_AMOUNT AS TOTAL_COLLECTION_AMOUNT," +
                "   SUM(CS.TOTAL_COLLECTION_AMOUNT) AS GRAND_TOTAL " +
                " FROM " +
                "    (" +
                "   SELECT " +
                "       ci.class_name," +
                "       ci.CLASS_ID," +
                "       IFNULL(TotalStudent.TOTAL_STUDENT_COUNT, 0) AS TOTAL_STUDENT_COUNT," +
                "       IFNULL(TotalPaidStudent.TOTAL_PAID_STUDENT_COUNT, 0) AS TOTAL_PAID_STUDENT_COUNT," +
                "       IFNULL(TotalCollection.TOTAL_COLLECTION_AMOUNT, 0) AS TOTAL_COLLECTION_AMOUNT " +
                "    FROM " +
                "        class_info ci " +
                "        LEFT JOIN (" +
                "           SELECT " +
                "               class_id," +
                "               SUM(amount_in_taka) AS TOTAL_COLLECTION_AMOUNT " +
                "            FROM " +
                "                student_monthly_fee_info " +
                "  WHERE SCH_ID=" + schoolId + "  AND YEAR_ID=" + yearId + "  AND MONTH_ID =" + monthId + "  " +
                "  GROUP BY " +
                "               class_id " +
                "        ) AS TotalCollection ON TotalCollection.class_id = ci.CLASS_ID " +
                "        LEFT JOIN (" +
                "           SELECT " +
                "               si.CLASS_ID," +
                "               COUNT(*) AS TOTAL_STUDENT_COUNT " +
                "            FROM " +
                "                student_info si " +
                "                LEFT JOIN student_basic_info sb ON si.STD_ID = sb.STD_ID  WHERE si.SCH_ID=" + schoolId + "  AND si.YEAR_ID=" + yearId + " AND sb.STATE=1 GROUP BY " +
                "                si.CLASS_ID " +
                "        ) AS TotalStudent ON TotalStudent.CLASS_ID = ci.CLASS_ID " +
                "        LEFT JOIN (" +
                "           SELECT " +
                "               si.CLASS_ID," +
                "                COUNT(si.STD_ID) AS TOTAL_PAID_STUDENT_COUNT " +
                "            FROM " +
                "               student_info si " +
                "                JOIN student_monthly_fee_info sm ON sm.STD_ID = si.STD_ID " +
                "                    AND sm.CLASS_ID = si.CLASS_ID " +
                "                    AND sm.SCH_ID = si.SCH_ID  WHERE si.SCH_ID=" + schoolId + "  AND si.YEAR_ID=" + yearId + "  AND sm.MONTH_ID =" + monthId + "   " +
                "   GROUP BY " +
                "                si.CLASS_ID" +
                "       ) AS TotalPaidStudent ON TotalPaidStudent.CLASS_ID = ci.CLASS_ID" +
                "    ) AS CS " +
                " GROUP BY " +
                "   CS.CLASS_ID HAVING " +
                "   TOTAL_STUDENT_COUNT > 0 ";


        Cursor cursor = db.rawQuery(summarySql + "", null);

        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        return jsonRows;

    }


    /**
     * Sets STATE 0 on the active extra-curricular rows of one class, month and category (and
     * section when positive). Nothing is queued for upload. saveMonthlyExraCurriculer calls it
     * before saving new rows, so only the new set stays active.
     */
    public void inactiveMoreThanOneStudentForCleanHomeCleanSchool(long yearId,
                                                                  long schoolId,
                                                                  long classId,
                                                                  long sectionId,
                                                                  long monthId,
                                                                  int category) {

        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("STATE", 0);

            if (sectionId > 0) {
                db.update("extra_curricular", cv,
                        "YEAR_ID=? AND SCH_ID=? AND CLASS_ID=? AND MONTH_ID=? AND CATEGORY=? AND STATE=? AND SECTION_ID=? "
                        , new String[]{
                                yearId + "", schoolId + "", classId + "", monthId + "", category + "", 1 + "", sectionId + ""});

            } else {
                db.update("extra_curricular", cv,
                        "YEAR_ID=? AND SCH_ID=? AND CLASS_ID=? AND MONTH_ID=? AND CATEGORY=? AND STATE=? "
                        , new String[]{
                                yearId + "", schoolId + "", classId + "", monthId + "", category + "", 1 + ""});
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }


    /**
     * Picker of active students of a class: a leading "Select" entry keyed "0", then entries like
     * "A ( 12 )" keyed by STD_ID. Any error gives the list built so far.
     */
    public ArrayList<KeyValue> getStudentListForCleanSchoolCleanHome(
            long yearId,
            long schoolId,
            long classId,
            long sectionId,
            long monthId,
            int category) {

        ArrayList<KeyValue> studentList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ci.class_id           CLASS_ID, ");
        sb.append("       ci.class_name         CLASS_NAME, ");
        sb.append("       ci.class_code         CLASS_CODE, ");
        sb.append("       si.year_id            YEAR_ID, ");
        sb.append("       si.enroll_id          ENROLL_ID, ");
        sb.append("       si.section_id         SECTION_ID, ");
        sb.append("       si.enroll_date        ENROLL_DATE, ");
        sb.append("       si.roll_number        ROLL_NUMBER, ");
        sb.append("       sbi.std_id            STD_ID, ");
        sb.append("       sbi.std_code          STD_CODE, ");
        sb.append("       sbi.std_name          STD_NAME, ");
        sb.append("       sbi.father_name       FATHER_NAME, ");
        sb.append("       sbi.mother_name       MOTHER_NAME, ");
        sb.append("       sbi.address           ADDRESS, ");
        sb.append("       sbi.location_id       LOCATION_ID, ");
        sb.append("       sbi.admission_date    ADMISSION_DATE, ");

        sb.append("       sbi.class_id          ADMITED_CLASS, ");
        sb.append("       sbi.sch_id            SCH_ID, ");
        sb.append("       sbi.dob               DOB, ");
        sb.append("       sbi.gender            GENDER, ");
        sb.append("       sbi.state             STATE, ");
        sb.append("       sbi.religion          RELIGION, ");
        sb.append("       sbi.father_occupation FATHER_OCCUPATION, ");
        sb.append("       sbi.mother_occupation MOTHER_OCCUPATION, ");
        sb.append("       sbi.contact_number    CONTACT_NUMBER, ");
        sb.append("       iv.img_id             IMG_ID, ");
        sb.append("       iv.img_ref            IMG_REF, ");
        sb.append("       iv.image_path         IMAGE_PATH ");
        sb.append(" FROM   student_basic_info sbi ");
        sb.append("       JOIN student_info si ");
        sb.append("         ON si.year_id =" + yearId);
        sb.append("            AND si.std_id = sbi.std_id ");
        sb.append("            AND sbi.state =1 ");
        sb.append("       JOIN class_info ci ");
        sb.append("         ON si.class_id = ci.class_id ");
        sb.append("            AND ci.class_id =" + classId);
        sb.append("       LEFT JOIN image_vault iv ");
        sb.append("              ON sbi.img_ref = iv.img_ref ");
        sb.append(" WHERE  sbi.sch_id =" + schoolId);
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }

        sb.append(" ORDER  BY ci.class_name ASC, ");
        sb.append("          si.roll_number");


        try {
            Cursor cursor = db.rawQuery(sb.toString(), null);

            if (cursor.moveToFirst()) {

                KeyValue defultKeyValue = new KeyValue();
                defultKeyValue.setValue("Select");
                defultKeyValue.setKey("0");

                studentList.add(defultKeyValue);

                do {
                    KeyValue keyValue = new KeyValue();
                    String std_name = cursor.getString(cursor.getColumnIndex("STD_NAME"));
                    String roll_number = cursor.getString(cursor.getColumnIndex("ROLL_NUMBER"));
                    keyValue.setValue(std_name + " ( " + roll_number + " )");
                    keyValue.setKey(cursor.getString(cursor.getColumnIndex("STD_ID")));
                    studentList.add(keyValue);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return studentList;
    }

    public ArrayList<KeyValue> getStudentListForExtraCurricullarCheck(long year, long classId, long sectionId, long monthId, long cleanSchoolId) {
        ArrayList<KeyValue> studentList = new ArrayList<KeyValue>();
        StringBuilder sb = new StringBuilder();
        sb.append("select std_id from extra_curricular where std_id="+cleanSchoolId+" and month_id="+monthId+" and year_id="+year+" and sectionId="+sectionId+" and class_id="+classId);

        return studentList;
    }

    /**
     * Saves each student's fee for the month in its own transaction. An id other than "0" updates
     * that row and queues it with "U"; a missing id or "0" inserts a new row and queues it with
     * "I". The count includes rows whose transaction was rolled back because queueing failed.
     */
    public long saveStudentwiseMonthlyFees(long yearId, long schId, long classId, long sectionId, long monthId, JSONArray formData) {
        long formEntryCount = 0;


        getNextId("student_monthly_fee_info", "MONTHLY_FEES_ID");

        for (int i = 0; i < formData.length(); i++) {
            JSONObject evaluation = JsonUtils.getJsonObject(formData, i);
            if (evaluation != null) {
                try {

                    String feesId=  JsonUtils.getString(evaluation, "exists_monthly_fees_id");
                    String studntId=  JsonUtils.getString(evaluation, "std_id");
                    long tableId = this.getTableNo("student_monthly_fee_info", "U");
                    long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                    this.db.beginTransaction();
                    ContentValues cvMonthlyFee = new ContentValues();

                    cvMonthlyFee.put("STD_ID", studntId);
                    cvMonthlyFee.put("YEAR_ID", yearId);
                    cvMonthlyFee.put("SCH_ID", schId);
                    cvMonthlyFee.put("CLASS_ID", classId);
                    if (sectionId > 0) {
                        cvMonthlyFee.put("SECTION_ID", sectionId);
                    }
                    cvMonthlyFee.put("STATE", 1);
                    cvMonthlyFee.put("MONTH_ID", monthId);
                    cvMonthlyFee.put("IS_PAID", JsonUtils.getString(evaluation, "is_paid"));
                    cvMonthlyFee.put("AMOUNT_IN_TAKA", JsonUtils.getString(evaluation, "amount_in_taka"));
                    cvMonthlyFee.put("REMARKS", JsonUtils.getString(evaluation, "remarks"));

                    cvMonthlyFee.put("UPDATE_TIME", currentTimeInMillis);
                    cvMonthlyFee.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                    //if feesId already exits then it will go for update option

                    if (feesId!=null) { //update codition
                        if (!feesId.equals("0")) {
                            this.db.update("student_monthly_fee_info", cvMonthlyFee, "MONTHLY_FEES_ID=?", new String[]{feesId});

                            long rNo = Long.parseLong(feesId);

                            long ref_no = this.saveSyncUp(tableId, rNo, "U");
                            if (ref_no > 0) {
                                this.updateVersionRefFofJsonArray("student_monthly_fee_info", currentTimeInMillis + "", "D");
                                this.db.setTransactionSuccessful();
                            } else {
                                this.db.endTransaction();
                            }
                            formEntryCount++;

                            // continue still passes through finally, which commits the transaction
                            // when it was marked successful.
                            continue;
                        }
                    }
                    ///for insert
                    cvMonthlyFee.put("GEN_TIME", currentTimeInMillis);
                    long mntlyFessId = this.db.insert("student_monthly_fee_info", null, cvMonthlyFee);
                    long ref_no = this.saveSyncUp(tableId, mntlyFessId, "I");

                    if (ref_no > 0) {
                        this.updateVersionRefFofJsonArray("student_monthly_fee_info", currentTimeInMillis + "", "D");
                        this.db.setTransactionSuccessful();
                    } else {
                        this.db.endTransaction();
                    }
                    formEntryCount++;


                } catch (Exception e) {
                    e.printStackTrace();
                    this.db.endTransaction();
                } finally {
                    if (this.db != null && this.db.inTransaction()) {
                        this.db.endTransaction();
                    }
                }
            }
        }
        return formEntryCount;
    }

    /**
     * Deactivates the current rows of the category, then saves each activity object present in
     * each form entry. The four activities are clean_school, clean_home, code_of_ethics and
     * wall_magazine. Each save runs in its own transaction in saveExraCurriculerActivity. The
     * count is the number of form entries handled without an exception.
     */
    public long saveMonthlyExraCurriculer(long yearId, long schId, long classId, long sectionId, long monthId, int category, JSONArray formData) {
        inactiveMoreThanOneStudentForCleanHomeCleanSchool(yearId, schId, classId, sectionId, monthId, category);
        long formEntryCount = 0;

        for (int i = 0; i < formData.length(); i++) {
            JSONObject evaluation = JsonUtils.getJsonObject(formData, i);
            if (evaluation != null) {
                try {
                    //for clean school
                    if (evaluation.has("clean_school")) {
                        JSONObject clnSchool = JsonParser.getJSONObject(evaluation, "clean_school");
                        long clnSchoolStdId = JsonParser.getLong(clnSchool, "clean_school_std_id");
                        String clnSchoolAnnDate = JsonUtils.getString(clnSchool, "clean_school_announce_date");
                        String activty = JsonUtils.getString(clnSchool, "activity");
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, clnSchoolStdId, "", clnSchoolAnnDate, "", activty);
                    }

                    //clean_home
                    if (evaluation.has("clean_home")) {
                        JSONObject clnHome = JsonParser.getJSONObject(evaluation, "clean_home");
                        long clnHomeStdId = JsonParser.getLong(clnHome, "clean_home_std_id");
                        String clnHAnnDate = JsonUtils.getString(clnHome, "clean_home_announce_date");
                        String clnHActlty = JsonUtils.getString(clnHome, "activity");
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, clnHomeStdId, "", clnHAnnDate, "", clnHActlty);
                    }
                    if (evaluation.has("code_of_ethics")) {
                        JSONObject jCodeEtc = JsonParser.getJSONObject(evaluation, "code_of_ethics");
                        String codeOFtopc = JsonUtils.getString(jCodeEtc, "code_of_ethics_topic");
                        String cAnnDate = JsonUtils.getString(jCodeEtc, "code_of_announce_date");
                        String codeActlty = JsonUtils.getString(jCodeEtc, "activity");
                        // Code of ethics and wall magazine entries store student id 0 and carry
                        // their topic; the cleanliness entries store a student and an empty topic.
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, 0, codeOFtopc, cAnnDate, "", codeActlty);

                    }
                    if (evaluation.has("wall_magazine")) {
                        JSONObject jWallzine = JsonParser.getJSONObject(evaluation, "wall_magazine");
                        String wallTopc = JsonUtils.getString(jWallzine, "wall_magazine_topic");
                        String wAnnDate = JsonUtils.getString(jWallzine, "wall_magazine_announce_date");
                        String wActlty = JsonUtils.getString(jWallzine, "activity");
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, 0, wallTopc, wAnnDate, "", wActlty);
                    }
                    formEntryCount++;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return formEntryCount;

    }

    /**
     * Inserts one active extra-curricular row and queues the row id that insert returns, with "I".
     * This agent's version is stamped only when queueing succeeds. Errors are printed and roll
     * back.
     */
    public void saveExraCurriculerActivity(long yearId, long schId, long classId, long sectionId, long monthId, int category, long std_id, String cscTopc, String ancDate, String cshId, String activity) {

        getNextId("extra_curricular", "CSCH_ID");
        long formEntryCount = 0;
        try {
            long tableId = this.getTableNo("extra_curricular", "U");
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            this.db.beginTransaction();
            ContentValues cvExtraCurricular = new ContentValues();

            cvExtraCurricular.put("STD_ID", std_id);
            cvExtraCurricular.put("topic", cscTopc);
            cvExtraCurricular.put("YEAR_ID", yearId);
            cvExtraCurricular.put("SCH_ID", schId);
            cvExtraCurricular.put("CLASS_ID", classId);
            if (sectionId > 0) {
                cvExtraCurricular.put("SECTION_ID", sectionId);
            }
            cvExtraCurricular.put("MONTH_ID", monthId);
            cvExtraCurricular.put("CATEGORY", category);
            cvExtraCurricular.put("ANNOUNCE_DATE", ancDate);
            cvExtraCurricular.put("UPDATE_TIME", currentTimeInMillis);
            cvExtraCurricular.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            cvExtraCurricular.put("STATE", 1);
            cvExtraCurricular.put("activity", activity);

            cvExtraCurricular.put("GEN_TIME", currentTimeInMillis);
            long rowId = this.db.insert("extra_curricular", null, cvExtraCurricular);
            long ref_no = this.saveSyncUp(tableId, rowId, "I");

            if (ref_no > 0) {
                this.updateVersionRefFofJsonArray("extra_curricular", currentTimeInMillis + "", "D");
                this.db.setTransactionSuccessful();
            } else {
                this.db.endTransaction();
            }
            formEntryCount++;


        } catch (Exception e) {
            e.printStackTrace();
            this.db.endTransaction();
        } finally {
            if (this.db != null && this.db.inTransaction()) {
                this.db.endTransaction();
            }
        }
    }

    /**
     * Active subjects of a class in the year, narrowed to a section when sectionId is positive,
     * ordered by class subject id.
     */
    public JSONArray getSubjectListBasedOnYearClassSectionMonth(long yearId, long schId, long classId, long sectionId, long monthId, int samestnerNumber) {
        JSONArray jsonArray = new JSONArray();

        StringBuilder sb = new StringBuilder();
        sb.append("select " +
                "scs.SCH_CLASS_SUBJECT_ID, "+
                " scs.PERIOD_START, " +
                "scs.STATE,"+
                " scs.YEAR_ID," +
                "scs.SUBJECT_ID," +
                "scs.PERIOD_END," +
                "scs.RESPONSIBLE_TEACHER_ID,"
                +"scs.SCH_ID,scs.CLASS_ID," +
                "si.SUBJECT_TITLE, " +
                "si.SUBJECT_NAME, " +
                "si.SUBJECT_CODE " +
                " from school_class_subject scs" ).append(" LEFT JOIN subject_info si ON scs.SUBJECT_ID=si.SUBJECT_ID where ");

        sb.append(" scs.STATE =" + 1);
        sb.append(" AND scs.YEAR_ID =" +yearId);
        sb.append(" AND scs.SCH_ID =" + schId);
        sb.append(" AND scs.CLASS_ID=" + classId);

        if (sectionId > 0) {
            sb.append(" AND scs.SECTION_ID=" + sectionId+"");
        }

        sb.append(" ORDER  BY scs.SCH_CLASS_SUBJECT_ID ASC");
        Cursor c = this.db.rawQuery(sb.toString(), null);
        try {
            jsonArray = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return jsonArray;
    }

    /**
     * Saves a visit in one transaction. VISIT_ID is the current time in milliseconds, and CLASS_ID
     * keeps the comma list of class ids. One school_visit_class_info row is then made per listed
     * id, for example "3,5" gives two. A failed queueing returns false and rolls back. An
     * exception inside the class loop is only printed, and the save goes on.
     */
    public boolean saveSchoolVisitInfo(SchoolVisitInfo schVsInfo) {


        try {
            long visitId = Calendar.getInstance().getTimeInMillis();
            long currentTimeInMillis = visitId;
            this.db.beginTransaction();
            ContentValues cvVisitInfo = new ContentValues();

            cvVisitInfo.put("VISIT_ID", visitId);
            cvVisitInfo.put("VISITOR_TYPE", schVsInfo.getVisitorType());
            cvVisitInfo.put("VISITOR_NAME", schVsInfo.getVisitorName());
            cvVisitInfo.put("VISITOR_DESIGNATION", schVsInfo.getVisitorDesignation());
            cvVisitInfo.put("VISIT_DATE", schVsInfo.getVisitDate());
            cvVisitInfo.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            cvVisitInfo.put("SCH_ID", schVsInfo.getSchId());
            cvVisitInfo.put("YEAR_ID", schVsInfo.getYearId());
            cvVisitInfo.put("CLASS_ID", schVsInfo.getClassId());
            cvVisitInfo.put("TOTAL_PRESENT", schVsInfo.getTotalPresent());
            if (schVsInfo.getSectionId() > 0)
                cvVisitInfo.put("SECTION_ID", schVsInfo.getSectionId());
            if (schVsInfo.getMonthId() > 0)
                cvVisitInfo.put("MONTH_ID", schVsInfo.getMonthId());

            cvVisitInfo.put("STATE", 1);
            cvVisitInfo.put("SCH_ID", schVsInfo.getSchId());
            cvVisitInfo.put("UPDATE_TIME", currentTimeInMillis);
            if (schVsInfo.getImgRef() != null && schVsInfo.getImgRef() > 0) {
                cvVisitInfo.put("VISIT_FILE_REF", schVsInfo.getImgRef());
            }


            ///for insert
            cvVisitInfo.put("GEN_TIME", currentTimeInMillis);
            long svId = this.db.insert("school_visit_info", null, cvVisitInfo);
            this.updateVersionRefFofJsonArray("school_visit_info", currentTimeInMillis + "", "D");

            long tableId = this.getTableNo("school_visit_info", "U");
            long ref_no = this.saveSyncUp(tableId, svId, "I");

            if (ref_no < 1) {
                this.db.endTransaction();
                return false;
            }

            //school_visit_class_info
            try {
                // The list "0" for the whole school gives one class row with CLASS_ID 0.
                String[] ids = schVsInfo.getClassId().split("\\,");
                for (int j = 0; j < ids.length; j++) {
                    long visitClassId = this.getNextId("school_visit_class_info", "VISIT_CLASS_ID");

                    ContentValues cv = new ContentValues();
                    cv.put("VISIT_CLASS_ID", visitClassId);
                    cv.put("VISIT_ID", svId);
                    cv.put("SCH_ID", schVsInfo.getSchId());
                    cv.put("CLASS_ID", ids[j]);
                    cv.put("STATE", 0);
                    cv.put("GEN_TIME", visitId);
                    long sclVID = this.db.insert("school_visit_class_info", null, cv);


                    this.updateVersionRefFofJsonArray("school_visit_class_info", currentTimeInMillis + "", "D");

                    long tableIdSclInfo = this.getTableNo("school_visit_class_info", "U");

                    long ref_noClassSchoolVisitInfoT = this.saveSyncUp(tableIdSclInfo, sclVID, "I");

                    if (ref_noClassSchoolVisitInfoT < 1) {
                        this.db.endTransaction();
                        return false;
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //for image table saving option
            if (schVsInfo.getImageVault() != null) {
                if (schVsInfo.getImageVault().isCreate()) {
                    ContentValues cvImageVault = new ContentValues();
                    long imgId = this.getNextId("image_vault", "IMG_ID");
                    cvImageVault.put("IMG_ID", imgId);
                    cvImageVault.put("IMG_REF", schVsInfo.getImageVault().getImgRef());
                    cvImageVault.put("IMAGE_PATH", schVsInfo.getImageVault().getImagePath());
                    cvImageVault.put("SCH_ID", schVsInfo.getImageVault().getSchId());
                    cvImageVault.put("USER_ID", schVsInfo.getImageVault().getUserId());
                    cvImageVault.put("GEN_TIME", currentTimeInMillis);
                    cvImageVault.put("UPDATE_TIME", currentTimeInMillis);
                    cvImageVault.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());


                    this.db.insert("image_vault", null, cvImageVault);
                    this.updateVersionRefFofJsonArray("image_vault", currentTimeInMillis + "", "D");

                    long imgTableId = this.getTableNo("image_vault", "U");
                    long imgSyncId = this.saveSyncUp(imgTableId, imgId, "I");

                    if (imgSyncId < 1) {
                        this.db.endTransaction();
                        return false;
                    }
                }
            }

            this.db.setTransactionSuccessful();


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (this.db != null && this.db.inTransaction()) {
                this.db.endTransaction();
            }
        }

        return true;
    }

    public boolean saveSchoolMeetingInfo(MeetingInfo meetingInfo){

        // Saves a meeting and its optional image in one transaction. Both are queued with "I", and
        // a failed queueing returns false and rolls everything back. An exception also returns
        // false.
        try{
            long crTime = Calendar.getInstance().getTimeInMillis();

            db.beginTransaction();
            ContentValues cvInfo =new ContentValues();
            long meetingId=-1;
            getNextId("school_visit_info","VISIT_ID");
            cvInfo.put("meeting_type", meetingInfo.getMeetingType() );
            cvInfo.put("meeting_date", meetingInfo.getMeetingDate());
            cvInfo.put("male_attendee", meetingInfo.getNumberOfMale());
            cvInfo.put("female_attendee", meetingInfo.getNumberOfFemale());
            cvInfo.put("total_attendee", meetingInfo.getTotalPresent());
            cvInfo.put("AGENT_ID",App.getInstance().getAppSettings().getAgent().getAgentId());
            cvInfo.put("SCH_ID", meetingInfo.getSchId());
            cvInfo.put("YEAR_ID", meetingInfo.getYearId());
            cvInfo.put("CLASS_ID", meetingInfo.getClassId());

            if(  meetingInfo.getSectionId()>0){
                cvInfo.put("SECTION_ID", meetingInfo.getSectionId());
            }
            if(  meetingInfo.getMonthId()>0) {
                cvInfo.put("MONTH_ID", meetingInfo.getMonthId());
            }


            cvInfo.put("STATE", 1);
            cvInfo.put("SCH_ID", meetingInfo.getSchId());
            cvInfo.put("UPDATE_TIME", crTime);

            if(meetingInfo.getImgRef()!=null && meetingInfo.getImgRef()>0) {
                cvInfo.put("file_ref",meetingInfo.getImgRef());
            }

            cvInfo.put("gen_time" , crTime);
            // meetingId is the rowid returned by insert, or -1 if the insert failed, and it is the id
            // handed to saveSyncUp for the new row.
            meetingId=db.insert("meeting_info",null,cvInfo);
            updateVersionRefFofJsonArray("meeting_info",""+crTime,"D");
            long tableId = getTableNo("meeting_info","U");

            // the new row must be queued for upload, otherwise the whole save is abandoned
            if (saveSyncUp(tableId, meetingId, "I")  <1){
                db.endTransaction();
                return false;
            }


            if(meetingInfo.getImageVault()!=null && meetingInfo.getImageVault().isCreate()){
                ContentValues cvImageVault=new ContentValues();
                long imgId = getNextId("image_vault","IMG_ID");
                cvImageVault.put("IMG_ID", imgId );

                cvImageVault.put("IMG_REF", meetingInfo.getImageVault().getImgRef());
                cvImageVault.put("IMAGE_PATH", meetingInfo.getImageVault().getImagePath());
                cvImageVault.put("SCH_ID",  meetingInfo.getImageVault().getSchId());
                cvImageVault.put("USER_ID",  meetingInfo.getImageVault().getUserId());

                cvImageVault.put("gen_time" , crTime);
                cvImageVault.put("UPDATE_TIME", crTime);
                cvImageVault.put("AGENT_ID",App.getInstance().getAppSettings().getAgent().getAgentId());
                db.insert("image_vault",null,cvImageVault);
                updateVersionRefFofJsonArray("image_vault",""+crTime,"D");
                long imgTableId = getTableNo("image_vault","U");
                if (saveSyncUp(imgTableId, imgId, "I") < 1)
                {
                    db.endTransaction();
                    return false;
                }
            }



            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }finally{
            if(db!=null && db.inTransaction()) db.endTransaction();
        }
        return  true;
    }

    public JSONArray getStudentMonthlyFees(long schoolId, long yearId, int month){
        JSONArray jsonRows = new JSONArray();
        // Per class and section: active students, paid fee rows of the month and their sum.
        // unpaid_amount is the student count times 10 minus the paid sum, for example 30 students
        // and 200 paid give 100. pay_status is 'paid' when any paid row matched. Both placeholders
        // take yearId.
        String querystring ="  select "
                +"      c.CLASS_ID, "
                +"      c.CLASS_NAME, "
                +"      c.SEC_ID, "
                +"      c.TOTAL_STUDENT , "
                +"      m.total_amount, "
                +"      m.total_paid_student, "
                +"      case "
                +"          when m.MONTH_ID =" + month+ "  then 'paid' "
                +"          else 'unpaid' "
                +"      end pay_status, "
                +"      ((c.TOTAL_STUDENT*10) - coalesce(m.total_amount,0) )  unpaid_amount "
                +"  from "
                +"      ( "
                +"      select " +
                "          sc.class_id as CLASS_ID, coalesce(sc.section_id, 0) as SEC_ID, " +
                "          case " +
                "              when sec.section_name is null then ci.class_name " +
                "              else ci.class_name || '[' || sec.section_name || ']' " +
                "          end CLASS_NAME, count(DISTINCT si.std_id) as TOTAL_STUDENT " +
                "      from " +
                "          school_class sc " +
                "      left join class_info ci on " +
                "          ci.class_id = sc.class_id " +
                "      left join section sec on " +
                "          sec.section_id = sc.section_id " +
                "      left join student_info si on " +
                "          coalesce(si.section_id,-1) = coalesce(sc.section_id, -1) " +
                "          and sc.class_id = si.class_id " +
                "          and sc.sch_id = si.sch_id " +
                "          and si.year_id = ? " +
                "      left join student_attendance sa on " +
                "          sa.std_id = si.std_id " +
                "          and sa.enroll_id = si.enroll_id " +
                "          and sa.STATE = 1 " +
                "      left join student_basic_info sbi on " +
                "          sbi.std_id = si.std_id " +
                "      where " +
                        "        sc.sch_id = " + schoolId + " " +
                        "        and sc.state = 1 " +
                        "        and sc.year_id = " + yearId + " " +
                        "          and sbi.state = 1 " +
                "      group by " +
                "          sc.class_id, ci.class_name, sc.section_id, sec.section_name, ci.class_code " +
                "      order by " +
                "          ci.class_code, sec.section_name) c " +
                "  left join ( " +
                "      select " +
                "          class_id, coalesce(section_id, 0) SEC_ID, sum(amount_in_taka) total_amount, count(std_id) total_paid_student, month_id "
                        +"       from "
                +"          student_monthly_fee_info where IS_PAID=1 AND year_id = ? AND month_id = " + month
                +"      group by "
                +"          class_id, section_id, month_id) m on "
                +"      c.class_id = m.class_id and c.SEC_ID = m.SEC_ID "
                +"      WHERE c.TOTAL_STUDENT > 0 ";

        Cursor cursor = db.rawQuery(querystring, new String[]{String.valueOf(yearId), String.valueOf(yearId)});
        if (cursor.moveToFirst()) {
            try {
                jsonRows = toJsonArrayString(cursor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonRows;
    }


    public JSONArray getSchoolVisitInfos(long schId,long yearId){
        JSONArray jsonRows = new JSONArray();
        // Visits of the school and year with image and section name, newest visit date first, then
        // highest VISIT_ID.
        String querystring = " SELECT svi.*, imgv.*,sec.SECTION_NAME  from school_visit_info svi "
                +" LEFT JOIN image_vault imgv ON svi.VISIT_FILE_REF=imgv.IMG_REF "
                +" LEFT JOIN section sec ON sec.SECTION_ID=svi.SECTION_ID "
                +" WHERE svi.SCH_ID="+schId+" AND svi.YEAR_ID="+yearId
                +" ORDER BY svi.VISIT_DATE DESC, svi.VISIT_ID DESC ";

        Cursor cursor = db.rawQuery(""+querystring, null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonRows;
    }


    /**
     * "0" gives "Overall"; otherwise the class names for the comma list of ids are joined with
     * commas, and the trailing comma is removed by the regex. The ids are concatenated into IN
     * (...).
     */
    public String getSchoolVisitedClassNames(String classIds){
        StringBuilder classNames = new StringBuilder();
        if(!classIds.equalsIgnoreCase("0")){
            JSONArray jsonRows = new JSONArray();
            String querystring = " select CLASS_NAME from class_info where CLASS_ID  in("+classIds+")";

            Cursor cursor = db.rawQuery(""+querystring, null);
            try {
                jsonRows = toJsonArrayString(cursor);
                for (int i = 0; i < jsonRows.length(); i++)
                {
                    JSONObject singleClass = jsonRows.getJSONObject(i);
                    classNames.append("" +  JsonParser.getString(singleClass,"class_name"));
                    classNames.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            cursor.close();
        }else if(classIds.equalsIgnoreCase("0")){
            classNames.append("Overall");
        }
        return classNames.toString().replaceAll(",$", "");
    }

    public JSONArray getMeetingInfos(long schId,long yearId){
        JSONArray jsonRows = new JSONArray();
        // Meetings of the school and year with image, class and section names, newest meeting date
        // first.
        String querystring = " SELECT svi.*, imgv.*, ci.CLASS_NAME,sec.SECTION_NAME  from meeting_info svi "
                +" LEFT JOIN image_vault imgv ON svi.file_ref=imgv.IMG_REF "
                +" LEFT JOIN class_info ci ON ci.CLASS_ID=svi.CLASS_ID "
                +" LEFT JOIN section sec ON sec.SECTION_ID=svi.SECTION_ID "
                +" WHERE svi.SCH_ID="+schId+" AND svi.YEAR_ID="+yearId
                +" ORDER BY svi.meeting_date DESC, svi.meeting_id DESC";
        Cursor cursor = db.rawQuery(""+querystring, null);
        try {
            jsonRows = toJsonArrayString(cursor);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonRows;
    }

    public JSONArray getStudentListForAssessment(long yearId, long schoolId, long classId, long sectionId, long monthId, int category){
        // Students of a class with EXISTS_CSCH_ID from an active extra-curricular row of the month
        // and category, or 0 when there is none.
        JSONArray jsonRows = new JSONArray();
        StringBuilder sb  = new StringBuilder();
        sb.append("select iv.image_path,  ci.CLASS_NAME, si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID, ayi.YEAR_NAME,IFNULL(cschi.CSCH_ID,0) EXISTS_CSCH_ID  from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID "
                +" LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=si.YEAR_ID "
                +" LEFT JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID ");

        sb.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref ");
        sb.append(" LEFT JOIN extra_curricular cschi on cschi.STD_ID=si.STD_ID AND cschi.CLASS_ID=si.CLASS_ID AND cschi.YEAR_ID=si.YEAR_ID");
        sb.append(" AND cschi.MONTH_ID ="+monthId);
        sb.append(" AND cschi.STATE =1");
        sb.append(" AND cschi.CATEGORY ="+category);
        sb.append(" WHERE si.YEAR_ID ="+yearId);
        sb.append(" AND si.SCH_ID ="+schoolId);
        sb.append(" AND si.CLASS_ID="+classId);
        if(sectionId>0){
            sb.append(" AND si.SECTION_ID="+sectionId);

        }
        sb.append(" ORDER  BY si.roll_number ASC");

        Cursor cursor = db.rawQuery(sb.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonRows;
    }


    public JSONArray getStudentAssessmentResultOnExam(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isPresent){
        JSONArray jsonRows = new JSONArray();
        ArrayList<Long> subjectIds = new ArrayList<>();
        StringBuilder sb  = new StringBuilder();
        String section_id_str = "";
        if(sectionId>0){
            section_id_str =" AND SECTION_ID="+ sectionId +" ";
        }
        // The comma join of routine rows (tmp1) and students (tmp2) gives one row per student per
        // subject and mark type. Each row also gets the exam marks, a total over the subject ids
        // listed in the query, and the summed default percentile of the routine.
        sb.append("SELECT * from (SELECT * FROM (SELECT subi.SUBJECT_NAME, eri.SUBJECT_ID,eri.EXAM_ID, mt.DEFAULT_PERCENTILE, mt.MARK_TYPE_NAME from exam_routine_info eri"
                +" LEFT JOIN subject_info subi ON subi.SUBJECT_ID=eri.SUBJECT_ID left join mark_type mt ON mt.MARK_TYPE_ID=eri.MARK_TYPE_ID WHERE eri.YEAR_ID="+yearId+" AND eri.SCH_ID="+schoolId+" AND eri.CLASS_ID="+classId+" AND eri.EXAM_ID="+examId
                +" GROUP BY subi.SUBJECT_ID, mt.MARK_TYPE_NAME ORDER BY subi.SUBJECT_NAME ASC) tmp1, (SELECT si.STD_ID,si.ROLL_NUMBER,sbi.STD_NAME,sbi.STD_CODE,SECTION_ID FROM student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID AND sbi.STATE=1 WHERE si.YEAR_ID="+yearId+" AND si.CLASS_ID="+classId+" AND si.SCH_ID="+schoolId+"  "+section_id_str+"  AND  sbi.STD_NAME is not null ORDER BY si.ROLL_NUMBER ASC) tmp2 ORDER BY tmp2.STD_ID ASC) master_temp"
                +" LEFT JOIN (SELECT emi.STD_ID, emi.TOTAL_MARKS,emi.SUBJECT_ID, emi.EXAM_ID, emi.REMARKS from exam_marks_info emi WHERE emi.YEAR_ID="+yearId+" AND emi.SCH_ID="+schoolId+" AND emi.CLASS_ID= "+classId+"  AND emi.EXAM_ID="+examId
                +") tmp_marks  ON tmp_marks.STD_ID=master_temp.STD_ID AND tmp_marks.SUBJECT_ID=master_temp.SUBJECT_ID left join (SELECT STD_ID, SUM(e.TOTAL_MARKS) TOTAL_EARNED_MARK FROM exam_marks_info e where SUBJECT_ID in (1,2,3,4,5,6,7,8,9,10,11) and EXAM_ID="+examId+" and YEAR_ID="+yearId+" GROUP BY e.STD_ID ORDER BY SUM(e.TOTAL_MARKS) ASC)  total_marks on total_marks.STD_ID=master_temp.STD_ID"
                +" left join  (SELECT sum(mt.DEFAULT_PERCENTILE) TOTAL_PERCENTILE from exam_routine_info eri LEFT JOIN subject_info subi ON subi.SUBJECT_ID=eri.SUBJECT_ID left join mark_type mt ON mt.MARK_TYPE_ID=eri.MARK_TYPE_ID WHERE eri.YEAR_ID="+yearId+" AND eri.SCH_ID="+schoolId+" AND eri.CLASS_ID= "+classId+" AND eri.EXAM_ID="+examId
                +") tmp_total ORDER BY master_temp.ROLL_NUMBER ASC, master_temp.SUBJECT_NAME ASC ");

        Cursor cursor = db.rawQuery(sb.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonRows;
    }

    /**
     * classId is a comma list put into IN, for example "3,5". A NULL count or any error returns 0.
     */
    public int getStudentCountBySchIdYearIdClassIdSectionId( long schId, long yearId,String classId, long sectionId){
        int count =0;
        StringBuilder sb = new StringBuilder();

        sb.append(" Select count(*) TOTAL_STUDENT_COUNT from student_info si  LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID  WHERE si.SCH_ID="+schId+" AND si.YEAR_ID= "+yearId+" AND si.CLASS_ID in("+classId+") AND sbi.STATE=1");
        if(sectionId>0){
            sb.append(" AND si.SECTION_ID="+sectionId);
        }

        try{
            Cursor cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_STUDENT_COUNT"));
                    if(strCountValue==null)  return 0;
                    count = Integer.parseInt(strCountValue);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return count;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Active students enrolled in the school for the year, over all classes; 0 on error.
     */
    public int getOverallStudentCountBySchIdYearIdClassIdSectionId( long schId, long yearId){
        int count =0;
        StringBuilder sb = new StringBuilder();

        sb.append("Select count(*) TOTAL_STUDENT_COUNT from student_info si  LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID  WHERE si.SCH_ID="+schId+" AND si.YEAR_ID= "+yearId+" AND sbi.STATE=1");
        try{
            Cursor cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_STUDENT_COUNT"));
                    if(strCountValue==null)  return 0;
                    count = Integer.parseInt(strCountValue);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return count;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Fee totals per month of the year over all schools' rows; empty array when there are none.
     */
    public JSONArray getYearlyFeeList(long yearId){
        JSONArray jsonArray = new JSONArray();
        String querystring ="select MONTH_ID ,sum(AMOUNT_IN_TAKA) as TOTAL_TAKA from student_monthly_fee_info  WHERE YEAR_ID ="+yearId+" group by MONTH_ID ";
        Cursor cursor = db.rawQuery(""+querystring, null);
        if (cursor.moveToFirst()) {
            try {
                jsonArray = toJsonArrayString(cursor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return jsonArray;
    }

    /**
     * Attendance rows on exactly this ATT_DATE, in any state, summed over the admitted classes of
     * the students. Returns 0 when nothing matches.
     */
    public long getTodayTotalPresent(String date){
        long totalCount = 0;
        String sql = " select ifnull(sum(STD_COUNT),0) total_count from (select  sbi.class_id, count(sbi.std_id)  as STD_COUNT from student_basic_info  sbi join student_attendance sa on sbi.STD_ID=sa.STD_ID  where ATT_DATE =? group by sbi.class_id) as data";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
        if (cursor.moveToLast()) {
            totalCount = cursor.getLong(cursor.getColumnIndex("total_count"));
        }
        cursor.close();
        return totalCount;
    }

    public long getTodayTotalPresent(String date, String clsId, long yearId){
        // Present students on the date in the year. For example, "3,5" counts classes 3 and 5 with
        // IN (3,5), while "0,3" and "" count every class.
        long totalCount = 0;
        String sql="";
        // Only present rows (STATE 1) are counted. Only a non-empty list without the id 0
        // restricts the count to the listed classes.
        if(!(","+clsId+",").contains(",0,") && clsId.length()>0){
            sql = "select count( si.STD_ID)  as total_count from student_attendance sa   join student_info si on si.ENROLL_ID=sa.ENROLL_ID  where  si.YEAR_ID ="+ yearId + "  and  sa.ATT_DATE =? and sa.STATE=1  and si.CLASS_ID in("+clsId+")";

        }
        // A list containing the id 0 (overall), or an empty list, counts attendance for every class
        // of the year. A null clsId throws at the first check.
        if((","+clsId+",").contains(",0,")){
            sql = "select  ifnull(sum(STD_COUNT),0) as total_count  from (select count( si.STD_ID)  as STD_COUNT from student_attendance sa   join student_info si on si.ENROLL_ID=sa.ENROLL_ID  where  si.YEAR_ID ="+ yearId + "  and  sa.ATT_DATE =? and sa.STATE=1   group by si.CLASS_ID) as df";

        }
        if(clsId.length()==0){
            sql = "select  ifnull(sum(STD_COUNT),0) as total_count  from (select count( si.STD_ID)  as STD_COUNT from student_attendance sa   join student_info si on si.ENROLL_ID=sa.ENROLL_ID  where  si.YEAR_ID ="+ yearId + "   and  sa.ATT_DATE =? and sa.STATE=1   group by si.CLASS_ID) as df";
        }
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
        if (cursor.moveToLast()) {
            totalCount = cursor.getLong(cursor.getColumnIndex("total_count"));
        }
        cursor.close();
        return totalCount;
    }

}
