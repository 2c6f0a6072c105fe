package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;

/**
 * 支持触发器、物化视图、存储过程、包、类、类型、目录、上下文和权限的数据库转换服务接口
 */
public interface ITransformService3 extends ITransformService2 {
    /**
     * 获取数据库级和Schema级触发器
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 触发器数组
     */
    Trigger[] getDatabaseAndSchemaTriggers(Session session, String schemaName, String likeStr);

    /**
     * 获取物化视图
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 物化视图数组
     */
    MView[] getMViews(Session session, String schemaName, String likeStr);

    /**
     * 获取存储过程和函数
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 存储过程和函数数组
     */
    Procedure[] getPFs(Session session, String schemaName, String likeStr);

    /**
     * 获取包
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 包数组
     */
    DMPackage[] getPackages(Session session, String schemaName, String likeStr);

    /**
     * 获取类
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 类数组
     */
    DMClass[] getClasss(Session session, String schemaName, String likeStr);

    /**
     * 获取类型
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 类型数组
     */
    DMType[] getTypes(Session session, String schemaName, String likeStr);

    /**
     * 获取目录对象
     *
     * @param session 连接会话
     * @param likeStr 名称匹配模式，为空时不过滤
     * @return 目录数组
     */
    Directory[] getDirectory(Session session, String likeStr);

    /**
     * 获取上下文对象
     *
     * @param session 连接会话
     * @param likeStr 名称匹配模式，为空时不过滤
     * @return 上下文数组
     */
    Context[] getContext(Session session, String likeStr);

    /**
     * 获取表或视图上的对象权限
     *
     * @param session 连接会话
     * @param table   表或视图
     * @return 权限数组
     */
    Privilege[] getTVPrivileges(Session session, Table table);

    /**
     * 获取表或视图上的列权限
     *
     * @param session 连接会话
     * @param table   表或视图
     * @return 权限数组
     */
    Privilege[] getTVColPrivileges(Session session, Table table);
}
