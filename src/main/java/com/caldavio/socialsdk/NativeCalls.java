package com.caldavio.socialsdk;

/**
 * Calls into the game's native code (JNI), as the RPC client's own native callbacks are: the
 * native library, which isn't here, implements them.
 */
final class NativeCalls
{
	private NativeCalls()
	{
	}

	static native void a(boolean flag);

	static native void e(boolean flag);

	static native void f(String text);
}
