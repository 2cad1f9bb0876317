// Stand-in for Sceneform's Renderable (not served): the base of what a Node shows.
package com.google.ar.sceneform.rendering;

public class Renderable {
}
