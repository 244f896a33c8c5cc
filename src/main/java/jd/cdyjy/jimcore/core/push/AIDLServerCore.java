/*
 * Written by hand in the form the aidl tool generates for AIDLServerCore.aidl.
 */
package jd.cdyjy.jimcore.core.push;

/**
 * 核心服务提供给界面的接口：界面绑定 NotificationService 后通过它读取核心状态、告知界面状态。
 */
public interface AIDLServerCore extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements jd.cdyjy.jimcore.core.push.AIDLServerCore {
        /**
         * Interface token of the core's side; checked by enforceInterface in every case of
         * onTransact except the descriptor query, and written first by each Proxy call.
         */
        private static final java.lang.String DESCRIPTOR = "jd.cdyjy.jimcore.core.push.AIDLServerCore";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Binding the object to DESCRIPTOR lets queryLocalInterface hand back this object when
            // a caller in the same process calls asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jd.cdyjy.jimcore.core.push.AIDLServerCore interface,
         * generating a proxy if needed.
         */
        public static jd.cdyjy.jimcore.core.push.AIDLServerCore asInterface(android.os.IBinder obj) {
            // A null binder gives a null result, so callers must check before use.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the core object is used directly, so calls skip Parcels and run on the
            // caller's thread.
            if (((iin != null) && (iin instanceof jd.cdyjy.jimcore.core.push.AIDLServerCore))) {
                return ((jd.cdyjy.jimcore.core.push.AIDLServerCore) iin);
            }
            // Otherwise every call is marshalled by a new Proxy and runs on a binder thread of the
            // core's process.
            return new jd.cdyjy.jimcore.core.push.AIDLServerCore.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // This Stub is itself the binder passed to the other side.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case checks the token, reads arguments in the order the Proxy wrote them, runs
            // the method, and writes the no-exception header before any result.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCoreState: {
                    data.enforceInterface(DESCRIPTOR);
                    // The state is computed before the header is written; the int follows it, as
                    // Proxy.getCoreState reads it.
                    int _result = this.getCoreState();
                    // Must precede the result so readException on the proxy finds the header
                    // first.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_syncTimeDiff: {
                    data.enforceInterface(DESCRIPTOR);
                    // The difference goes back as a 64-bit long, the same width Proxy.syncTimeDiff
                    // reads.
                    long _result = this.syncTimeDiff();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_registerReceiverClient: {
                    data.enforceInterface(DESCRIPTOR);
                    jd.cdyjy.jimcore.core.push.AIDLClientReceiver _arg0;
                    // The binder is turned back into a receiver by
                    // AIDLClientReceiver.Stub.asInterface: the caller's own object when both sides
                    // share a process, a Proxy otherwise, and null when the proxy wrote a null
                    // binder.
                    _arg0 = jd.cdyjy.jimcore.core.push.AIDLClientReceiver.Stub.asInterface(data.readStrongBinder());
                    this.registerReceiverClient(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showMainUI: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The flag came as an int; any non-zero value counts as true.
                    _arg0 = (0 != data.readInt());
                    this.showMainUI(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openSessionDlg: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // key is read before type, matching the proxy; either may be null, which the
                    // interface treats as clearing the open session.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.openSessionDlg(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    // Any int is passed through unchecked; what an unknown id does is left to
                    // cancelNotification.
                    this.cancelNotification(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_copyDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    this.copyDatabase();
                    // Only the token was sent, so nothing is read before the call.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_copyTestData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // appId is read before count; swapping the writes in the proxy would swap
                    // their meanings silently, since both are ints.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.copyTestData(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getErpDetailInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Five values in fixed order: string, boolean, string, boolean, boolean; each
                    // boolean is an int where non-zero means true.
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    boolean _arg3;
                    _arg3 = (0 != data.readInt());
                    boolean _arg4;
                    _arg4 = (0 != data.readInt());
                    this.getErpDetailInfo(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getErpDetailInfo2: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _arg0;
                    // createStringArrayList reads the list writeStringList produced; a null list
                    // from the proxy arrives as null, an empty one as an empty list.
                    _arg0 = data.createStringArrayList();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    boolean _arg3;
                    _arg3 = (0 != data.readInt());
                    boolean _arg4;
                    _arg4 = (0 != data.readInt());
                    this.getErpDetailInfo2(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which serves the framework's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements jd.cdyjy.jimcore.core.push.AIDLServerCore {
            /**
             * Binder of the core's Stub in the other process; every call goes through its
             * transact.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // The wrapped remote binder is returned, so passing this proxy on passes the
                // core's original reference.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                // Not in the interface; gives the token this proxy writes.
                return DESCRIPTOR;
            }

            @Override
            public int getCoreState() throws android.os.RemoteException {
                // Parcels come from a pool; finally recycles both even when transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0: the call blocks until the core's onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getCoreState, _data, _reply, 0);
                    // Rethrows an exception recorded by the core; otherwise it just consumes the
                    // header so the int after it can be read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Copied out of _reply before it was recycled, so the value is still valid.
                return _result;
            }

            @Override
            public long syncTimeDiff() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_syncTimeDiff, _data, _reply, 0);
                    _reply.readException();
                    // Read only after the header, as a full long.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerReceiverClient(jd.cdyjy.jimcore.core.push.AIDLClientReceiver client) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder, which the Stub side turns back into
                    // null; a non-null one sends its binder, so the core can call back into the
                    // screen.
                    _data.writeStrongBinder(((((client != null)) ? (client.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_registerReceiverClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showMainUI(boolean isShow) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0.
                    _data.writeInt(((isShow) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_showMainUI, _data, _reply, 0);
                    // Waits for the core's showMainUI to finish before the caller continues.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openSessionDlg(java.lang.String key, java.lang.String type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // key first, then type; writeString also carries null.
                    _data.writeString(key);
                    _data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_openSessionDlg, _data, _reply, 0);
                    // Rethrows what the core recorded, if anything.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelNotification(int notificationId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a plain int with no range check.
                    _data.writeInt(notificationId);
                    mRemote.transact(Stub.TRANSACTION_cancelNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void copyDatabase() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the caller waits until copyDatabase returns on the
                    // core side.
                    mRemote.transact(Stub.TRANSACTION_copyDatabase, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void copyTestData(int appId, int count) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // appId before count, the order onTransact reads them.
                    _data.writeInt(appId);
                    _data.writeInt(count);
                    mRemote.transact(Stub.TRANSACTION_copyTestData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getErpDetailInfo(java.lang.String accountId, boolean searchLocal, java.lang.String currentRxPin, boolean needCurrentRxPin, boolean result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order accountId, searchLocal, currentRxPin, needCurrentRxPin,
                    // result; onTransact must read the same sequence.
                    _data.writeString(accountId);
                    _data.writeInt(((searchLocal) ? (1) : (0)));
                    _data.writeString(currentRxPin);
                    _data.writeInt(((needCurrentRxPin) ? (1) : (0)));
                    _data.writeInt(((result) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_getErpDetailInfo, _data, _reply, 0);
                    // Rethrows an exception the core recorded; with no result to read, that is all
                    // the reply carries.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getErpDetailInfo2(java.util.List<java.lang.String> accounts, boolean saveLocal, java.lang.String currentRxPin, boolean notify, boolean refresh) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list goes as a length followed by each string; a null list is written so
                    // that it reads back as null.
                    _data.writeStringList(accounts);
                    _data.writeInt(((saveLocal) ? (1) : (0)));
                    _data.writeString(currentRxPin);
                    _data.writeInt(((notify) ? (1) : (0)));
                    _data.writeInt(((refresh) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_getErpDetailInfo2, _data, _reply, 0);
                    // Returns nothing; the call only blocks until the core's method returns.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Offsets 0 to 9 from FIRST_CALL_TRANSACTION, one per method; Stub and Proxy must agree on
         * each code and its argument layout.
         */
        static final int TRANSACTION_getCoreState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_syncTimeDiff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerReceiverClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_showMainUI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_openSessionDlg = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_cancelNotification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_copyDatabase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_copyTestData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getErpDetailInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getErpDetailInfo2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    }

    /**
     * 核心连接状态（CoreState）
     */
    public int getCoreState() throws android.os.RemoteException;

    /**
     * 服务器时间差（ServerTime.mTimeDiff）
     */
    public long syncTimeDiff() throws android.os.RemoteException;

    /**
     * 注册界面端的回调
     */
    public void registerReceiverClient(jd.cdyjy.jimcore.core.push.AIDLClientReceiver client) throws android.os.RemoteException;

    /**
     * 主界面是否正在显示
     */
    public void showMainUI(boolean isShow) throws android.os.RemoteException;

    /**
     * 当前打开的会话，null 表示清除
     */
    public void openSessionDlg(java.lang.String key, java.lang.String type) throws android.os.RemoteException;

    /**
     * 取消一条系统通知
     */
    public void cancelNotification(int notificationId) throws android.os.RemoteException;

    /**
     * 没有消息库时从安装包复制一份
     */
    public void copyDatabase() throws android.os.RemoteException;

    /**
     * Two ints, appId then count; through a Proxy the call blocks until the core's method returns.
     */
    public void copyTestData(int appId, int count) throws android.os.RemoteException;

    /**
     * One account with four flags and a string; nothing is returned through the reply.
     */
    public void getErpDetailInfo(java.lang.String accountId, boolean searchLocal, java.lang.String currentRxPin, boolean needCurrentRxPin, boolean result) throws android.os.RemoteException;

    /**
     * Same argument layout as getErpDetailInfo but with a list of accounts in place of one.
     */
    public void getErpDetailInfo2(java.util.List<java.lang.String> accounts, boolean saveLocal, java.lang.String currentRxPin, boolean notify, boolean refresh) throws android.os.RemoteException;
}
