/*
 * Carries the state of one flow step: the business object, operator, extra parameters, current
 * node and current event. The fluent setters return the same instance so BpmProcessor can chain
 * them, and conditions, choosers and actions all read this one shared object.
 */
package com.garlalin.framework.bpm;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程上下文,需要用到的各种属性都放在这里
 * @param <T>
 */
public class BpmContext<T> {
    /**
     * 业务对象
     */
    private T businessObject;
    /**
     * 参数
     */
    private Map<String, Object> extParam = new HashMap<>();
    /**
     * 操作者
     */
    private String operator;

    /**
     * 当前所在节点
     */
    private BpmNode<T> currentNode;

    /**
     * 当前事件
     */
    private Event currentEvent;

    public static <T> BpmContext<T> NEW() {
        return new BpmContext<>();
    }

    public BpmContext<T> businessObject(T businessObject) {
        this.businessObject = businessObject;
        return this;
    }

    public BpmContext<T> currentNode(BpmNode<T> currentNode) {
        this.currentNode = currentNode;
        return this;
    }

    public BpmContext<T> operator(String operator) {
        this.operator = operator;
        return this;
    }

    public BpmContext<T> extParam(Map<String, Object> extParam) {
        this.extParam = extParam;
        return this;
    }

    public BpmContext<T> currentEvent(Event currentEvent) {
        this.currentEvent = currentEvent;
        return this;
    }

    public T getBusinessObject() {
        return businessObject;
    }

    /**
     * extParam(...) may set the map to null, so the getter lazily puts back an empty HashMap;
     * callers thus always get a writable map, and later calls share it.
     */
    public Map<String, Object> getExtParam() {
        if (extParam == null) {
            extParam = new HashMap<>();
        }
        return extParam;
    }

    public String getOperator() {
        return operator;
    }

    public BpmNode<T> getCurrentNode() {
        return currentNode;
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }
}
