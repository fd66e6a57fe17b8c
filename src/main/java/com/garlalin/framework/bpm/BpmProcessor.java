/*
 * Runs one step of a flow: the constructor builds the context and asks the definition for the
 * current node; process then resolves the event, runs the chosen action and returns the node its
 * transition leads to.
 */
package com.garlalin.framework.bpm;

import com.garlalin.framework.exception.exception.Thrower;

import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * 流程处理器
 *
 * @param <T>
 */
public class BpmProcessor<T> {

    private BpmContext<T> bpmContext = BpmContext.NEW();

    private BpmDefine<T> bpmDefine;

    public BpmProcessor(BpmDefine<T> bpmDefine, String operator, T businessObject, Map<String, Object> extParam) {
        bpmContext.operator(operator)
                .businessObject(businessObject)
                .extParam(extParam);
        this.bpmDefine = bpmDefine;
        BpmNode<T> currentNode = bpmDefine.getCurrentNode(bpmContext.getBusinessObject());

        bpmContext.currentNode(currentNode);
    }

    /**
     * 执行一个流程操作
     *
     * @param eventCode
     */
    public BpmNode<T> process(String eventCode) {
        Event currentEvent = bpmDefine.getEventByCode(eventCode);
        bpmContext.currentEvent(currentEvent);
        //检查一下必要参数
        checkBpmParam();
        //处理当前节点
        Action<T> action = bpmContext.getCurrentNode().getAction(currentEvent,bpmContext);
        // The action runs before the transition is evaluated, so conditions see any changes the
        // action made to the shared context.
        if (action != null) {
            action.doAction(bpmContext);
        }

        BpmTransition<T> fireTransition = bpmContext.getCurrentNode().getTrasition(currentEvent);
        if (fireTransition != null) {
            // The result is not stored in the context, so a second call on this processor starts
            // from the same node; a conditional transition with no match returns null here.
            return fireTransition.getNextNode(bpmContext);
        }
        Thrower.throwAppException("0010", "未找到流程处理器");
        return null;
    }

    private void checkBpmParam() {
        if (StringUtils.isEmpty(bpmContext.getOperator()) || bpmContext.getBusinessObject() == null) {
            Thrower.throwAppException("0010", "流程缺少必要参数");
        }
    }

}
