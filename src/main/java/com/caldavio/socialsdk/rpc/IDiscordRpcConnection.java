/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.caldavio.socialsdk.rpc;
// One RPC session, as the service hands it to the client after the handshake.

public interface IDiscordRpcConnection extends android.os.IInterface
{
  /** Default implementation for IDiscordRpcConnection. */
  public static class Default implements com.caldavio.socialsdk.rpc.IDiscordRpcConnection
  {
    @Override public void sendFrame(java.lang.String json) throws android.os.RemoteException
    {
    }
    @Override public void disconnect() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.caldavio.socialsdk.rpc.IDiscordRpcConnection
  {
    private static final java.lang.String DESCRIPTOR = "com.caldavio.socialsdk.rpc.IDiscordRpcConnection";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.caldavio.socialsdk.rpc.IDiscordRpcConnection interface,
     * generating a proxy if needed.
     */
    public static com.caldavio.socialsdk.rpc.IDiscordRpcConnection asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.caldavio.socialsdk.rpc.IDiscordRpcConnection))) {
        return ((com.caldavio.socialsdk.rpc.IDiscordRpcConnection)iin);
      }
      return new com.caldavio.socialsdk.rpc.IDiscordRpcConnection.Stub.Proxy(obj);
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
        case TRANSACTION_sendFrame:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.sendFrame(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_disconnect:
        {
          data.enforceInterface(descriptor);
          this.disconnect();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.caldavio.socialsdk.rpc.IDiscordRpcConnection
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
      @Override public void sendFrame(java.lang.String json) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(json);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendFrame, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().sendFrame(json);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void disconnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().disconnect();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.caldavio.socialsdk.rpc.IDiscordRpcConnection sDefaultImpl;
    }
    static final int TRANSACTION_sendFrame = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(com.caldavio.socialsdk.rpc.IDiscordRpcConnection impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.caldavio.socialsdk.rpc.IDiscordRpcConnection getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void sendFrame(java.lang.String json) throws android.os.RemoteException;
  public void disconnect() throws android.os.RemoteException;
}
