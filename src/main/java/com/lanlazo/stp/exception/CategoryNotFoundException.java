/*
 * Unchecked exception for a lookup of a product category that does not exist, with an optional
 * message.
 */
package com.lanlazo.stp.exception;

/**
 * 品种未找到
 */
public class CategoryNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CategoryNotFoundException() {
        super();
    }

    public CategoryNotFoundException(String message) {
        super(message);
    }
}
