/*
 * Inspects build fields, the light sensor and the camera flash for emulator signs; check keeps no
 * state, so each call reads them again.
 */
package com.velberia.shiyou.omnisdk.project.emulator

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build

/**
 * Looks for the signs that tell an emulator from a phone. result counts the signs found, value
 * lists them, so callers can judge against their own threshold.
 */
internal object EmulatorCheck {

    /**
     * Each of six tests adds at most one sign, so result runs 0 to 6. Example: a device with
     * normal build fields but no light sensor or flash gives result 2 and value "sensor=no light
     * sensor;camera=no flash".
     */
    fun check(context: Context): CheckResult {
        val signs = mutableListOf<String>()
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")) {
            signs.add("fingerprint=${Build.FINGERPRINT}")
        }
        if (Build.HARDWARE in listOf("goldfish", "ranchu", "vbox86")) {
            signs.add("hardware=${Build.HARDWARE}")
        }
        if (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            signs.add("model=${Build.MODEL}")
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            signs.add("manufacturer=${Build.MANUFACTURER}")
        }
        // A missing sensor service counts the same as a missing light sensor.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        if (sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            signs.add("sensor=no light sensor")
        }
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            signs.add("camera=no flash")
        }
        return CheckResult(signs.size, signs.joinToString(";"))
    }
}
