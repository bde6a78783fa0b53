package org.ralnorix.app.android.digisis.model;

/**
 * One spinner entry: key is the id as text ("NULL" or "0" for placeholders), value is the text shown,
 * code an extra code, ref any object tied to the entry (an AcademicYearInfo, a JSONObject).
 */
public class KeyValue {

    private String key;
    private String value;
    private String code;
    private Object ref;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getRef() {
        return ref;
    }

    public void setRef(Object ref) {
        this.ref = ref;
    }

    /**
     * The key as a number; a key that is not a number (such as "NULL") gives 0.
     */
    public int getKeyAsInteger() {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The key as a number; a key that is not a number (such as "NULL") gives 0.
     */
    public long getKeyAsLong() {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Spinners and lists show the value.
     */
    @Override
    public String toString() {
        return value;
    }
}
