package com.caldavio.socialsdk.rpc;

import com.caldavio.socialsdk.rpc.IDiscordRpcCallback;
import com.caldavio.socialsdk.rpc.IDiscordRpcConnection;

// The other app's RPC service: the handshake opens a session, or returns null when refused.
interface IDiscordRpcService {
    IDiscordRpcConnection connect(long applicationId, String version, IDiscordRpcCallback callback);
}
