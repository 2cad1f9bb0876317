// Stand-in for arcore-location's LocationMarker (not served): a node placed at a longitude and latitude, with its
// height, scale and the render event that LocationScene calls.
package uk.co.appoly.arcorelocation;

import com.google.ar.sceneform.Node;

import uk.co.appoly.arcorelocation.rendering.LocationNodeRender;

public class LocationMarker {
    public final double longitude;
    public final double latitude;
    public final Node node;
    private float height;
    private float scaleModifier = 1f;
    private LocationNodeRender renderEvent;

    public LocationMarker(double longitude, double latitude, Node node) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.node = node;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    public LocationNodeRender getRenderEvent() {
        return renderEvent;
    }

    public void setRenderEvent(LocationNodeRender renderEvent) {
        this.renderEvent = renderEvent;
    }
}
