/*
 * Robolectric tests of WupBuffer, which cuts a byte stream appended in arbitrary chunks into WNS
 * packets. An optional HTTP response header is skipped, and each complete normal packet goes to
 * OnRecvDownStream. Flags in a normal packet make the following records TLVs, new or old format,
 * passed to OnRecvTlv. A version 4 packet with a B2 field reports its timeout through OnAddTimeOut
 * before the packet is whole. Bytes that cannot be framed throw WnsSocketExecption with code 517,
 * and reset discards pending bytes and TLV mode. The sink logs every callback as a string so tests
 * compare the exact sequence.
 */
package com.tencent.wns.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WupBufferTest {
    private final List<String> events = new ArrayList<>();
    private byte[] lastDown;
    /**
     * Value OnRecvTlv returns; setting it false makes the buffer reject the TLV with 517.
     */
    private boolean decodes = true;

    private final WupBufferSink sink = new WupBufferSink() {
        public void OnAddTimeOut(int timeout) {
            events.add("timeout:" + timeout);
        }

        public void OnRecvDownStream(byte[] packet) {
            lastDown = packet;
            events.add("down:" + packet.length);
        }

        public boolean OnRecvTlv(boolean isCompress, boolean isLast, int len, byte[] data) {
            events.add("tlv:" + isCompress + "," + isLast + "," + len + "," + new String(data));
            return decodes;
        }
    };

    private final WupBuffer buffer = new WupBuffer(sink, 64);

    /** A WNS packet: head, length, header version at 8, flags at 10, B2 length 0 at 26. */
    private static byte[] wns(int len, int version, int flags) {
        // "WNS" plus a zero byte, then a big-endian int holding the whole packet length:
        // wns(30,3,0) is 30 bytes.
        ByteBuffer b = ByteBuffer.allocate(len).put(new byte[] {'W', 'N', 'S', 0}).putInt(len);
        // Absolute puts leave every other byte zero.
        b.put(8, (byte) version).putInt(10, flags);
        return b.array();
    }

    /** New TLV: marker, length, flag, uncompressed length if compressed, payload, end byte. */
    private static byte[] newTlv(int flag, String payload, int unLen) {
        // Marker, length int, flag and end byte make 7, plus the payload, plus 4 when compressed:
        // newTlv(2,"ab",5) is 13 bytes.
        int len = 7 + payload.length() + (unLen >= 0 ? 4 : 0);
        ByteBuffer b = ByteBuffer.allocate(len).put((byte) 2).putInt(len).put((byte) flag);
        if (unLen >= 0) b.putInt(unLen);
        return b.put(payload.getBytes()).put((byte) 3).array();
    }

    /** Old TLV: length, flag, uncompressed length if compressed, payload. */
    private static byte[] oldTlv(int flag, String payload, int unLen) {
        // Length int and flag make 5, plus the payload, plus 4 when compressed: oldTlv(3,"ef",7)
        // is 11 bytes.
        int len = 5 + payload.length() + (unLen >= 0 ? 4 : 0);
        ByteBuffer b = ByteBuffer.allocate(len).putInt(len).put((byte) flag);
        if (unLen >= 0) b.putInt(unLen);
        return b.put(payload.getBytes()).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * Each case resets the buffer afterwards so the next starts empty.
     */
    private void assert517(byte[] data) {
        try {
            buffer.append(data);
            fail("no 517 for " + Arrays.toString(data));
        } catch (WnsSocketExecption e) {
            assertEquals(517, e.getErrorCode());
        }
        buffer.reset();
    }

    @Test
    public void normalPacketAfterHttpHeaderArrivesInParts() throws Exception {
        byte[] packet = wns(30, 3, 0);
        // The header is 39 bytes, so the first append holds it plus 12 packet bytes; nothing may
        // be delivered until the last 18 arrive.
        byte[] stream = concat("HTTP/1.1 200 OK\r\nContent-Length: 30\r\n\r\n".getBytes(), packet);
        buffer.append(Arrays.copyOf(stream, stream.length - 18));
        assertEquals(0, events.size());
        buffer.append(Arrays.copyOfRange(stream, stream.length - 18, stream.length));
        assertEquals(Arrays.asList("down:30"), events);
        assertArrayEquals(packet, lastDown);
    }

    @Test
    public void httpHeaderWithTheFirstBytesOfAPacketWaitsForTheRest() throws Exception {
        byte[] stream = concat("HTTP/1.1 200 OK\r\n\r\n".getBytes(), wns(30, 3, 0));
        // The 19-byte header plus 4 bytes that hold only the packet's head, before its length
        // field.
        buffer.append(Arrays.copyOf(stream, 23));
        buffer.append(Arrays.copyOfRange(stream, 23, stream.length));
        assertEquals(Arrays.asList("down:30"), events);
    }

    @Test
    public void tlvPacketsFollowTheFlagOfTheNormalPacket() throws Exception {
        // Bit 19 makes the next records new-format TLVs and bit 4 old-format; flag 2 gives
        // compressed and not last, 1 last, and 3 both, as the expected events show. A packet with
        // flags 0 ends TLV mode.
        buffer.append(concat(wns(16, 3, 1 << 19), newTlv(2, "ab", 5), newTlv(1, "cd", -1),
                wns(16, 3, 1 << 4), oldTlv(3, "ef", 7), wns(16, 3, 0)));
        assertEquals(Arrays.asList("down:16", "tlv:true,false,5,ab", "tlv:false,true,0,cd",
                "down:16", "tlv:true,true,7,ef", "down:16"), events);
    }

    @Test
    public void version4PacketAsksForTimeoutWhileIncomplete() throws Exception {
        byte[] packet = wns(100, 4, 0);
        // B2 length 2 at offset 26 and a timeout of 5000 at 34; 37 bytes stop one short of that
        // int, so the 38th byte triggers the timeout before the packet is whole.
        ByteBuffer.wrap(packet).putShort(26, (short) 2).putInt(34, 5000);
        buffer.append(Arrays.copyOf(packet, 37));
        assertEquals(0, events.size());
        buffer.append(Arrays.copyOfRange(packet, 37, 38));
        buffer.append(Arrays.copyOfRange(packet, 38, 100));
        assertEquals(Arrays.asList("timeout:5000", "down:100"), events);
    }

    @Test
    public void version4PacketCutAtItsB2LengthWaitsInAnExactArray() throws Exception {
        // The first append fills the buffer to exactly 26 bytes, ending just before the B2 length;
        // that length is 0, so no timeout event comes.
        WupBuffer exact = new WupBuffer(sink, 26);
        byte[] packet = wns(100, 4, 0);
        exact.append(Arrays.copyOf(packet, 26));
        exact.append(Arrays.copyOfRange(packet, 26, 100));
        assertEquals(Arrays.asList("down:100"), events);
    }

    @Test
    public void unframeableBytesThrow517() throws Exception {
        byte[] tooShort = wns(16, 3, 0);
        // A length field of 4, smaller than the packet's own head, and one of 2 MiB are both
        // rejected.
        ByteBuffer.wrap(tooShort).putInt(4, 4);
        assert517(tooShort);
        byte[] tooLong = wns(16, 3, 0);
        ByteBuffer.wrap(tooLong).putInt(4, 2 * 1024 * 1024);
        assert517(tooLong);
        assert517("GARBAGE!".getBytes());

        // 2040 bytes of header with no blank line to end it; more header bytes then push it to
        // 517.
        byte[] header = new byte[2040];
        Arrays.fill(header, (byte) 'a');
        System.arraycopy("HTTP/1.1 200 OK\r\n".getBytes(), 0, header, 0, 17);
        buffer.append(header);
        assert517("more header".getBytes());

        decodes = false;
        assert517(concat(wns(16, 3, 1 << 19), newTlv(0, "x", -1)));
    }

    @Test
    public void resetDropsBytesAndTlvMode() throws Exception {
        // Leaves TLV mode on with 4 bytes of a TLV pending; after reset the next plain packet must
        // arrive as a packet, not be read as a TLV.
        buffer.append(concat(wns(16, 3, 1 << 19), Arrays.copyOf(newTlv(0, "x", -1), 4)));
        buffer.reset();
        buffer.append(wns(16, 3, 0));
        assertEquals(Arrays.asList("down:16", "down:16"), events);
    }
}
