package com.garlalin.framework.bpm;

/**
 * 流转条件,用来帮助决定怎么走下一个节点
 * @param <T>
 */
public interface BpmCondition<T> {
    /**
     * Return true to take this branch; the first matching condition wins.
     */
    boolean match(BpmContext<T> bpmContext);
}
