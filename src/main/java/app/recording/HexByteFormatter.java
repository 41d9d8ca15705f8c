package app.recording;

import flutter.MessageEncoder;

// Formats one byte as two lowercase hex digits.
public final class HexByteFormatter implements MessageEncoder {
    @Override
    public final Object encode(Object b) {
        // Masking with 0xFF maps negative bytes into 0..255, e.g. -1 becomes "ff".
        return String.format("%02x", ((Byte) b).byteValue() & 0xFF);
    }
}
