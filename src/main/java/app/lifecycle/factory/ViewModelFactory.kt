package app.lifecycle.factory

import androidx.fragment.app.e0_2
import androidx.fragment.app.s
import androidx.lifecycle.T_2
import androidx.lifecycle.W_2
import androidx.lifecycle.Y_2
import extras.ModelExtras
import googlefit.GoogleFitAuth
import kotlin.reflect.KClass

/**
 * Creates view models; [ID] selects which kind of view model this factory produces.
 */
open class ViewModelFactory(val ID: Int) :
    Y_2 {
    /**
     * ID 2 always throws here, so with that ID a model comes only from the overloads that take
     * extras.
     */
    override fun create(modelClass: Class<*>): W_2 {
        return when (ID) {
            0 -> AppFlags()
            1 -> e0_2(true)
            2 -> throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
            else -> GoogleFitAuth.createModel(modelClass)
        }
    }

    /**
     * IDs above 2 ignore the extras and fall back to the single-argument create.
     */
    override fun create(modelClass: Class<*>, extras: ModelExtras): W_2 {
        return when (ID) {
            0 -> s.a(this, modelClass, extras)
            1 -> s.a(this, modelClass, extras)
            2 -> T_2()
            else -> create(modelClass)
        }
    }

    /**
     * IDs 0 to 2 go to s.b; any other ID passes the Java class on to the overload above.
     */
    final override fun create(modelClass: KClass<*>, extras: ModelExtras): W_2 {
        return when (ID) {
            0 -> s.b(this, modelClass, extras)
            1 -> s.b(this, modelClass, extras)
            2 -> s.b(this, modelClass, extras)
            else -> create(modelClass.java, extras)
        }
    }

    companion object {
        /** Shared factory instance. */
        @JvmField
        var cachedInstance: ViewModelFactory? = null
    }
}
