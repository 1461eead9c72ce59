/*
 * Unchecked wrapper that carries a database failure as its cause, so callers need not declare it.
 */
package com.lanlazo.stp.exception;

/**
 * 数据库操作异常
 */
public class DBException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DBException(Throwable cause) {
        super(cause);
    }
}
