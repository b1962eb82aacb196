/*
 * Returns respRateBpm as stored, without scaling, so a missing value stays null.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

fun sleepModelRespiratory(d: DailyMetric): Double? = d.respRateBpm
