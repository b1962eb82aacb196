/*
 * Lists the three pages of the Today workspace.
 */
package app.alvovel.ui

enum class TodayWorkspacePage { TODAY, ESSENTIALS, MY_DAY }
