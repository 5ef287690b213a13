/*
 * Opens a TCP socket to the server when constructed and wraps it in buffered data streams for the
 * protocol code to read and write. Output sits in its buffer until flushed, so a request must be
 * flushed before its reply is read.
 */
package oracle.lite.poljdbc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The socket of one thin connection to the database server.
 */
class LiteThinChannel
{
  private String hostName;
  private int serverPort;
  private Socket socket;
  private DataInputStream input;
  private DataOutputStream output;

  LiteThinChannel(String hostName, int serverPort) throws IOException
  {
    this.hostName = hostName;
    this.serverPort = serverPort;
    socket = new Socket(hostName, serverPort);
    // Turns off Nagle's algorithm, so that short requests go out without waiting for more data.
    socket.setTcpNoDelay(true);
    input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
  }

  DataInputStream getInputChannel()
  {
    return input;
  }

  DataOutputStream getOutputChannel()
  {
    return output;
  }

  String getHostName()
  {
    return hostName;
  }

  int getServerPort()
  {
    return serverPort;
  }

  /**
   * The socket is gone whether or not its close fails.
   */
  void close()
  {
    try
    {
      // Closing the socket also closes both streams.
      socket.close();
    }
    catch (IOException e)
    {
    }
  }
}
