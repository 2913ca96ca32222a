/*
 * Callbacks for passing on a freight result and asking for a freight search.
 */
package com.b2w.droidwork.presenter.freight;

import com.b2w.droidwork.model.freight.Freight;

public interface FreightController {

  void updateFreight(Freight freight);

  void callFreightSearch();
}
