package com.tapjoy;

/**
 * Runnable that runs the static step on the core, then starts an app set id fetch reporting to its
 * nested listener.
 */
final class TapjoyConnectCore$1 implements Runnable
{
	final TapjoyConnectCore core;

	TapjoyConnectCore$1(TapjoyConnectCore core)
	{
		this.core = core;
	}

	public final void run()
	{
		TapjoyConnectCore.access$29600();
		// Fetch the app set id asynchronously; results go to the listener
		new TJAppSetId().fetch(TapjoyConnectCore.h, new TapjoyConnectCore$1$1(this));
	}
}
