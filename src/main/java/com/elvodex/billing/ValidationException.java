package com.elvodex.billing;

/**
 * Thrown when an obfuscated value was not made by AESObfuscator with this key, or was changed.
 */
public class ValidationException extends Exception {

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
