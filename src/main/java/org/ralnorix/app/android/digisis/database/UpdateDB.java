/*
 * Gathers SQL patch scripts from the app's assets to move a database from one schema version to
 * another, returning them as one space-separated string.
 */
package org.ralnorix.app.android.digisis.database;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class UpdateDB {

	/**
	 * A patch is appended when its version lies in (oldVersion, newVersion], in ascending order;
	 * e.g. 10 to 13 yields patches 11, 12 and 13, while equal versions yield only the leading
	 * space.
	 */
	public String getSchema(Context context, int oldVersion, int newVersion){
		String schema = " ";
		if(oldVersion<3&&3<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_3.sql");
		if(oldVersion<7&&7<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_7.sql");
		if(oldVersion<10&&10<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_10.sql");
			if(oldVersion<11&&11<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_11.sql");
		if(oldVersion<12&&12<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_12.sql");
		if(oldVersion<13&&13<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_13.sql");
		if(oldVersion<14&&14<=newVersion)
			schema=schema+" "+getStringFromFile(context,"db_patch/db_patch_14.sql");
		return schema;
	}
	public String getStringFromFile(Context context,String filePath){
		InputStream inputStream;
		try {
			inputStream = context.getAssets().open(filePath);
			// The buffer is sized from available(); on an IOException the trace is printed and an
			// empty string is returned.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			return new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}	
}
