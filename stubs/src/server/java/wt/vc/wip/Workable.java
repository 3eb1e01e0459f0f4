// Stand-in for the application server's check-out contract.
package wt.vc.wip;

import wt.vc.Iterated;

public interface Workable extends Iterated {
    CheckoutInfo getCheckoutInfo();
}
