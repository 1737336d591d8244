package com.braviria.ypdq

import android.content.Context
import android.os.Bundle

/**
 * An object declaration has exactly one instance, created on first access.
 */
object StaticFunClass {
    var str: String = "StaticFunClass"          //object修饰的类即单例，可在任意位置调用

    public fun startActivity() {
        println("startActivity")
    }

    /**
     * This overload has an empty body, so calling it does nothing.
     */
    public fun startActivity(context: Context, bundle: Bundle, cla: Class<*>) {
    }
}
