/*
 * Display contract for a single freight result: it takes a Freight or a FreightProduct, switches a
 * progress indicator, and shows errors.
 */
package com.b2w.droidwork.presenter.freight;

import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;

public interface FreightResultView {

  void setFreight(Freight freight);
  void setFreight(FreightProduct freight);

  void showFreightProgress();
  void hideFreightProgress();

  void showFreightError(Freight freight);
}
