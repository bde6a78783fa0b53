/*
 * Holds a student's profile together with the objects that describe their current enrolment,
 * class, attendance and photo. Scalar fields are filled by setters one at a time. The nested
 * objects are shared by reference, so a caller that changes the object returned by a getter
 * changes this record. Serializing an instance also writes every non-null nested object, so
 * StudentInfo, ClassInfo and ImageVault must be Serializable as well, or writing the object throws
 * NotSerializableException.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

/**
 * Plain model of one row of student_basic_info with the student's current enrolment, class, attendance and
 * photo. classId is the admitted class (ADMITED_CLASS); imgRef is boxed and may be null.
 */
public class StudentBasicInfo implements Serializable {

    private long stdId;
    private String stdCode;
    private String stdName;
    private String fatherName;
    private String motherName;
    private String address;
    private String admissionDate;
    /**
     * Unlike SchoolVisitInfo's text classId, this is a single long, so one student record points
     * to exactly one class, and the value is 0 until set.
     */
    private long classId;
    private long schId;
    private long locationId;
    /**
     * Boxed so that "no photo" can be null, which means unboxing it into a long throws
     * NullPointerException until it is set.
     */
    private Long imgRef;
    private String gender;
    /**
     * Set separately from gender, so nothing in this class keeps the two values in step when one
     * of them changes.
     */
    private String genderLabel;
    /**
     * Stored as text exactly as given. A caller that needs an age must parse it first.
     */
    private String dob;
    private long state;
    private String religion;
    private String fatherOccupation;
    private String motherOccupation;
    private String contactNumber;
    private String ref;
    // A new admission fills these in place, so they exist from the start.
    private StudentInfo currentStudentInfo = new StudentInfo();
    /**
     * Unlike currentStudentInfo, this starts as null and stays null until setCurrentClassInfo is
     * called.
     */
    private ClassInfo currentClassInfo;
    /**
     * Null until it is set, so a caller must check getCurrentStudentAttendance for null before
     * reading a day's state from it.
     */
    private StudentAttendance currentStudentAttendance;
    /**
     * Created together with the record, so a new student's photo data can be written into it
     * before any image exists.
     */
    private ImageVault imageVault = new ImageVault();

    public long getStdId() {
        return stdId;
    }

    public void setStdId(long stdId) {
        this.stdId = stdId;
    }

    public String getStdCode() {
        return stdCode;
    }

    public void setStdCode(String stdCode) {
        this.stdCode = stdCode;
    }

    public String getStdName() {
        return stdName;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public Long getImgRef() {
        return imgRef;
    }

    public void setImgRef(Long imgRef) {
        this.imgRef = imgRef;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGenderLabel(String genderLabel) {
        this.genderLabel = genderLabel;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getFatherOccupation() {
        return fatherOccupation;
    }

    public void setFatherOccupation(String fatherOccupation) {
        this.fatherOccupation = fatherOccupation;
    }

    public String getMotherOccupation() {
        return motherOccupation;
    }

    public void setMotherOccupation(String motherOccupation) {
        this.motherOccupation = motherOccupation;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * Returns the live object, not a copy, so the admission form's changes made through it land
     * directly in this record.
     */
    public StudentInfo getCurrentStudentInfo() {
        return currentStudentInfo;
    }

    /**
     * Accepts null, after which getCurrentStudentInfo returns null instead of the default object.
     */
    public void setCurrentStudentInfo(StudentInfo currentStudentInfo) {
        this.currentStudentInfo = currentStudentInfo;
    }

    public void setCurrentClassInfo(ClassInfo currentClassInfo) {
        this.currentClassInfo = currentClassInfo;
    }

    public StudentAttendance getCurrentStudentAttendance() {
        return currentStudentAttendance;
    }

    public void setCurrentStudentAttendance(StudentAttendance currentStudentAttendance) {
        this.currentStudentAttendance = currentStudentAttendance;
    }

    public ImageVault getImageVault() {
        return imageVault;
    }

    public void setImageVault(ImageVault imageVault) {
        this.imageVault = imageVault;
    }
}
