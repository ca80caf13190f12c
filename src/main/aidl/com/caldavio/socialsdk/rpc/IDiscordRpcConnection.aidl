package com.caldavio.socialsdk.rpc;

// One RPC session, as the service hands it to the client after the handshake.
interface IDiscordRpcConnection {
    void sendFrame(String json);
    void disconnect();
}
