/*
 * Chooses the next node by testing conditions against the context, each condition leading to one
 * fixed node; instances start empty via NEW and are filled with add.
 */
package com.garlalin.framework.bpm;

import java.util.HashMap;
import java.util.Map;

/**
 * 条件式的流程流转,可对多条件进行判断
 *
 * @param <T>
 */
public class ConditionalBpmTransition<T> implements BpmTransition<T> {

    private Map<BpmCondition<T>, SimpleBpmTransition<T>> conditionMap = new HashMap<>();

    private ConditionalBpmTransition() {
    }

    /**
     * 根据条件选择下一个节点
     *
     * @param bpmContext
     * @return
     */
    @Override
    public BpmNode<T> getNextNode(BpmContext<T> bpmContext) {
        // Tried in HashMap order, not insertion order: with A leading to X and B to Y, and only B
        // matching, Y is returned. With no match, null goes back through process.
        for (BpmCondition c : conditionMap.keySet()) {
            if (c.match(bpmContext)) {
                return conditionMap.get(c).getNextNode(bpmContext);
            }
        }
        return null;
    }

    private ConditionalBpmTransition(BpmCondition<T> condition, BpmNode<T> nextNode) {
        if (condition != null) {
            conditionMap.put(condition, SimpleBpmTransition.of(nextNode));
        }
    }

    /**
     * 添加跳转的条件
     *
     * @param condition 条件
     * @param nextNode  条件成立时,要跳转到哪
     */
    public void add(BpmCondition<T> condition, BpmNode<T> nextNode) {
        conditionMap.put(condition, SimpleBpmTransition.of(nextNode));
    }

    public static <T> ConditionalBpmTransition<T> NEW() {
        return new ConditionalBpmTransition<T>();
    }


}
