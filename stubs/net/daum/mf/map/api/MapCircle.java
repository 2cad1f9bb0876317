// Stand-in for the Daum map's MapCircle (not served): a circle's centre, radius in metres and colours.
package net.daum.mf.map.api;

public class MapCircle {
    public final MapPoint center;
    public final int radius;
    public final int strokeColor;
    public final int fillColor;
    public int tag;

    public MapCircle(MapPoint center, int radius, int strokeColor, int fillColor) {
        this.center = center;
        this.radius = radius;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }
}
