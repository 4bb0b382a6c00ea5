/*
 * Serves as a Glide data rewinder that rewinds one buffer to position zero and returns it, and as
 * a cache-key updater that digests the key bytes followed by a Long value.
 */
package app.resource;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Option;

public final class LongKey implements DataRewinder, Option.CacheKeyUpdater
{
    public final ByteBuffer buffer;

    public LongKey()
    {
        this.buffer = ByteBuffer.allocate(8);
    }

    public LongKey(ByteBuffer buffer)
    {
        this.buffer = buffer;
    }

    @Override
    public void cleanup()
    {
    }

    @Override
    public Object rewindAndGet()
    {
        ByteBuffer buffer = this.buffer;
        ((Buffer)buffer).position(0);
        return buffer;
    }

    @Override
    public void update(byte[] bArr, Object value, MessageDigest messageDigest)
    {
        Long l = (Long)value;

        messageDigest.update(bArr);
        // Holding the buffer's lock keeps the reset, putLong and array read of concurrent updates
        // from interleaving, since they all share this one buffer.
        synchronized(buffer)
        {
            ((Buffer)buffer).position(0);
            messageDigest.update(buffer.putLong(l).array());
        }
    }
}
