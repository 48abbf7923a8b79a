/*
 * Frames and unframes the packet layer that PomeloClient puts around every handshake, heartbeat
 * and data message, using the header layout in the class comment.
 */
package com.qm.gangsdk.core.inner.common.pomelo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：pomelo 的包：1 字节类型 + 3 字节大端包体长度 + 包体
 */
public class PomeloPacket {
    public static final int TYPE_HANDSHAKE = 1;
    public static final int TYPE_HANDSHAKE_ACK = 2;
    public static final int TYPE_HEARTBEAT = 3;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_KICK = 5;

    public final int type;
    public final byte[] body;

    public PomeloPacket(int type, byte[] body) {
        this.type = type;
        this.body = body == null ? new byte[0] : body;
    }

    public byte[] encode() {
        // The length is written big-endian, so a 300-byte body gives length bytes 0x00 0x01 0x2C.
        // A null body was turned into an empty one and gives length 0.
        byte[] out = new byte[4 + body.length];
        out[0] = (byte) type;
        out[1] = (byte) (body.length >> 16);
        out[2] = (byte) (body.length >> 8);
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    /**
     * 一个 WebSocket 帧里可以有多个包
     */
    public static List<PomeloPacket> decode(byte[] data) {
        List<PomeloPacket> packets = new ArrayList<>();
        int offset = 0;
        // Walks packets placed back to back. A header or body that runs past the end throws, so a
        // partial frame yields no packets at all.
        while (offset < data.length) {
            if (offset + 4 > data.length) {
                throw new IllegalArgumentException("truncated packet header");
            }
            int length = ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
            int start = offset + 4;
            if (start + length > data.length) {
                throw new IllegalArgumentException("truncated packet body");
            }
            // The body is copied out, so packets do not share the frame buffer.
            packets.add(new PomeloPacket(data[offset] & 0xff, Arrays.copyOfRange(data, start, start + length)));
            offset = start + length;
        }
        return packets;
    }
}
