/*
 * Compresses and restores whole byte arrays as bzip2, writing a two-byte "BZ" header ahead of the
 * compressed stream that decompress skips before reading. decompress returns null if reading the
 * stream throws.
 */
package rp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;

public class Bzip {
	final static String MAGIC_BYTES = "BZ";
	
	public static byte[] compress(byte[] inputArray) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(inputArray);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(MAGIC_BYTES.getBytes());
			CBZip2OutputStream bzip = null;
			try {
				bzip = new CBZip2OutputStream(out);
				// For a ByteArrayInputStream available() is the exact count of unread bytes, so
				// the loop copies the input one byte at a time.
				while (in.available() > 0) {
					bzip.write(in.read());
				}
				bzip.flush();
				// Closing writes the last block and the stream trailer, so toByteArray has to come
				// after it.
				bzip.close();
			} catch (java.io.IOException exception) {
			}
			byte[] returnArray = out.toByteArray();
			in.close();
			out.close();
			return returnArray;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] decompress(byte[] inputArray) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(inputArray);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// skip the magic bytes
			in.read();in.read();
			// Reading starts at the third byte, so the input must carry the two-byte header that
			// compress writes.
			CBZip2InputStream bzip = new CBZip2InputStream(in);
			try {
				int readByte = 0;
				while (readByte != -1) {
					readByte = bzip.read();
					if (readByte != -1)
						out.write(readByte);
				}
			} catch (java.io.IOException exception) {
				return null;
			}
			bzip.close();
			byte[] returnArray = out.toByteArray();
			in.close();
			out.close();
			return returnArray;
		} catch (Exception e) {
			return null;
		}
	}

}
