package partner.connection;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

/**
 * Completion of the database write of a drink that a partner connection delivered (partner sync
 * merge, MultiplexHandler 3): a failed write is reported.
 */
public final class ConnectionCallback implements OnCompleteListener<Void>
{
    public final WeakReference<Context> contextRef;

    public ConnectionCallback( Context context )
    {
        this.contextRef = new WeakReference<>( context );
    }

    @Override
    public void onComplete( Task<Void> task )
    {
        if ( !task.isSuccessful() && task.getException() != null ) {
            com.bumptech.glide.c_2.s( task.getException() );
        }
    }
}
