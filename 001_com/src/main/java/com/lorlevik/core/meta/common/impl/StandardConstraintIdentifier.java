/*
 * Parses and holds a constraint identifier made of a kind, the part before "~~" kept as a Type,
 * and an optional instance part. The constructor is the only parser. toExternalForm rebuilds the
 * text from the stored pieces, and equals and hashCode compare that text, so two identifiers are
 * equal exactly when they print the same. Without an instance, isInitialized is false and
 * freshness compares as equal to any other identifier of this class.
 */
package com.lorlevik.core.meta.common.impl;

import com.lorlevik.core.meta.common.ApplicationIdentifier;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.ConstraintTypeIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorvitec.object.IeInstanceIdentifier;

/**
 * Identifies a constraint: its kind, the pair of the rule that enforces it and the rule that
 * binds it, and the instance that tells it from other constraints of that kind. The external
 * form is "CONSTRAINT|enforcement rule class|binding rule class~~instance", e.g.
 * "CONSTRAINT|com.lorlevik.core.meta.container.common.impl.RangeConstraint|com.lorlevik.core.meta.container.common.impl.AttributeBindingRule~~IE|1";
 * without "~~instance" the identifier is not initialized.
 */
public class StandardConstraintIdentifier implements ConstraintIdentifier {

    private static final long serialVersionUID = 1L;

    public static final String PROTOCOL = "CONSTRAINT";

    private final Type type;
    private final InstanceIdentifier instance;

    /**
     * @exception IllegalArgumentException when the text is not of the form above
     */
    public StandardConstraintIdentifier(String externalForm) {
        // Only the first "~~" splits the text, and everything after it, bars included, goes to
        // IeInstanceIdentifier. For example, "CONSTRAINT|A|B~~IE|1" gives the type form
        // "CONSTRAINT|A|B" and the instance text "IE|1".
        int tilde = externalForm.indexOf("~~");
        String typeForm = tilde < 0 ? externalForm : externalForm.substring(0, tilde);
        // With limit -1, an empty trailing part stays in the array, so "CONSTRAINT|A|" gives three
        // parts and is rejected by the emptiness check. A fourth bar gives four parts and is
        // rejected by the count.
        String[] parts = typeForm.split("\\|", -1);
        if (parts.length != 3 || !PROTOCOL.equals(parts[0]) || parts[1].length() == 0 || parts[2].length() == 0) {
            throw new IllegalArgumentException("Bad external form: " + externalForm);
        }
        // The Type keeps the type form exactly as given, which is what toExternalForm writes back,
        // so parsing and printing round-trip.
        this.type = new Type(typeForm, parts[1], parts[2]);
        this.instance = tilde < 0 ? null : new IeInstanceIdentifier(externalForm.substring(tilde + 2));
    }

    public String getEnforcementRuleClassname() {
        return type.enforcementRule;
    }

    public String getBindingRuleClassname() {
        return type.bindingRule;
    }

    /**
     * @return null: the program's constraints apply in every application
     */
    public ApplicationIdentifier getContext() {
        return null;
    }

    public DefinitionIdentifier getDefinitionIdentifier() {
        return type;
    }

    public InstanceIdentifier getInstanceIdentifier() {
        return instance;
    }

    public boolean isInitialized() {
        return instance != null;
    }

    public boolean isInstanceOf(DefinitionIdentifier definitionIdentifier) {
        // Type equality compares the whole type form, so a constraint is an instance only of the
        // kind with the same enforcement rule and binding rule text.
        return type.equals(definitionIdentifier);
    }

    public int compareFreshness(ElementIdentifier elementIdentifier) throws ComparisonImpossibleException {
        if (!(elementIdentifier instanceof StandardConstraintIdentifier)) {
            throw new ComparisonImpossibleException("com.lorvitec.util.IEResource", "168", null);
        }
        InstanceIdentifier other = elementIdentifier.getInstanceIdentifier();
        // The instance identifiers are compared only when both sides have one. If either side is
        // uninitialized, the two count as equally fresh (0).
        return (instance == null || other == null) ? 0 : instance.compareFreshness(other);
    }

    public String getInstanceDataExternalForm() {
        // An uninitialized identifier yields the empty string, not null.
        return instance == null ? "" : instance.toExternalForm();
    }

    public String toExternalForm() {
        // An initialized identifier prints as "CONSTRAINT|A|B" + "~~" + "IE|1". An uninitialized
        // one prints the type form alone, which is the same text the constructor accepts.
        return instance == null ? type.form : type.form + "~~" + instance.toExternalForm();
    }

    public boolean equals(Object o) {
        return o instanceof StandardConstraintIdentifier && toExternalForm().equals(((StandardConstraintIdentifier) o).toExternalForm());
    }

    public int hashCode() {
        return toExternalForm().hashCode();
    }

    /**
     * The kind of a constraint: "CONSTRAINT|enforcement rule class|binding rule class".
     */
    private static class Type implements ConstraintTypeIdentifier {

        private static final long serialVersionUID = 1L;

        /**
         * Holds the whole "CONSTRAINT|...|..." text, while the two rule names are kept separately
         * so the getters need not parse it again.
         */
        private final String form;
        private final String enforcementRule;
        private final String bindingRule;

        Type(String form, String enforcementRule, String bindingRule) {
            this.form = form;
            this.enforcementRule = enforcementRule;
            this.bindingRule = bindingRule;
        }

        public boolean isDescendedFrom(DefinitionIdentifier definitionIdentifier) {
            return equals(definitionIdentifier);
        }

        public String toExternalForm() {
            return form;
        }

        public boolean equals(Object o) {
            return o instanceof Type && form.equals(((Type) o).form);
        }

        public int hashCode() {
            return form.hashCode();
        }
    }
}
