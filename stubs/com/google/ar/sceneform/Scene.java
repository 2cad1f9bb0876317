// Stand-in for Sceneform's Scene (not served): holds the update listeners that ArSceneView calls each frame.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final List<OnUpdateListener> listeners = new ArrayList<>();

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(listeners)) listener.onUpdate(frameTime);
    }
}
