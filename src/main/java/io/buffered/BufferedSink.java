/*
 * Sink contract that exposes its buffer and offers typed writes for strings, byte arrays and
 * integers. Each write returns the sink itself, so calls can be chained before emit or
 * emitCompleteSegments.
 */
package io.buffered;

import java.io.IOException;

public interface BufferedSink extends Sink {
   Buffer buffer();

   /**
    * Unlike the other writes, this returns a long total instead of the sink, so it cannot be
    * chained.
    */
   long writeAll(Source source) throws IOException;

   BufferedSink writeUtf8(String string) throws IOException;

   BufferedSink writeByteString(ByteString byteString) throws IOException;

   BufferedSink writeBytes(byte[] source) throws IOException;

   BufferedSink writeBytes(byte[] source, int offset, int byteCount) throws IOException;

   BufferedSink emit() throws IOException;

   BufferedSink writeByte(int value) throws IOException;

   BufferedSink writeShort(int value) throws IOException;

   BufferedSink writeInt(int value) throws IOException;

   BufferedSink writeLong(long value) throws IOException;

   BufferedSink writeDecimalLong(long value) throws IOException;

   BufferedSink emitCompleteSegments() throws IOException;
}
