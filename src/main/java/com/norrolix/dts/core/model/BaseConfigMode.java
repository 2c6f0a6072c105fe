/*
 * Carries the settings of one migration run: the items to migrate, source and destination catalogs
 * and schemas, the agents to run on, file path parameters and a list of chosen strategy configs.
 * The public StrategyConfig fields can act as templates for the lookup methods, which search the
 * strategys list and fall back to the passed config's own value when nothing matches. addStrategy
 * and newAndAddStrategy fill that list, creating it on first use, and getMainAgent picks the
 * metadata agent, marking one if none is marked.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.agent.model.DtsAgentInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseConfigMode extends BaseModel {

  private static final long serialVersionUID = -1177241038151499517L;

  // 迁移对象
  protected List<? extends BaseItem> items;

  // 转化具体策略实现类
  private Set<Strategy> transformDBStrategies = new HashSet<Strategy>();

  // 选择迁移的对象类型
  public StrategyConfig<SelectObjectType> selectObjectType = new StrategyConfig<SelectObjectType>(
      StrategyConfig.TYPE_OTHER, "selectObjType", new SelectObjectType(SelectObjectType.TYPE_SELECT),
      null, null);

  // 源数据库catalog
  private String sourceCatalog;

  // 目标数据库catalog
  private String destCatalog;

  private String[] sourceSchemas;// 源数据库schemas

  private String[] destSchemas; // 目标数据库schemas

  private String sourceSchema;// 源数据库schema

  private String destSchema;// 目标数据库schema

  private String likeStr;// 匹配模式

  // 参数
  private String[] cmdParams;

  // 执行的agent列表
  public StrategyConfig<DtsAgentInfo[]> dtsAgentInfos =
      new StrategyConfig<DtsAgentInfo[]>(StrategyConfig.TYPE_OTHER, "agents", null, null, null);

  /**
   * Starts as false with type TYPE_BOOL, so it can be passed to contain to read whichever
   * remote-mode setting was chosen.
   */
  public StrategyConfig<Boolean> remoteExecute =
      new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL, "remoteExecute", false, null, null);// 采用远程模式

  // 迁移类型策略
  private List<StrategyConfig> strategys;

  // 文件路径参数
  public FilePathParams filePathParams = new FilePathParams();

  // 迁移时是否开启多线程模式
  private boolean multiThread = true;

  // -------------------- 使用者参数 start----------------------------
  private List<DtsWarnRule> warnRules;

  // -------------------- 使用者参数 end----------------------------

  public List<? extends BaseItem> getItems() {
    return items;
  }

  public void setItems(List<? extends BaseItem> items) {
    this.items = items;
  }

  /**
   * Starts as an empty HashSet, so this is non-null unless setTransformDBStrategies was given
   * null.
   */
  public Set<Strategy> getTransformDBStrategies() {
    return transformDBStrategies;
  }

  public void setTransformDBStrategies(Set<Strategy> transformDBStrategies) {
    this.transformDBStrategies = transformDBStrategies;
  }

  public String getSourceCatalog() {
    return sourceCatalog;
  }

  public void setSourceCatalog(String sourceCatalog) {
    this.sourceCatalog = sourceCatalog;
  }

  public String getDestCatalog() {
    return destCatalog;
  }

  public void setDestCatalog(String destCatalog) {
    this.destCatalog = destCatalog;
  }

  public String[] getSourceSchemas() {
    return sourceSchemas;
  }

  public void setSourceSchemas(String[] sourceSchemas) {
    this.sourceSchemas = sourceSchemas;
  }

  public String[] getDestSchemas() {
    return destSchemas;
  }

  public void setDestSchemas(String[] destSchemas) {
    this.destSchemas = destSchemas;
  }

  public String getSourceSchema() {
    return sourceSchema;
  }

  public void setSourceSchema(String sourceSchema) {
    this.sourceSchema = sourceSchema;
  }

  public String getDestSchema() {
    return destSchema;
  }

  public void setDestSchema(String destSchema) {
    this.destSchema = destSchema;
  }

  public String getLikeStr() {
    return likeStr;
  }

  public void setLikeStr(String likeStr) {
    this.likeStr = likeStr;
  }

  public String[] getCmdParams() {
    return cmdParams;
  }

  public void setCmdParams(String[] cmdParams) {
    this.cmdParams = cmdParams;
  }

  public FilePathParams getFilePathParams() {
    return filePathParams;
  }

  public void setFilePathParams(FilePathParams filePathParams) {
    this.filePathParams = filePathParams;
  }

  public List<StrategyConfig> getStrategys() {
    return strategys;
  }

  public void setStrategys(List<StrategyConfig> strategys) {
    this.strategys = strategys;
  }

  /**
   * Returns the first agent whose isAnalyze is true; if none is, it sets the flag on the first
   * agent and returns that one, so the choice sticks for later calls. Returns null when no agent
   * array is set or it is empty. Example: with agents [A, B] and only B flagged, B is returned;
   * with neither flagged, A is flagged and returned.
   */
  public DtsAgentInfo getMainAgent() {
    if (dtsAgentInfos.getValue() != null && dtsAgentInfos.getValue().length > 0) {
      for (DtsAgentInfo agent : dtsAgentInfos.getValue()) {
        if (agent.isAnalyze()) return agent;
      }
      dtsAgentInfos.getValue()[0].setAnalyze(true);// 如果没选择元数据（没设置第一个为元数据）,则使用第一个作为元数据agent
      return dtsAgentInfos.getValue()[0];
    }
    return null;
  }

  /**
   * Whether the config is offered for the plugin. The global rules decide here; a mode with its
   * own configs overrides this.
   */
  public boolean supportConfig(PluginType type, int pluginId, StrategyConfig<?> config) {
    return GlobalStrategyConfigs.supportConfig(type, pluginId, config);
  }

  public StrategyConfig getStrategy(StrategyConfig strategy) {
    return StrategyConfigs.getStrategy(strategys, strategy);
  }

  public StrategyConfig getStrategy(String strategyName) {
    return StrategyConfigs.getStrategy(strategys, strategyName);
  }

  @SuppressWarnings("unchecked")
  public <T> T getStrategyConfig(StrategyConfig<T> strategy) {
    // Searches strategys for a config matching the template; if one is found its value wins,
    // otherwise the template's own value is returned. Example: with nothing added,
    // getStrategyConfig(remoteExecute) returns remoteExecute's false.
    StrategyConfig<T> findConfig = StrategyConfigs.getStrategy(strategys, strategy);
    if (findConfig == null) {
      return strategy.getValue();
    } else {
      return findConfig.getValue();
    }
  }

  public boolean contain(StrategyConfig<Boolean> strategy) {
    StrategyConfig findConfig = StrategyConfigs.getStrategy(strategys, strategy);
    // Same fallback as getStrategyConfig, but the result is unboxed to boolean, so the found
    // config's value, or the template's when nothing is found, must be non-null.
    return findConfig == null ? strategy.getValue() : (boolean) findConfig.getValue();
  }

  public void addStrategy(StrategyConfig strategy) {
    // Created on first add, so strategies can be added even if setStrategys was never called.
    if (strategys == null) strategys = new ArrayList<>();
    // Whatever StrategyConfigs.removeStrategy matches is taken out before appending, so the new
    // config always ends up last in the list.
    StrategyConfigs.removeStrategy(strategys, strategy);
    strategys.add(strategy);
  }

  public <T> void newAndAddStrategy(StrategyConfig<T> strategy, T value) {
    // Builds a config from the template and value with StrategyConfigs.newStrategy, then stores it
    // through addStrategy with the same remove-then-append step.
    addStrategy(StrategyConfigs.newStrategy(strategy, value));
  }

  public boolean isMultiThread() {
    return multiThread;
  }

  public void setMultiThread(boolean multiThread) {
    this.multiThread = multiThread;
  }

  public List<DtsWarnRule> getWarnRules() {
    return warnRules;
  }

  public void setWarnRules(List<DtsWarnRule> warnRules) {
    this.warnRules = warnRules;
  }

}
