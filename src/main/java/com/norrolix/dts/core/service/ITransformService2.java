package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;

/**
 * 支持序列和同义词的数据库转换服务接口
 */
public interface ITransformService2 {
    /**
     * 获取给定Schema下的序列
     *
     * @param session    连接会话
     * @param schemaName schema名称，为null时不限schema
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 序列数组，数据库不支持时为null
     */
    Sequence[] getSequences(Session session, String schemaName, String likeStr);

    /**
     * 获取给定Schema下的同义词
     *
     * @param session    连接会话
     * @param schemaName schema名称
     * @param likeStr    名称匹配模式，为空时不过滤
     * @return 同义词数组，数据库不支持时为null
     */
    Synonym[] getSynonyms(Session session, String schemaName, String likeStr);

    /**
     * 获取公共同义词
     *
     * @param session 连接会话
     * @param likeStr 名称匹配模式，为空时不过滤
     * @return 公共同义词数组，数据库不支持时为null
     */
    Synonym[] getPublicSynonym(Session session, String likeStr);
}
