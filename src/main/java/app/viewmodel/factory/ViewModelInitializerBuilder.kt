/*
 * Collects ViewModel classes, each paired with a lambda that creates it, in the order they are
 * added, and passes them all as entries to an InitializerFactory when build is called.
 */
package app.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelInitializerBuilder {

  private val initializers = mutableListOf<InitializerEntry<*>>()

  fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (InitializerScope) -> T) {
    initializers.add(InitializerEntry(clazz = clazz.java, initializer = initializer))
  }

  fun build(): ViewModelProvider.Factory {
    return InitializerFactory(*initializers.toTypedArray())
  }
}
