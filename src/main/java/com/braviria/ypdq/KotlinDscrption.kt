/*
 * Entry point that reads and calls members of an object and a companion object by type name alone.
 */
package com.braviria.ypdq

/**
 * @ Description: 关于类，成员，静态
 */
fun main(args: Array<String>) {
    println(StaticFunClass.str)

    println(NormalAndStaticFunClass.staticStr)//静态变量

    NormalAndStaticFunClass.testA()

    StaticFunClass.startActivity()

    print("asdasd")
}
