package stubs.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.caldavio.socialsdk.rpc.IDiscordRpcCallback;
import com.caldavio.socialsdk.rpc.IDiscordRpcConnection;
import com.caldavio.socialsdk.rpc.IDiscordRpcService;

/**
 * Stand-in for the other app's RPC service (package com.caldavio), an app that isn't here. The
 * handshake accepts protocol version "1" and an application id above 0 and opens a session;
 * anything else is refused (null). A session echoes each frame it gets back to the client, and
 * confirms a disconnect with a close 1000.
 */
public class RpcService extends Service {
    public static final String VERSION = "1";

    private final IDiscordRpcService.Stub binder = new IDiscordRpcService.Stub() {
        @Override
        public IDiscordRpcConnection connect(long applicationId, String version, IDiscordRpcCallback callback) {
            if (!VERSION.equals(version) || applicationId <= 0 || callback == null) {
                return null;
            }
            return new IDiscordRpcConnection.Stub() {
                private boolean open = true;

                @Override
                public void sendFrame(String json) throws RemoteException {
                    if (open) {
                        callback.onFrame(json);
                    }
                }

                @Override
                public void disconnect() throws RemoteException {
                    if (open) {
                        open = false;
                        callback.onClose(1000, "client disconnected");
                    }
                }
            };
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
