// Stand-in for the okio-like I/O types of package io.buffered (an okio copy renamed in the code;
// the rest of it is not in the tree): Sink, used only as a type by io/buffered/BufferedSink.java.
package io.buffered;

public interface Sink {
}
