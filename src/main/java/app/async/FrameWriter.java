/*
 * Builds masked WebSocket frames and appends them to a queue that a separate writer thread drains,
 * the thread being created here from a shared factory but not started. send is the entry point: it
 * encodes the payload with buildFrame, checks the closing state under the object's lock, and adds
 * the finished buffer to an unbounded queue.
 */
package app.async;

import com.google.firebase.database.tubesock.WebSocketException;

import app.async.c_2;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/** This writer manages its own thread to write a stream of frames on the socket */
public final class FrameWriter {
  /* Socket */
  public final c_2 owner;
  public WritableByteChannel channel;
  public final Random random = new Random();

  /* Frame Queue */
  public final LinkedBlockingQueue<ByteBuffer> queue;
  public volatile boolean closed = false;
  public boolean closeSent = false;

  /* Thread which does the writing */
  public final Thread thread = c_2.n.newThread(new TaskRunner(this, 0));

  public FrameWriter(c_2 owner, int readerNum) {
    // The reader number is put in the thread name.
    this.thread.setName("TubeSockWriter-" + readerNum);
    this.owner = owner;
    this.queue = new LinkedBlockingQueue<>();
  }

  /**
   * Lays out a frame as in RFC 6455: FIN bit plus opcode, a length byte with the mask bit set, an
   * optional 2- or 8-byte extended length, a 4-byte random mask, then the payload XORed with
   * mask[i % 4]. For 300 bytes the header is 2+2+4, so the buffer is 308 bytes, flipped for
   * reading.
   */
  public final ByteBuffer buildFrame(byte opcode, byte[] data) {
    byte[] mask = new byte[4];
    byte b0 = 0;
    b0 = (byte)(((byte) b0) | (byte) 128);
    b0 = (byte)(((byte) b0) | opcode);

    int headerSize = 2;
    if (data.length < 126) {
      headerSize += 4;
    } else if (data.length <= 65535) {
      headerSize += 6;
    } else {
      headerSize += 12;
    }

    ByteBuffer frame = ByteBuffer.allocate(data.length + headerSize);
    frame.put(b0);

    if (data.length < 126) {
      frame.put((byte) (data.length | 128));
    } else if (data.length <= 65535) {
      frame.put((byte) (126 | 128));
      frame.putShort((short) data.length);
    } else {
      frame.put((byte) (127 | 128));
      frame.putInt(0);
      frame.putInt(data.length);
    }

    random.nextBytes(mask);

    frame.put(mask);

    for (int i = 0; i < data.length; i++) {
      frame.put((byte) (data[i] ^ mask[i % 4]));
    }

    frame.flip();
    return frame;
  }

  synchronized public final void send(byte opcode, byte[] data) {
    ByteBuffer frame = buildFrame(opcode, data);
    // While closed is set, only a single close frame (opcode 8) is still accepted; any other
    // opcode, or a second close, throws.
    if (closed && (closeSent || opcode != 8)) throw new WebSocketException("Shouldn't be sending");
    if (opcode == 8) closeSent = true;
    this.queue.add(frame);
  }
}
