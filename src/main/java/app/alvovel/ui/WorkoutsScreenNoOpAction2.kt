package app.alvovel.ui

/** 아무 동작도 하지 않는 액션. */
internal object WorkoutsScreenNoOpAction2 : Function0<Unit> { override fun invoke() {} }
