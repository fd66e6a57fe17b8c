/*
 * Static guard checks that throw an AppException through Thrower when a boolean is false, an
 * object is non-null, or an object is null. Each check has five overloads that differ only in how
 * the exception's message is built. With no code, SYS_ERROR_CODE and a fixed English text are
 * used. A code alone, or a code with args, resolves the message from the registered message
 * source. An explicit message is used as is, or formatted with String.format when args are
 * non-empty.
 */
package com.garlalin.framework.exception.exception;

import com.garlalin.framework.exception.constant.ErrorCodeConstants;

public class Assert {

    /**
     * 断言为真
     */
    public static void isTrue(boolean expression) {
        if (!expression) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "expression must be true");
        }
    }

    /**
     * 断言为真
     */
    public static void isTrue(boolean expression, String code) {
        if (!expression) {
            // Resolves the code through MessageFactory, so a DefaultMessageSourceWrapper must
            // already be constructed; an unknown code becomes its own message.
            Thrower.throwAppException(code);
        }
    }

    /**
     * 断言为真
     */
    public static void isTrue(boolean expression, String code, String message) {
        if (!expression) {
            Thrower.throwAppException(code, message);
        }
    }

    /**
     * 断言为真
     */
    public static void isTrue(boolean expression, String code, String message, Object[] args) {
        if (!expression) {
            // The message is a String.format pattern: message "id %s bad" with args {"7"} gives
            // "id 7 bad"; null or empty args leave it unformatted.
            Thrower.throwAppException(code, message, args);
        }
    }

    /**
     * 断言为真
     */
    public static void isTrue(boolean expression, String code, Object[] args) {
        if (!expression) {
            // Args fill placeholders in the message-source text found for the code, not a format
            // string.
            Thrower.throwAppException(code, args);
        }
    }

    /**
     * 断言为空
     */
    public static void isNull(Object object) {
        if (object != null) {
            // Same default code and fixed-text pattern as the no-code isTrue.
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "object must be null");
        }
    }

    /**
     * 断言为空
     */
    public static void isNull(Object object, String code) {
        if (object != null) {
            Thrower.throwAppException(code);
        }
    }

    /**
     * 断言为空
     */
    public static void isNull(Object object, String code, String msg) {
        if (object != null) {
            Thrower.throwAppException(code, msg);
        }
    }

    /**
     * 断言为空
     */
    public static void isNull(Object object, String code, String msg, Object[] args) {
        if (object != null) {
            Thrower.throwAppException(code, msg, args);
        }
    }

    /**
     * 断言为空
     */
    public static void isNull(Object object, String code, Object[] args) {
        if (object != null) {
            Thrower.throwAppException(code, args);
        }
    }

    /**
     * 断言不为空
     */
    public static void isNotNull(Object object) {
        if (object == null) {
            Thrower.throwAppException(ErrorCodeConstants.SYS_ERROR_CODE, "object must not be null");
        }
    }

    /**
     * 断言不为空
     */
    public static void isNotNull(Object object, String code) {
        if (object == null) {
            Thrower.throwAppException(code);
        }
    }

    /**
     * 断言不为空
     */
    public static void isNotNull(Object object, String code, String msg) {
        if (object == null) {
            Thrower.throwAppException(code, msg);
        }
    }
    /**
     * 断言不为空
     */
    public static void isNotNull(Object object, String code, String msg, Object[] args) {
        if (object == null) {
            Thrower.throwAppException(code, msg, args);
        }
    }

    /**
     * 断言不为空
     */
    public static void isNotNull(Object object, String code, Object[] args) {
        if (object == null) {
            Thrower.throwAppException(code, args);
        }
    }
}
