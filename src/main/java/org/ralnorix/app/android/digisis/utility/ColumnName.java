/*
 * Collects string constants, grouped by comments into general, section, children-meeting and
 * members-meeting parts, whose values spell out their own names so other code can share one
 * spelling for each column key.
 */
package org.ralnorix.app.android.digisis.utility;

public class ColumnName {

    //Generalize
    public static final String GEN_TIME = "GEN_TIME";
    public static final String UPDATE_TIME = "UPDATE_TIME";
    public static final String VERSION_NO = "VERSION_NO";

    //SECTION ID PART
    public static final String CLASS_ID="CLASS_ID";
    public static final String SECTION_ID="SECTION_ID";
    public static final String YEAR_ID="YEAR_ID";


    //CHILDREN MEETING PART
    public static final String VISIT_DATE = "VISIT_DATE";
    public static final String VISITOR_NAME = "VISITOR_NAME";
    public static final String VISITOR_DESIGNATION = "VISITOR_DESIGNATION";
    public static final String VISIT_FILE_REF = "VISIT_FILE_REF";
    public static final String VISIT_ID = "VISIT_ID";
    public static final String VISIT_CLASS_ID = "VISIT_CLASS_ID";
    public static final String VISITOR_TYPE = "VISITOR_TYPE";
    public static final String MONTH_ID = "MONTH_ID";

    //MEMBERS MEETING PART
    public static final String AGENT_ID="AGENT_ID";
    public static final String SCH_ID="SCH_ID";
    public static final String MEETING_TYPE="MEETING_TYPE";
    /**
     * This constant and the five after it are lower case; each value matches its name exactly, so
     * the key is case-sensitive text as written.
     */
    public static final String file_ref="file_ref";
    public static final String total_attendee="total_attendee";
    public static final String male_attendee="male_attendee";
    public static final String female_attendee = "female_attendee";
    /**
     * Differs from MEETING_TYPE only by case, so the two are distinct strings and never match each
     * other in an equals check.
     */
    public static final String meeting_type = "meeting_type";
    public static final String meeting_date="meeting_date";
    public static final String IS_IMPACTFUL="IS_IMPACTFUL";
    public static final String TOTAL_PRESENT="TOTAL_PRESENT";


    public static final String STATE="STATE";
}
