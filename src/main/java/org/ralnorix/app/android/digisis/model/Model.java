package org.ralnorix.app.android.digisis.model;

import java.util.ArrayList;

/**
 * This class has all method for maintaining the application data
 *
 */
public abstract class Model {
    /**
     * Returns the table name of the class
     *
     * @return
     */
    public abstract String getName();

    /**
     * Unique key identifies a record in its own class
     *
     * @return
     */
    public abstract ArrayList getUniqueKey();

    /**
     * Each Class should have only primary key
     *
     * @return
     */
    public abstract String getPrimaryKey();

    /**
     * SQL that inserts this record. Subclasses that never write may return null or throw.
     */
    public abstract String getSaveSql();

    public abstract String getUpdateSql();

    /**
     * Query for this table's rows. Tables shared by all schools may ignore schoolId.
     */
    public abstract String getSelectSql(Long schoolId);


}
