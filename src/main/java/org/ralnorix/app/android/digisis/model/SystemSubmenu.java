/*
 * Holds one menu entry's id, name, parent id and display settings, filled either by the
 * three-argument constructor or field by field through the setters. The colours and icon are plain
 * strings that are stored without any checks.
 */
package org.ralnorix.app.android.digisis.model;

/**
 * Plain model of one row of system_submenu: a menu entry, its parent, its colours and icon.
 */
public class SystemSubmenu {

    private int subMenuId;
    private int parentMenuId;
    private String subMenuName;
    private String primaryColor;
    private String primaryFrontColor;
    private String secondaryColor;
    private String secondaryFrontColor;
    private String background;
    private String menuIcon;

    /**
     * Leaves both ids at 0 and every string at null, so the setters must fill the entry.
     */
    public SystemSubmenu() {
    }

    /**
     * The arguments run id, name, parent, which is not the order of the fields. Because both ids
     * are ints, passing them in swapped order still compiles. The colours, background and icon
     * stay null.
     */
    public SystemSubmenu(int subMenuId, String subMenuName, int parentMenuId) {
        this.subMenuId = subMenuId;
        this.subMenuName = subMenuName;
        this.parentMenuId = parentMenuId;
    }

    public int getSubMenuId() {
        return subMenuId;
    }

    public void setSubMenuId(int subMenuId) {
        this.subMenuId = subMenuId;
    }

    public int getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(int parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getSubMenuName() {
        return subMenuName;
    }

    public void setSubMenuName(String subMenuName) {
        this.subMenuName = subMenuName;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Any string is stored as given. Nothing here checks that it is a valid colour.
     */
    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryFrontColor() {
        return primaryFrontColor;
    }

    public void setPrimaryFrontColor(String primaryFrontColor) {
        this.primaryFrontColor = primaryFrontColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getSecondaryFrontColor() {
        return secondaryFrontColor;
    }

    public void setSecondaryFrontColor(String secondaryFrontColor) {
        this.secondaryFrontColor = secondaryFrontColor;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }
}
