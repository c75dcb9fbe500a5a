/*
 * Buffers bytes from a socket stream, cuts them into complete packets and hands each one to a
 * WupBufferSink. Each append copies the data in and runs parsePacket, which keeps calling the
 * parser for the current mode until one returns false, so several packets in one read are all
 * delivered. A normal packet's option bits set mTlvMode for the bytes that follow it, and a TLV
 * chunk with its last bit set switches back to normal framing. The buffer, position and mTlvMode
 * are shared by all parsers; reset clears position and mode.
 */
package com.tencent.wns.session;

import com.tencent.base.util.ByteUtil;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.BufferUtil;

public class WupBuffer {   
	final private static String TAG = "WupBuffer";
	
	private final static int SHORT_LENGTH = 2;
	private final static int INTEGER_LENGTH = 4;
	private final static int MIN_TCP_PACKAGE_HEADER_LENGTH = 8;

	private static final int NO_TLVMODE = 0;
	private static final int OLD_TLVMODE = 1;
	private static final int NEW_TLVMODE = 2;
	private static final int TLV_MASK = (1<<4);
	private static final int TLV_NEW_MASK = (1<<19);
	private static final int TLV_FLAG_LENGTH = 1;
	private static final int TLV_LEN_LENGTH = 4;
	private static final int TLV_UNCOMPRESS_LEN_LENGTH = 4;
	private static final int TLV_FLAG_COMPRESS_MASK = (1<<1);/** 0010 */
	private static final int TLV_FLAG_UNCOMPRESS_MASK = 0;/** 0000 */
	private static final int TLV_FLAG_LAST_MASK = 1;
	
	private static final int WNS_CONTENT_VERSION_POS = 8;
	private static final int WNS_CONTENT_FLAG_POS = 10;
	private static final int WNS_CONTENT_B2_LENGTH_POS = 26;

	private final static int MAX_HTTP_PACKAGE_HEADER_LENGTH = 2048;

	byte[] buffer = null;
	int position = 0;
	private WupBufferSink mSink = null;
	
	private int mTlvMode = NO_TLVMODE;
	
	/**
	 * If the array cannot be allocated, buffer stays null and append then ignores all input.
	 */
	public WupBuffer (WupBufferSink sink, int capacity) {
		try {
			this.mSink = sink;
			buffer = new byte[capacity];
		} catch (OutOfMemoryError e) {
			WnsLog.e(TAG, "WupBuffer init failed", e);
		}
	}

	/**
	 * Shifts the bytes after the first nLen to the front and sets position to how many remain;
	 * e.g. position 10, nLen 4 moves 6 bytes and leaves position 6.
	 */
	private void removeToBegin(int nLen) {
		if (buffer != null) {
			int nLenLeft = position - nLen;

			position = 0;
			
			for (int i = 0; i < nLenLeft; i++) {
				buffer[position++] = buffer[nLen + i];
			}
		}
	}
	
	public void append (byte[] data) throws WnsSocketExecption {
		if (buffer != null) {
			int length = data.length;

			// When space runs out, the new array is exactly position + length, with no spare room;
			// e.g. capacity 8, position 6, 5 new bytes gives an 11-byte array.
			if (buffer.length - position < length) {
				try {
					byte[] new_buffer = new byte[position + length];

					System.arraycopy(buffer, 0, new_buffer, 0, position);
					System.arraycopy(data, 0, new_buffer, position, length);

					buffer = new_buffer;

					position += length;
				} catch (OutOfMemoryError e) {
					WnsLog.e(TAG, "append new byte fail", e);
				}
			} else {
				System.arraycopy(data, 0, buffer, position, length);

				position += length;
			}

			parsePacket();
		}
	}

	/**
	 * The mode is read again on each pass, so a normal packet that switches to TLV mode has the
	 * remaining bytes parsed as TLV in the same call.
	 */
	private void parsePacket() throws WnsSocketExecption {
		boolean bFound = false;
		do {
			if (mTlvMode == OLD_TLVMODE) {
				bFound = parseTlvPacket();
			} else if (mTlvMode == NEW_TLVMODE) {
				bFound = parseNewTlvPacket();
			} else {
				bFound = parseNormalPacket();
			}
		} while (bFound);
	}

