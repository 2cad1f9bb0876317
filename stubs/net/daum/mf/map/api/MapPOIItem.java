// Stand-in for the Daum map's MapPOIItem (not served): a marker's settings, kept as given.
package net.daum.mf.map.api;

import android.graphics.Bitmap;
import android.view.View;

public class MapPOIItem {
    public enum MarkerType { CustomImage }

    public enum CalloutBalloonButtonType { }

    public MarkerType markerType;
    public Bitmap customImageBitmap;
    public int customImageResourceId;
    public String itemName;
    public boolean isShowCalloutBalloonOnTouch = true;
    public View customCalloutBalloon;
    public MapPoint mapPoint;
    public Object userObject;
    public boolean isCustomImageAutoscale = true;
    public boolean isDraggable;
    public int tag;
    public float anchorX = 0.5f;
    public float anchorY = 1f;

    public void setCustomImageAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }
}
