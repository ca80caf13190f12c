package com.caldavio.socialsdk;

/** Runnable that passes a boolean to one of several native calls, chosen by selector. */
public final class BooleanArgRunnable implements Runnable
{
	public final int selector;
	public final boolean flag;

	public BooleanArgRunnable(boolean flag, int selector)
	{
		this.selector = selector;
		this.flag = flag;
	}

	@Override
	public final void run()
	{
		// Any selector other than 0 calls NativeCalls.a with the flag.
		switch(selector) {
			case 0:
				com.caldavio.socialsdk.NativeCalls.e(flag);
				break;

			default:
				com.caldavio.socialsdk.NativeCalls.a(flag);
		}
	}
}
