/*
 * One generic validation step that records errors and may continue the chain.
 */
package com.garlalin.framework.util.validator;

/**
 * 已通用数据校验，不是用于业务词校验
 * 
 * 
 */
public interface Validator<T> {
	
	public void validate(T object, ValidateError validateError, ValidatorChain<T> validatorChain) ;
	
}
