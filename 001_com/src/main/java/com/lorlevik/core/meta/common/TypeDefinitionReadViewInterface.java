package com.lorlevik.core.meta.common;

/**
 * A read-type of access to a type definition.
 **/
public interface TypeDefinitionReadViewInterface
{
    /**
     * @return whether this type definition is translatable
     **/
    public boolean isTranslatable();
    
    /**
     * @return a logical, unique identifier
     **/
    public String getName();
    
}
