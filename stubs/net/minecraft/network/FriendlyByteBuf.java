// Stand-in for Minecraft's FriendlyByteBuf (SRG names): a growable byte buffer with var-ints,
// enums, UTF-8 strings and resource locations.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int read;

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
        return this;
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = next();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
            if (shift >= 28) throw new IllegalStateException("VarInt too big");
        }
    }

    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public FriendlyByteBuf m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    /**
     * No length limit is checked here, unlike Minecraft's readUtf, which refuses a string longer
     * than 32767 characters.
     */
    public String m_130277_() {
        int len = m_130242_();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) bytes[i] = next();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    public ResourceLocation m_130281_() {
        String s = m_130277_();
        ResourceLocation id = ResourceLocation.m_135820_(s);
        if (id == null) throw new IllegalStateException("bad resource location " + s);
        return id;
    }

    private byte next() {
        // The written bytes are copied once, at the first read, so bytes written after that cannot
        // be read back, unlike Netty's buffer.
        if (in == null) in = out.toByteArray();
        if (read >= in.length) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return in[read++];
    }
}
