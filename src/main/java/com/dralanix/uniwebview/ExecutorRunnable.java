package com.dralanix.uniwebview;

import com.vungle.ads.internal.util.ThreadUtil;
import com.yandex.div.histogram.DefaultTaskExecutor;
import com.yandex.div.internal.util.UiThreadHandler;

import kotlin.jvm.functions.Function0;

// 按 kind 把 Function0 交给不同的执行方法。
public final class ExecutorRunnable implements Runnable {
    public final int kind;
    public final Function0 function;

    /**
     * kinds 0–3 select specific methods, and every other kind goes to UiThreadHandler.a. This
     * runnable only forwards function, and the callee decides where it executes.
     */
    public ExecutorRunnable(int kind, Function0 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                T1_2.b(function);
                break;
            case 1:
                ThreadUtil.b(function);
                break;
            case 2:
                ThreadUtil.a(function);
                break;
            case 3:
                DefaultTaskExecutor.a(function);
                break;
            default:
                UiThreadHandler.a(function);
                break;
        }
    }
}
