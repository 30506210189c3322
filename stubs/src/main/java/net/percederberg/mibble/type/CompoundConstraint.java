/*
 * Stand-in for the compound constraint of the Mibble MIB parser library, which no package registry serves.
 * Only the members this project calls: the alternatives of a constraint such as (1..5 | 10).
 */
package net.percederberg.mibble.type;

import java.util.ArrayList;

public class CompoundConstraint implements Constraint {

    private final ArrayList<Constraint> constraints;

    CompoundConstraint(ArrayList<Constraint> constraints) {
        this.constraints = constraints;
    }

    public ArrayList<Constraint> getConstraintList() {
        return constraints;
    }
}
