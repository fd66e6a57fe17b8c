package com.garlalin.framework.bpm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程定义
 *
 * @param <T>
 */
public abstract class BpmDefine<T> {

    /**
     * 流程编码
     */
    private String bpmDefineCode;

    /**
     * This code is the key used by BpmDefineContainer.
     */
    public BpmDefine(String bpmDefineCode) {
        this.bpmDefineCode = bpmDefineCode;
    }


    /**
     * 所有的节点
     */
    public Map<String, BpmNode<T>> nodeMap = new HashMap<>();


    /**
     * 添加节点
     *
     * @param node
     */
    public void addNode(BpmNode<T> node) {
        // Keyed by node code; a node with an existing code replaces the earlier one.
        nodeMap.put(node.getNodeCode(), node);
    }


    /**
     * 清除所有节点上的流转信息
     */
    public void clearNodeTransition() {
        // Both the transitions and the action choosers of each node are cleared.
        for (BpmNode node : nodeMap.values()) {
            node.clearTransition();
        }

    }

    /**
     * 删除节点
     *
     * @param nodeCode
     */
    public void deleteNode(String nodeCode) {
        nodeMap.remove(nodeCode);
    }

    /**
     * 清空所有节点
     */
    public void clearNodes() {
        nodeMap.clear();
    }

    /**
     * 获取节点
     *
     * @param nodeCode
     * @return
     */
    public BpmNode<T> getNode(String nodeCode) {
        // Returns null for an unknown code.
        return nodeMap.get(nodeCode);
    }

    /**
     * 获取流程当前所在的节点
     *
     * @return
     */
    public abstract BpmNode<T> getCurrentNode(T businessObject);


    public String getBpmDefineCode() {
        return bpmDefineCode;
    }

    /**
     * 获取所有的节点
     *
     * @return
     */
    public List<BpmNode<T>> getAllNode() {
        // A new list, so changing it does not change nodeMap.
        return new ArrayList<>(nodeMap.values());
    }

    /**
     * 根据事件编码,获取到对应的Event对象
     *
     * @param eventCode
     * @return
     */
    public abstract Event getEventByCode(String eventCode);
}
