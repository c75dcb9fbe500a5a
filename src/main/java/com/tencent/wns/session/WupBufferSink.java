package com.tencent.wns.session;

/**
 * Receives what {@link WupBuffer} cuts out of the byte stream.
 */
public interface WupBufferSink {
    /** A header-version 4 packet is still arriving and asks for this timeout. */
    void OnAddTimeOut(int timeout);

    /** One whole normal WNS packet, header included. */
    void OnRecvDownStream(byte[] packet);

    /**
     * The payload of one TLV packet; uncompressedLen is 0 unless isCompress. Returns false when
     * the payload cannot be decoded.
     */
    boolean OnRecvTlv(boolean isCompress, boolean isLast, int uncompressedLen, byte[] data);
}
