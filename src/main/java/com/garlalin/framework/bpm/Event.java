package com.garlalin.framework.bpm;

/**
 * 流程事件,节点按事件编码注册流转和Action
 */
public interface Event {
    /**
     * 事件编码
     */
    String getEventCode();
}
