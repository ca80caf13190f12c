/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.caldavio.socialsdk.rpc;
// The client's side of an RPC session: frames and the close from the service.

public interface IDiscordRpcCallback extends android.os.IInterface
{
  /** Default implementation for IDiscordRpcCallback. */
  public static class Default implements com.caldavio.socialsdk.rpc.IDiscordRpcCallback
  {
    @Override public void onFrame(java.lang.String json) throws android.os.RemoteException
    {
    }
    @Override public void onClose(int code, java.lang.String reason) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.caldavio.socialsdk.rpc.IDiscordRpcCallback
  {
    private static final java.lang.String DESCRIPTOR = "com.caldavio.socialsdk.rpc.IDiscordRpcCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.caldavio.socialsdk.rpc.IDiscordRpcCallback interface,
     * generating a proxy if needed.
     */
    public static com.caldavio.socialsdk.rpc.IDiscordRpcCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.caldavio.socialsdk.rpc.IDiscordRpcCallback))) {
        return ((com.caldavio.socialsdk.rpc.IDiscordRpcCallback)iin);
      }
      return new com.caldavio.socialsdk.rpc.IDiscordRpcCallback.Stub.Proxy(obj);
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
        case TRANSACTION_onFrame:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onFrame(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onClose:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onClose(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.caldavio.socialsdk.rpc.IDiscordRpcCallback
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
      @Override public void onFrame(java.lang.String json) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(json);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFrame, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onFrame(json);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onClose(int code, java.lang.String reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          _data.writeString(reason);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onClose, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onClose(code, reason);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.caldavio.socialsdk.rpc.IDiscordRpcCallback sDefaultImpl;
    }
    static final int TRANSACTION_onFrame = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onClose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(com.caldavio.socialsdk.rpc.IDiscordRpcCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.caldavio.socialsdk.rpc.IDiscordRpcCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onFrame(java.lang.String json) throws android.os.RemoteException;
  public void onClose(int code, java.lang.String reason) throws android.os.RemoteException;
}
