/*
 * Exercises the BPM engine with an order workflow. OrderDefine builds the nodes and transitions,
 * BpmDefineContainer holds defines by name, and each process call builds a BpmProcessor for
 * operator alice with a channel parameter and fires one event from the order's current status. The
 * first test lets Spring register the define through BpmDefineInit. The second test registers it
 * by hand and checks the error codes of refused calls.
 */
package com.garlalin.framework.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.garlalin.framework.exception.exception.AppException;

import java.util.HashMap;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class BpmProcessorTest {

    public static class Order {
        String status = "created";
        int amount;
        String log = "";

        Order(int amount) {
            this.amount = amount;
        }
    }

    /**
     * Event codes are the enum names, so getEventByCode can turn a code back into an event with
     * valueOf.
     */
    enum OrderEvent implements Event {
        PAY, CANCEL, CLOSE, SHIP;

        @Override
        public String getEventCode() {
            return name();
        }
    }

    /** an application's process: created -PAY-> paid -SHIP-> shipped or refunded, CANCEL and CLOSE from created */
    public static class OrderDefine extends BpmDefine<Order> {
        /**
         * The first argument is the node code that getCurrentNode matches against Order.status.
         */
        final BpmNode<Order> created = new BpmNode<>("created", "待支付");
        final BpmNode<Order> paid = new BpmNode<>("paid", "已支付");
        final BpmNode<Order> shipped = new BpmNode<>("shipped", "已发货");
        final BpmNode<Order> cancelled = new BpmNode<>("cancelled", "已取消");

        public OrderDefine() {
            super("order");
            addNode(created);
            addNode(paid);
            addNode(shipped);
            addNode(cancelled);
            // The cast selects the registTransition overload that takes a single Action. The
            // channel value starts with a space, so the log reads "paid by alice online".
            created.registTransition(OrderEvent.PAY, (Action<Order>) c -> c.getBusinessObject().log += "paid by "
                    + c.getOperator() + c.getExtParam().get("channel"), paid);
            // The chooser runs the action whose condition holds: amount 500 logs review and amount
            // 5 logs refund.
            ConditionalActionChooser<Order> cancelActions = ConditionalActionChooser.NEW();
            cancelActions.add(c -> c.getBusinessObject().amount > 100, c -> c.getBusinessObject().log += "review");
            cancelActions.add(c -> c.getBusinessObject().amount <= 100, c -> c.getBusinessObject().log += "refund");
            created.registTransition(OrderEvent.CANCEL, cancelActions, cancelled);
            // A transition with no action only moves the node, so CLOSE leaves the log empty.
            created.registTransition(OrderEvent.CLOSE, cancelled);
            // The target of SHIP is chosen by condition: an amount above 0 goes to shipped, and 0
            // or less goes to cancelled.
            ConditionalBpmTransition<Order> ship = ConditionalBpmTransition.NEW();
            ship.add(c -> c.getBusinessObject().amount > 0, shipped);
            ship.add(c -> c.getBusinessObject().amount <= 0, cancelled);
            paid.registTransition(OrderEvent.SHIP, (Action<Order>) c -> c.getBusinessObject().log += "shipping", ship);
        }

        @Override
        public BpmNode<Order> getCurrentNode(Order order) {
            // The node is looked up by the status string, and a null order yields no node.
            return order == null ? null : getNode(order.status);
        }

        @Override
        public Event getEventByCode(String eventCode) {
            return OrderEvent.valueOf(eventCode);
        }
    }

    private static BpmNode<Order> process(Order order, String eventCode) {
        // Every call looks the define up under the name order, so a define must be registered
        // before process is used.
        return new BpmProcessor<>(BpmDefineContainer.<Order>getDefine("order"), "alice", order,
                new HashMap<>(java.util.Collections.singletonMap("channel", " online"))).process(eventCode);
    }

    @Test
    public void aSpringBeanDefineRunsItsActionsAndTransitions() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(BpmDefineInit.class,
                OrderDefine.class)) {
            OrderDefine define = context.getBean(OrderDefine.class);
            // The lookup returns the very bean Spring created, which shows that BpmDefineInit put
            // it in the container.
            assertSame(define, BpmDefineContainer.getDefine("order"));

            Order order = new Order(50);
            assertSame(define.paid, process(order, "PAY"));
            assertEquals("paid by alice online", order.log);

            order = new Order(500);
            assertSame(define.cancelled, process(order, "CANCEL"));
            assertEquals("review", order.log);
            order = new Order(5);
            process(order, "CANCEL");
            assertEquals("refund", order.log);

            order = new Order(5);
            assertSame(define.cancelled, process(order, "CLOSE"));
            assertEquals("", order.log);

            order = new Order(5);
            // Status is set directly because the test starts the order at paid.
            order.status = "paid";
            assertSame(define.shipped, process(order, "SHIP"));
            assertEquals("shipping", order.log);
            // Status is still paid after the first SHIP, so the second SHIP starts from paid again
            // and, with amount 0, ends in cancelled.
            order.amount = 0;
            assertSame(define.cancelled, process(order, "SHIP"));
        }
    }

    /**
     * Passes only when the call throws AppException with the given code. An exception of any other
     * type escapes and fails the test.
     */
    private static void assertRefused(Runnable call, String code) {
        try {
            call.run();
            fail("not refused");
        } catch (AppException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void refusesDuplicatesMissingParametersAndUnknownEvents() {
        OrderDefine define = new OrderDefine();
        // Registered by hand so that process can find the define without Spring.
        BpmDefineContainer.regist(define);
        // PAY is already registered on created, so a second registration is refused with code 500.
        assertRefused(() -> define.created.registTransition(OrderEvent.PAY, define.shipped), "500");
        // An empty operator is refused with 0010, and so is a null order on the next line.
        assertRefused(() -> new BpmProcessor<>(define, "", new Order(1), null).process("PAY"), "0010");
        assertRefused(() -> new BpmProcessor<>(define, "bob", null, null).process("PAY"), "0010");
        // created has no SHIP transition, so the event is refused with the same code 0010.
        assertRefused(() -> process(new Order(1), "SHIP"), "0010");
        // getAction gives null for an event the node has no transition for.
        assertNull(define.getNode("paid").getAction(OrderEvent.CLOSE, BpmContext.NEW()));
    }
}
