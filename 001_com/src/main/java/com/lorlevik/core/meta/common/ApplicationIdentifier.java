package com.lorlevik.core.meta.common;

/**
 * Identifies the application (the context of use) in which a constraint applies.
 */
public interface ApplicationIdentifier extends Identifier {
}
