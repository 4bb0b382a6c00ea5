/*
 * Adapts one of four payloads to Glide's Resource interface by an integer kind: 0 a byte array, 1
 * an animated image drawable, 2 a file, any other value a bitmap. Every method switches on kind,
 * so the value's real type must match it or the casts throw.
 */
package app.resource;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.util.Preconditions;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.bumptech.glide.load.engine.Resource;

public final class ResourceWrapper implements Resource
{
    public final int kind;
    public final Object value;

    public ResourceWrapper(Object value, int kind)
    {
        this.kind = kind;
        this.value = value;
    }

    public ResourceWrapper(byte[] bArr)
    {
        this.kind = 0;

        // Like the file constructor, this rejects null and fixes kind itself; the two-argument
        // constructor checks neither null nor whether the value fits the kind.
        Preconditions.checkNotNull(bArr, "Argument must not be null");
        this.value = bArr;
    }

    public ResourceWrapper(File file)
    {
        this.kind = 2;

        Preconditions.checkNotNull(file, "Argument must not be null");
        this.value = file;
    }

    @Override
    public final int getSize()
    {
        switch(kind)
        {
            case 0: return ((byte[])value).length;
            case 1:
                int iA;
                int iA2 = ((AnimatedImageDrawable)(Drawable)value).getIntrinsicWidth();
                int iA3 = ((AnimatedImageDrawable)(Drawable)value).getIntrinsicHeight() * iA2;
                // Estimates two ARGB_8888 frames as width times height times 4 bytes times 2, so a
                // 100 by 50 drawable reports 40000.
                iA = Util.getBytesPerPixel(Bitmap.Config.ARGB_8888) * iA3 * 2;
                return iA;
            // A file reports a fixed size of one, not its length.
            case 2: return 1;
            default: return Util.getBitmapByteSize((Bitmap)value);
        }
    }

    @Override
    public final Class getResourceClass()
    {
        switch(kind)
        {
            case 0: return byte[].class;
            case 1: return (Class)Drawable.class;
            case 2: return ((File)value).getClass();
            default: return Bitmap.class;
        }
    }

    @Override
    public final void recycle()
    {
        switch(kind)
        {
            case 0: return;
            // Only the animated drawable has state to release: its animation is stopped and its
            // callbacks are dropped.
            case 1:
                ((AnimatedImageDrawable)(Drawable)value).stop();
                ((AnimatedImageDrawable)(Drawable)value).clearAnimationCallbacks();
                return;
            case 2: return;
            default: return;
        }
    }

    @Override
    public final Object get()
    {
        switch(kind)
        {
            case 0: return (byte[])value;
            case 1: return (AnimatedImageDrawable)value;
            case 2: return (File)value;
            default: return (Bitmap)value;
        }
    }

    private final void noOpFirst() { }
    private final void noOpSecond() { }
    private final void noOpThird() { }
}
