/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.drarano.dview8.common.core.exception;

public class ConfigurationTemplateNoValueException extends Exception{

    public ConfigurationTemplateNoValueException(String message) {
        super(message);
    }

}
