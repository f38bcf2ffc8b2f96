/*
 * Callback with one method, which is handed the updated score report.
 */
package com.welnoto.ischool.listener;

import com.welnoto.ischool.model.ScoreReport;

/**
 * 成绩单更新后通知各页面
 */
public interface ScoreUpdateListener {
    void update(ScoreReport report);
}
