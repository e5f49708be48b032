package com.garbevia.bestring.daos.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to build a set of table column restrictions; accepts them one by one and returns them as a single string when needed.
 * Also returns a String[] array containing all column restriction values.
 */

public class SqlRestrictionsWrapper {

    /**
     * Restrictions and their values are kept in separate lists; callers must add values in the
     * same order as the placeholders appear in the restrictions.
     */
    private List<String> restrictions = new ArrayList<>();
    private List<String> restrictionValues = new ArrayList<>();

    /**
     * Add whole restriction string.
     */
    public void addRestriction(String restriction) {
        restrictions.add(restriction);
    }

    /**
     * Add value of the restriction.
     */
    public void addRestrictionValue(String restrictionValue) {
        restrictionValues.add(restrictionValue);
    }

    /**
     * Returns whole restriction string.
     *
     * @return restrictions connected with AND
     */
    public String getRestrictions() {
        if (restrictions.size() > 0) {
            String returnRestrictions = "";
            int idx = 0;
            for (String restriction : restrictions) {
                // The separator goes before every restriction but the first, so ["a = ?", "b = ?"]
                // becomes "a = ? AND b = ?".
                if (idx++ > 0)
                    returnRestrictions += " AND ";
                returnRestrictions += restriction;
            }
            return returnRestrictions;
        } else {
            // Null rather than an empty string when nothing was added, so callers can pass it
            // straight on as "no restriction".
            return null;
        }
    }

    /**
     * Return values (in form of array) for restriction.
     *
     * @return array of restriction values
     */
    public String[] getRestrictionValues() {
        if (restrictionValues.size() > 0) {
            String[] temp = new String[restrictionValues.size()];
            return restrictionValues.toArray(temp);
        } else {
            // Null, not an empty array, when no values were added.
            return null;
        }
    }
}
