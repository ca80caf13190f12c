/*
 * Binds to an RPC service exported by another app and relays connection, frame and close events to
 * native code identified by the stored native context handle. The public connect, disconnect and
 * sendFrame calls post their work onto the main looper. doConnect records the application id, then
 * resolves and binds the service; onServiceConnected then handshakes using that id and passes the
 * callback stub, which forwards incoming frames and close events. Resolution, binding and
 * handshake failures all end in nativeOnClose with a code and reason.
 */
package com.caldavio.socialsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import dispatch.IndexedRunnable;

import com.caldavio.socialsdk.rpc.IDiscordRpcCallback;
import com.caldavio.socialsdk.rpc.IDiscordRpcConnection;
import com.caldavio.socialsdk.rpc.IDiscordRpcService;

/**
 * Bridges the native RPC transport onto the Discord app's RPC service, bound through Android.
 *
 * Forwards connection lifecycle, frames and close events to native code.
 */
public class DiscordRpcClient {
  private static final String TAG = "DiscordSocialSdk";
  private static final String RPC_VERSION = "1";
  private static final String RPC_SERVICE_ACTION = "com.caldavio.socialsdk.rpc.IDiscordRpcService";

  /**
   * resolveServiceIntent tries these packages in order, and the first one that resolves the
   * service action is used.
   */
  private static final String[] DISCORD_PACKAGES = {"com.caldavio"};

  /**
   * 1006 is reported for bind, handshake and disconnect failures, and 4000 only when no listed
   * package resolves the service.
   */
  private static final int CLOSE_ABNORMAL = 1006;
  private static final int INVALID_CLIENTID = 4000;

  private final long nativeContext;
  /**
   * Read only when the service connects, so doConnect must store it before calling bindService; it
   * stays 0 until a connect is posted.
   */
  private long pendingApplicationId = 0;
  private IDiscordRpcService service;
  private IDiscordRpcConnection rpcConnection;
  /**
   * Set from bindService's result so that doDisconnect unbinds only a connection that was actually
   * bound.
   */
  private boolean bound = false;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public DiscordRpcClient(long nativeContext) {
    this.nativeContext = nativeContext;
  }

  private final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      service = IDiscordRpcService.Stub.asInterface(binder);
      // Native code hears of the connection before the handshake, so a rejected or failed
      // handshake is then reported as a close.
      nativeOnConnected(nativeContext);
      try {
        rpcConnection = service.connect(pendingApplicationId, RPC_VERSION, callback);
        if (rpcConnection == null) {
          nativeOnClose(nativeContext, CLOSE_ABNORMAL, "handshake rejected");
        }
      } catch (RemoteException e) {
        Log.e(TAG, "Failed to handshake with Discord RPC service", e);
        nativeOnClose(nativeContext, CLOSE_ABNORMAL, "handshake failed");
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Clearing rpcConnection makes doSendFrame drop frames until a later handshake succeeds.
      service = null;
      rpcConnection = null;
      nativeOnClose(nativeContext, CLOSE_ABNORMAL, "service disconnected");
    }
  };

  private final IDiscordRpcCallback.Stub callback = new IDiscordRpcCallback.Stub() {
    @Override
    public void onFrame(String json) {
      nativeOnFrame(nativeContext, json);
    }

    @Override
    public void onClose(int code, String reason) {
      nativeOnClose(nativeContext, code, reason);
    }
  };

  /**
   * A null result means no package offers the service, which doConnect turns into a close with
   * code 4000.
   */
  private Intent resolveServiceIntent(Context context) {
    for (String pkg : DISCORD_PACKAGES) {
      final Intent candidate = new Intent(RPC_SERVICE_ACTION).setPackage(pkg);
      if (context.getPackageManager().resolveService(candidate, 0) != null) {
        return candidate;
      }
    }
    return null;
  }

  public void connect(final long applicationId) {
    mainHandler.post(new DispatchRunnable(this, applicationId, 0));
  }

  public void disconnect() {
    mainHandler.post(new IndexedRunnable(this, 19));
  }

  @Override
  public void finalize() {
    // Hands the native context back to native code when the garbage collector finalizes this
    // object.
    nativeFinalize(nativeContext);
  }

  public void sendFrame(final String json) {
    mainHandler.post(new com.applovin.mediation.adapters.SendFrameRunnable(1, this, json));
  }

  void doConnect(long applicationId) {
    pendingApplicationId = applicationId;
    final Context activity = DiscordSocialSdkInit.getEngineActivity();
    final Intent intent = resolveServiceIntent(activity);
    if (intent == null) {
      nativeOnClose(nativeContext, INVALID_CLIENTID, "Discord client not installed");
      return;
    }
    try {
      // BIND_AUTO_CREATE starts the service if it is not running; a false result is reported as a
      // close, since no connection callback follows.
      bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
      if (!bound) {
        nativeOnClose(nativeContext, CLOSE_ABNORMAL, "bindService returned false");
      }
    } catch (SecurityException e) {
      Log.e(TAG, "bindService denied", e);
      nativeOnClose(nativeContext, CLOSE_ABNORMAL, "bindService denied");
    }
  }

  /**
   * Each step is guarded, so this is harmless when never connected or when called twice; remote
   * and unbind errors are ignored because the link is being torn down anyway.
   */
  public void doDisconnect() {
    if (rpcConnection != null) {
      try {
        rpcConnection.disconnect();
      } catch (RemoteException ignored) {
      }
    }
    if (bound) {
      try {
        DiscordSocialSdkInit.getEngineActivity().unbindService(connection);
      } catch (IllegalArgumentException ignored) {
      }
      bound = false;
    }
    rpcConnection = null;
    service = null;
  }

  public void doSendFrame(String json) {
    // Frames sent before the handshake completes, or after a disconnect, are silently dropped.
    if (rpcConnection == null) return;
    try {
      rpcConnection.sendFrame(json);
    } catch (RemoteException e) {
      Log.e(TAG, "sendFrame failed", e);
    }
  }

  private native void nativeOnClose(long lpCPP_GameSDKInternal, int error, String reason);
  private native void nativeOnConnected(long lpCPP_GameSDKInternal);
  private native void nativeOnFrame(long lpCPP_GameSDKInternal, String json);

  public native void nativeFinalize(long lpCPP_GameSDKInternal);
}
