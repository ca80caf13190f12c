package com.caldavio.socialsdk;

/** Runnable that passes a string to one of several targets, chosen by selector. */
public final class StringArgRunnable implements Runnable
{
	public final int selector;
	public final String text;

	/**
	 * The parameter named target is stored as the text argument.
	 */
	public StringArgRunnable(String target, int selector)
	{
		this.selector = selector;
		this.text = target;
	}

	@Override
	public final void run()
	{
		switch(selector) {
			case 0:
				com.caldavio.socialsdk.NativeCalls.f(text);
				break;

			// Any selector other than 0 throws, with the text as the message, on the running
			// thread.
			default:
				throw new RuntimeException(text);
		}
	}
}
