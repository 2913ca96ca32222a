/*
 * Contract for a freight widget: it registers result views, shows results and progress, clears and
 * reads the zip, and takes a controller.
 */
package com.b2w.droidwork.presenter.freight;

import com.b2w.droidwork.model.freight.Freight;

public interface FreightView {

  void addFreightResultView(FreightResultView frightView);
  void showFreightResult(Freight freight);

  void showFreightProgress();
  void hideFreightProgress();

  void clearZip();
  String getCleanZip();

  void setFreightController(FreightController freightController);

}
