package com.lorlevik.core.meta.common;

/**
 * Is an object identifier for a preference of a defined type.
 *
 */
public interface TypeIdentifier extends DefinitionIdentifier
{
    /**
     * @return a new object identifier for a preference within {@code this} type.
     **/
    public TypeInstanceIdentifier newTypeInstanceIdentifier();
    
    /**
     * @param instance the instance of the preference representing the value of the {@code this} type.
     * @return a new object identifier for a specific instance of a preference within {@code this} type
     **/
    public TypeInstanceIdentifier newTypeInstanceIdentifier(InstanceIdentifier instance);
    
    /**
     * @return a non-{@code null} persisted internal name of {@code this} type
     **/
    public String getTypename();
    
    /**
     * @return a non-{@code null} value if the persisted internal name of {@code this} type is different
     *         than what the respective soft-attribute-extended class of this entity has declared. Otherwise,
     *         {@code null} may be returned to indicate that there is no practical difference.
     *
     **/
    public default String getTypeInternalName() { return null; }
    
    /**
     * the persisted internal name of {@code this} type represents a name absolutely identical
     * to a mastered Windchill or extended Windchill Java class. For example, "wt.part.WTPart".
     *
     * @return a non-{@code null} value if the persisted internal name of {@code this} type represents
     *         an absolute match of a defined and mastered Windchill or extended Windchill java class.
     *         Otherwise, {@code null} may be returned to indicate that there is no direct or practical mapping.
     */
    public default String getTableClassName() { return null; }
    
    /**
     * @return {@code true} if the given identifier represents the same identifier
     */
    public boolean isEquivalentTypeIdentifier(final TypeIdentifier that);
    
}
