/*
 * Checked error raised while parsing or running an expression, message only.
 */
package com.ai.appframe2.express;

/**
 * 表达式解析或执行中的错误
 */
public class ExpressException extends Exception {
    public ExpressException(String msg) {
        super(msg);
    }
}
