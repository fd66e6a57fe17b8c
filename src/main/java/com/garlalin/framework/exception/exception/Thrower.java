/*
 * Builds and always throws an AppException; no method here returns normally, so callers can treat
 * each call as terminating.
 */
package com.garlalin.framework.exception.exception;

import com.garlalin.framework.message.MessageFactory;

public class Thrower {


    public static void throwAppException(String code, String msg) {
        throw new AppException(code, msg);
    }

    public static void throwAppException(String code, String msg, Object[] args) {
        // Only non-empty args trigger String.format, so a message is passed through untouched when
        // args is null or empty.
        if (args != null && args.length > 0) {
            String msgFinal = String.format(msg,args);
            throw new AppException(code,msgFinal);
        } else {
            throw new AppException(code, msg);
        }
    }


    public static void throwAppException(String code) {
        String msg=MessageFactory.getMessageSource().getMessage(code);
        throw new AppException(code, msg);
    }
    public static void throwAppException(String code, Object[] args) {
        String msg=MessageFactory.getMessageSource().getMessage(code, args);
        throw new AppException(code, msg);
    }

}