	/**
	 * Returns -1 while fewer than 8 bytes are buffered or an HTTP header is still incomplete;
	 * otherwise returns the length field of the WNS header.
	 */
	private long getPacketLen() throws WnsSocketExecption {
		if (position < MIN_TCP_PACKAGE_HEADER_LENGTH) {
			if (position != 0) {
				WnsLog.i(TAG, "getPacketLen [position = " + position + "] < TCP_PACKAGE_HEADER_LENGTH(" + MIN_TCP_PACKAGE_HEADER_LENGTH + ")");
			}
			return -1;
		}

		// A leading HTTP header is dropped from the buffer before the WNS header is checked; more
		// than 2048 bytes without a header end is treated as a broken stream.
		if (BufferUtil.isHttpHead(buffer)) {
			int nHttpHeaderLen = BufferUtil.findHttpHeaderEndFromByte(buffer);

			if (nHttpHeaderLen > 0) {
				removeToBegin(nHttpHeaderLen - 1);
				if (position < MIN_TCP_PACKAGE_HEADER_LENGTH) {
					return -1;
				}
			} else {
				if (position > MAX_HTTP_PACKAGE_HEADER_LENGTH) {
					WnsLog.i(TAG, "HTTP CONTENT : " + ByteUtil.toPrintable(buffer, MAX_HTTP_PACKAGE_HEADER_LENGTH));
					throw new WnsSocketExecption("wrong packet，cannot find http header end", 517);
				} else {
					return -1;
				}
			}
		}

		if (!BufferUtil.isWNSHead(buffer)) {
			WnsLog.i(TAG, "no wns head: " + ByteUtil.toHex(buffer, MAX_HTTP_PACKAGE_HEADER_LENGTH));
			throw new WnsSocketExecption("wrong packet，no wns head", 517);
		}

		// INTEGER_LENGTH is used here as the offset, so the unsigned length is read from bytes 4
		// to 7.
		return ByteUtil.readUnsignedInt(buffer, INTEGER_LENGTH);
	}
	
	private boolean parseNormalPacket() throws WnsSocketExecption {
		// The size limit comes from the "MaxPacketSize" setting and is read on every call.
		int nMaxLength = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");
		long nPackageLen = getPacketLen();
		
		if (nPackageLen != -1) {
			if (nPackageLen < MIN_TCP_PACKAGE_HEADER_LENGTH || nPackageLen > nMaxLength) {
				throw new WnsSocketExecption("[wrong packetlen = " + nPackageLen + "]", 517);
			}

			if (nPackageLen > position) {
				// While a packet is still incomplete, a header of version 4 or higher can already
				// give a timeout: with a B2 length of 10, position must reach 46 and the int at
				// offset 42 goes to OnAddTimeOut. This repeats on each append until the packet is
				// complete.
				if (position >= WNS_CONTENT_B2_LENGTH_POS + SHORT_LENGTH) {
					byte nHeaderVersion = buffer[WNS_CONTENT_VERSION_POS];
	
					if (nHeaderVersion >= 4) {
						long nB2Length = ByteUtil.readShort(buffer, WNS_CONTENT_B2_LENGTH_POS);
	
						if (nB2Length >= 0 && position >= (28 + nB2Length + INTEGER_LENGTH + INTEGER_LENGTH)) {
							WnsLog.i(TAG, "[package size = " + nPackageLen + " position = " + position + "]");
							int nTimeOut = ByteUtil.readInt(buffer, 28 +(int) nB2Length + INTEGER_LENGTH);
	
							if (mSink != null) {
								mSink.OnAddTimeOut(nTimeOut);
							}
						}
					}
				}
				
				return false;
			}

			// The option int at offset 10 picks the framing for the data after this packet: bit 19
			// gives new TLV, otherwise bit 4 gives old TLV, otherwise normal.
			int nOption = ByteUtil.readInt(buffer, WNS_CONTENT_FLAG_POS);
			if ((nOption & TLV_NEW_MASK) == TLV_NEW_MASK) {
				mTlvMode = NEW_TLVMODE;
			} else if ((nOption & TLV_MASK) == TLV_MASK) {
				mTlvMode = OLD_TLVMODE;
			} else {
				mTlvMode = NO_TLVMODE;
			}
			
			WnsLog.i(TAG, "parseNormalPacket [packetLen = " + nPackageLen + "]");

			// The whole packet, header included, goes to the sink before it is removed from the
			// buffer.
			byte[] segment = new byte[(int) nPackageLen];

			System.arraycopy(buffer, 0, segment, 0, (int) nPackageLen);

			if (mSink != null) {
				mSink.OnRecvDownStream(segment);
			}

			removeToBegin((int) nPackageLen);

			return true;
		}

		return false;
	}
	
