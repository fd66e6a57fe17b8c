/*
 * Returns the same action for every context, ignoring it; BpmNode wraps fixed actions in it so all
 * registrations go through one chooser type.
 */
package com.garlalin.framework.bpm;

/**
 * 简单的Action选择,该类永远选择同一个Action
 * @param <T>
 */
public class SimpleActionChooser<T> implements BpmActionChooser<T> {

    private Action<T> action;

    @Override
    public Action<T> chooseAction(BpmContext<T> bpmContext) {
        return action;
    }

    public SimpleActionChooser(Action<T> action) {
        this.action = action;
    }

    public static <T> SimpleActionChooser of(Action<T> action) {
        return new SimpleActionChooser<T>(action);
    }
}
