/*
 * Stand-in for MicroEmulator's socket:// connection factory, placed before MicroEmulator on the
 * classpath. MIDP keeps a SocketConnection open until the connection and all its streams are closed,
 * so closing the output stream after a request only half-closes the socket; MicroEmulator's own
 * SocketConnection closes the whole socket instead. Everything else is MicroEmulator's behaviour.
 */
package org.microemu.cldc.socket;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!org.microemu.cldc.http.Connection.isAllowNetworkConnection()) {
            throw new IOException("No network");
        }
        int colon = name.lastIndexOf(':');
        int port = Integer.parseInt(name.substring(colon + 1));
        String host = name.substring("socket://".length(), colon);
        if (host.length() == 0) {
            return new ServerSocketConnection(port);
        }
        return new SocketConnection(host, port) {
            public OutputStream openOutputStream() throws IOException {
                return new FilterOutputStream(socket.getOutputStream()) {
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                    }

                    // Only half-closes, as MIDP asks: replies stay readable, whereas
                    // MicroEmulator's own stream close closes the whole socket.
                    public void close() throws IOException {
                        flush();
                        socket.shutdownOutput();
                    }
                };
            }
        };
    }

    public void close() throws IOException {
    }
}
