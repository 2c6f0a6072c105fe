/*
 * Report module with type code 0 that holds a list of EstimateDbConfigDesc entries, exposed
 * through plain getter and setter.
 */
package com.norrolix.dts.core.report.module;

import com.norrolix.dts.core.model.estimate.EstimateDbConfigDesc;

import java.util.List;

public class ReportBasicInfoModule extends ReportModule {

  private List<EstimateDbConfigDesc> infos;

  public ReportBasicInfoModule(String id) {
    super(id);
  }

  @Override
  public int getType() {
    return 0;
  }

  public List<EstimateDbConfigDesc> getInfos() {
    return infos;
  }

  public void setInfos(List<EstimateDbConfigDesc> infos) {
    this.infos = infos;
  }

}
