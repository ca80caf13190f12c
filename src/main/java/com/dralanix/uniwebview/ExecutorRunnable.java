package com.dralanix.uniwebview;

import kotlin.jvm.functions.Function0;

// 按 kind 把 Function0 交给不同的执行方法。
public final class ExecutorRunnable implements Runnable {
    public final int kind;
    public final Function0 function;

    /**
     * kind 0 selects PluginCallbacks.runCommand. This runnable only forwards function, and the callee decides where it
     * executes.
     */
    public ExecutorRunnable(int kind, Function0 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                PluginCallbacks.runCommand(function);
                break;
        }
    }
}
