/*
 * Encodes and decodes the message layer carried inside a DATA packet, using the layout in the
 * class comment. PomeloClient uses encode() for requests and decode() for every DATA body.
 */
package com.qm.gangsdk.core.inner.common.pomelo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 描述：pomelo 数据包里的消息：标志字节（类型 << 1，路由不压缩），请求与响应带 base128 的 id，
 * 请求、通知、推送带路由（1 字节长度 + UTF-8），其后是 JSON 消息体
 */
public class PomeloMessage {
    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    public final int type;
    public final int id;
    public final String route;
    public final String body;

    public PomeloMessage(int type, int id, String route, String body) {
        this.type = type;
        this.id = id;
        this.route = route;
        this.body = body == null ? "" : body;
    }

    private static boolean hasId(int type) {
        return type == TYPE_REQUEST || type == TYPE_RESPONSE;
    }

    private static boolean hasRoute(int type) {
        return type != TYPE_RESPONSE;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The route-compression bit stays 0, so the flag is 0x00 for request, 0x02 for notify,
        // 0x04 for response and 0x06 for push.
        out.write(type << 1);
        if (hasId(type)) {
            // Base128 with the low 7 bits first and the high bit set on every byte but the last.
            // For example, id 300 is written as 0xAC 0x02.
            int rest = id;
            do {
                int b = rest & 0x7f;
                rest >>>= 7;
                out.write(rest != 0 ? b | 0x80 : b);
            } while (rest != 0);
        }
        if (hasRoute(type)) {
            byte[] r = route.getBytes(StandardCharsets.UTF_8);
            // The route length must fit in its single length byte.
            if (r.length > 255) {
                throw new IllegalArgumentException("route too long: " + route);
            }
            out.write(r.length);
            out.write(r, 0, r.length);
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    public static PomeloMessage decode(byte[] data) {
        int flag = data[0] & 0xff;
        if ((flag & 1) != 0) {
            throw new IllegalArgumentException("compressed route not supported");
        }
        // Masking to 3 bits keeps only the type field of the flag.
        int type = (flag >> 1) & 0x7;
        int offset = 1;
        int id = 0;
        if (hasId(type)) {
            int shift = 0;
            int b;
            // Mirror of the encoder: 0xAC adds 44 and continues, then 0x02 adds 2 << 7, giving
            // 300.
            do {
                b = data[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        String route = null;
        if (hasRoute(type)) {
            // Responses carry no route, so route stays null for them. Everything after the route
            // is the body.
            int length = data[offset++] & 0xff;
            route = new String(data, offset, length, StandardCharsets.UTF_8);
            offset += length;
        }
        return new PomeloMessage(type, id, route, new String(data, offset, data.length - offset, StandardCharsets.UTF_8));
    }
}
