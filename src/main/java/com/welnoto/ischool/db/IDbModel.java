package com.welnoto.ischool.db;

/**
 * 可由 SQLiteDbService 存取的模型：每个类一张表，实例字段为列
 */
public interface IDbModel {
}
