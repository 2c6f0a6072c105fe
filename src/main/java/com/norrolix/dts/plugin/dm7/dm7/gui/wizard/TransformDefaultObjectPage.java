/*
 * Builds the migration items and default strategies for a source node of object type.
 * createTransformItemsByStrategy lets the base page run first, then asks the source service (cast
 * to ITransformService3) for triggers, materialized views, procedures, packages, classes or types
 * matching the metadata's like string, and appends one item per object. The strategy setters
 * decide what to offer by asking isDestObjectExist, which checks the destination through the
 * transformer's dest session and service and retests the connection after a failure. The
 * transformer metadata supplies both the like filter and the dest session, so both must be set
 * before these methods run.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.DMClass;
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

/**
 * 源node为对象类型 子item的默认迁移策略
 */
public class TransformDefaultObjectPage extends BaseTransformDefaultObjectPage {
	
	/**
	 * The base call's return value is discarded and the same transformItems list is returned, so
	 * anything the base adds must go into that list. Every branch casts transformService to
	 * ITransformService3; a service that does not implement it throws ClassCastException.
	 */
	@Override
	protected List<TransformItem> createTransformItemsByStrategy(
			List<TransformItem> transformItems, TransformStrategy strategy,
			ITransformService transformService, Session sourceSession,
			String sourceSchema, String destSchema,
			List<String> sourceSchemasForTransformList,
			List<String> destSchemasForTransformList, boolean isCreateSchema) {
		super.createTransformItemsByStrategy(transformItems, strategy, transformService, sourceSession, sourceSchema, destSchema, sourceSchemasForTransformList, destSchemasForTransformList, isCreateSchema);
		TransformItem transformItem = null;
		switch (strategy) {
		// Only this branch tolerates a null array from the service, in which case nothing is
		// appended.
		case TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS:
			Trigger[] triggers = (((ITransformService3)transformService).getDatabaseAndSchemaTriggers(sourceSession, sourceSchema, 
					getTransformerMetaData().getLikeStr()));
			if(triggers != null){
			for(Trigger trigger : triggers){
				// Each object becomes a new item that starts checked and carries the caller's
				// source schema, destination schema and create-schema flag; the other branches
				// build items the same way with a different source setter.
				transformItem = new TransformItem();
				transformItem.setSourceSchema(sourceSchema);
				transformItem.setSourceTrigger(trigger);
				transformItem.setDestSchema(destSchema);
				transformItem.setCreateSchema(isCreateSchema);
				transformItem.setChecked(true);
				transformItems.add(transformItem);
			}}
			break;
		case TRANSFORM_MVIEWS:
			MView[] mviews = (((ITransformService3)transformService).getMViews(sourceSession, sourceSchema,
					getTransformerMetaData().getLikeStr()));
			for(MView mview : mviews){
				transformItem = new TransformItem();
				transformItem.setSourceSchema(sourceSchema);
				transformItem.setSourceMView(mview);
				transformItem.setDestSchema(destSchema);
				transformItem.setCreateSchema(isCreateSchema);
				transformItem.setChecked(true);
				transformItems.add(transformItem);
			}
			break;
		case TRANSFORM_PROCEDURE_FUNCTIONS:
			Procedure[] procedures = (((ITransformService3)transformService).getPFs(sourceSession, sourceSchema,
					getTransformerMetaData().getLikeStr()));
			for(Procedure p : procedures){
				transformItem = new TransformItem();
				transformItem.setSourceSchema(sourceSchema);
				transformItem.setSourceProc(p);
				transformItem.setDestSchema(destSchema);
				transformItem.setCreateSchema(isCreateSchema);
				transformItem.setChecked(true);
				transformItems.add(transformItem);
			}
			break;
		case TRANSFORM_PACKAGES:
			DMPackage[] packages = ((ITransformService3)transformService).getPackages(sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
			for(DMPackage p : packages){
				transformItem = new TransformItem();
				transformItem.setSourceSchema(sourceSchema);
				transformItem.setSourcePackage(p);
				transformItem.setDestSchema(destSchema);
				transformItem.setCreateSchema(isCreateSchema);
				transformItem.setChecked(true);
				transformItems.add(transformItem);	
			}
			break;
		case TRANSFORM_CLASSES:
			DMClass[] classes = ((ITransformService3)transformService).getClasss(sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
			for(DMClass c : classes){
				transformItem = new TransformItem();
				transformItem.setSourceSchema(sourceSchema);
				transformItem.setSourceClass(c);
				transformItem.setDestSchema(destSchema);
				transformItem.setCreateSchema(isCreateSchema);
				transformItem.setChecked(true);
				transformItems.add(transformItem);	
			}
			break;
		case TRANSFORM_TYPES:
			DMType[] types = ((ITransformService3)transformService).getTypes(sourceSession, sourceSchema, getTransformerMetaData().getLikeStr());
			for(DMType t : types){
				transformItem = new TransformItem();
				transformItem.setSourceSchema(sourceSchema);
				transformItem.setSourceType(t);
				transformItem.setDestSchema(destSchema);
				transformItem.setCreateSchema(isCreateSchema);
				transformItem.setChecked(true);
				transformItems.add(transformItem);	
			}
			break;
		// Any other strategy leaves the list exactly as the base call left it.
		default:
			break;
		}
		return transformItems;
	}

	/**
	 * Fills strategies only when the item has none yet, so a later call does not recompute or
	 * duplicate them, while the computed flag is cleared on every call.
	 */
	@Override
	protected void setTableDefaultTransformStrategies(TransformItem transformItem) {
		transformItem.setComputed(false);
		if (transformItem.getTransformStrategies() == null) {
			transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
			// A failed retest returns with the new empty strategy set, so later calls will not
			// fill it.
			Boolean destTableExist = isDestObjectExist(transformItem);
			if (destTableExist == null) {
				return;
			}
			// Records the probe result on the destination table so later code can read it without
			// querying again.
			transformItem.getDestTable().setExist(destTableExist);
			// Item types other than 1 and 0 keep the empty set created above.
			if (transformItem.getItemType() == 1) { // 表
				addFldrStrategy(transformItem, destTableExist);
				// When the target table exists, only the data-loading strategies are added and no
				// CREATE, key, constraint or index steps. If it is absent, type 1 receives ten
				// strategies on top of whatever addFldrStrategy adds, and type 0 receives three.
				if (destTableExist) { // 目标表已存在）
					transformItem.getTransformStrategies().add(
							TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(
							TransformStrategy.IDENTITY_INSERT);
				} else { // 目标表不存在
					transformItem.getTransformStrategies().add(
							TransformStrategy.CREATE); // 表
					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_PRIMARY_KEY);
					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_COMPRESS);
					transformItem.getTransformStrategies().add(
							TransformStrategy.INSERT_ROW); // 数据
					transformItem.getTransformStrategies().add(
							TransformStrategy.IDENTITY_INSERT);

					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_FOREIGN_KEY);
					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS);
					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS);
					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_INDEXES);
					transformItem.getTransformStrategies().add(
							TransformStrategy.TRANSFORM_COMMENTS); // 表对象注释
				}
			} else if (transformItem.getItemType() == 0) {
				addFldrStrategy(transformItem, destTableExist);
				if (destTableExist) {
					transformItem.getTransformStrategies().add(
							TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(
							TransformStrategy.IDENTITY_INSERT);
				} else {
					transformItem.getTransformStrategies().add(
							TransformStrategy.CREATE);
					transformItem.getTransformStrategies().add(
							TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(
							TransformStrategy.IDENTITY_INSERT);
				}
			}
		}
	}

	/**
	 * Starts from the base set and adjusts only DROP_AND_CREATE for item types 5, 6, 7, 9, 12, 14
	 * and 15. For example, type 12 with objectExist false has DROP_AND_CREATE removed even if the
	 * base added it. Every other type returns the base set unchanged.
	 */
	@Override
	protected Set<TransformStrategy> setOtherTransformStrategies(
			TransformItem transformItem, boolean objectExist) {
		Set<TransformStrategy> transformStrategies =super.setOtherTransformStrategies(transformItem, objectExist);
		switch (transformItem.getItemType())  { 
			case 5:
			case 6:
			case 7:
			case 9:
			case 12:
			case 14:
			case 15:
				if (objectExist) {// 目标对象已存在
					transformStrategies.add(TransformStrategy.DROP_AND_CREATE);
				} else {// 目标对象不存在
					transformStrategies.remove(TransformStrategy.DROP_AND_CREATE);
				}
				break;
		}
		return transformStrategies;
	}

	/**
	 * Ensures the item has a strategy set. For type 2 it also probes the destination whenever the
	 * method is called, even when a set already existed, and adds TRANSFORM_COMMENTS only when the
	 * view is absent. A null probe result leaves the set as it was.
	 */
	@Override
	protected void setOtherDefaultTransformStrategies(TransformItem transformItem) { 
		if (transformItem.getItemType()== 2) { // 视图
			if (transformItem.getTransformStrategies() == null) {
				transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
			}
			Boolean destViewExist = isDestObjectExist(transformItem);
			if (destViewExist == null) {
				return;
			}
			if (!destViewExist) {
				transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_COMMENTS); // 视图对象注释
			}
		} else {
			if (transformItem.getTransformStrategies() == null) {
				transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
			}
		}
	}

	/**
	 * Whether the item's target object exists. It is probed only when the schema is not being
	 * created and a connected dest session exists; otherwise the object counts as absent. On the
	 * first failure the connection is retested once: null when that fails, and a second exception
	 * from the retry propagates.
	 */
	private Boolean isDestObjectExist(TransformItem transformItem) {
		// Both the session and the service are read again on each call, so a reconnect that
		// replaces them is picked up.
		Session destSession = getTransformerMetaData().getDestSession();
		ITransformService destTransformService = getTransformer().getDestTransformService();
		// When the schema is being created, or there is no usable dest connection, the object is
		// reported as absent and no query is sent.
		if (transformItem.isCreateSchema() || destTransformService == null
				|| destSession == null || !destSession.isConnect()) {
			return false;
		}
		try {
			return destTransformService.isDbObjectExist(
					destSession, transformItem.getDestTable(), transformItem.getItemType());
		} catch (Exception e) {
			// The retest gets the page's shell, the transformer, the dest session and the dest
			// dialect; a false result ends the lookup with null, which callers treat as "stop, set
			// nothing further".
			boolean success = ReconnectManager.testConnection(this
					.getShell(), getTransformer(), destSession,
					getTransformer().getDestDialect());
			if (!success) {
				return null;
			}
			// The retry reuses the same session, table and item type, so it succeeds only if the
			// retest restored that session's connection.
			return destTransformService.isDbObjectExist(
					destSession, transformItem.getDestTable(), transformItem.getItemType());
		}
	}
}
