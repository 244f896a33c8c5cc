package jd.cdyjy.jimcore.core.push;

import android.content.Context;
import android.os.IBinder;

/**
 * 核心服务一侧的 Binder 宿主：提供给界面绑定的 Binder，并在界面端的回调 Binder 死亡时得到通知。
 */
public interface IBinderServiceEvent {

    /**
     * 界面端注册的回调 Binder 已死亡
     */
    void onClientDied();

    Context context();

    /**
     * @return 界面绑定核心服务时拿到的 Binder（AIDLServerCore）
     */
    IBinder asBinder();
}
