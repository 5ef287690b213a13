/*
 * Queries a server on port 100 of the local host over a small binary protocol and renders its
 * reply as an HTML status page. getServerStat runs one session in a fixed order: connect, request
 * server status, request details for each connection id the status lists, then disconnect. It
 * reads every reply in full before sending the next request. convert2B, convert4B and
 * convertTimestamp decode reply fields, and readBytes reads the variable-length id block. The page
 * and the connection count are kept in static fields, so getNumConn reports the count from the
 * most recent call.
 */
package oracle.lite.msadmin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class ServerStatus
{
	public final static short MGR_CALL = 2;
	public final static short MGR_SV_STATUS = 0x01;
	public final static short MGR_CONN_STATUS = 0x02;
	public final static short MGR_CONNECT = 0x03;
	public final static short MGR_DISCONNECT = 0x04;

	public final static int START = 0;
	public final static int STOP = 1;
	public final static int ERROR = 2;
	public final static short SQL_NTS = -3;

	static String statMsg;
	static int numConn;
	static MSAdminResourceBean resource = new MSAdminResourceBean();

	/**
	 * Decodes the first two bytes as a little-endian 16-bit value; bytes {0x34, 0x12} give 0x1234
	 * = 4660. Masking each byte stops sign extension from leaking into the upper bits.
	 */
	static short convert2B(byte inbuf[])
	{
		return (short) ((inbuf[0] & 0x00ff) |
			((inbuf[1] << 8) & 0xff00));
	}

	/**
	 * Decodes the first four bytes as a little-endian 32-bit int; a high bit set in byte 3 yields
	 * a negative result.
	 */
	static int convert4B(byte inbuf[])
	{
		return (inbuf[0] & 0x000000ff) |
		((inbuf[1] << 8) & 0x0000ff00) |
		((inbuf[2] << 16) & 0x00ff0000) |
		((inbuf[3] << 24) & 0xff000000);
	}

	/**
	 * Reads six little-endian shorts (year, month, day, hour, minute, second) and formats them as
	 * year-MM-DD HH:MM:SS. Splitting each value with /10 and %10 pads it to two digits, so month 3
	 * becomes "03". The year is not padded.
	 */
	static String convertTimestamp (byte inbuf[])
	{
		short year;
		short month;
		short day;
		short hour;
		short minute;
		short second;

		year = (short)((inbuf[0] & 0x000000ff) |
		((inbuf[1] << 8) & 0x0000ff00));
		month = (short)((inbuf[2] & 0x000000ff) |
		((inbuf[3] << 8) & 0x0000ff00));
		day = (short)((inbuf[4] & 0x000000ff) |
		((inbuf[5] << 8) & 0x0000ff00));
		hour = (short)((inbuf[6] & 0x000000ff) |
		((inbuf[7] << 8) & 0x0000ff00));
		minute = (short)((inbuf[8] & 0x000000ff) |
		((inbuf[9] << 8) & 0x0000ff00));
		second = (short)((inbuf[10] & 0x000000ff) |
		((inbuf[11] << 8) & 0x0000ff00));

		return (new StringBuffer(String.valueOf(year)).append("-").append(month / 10).append("")
						.append(month % 10).append("-")
						.append(day / 10).append(day % 10).append(" ")
						.append(hour / 10).append(hour % 10).append(":").append(minute / 10).append(minute % 10)
						.append(":").append(second / 10).append(second % 10).toString());
	}

	/** The text with the characters that mark up HTML written as entities, to be put into a page. */
	static String escapeHtml (String text)
	{
			// Ampersands are replaced first so the ampersands in the entities added by the later
			// replacements are not escaped again.
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Zero until getServerStat has read a status reply.
	 */
	static int getNumConn ()
	{
			return numConn;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 4096 and throws EOFException if the stream ends
	 * first. The buffer starts at most 4096 bytes long and grows only as data arrives, so a large
	 * claimed length does not allocate its full size up front. A len of zero returns an empty
	 * array.
	 */
	private static byte[] readBytes (DataInputStream in, int len) throws IOException
	{
			ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 4096));
			byte chunk[] = new byte[4096];
			while (buf.size() < len)
			{
				int n = in.read(chunk, 0, Math.min(chunk.length, len - buf.size()));
				if (n < 0)
					throw new EOFException();
				buf.write(chunk, 0, n);
			}
			return buf.toByteArray();
	}

	static String getServerStat (String dbVersion) throws IOException
	{
			// obuf holds requests of 12 or 16 bytes. vbuf is 128 bytes, which caps every text
			// field. tbuf fits one 12-byte timestamp.
			byte obuf[] = new byte[20], vbuf[] = new byte[128], tbuf[] = new byte[12];
			Socket s;
			// A request is an 8-byte length header followed by 4 data bytes, 12 bytes in total.
			int pktLen = 12, dataLen = 4;
			short size;
			DataInputStream in;
			DataOutputStream out;

			String connectedSince[];
			String userNames[];
			String dbPaths[];
			String connectedFrom[];

			byte cid[];
			short port;
			String startTime;

			s = new Socket(InetAddress.getLocalHost(), 100);
			try
			{
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());


			//Get number of connections & server status
			obuf[0] = (byte)(pktLen & 0xff);
			// Bytes 0 to 3 carry pktLen and bytes 4 to 7 carry dataLen, least significant byte
			// first, the same order convert4B decodes.
			obuf[1] = (byte)(pktLen >> 8 & 0xff);
			obuf[2] = (byte)(pktLen >> 16 & 0xff);
			obuf[3] = (byte)(pktLen >> 24 & 0xff);
			obuf[4] = (byte)(dataLen & 0xff);
			obuf[5] = (byte)(dataLen >> 8 & 0xff);
			obuf[6] = (byte)(dataLen >> 16 & 0xff);
			obuf[7] = (byte)(dataLen >> 24 & 0xff);
			obuf[8] = MGR_CALL;

			obuf[9] = 0x00;
			// Bytes 8 to 11 are MGR_CALL, 0, the command code and 0.
			obuf[10] = MGR_CONNECT;
			obuf[11] = 0x00;
			out.write(obuf, 0, pktLen);

			//Read connect ret.
			in.readFully(vbuf, 0, 4);
			// Each reply begins with two 4-byte fields and a 2-byte code. The code is decoded but
			// never checked, so these reads only consume the header.
			in.readFully(vbuf, 0, 4);
			in.readFully(vbuf, 0, 2);
			convert2B(vbuf);

			obuf[10] = MGR_SV_STATUS;
			obuf[11] = 0x00;
			out.write(obuf, 0, pktLen);

			// The status reply follows: a 10-byte header, then a 2-byte and a 4-byte field that go
			// unused, the listening port, another unused 4-byte field, and the connection count.
			in.readFully(vbuf, 0, 4);
			in.readFully(vbuf, 0, 4);
			in.readFully(vbuf, 0, 2);
			convert2B(vbuf);
			in.readFully(vbuf, 0, 4);
			convert4B(vbuf);
			in.readFully(vbuf, 0, 2);
			port = convert2B(vbuf);
			in.readFully(vbuf, 0, 4);
			convert4B(vbuf);
			in.readFully(vbuf, 0, 4);
			numConn = convert4B(vbuf);
			// The upper bound keeps numConn * 4 within int range for the id read below
			// (Integer.MAX_VALUE / 4 = 536870911).
			if (numConn < 0 || numConn > Integer.MAX_VALUE / 4)
				throw new IOException("Invalid connection count: " + numConn);

			// 4-byte connection ids, one per connection
 			cid = readBytes(in, numConn * 4);
			// The server start time follows the id block, then an unused 4-byte field.
			in.readFully(tbuf, 0, 12);
			startTime = convertTimestamp(tbuf);

			in.readFully(vbuf, 0, 4);
			convert4B(vbuf);
 			// An entry stays null when its field arrives with a size of zero or less.
 			connectedSince = new String [numConn];
 			userNames = new String [numConn];
 			dbPaths = new String [numConn];
 			connectedFrom = new String [numConn];

			for (int i = 0; i < numConn; i++)
 			{
				// Requests the details of one connection by appending its 4-byte id as bytes 12 to
				// 15.
				obuf[10] = MGR_CONN_STATUS;
				obuf[11] = 0x00;
				obuf[12] = cid[i * 4];
				obuf[13] = cid[i * 4 + 1];
				obuf[14] = cid[i * 4 + 2];
				obuf[15] = cid[i * 4 + 3];
				// The packet grows to 16 bytes. Only the low two length bytes change, because 16
				// fits in them and bytes 2 and 3 are already zero.
				obuf[0] = (byte)((pktLen + 4) & 0xff);
				obuf[1] = (byte)((pktLen + 4) >> 8 & 0xff);
				out.write(obuf, 0, pktLen + 4);

				in.readFully(vbuf, 0, 4);
				in.readFully(vbuf, 0, 4);
				in.readFully(vbuf, 0, 2);
				convert2B(vbuf);

				// After the reply header come the connect time and three text fields (user name,
				// database path, client address). Each field is a 2-byte size, a 4-byte field that
				// is skipped, the text, and a 2-byte trailer.
				in.readFully(tbuf, 0, 12);
				connectedSince[i] = convertTimestamp(tbuf);
				in.readFully(vbuf, 0, 2);
				size = convert2B(vbuf);

				in.readFully(vbuf, 0, 4);
				// A size larger than vbuf would overflow the read, so it ends the session with an
				// IOException.
				if (size > vbuf.length)
					throw new IOException("Invalid field length: " + size);
				if (size > 0)
				{
					in.readFully(vbuf, 0, size);
					userNames[i] = new String(vbuf,0,size);
				}
				in.readFully(vbuf, 0, 2);

				in.readFully(vbuf, 0, 2);
				size = convert2B(vbuf);
				in.readFully(vbuf, 0, 4);
				if (size > vbuf.length)
					throw new IOException("Invalid field length: " + size);

				if (size > 0)
				{
					in.readFully(vbuf, 0, size);
					dbPaths[i] = new String(vbuf,0,size);
				}
				in.readFully(vbuf, 0, 2);

				in.readFully(vbuf, 0, 2);
				size = convert2B(vbuf);
				in.readFully(vbuf, 0, 4);
				if (size > vbuf.length)
					throw new IOException("Invalid field length: " + size);
				if (size > 0)
				{
					in.readFully(vbuf, 0, size);
					connectedFrom[i] = new String(vbuf,0,size);
				}
				in.readFully(vbuf, 0, 2);

			}

			// Rebuilt from empty on each call, so the page reflects only this session.
			statMsg = "";

			/* Generate HTML Table for data */
			statMsg += "<P><BR><P>";
			statMsg += "<p>&nbsp;</p>";
			statMsg += "<table width='80%'>";
			statMsg += "<tr bgcolor=\"#a57152\">";
			statMsg += "<th colspan=2 align='left' class='heading'><font color=\"#FFFFFF\">&nbsp;";
			statMsg += resource.getStringFromResource("Status Summary");
			statMsg += "</font></th>";
			statMsg += "</tr>";

			statMsg += "<tr><th colspan=2 align=left><br></th></tr>";
			statMsg += "<tr><th colspan=2 align=left>" +
								 resource.getStringFromResource("System") +
								 "</th></tr>";
			statMsg += "<tr nowrap><td width='1%' align=left>"+
						 	 resource.getStringFromResource("Database") +
			 				 "&nbsp;" +
			 				 resource.getStringFromResource("Version") +
			 				 "</td><td>";
			statMsg += dbVersion;
			statMsg += "</td></tr>";
			statMsg += "<tr nowrap><td width='1%' align=left>"+
						 	 resource.getStringFromResource("Time") +
			 				 "&nbsp;" +
			 				 resource.getStringFromResource("started") +
			 				 "</td><td>";
			statMsg += startTime;
			statMsg += "</td></tr>";

			statMsg += "<tr><th colspan=2 align=left><br></th></tr>";
			statMsg += "<tr><th colspan=2 align=left>" +
								 resource.getStringFromResource("Database configuration") +
								 "</th></tr>";
			statMsg += "<tr nowrap><td width='1%' align=left>"+
						 	 resource.getStringFromResource("Listening") +
			 				 "&nbsp;" +
			 				 resource.getStringFromResource("Port") +
			 				 "</td><td>";
			statMsg += port;
			statMsg += "</td></tr>";

			statMsg += "<tr nowrap><td width='1%' align=left>"+
						 	 resource.getStringFromResource("Database") +
			 				 "&nbsp;" +
			 				 resource.getStringFromResource("Path") +
			 				 "</td><td>";
			// The first connection's path stands for the database path; if it is null, the
			// localized "unknown" is shown.
			statMsg +=  ((dbPaths[0] != null) ? dbPaths[0]: resource.getStringFromResource("unknown"));
			statMsg += "</td></tr>";

		statMsg += "<tr nowrap><td width='1%' align=left>"+
						 	 resource.getStringFromResource("Current") +
			 				 "&nbsp;" +
			 				 resource.getStringFromResource("Connections") +
			 				 "</td><td>";
			// One fewer than the count the server returned; the user table below likewise appears
			// only when that count exceeds one.
			statMsg += numConn - 1;
			statMsg += "</td></tr>";

			statMsg +=	"";
			statMsg +=	"</table>";

			statMsg += "<p>&nbsp;</p>";
			statMsg += "<table width='80%'>";
			statMsg += "<tr bgcolor=\"#a57152\">";
			statMsg += "<th colspan=2 align='left' class='heading'><font color=\"#FFFFFF\">&nbsp;";
			statMsg += resource.getStringFromResource("Connected Users");
			statMsg += "</font></th>";
			statMsg += "</tr>";

			statMsg += "<tr><th colspan=2 align=left><br></th></tr>";
			statMsg += "</table>";

			statMsg += "<table width='80%'>";
			if (numConn > 1)
			{
				statMsg += "<tr align='left'>";
				statMsg += "<th>"+resource.getStringFromResource("User Name")+"</th>";
				statMsg += "<th>"+resource.getStringFromResource("Connected Since")+"</th>";
				statMsg += "<th>"+resource.getStringFromResource("Connected From")+"</th>";
				statMsg += "<th></th></tr>";

				// The shade toggles for every connection, including those skipped for lacking a
				// user name, so row colours follow the connection index.
				boolean shaded = true;
				for (int i = 0; i < numConn; i++)
				{
	 				if (userNames[i]!= null ) {
						statMsg += shaded ? "<TR bgcolor='#cccccc'><td>": "<TR bgcolor='#ffffee'><td>";
						// User names come from the server and are escaped before being placed in
						// the page.
						statMsg += escapeHtml(userNames[i]);
						statMsg += "<br></td><td>";
	 					statMsg += connectedSince[i];
						statMsg += "<br></td><td>";
	 					statMsg += connectedFrom[i];
						statMsg += "<br></td></tr>";
	  			}
					shaded = !shaded;
				}
			}
			else
			{
				statMsg += "<tr align='left'>";
				statMsg += "<td>";
				statMsg += "No connected users found";
				statMsg += "</td>";
				statMsg += "</tr>";
			}
			statMsg +=	"</table>";

			/* Disconnect from server */
			obuf[0] = (byte)(pktLen & 0xff);
			// Restores the 12-byte length that the per-connection loop changed to 16. Bytes 12 to
			// 15 still hold the last id but are not sent.
			obuf[1] = (byte)(pktLen >> 8 & 0xff);
			obuf[10] = MGR_DISCONNECT;
			obuf[11] = 0x00;

			out.write(obuf, 0, pktLen);

			// Consumes the disconnect reply before the streams are closed.
			in.readFully(vbuf, 0, 4);
			in.readFully(vbuf, 0, 4);
			in.readFully(vbuf, 0, 2);
			convert2B(vbuf);

			in.close();
			out.close();
			s.close();

			return statMsg;
			}
			finally
			{
				// Also runs when an exception escapes, so the socket is closed on every path.
				s.close();
			}
  	}
		public static void main (String argv[]) throws IOException
	  {
			// Prints the page, passing the localized "unknown" as the database version.
			System.out.println(getServerStat (resource.getStringFromResource("unknown")));
	  }
}
