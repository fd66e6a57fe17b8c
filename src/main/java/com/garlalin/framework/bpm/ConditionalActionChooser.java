/*
 * Picks an action by testing registered conditions against the context, each condition mapping to
 * one fixed action. Instances start empty via NEW and are filled with add.
 */
package com.garlalin.framework.bpm;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个条件判断式的Action选择器
 * 可对多个条件进行选择
 *
 * @param <T>
 */
public class ConditionalActionChooser<T> implements BpmActionChooser<T> {

    private Map<BpmCondition<T>, SimpleActionChooser<T>> conditionMap = new HashMap<>();

    private ConditionalActionChooser() {

    }

    private ConditionalActionChooser(BpmCondition<T> condition, Action<T> action) {
        if (condition != null) {
            conditionMap.put(condition, SimpleActionChooser.of(action));
        }
    }

    public void add(BpmCondition<T> condition, Action<T> action) {
        conditionMap.put(condition, SimpleActionChooser.of(action));
    }

    public static <T> ConditionalActionChooser<T> NEW() {
        return new ConditionalActionChooser<T>();
    }

    @Override
    public Action<T> chooseAction(BpmContext<T> bpmContext) {
        // Conditions are tried in HashMap order, not insertion order; the first match wins, and
        // null is returned when none match, so BpmProcessor then runs no action.
        for (BpmCondition c : conditionMap.keySet()) {
            if (c.match(bpmContext)) {
                return conditionMap.get(c).chooseAction(bpmContext);
            }
        }
        return null;
    }
}
