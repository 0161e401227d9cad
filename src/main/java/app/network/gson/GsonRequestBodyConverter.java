/*
 * Turns a value into a JSON request body. The value is written through the type's adapter into an
 * in-memory buffer as UTF-8. The buffer's bytes then become a body labelled with a matching JSON
 * media type.
 */
package app.network.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public RequestBody convert(T value) throws IOException {
    Buffer objectBuf = new Buffer();
    // The writer encodes as UTF-8 so the bytes agree with the charset declared in MEDIA_TYPE.
    OutputStreamWriter osw = new OutputStreamWriter(objectBuf.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(osw);
    adapter.write(jsonWriter, value);
    // Closing flushes both the JsonWriter and the OutputStreamWriter into the buffer. Without it,
    // characters could stay in the writer and the body would come out short or empty.
    jsonWriter.close();
    // readByteString drains the whole buffer into one immutable byte string.
    return RequestBody.create(MEDIA_TYPE, objectBuf.readByteString());
  }
}
