/*
 * Holds only the teacher_attendance table name, with no fields.
 */
package org.ralnorix.app.android.digisis.model;

public class TeacherAttendance {
    public static final String NAME = "teacher_attendance";
}
