/*
 * Offers a band client for connecting, realtime streaming, sync, battery, buzz, strap alarm and
 * log export, with its status published as a read-only state flow. Each command method returns
 * without acting, so the state keeps its initial LiveState value.
 */
package app.alvovel.ble

import android.content.Context
import app.alvovel.data.WhoopRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LiveBandClient(
    @Suppress("UNUSED_PARAMETER") private val context: Context,
    @Suppress("UNUSED_PARAMETER") private val repository: WhoopRepository,
) {
    /**
     * Only this private flow could change the published state; nothing here writes to it.
     */
    private val _state = MutableStateFlow(LiveState())
    val state: StateFlow<LiveState> = _state.asStateFlow()

    var debugLogcat: Boolean = false

    fun connect(@Suppress("UNUSED_PARAMETER") model: WhoopModel = WhoopModel.WHOOP4) {}
    fun reconnectToAddress(address: String, @Suppress("UNUSED_PARAMETER") model: WhoopModel) {}
    fun startRealtime() {}
    fun stopRealtime() {}
    fun syncNow() {}
    fun refreshBattery() {}
    fun onBluetoothRadioOn() {}
    fun onBluetoothRadioOff() {}
    fun prepareForModelSwitch() {}
    fun disconnect() {}
    fun shutdown() {}
    fun buzz(@Suppress("UNUSED_PARAMETER") loops: Int = 2) {}
    fun armStrapAlarm(@Suppress("UNUSED_PARAMETER") epochSec: Long) {}
    fun disableStrapAlarm() {}
    fun setKeepStreamForData(@Suppress("UNUSED_PARAMETER") keep: Boolean) {}
    fun exportLogText(): String = ""
    /**
     * Always returns null here, so callers get no remembered address to reconnect to.
     */
    fun getLastDeviceAddress(): String? = null
}
