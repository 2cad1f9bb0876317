/*
 * Prints a running hours-minutes-seconds counter on one console line from a background thread;
 * stop clears the shared volatile flag to end the loop.
 */
package dravetra.util;

public class StopWatch {

	private volatile boolean running = true;

	/**
	 * Stoppuhr in eigenem Thread starten
	 */
	public void start() {
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int seconds = 0;
				
				while (running) {
					int h = seconds / 60 / 60;
					int rest = seconds - (h * 60 * 60);
					int m = rest / 60;
					// Counts loop passes, not clock time; 3725 passes show 1h, 2m, 5s.
					int s = (rest - m * 60) % 60;

					
					System.out.print("\r"+Format.toString(String.valueOf(h), 3, ' ', false) + "h." + Format.toString(String.valueOf(m), 2, ' ', false) + "m." + Format.toString(String.valueOf(s), 2, ' ', false)
							+ "s");

					try {
						Thread.sleep(1000);
					}
					catch (Exception e) {
					}

					seconds++;
				}

				System.out.println("");
			}

		}).start();
	}

	/**
	 * Stoppuhr stoppen
	 */
	public void stop() {
		running = false;

		try {
			// Gives the thread time to leave its sleep and print the closing newline.
			Thread.sleep(2000);
		}
		catch (Exception e) {
		}
	}

}
