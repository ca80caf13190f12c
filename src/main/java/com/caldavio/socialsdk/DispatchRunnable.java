package com.caldavio.socialsdk;

/** Runnable that passes a long argument to one of several targets, chosen by selector. */
public final class DispatchRunnable implements Runnable
{
	public final int selector;
	public final Object target;
	public final long argument;

	public DispatchRunnable(Object target, long argument, int selector)
	{
		this.selector = selector;
		this.target = target;
		this.argument = argument;
	}

	@Override
	final public void run()
	{
		// The target must match the selector: 0 needs a DiscordRpcClient, or the cast fails when
		// run.
		switch(selector) {
			case 0:
				((com.caldavio.socialsdk.DiscordRpcClient)target).doConnect(argument);
				break;
		}
	}
}
