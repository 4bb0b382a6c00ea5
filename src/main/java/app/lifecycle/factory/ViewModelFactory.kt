package app.lifecycle.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.googlefit.GoogleFitAuth

/**
 * Creates view models; [ID] selects which kind of view model this factory produces.
 */
open class ViewModelFactory(val ID: Int) :
    ViewModelProvider.Factory {
    /**
     * ID 2 always throws here; any other ID builds the class through its no-argument constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (ID) {
            2 -> throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
            else -> GoogleFitAuth.createModel(modelClass) as T
        }
    }

    companion object {
        /** Shared factory instance. */
        @JvmField
        var cachedInstance: ViewModelFactory? = null
    }
}
