/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operators a parser knows, by key, in precedence levels: level 0 binds loosest, the last
 * level binds tightest. Operators of one level bind equally.
 */
public class OperatorTable implements JepComponent {
    private static final long serialVersionUID = 1L;
    private final List<List<Operator>> levels = new ArrayList<List<Operator>>();
    private final Map<OperatorKey, Operator> operators = new HashMap<OperatorKey, Operator>();

    /** Adds a level binding tighter than all existing ones. */
    protected void addLevel(Object... keysAndOperators) {
        List<Operator> level = new ArrayList<Operator>();
        for (int i = 0; i < keysAndOperators.length; i += 2) {
            operators.put((OperatorKey) keysAndOperators[i], (Operator) keysAndOperators[i + 1]);
            level.add((Operator) keysAndOperators[i + 1]);
        }
        levels.add(level);
    }

    public Operator getOperator(OperatorKey key) {
        return operators.get(key);
    }

    /** Puts the operator on a new level binding just tighter than the existing operator. */
    public void insertOperator(OperatorKey key, Operator op, Operator existing) {
        List<Operator> level = new ArrayList<Operator>();
        level.add(op);
        levels.add(levelOf(existing) + 1, level);
        operators.put(key, op);
    }

    /** Puts the operator on the level of the existing operator. */
    public void appendOperator(OperatorKey key, Operator op, Operator existing) {
        levels.get(levelOf(existing)).add(op);
        operators.put(key, op);
    }

    public void removeOperator(Operator op) {
        int i = levelOf(op);
        levels.get(i).remove(op);
        if (levels.get(i).isEmpty()) {
            levels.remove(i);
        }
        operators.values().remove(op);
    }

    /** @return the precedence levels, loosest first */
    public List<List<Operator>> getLevels() {
        return levels;
    }

    private int levelOf(Operator op) {
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).contains(op)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Operator " + op + " is not in the table");
    }

    public void init(Jep jep) {
    }

    public JepComponent getLightWeightInstance() {
        return this;
    }
}
