/*
 * Keeps one AttributeContainerSpecRegistry per type instance in two parallel lists, one of weak
 * references to the instances and one of registries at the same index. A view type instance is
 * always replaced by its master before lookup or insertion, so a view and its master share one
 * registry. Most methods find the registry through getRegistry and pass the call on to it; if the
 * instance was never passed to add, they do nothing or return the given spec unchanged. Pairs
 * whose instance has been garbage collected are dropped whenever getRegistry, remove or
 * clearRegistry walks over them.
 */
package com.lorlevik.core.meta.type.common;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.AttributeContainerSpecRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeContainerSpecRegistryManager
{
  /**
   * Index i of tiList pairs with index i of regList, and every insertion or removal touches both
   * lists, so the pairing holds; the weak reference lets an instance be collected without this
   * manager keeping it alive.
   */
  private final List<WeakReference<TypeInstance>> tiList = new ArrayList<>();
  private final List<AttributeContainerSpecRegistry> regList = new ArrayList<>();

  public void AttributeContainerSpecRegistryMananger() {
  }

  public synchronized void clear() {
    this.tiList.clear();
    this.regList.clear();
  }

  /**
   * Unlike clear(), live pairs stay registered and only their registries are emptied; pairs whose
   * instance was collected are removed from both lists.
   */
  public synchronized void clearRegistry() {
    Iterator tis = this.tiList.iterator();
    Iterator regs = this.regList.iterator();
    while ((tis.hasNext()) && (regs.hasNext()))
    {
      WeakReference wref = (WeakReference)tis.next();
      AttributeContainerSpecRegistry registry = (AttributeContainerSpecRegistry)regs.next();
      if (wref.get() == null)
      {
        tis.remove();
        regs.remove(); } else {
        registry.clear();
      }
    }
  }

  /**
   * Empties only ti's registry; an instance that was never added is ignored.
   */
  public synchronized void clear(TypeInstance ti)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null)
      reg.clear();
  }

  public synchronized void cleanRegistry(TypeInstance deactivated, TypeInstance target)
  {
    AttributeContainerSpecRegistry reg = getRegistry(target);
    if (reg != null)
      reg.cleanRegistry(deactivated, target);
  }

  public synchronized boolean isRegistered(TypeInstance ti)
  {
    return getRegistry(ti) != null;
  }

  public void copyRegistered(TypeInstance ti, TypeInstanceIdentifier fromTiId, TypeInstanceIdentifier toTiId)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null)
      reg.copyRegistered(fromTiId, toTiId);
  }

  /**
   * Keys the removal by ti's own identifier; with no registry for ti, the spec passed in is
   * returned as is.
   */
  public synchronized AttributeContainerSpec removeRegistered(TypeInstance ti, AttributeContainerSpec spec)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null) {
      return reg.removeRegistered((TypeInstanceIdentifier)ti.getIdentifier(), spec);
    }
    return spec;
  }

  public synchronized void unRegister(TypeInstance ti, TypeInstanceIdentifier tiid)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null)
      reg.unRegister(tiid);
  }

  /**
   * Same as the two-argument form, but the caller chooses the identifier used as the key inside
   * ti's registry.
   */
  public synchronized AttributeContainerSpec removeRegistered(TypeInstance ti, TypeInstanceIdentifier tiId, AttributeContainerSpec spec)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null) {
      return reg.removeRegistered(tiId, spec);
    }
    return spec;
  }

  public synchronized AttributeContainerSpec addRegistered(TypeInstance ti, AttributeContainerSpec spec)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null) {
      return reg.addRegistered((TypeInstanceIdentifier)ti.getIdentifier(), spec);
    }
    return spec;
  }

  public synchronized void register(TypeInstance ti, AttributeContainerSpec spec)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null)
      reg.register((TypeInstanceIdentifier)ti.getIdentifier(), spec);
  }

  public synchronized void register(TypeInstance ti, TypeInstanceIdentifier tiid, AttributeContainerSpec spec, AssociationTypeIdentifier associationID)
  {
    AttributeContainerSpecRegistry reg = getRegistry(ti);
    if (reg != null)
      reg.register(tiid, spec, associationID);
  }

  /**
   * Nothing happens unless both parent and child are registered; the child's registry stays in the
   * lists after its entries are merged into the parent's.
   */
  public synchronized void mergeRegistry(TypeInstance parent, TypeInstance child)
  {
    AttributeContainerSpecRegistry parentRegistry = getRegistry(parent);
    if (parentRegistry != null) {
      AttributeContainerSpecRegistry childRegistry = getRegistry(child);
      if (childRegistry != null)
        parentRegistry.merge(childRegistry);
    }
  }

  /**
   * Looking up first means each master instance is added at most once, so a second add for the
   * same instance or for one of its views creates no second registry.
   */
  public synchronized void add(TypeInstance ti)
  {
    AttributeContainerSpecRegistry newRegistry = getRegistry(ti);
    if (newRegistry == null) {
      if ((ti instanceof ViewTypeInstance))
        ti = ((ViewTypeInstance)ti).getMasterTypeInstance();
      this.tiList.add(new WeakReference(ti));
      this.regList.add(new AttributeContainerSpecRegistry());
    }
  }

  /**
   * Matching is by identity; it stops at the first match, and any collected pairs met before it
   * are removed along the way.
   */
  public synchronized void remove(TypeInstance ti)
  {
    if ((ti instanceof ViewTypeInstance))
      ti = ((ViewTypeInstance)ti).getMasterTypeInstance();
    Iterator tis = this.tiList.iterator();
    Iterator regs = this.regList.iterator();
    while ((tis.hasNext()) && (regs.hasNext()))
    {
      WeakReference wref = (WeakReference)tis.next();
      // The registry iterator must advance even though its value is unused, so that regs.remove()
      // removes the registry paired with the current weak reference.
      regs.next();
      final TypeInstance tInstance = (TypeInstance)wref.get();
      if (tInstance == null)
      {
        tis.remove();
        regs.remove(); } else {
        if (tInstance != ti) {
          continue;
        }
        tis.remove();
        regs.remove();
        break;
      }
    }
  }

  /**
   * Linear scan comparing by identity, not equals, so two equal but distinct instances would get
   * separate registries; returns null when the instance was never added, and removes collected
   * pairs it passes, so even a lookup can shrink the lists.
   */
  public synchronized AttributeContainerSpecRegistry getRegistry(TypeInstance ti)
  {
    if ((ti instanceof ViewTypeInstance))
      ti = ((ViewTypeInstance)ti).getMasterTypeInstance();
    Iterator tis = this.tiList.iterator();
    Iterator regs = this.regList.iterator();
    while ((tis.hasNext()) && (regs.hasNext()))
    {
      WeakReference wref = (WeakReference)tis.next();
      AttributeContainerSpecRegistry registry = (AttributeContainerSpecRegistry)regs.next();
      final TypeInstance tInstance = (TypeInstance)wref.get();
      if (tInstance == null)
      {
        tis.remove();
        regs.remove(); } else {
        if (ti != tInstance)
        {
          continue;
        }
        return registry;
      }
    }
    return null;
  }
}
