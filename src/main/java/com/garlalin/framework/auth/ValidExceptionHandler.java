/*
 * Turns bean-validation failures on controller arguments into a BAD_REQUEST BaseResponse listing
 * every error message, and supplies a Validator that resolves messages from the i18n/messages
 * resource bundle.
 */
package com.garlalin.framework.auth;

import com.garlalin.framework.dto.inout.BaseResponse;
import com.garlalin.framework.errorcode.common.ResponseCode;

import java.util.List;

import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;
import org.hibernate.validator.resourceloading.PlatformResourceBundleLocator;
import org.springframework.context.annotation.Bean;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class ValidExceptionHandler {

    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    @ResponseBody
    public BaseResponse<?> handleParam(MethodArgumentNotValidException e) {
        BindingResult br = e.getBindingResult();
        List<ObjectError> allErrors = br.getAllErrors();
        StringBuilder sb = new StringBuilder();
        // Messages are joined with semicolons, so "name required" and "age too small" give "name
        // required;age too small"; no separator is added while the builder is empty, so an empty
        // first message lets the next start the text.
        for (ObjectError allError : allErrors) {
          if(StringUtils.isEmpty(sb.toString())){
            sb.append(allError.getDefaultMessage());
          }else {
            sb.append(";").append(allError.getDefaultMessage());
          }
        }
        return new BaseResponse<>(ResponseCode.BAD_REQUEST, sb.toString());
    }

    @Bean
    public Validator getValidator(){
        // Constraint message keys in braces are looked up in the i18n/messages bundles by locale
        // instead of the provider's default bundle.
        Validator validator= Validation.byDefaultProvider().configure()
                .messageInterpolator(new ResourceBundleMessageInterpolator(new PlatformResourceBundleLocator("i18n/messages")))
                .buildValidatorFactory().getValidator();
        return validator;
    }

}
