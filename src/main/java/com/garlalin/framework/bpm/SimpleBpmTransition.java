/*
 * Transition with one fixed target node set at creation through of; the context is ignored, and
 * ConditionalBpmTransition uses one per branch.
 */
package com.garlalin.framework.bpm;

/**
 * 只有一个固定的下一个节点的流转
 *
 *
 * @param <T>
 */
public class SimpleBpmTransition<T> implements BpmTransition<T> {

    private BpmNode<T> nextNode;

    /**
     * 总是返回固定的下一个节点
     *
     * @return
     */
    @Override
    public BpmNode<T> getNextNode(BpmContext<T> bpmContext) {
        return nextNode;
    }

    private SimpleBpmTransition(BpmNode<T> nextNode) {
        this.nextNode = nextNode;
    }

    public static <T> SimpleBpmTransition<T> of(BpmNode<T> nextNode) {
        return new SimpleBpmTransition<T>(nextNode);
    }



}
