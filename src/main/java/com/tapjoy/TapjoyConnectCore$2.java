package com.tapjoy;

/**
 * Same sequence as TapjoyConnectCore$1, but results go to the TapjoyConnectCore$2$1 listener
 * instead.
 */
final class TapjoyConnectCore$2 implements Runnable
{
	final TapjoyConnectCore core;

	TapjoyConnectCore$2(TapjoyConnectCore core)
	{
		this.core = core;
	}

	public final void run()
	{
		TapjoyConnectCore.access$29600();
		// Fetch the app set id asynchronously; results go to the listener
		new TJAppSetId().fetch(TapjoyConnectCore.h, new TapjoyConnectCore$2$1(this));
	}
}
