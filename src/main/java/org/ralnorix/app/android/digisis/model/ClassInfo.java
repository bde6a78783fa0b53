/*
 * Holds one class row that is filled only through its four setters and has no getters. With no
 * serialVersionUID declared, Java serialization computes one from the class shape, so adding or
 * changing members changes it.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

/**
 * Plain model of one row of class_info. Serializable because StudentBasicInfo carries it.
 */
public class ClassInfo implements Serializable {

    private long classId;
    private String classCode;
    private String className;
    private long state;

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setState(long state) {
        this.state = state;
    }
}
