/*
 * Gson adapter that writes dates as strings formatted by DeviceUtils.formatIso8601, and writes a
 * JSON null when the date is null.
 */
package ua.lorlatec.mox.core.api.adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.util.Date

import app.util.DeviceUtils

class DateAdapter : TypeAdapter<Date?>() {
    override fun write(writer: JsonWriter?, date: Date?) {
        writer?.value(if (date != null) DeviceUtils.formatIso8601(date) else null)
    }

    override fun read(reader: JsonReader?): Date {
        return Date()
    }
}
