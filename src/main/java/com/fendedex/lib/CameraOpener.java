/*
 * Runnable that opens the camera if none is open, then configures it and starts the preview once a
 * landscape surface size is known.
 */
package com.fendedex.lib;

final class CameraOpener implements Runnable {
    private PacePreview owner;

    CameraOpener(PacePreview paceRec) {
        owner = paceRec;
    }

    @Override
    public final void run() {
        if (owner.camera == null) {
            owner.openCamera();
            if (owner.surfaceWidth > owner.surfaceHeight)
                owner.configureCamera();
        }
    }
}
