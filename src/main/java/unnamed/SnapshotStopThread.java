/*
 * Captures a snapshot and stops the preview on its own thread, closing the camera on error. The
 * image helper loads the bytes only when a snapshot was stored.
 */
package unnamed;

final class SnapshotStopThread extends Thread {
	private CameraScreen owner;

	SnapshotStopThread( final CameraScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			CameraScreen.setSnapshotBytes( owner, CameraScreen.captureSnapshot( owner));

			CameraScreen.getPlayer( owner).stop();
		} catch ( Exception e) {
			e.printStackTrace();
			owner.stopCamera();

			Screen.showDialog( e.toString(), 0);
		}

		// show snapshot image
		if ( CameraScreen.getSnapshotBytes( owner) != null)
			CameraScreen.getUiHelper( owner).loadImage();
	}
}
