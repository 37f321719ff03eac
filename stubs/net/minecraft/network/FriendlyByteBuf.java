// Stand-in for Minecraft's FriendlyByteBuf: the bytes of a network message, written then read in order.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private ByteBuffer buffer = ByteBuffer.allocate(256);
    private int readerIndex;

    private ByteBuffer room(int bytes) {
        if (buffer.remaining() < bytes) {
            ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + bytes));
            buffer = larger.put(buffer.flip());
        }
        return buffer;
    }

    public void writeInt(int value) { room(4).putInt(value); }

    public int readInt() {
        int value = buffer.getInt(readerIndex);
        readerIndex += 4;
        return value;
    }

    public void writeLong(long value) { room(8).putLong(value); }

    public long readLong() {
        long value = buffer.getLong(readerIndex);
        readerIndex += 8;
        return value;
    }

    /** writeUUID */
    public void m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeUtf */
    public void m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length goes as a 4-byte int; Minecraft writes a VarInt and limits the string to
        // 32767 characters.
        writeInt(bytes.length);
        room(bytes.length).put(bytes);
    }

    /** readUtf */
    public String m_130277_() {
        int length = readInt();
        String text = new String(buffer.array(), readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return text;
    }
}
