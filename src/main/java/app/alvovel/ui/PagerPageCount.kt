/*
 * Gives the pager one page per TodayWorkspacePage entry by returning the number of entries.
 */
package app.alvovel.ui

private val PagerPageCount: () -> Int = { TodayWorkspacePage.entries.size }
