// Stand-in for arcore-location's LocationNodeRender (not served): the render event of a LocationMarker.
package uk.co.appoly.arcorelocation.rendering;

import uk.co.appoly.arcorelocation.LocationNode;

public interface LocationNodeRender {
    void render(LocationNode node);
}
