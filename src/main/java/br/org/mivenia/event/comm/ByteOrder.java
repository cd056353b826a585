package br.org.mivenia.event.comm;

/**
 * Byte order of multi-byte values on the wire; each constant wraps the matching
 * java.nio.ByteOrder.
 */
public enum ByteOrder {

  LITTLE_ENDIAN(java.nio.ByteOrder.LITTLE_ENDIAN),
  BIG_ENDIAN(java.nio.ByteOrder.BIG_ENDIAN);

  private final java.nio.ByteOrder wrappedValue;

  ByteOrder(java.nio.ByteOrder wrappedValue) {
    this.wrappedValue = wrappedValue;
  }

  /** @return The java.nio.ByteOrder this constant stands for. */
  public java.nio.ByteOrder getWrappedValue() {
    return wrappedValue;
  }

  /** @return The byte order of the platform running the JVM. */
  public static ByteOrder getNativeOrder() {
    // Any order other than big-endian maps to LITTLE_ENDIAN. nativeOrder() returns only those two
    // orders, so the mapping is exact.
    return java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.BIG_ENDIAN
        ? BIG_ENDIAN : LITTLE_ENDIAN;
  }

}
