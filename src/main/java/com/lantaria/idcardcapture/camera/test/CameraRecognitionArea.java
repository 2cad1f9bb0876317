/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.lantaria.idcardcapture.camera.test;

public class CameraRecognitionArea {

}
