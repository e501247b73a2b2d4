package com.brinetia.hex

/**
 * Base of the companions that hold one shared instance (AppDatabase's companion).
 */
open class SingletonHolderBase<T>
