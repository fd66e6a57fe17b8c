package com.garlalin.framework.bpm;

/**
 * Action选择器
 * @param <T>
 */
public interface BpmActionChooser<T> {
    /**
     * 根据上下文,选择一个Action返回
     * @param bpmContext
     * @return
     */
    Action<T> chooseAction(BpmContext<T> bpmContext);
}
