// Stand-in for Sceneform's Node (not served): a scene node holding its renderable; nothing is drawn.
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.Renderable;

public class Node {
    private Renderable renderable;

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }
}
