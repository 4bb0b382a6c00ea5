/*
 * Orders cups by ascending amount, and cups with equal amounts compare as 0, so a stable sort
 * keeps their relative order.
 */
package com.zalrano.hydrocoach.share.utils.intake;

import java.util.Comparator;

public class CupSizeAmountComparator implements Comparator<Cup> {
  @Override
  public int compare(Cup obj1, Cup obj2) {
    if (obj1.amount < obj2.amount) {
      return -1;
    } else if (obj1.amount > obj2.amount) {
      return 1;
    }
    return 0;
  }
}
