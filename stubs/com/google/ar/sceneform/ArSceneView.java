// Stand-in for Sceneform's ArSceneView (not served): a plain stand-in, no renderer and no camera. While resumed it
// dispatches the scene's update listeners every 16 ms on the main thread; it holds the ARCore session handed to it,
// and has no camera frame to give (getArFrame is null).
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends FrameLayout implements Runnable {
    private final Scene scene = new Scene();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private boolean resumed;

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public Scene getScene() {
        return scene;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public void setCameraStreamRenderPriority(int priority) {
    }

    public Session getSession() {
        return session;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Frame getArFrame() {
        return null;
    }

    public void resume() {
        if (!resumed) {
            resumed = true;
            handler.postDelayed(this, 16);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!resumed) return;
        scene.dispatchUpdate(new FrameTime());
        handler.postDelayed(this, 16);
    }
}
