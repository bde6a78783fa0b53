/*
 * Holder for a submenu-to-feature link, with a static builder of the SQL that reads the whole
 * mapping table.
 */
package org.ralnorix.app.android.digisis.model;

public class SystemSubmenuFeature {

    public static final String NAME = "system_submenu_feature";

    private Integer subMenuId;

    private Integer featureId;

    public Integer getSubMenuId() {
        return subMenuId;
    }

    public void setSubMenuId(Integer subMenuId) {
        this.subMenuId = subMenuId;
    }

    public Integer getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Integer featureId) {
        this.featureId = featureId;
    }
    /**
     * Selects both id columns of every row with no filter; the text contains a newline and ends
     * with a semicolon.
     */
    public static String getSyncSql(long versionNo){
        return " SELECT SUB_MENU_ID, FEATURE_ID\n" +
                "  FROM system_submenu_feature;";
    }
}
