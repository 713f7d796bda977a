/*
 * Runs update on a new thread started by scheduleUpdate, then sleeps one minute, forever; an
 * interrupt is logged and the loop goes on.
 */
package com.ralrotra.yan.session.map;

import org.apache.log4j.Logger;

public abstract class AbstractUpdateWorker {

	private Logger logger = Logger.getLogger(AbstractUpdateWorker.class);

	public abstract void update();

	public void scheduleUpdate() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					update();
					try {
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
						logger.error(null, e);
					}
				}
			}
		}).start();

	}

}
