/*
 * A singleton object whose mutable property and two startActivity overloads, chosen by argument
 * count, are reached through its name with no instance.
 */
package com.braviria.ypdq

import android.content.Context
import android.os.Bundle

/**
 * Demo of an object declaration.
 */
object StaticFunClass {
    var str: String = "StaticFunClass"          //object修饰的类即单例，可在任意位置调用

    public fun startActivity() {
        println("startActivity")
    }

    public fun startActivity(context: Context, bundle: Bundle, cla: Class<*>) {
    }
}
