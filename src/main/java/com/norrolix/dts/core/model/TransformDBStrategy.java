/*
 * Four named strategies: schemas, directories, public synonyms and contexts.
 */
package com.norrolix.dts.core.model;

public enum TransformDBStrategy {
    TRANSFORM_SCHEMAS, TRANSFORM_DIRECTORIES, TRANSFORM_SYNONYM_PUBLICS ,TRANSFORM_CONTEXTES
}
