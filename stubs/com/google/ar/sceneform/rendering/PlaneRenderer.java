// Stand-in for Sceneform's PlaneRenderer (not served): keeps the two switches; no planes are drawn here.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean enabled = true;
    private boolean visible = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
