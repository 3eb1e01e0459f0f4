package com.lorlevik.core.meta.container.common;

/**
 * The state of a content of a container (an attribute value, a constraint) relative to what was
 * loaded: new, changed, unchanged, deleted, not yet initialized, or a default value.
 */
public enum State {
    NEW, CHANGED, UNCHANGED, DELETED, UNINITIALIZED, DEFAULT
}
