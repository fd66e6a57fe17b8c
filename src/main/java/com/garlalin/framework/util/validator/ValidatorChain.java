/*
 * Runs the added validators in order, one per call. Each validator must call validate on the chain
 * it received for the next one to run.
 */
package com.garlalin.framework.util.validator;

import java.util.ArrayList;
import java.util.List;

public class ValidatorChain<T> implements Validator<T> {

	private List<Validator<T>> validators = new ArrayList<Validator<T>>();
	/**
	 * Position of the next validator. It only grows, so an instance passes through its list once.
	 */
	int index = 0;

	public void addValidator(Validator<T> validator) {
		this.validators.add(validator);
	}

	@Override
	public void validate(T object, ValidateError validateError, ValidatorChain<T> chain) {
		if (index == validators.size())
			return;
		Validator<T> currValidator = validators.get(index);
		index++;
		currValidator.validate(object, validateError, chain);

	}

}
