/*
 * Stand-in for the database server, which cannot be had. It listens on this machine's address,
 * on port 100 (the port the status tool asks) unless the system property standin.port names
 * another, and answers the thin driver's requests through the engine stand-in (Engine), and the
 * status tool's manager calls from its own sessions. Requests and replies are little-endian: an
 * int total length counting itself, an int header length, then a request's short call kind (2 for
 * a manager call) and short opcode, or a reply's short status, then the payload.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Server
{
  /** One client socket, and what the status tool shows of it. */
  static class Session
  {
    int id;
    Socket socket;
    LocalDateTime since;
    String from;
    volatile String user;
    volatile String dsn;
    List<Integer> connections = new ArrayList<>();
    /** Per statement handle, per parameter: its type (1 in, 2 in/out, 4 out), C type, SQL type, buffer length. */
    Map<Integer, TreeMap<Integer, int[]>> binds = new ConcurrentHashMap<>();
  }

  /** A reply under construction: its status, then its payload. */
  static class Reply
  {
    short status = 0;
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private ByteBuffer scratch = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

    Reply putInt(int v)
    {
      payload.write(scratch.clear().putInt(v).array(), 0, 4);
      return this;
    }

    Reply putShort(int v)
    {
      payload.write(scratch.clear().putShort((short) v).array(), 0, 2);
      return this;
    }

    Reply putBytes(byte[] b)
    {
      payload.write(b, 0, b.length);
      return this;
    }

    /** An int byte count, then the latin1 bytes. */
    Reply putString(String s)
    {
      byte[] b = Engine.latin1(s == null ? "" : s);
      return putInt(b.length).putBytes(b);
    }

    Reply putTime(LocalDateTime t)
    {
      return putShort(t.getYear()).putShort(t.getMonthValue()).putShort(t.getDayOfMonth())
        .putShort(t.getHour()).putShort(t.getMinute()).putShort(t.getSecond());
    }

    /** A value of a C type, as the driver's readers and Binder read it. */
    Reply putValue(Object v, int cType)
    {
      switch (cType)
      {
        case 4:
          return putInt((Integer) v);
        case 5:
          return putShort((Short) v);
        case -6:
          return putBytes(new byte[] {(Byte) v});
        case -7:
          return putBytes(new byte[] {(byte) (((Boolean) v) ? 1 : 0)});
        case 7:
          return putInt(Float.floatToIntBits((Float) v));
        case 8:
          payload.write(scratch.clear().putDouble((Double) v).array(), 0, 8);
          return this;
        case 9:
          LocalDate d = ((Date) v).toLocalDate();
          return putShort(d.getYear()).putShort(d.getMonthValue()).putShort(d.getDayOfMonth());
        case 10:
          LocalTime t = ((Time) v).toLocalTime();
          return putShort(t.getHour()).putShort(t.getMinute()).putShort(t.getSecond());
        default:
          Timestamp ts = (Timestamp) v;
          return putTime(ts.toLocalDateTime()).putInt(ts.getNanos());
      }
    }

    void send(OutputStream out) throws IOException
    {
      ByteBuffer head = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
      head.putInt(10 + payload.size()).putInt(2).putShort(status);
      ByteArrayOutputStream all = new ByteArrayOutputStream(10 + payload.size());
      all.write(head.array(), 0, 10);
      payload.writeTo(all);
      all.writeTo(out);
      out.flush();
    }
  }

  private static final short MGR_CALL = 2;
  private static Server service;

  private final ServerSocket listener;
  private final LocalDateTime started = LocalDateTime.now();
  private final Map<Integer, Session> sessions = new ConcurrentSkipListMap<>();
  private final AtomicInteger nextSession = new AtomicInteger(1);
  private final Thread acceptor;

  private Server(int port) throws IOException
  {
    listener = new ServerSocket(port, 50, InetAddress.getLocalHost());
    acceptor = new Thread(this::accept, "standin-server");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /** Starts a server on the port (0 for any free one). */
  public static Server start(int port) throws IOException
  {
    return new Server(port);
  }

  public int getPort()
  {
    return listener.getLocalPort();
  }

  /**
   * Returns once the port is free: a socket closed while another thread waits in accept is only
   * released when that thread has left it.
   */
  public void stop() throws IOException, InterruptedException
  {
    listener.close();
    for (Session s : sessions.values())
      s.socket.close();
    acceptor.join();
  }

  /** Starts the server in this JVM on its port: 0 when started, 1 when it already runs. */
  public static synchronized int startService()
  {
    if (service != null)
      return 1;
    try
    {
      service = start(Integer.getInteger("standin.port", 100));
      return 0;
    }
    catch (IOException e)
    {
      return 1;
    }
  }

  /** Stops the server startService started: 0 when stopped, 1 when none runs. */
  public static synchronized int stopService()
  {
    if (service == null)
      return 1;
    try
    {
      service.stop();
    }
    catch (IOException | InterruptedException e)
    {
      // the service is gone all the same
    }
    service = null;
    return 0;
  }

  public static void main(String[] args) throws Exception
  {
    Server server = start(Integer.getInteger("standin.port", 100));
    System.out.println("Server stand-in listening on " + InetAddress.getLocalHost().getHostName() + ":" + server.getPort());
    server.acceptor.join();
  }

  private void accept()
  {
    while (!listener.isClosed())
    {
      try
      {
        Session s = new Session();
        s.socket = listener.accept();
        s.since = LocalDateTime.now();
        s.socket.setTcpNoDelay(true);
        s.id = nextSession.getAndIncrement();
        s.from = s.socket.getInetAddress().getHostName();
        sessions.put(s.id, s);
        Thread t = new Thread(() -> serve(s), "standin-session-" + s.id);
        t.setDaemon(true);
        t.start();
      }
      catch (IOException e)
      {
        // closed by stop()
      }
    }
  }

  private void serve(Session session)
  {
    try (Socket socket = session.socket)
    {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      OutputStream out = socket.getOutputStream();
      while (true)
      {
        int total = Integer.reverseBytes(in.readInt());
        in.readInt();
        byte[] body = new byte[total - 8];
        in.readFully(body);
        ByteBuffer req = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        short kind = req.getShort();
        short op = req.getShort();
        Reply reply = new Reply();
        if (kind == MGR_CALL)
        {
          manager(session, op, req, reply);
          reply.send(out);
          if (op == 4)
            break;
        }
        else
        {
          driver(session, op, req, reply);
          reply.send(out);
        }
      }
    }
    catch (IOException e)
    {
      // the client went away
    }
    finally
    {
      sessions.remove(session.id);
      for (int hdbc : session.connections)
      {
        try
        {
          Engine.freeConnect(hdbc);
        }
        catch (SQLException e)
        {
          // already freed
        }
      }
    }
  }

  /**
   * The status tool's calls: 3 connect, 1 server status, 2 connection status, 4 disconnect. The
   * status lists the sessions with a connected client, and the tool's own.
   */
  private void manager(Session self, short op, ByteBuffer req, Reply r)
  {
    if (op == 1)
    {
      List<Integer> ids = new ArrayList<>();
      for (Session s : sessions.values())
        if (s == self || s.user != null)
          ids.add(s.id);
      r.putInt(0).putShort(getPort()).putInt(0).putInt(ids.size());
      for (int id : ids)
        r.putInt(id);
      r.putTime(started).putInt(0);
    }
    else if (op == 2)
    {
      Session s = sessions.get(req.getInt());
      r.putTime(s == null ? started : s.since);
      for (String field : new String[] {s == null ? null : s.user, s == null ? null : s.dsn, s == null ? null : s.from})
      {
        byte[] b = Engine.latin1(field == null ? "" : field);
        r.putShort(b.length).putInt(0).putBytes(b).putShort(0);
      }
    }
  }

  private static String string(ByteBuffer req)
  {
    int len = req.getInt();
    if (len < 0)
      return null;
    byte[] b = new byte[len];
    req.get(b);
    return new String(b, StandardCharsets.ISO_8859_1);
  }

  /**
   * One driver call. Each call first clears the diagnostic of its handle; a failure leaves the
   * error there for the Error call (18) and answers -1, a bad handle -2.
   */
  private void driver(Session session, short op, ByteBuffer req, Reply r)
  {
    int subject = (op == 56) ? req.getInt(req.position() + 4) : (req.remaining() >= 4 ? req.getInt(req.position()) : 0);
    if (op != 18)
      Engine.clearDiagnostic(subject);
    try
    {
      call(session, op, req, r);
    }
    catch (Engine.InvalidHandle e)
    {
      r.status = -2;
      r.payload.reset();
    }
    catch (SQLException | RuntimeException e)
    {
      Engine.setDiagnostic(subject, e instanceof SQLException ? (SQLException) e : new SQLException(e.toString(), "S1000"));
      r.status = -1;
      r.payload.reset();
    }
    if (op == 29 && r.status != 0 && r.status != 1)
      r.putInt(-1);
  }

  private void call(Session session, short op, ByteBuffer req, Reply r) throws SQLException
  {
    switch (op)
    {
      case 1:
        int hdbc = Engine.allocConnect(req.getInt());
        session.connections.add(hdbc);
        r.putInt(hdbc);
        break;
      case 2:
        r.putInt(Engine.allocEnv());
        break;
      case 3:
        r.putInt(Engine.allocStmt(req.getInt()));
        break;
      case 5:
        bind(session, req);
        break;
      case 7:
        Engine.cancel(req.getInt());
        break;
      case 8:
        Object attr = Engine.colAttribute(req.getInt(), req.getShort(), req.getShort());
        if (attr instanceof String)
          r.putString((String) attr).putShort(((String) attr).length());
        else
          r.putInt(attr instanceof Boolean ? (((Boolean) attr) ? 1 : 0) : (Integer) attr);
        break;
      case 9:
        Engine.columnPrivileges(req.getInt(), string(req), string(req), string(req), string(req));
        break;
      case 10:
        Engine.columns(req.getInt(), string(req), string(req), string(req), string(req));
        break;
      case 14:
        int[] p = Engine.describeParam(req.getInt(), req.getShort());
        r.putShort(p[0]).putInt(p[1]).putShort(p[2]).putShort(p[3]);
        break;
      case 15:
        Engine.disconnect(req.getInt());
        session.user = null;
        session.dsn = null;
        break;
      case 16:
        hdbc = req.getInt();
        Engine.driverConnect(hdbc, string(req));
        String[] who = Engine.describe(hdbc);
        session.user = who[0];
        session.dsn = who[1];
        break;
      case 18:
        SQLException e = Engine.error(req.getInt(), req.getInt(), req.getInt());
        if (e == null)
          r.status = 100;
        else
          r.putString(e.getSQLState()).putInt(e.getErrorCode()).putString(e.getMessage()).putShort(e.getMessage().length());
        break;
      case 19:
        Engine.execDirect(req.getInt(), string(req));
        break;
      case 20:
        execute(session, req.getInt(), req, r);
        break;
      case 21:
        int hstmt = req.getInt();
        if (req.getShort() != 1)
          throw new SQLException("Fetch type out of range", "S1106");
        r.status = Engine.fetch(hstmt) ? (short) 0 : 100;
        break;
      case 22:
        r.status = Engine.fetch(req.getInt()) ? (short) 0 : 100;
        break;
      case 23:
        Engine.foreignKeys(req.getInt(), string(req), string(req), string(req), string(req), string(req), string(req));
        break;
      case 24:
        hdbc = req.getInt();
        Engine.freeConnect(hdbc);
        session.connections.remove((Integer) hdbc);
        break;
      case 25:
        Engine.freeEnv(req.getInt());
        break;
      case 26:
        hstmt = req.getInt();
        int option = req.getShort();
        Engine.freeStmt(hstmt, option);
        if (option == 1 || option == 3)
          session.binds.remove(hstmt);
        break;
      case 27:
        Object value = Engine.getConnectOption(req.getInt(), req.getShort());
        if (value instanceof String)
          r.putString((String) value);
        else
          r.putInt(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : (Integer) value);
        break;
      case 28:
        String name = Engine.getCursorName(req.getInt());
        r.putString(name).putShort(name.length());
        break;
      case 29:
        getData(req.getInt(), req.getShort(), req.getShort(), req.getInt(), r);
        break;
      case 31:
        info(req.getInt(), req.getShort(), r);
        break;
      case 32:
        value = Engine.getStmtOption(req.getInt(), req.getShort());
        r.putInt(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : (Integer) value);
        break;
      case 33:
        Engine.typeInfo(req.getInt());
        break;
      case 34:
        r.status = Engine.moreResults(req.getInt()) ? (short) 0 : 100;
        break;
      case 35:
        String sql = Engine.nativeSql(req.getInt(), string(req));
        r.putString(sql).putInt(sql.length());
        break;
      case 36:
        r.putShort(Engine.numParams(req.getInt()));
        break;
      case 37:
        r.putShort(Engine.numResultCols(req.getInt()));
        break;
      case 38:
        int param = Engine.paramData(req.getInt());
        if (param > 0)
        {
          r.status = 99;
          r.putInt(param);
        }
        break;
      case 40:
        hstmt = req.getInt();
        Engine.prepare(hstmt, string(req));
        session.binds.remove(hstmt);
        break;
      case 41:
        Engine.primaryKeys(req.getInt(), string(req), string(req), string(req));
        break;
      case 42:
        Engine.procedureColumns(req.getInt(), string(req), string(req), string(req), string(req));
        break;
      case 43:
        Engine.procedures(req.getInt(), string(req), string(req), string(req));
        break;
      case 44:
        hstmt = req.getInt();
        int len = req.getInt();
        req.getInt();
        req.getInt();
        byte[] piece = new byte[len];
        req.get(piece);
        Engine.putData(hstmt, piece);
        break;
      case 45:
        r.putInt(Engine.rowCount(req.getInt()));
        break;
      case 46:
        hdbc = req.getInt();
        option = req.getShort();
        Engine.setConnectOption(hdbc, option, option == 109 ? string(req) : option == 108 ? (Object) req.getInt() : (Object) (req.getInt() != 0));
        break;
      case 47:
        Engine.setCursorName(req.getInt(), string(req));
        break;
      case 51:
        hstmt = req.getInt();
        option = req.getShort();
        Engine.setStmtOption(hstmt, option, option == 2 ? (Object) (req.getInt() != 0) : (Object) req.getInt());
        break;
      case 52:
        Engine.specialColumns(req.getInt(), req.getShort(), string(req), string(req), string(req), req.getShort(), req.getShort() != 0);
        break;
      case 53:
        Engine.statistics(req.getInt(), string(req), string(req), string(req), req.getShort() == 0, req.getShort() == 0);
        break;
      case 54:
        Engine.tablePrivileges(req.getInt(), string(req), string(req), string(req));
        break;
      case 55:
        Engine.tables(req.getInt(), string(req), string(req), string(req), string(req));
        break;
      case 56:
        req.getInt();
        Engine.transact(req.getInt(), req.getShort());
        break;
      case 60:
        req.getInt();
        r.putInt(Engine.lobSize(req.getInt()));
        break;
      case 61:
        req.getInt();
        int locator = req.getInt();
        int offset = req.getInt();
        req.getShort();
        byte[] data = new byte[req.getInt()];
        req.get(data);
        r.putInt(Engine.lobWrite(locator, offset, data));
        break;
      case 62:
        req.getInt();
        data = Engine.lobRead(req.getInt(), req.getInt(), req.getShort() & 0xFFFF);
        r.putInt(data.length).putInt(data.length).putBytes(data);
        break;
      case 63:
        r.putInt(Engine.newLob(req.getInt()));
        break;
      case 64:
        r.putString("ISO-8859-1");
        break;
      default:
        throw new SQLException("Driver does not support this function", "IM001");
    }
  }

  /** Keeps a parameter's description until execute sends its data. */
  private void bind(Session session, ByteBuffer req) throws SQLException
  {
    int hstmt = req.getInt();
    int col = req.getShort();
    int paramType = req.getShort();
    int cType = req.getShort();
    int sqlType = req.getShort();
    req.getInt();
    req.getShort();
    int cbValueMax = req.getInt();
    if (paramType == 2 || paramType == 4)
      Engine.registerOut(hstmt, col, jdbcType(sqlType));
    session.binds.computeIfAbsent(hstmt, k -> new TreeMap<>()).put(col, new int[] {paramType, cType, sqlType, cbValueMax});
  }

  private static int jdbcType(int odbcType)
  {
    switch (odbcType)
    {
      case 9:
        return java.sql.Types.DATE;
      case 10:
        return java.sql.Types.TIME;
      case 11:
        return java.sql.Types.TIMESTAMP;
      case -401:
        return java.sql.Types.BLOB;
      case -402:
        return java.sql.Types.CLOB;
      default:
        return odbcType;
    }
  }

  /**
   * Reads the data of the input parameters, in parameter order, and runs the statement; a value
   * sent as characters is converted to the SQL type its bind named, as ODBC does. The reply
   * holds the result column count, then each OUT and IN OUT value: its length (-1 for NULL), a
   * second length and the bytes for characters and binary data, or else the value.
   */
  private void execute(Session session, int hstmt, ByteBuffer req, Reply r) throws SQLException
  {
    TreeMap<Integer, int[]> binds = session.binds.getOrDefault(hstmt, new TreeMap<>());
    for (Map.Entry<Integer, int[]> b : binds.entrySet())
    {
      int[] d = b.getValue();
      if (d[0] == 1 || d[0] == 2)
        Engine.setParam(hstmt, b.getKey(), paramValue(d[1], d[2], req), d[1] == -2, d[1] == 1 ? jdbcType(d[2]) : 0);
    }
    if (!Engine.execute(hstmt))
    {
      r.status = 99;
      return;
    }
    r.putShort(Engine.numResultCols(hstmt));
    for (Map.Entry<Integer, int[]> b : binds.entrySet())
    {
      int[] d = b.getValue();
      if (d[0] == 2 || d[0] == 4)
        putOut(Engine.getOutParam(hstmt, b.getKey()), d[1], d[3], r);
    }
  }

  /** One parameter's data as Binder writes it: a length (-1 NULL, -2 data at execution), then the value. */
  private static Object paramValue(int cType, int sqlType, ByteBuffer req) throws SQLException
  {
    int len = req.getInt();
    if (len == -1)
      return null;
    if (len == -2)
    {
      req.getInt();
      return Engine.DATA_AT_EXEC;
    }
    switch (cType)
    {
      case 1:
      case -2:
        byte[] b = new byte[req.getInt()];
        req.get(b);
        if (sqlType == -401 || sqlType == -402)
          return Engine.lobValue(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(), sqlType == -402);
        return cType == -2 ? b : new String(b, StandardCharsets.ISO_8859_1);
      case 4:
        return req.getInt();
      case 5:
        return req.getShort();
      case -6:
        return req.get();
      case -7:
        return req.get() != 0;
      case 7:
        return req.getFloat();
      case 8:
        return req.getDouble();
      case 9:
        return Date.valueOf(LocalDate.of(req.getShort(), req.getShort(), req.getShort()));
      case 10:
        return Time.valueOf(LocalTime.of(req.getShort(), req.getShort(), req.getShort()));
      case 11:
        Timestamp ts = Timestamp.valueOf(LocalDateTime.of(req.getShort(), req.getShort(), req.getShort(),
                                                          req.getShort(), req.getShort(), req.getShort()));
        ts.setNanos(req.getInt());
        return ts;
      default:
        throw new SQLException("Program type out of range", "S1003");
    }
  }

  /** An OUT value in the parameter's C type; characters and bytes are cut to its buffer. */
  private static void putOut(Object v, int cType, int cbValueMax, Reply r) throws SQLException
  {
    if (v == null)
    {
      r.putInt(-1);
      return;
    }
    if (cType == 1 || cType == -2)
    {
      byte[] b = (v instanceof byte[]) ? (byte[]) v : Engine.latin1(v.toString());
      if (cbValueMax > 0 && b.length > cbValueMax)
        b = java.util.Arrays.copyOf(b, cbValueMax);
      r.putInt(b.length).putInt(b.length).putBytes(b);
      return;
    }
    r.putInt(0).putValue(convert(v, cType), cType);
  }

  /** Turns an H2 value into the Java class of a C type. */
  private static Object convert(Object v, int cType) throws SQLException
  {
    try
    {
      switch (cType)
      {
        case 4:
          return ((Number) v).intValue();
        case 5:
          return ((Number) v).shortValue();
        case -6:
          return ((Number) v).byteValue();
        case -7:
          return (v instanceof Boolean) ? v : ((Number) v).intValue() != 0;
        case 7:
          return ((Number) v).floatValue();
        case 8:
          return ((Number) v).doubleValue();
        case 9:
          return (v instanceof Date) ? v : new Date(((java.util.Date) v).getTime());
        case 10:
          return (v instanceof Time) ? v : new Time(((java.util.Date) v).getTime());
        default:
          return (v instanceof Timestamp) ? v : new Timestamp(((java.util.Date) v).getTime());
      }
    }
    catch (ClassCastException e)
    {
      throw new SQLException("Restricted data type attribute violation", "07006");
    }
  }

  /**
   * Character and binary data go in pieces of the buffer's size (text with its zero byte); the
   * reply holds the length left, the length sent and the data. A piece that leaves data behind is
   * answered with status 1 and the warning 01004.
   */
  private static void getData(int hstmt, int column, int cType, int bufLen, Reply r) throws SQLException
  {
    if (cType == 1 || cType == -2)
    {
      boolean text = cType == 1;
      Engine.Piece p = Engine.getPiece(hstmt, column, !text, text ? Math.max(bufLen - 1, 0) : bufLen);
      if (p == null)
      {
        r.status = 100;
        return;
      }
      if (p.remaining == -1)
      {
        r.putInt(-1);
        return;
      }
      byte[] b = text ? Engine.latin1((String) p.data + "\0") : (byte[]) p.data;
      r.putInt(p.remaining).putInt(b.length).putBytes(b);
      if (p.remaining > b.length - (text ? 1 : 0))
      {
        r.status = 1;
        Engine.setDiagnostic(hstmt, new java.sql.SQLWarning("Data truncated", "01004"));
      }
      return;
    }
    Object v = Engine.getData(hstmt, column, cType);
    if (v == null)
    {
      r.putInt(-1);
      return;
    }
    int size = (cType == 4 || cType == 7) ? 4 : cType == 5 ? 2 : cType == 8 ? 8 : (cType == 9 || cType == 10) ? 6 : cType == 11 ? 16 : 1;
    r.putInt(size).putInt(size).putValue(v, cType);
  }

  /**
   * An info answer as the thin connection reads it, which asks only for strings and type 26: a
   * string as its length, bytes and a short; the int alone, then a short.
   */
  private static void info(int hdbc, int type, Reply r) throws SQLException
  {
    Object v = Engine.getInfo(hdbc, type);
    if (v instanceof String)
      r.putString((String) v).putShort(((String) v).length());
    else
      r.putInt((Integer) v).putShort(4);
  }
}
