package com.torbero.ares.util;

/**
 * The scope is an untyped Object, so callers must cast what getExecutionScope returns.
 */
public interface HasExecutionScope {
    Object getExecutionScope();
    void setExecutionScope(Object scope);
}
