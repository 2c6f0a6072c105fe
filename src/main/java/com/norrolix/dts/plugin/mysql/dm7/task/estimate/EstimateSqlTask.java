/*
 * Estimates one MySQL statement by running it through the transformer's syntax converter with a
 * listener that fills the shared estimateStatistic. convertSql always includes the summary rules
 * and then every convert rule, marking a rule checked when the user selected it by name or, with
 * no selection, when it is a default. During conversion the listener records SQL types from
 * summary processors and adds one convert node for each fragment that changed. doGetSqlType runs
 * the conversion only for those records, and replaceSql runs it with the configured rules and
 * returns the converted text. updateSqlInfoSummary then adds this statement's counts to the
 * estimater's totals.
 */
package com.norrolix.dts.plugin.mysql.dm7.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.model.estimate.EstimateConvertNode;
import com.norrolix.dts.core.model.estimate.EstimateSqlInfo;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.BaseSummaryProcessor;
import com.norrolix.dts.core.syntax.ISyntaxConvertLister;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateSqlTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EstimateSqlTask extends BaseEstimateSqlTask {

     /**
      * Creates sqlInfo when it is missing, so the listener and updateSqlInfoSummary can call
      * getSqlInfo() without a null check once the statistic exists.
      */
     public EstimateSqlTask(IPluginer estimater, BaseItem estimateItem) {
          super(estimater, estimateItem);
          if (estimateStatistic != null) {
               if (estimateStatistic.getSqlInfo() == null) {
                    estimateStatistic.setSqlInfo(new EstimateSqlInfo());
               }
          }
     }

     @Override
     protected boolean supportConvert() {
          return true;
     }

     @Override
     protected void doGetSqlType(String sourceSql) throws SQLException {
          // An empty, non-null list takes the name-matching branch with an empty map, so no
          // convert rule is marked checked by this call. The returned text is dropped; only the
          // listener's side effects matter.
          try {
               convertSql(sourceSql, new ArrayList<ConvertRule>());
          } catch (Exception e) {
               throw new SQLException(Messages.getMessage("dte.sql.convert.fail"));
          }
     }

     @Override
     public String replaceSql() throws Exception {
          try {
    		  // The rule selection is read from the transformer's configuration, which must be an
    		  // EstimaterConfigMode or the cast fails and is rethrown as the conversion error.
    		  return convertSql(estimateStatistic.getSourceSql(), 
    				  ((EstimaterConfigMode)transformer.getMetaData().getConfig()).rules.getValue());
          } catch (Exception e) {
               throw new SQLException(Messages.getMessage("dte.sql.convert.fail"));
          }
     }

     private String convertSql(String sql, List<ConvertRule> convertRuleList) {
          // 即使没有启用任何规则，也要收集sql的
     	List<ConvertRule> ruleList = new ArrayList<>();
     	ruleList.addAll(((BaseEstimater)transformer).getSyntaxConvert().getEstimateSummaryRules());
          List<ConvertRule> allRules = ((BaseEstimater)transformer).getSyntaxConvert().getConvertRules(false);
          // 用户界面启用的规则
          if (convertRuleList != null){
          
          // Collectors.toMap throws IllegalStateException when two selected rules share a name;
          // the callers turn that into the conversion-failed SQLException.
          Map<String, ConvertRule> ruleMap = convertRuleList.stream().collect(Collectors.toMap(k -> k.getName(), v -> v));
          // Every convert rule is added whether or not it matched; matching only affects its
          // checked flag.
          for (ConvertRule rule : allRules) {
               ConvertRule rule1 = ruleMap.get(rule.getName());
               if (rule1 != null){
            	   rule.setChecked(true);
               }
               ruleList.add(rule);
          }
          } else {
               //放入gui配置的默认规则
               for (ConvertRule rule : allRules) {
               if(rule.isDefault()){
            	   rule.setChecked(true);
               }
               ruleList.add(rule);
               }
          }
          // Nodes are appended to this live list while rules fire, so it ends up in the order the
          // converter reported changes.
          List<EstimateConvertNode> convertNodeList = estimateStatistic.getConvertList();
          
          String convertSql =  ((BaseEstimater)transformer).getSyntaxConvert().convert(sql, ruleList, new ISyntaxConvertLister() {

               @Override
               public boolean isCanceled() {
                    // The converter polls this, so cancelling the task can stop a conversion that
                    // is already running.
                    if (getTaskStatus() == TaskStatus.CANCELED) {
                         return true;
                    }
                    return false;
               }

               @Override
               public void afterRuleProcessor(String position, AbstractRuleProcessor processer, String before,
                         String after) {
                    // Summary processors only classify the statement. The return keeps them from
                    // ever producing a convert node.
                    if (processer instanceof BaseSummaryProcessor) {
                         EstimateSqlType type = ((BaseSummaryProcessor) processer).getSqlType();
                         if(type!=null){
                              if (EstimateSqlType.isComplex(type)) {
                                   // Complex types are stored with value 1. Special types are kept
                                   // once each, and every other type goes to the statement's type
                                   // list.
                                   estimateStatistic.getSqlInfo().putSqlComplexType(type, 1);
                              }else if (EstimateSqlType.isSpec(type)) {
                                   if(!estimateStatistic.getSqlInfo().getSpecSqlTypes().contains(type)){
                                        estimateStatistic.getSqlInfo().getSpecSqlTypes().add(type);
                                   }
                              }else{
                                   estimateStatistic.addSqlType(type);
                              }
                         }
                         return;
                    }
                    // Unchanged fragments are skipped. Trimming happens only after this check, so
                    // before "a " and after "a" still pass here.
                    if (StringUtil.equals(before, after)) {
                         return;
                    }
                    if (before != null) {
                         before = before.trim();
                    }
                    if (after != null) {
                         after = after.trim();
                    }
                    // 移除的sql转换结果
                    if (processer instanceof BaseRemoveProcessor) {
                         // For remove processors the trimmed values are compared again, so the "a
                         // " / "a" case stops here. Other processors still record a node for it.
                         if (before == null && after == null) {
                              return;
                         }
                         if (StringUtil.equals(before, after)) {
                              return;
                         }
                    }

                    EstimateConvertNode node = new EstimateConvertNode();
                    node.setPosition(position);
                    StringBuffer msg = new StringBuffer();

                    // A null processor stands for text added without a rule, so only the added
                    // text is shown.
                    if (processer == null) {
                         node.setRuleName("AddText");
                         node.setConvert(true);
                         msg.append(after);
                    } else {
                         node.setRuleName(processer.getName());
                         node.setConvert(processer.isAdd());

                         // Non-add processors report their description. Add processors build the
                         // message from their type. For example, a convert of "a" to "b" gives
                         // "a=>b", and a convert of "a" to an empty result gives "[remove] a".
                         if (!processer.isAdd()) {
                              msg.append(processer.getDesc());
                         } else {
                              if (processer.isFullStatement()) {
                                   msg.append(processer.getDesc(false));
                              }else if (processer.getType() == AbstractRuleProcessor.TYPE_CONVERT) {
                                   if (StringUtil.isEmpty(after)) {
                                        msg.append("[remove] ").append(before);
                                   } else {
                                        msg.append(before).append("=>").append(after);
                                   }
                              } else if (processer.getType() == AbstractRuleProcessor.TYPE_REMOVE) {
                                   msg.append("[remove] ").append(before);
                              } else if (processer.getType() == AbstractRuleProcessor.TYPE_ADD) {
                                   msg.append("[add] ").append(after);
                              } else {
                                   msg.append(after);
                              }
                         }
                    }
                    node.setDesc(msg.toString());
                    convertNodeList.add(node);
               }
          });
          return convertSql;
     }

     @Override
     protected void updateSqlInfoSummary() {
          // Each statement adds exactly 1 to every collected type, one complexity bucket, any
          // listed special types and, when its source SQL is not empty, one length bucket.
          if(estimateStatistic==null){
               return;
          }
    	  BaseEstimater estimater = (BaseEstimater)this.transformer;
          List<EstimateSqlType> sqlTypes = estimateStatistic.getSqlTypes();
          for (EstimateSqlType type : sqlTypes) {
               estimater.updateSqlInfoSummary(type,1);
          }

          EstimateSqlInfo sqlInfo = estimateStatistic.getSqlInfo();
          // Complexity picks exactly one bucket: up to 4 is simple, 5 to 8 normal, 9 to 16 middle,
          // and 17 or more complex. For example, 10 counts as MIDDLE_SQL.
          int complex = sqlInfo.getComplexity();
          if(complex<=4){
               estimater.updateSqlInfoSummary(EstimateSqlType.SIMPLE_SQL,1);
          }else if(complex<=8){
               estimater.updateSqlInfoSummary(EstimateSqlType.NORMAL_SQL,1);
          }else if(complex<=16){
               estimater.updateSqlInfoSummary(EstimateSqlType.MIDDLE_SQL,1);
          }else{
               estimater.updateSqlInfoSummary(EstimateSqlType.COMPLEX_SQL,1);
          }
          // Only these four special types are added to the totals; any other special type in the
          // list is not counted here.
          if(sqlInfo.getSpecSqlTypes().contains(EstimateSqlType.REPLACE)){
               estimater.updateSqlInfoSummary(EstimateSqlType.REPLACE,1);
          }
          if(sqlInfo.getSpecSqlTypes().contains(EstimateSqlType.SELECT_INTO)){
               estimater.updateSqlInfoSummary(EstimateSqlType.SELECT_INTO,1);
          }
          if(sqlInfo.getSpecSqlTypes().contains(EstimateSqlType.FOR_UPDATE)){
               estimater.updateSqlInfoSummary(EstimateSqlType.FOR_UPDATE,1);
          }
          if(sqlInfo.getSpecSqlTypes().contains(EstimateSqlType.OUTER_JOIN)){
               estimater.updateSqlInfoSummary(EstimateSqlType.OUTER_JOIN,1);
          }
          int sqlLength = estimateStatistic.getSourceSql()==null?0:estimateStatistic.getSourceSql().length();
          if(sqlLength==0){
               return;
          }
          // Length buckets are inclusive upper bounds. For example, 100 counts as SQL_LENGTH_100,
          // 101 as SQL_LENGTH_500, and 2001 as SQL_LENGTH_MAX.
          if(sqlLength>0&&sqlLength<=100){
               estimater.updateSqlInfoSummary(EstimateSqlType.SQL_LENGTH_100,1);
          }else if(sqlLength<=500){
               estimater.updateSqlInfoSummary(EstimateSqlType.SQL_LENGTH_500,1);
          }else if(sqlLength<=1000){
               estimater.updateSqlInfoSummary(EstimateSqlType.SQL_LENGTH_1000,1);
          }else if(sqlLength<=2000){
               estimater.updateSqlInfoSummary(EstimateSqlType.SQL_LENGTH_2000,1);
          }else if(sqlLength>2000){
               estimater.updateSqlInfoSummary(EstimateSqlType.SQL_LENGTH_MAX,1);
          }
     }
}
