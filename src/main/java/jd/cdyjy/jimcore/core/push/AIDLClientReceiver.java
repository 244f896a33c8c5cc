/*
 * Written by hand in the form the aidl tool generates for AIDLClientReceiver.aidl.
 */
package jd.cdyjy.jimcore.core.push;

/**
 * 界面端的回调接口：核心服务通过它把状态推给界面。
 */
public interface AIDLClientReceiver extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements jd.cdyjy.jimcore.core.push.AIDLClientReceiver {
        /**
         * Interface token: every Proxy call writes it first and onTransact checks it with
         * enforceInterface, which throws a SecurityException when the two strings differ.
         */
        private static final java.lang.String DESCRIPTOR = "jd.cdyjy.jimcore.core.push.AIDLClientReceiver";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, which
            // is how asInterface tells a binder in this process from one in another.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jd.cdyjy.jimcore.core.push.AIDLClientReceiver interface,
         * generating a proxy if needed.
         */
        public static jd.cdyjy.jimcore.core.push.AIDLClientReceiver asInterface(android.os.IBinder obj) {
            // A null binder gives a null receiver, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the local object is returned and its methods run directly, with no
            // Parcels or transaction codes involved.
            if (((iin != null) && (iin instanceof jd.cdyjy.jimcore.core.push.AIDLClientReceiver))) {
                return ((jd.cdyjy.jimcore.core.push.AIDLClientReceiver) iin);
            }
            // Other process, or a local object of a different type: a new Proxy wraps the binder,
            // one per call of asInterface.
            return new jd.cdyjy.jimcore.core.push.AIDLClientReceiver.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the binder sent to the core, e.g. as the argument of
            // AIDLServerCore.registerReceiverClient.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case checks the token, reads arguments in the order the matching Proxy method
            // wrote them, calls the method, then writes the no-exception header before any result.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query, which needs no token and no arguments.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setCoreState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Read as an int, the same type Proxy.setCoreState wrote; a change on one side
                    // must be made on the other, since the Parcel carries no field names.
                    _arg0 = data.readInt();
                    this.setCoreState(_arg0);
                    // This header is what readException on the proxy side consumes; any result
                    // must be written after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTimeDiff: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.setTimeDiff(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPresenceStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // pin is read before status, the order the proxy writes them.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.setPresenceStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCert: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.setCert(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopCoreServer: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token; the call only triggers the method.
                    this.stopCoreServer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reLoadUserInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reLoadUserInfo();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSwitching: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSwitching();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false; the proxy treats
                    // any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_switchMsgId: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.switchMsgId();
                    reply.writeNoException();
                    // A null result is written as a null string and read back as null by the
                    // proxy.
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not listed here go to Binder.onTransact, which handles the framework's own
            // codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements jd.cdyjy.jimcore.core.push.AIDLClientReceiver {
            /**
             * Binder of the other process's Stub; every method goes through its transact.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped binder, not the proxy, so handing this object on passes the
                // original remote reference.
                return mRemote;
            }

            /**
             * Not in the interface; reports the token this proxy writes.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setCoreState(int iState) throws android.os.RemoteException {
                // Both Parcels come from a pool; the finally block returns them even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(iState);
                    // Flags 0 makes a blocking call: it returns only after the other side's
                    // onTransact has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_setCoreState, _data, _reply, 0);
                    // Rethrows an exception the Stub side recorded in the reply; after
                    // writeNoException it returns without effect.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTimeDiff(long timeDiff) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a full 64-bit long, matching readLong in onTransact.
                    _data.writeLong(timeDiff);
                    mRemote.transact(Stub.TRANSACTION_setTimeDiff, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPresenceStatus(java.lang.String pin, java.lang.String status) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // pin first, then status; onTransact reads them back in that order.
                    _data.writeString(pin);
                    _data.writeString(status);
                    mRemote.transact(Stub.TRANSACTION_setPresenceStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCert(java.lang.String strCert) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(strCert);
                    mRemote.transact(Stub.TRANSACTION_setCert, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopCoreServer() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopCoreServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reLoadUserInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reLoadUserInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSwitching() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSwitching, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has consumed the header; any non-zero int
                    // means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The value was copied out of _reply before recycling, so it is still valid here.
                return _result;
            }

            @Override
            public java.lang.String switchMsgId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_switchMsgId, _data, _reply, 0);
                    _reply.readException();
                    // Can be null when the Stub side returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Offsets from FIRST_CALL_TRANSACTION, 0 to 7, one per method; Stub and Proxy must map
         * each code to the same method and argument layout.
         */
        static final int TRANSACTION_setCoreState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setTimeDiff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setPresenceStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setCert = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_stopCoreServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_reLoadUserInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isSwitching = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_switchMsgId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    /**
     * 核心连接状态（CoreState）
     */
    public void setCoreState(int iState) throws android.os.RemoteException;

    /**
     * 服务器时间差（ServerTime.mTimeDiff）
     */
    public void setTimeDiff(long timeDiff) throws android.os.RemoteException;

    /**
     * Carries two strings to the screen side, pin before status.
     */
    public void setPresenceStatus(java.lang.String pin, java.lang.String status) throws android.os.RemoteException;

    /**
     * Carries one string to the screen side; the Parcel also carries null.
     */
    public void setCert(java.lang.String strCert) throws android.os.RemoteException;

    /**
     * A call with no arguments and no result; through a Proxy it still blocks until the other side
     * returns.
     */
    public void stopCoreServer() throws android.os.RemoteException;

    /**
     * Likewise argument-free; through a Proxy the caller waits for the other side to finish.
     */
    public void reLoadUserInfo() throws android.os.RemoteException;

    /**
     * Answered through the reply as an int that the proxy turns into a boolean.
     */
    public boolean isSwitching() throws android.os.RemoteException;

    /**
     * Answered through the reply as a string, null included.
     */
    public java.lang.String switchMsgId() throws android.os.RemoteException;
}
