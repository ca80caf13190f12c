/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.caldavio.socialsdk.rpc;
// The other app's RPC service: the handshake opens a session, or returns null when refused.

public interface IDiscordRpcService extends android.os.IInterface
{
  /** Default implementation for IDiscordRpcService. */
  public static class Default implements com.caldavio.socialsdk.rpc.IDiscordRpcService
  {
    @Override public com.caldavio.socialsdk.rpc.IDiscordRpcConnection connect(long applicationId, java.lang.String version, com.caldavio.socialsdk.rpc.IDiscordRpcCallback callback) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.caldavio.socialsdk.rpc.IDiscordRpcService
  {
    private static final java.lang.String DESCRIPTOR = "com.caldavio.socialsdk.rpc.IDiscordRpcService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.caldavio.socialsdk.rpc.IDiscordRpcService interface,
     * generating a proxy if needed.
     */
    public static com.caldavio.socialsdk.rpc.IDiscordRpcService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.caldavio.socialsdk.rpc.IDiscordRpcService))) {
        return ((com.caldavio.socialsdk.rpc.IDiscordRpcService)iin);
      }
      return new com.caldavio.socialsdk.rpc.IDiscordRpcService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_connect:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          java.lang.String _arg1;
          _arg1 = data.readString();
          com.caldavio.socialsdk.rpc.IDiscordRpcCallback _arg2;
          _arg2 = com.caldavio.socialsdk.rpc.IDiscordRpcCallback.Stub.asInterface(data.readStrongBinder());
          com.caldavio.socialsdk.rpc.IDiscordRpcConnection _result = this.connect(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.caldavio.socialsdk.rpc.IDiscordRpcService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public com.caldavio.socialsdk.rpc.IDiscordRpcConnection connect(long applicationId, java.lang.String version, com.caldavio.socialsdk.rpc.IDiscordRpcCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.caldavio.socialsdk.rpc.IDiscordRpcConnection _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(applicationId);
          _data.writeString(version);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().connect(applicationId, version, callback);
          }
          _reply.readException();
          _result = com.caldavio.socialsdk.rpc.IDiscordRpcConnection.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static com.caldavio.socialsdk.rpc.IDiscordRpcService sDefaultImpl;
    }
    static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.caldavio.socialsdk.rpc.IDiscordRpcService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.caldavio.socialsdk.rpc.IDiscordRpcService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public com.caldavio.socialsdk.rpc.IDiscordRpcConnection connect(long applicationId, java.lang.String version, com.caldavio.socialsdk.rpc.IDiscordRpcCallback callback) throws android.os.RemoteException;
}
