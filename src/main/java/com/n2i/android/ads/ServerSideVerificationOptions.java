package com.n2i.android.ads;

/**
 * Server-side verification options for rewarded ads; the rewarded ads accept and ignore them.
 */
public final class ServerSideVerificationOptions {
}
