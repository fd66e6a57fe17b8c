/*
 * Checks that ValidatorChain runs its validators in the order they were added, and that each one
 * decides whether the next runs by calling next.validate or by returning. It also checks that
 * ValidateError keeps its lines in append order and takes in the lines of another error.
 */
package com.garlalin.framework.util.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValidatorChainTest {

    @Test
    public void validatorsRunInOrderWhileEachGoesOn() {
        List<String> ran = new ArrayList<>();
        ValidatorChain<String> chain = new ValidatorChain<>();
        chain.addValidator((value, error, next) -> {
            ran.add("blank");
            if (value.trim().isEmpty()) {
                error.appendError("blank", "empty value");
            }
            // Going on after an error lets later validators add more lines to the same
            // ValidateError.
            next.validate(value, error, next);
        });
        chain.addValidator((value, error, next) -> {
            ran.add("length");
            if (value.length() < 3) {
                error.appendError("length", "too short");
                // Returning here stops the chain, so the third validator never runs.
                return;
            }
            next.validate(value, error, next);
        });
        chain.addValidator((value, error, next) -> ran.add("never"));

        ValidateError error = ValidateError.NEW();
        // " " trims to empty and has length 1, so both of the first two validators add a line.
        chain.validate(" ", error, chain);
        assertEquals(Arrays.asList("blank", "length"), ran);
        assertEquals(2, error.getErrorLines().size());
        assertEquals("too short", error.getErrorLines().get(1).getErrorMsg());

        ValidateError joined = ValidateError.NEW();
        assertFalse(joined.hasError());
        joined.appendError(error);
        // Appending an error that has no lines adds nothing, which leaves the count at 2.
        joined.appendError(ValidateError.NEW());
        assertEquals(2, joined.getErrorLines().size());
    }
}
