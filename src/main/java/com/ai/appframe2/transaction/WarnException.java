package com.ai.appframe2.transaction;

/**
 * Logged, never thrown: carries the stack of a nested or slow transaction into the log.
 */
public class WarnException extends Exception {
    public WarnException(String msg) {
        super(msg);
    }
}
