/*
 * A checked exception for this library's errors. The constructor that takes a cause is
 * package-private.
 */
package com.lanrelor.indigitall.exception;

public class IndigitallException extends Exception {

    public IndigitallException(String detailMessage) {
        super(detailMessage);
    }

    IndigitallException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
