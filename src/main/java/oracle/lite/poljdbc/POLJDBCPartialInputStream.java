/*
 * Streams one column of the current result-set row in pieces through the result set's native
 * partial-fetch calls, returning ASCII bytes, UTF-16 characters or raw bytes by the kind fixed at
 * construction. The single-unit read() builds a small array and delegates to the array read. The
 * array read passes len to the native call for that kind and copies what comes back into the
 * caller's buffer at off. A null column is reported as end of stream.
 */
package oracle.lite.poljdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class POLJDBCPartialInputStream extends InputStream {
    final static short ASCIISTREAM = 0;
    final static short UNICODESTREAM = 1;
    final static short BINARYSTREAM = 2;

    /**
     * Connection and statement handles taken from the result set at construction and passed back
     * on every native call.
     */
    private int jhdbc;
    private int jhstmt;
    private int columnIndex = 0;
    private short kind = ASCIISTREAM;
    /**
     * Set once by the constructor; available() returns it unchanged because reads never update it.
     */
    private int available = 0;
    private LiteEmbResultSet resultset;

    POLJDBCPartialInputStream(LiteEmbResultSet resultset, int columnIndex,
                              short kind, int available) {
        this.jhdbc = resultset.getConnectionHdl();
        this.jhstmt = resultset.getStatementHdl();
	this.resultset = resultset;
        this.columnIndex = columnIndex;
        this.kind = kind;
        this.available = available;
    }

    public int available() throws IOException {
        return available;
    }

    public int read() throws IOException {
	int rc = 0;
	byte[] b = null;

	try {
            switch (kind) {
            case UNICODESTREAM:
                b = new byte[2];
                rc = this.read(b, 0, 2);
                if (rc < 0) {
                    return rc;
                } else {
                    // Joins two bytes into one char, high byte first: bytes 0x12 and 0x34 give
                    // 0x1234, so this can return values above 255.
                    return ((b[0] << 8) & 0xFF00) | (b[1] & 0xFF);
                }
            case ASCIISTREAM:
            case BINARYSTREAM:
            default:
		b = new byte[1];
		rc = this.read(b, 0, 1);
		if (rc < 0) {
                    return rc;
		} else {
                    return b[0] & 0xFF;
		}
            }
	} catch (IOException e) {
	    System.out.println("POLJDBCPatialInputStream.read fail: " +
                               e.getMessage());
	    throw e;
	}
    }

    public int read(byte[] b, int off, int len) throws IOException {
        try {
            switch (kind) {
            case ASCIISTREAM:
                byte[] ab = resultset.jniGetPartialAscii(jhdbc, jhstmt, columnIndex, len);
                for (int i = 0; i < ab.length; i++) {
                    b[off + i] = ab[i];
                }
                return ab.length;
            case UNICODESTREAM:
                String str = resultset.jniGetPartialUnicode(jhdbc, jhstmt, columnIndex, len);
                char[] wb = str.toCharArray();
                for (int i = 0; i < wb.length; i++) {
                    // Each char becomes two bytes, high byte first, so the return value is twice
                    // the string length and b needs that much room from off.
                    b[off + 2 * i] = (byte)((wb[i] & 0xFF00) >> 8);
                    b[off + 2 * i + 1] = (byte)(wb[i] & 0xFF);
                }
                return str.length() * 2;
            case BINARYSTREAM:
                byte[] bb = resultset.jniGetPartialBinary(jhdbc, jhstmt, columnIndex, len);
                for (int i = 0; i < bb.length; i++) {
                    b[off + i] = bb[i];
                }
                return bb.length;
	    default:
		throw new IOException("Unknown stream kind : " + kind);
            }
        } catch (POLJDBCNullException e) {
	    // A POLJDBCNullException means the column is null, which callers see as end of stream.
	    return -1;
	} catch (SQLException e) {
            // The SQLException's message is not carried over; callers get only this fixed text.
            throw new IOException("Fail to read the input stream!");
        }
    }
    
}
