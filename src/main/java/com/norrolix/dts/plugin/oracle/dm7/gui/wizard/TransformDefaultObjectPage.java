/*
 * Builds the transform item list and the default strategy sets for a database-transfer wizard
 * page, on top of the behaviour of BaseTransformDefaultObjectPage. For five strategies it lists
 * source objects through ITransformService3, filtered by the wizard's like string, and adds one
 * checked item per object. After the base class builds an item's strategy set, DROP_AND_CREATE is
 * kept for item types 5, 6, 12, 14 and 15 only when the target object exists. For item types 1 and
 * 0, a one-time setup checks whether the destination object exists, retrying once after a
 * connection test, and fills a starter strategy set to match.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformStrategy;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.service.ITransformService;
import com.norrolix.dts.core.service.ITransformService3;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformDefaultObjectPage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformDefaultObjectPage extends BaseTransformDefaultObjectPage {

    /**
     * Runs the base class first, then appends items to the same list passed in. The casts to
     * ITransformService3 throw ClassCastException if the service for one of these five strategies
     * does not implement that interface.
     */
    @Override
    protected List<TransformItem> createTransformItemsByStrategy(
            List<TransformItem> transformItems, TransformStrategy strategy,
            ITransformService transformService, Session sourceSession,
            String sourceSchema, String destSchema,
            List<String> sourceSchemasForTransformList,
            List<String> destSchemasForTransformList, boolean isCreateSchema) {
        // The base call's return value is ignored because it works on the same transformItems
        // list, so its items come before the ones added below.
        super.createTransformItemsByStrategy(transformItems, strategy, transformService, sourceSession,
                sourceSchema, destSchema, sourceSchemasForTransformList, destSchemasForTransformList, isCreateSchema);
        // Reused by every case; each loop pass assigns a fresh TransformItem, so no item is shared
        // between list entries.
        TransformItem transformItem = null; // 转换项
        switch (strategy) {
            // 数据库和Schema触发器
        case TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS:
            // The like string from the transformer metadata limits which source objects come back.
            // The same filter is passed in every case below.
            Trigger[] triggers = ((ITransformService3) transformService).getDatabaseAndSchemaTriggers(
            		sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
            // A null trigger array adds no items. The other cases iterate their arrays directly.
            if (triggers != null) {
                for (Trigger trigger : triggers) {
                    // Every item built in this switch carries the same source schema, destination
                    // schema and create-schema flag, and starts checked. Only the source object
                    // setter differs per case.
                    transformItem = new TransformItem();
                    transformItem.setSourceSchema(sourceSchema);
                    transformItem.setSourceTrigger(trigger);
                    transformItem.setDestSchema(destSchema);
                    transformItem.setCreateSchema(isCreateSchema);
                    transformItem.setChecked(true);
                    transformItems.add(transformItem);
                }
            }
            break;
            // Materialized Views
        case TRANSFORM_MVIEWS:
            MView[] mviews = ((ITransformService3) transformService).getMViews(
            		sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
            for (MView mview : mviews) {
                transformItem = new TransformItem();
                transformItem.setSourceSchema(sourceSchema);
                transformItem.setSourceMView(mview);
                transformItem.setDestSchema(destSchema);
                transformItem.setCreateSchema(isCreateSchema);
                transformItem.setChecked(true);
                transformItems.add(transformItem);
            }
            break;
            // PROCEDURE FUNCTIONS
        case TRANSFORM_PROCEDURE_FUNCTIONS:
            Procedure[] procedures = ((ITransformService3) transformService).getPFs(
            		sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
            for (Procedure p : procedures) {
                transformItem = new TransformItem();
                transformItem.setSourceSchema(sourceSchema);
                transformItem.setSourceProc(p);
                transformItem.setDestSchema(destSchema);
                transformItem.setCreateSchema(isCreateSchema);
                transformItem.setChecked(true);
                transformItems.add(transformItem);
            }
            break;
            // PACKAGES
        case TRANSFORM_PACKAGES:
            DMPackage[] packages = ((ITransformService3) transformService).getPackages(
            		sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
            for (DMPackage dmPackage : packages) {
                transformItem = new TransformItem();
                transformItem.setSourceSchema(sourceSchema);
                transformItem.setSourcePackage(dmPackage);
                transformItem.setDestSchema(destSchema);
                transformItem.setCreateSchema(isCreateSchema);
                transformItem.setChecked(true);
                transformItems.add(transformItem);
            }
            break;
            // TYPES
        case TRANSFORM_TYPES:
            DMType[] types = ((ITransformService3) transformService).getTypes(
            		sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
            for (DMType dmType : types) {
                transformItem = new TransformItem();
                transformItem.setSourceSchema(sourceSchema);
                transformItem.setSourceType(dmType);
                transformItem.setDestSchema(destSchema);
                transformItem.setCreateSchema(isCreateSchema);
                transformItem.setChecked(true);
                transformItems.add(transformItem);
            }
            break;
 
        // Any other strategy adds nothing beyond what the base class already put in the list.
        default:
            break;
        }
        // The same list object that came in is returned, now holding both the base items and these
        // items.
        return transformItems;
    }

    /**
     * 处理不同类型的Item设置不同的策略
     *
     * @param transformItem 转换项
     * @param objectExist 目标对象是否存在
     */
    @Override
    protected Set<TransformStrategy>  setOtherTransformStrategies(TransformItem transformItem,
                                               boolean objectExist) {

		 // The set returned by the base class is changed in place and returned, so the base
		 // class's choices stay unless this switch removes DROP_AND_CREATE.
		 Set<TransformStrategy> transformStrategies =
		 super.setOtherTransformStrategies(
		 transformItem,objectExist );
         switch (transformItem.getItemType()) {
        
         // For these item types the overwrite option follows whether the target exists. For
         // example, objectExist true adds DROP_AND_CREATE, and objectExist false removes it even
         // if the base class had added it.
         case 5:
         case 6:
         case 12:
         case 14:
         case 15:
     // 处理覆盖的策略
         if (objectExist) {
        	 transformStrategies.add(TransformStrategy.DROP_AND_CREATE);
         } else {
        	 transformStrategies.remove(TransformStrategy.DROP_AND_CREATE);
         }
        	 break;
     // Any other item type keeps the base class's set unchanged.
     default:
        	 break;
         
         }

	return transformStrategies;

    }

    /**
     *
     * 设置所有Item的初始默认迁移策略
     * @param transformItem
     */
    @Override
    protected void setTableDefaultTransformStrategies(TransformItem transformItem) {
        
    	//先将StructureItem置为非计算类型的选项
        transformItem.setComputed(false);
        //策略尚未初始化时，才设置默认策略
        if(transformItem.getTransformStrategies()==null){
        	// This setup runs only while the strategy set is null, so a second call keeps the
        	// user's earlier choices. The set is installed before any early return below, so a
        	// failed check leaves an empty set, not null.
        	transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
        	Session destSession=getTransformerMetaData().getDestSession();
        	 // 检查目标对象是否存在
            boolean destTableExist = false;
            // When the schema is to be created, the lookup is skipped and destTableExist stays
            // false, so the object is treated as new.
            if (!transformItem.isCreateSchema()) {
                try {
                	destTableExist = getTransformer().getDestTransformService().isDbObjectExist(destSession, transformItem.getDestTable(), transformItem.getItemType());
                } catch (Exception e) {
                    // Any exception from the existence check triggers a connection test using this
                    // page's shell and the transformer's destination dialect.
                    boolean success =  ReconnectManager.testConnection(getShell(), getTransformer(), destSession,                            getTransformer().getDestDialect());
                    if (success) {
                    	// The check is retried only once. An exception from this second attempt is
                    	// not caught here and propagates to the caller.
                    	destTableExist = getTransformer().getDestTransformService().isDbObjectExist(destSession, transformItem.getDestTable(), transformItem.getItemType());
                    } else {
                        // The early return leaves an empty strategy set and skips setExist.
                        // Because the set is no longer null, later calls will not try again.
                        return;
                    }
                }
            }
            // Stores the lookup result on the destination table object, so it is recorded for
            // every item type, not only types 1 and 0.
            transformItem.getDestTable().setExist(destTableExist);
    	 // 处理表和视图的类型
        if (transformItem.getItemType()==1) {
        	 // 添加FLDR相关策略
        	this.addFldrStrategy(transformItem, destTableExist);
        	 // For type 1, an existing target gets only INSERT_ROW and IDENTITY_INSERT, while a
        	 // new target also gets CREATE, primary key, foreign key, check and unique
        	 // constraints, indexes and comments. This is in addition to whatever addFldrStrategy
        	 // added.
        	 if (destTableExist) {
             	// 目标表已存在，则默认策略为插入数据
                transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
                // 标识插入
                  transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
              } else {
              	// 目标表不存在，则默认新建表
              //创建表
              transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
             //转移主键
              transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_PRIMARY_KEY);
         //插入数据
              transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
         // 标识插入
                transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
        //转移外键、检查约束和唯一约束
              transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_FOREIGN_KEY);
              // Check and unique constraints are added on the same condition as foreign keys, only
              // when the target has to be created.
              transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS);
              transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS);
            // 转移索引
              transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_INDEXES);
            // 转移注释  
              transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_COMMENTS);
              }
           
        } else if (transformItem.getItemType()==0) {
        	 // 添加FLDR相关策略
        	this.addFldrStrategy(transformItem, destTableExist);
        	 // Type 0 adds DISPLAY_ROWNUM in both branches and never adds key, constraint, index
        	 // or comment strategies. Item types other than 0 and 1 end this method with an empty
        	 // set.
        	 if (destTableExist) {
             	// 目标表已存在，则默认策略为插入数据
                transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
                //标识插入
                  transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
            	//显示行数
                  transformItem.getTransformStrategies().add(TransformStrategy.DISPLAY_ROWNUM);
              } else {
              	// 目标表不存在，则默认新建表
              transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
         //插入数据
              transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
         // 标识插入
              transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
              //显示行数
              transformItem.getTransformStrategies().add(TransformStrategy.DISPLAY_ROWNUM);
              }
        }
        }
        
    }	 
   
}
