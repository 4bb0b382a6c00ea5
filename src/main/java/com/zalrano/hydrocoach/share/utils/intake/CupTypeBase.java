/*
 * Holds the immutable id and category id that CupType builds on.
 */
package com.zalrano.hydrocoach.share.utils.intake;

public class CupTypeBase {
    final public int id;
    final public int categoryId;

    public CupTypeBase(int id, int categoryId) {
        this.id = id;
        this.categoryId = categoryId;
    }
}
