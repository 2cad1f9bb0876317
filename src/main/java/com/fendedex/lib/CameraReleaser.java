/*
 * Runnable that releases the camera only when one is open, stopping its preview first.
 */
package com.fendedex.lib;

final class CameraReleaser implements Runnable {
    private PacePreview owner;

    CameraReleaser(PacePreview paceRec) {
        owner = paceRec;
    }

    @Override
    public final void run() {
        if (owner.camera != null)
            owner.releaseCamera();
    }
}
