// Stand-in for Sceneform's FrameTime (not served): the frame passed to the scene's update listeners.
package com.google.ar.sceneform;

public class FrameTime {
}
