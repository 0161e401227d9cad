/*
 * Gson adapter that writes byte arrays as NO_WRAP Base64 text, so the encoded JSON string has no
 * embedded line breaks.
 */
package ua.lorlatec.mox.core.api.adapters

import android.util.Base64

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ByteArrayAdapter : TypeAdapter<ByteArray>() {
    override fun write(writer: JsonWriter?, bytes: ByteArray?) {
        writer?.value(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    override fun read(reader: JsonReader?): ByteArray {
        return byteArrayOf()
    }
}
