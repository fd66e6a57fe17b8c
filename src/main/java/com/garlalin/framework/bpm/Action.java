package com.garlalin.framework.bpm;

/**
 * 定义在流程跳转时的动作
 * @param <T>
 */
public interface Action<T> {
    /**
     * 业务操作
     * @param bpmContext
     */
    void doAction(BpmContext<T> bpmContext);
}
