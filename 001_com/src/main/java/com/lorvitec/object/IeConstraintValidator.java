/*
 * Checks attribute values against the constraints a ConstraintContainer reports for them, handing
 * each check to a ConstraintEnforcementRule created from its class name. getInstance returns one
 * shared instance, whose cache keeps one rule object per class name across calls. The add, update,
 * remove and single-value checks share one pattern: fetch the constraint identifiers for the
 * attribute, resolve each rule, and on the first rejection throw a ConstraintException carrying
 * the attribute, value, constraint and its data. The whole-container isValid runs the single-value
 * check on every attribute. modify lets each rule alter a Constrainable rather than judge it.
 */
package com.lorvitec.object;

import com.lorvitec.log.LogWriter;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;
import com.lorlevik.core.meta.container.common.ConstraintBindingRule;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.ConstraintData;
import com.lorlevik.core.meta.container.common.ConstraintEnforcementRule;
import com.lorlevik.core.meta.container.common.ConstraintException;
import com.lorlevik.core.meta.container.common.ConstraintValidator;

import java.io.Serializable;
import java.util.Hashtable;

public class IeConstraintValidator
  implements ConstraintValidator, Serializable
{
  private static final String RESOURCE = "com.lorvitec.util.IEResource";
  /**
   * Created on the first getInstance call and then returned to every later caller.
   */
  private static IeConstraintValidator singleton;
  private Hashtable bindingRuleCache = new Hashtable();

  /**
   * Maps a rule class name to its instance. Only rules that were created successfully are stored,
   * so a failed name is tried again on every lookup.
   */
  private Hashtable enforcementRuleCache = new Hashtable();

  private IeConstraintValidator()
  {
  }

  public static IeConstraintValidator getInstance()
  {
    if (singleton == null) {
      singleton = new IeConstraintValidator();
    }

    return singleton;
  }

  /**
   * A null constraint container or a null identifier array means there is nothing to check, and
   * the call returns normally. Null identifiers in the array are skipped. A constraint whose rule
   * class could not be loaded is also skipped and never blocks the add. Resource key "169" selects
   * the message for a rejected add.
   */
  public void isAddValid(AttributeContainer attContainer, ConstraintContainer consContainer, AttributeIdentifier attIdentifier, Object value)
    throws ConstraintException
  {
    if (consContainer == null) {
      return;
    }

    ConstraintIdentifier[] cic = consContainer.getConstraintIdentifiers(attContainer, attIdentifier, 1);

    if (cic == null) {
      return;
    }

    for (int i = 0; i < cic.length; ++i) {
      ConstraintIdentifier ci = cic[i];
      if (ci != null)
      {
        ConstraintEnforcementRule cer = getEnforcementRule(ci.getEnforcementRuleClassname());

        ConstraintData cd = consContainer.get(ci);

        if (cer != null) {
          if (cer.isAddValid(attContainer, attIdentifier, value, cd.getEnforcementRuleData())) {
            continue;
          }

          ConstraintException ce = new ConstraintException("com.lorvitec.util.IEResource", "169", null);

          ce.setData(attIdentifier, value, ci, cd);
          throw ce;
        }
      }
    }
  }

  /**
   * Follows the same flow as isAddValid, asking each rule's isUpdateValid and using message key
   * "170" on rejection.
   */
  public void isUpdateValid(AttributeContainer attContainer, ConstraintContainer consContainer, AttributeIdentifier attIdentifier, Object value)
    throws ConstraintException
  {
    if (consContainer == null) {
      return;
    }

    ConstraintIdentifier[] cic = consContainer.getConstraintIdentifiers(attContainer, attIdentifier, 1);

    if (cic == null) {
      return;
    }

    for (int i = 0; i < cic.length; ++i) {
      ConstraintIdentifier ci = cic[i];
      if (ci != null)
      {
        ConstraintEnforcementRule cer = getEnforcementRule(ci.getEnforcementRuleClassname());

        ConstraintData cd = consContainer.get(ci);

        if (cer != null) {
          if (cer.isUpdateValid(attContainer, attIdentifier, value, cd.getEnforcementRuleData())) {
            continue;
          }

          ConstraintException ce = new ConstraintException("com.lorvitec.util.IEResource", "170", null);

          ce.setData(attIdentifier, value, ci, cd);
          throw ce;
        }
      }
    }
  }

  /**
   * Follows the same flow as isAddValid, with the rule's isRemoveValid and message key "171".
   */
  public void isRemoveValid(AttributeContainer attContainer, ConstraintContainer consContainer, AttributeIdentifier attIdentifier, Object value)
    throws ConstraintException
  {
    if (consContainer == null) {
      return;
    }

    ConstraintIdentifier[] cic = consContainer.getConstraintIdentifiers(attContainer, attIdentifier, 1);

    if (cic == null) {
      return;
    }

    for (int i = 0; i < cic.length; ++i) {
      ConstraintIdentifier ci = cic[i];
      if (ci != null)
      {
        ConstraintEnforcementRule cer = getEnforcementRule(ci.getEnforcementRuleClassname());

        ConstraintData cd = consContainer.get(ci);

        if (cer != null) {
          if (cer.isRemoveValid(attContainer, attIdentifier, value, cd.getEnforcementRuleData())) {
            continue;
          }

          ConstraintException ce = new ConstraintException("com.lorvitec.util.IEResource", "171", null);

          ce.setData(attIdentifier, value, ci, cd);
          throw ce;
        }
      }
    }
  }

  /**
   * Follows the same flow as isAddValid, with the rule's isValid and message key "172"; the
   * whole-container overload calls this once per attribute.
   */
  public void isValid(AttributeContainer attContainer, ConstraintContainer consContainer, AttributeIdentifier attIdentifier, Object value)
    throws ConstraintException
  {
    if (consContainer == null) {
      return;
    }

    ConstraintIdentifier[] cic = consContainer.getConstraintIdentifiers(attContainer, attIdentifier, 1);

    if (cic == null) {
      return;
    }

    for (int i = 0; i < cic.length; ++i) {
      ConstraintIdentifier ci = cic[i];
      if (ci != null)
      {
        ConstraintEnforcementRule cer = getEnforcementRule(ci.getEnforcementRuleClassname());

        ConstraintData cd = consContainer.get(ci);

        if (cer != null) {
          if (cer.isValid(attContainer, attIdentifier, value, cd.getEnforcementRuleData())) {
            continue;
          }

          ConstraintException ce = new ConstraintException("com.lorvitec.util.IEResource", "172", null);

          ce.setData(attIdentifier, value, ci, cd);
          throw ce;
        }
      }
    }
  }

  /**
   * Reads each attribute's current value from the container and validates it. The first failing
   * attribute throws, and the remaining attributes are not checked. A null container, null
   * constraint container or null identifier array passes without any checks.
   */
  public void isValid(AttributeContainer container, ConstraintContainer consContainer)
    throws ConstraintException
  {
    if ((container == null) || (consContainer == null)) {
      return;
    }

    AttributeIdentifier[] aids = container.getAttributeIdentifiers();

    if (aids == null) {
      return;
    }

    Object value = null;
    for (int i = 0; i < aids.length; ++i) {
      value = container.get(aids[i]);
      isValid(container, consContainer, aids[i], value);
    }
  }

  /**
   * Unlike the validators, this looks up constraints by association and source type as well and
   * returns nothing. It passes null rule data when the constraint container has no data for an
   * identifier.
   */
  public void modify(Constrainable constrainable, AttributeContainer srcContainer, AssociationIdentifier ai, AttributeTypeIdentifier sourceId, ConstraintContainer constraintContainer)
  {
    if (constraintContainer == null) {
      return;
    }

    ConstraintIdentifier[] cic = constraintContainer.getConstraintIdentifiers(srcContainer, ai, sourceId, 1);

    if (cic == null) {
      return;
    }

    for (int i = 0; i < cic.length; ++i) {
      ConstraintIdentifier ci = cic[i];
      if (ci != null)
      {
        ConstraintEnforcementRule cer = getEnforcementRule(ci.getEnforcementRuleClassname());

        if (cer != null) {
          ConstraintData cd = constraintContainer.get(ci);

          cer.modify(constrainable, srcContainer, ai, sourceId, (cd == null) ? null : cd.getEnforcementRuleData());
        }
      }
    }
  }

  private ConstraintBindingRule getBindingRule(String name) {
    ConstraintBindingRule cbr = (ConstraintBindingRule)this.bindingRuleCache.get(name);

    if (cbr == null)
      try {
        cbr = (ConstraintBindingRule)Class.forName(name).newInstance();

        if (cbr != null)
          this.bindingRuleCache.put(name, cbr);
      }
      catch (ClassNotFoundException e)
      {
        LogWriter.log.println("error", e);
      }
      catch (IllegalAccessException e) {
        LogWriter.log.println("error", e);
      }
      catch (InstantiationException e) {
        LogWriter.log.println("error", e);
      }

    return cbr;
  }

  /**
   * On a cache miss, creates the named class through its no-arg constructor. Class-not-found,
   * access and instantiation failures are logged and return null, which callers treat as no rule.
   * A class that is not a ConstraintEnforcementRule instead fails the cast with a
   * ClassCastException.
   */
  private ConstraintEnforcementRule getEnforcementRule(String name)
  {
    ConstraintEnforcementRule cer = (ConstraintEnforcementRule)this.enforcementRuleCache.get(name);

    if (cer == null)
      try {
        cer = (ConstraintEnforcementRule)Class.forName(name).newInstance();

        if (cer != null)
          this.enforcementRuleCache.put(name, cer);
      }
      catch (ClassNotFoundException e)
      {
        LogWriter.log.println("error", e);
      }
      catch (IllegalAccessException e) {
        LogWriter.log.println("error", e);
      }
      catch (InstantiationException e) {
        LogWriter.log.println("error", e);
      }

    return cer;
  }
}
