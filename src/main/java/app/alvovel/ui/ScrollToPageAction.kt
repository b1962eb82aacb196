/*
 * Animates a pager to a workspace page and uses the page's enum ordinal as the pager index; run
 * suspends, so it must be called from a coroutine.
 */
package app.alvovel.ui

import androidx.compose.foundation.pager.PagerState

private class ScrollToPageAction(
  private val pagerState: PagerState,
  private val page: TodayWorkspacePage,
) {
  suspend fun run() {
    pagerState.animateScrollToPage(page.ordinal)
  }
}
