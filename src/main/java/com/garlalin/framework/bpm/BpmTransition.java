package com.garlalin.framework.bpm;

/**
 * 节点流转接口定义,定义一个流程的动作
 */
public interface BpmTransition<T> {

    /**
     * 获取下一个节点
     *
     * @return
     */
    BpmNode<T> getNextNode(BpmContext<T> bpmContext);
}