	/**
	 * New TLV chunk: byte 0 is skipped, the length is at offset 1, the flag byte is at offset 5,
	 * and an optional 4-byte uncompressed length follows. Returns false until the chunk is
	 * complete.
	 */
	private boolean parseNewTlvPacket() throws WnsSocketExecption {
		int nMaxLength = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");

		if (position >= (TLV_FLAG_LENGTH + TLV_LEN_LENGTH + 1)) {
			int packetLen = ByteUtil.readInt(buffer, 1);
			
			if (packetLen < (TLV_FLAG_LENGTH + TLV_LEN_LENGTH+2) || packetLen > nMaxLength) {
				throw new WnsSocketExecption("parseNewTlvPacket() [wrong packetlen = " + packetLen + "]", 517);
			}
			
			if (packetLen <= position)
			{
				byte nFlag = buffer[5];
				boolean fin = false;
				boolean isCompress = false;
				
				// Bit 0 marks the last chunk, so the next bytes are parsed as normal packets
				// again.
				if ((nFlag & TLV_FLAG_LAST_MASK) == 1) {
					mTlvMode = NO_TLVMODE;
					fin = true;
				}
				
				if ((nFlag & TLV_FLAG_COMPRESS_MASK) == TLV_FLAG_COMPRESS_MASK) {/** 0010 */
					isCompress = true;
				} else if ((nFlag & TLV_FLAG_UNCOMPRESS_MASK) == TLV_FLAG_UNCOMPRESS_MASK) {/** 0000 */
					isCompress = false;
				} else {
					isCompress = false;
				}
				
				int packetHeadLen = TLV_FLAG_LENGTH + TLV_LEN_LENGTH+1;
				long nDataLen = 0;
				if (isCompress == true) {
					if (packetLen < packetHeadLen + TLV_UNCOMPRESS_LEN_LENGTH + 1) {
						throw new WnsSocketExecption("parseNewTlvPacket() [wrong packetlen = " + packetLen + "]", 517);
					}
					// uncompressLen
					nDataLen = ByteUtil.readInt(buffer, packetHeadLen);
					packetHeadLen += TLV_UNCOMPRESS_LEN_LENGTH;					
				}
				
				if (nDataLen > nMaxLength) {
					throw new WnsSocketExecption("parseNewTlvPacket() wrong unCompressLen = " + nDataLen, 517);
				}
				
				// One trailing byte is left out of the payload: with packetLen 20 and no
				// compression, 13 bytes from offset 6 are passed; if compressed, the header is 10
				// and 9 bytes are passed.
				int nTlvBussinessDataLen = packetLen - packetHeadLen - 1;
				
				WnsLog.i(TAG, "parseNewTlvPacket [packetLen = " + packetLen + ",compressLen = " + nTlvBussinessDataLen + ", unCompressLen = "
						+ nDataLen + ",isCompressed = " + isCompress + ",isLast = " + fin + "]");

				byte[] segment = new byte[nTlvBussinessDataLen];

				System.arraycopy(buffer, packetHeadLen, segment, 0, nTlvBussinessDataLen);

				boolean bDecodeSuccess = false;
				
				if (mSink != null) {
					bDecodeSuccess = mSink.OnRecvTlv(isCompress, fin, (int) nDataLen, segment);
				}

				// A missing sink leaves bDecodeSuccess false, so it fails the same way as a
				// rejected chunk.
				if (!bDecodeSuccess) {
					WnsLog.i(TAG, "tlv new packet decode error: " + ByteUtil.toHex(buffer, packetLen));
					throw new WnsSocketExecption("tlv new packet decode error", 517);
				}
				
				removeToBegin(packetLen);

				return true;
			}
		}
		
		return false;
	}

