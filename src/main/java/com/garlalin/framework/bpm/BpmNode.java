/*
 * A flow node holding, per event code, an outgoing transition and an optional action chooser. The
 * registTransition overloads fill both maps when the flow is defined; at run time BpmProcessor
 * asks getAction for the action to run and getTrasition for the next node, both keyed by the
 * event's code. A node may have a transition without an action, but each registration needs an
 * event code not yet used on this node.
 */
package com.garlalin.framework.bpm;

import com.garlalin.framework.exception.constant.ErrorCodeConstants;
import com.garlalin.framework.exception.exception.Thrower;

import java.util.HashMap;
import java.util.Map;

/**
 * 节点
 *
 * @param <T>
 */
public class BpmNode<T> {
    /**
     * 节点编码
     */
    private String nodeCode;

    /**
     * 节点名称
     */
    private String nodeName;

    /**
     * 本节点按事件编码记录的出口流转,用来判断路由信息
     */
    private Map<String, BpmTransition<T>> transitions = new HashMap<>();
    /**
     * 按事件编码记录的Action选择器
     */
    private Map<String, BpmActionChooser<T>> actionMap = new HashMap<>();

    public BpmNode(String nodeCode, String nodeName) {
        this.nodeCode = nodeCode;
        this.nodeName = nodeName;
    }

    /**
     * 清除流程节点的流程信息
     */
    public void clearTransition() {
        // Both maps are cleared together, leaving the node with no exits, so getTrasition then
        // returns null for every event.
        transitions.clear();
        actionMap.clear();
    }

    /**
     * 将节点的流转等等信息进行复制
     *
     * @param node
     */
    public void copyNode(BpmNode<T> node) {
        // putAll copies entries by reference: the given node's transition and chooser objects
        // become shared, entries with the same event code are overwritten, and the duplicate check
        // of registTransition is not applied.
        transitions.putAll(node.getTransitions());
        actionMap.putAll(node.getActionChoosers());
    }

    /**
     * 获取出口的流程
     *
     * @return
     */
    public Map<String, BpmTransition<T>> getTransitions() {
        // The live map is returned, so changes made by callers alter this node's routing.
        return transitions;
    }

    public Map<String, BpmActionChooser<T>> getActionChoosers() {
        return actionMap;
    }

    /**
     * 获取节点编码
     *
     * @return
     */
    public String getNodeCode() {
        return nodeCode;
    }

    /**
     * 获取节点名称
     *
     * @return
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * 注册节点跳转
     *
     * @param simpleBpmTransition
     */
    public BpmNode<T> registTransition(Event event, Action action, BpmTransition<T> simpleBpmTransition) {

        // The check looks only at transitions. Branching on the same event belongs in a
        // ConditionalBpmTransition passed to this overload.
        if (transitions.get(event.getEventCode()) != null) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "一个节点不能注册一样的事件，猜你想配置条件流程。");
        }
        transitions.put(event.getEventCode(), simpleBpmTransition);
        // The fixed action is wrapped in a SimpleActionChooser so getAction treats every
        // registration alike.
        actionMap.put(event.getEventCode(), SimpleActionChooser.of(action));
        return this;
    }

    /**
     * 注册节点跳转
     *
     * @param nextNode
     */
    public BpmNode<T> registTransition(Event event, Action action, BpmNode<T> nextNode) {

        if (transitions.get(event.getEventCode()) != null) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "一个节点不能注册一样的事件，猜你想配置条件流程。");
        }
        transitions.put(event.getEventCode(), SimpleBpmTransition.of(nextNode));
        actionMap.put(event.getEventCode(), SimpleActionChooser.of(action));
        return this;
    }

    /**
     * 注册节点跳转
     *
     * @param nextNode
     * @param actionChooser 根据上下文选择要执行的Action
     */
    public BpmNode<T> registTransition(Event event, BpmActionChooser actionChooser, BpmNode<T> nextNode) {
        if (transitions.get(event.getEventCode()) != null) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "一个节点不能注册一样的事件，猜你想配置条件流程。");
        }
        transitions.put(event.getEventCode(), SimpleBpmTransition.of(nextNode));
        // The chooser is stored as given and is asked for an action at run time with the current
        // context.
        actionMap.put(event.getEventCode(), actionChooser);
        return this;
    }

    /**
     * 注册仅跳转,不执行业务
     *
     * @param event
     * @param simpleBpmTransition
     * @return
     */
    public BpmNode<T> registTransition(Event event, BpmTransition<T> simpleBpmTransition) {
        if (transitions.get(event.getEventCode()) != null) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "一个节点不能注册一样的事件，猜你想配置条件流程。");
        }
        // No chooser is stored, so getAction returns null for this event and only the transition
        // fires.
        transitions.put(event.getEventCode(), simpleBpmTransition);
        return this;
    }

    /**
     * 注册仅跳转,不执行业务
     *
     * @param event
     * @param nextNode
     * @return
     */
    public BpmNode<T> registTransition(Event event, BpmNode<T> nextNode) {
        if (transitions.get(event.getEventCode()) != null) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "一个节点不能注册一样的事件，猜你想配置条件流程。");
        }
        transitions.put(event.getEventCode(), SimpleBpmTransition.of(nextNode));
        return this;
    }


    /**
     * 根据事件获取对应的流转
     *
     * @param event
     */
    public BpmTransition<T> getTrasition(Event event) {
        return transitions.get(event.getEventCode());
    }

    /**
     * 根据事件获取对应的Action
     *
     * @param event
     * @return
     */
    public Action<T> getAction(Event event, BpmContext bpmContext) {
        BpmActionChooser chooser = actionMap.get(event.getEventCode());
        // 仅跳转的事件没有注册Action
        if (chooser == null) {
            return null;
        }
        // The chooser may itself return null, for example a ConditionalActionChooser whose
        // conditions all fail.
        return chooser.chooseAction(bpmContext);
    }

}
