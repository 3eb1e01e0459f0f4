package com.calrinor.wc.specification;

import wt.fc.Persistable;

/**
 * What a specification belongs to (a product's master).
 */
public interface SpecOwner extends Persistable
{
}