	/**
	 * Old TLV chunk: the length is read with readInt(buffer) and no offset, the flag is byte 4,
	 * and an optional 4-byte uncompressed length follows at offset 5.
	 */
	private boolean parseTlvPacket() throws WnsSocketExecption {
		int nMaxLength = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");

		if (position >= (TLV_FLAG_LENGTH + TLV_LEN_LENGTH)) {
			int packetLen = ByteUtil.readInt(buffer);
			
			if (packetLen < (TLV_FLAG_LENGTH + TLV_LEN_LENGTH) || packetLen > nMaxLength) {
				throw new WnsSocketExecption("parseTlvPacket() [wrong packetlen = " + packetLen + "]", 517);
			}
			
			if (packetLen <= position)
			{
				byte nFlag = buffer[4];
				boolean fin = false;
				boolean isCompress = false;
				
				if ((nFlag & TLV_FLAG_LAST_MASK) == 1) {
					mTlvMode = NO_TLVMODE;
					fin = true;
				}
				
				if ((nFlag & TLV_FLAG_COMPRESS_MASK) == TLV_FLAG_COMPRESS_MASK) {/** 0010 */
					isCompress = true;
				} else if ((nFlag & TLV_FLAG_UNCOMPRESS_MASK) == TLV_FLAG_UNCOMPRESS_MASK) {/** 0000 */
					isCompress = false;
				} else {
					isCompress = false;
				}

				int packetHeadLen = TLV_FLAG_LENGTH + TLV_LEN_LENGTH;
				long nDataLen = 0;
				if (isCompress == true) {
					if (packetLen < packetHeadLen + TLV_UNCOMPRESS_LEN_LENGTH) {
						throw new WnsSocketExecption("parseTlvPacket() [wrong packetlen = " + packetLen + "]", 517);
					}
					// uncompressLen
					nDataLen = ByteUtil.readInt(buffer, packetHeadLen);
					packetHeadLen += TLV_UNCOMPRESS_LEN_LENGTH;					
				}
				
				if (nDataLen > nMaxLength) {
					throw new WnsSocketExecption("parseTlvPacket() wrong unCompressLen = " + nDataLen, 517);
				}
				
				// Here the payload runs to the end of the chunk: packetLen 20 gives 15 bytes from
				// offset 5, or 11 bytes from offset 9 if compressed.
				int nTlvBussinessDataLen = packetLen - packetHeadLen;
				
				WnsLog.i(TAG, "parseTlvPacket [packetLen = " + packetLen + ",compressLen = " + nTlvBussinessDataLen + ", unCompressLen = "
						+ nDataLen + ",isCompressed = " + isCompress + ",isLast = " + fin + "]");

				byte[] segment = new byte[nTlvBussinessDataLen];

				System.arraycopy(buffer, packetHeadLen, segment, 0, nTlvBussinessDataLen);

				boolean bDecodeSuccess = false;
				
				if (mSink != null) {
					bDecodeSuccess = mSink.OnRecvTlv(isCompress, fin, (int) nDataLen, segment);
				}

				if (!bDecodeSuccess) {
					WnsLog.i(TAG, "tlv packet decode error: " + ByteUtil.toHex(buffer, packetLen));
					throw new WnsSocketExecption("tlv packet decode error", 517);
				}
				
				removeToBegin(packetLen);

				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Keeps the allocated array; only the fill level and the framing mode are cleared.
	 */
	public void reset() {
		this.position = 0;
		this.mTlvMode = NO_TLVMODE;
	}
}
