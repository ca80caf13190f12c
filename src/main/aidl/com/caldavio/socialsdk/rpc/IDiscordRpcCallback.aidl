package com.caldavio.socialsdk.rpc;

// The client's side of an RPC session: frames and the close from the service.
interface IDiscordRpcCallback {
    void onFrame(String json);
    void onClose(int code, String reason);
}
