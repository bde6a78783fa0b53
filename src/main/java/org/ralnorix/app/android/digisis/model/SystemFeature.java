package org.ralnorix.app.android.digisis.model;

/**
 * Plain model of one row of system_feature. controllerName is the simple class name of the screen that
 * MainActivity loads from the activity package.
 */
public class SystemFeature {

    private int featureId;
    private String featureName;
    private String featureDesc;
    private String actionName;
    private String controllerName;

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setFeatureDesc(String featureDesc) {
        this.featureDesc = featureDesc;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getControllerName() {
        return controllerName;
    }

    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }
}
